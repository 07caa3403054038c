/*
 * Part of the Remote Config replacement (see FirebaseRemoteConfig in this folder).
 */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigInfo {
    public FirebaseRemoteConfigSettings getConfigSettings() {
        return new FirebaseRemoteConfigSettings();
    }
}
