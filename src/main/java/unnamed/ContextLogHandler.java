/*
 * Publishes each log record under a class name and passes it to LogSupport.emit. The name comes
 * from the record's metadata, else from loggerName, else from the log site's class. The call also
 * carries Level.ALL and the shared ignored-name set and formatter.
 */
package unnamed;

import java.util.Set;
import java.util.logging.Level;

public final class ContextLogHandler extends BaseLogHandler {
    public final Set ignoredNames = LogSupport.IGNORED_NAMES;
    public final LogFormatter formatter = LogSupport.FORMATTER;

    public ContextLogHandler(String name) {
        super(name);
    }

    @Override
    public final void publish(LogRecordData data) {
        String className = (String) data.getMetadata().get(LogMetadataKeys.CLASS_NAME);
        if (className == null) {
            className = (String) loggerName;
        }
        if (className == null) {
            String logSiteClass = data.getLogSite().getClassName();
            // Drops a nested or anonymous class suffix that follows the simple name
            int indexOf = logSiteClass.indexOf(36, logSiteClass.lastIndexOf(46));
            // E.g. "a.b.Outer$Inner$1" is cut at the first '$' after the last '.', giving
            // "a.b.Outer".
            className = indexOf >= 0 ? logSiteClass.substring(0, indexOf) : logSiteClass;
        }
        LogSupport.emit(data, ViewModelKt2.forName(className), Level.ALL, this.ignoredNames, this.formatter);
    }
}
