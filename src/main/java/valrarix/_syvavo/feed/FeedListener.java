package valrarix._syvavo.feed;

import android.os.Bundle;

/**
 * Callbacks of FeedClient, called on the main thread with the feed id. onWidgetUpdate follows each
 * fetch that succeeds; onWidgetError follows a fetch that failed on every try, its bundle holding
 * the message under FeedClient.EXTRA_ERROR.
 */
public interface FeedListener
{
	public void onWidgetNotice(int feedId, Bundle noticeBundle);
	
	public void onWidgetCommand(int feedId, Bundle commandBundle);
	
	public void onWidgetUpdate(int feedId, Bundle updateBundle);
	
	public void onWidgetError(int feedId, Bundle errorBundle);
}
