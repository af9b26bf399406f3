/*
 * Routes one argument to a PluginConsole level chosen by kind, so one class can serve as several
 * callbacks.
 */
package com.zenvaria.tv.core.plugin;

import kotlin.jvm.functions.Function1;

public final class PluginRuntimeDispatcher implements Function1 {
    // Selects which callback body this instance forwards to
    public final byte kind;

    public PluginRuntimeDispatcher(byte b) {
        this.kind = b;
    }

    @Override
    public final Object invoke(Object obj) {
        // Kinds 0 to 3 pick log, info, warn and error; any other value, such as 4 or -1, goes to
        // debug.
        switch (this.kind) {
            case 0:
                return PluginConsole.log(obj);
            case 1:
                return PluginConsole.info(obj);
            case 2:
                return PluginConsole.warn(obj);
            case 3:
                return PluginConsole.error(obj);
            default:
                return PluginConsole.debug(obj);
        }
    }
}
