/*
 * Stand-in for the host platform: a log over java.util.logging; each "{}" takes the next
 * argument, and a last argument that is a Throwable is logged with the message.
 */
package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

public class Log {
    private final Logger logger;

    Log(String name) {
        logger = Logger.getLogger(name);
    }

    public boolean isDebugEnabled() {
        return logger.isLoggable(Level.FINE);
    }

    public void debug(String format, Object... args) {
        log(Level.FINE, format, args);
    }

    public void info(String format, Object... args) {
        log(Level.INFO, format, args);
    }

    public void warn(String format, Object... args) {
        log(Level.WARNING, format, args);
    }

    private void log(Level level, String format, Object... args) {
        if (!logger.isLoggable(level)) {
            return;
        }
        StringBuilder text = new StringBuilder(format);
        for (Object arg : args) {
            int at = text.indexOf("{}");
            if (at >= 0) {
                text.replace(at, at + 2, String.valueOf(arg));
            }
        }
        Object last = args.length == 0 ? null : args[args.length - 1];
        logger.log(level, text.toString(), last instanceof Throwable ? (Throwable) last : null);
    }
}
