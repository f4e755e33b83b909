package mobi.minoto.zonawifi.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import mobi.minoto.zonawifi.db.MyDB_ZonaWifiHelper;

/**
 * The photo of a form (profile, spot): picked by the reseller, then kept as a file of its own.
 */
public class FotoUtil {

	/**
	 * Lets the reseller pick a photo (from the gallery or any app that offers one); the result
	 * comes back to the fragment's onActivityResult under requestCode.
	 */
	public static void pilih(Fragment fragment, int requestCode) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		fragment.startActivityForResult(intent, requestCode);
	}

	/**
	 * Copies the picked photo into a new file in the dump folder, named after prefix and the time,
	 * because the upload and the offline data need a file path. Returns null when it cannot be read.
	 */
	public static String simpan(Context context, Uri uri, String prefix) {
		File foto = new File(MyDB_ZonaWifiHelper.DUMPPATH, prefix + System.currentTimeMillis() + ".jpg");
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			OutputStream out = new FileOutputStream(foto);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
			return foto.getPath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
