package oracle.cloud.connector.osc;

/**
 * Actions on an event subscription, each named by the HTTP method it is sent with.
 */
public enum OSCEventSubscriptionActions {
    /**
     * Creates a subscription.
     */
    POST,
    /**
     * Updates a subscription.
     */
    PUT
}
