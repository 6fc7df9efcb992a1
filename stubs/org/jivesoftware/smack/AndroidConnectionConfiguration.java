package org.jivesoftware.smack;

import java.io.File;

/**
 * Stand-in for aSmack's Android connection configuration (smack 3.2.1 has none): a
 * ConnectionConfiguration whose TLS trust store is the Android system one instead of the desktop
 * JRE's lib/security/cacerts (a JKS file that Android does not have).
 */
public class AndroidConnectionConfiguration extends ConnectionConfiguration {

    public AndroidConnectionConfiguration(String host, int port, String serviceName) {
        super(host, port, serviceName);
        String path = System.getProperty("javax.net.ssl.trustStore");
        if (path == null) {
            path = System.getProperty("java.home") + File.separator + "etc" + File.separator
                    + "security" + File.separator + "cacerts.bks";
        }
        setTruststorePath(path);
        setTruststoreType("BKS");
    }
}
