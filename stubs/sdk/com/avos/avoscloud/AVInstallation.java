/* Stand-in for the LeanCloud SDK: this device's push installation. */
package com.avos.avoscloud;

import java.util.UUID;

public class AVInstallation extends AVObject {
    private static AVInstallation current;

    /**
     * A fresh random UUID for each process run, whereas LeanCloud keeps one installation id per
     * device install.
     */
    private final String installationId = UUID.randomUUID().toString();

    public static synchronized AVInstallation getCurrentInstallation() {
        if (current == null) {
            current = new AVInstallation();
        }
        return current;
    }

    public String getInstallationId() {
        return installationId;
    }
}
