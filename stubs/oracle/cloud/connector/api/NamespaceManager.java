package oracle.cloud.connector.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the integration server (the host): one prefix per namespace within a call.
 */
public class NamespaceManager {
    public String getOrCreatePrefix(String namespace) {
        String prefix = m_prefixes.get(namespace);
        if (prefix == null) {
            prefix = "ns" + m_prefixes.size();
            m_prefixes.put(namespace, prefix);
        }
        return prefix;
    }

    private final Map<String, String> m_prefixes = new HashMap<String, String>();
}
