/*
 * Shows an alert with a title, a message and one OK button; the button's listener is null, so a
 * tap only dismisses the dialog.
 */
package com.zennero.vos.util;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * Shows a dialog with one OK button. Callers run on background threads, so the dialog is built
 * and shown on the activity's UI thread.
 */
public class PromptAlert {

	public void promptAlertOK(final String title, final String message, final Activity activity) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A dialog for an activity that is already finishing can fail to show because its
				// window is going away, so the alert is dropped instead.
				if (!activity.isFinishing()) {
					new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
							.setPositiveButton(android.R.string.ok, null).show();
				}
			}
		});
	}
}
