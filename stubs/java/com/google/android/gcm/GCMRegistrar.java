/*
 * Stand-in for GCMRegistrar of the old GCM client library (com.google.android.gcm), which no
 * package registry serves. Written from this app's callers. Push is a service of its maker, so
 * there is no server here: register() makes a registration id on the device, keeps it in the
 * app's preferences and hands it to the app's GCMIntentService (onRegistered), as a push service
 * would. The "registered on server" flag is kept in the same preferences.
 */
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.Arrays;
import java.util.UUID;

public final class GCMRegistrar {

    private static final String TAG = "GCMRegistrar";
    private static final String PREFERENCES = "gcm_registrar";
    private static final String KEY_REG_ID = "regId";
    private static final String KEY_ON_SERVER = "onServer";

    private GCMRegistrar() {
    }

    /** This stand-in runs on any device. */
    public static void checkDevice(Context context) {
    }

    /** Throws IllegalStateException when the app declares no GCMIntentService to receive pushes. */
    public static void checkManifest(Context context) {
        try {
            context.getPackageManager().getServiceInfo(intentService(context), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("No service " + intentService(context).getClassName()
                    + " in the manifest");
        }
    }

    /** The stored registration id, or "" when the device is not registered. */
    public static String getRegistrationId(Context context) {
        return preferences(context).getString(KEY_REG_ID, "");
    }

    public static void register(Context context, String... senderIds) {
        String regId = getRegistrationId(context);
        if (regId.equals("")) {
            regId = UUID.randomUUID().toString();
            preferences(context).edit().putString(KEY_REG_ID, regId).commit();
        }
        Log.d(TAG, "registered for senders " + Arrays.toString(senderIds));
        Intent intent = new Intent(GCMBaseIntentService.ACTION_REGISTRATION);
        intent.setComponent(intentService(context));
        intent.putExtra(GCMBaseIntentService.EXTRA_REGISTRATION_ID, regId);
        context.startService(intent);
    }

    public static boolean isRegisteredOnServer(Context context) {
        return preferences(context).getBoolean(KEY_ON_SERVER, false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        preferences(context).edit().putBoolean(KEY_ON_SERVER, flag).commit();
    }

    private static ComponentName intentService(Context context) {
        return new ComponentName(context.getPackageName(), context.getPackageName() + ".GCMIntentService");
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }
}
