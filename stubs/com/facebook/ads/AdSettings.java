// Stand-in for Meta Audience Network (not served).
package com.facebook.ads;

public class AdSettings {
    public enum IntegrationErrorMode { INTEGRATION_ERROR_CALLBACK_MODE }

    /**
     * Ignores the mode, which the library uses to choose how integration errors are reported.
     */
    public static void setIntegrationErrorMode(IntegrationErrorMode mode) {}
}
