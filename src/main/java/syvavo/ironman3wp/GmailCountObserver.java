package syvavo.ironman3wp;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Watches an account's labels in Gmail's public labels provider and, while pref_gmail is on,
 * reports the inbox's ("^i") unread conversations as the right count to the service's current
 * scene.
 */
class GmailCountObserver extends ContentObserver {
	final WallpaperService service;
	final Uri labels;


	GmailCountObserver(WallpaperService service, String account) {
		super(service.handler);
		this.service = service;
		labels = Uri.parse("content://com.google.android.gm/" + account + "/labels");
	}

	@Override
	public void onChange(boolean selfChange) {
		if (service.getSharedPreferences("WallpaperPrefs", WallpaperTracking.PREFS_MODE).getBoolean("pref_gmail", false)) {
			Cursor cursor = service.getContentResolver().query(labels,
				new String[] {"canonicalName", "numUnreadConversations"}, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					if (TextUtils.equals(cursor.getString(0), "^i")) {
						((IronManWallpaper) service.engine).onRightCountChanged(cursor.getInt(1));
						break;
					}
				}
				cursor.close();
			}
		}
	}
}
