/*
 * Stand-in for GoogleCloudMessaging of the push client (com.google.android.gms.gcm), which no
 * package registry serves. Written from this app's callers: only the scope name that
 * InstanceID.getToken takes for push tokens.
 */
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {

    public static final String INSTANCE_ID_SCOPE = "GCM";
}
