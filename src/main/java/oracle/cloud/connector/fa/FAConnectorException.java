package oracle.cloud.connector.fa;

import oracle.cloud.connector.api.CloudConnectorException;

/**
 * Local exception subclass for exceptions thrown by FA cloud connector.
 * 
 */
 public class FAConnectorException extends CloudConnectorException {
     /**
      * Only the implicit no-argument constructor exists, so no message or cause can be attached.
      */
     private static final long serialVersionUID = 1L;
}
