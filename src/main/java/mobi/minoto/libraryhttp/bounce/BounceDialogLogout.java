/*
 * A message dialog like the others in this package, but its positive button can sign the user out.
 * When the code given at construction is "901", a click wipes the stored credentials and
 * notification settings and opens the activity named in Constant.PACKAGE_PATH as a fresh task. Any
 * other code only closes the dialog.
 */
package mobi.minoto.libraryhttp.bounce;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import mobi.minoto.libraryhttp.Constant;
import mobi.minoto.libraryhttp.R;

public class BounceDialogLogout extends Dialog {

	private Button btnYes, btnNo;
	private TextView txtTitle, txtMessage;
	ImageButton btnClose;
	private ImageView imgIcon;
	String _code;
	Context context;

	public BounceDialogLogout(Context context, String Code) {
		super(context, R.style.DialogAnimation);
		setContentView(R.layout.custom_dialog);

		this.context = context;
		btnYes = (Button) findViewById(R.id.btnYes);
		btnNo = (Button) findViewById(R.id.btnNo);
		_code = Code;
		btnClose = (ImageButton) findViewById(R.id.btnClose);

		txtTitle = (TextView) findViewById(R.id.txtTitle);
		txtMessage = (TextView) findViewById(R.id.txtMessage);

		imgIcon = (ImageView) findViewById(R.id.imgIconDialog);

		btnNo.setVisibility(View.GONE);
		btnClose.setVisibility(View.GONE);
		imgIcon.setVisibility(View.GONE);
		btnYes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The code is fixed at construction, so the button's action is decided before the
				// dialog is shown.
				if (_code.equalsIgnoreCase("901")) {
					dismiss();
					SharedPreferences credit_prefs = context.getSharedPreferences(Constant.USER_CREDIT, Context.MODE_PRIVATE);
					SharedPreferences.Editor credit_editor = credit_prefs.edit();
					// commit writes synchronously, so both preference stores are empty before the
					// next activity is started.
					credit_editor.clear();
					credit_editor.commit();

					SharedPreferences notif_prefs = context.getSharedPreferences(Constant.USER_NOTIF, Context.MODE_PRIVATE);
					SharedPreferences.Editor notif_editor = notif_prefs.edit();
					notif_editor.clear();
					notif_editor.commit();

					Class<?> aClass;
					try {
						String packagePath = Constant.PACKAGE_PATH;
						// The target class is looked up by name at click time. If it isn't found,
						// the stack trace is printed, the preferences stay cleared, and no screen
						// opens.
						aClass = Class.forName(packagePath);
						Intent i = new Intent(context,aClass);
						// NEW_TASK lets a non-activity context start the activity, and CLEAR_TASK
						// drops the existing back stack so the user can't return to earlier
						// screens.
						i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
						context.startActivity(i);
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				} else {
					dismiss();
				}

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
	 * Hides the positive button, which also removes the only way to trigger the sign-out.
	 */
	public void setDisablePositiveButton() {
		btnYes.setVisibility(View.GONE);
	}

	/**
	 * A non-null listener replaces the sign-out handler installed in the constructor.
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
