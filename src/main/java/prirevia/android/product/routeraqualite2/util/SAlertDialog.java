/*
 * Builds and shows a two-button AlertDialog. Its Yes button calls the subclass's pressedYes and
 * its No button only dismisses the dialog; the title and message are string resource ids.
 */
package prirevia.android.product.routeraqualite2.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import prirevia.android.product.routeraqualite2.R;

/**
 * A Yes/No question; the caller says what Yes does.
 */
public abstract class SAlertDialog {

	public abstract void pressedYes();

	/** A title of 0 shows the message alone. */
	public void showYesNo(Context context, int title, int message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// 0 is never a valid resource id, so passing it skips the title.
		if (title != 0)
			builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(R.string.BUTTON_YES, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				pressedYes();
			}
		});
		builder.setNegativeButton(R.string.BUTTON_NO, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
