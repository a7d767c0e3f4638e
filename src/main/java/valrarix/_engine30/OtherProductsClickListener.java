/*
 * Handles a click by starting a store search for the publisher name held in the app's resources,
 * launched through the activity's baseContext.
 */
package valrarix._engine30;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the publisher's listing in the store.
 */
class OtherProductsClickListener implements View.OnClickListener {

	final HowtoActivity activity;

	OtherProductsClickListener(final HowtoActivity activity) {
		this.activity = activity;
	}

	public void onClick(final View view) {
		String publisher = activity.baseContext.getResources().getString(StringIds.app_publisher);
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://search?q=pub:" + publisher));
		// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a context that
		// is not an Activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.baseContext.startActivity(intent);
	}
}
