package valrarix._syvavo;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * Opens the messaging app from any context, an activity or not.
 */
public class SmsLauncher {

	public static void open(Context context) {
		Intent intent;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
			intent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_MESSAGING);
		} else {
			// No messaging category before API 15; the messaging app handles this type.
			intent = new Intent(Intent.ACTION_MAIN).setType("vnd.android-dir/mms-sms");
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// No messaging app: the tap does nothing.
		}
	}
}
