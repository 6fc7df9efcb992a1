package org.jivesoftware.smackx;

import android.content.Context;

import org.jivesoftware.smack.SmackConfiguration;

/**
 * Stand-in for aSmack's InitStaticCode (smack 3.2.1 has none): runs the static set-up that Smack
 * does on a desktop JVM, with the app's class loader, so that its META-INF configuration is found
 * and the extension managers hook into each new connection.
 */
public class InitStaticCode {

    private static final String[] EXTENSION_MANAGERS = {
            "org.jivesoftware.smackx.ServiceDiscoveryManager",
            "org.jivesoftware.smackx.muc.MultiUserChat",
    };

    public static void initStaticCode(Context context) {
        ClassLoader loader = context.getClassLoader();
        Thread.currentThread().setContextClassLoader(loader);
        // Loads smack-config.xml and its startup classes.
        SmackConfiguration.getVersion();
        for (String name : EXTENSION_MANAGERS) {
            try {
                Class.forName(name, true, loader);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
