/*
 * Builds a themed message dialog from the custom_dialog layout, with a title, a message, an
 * optional icon and up to three buttons. After construction only the positive button is visible;
 * callers set text through the setters and then show the dialog.
 */
package mobi.minoto.libraryhttp.bounce;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import mobi.minoto.libraryhttp.R;

public class BounceComposDialog extends Dialog {

	private Button btnYes, btnNo;
	private TextView txtTitle, txtMessage;
	ImageButton btnClose;
	private ImageView imgIcon;

	public BounceComposDialog(Context context) {
		super(context, R.style.DialogBounceAnim);
		// The layout must be set before the findViewById lookups below, or they would find no
		// views.
		setContentView(R.layout.custom_dialog);

		btnYes = (Button) findViewById(R.id.btnYes);
		btnNo = (Button) findViewById(R.id.btnNo);
		btnClose = (ImageButton) findViewById(R.id.btnClose);

		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtMessage = (TextView) findViewById(R.id.txtMessage);

		imgIcon = (ImageView) findViewById(R.id.imgIconDialog);

		// The negative button, close button and icon start hidden, and the matching setters make
		// them visible. Both default click handlers only dismiss.
		btnNo.setVisibility(View.GONE);
		btnClose.setVisibility(View.GONE);
		imgIcon.setVisibility(View.GONE);
		btnYes.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				
				dismiss();
			}
		});

		btnNo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				
				dismiss();
			}
		});
		
	}

	public void showClose(boolean show) {
		if (show == true) {
			btnClose.setVisibility(View.VISIBLE);
		} else {
			btnClose.setVisibility(View.GONE);
		}
	}

	@Override
	public void setTitle(CharSequence title) {
		txtTitle.setText(title);
	}

	public void setIcon(int resID) {
		imgIcon.setVisibility(View.VISIBLE);
		imgIcon.setBackgroundResource(resID);
	}

	public void setMessage(String msg) {
		txtMessage.setText(msg);
	}

	/**
	 * A non-null listener replaces the default dismissing handler, so a click then closes the
	 * dialog only if the listener dismisses it; null keeps the default.
	 */
	public void setPositiveButton(String text, View.OnClickListener listener) {

		btnYes.setText(text);
		btnYes.setVisibility(View.VISIBLE);
		if (listener != null) {
			dismiss();
			btnYes.setOnClickListener(listener);
			
			dismiss();
		}
	}

	public void setNegativeButton(String text, View.OnClickListener listener) {

		btnNo.setText(text);
		btnNo.setVisibility(View.VISIBLE);
		if (listener != null) {
			dismiss();
			btnNo.setOnClickListener(listener);
			
		}
	}
}
