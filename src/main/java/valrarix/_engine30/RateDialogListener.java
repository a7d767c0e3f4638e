/*
 * Callbacks made by RateDialog.onClick after it has stored the remind flag.
 */
package valrarix._engine30;

/**
 * The answers of the rate dialog (see RateDialog), one call per answer.
 */
public interface RateDialogListener {

	public void onRate();

	public void onRemindLater();

	public void onNoThanks();
}
