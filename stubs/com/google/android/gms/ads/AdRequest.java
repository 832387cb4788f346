/*
 * Stand-in for the ad service's request (no registry serves it): it carries nothing, as no ad
 * ever loads.
 */
package com.google.android.gms.ads;

public class AdRequest {

    /**
     * Unlike the library's Builder, this one takes no options before build().
     */
    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
