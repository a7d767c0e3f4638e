/*
 * Handles a click by opening the store page of this app's own package, started through the
 * activity's baseContext.
 */
package valrarix._engine30;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens this app's store page.
 */
class UpgradeClickListener implements View.OnClickListener {

	final HowtoActivity activity;

	UpgradeClickListener(final HowtoActivity activity) {
		this.activity = activity;
	}

	public void onClick(final View view) {
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=" + activity.getPackageName()));
		// The start goes through baseContext rather than the activity, and starting from a context
		// that is not an Activity requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.baseContext.startActivity(intent);
	}
}
