/*
 * Prints messages at or above the given level to standard error.
 */
package oracle.cloud.connector.api;

/**
 * Stand-in for the integration server (the host): its log, written to standard error.
 */
public class CloudAdapterLoggingService {
    public enum Level { DEBUG, INFO, WARNING }

    public CloudAdapterLoggingService(Level level) {
        m_level = level;
    }

    public boolean isLevel(Level level) {
        return level.compareTo(m_level) >= 0;
    }

    public void logDebug(String message) {
        log(Level.DEBUG, message);
    }

    public void logInfo(String message) {
        log(Level.INFO, message);
    }

    public void logWarning(String message) {
        log(Level.WARNING, message);
    }

    private void log(Level level, String message) {
        if (isLevel(level)) {
            System.err.println(level + ": " + message);
        }
    }

    private final Level m_level;
}
