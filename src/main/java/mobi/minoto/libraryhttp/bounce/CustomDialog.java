/*
 * Shows the custom_progress_dialog layout in a dialog with the bounce animation style, and logs
 * each time one is built.
 */
package mobi.minoto.libraryhttp.bounce;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.widget.ImageView;

import mobi.minoto.libraryhttp.R;

public class CustomDialog extends Dialog {

	private ImageView imgIcon;

	public CustomDialog(Context context) {
		super(context, R.style.DialogBounceAnim);
		Log.d("CustomDialog", "constructor()");
		setContentView(R.layout.custom_progress_dialog);
	}
}
