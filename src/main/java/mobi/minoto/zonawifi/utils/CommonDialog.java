package mobi.minoto.zonawifi.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * Dialogs shared by several screens.
 */
public class CommonDialog {

    /**
     * Tells the user there is no internet connection and that the app works offline. "Setting"
     * opens the wireless settings; "OK" only closes the dialog.
     */
    public static void showNoInternetAlert(final Context context) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle("Koneksi Internet Tidak Tersedia");
        alertDialogBuilder
                .setMessage("Anda sedang tidak terhubung ke internet. Aplikasi berjalan dalam mode offline; data transaksi disimpan dan dapat dikirim lewat menu Sinkronisasi setelah terhubung kembali.")
                .setCancelable(true)
                .setNegativeButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .setPositiveButton("Setting", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
                        context.startActivity(intent);
                        dialog.dismiss();
                    }
                });
        alertDialogBuilder.show();
    }
}
