/*
 * Click handler that closes the how-to screen by finishing the activity it was built with.
 */
package valrarix._engine30;

import android.view.View;

class CloseClickListener implements View.OnClickListener {

	final HowtoActivity activity;

	CloseClickListener(final HowtoActivity activity) {
		this.activity = activity;
	}

	public void onClick(final View view) {
		activity.finish();
	}
}
