/*
 * Collects preference file names, shared constants and two dialogs that end the session. LOGOUT
 * asks for confirmation and, on yes, wipes the given preferences, the notification preferences and
 * all local database records, then returns to LandingActivity and finishes the caller.
 * inactiveAlert shows a notice for a deactivated account that cannot be cancelled; its OK button
 * performs the same wipe, and its other button starts a phone call.
 */
package mobi.minoto.zonawifi.constant;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import com.google.android.gcm.GCMRegistrar;

import mobi.minoto.zonawifi.activity.LandingActivity;
import mobi.minoto.zonawifi.db.MyDB_ZonaWifiHelper;

public class SERVICEConstant {
    public static String GOOGLE_PROJECT_NUMBER = "YOUR_GOOGLE_PROJECT_NUMBER";
    /**
     * Used as the SharedPreferences file name for the signed-in user's data; the side bar reads
     * name and userid from it.
     */
    public static String _USER_CREDIT = "mobi.minoto.zonawifi";
    public static String _GCMID="mobi.minoto.gcmid";
    public static String _VERSION="mobi.minoto.zonawifi.version";
    public static String _KOTARESELLER="mobi.minoto.zonawifi.kota";
    /**
     * Has the same value as _KOTARESELLER, so both names open the same preferences file.
     */
    public static String _KOTABANK="mobi.minoto.zonawifi.kota";
    public static String _BANK="mobi.minoto.zonawifi.bank";
    public static String _BANNER="mobi.minoto.zonawifi.banner";
    public static String _IMAGEBANNER="mobi.minoto.zonawifi.imagebanner";
    public static String _PRODUCT="mobi.minoto.zonawifi.product";
    public static String _FIRST="mobi.minoto.zonawifi.first";
    public static String _ONE_TIME="minoto";
    public static String _STACKCS="mobi.minoto.zonawifi.stackcs";
    /**
     * Evaluated once, at class load, from the external storage directory.
     */
    static public String BASE_PATH = (Environment.getExternalStorageDirectory().toString() + "/ZonaWifi"); // SD-card
    public static String _NOTIF="mobi.minoto.zonawifi.notif";
    public static int _TOTAL_PRODUCT = 0;
    public static String _ID_PRODUCT = "1";

    public static void LOGOUT(final Context context, final SharedPreferences mPrefs, final DrawerLayout drawerLayout, final Activity activity){
        new AlertDialog.Builder(context).setTitle("Logout")
                .setMessage("Apakah Anda yakin mau keluar dari aplikasi ini?")
                        .setNegativeButton("Tidak" , new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Closes the drawers only when the right-edge drawer is open, then
                                // dismisses the dialog and leaves the session untouched.
                                if(drawerLayout.isDrawerOpen(Gravity.RIGHT)){
                                    drawerLayout.closeDrawers();
                                }
                                dialog.dismiss();
                            }
                        })
                                .setPositiveButton("Ya", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // commit writes synchronously, so both preference files
                                        // are already empty before the next activity starts.
                                        mPrefs.edit().clear().commit();
                                        context.getSharedPreferences(SERVICEConstant._NOTIF, Context.MODE_PRIVATE).edit().clear().commit();
                                        MyDB_ZonaWifiHelper.DELETEALLRECORDS();
                                        Intent loginIntent = new Intent(activity, LandingActivity.class);
                                        // CLEAR_TOP removes any activities above an existing
                                        // LandingActivity in the task, and finish then closes the
                                        // calling activity.
                                        loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        // Marks this device as no longer registered on the server
                                        // in GCMRegistrar's stored state.
                                        GCMRegistrar.setRegisteredOnServer(context, false);
                                        activity.startActivity(loginIntent);
                                        activity.finish();
                                    }
                                }).show();
    }

    public static void inactiveAlert(final Activity act, final SharedPreferences mPrefs){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(act);
        alertDialogBuilder.setTitle("Status Non-Aktif");
        alertDialogBuilder
            .setMessage("Akun Anda dinon-aktifkan. Silakan hubungi Customer Service kami di 021-5550100.")
            .setCancelable(false)
            .setNegativeButton("OK",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int id) {
                    // The same wipe as in LOGOUT, except that the GCM server-registration flag is
                    // left as it was.
                    mPrefs.edit().clear().commit();
                    act.getSharedPreferences(SERVICEConstant._NOTIF, Context.MODE_PRIVATE).edit().clear().commit();
                    MyDB_ZonaWifiHelper.DELETEALLRECORDS();
                    Intent loginIntent = new Intent(act, LandingActivity.class);
                    loginIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    act.startActivity(loginIntent);
                    act.finish();
                    dialog.dismiss();
                }
            })
            .setPositiveButton("Panggil",new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,int id) {
                    // ACTION_CALL dials directly instead of opening the dialer and requires the
                    // CALL_PHONE permission; this path does not clear any session data.
                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:0215550100"));
                    act.startActivity(intent);
                }
            }).show();
    }
}
