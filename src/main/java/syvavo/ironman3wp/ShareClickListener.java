/*
 * Logs a share click, then opens a system chooser for a plain-text message whose subject, body and
 * chooser title all come from string resources.
 */
package syvavo.ironman3wp;

import android.content.Intent;
import android.content.res.Resources;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceClickListener;

class ShareClickListener implements OnPreferenceClickListener
{

	final WallpaperSettings settings;
	
	ShareClickListener(WallpaperSettings settings)
	{
		this.settings = settings;
	}
	
	public boolean onPreferenceClick(Preference preference)
	{
		settings.analyticsTracker.sendEvent(
			"SETTINGS_INTERACTION", 
			"Share Click", 
			"share", 
			0L);
		Resources res = settings.getResources();
		String sharesubject = res.getString(R.string.share_sharesubject);
		String sharebody = res.getString(R.string.share_sharebody);
		// ACTION_SEND with type text/plain lets any app that accepts shared text appear in the
		// chooser.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, sharesubject);
		intent.putExtra(Intent.EXTRA_TEXT, sharebody);

		settings.startActivity(Intent.createChooser(intent, settings.getString(R.string.share_selectservice)));
		// Returning false lets the preference's default click handling still run.
		return false;
	}
}
