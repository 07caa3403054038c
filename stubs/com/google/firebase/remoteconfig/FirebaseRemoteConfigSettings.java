/*
 * Part of the Remote Config replacement (see FirebaseRemoteConfig in this folder). The replacement
 * has no fetch throttling, so there is no developer mode to turn it off.
 */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    public boolean isDeveloperModeEnabled() {
        return false;
    }
}
