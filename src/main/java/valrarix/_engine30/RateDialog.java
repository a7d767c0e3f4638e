/*
 * Builds and shows a three-button alert whose answers are all handled by one RateDialog instance,
 * and records the answer in a private shared-preferences file. show creates both the instance and
 * the dialog. onClick writes the remind flag, then, for "Rate", opens the store page before
 * telling the listener. isReminderDue reads the flag back.
 */
package valrarix._engine30;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * Asks the user to rate the app. "Rate" opens the app's store page, "Remind later" makes
 * isReminderDue true so the app asks again, "No thanks" (like "Rate") makes it false. Each answer
 * is passed on to the listener. The texts are the app's strings ratedialog_title, ratedialog_message,
 * ratedialog_rate, ratedialog_later and ratedialog_nothanks (read through AssetLoader).
 */
public class RateDialog implements DialogInterface.OnClickListener {

	static final String PREFS_NAME = "RateDialogPrefs";
	static final String KEY_REMIND = "ratedialog_remind";

	final Activity activity;
	final RateDialogListener listener;

	RateDialog(Activity activity, RateDialogListener listener) {
		this.activity = activity;
		this.listener = listener;
	}

	public static void show(Activity activity, RateDialogListener listener) {
		RateDialog answers = new RateDialog(activity, listener);
		new AlertDialog.Builder(activity)
				.setTitle(AssetLoader.getString("ratedialog_title"))
				.setMessage(AssetLoader.getString("ratedialog_message"))
				.setPositiveButton(AssetLoader.getString("ratedialog_rate"), answers)
				.setNeutralButton(AssetLoader.getString("ratedialog_later"), answers)
				.setNegativeButton(AssetLoader.getString("ratedialog_nothanks"), answers)
				.show();
	}

	/**
	 * True when the last answer was "Remind later".
	 */
	public static boolean isReminderDue(Context context) {
		// False until an answer has been stored.
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_REMIND, false);
	}

	public void onClick(DialogInterface dialog, int which) {
		// The flag is written before the listener is called, and commit writes synchronously, so a
		// listener that calls isReminderDue sees the new answer.
		activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putBoolean(KEY_REMIND, which == DialogInterface.BUTTON_NEUTRAL).commit();
		if (which == DialogInterface.BUTTON_POSITIVE) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW,
					Uri.parse("market://details?id=" + activity.getPackageName())));
			listener.onRate();
		} else if (which == DialogInterface.BUTTON_NEUTRAL) {
			listener.onRemindLater();
		} else {
			// Any button value other than positive or neutral, in practice the negative one,
			// counts as "No thanks".
			listener.onNoThanks();
		}
	}
}
