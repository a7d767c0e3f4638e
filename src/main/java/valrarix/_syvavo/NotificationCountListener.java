package valrarix._syvavo;

/**
 * Told of two unread counts, each as it is read: left for SMS messages, right for mail.
 */
public interface NotificationCountListener {

	public void onLeftCountChanged(int value);

	public void onRightCountChanged(int value);
}
