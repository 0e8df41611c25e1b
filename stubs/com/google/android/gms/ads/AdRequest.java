/*
 * Carries nothing, unlike the SDK's request.
 */
package com.google.android.gms.ads;

/**
 * Stand-in for the ads SDK's request, which isn't served: it carries nothing.
 */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
