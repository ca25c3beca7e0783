package oracle.cloud.connector.api;

/**
 * Stand-in for the integration server (the host): cookies, tokens and sessions of a connection.
 */
public interface SessionManager {
}
