package syvavo.ironman3wp;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import valrarix._syvavo.NotificationCountListener;

/**
 * Watches the SMS store and, while pref_sms is on, reports its inbox's unread messages as the
 * left count.
 */
class SmsCountObserver extends ContentObserver {
	static final Uri SMS = Uri.parse("content://sms");
	static final Uri INBOX = Uri.parse("content://sms/inbox");

	final WallpaperService service;
	final NotificationCountListener listener;


	SmsCountObserver(WallpaperService service, NotificationCountListener listener) {
		super(service.handler);
		this.service = service;
		this.listener = listener;
	}

	@Override
	public void onChange(boolean selfChange) {
		if (service.getSharedPreferences("WallpaperPrefs", WallpaperTracking.PREFS_MODE).getBoolean("pref_sms", false)) {
			Cursor cursor = service.getContentResolver().query(INBOX, new String[] {"_id"}, "read = ?", new String[] {"0"}, null);
			if (cursor != null) {
				listener.onLeftCountChanged(cursor.getCount());
				cursor.close();
			}
		}
	}
}
