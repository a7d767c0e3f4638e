package syvavo.ironman3wp;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

/**
 * Watches the SMS store and, while pref_sms is on, reports its inbox's unread messages as the
 * left count to the service's current scene.
 */
class SmsCountObserver extends ContentObserver {
	static final Uri SMS = Uri.parse("content://sms");
	static final Uri INBOX = Uri.parse("content://sms/inbox");

	final WallpaperService service;


	SmsCountObserver(WallpaperService service) {
		super(service.handler);
		this.service = service;
	}

	@Override
	public void onChange(boolean selfChange) {
		if (service.getSharedPreferences("WallpaperPrefs", WallpaperTracking.PREFS_MODE).getBoolean("pref_sms", false)) {
			Cursor cursor = service.getContentResolver().query(INBOX, new String[] {"_id"}, "read = ?", new String[] {"0"}, null);
			if (cursor != null) {
				((IronManWallpaper) service.engine).onLeftCountChanged(cursor.getCount());
				cursor.close();
			}
		}
	}
}
