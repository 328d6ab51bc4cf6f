/* Stand-in for the mazz i18n Logger, which no registry serves. */
package mazz.i18n;

import java.text.MessageFormat;
import java.util.Arrays;

import org.zkoss.util.resource.Labels;

/**
 * Logs a message key through log4j. The key is resolved to its label text (the key itself when
 * there is no label) and the parameters are formatted into a text that has placeholders, appended
 * to one that has none.
 */
public class Logger {

    private final org.apache.log4j.Logger log;

    Logger(org.apache.log4j.Logger log) {
        this.log = log;
    }

    public boolean isDebugEnabled() {
        return log.isDebugEnabled();
    }

    public void debug(Throwable t, String key, Object... params) {
        log.debug(message(key, params), t);
    }

    public void error(Throwable t, String key, Object... params) {
        log.error(message(key, params), t);
    }

    private static String message(String key, Object[] params) {
        String text = Labels.getLabel(key, key);
        if (text.contains("{"))
            return MessageFormat.format(text, params);
        return params.length == 0 ? text : text + " " + Arrays.toString(params);
    }
}
