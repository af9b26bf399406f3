package com.zenvaria.tv.core.plugin;

import kotlin.jvm.functions.Function1;

/**
 * One class forwards to five callback bodies, picked by kind.
 */
public final class PluginRuntimeDispatcher implements Function1 {
    // Selects which callback body this instance forwards to
    public final byte kind;

    /**
     * kind 0 to 3 picks a matching body; any other value uses the fifth.
     */
    public PluginRuntimeDispatcher(byte b) {
        this.kind = b;
    }

    @Override
    public final Object invoke(Object obj) {
        switch (this.kind) {
            case 0:
                return PluginRuntime$executePluginInternal$2$1$1.apply(obj);
            case 1:
                return PluginRuntime$executePluginInternal$2$1$2.apply(obj);
            case 2:
                return PluginRuntime$executePluginInternal$2$1$3.apply(obj);
            case 3:
                return PluginRuntime$executePluginInternal$2$1$4.apply(obj);
            // Any kind outside 0 to 3 ends up here.
            default:
                return PluginRuntime$executePluginInternal$2$1$5.apply(obj);
        }
    }
}
