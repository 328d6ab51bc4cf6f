/* Stand-in for the mazz i18n LoggerFactory, which no registry serves. */
package mazz.i18n;

/**
 * Hands out a {@link Logger} that logs through log4j under the given class.
 */
public class LoggerFactory {

    public static Logger getLogger(Class<?> clazz) {
        return new Logger(org.apache.log4j.Logger.getLogger(clazz));
    }
}
