/*
 * Stand-in for the host platform: gives a log over java.util.logging.
 */
package kd.bos.logging;

public final class LogFactory {
    private LogFactory() {
    }

    public static Log getLog(Class<?> type) {
        return new Log(type.getName());
    }
}
