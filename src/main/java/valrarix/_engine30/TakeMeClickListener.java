/*
 * On click, builds a hint from two string resources around the app name. It then calls
 * HowtoActivity.launchLiveWallpaper with this package and the activity's service suffix.
 */
package valrarix._engine30;

import android.content.res.Resources;
import android.view.View;

class TakeMeClickListener implements View.OnClickListener {
	
	final HowtoActivity activity;

	TakeMeClickListener(final HowtoActivity activity) {
		this.activity = activity;
	}
	
	public void onClick(final View view) {

		// baseContext is set at the end of HowtoActivity.onCreate.
		Resources resources = activity.baseContext.getResources();
		String message = resources.getString(StringIds.howto_toast1)+" "+
				resources.getString(activity.appNameId)+" "+
				resources.getString(StringIds.howto_toast2);
		
		HowtoActivity.launchLiveWallpaper(activity.baseContext, activity.getPackageName(), activity.getWallpaperServiceSuffix(), message);

	}
}
