// Stand-in for the NBS / Tingyun performance agent: measures and sends nothing; it keeps the
// licence key and the switches it is given.
package com.networkbench.agent.impl;

import android.content.Context;

public class NBSAppAgent {

    private static NBSAppAgent agent;

    private final String licenseKey;
    private boolean locationServiceEnabled;
    private boolean started;

    private NBSAppAgent(String licenseKey) {
        this.licenseKey = licenseKey;
    }

    public static NBSAppAgent setLicenseKey(String licenseKey) {
        agent = new NBSAppAgent(licenseKey);
        return agent;
    }

    public NBSAppAgent withLocationServiceEnabled(boolean enabled) {
        locationServiceEnabled = enabled;
        return this;
    }

    /**
     * Only sets a flag, while the real agent begins monitoring the app here.
     */
    public void start(Context context) {
        started = true;
    }
}
