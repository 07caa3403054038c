/*
 * Stand-in for FirebaseUI Auth's error codes (see AuthUI in this folder).
 */
package com.firebase.ui.auth;

public final class ErrorCodes {
    public static final int ANONYMOUS_UPGRADE_MERGE_CONFLICT = 5;
}
