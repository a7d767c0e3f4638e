package valrarix._syvavo;

/**
 * Told of each battery reading.
 */
public interface BatteryListener {

	/**
	 * level is the charge from 0 to 1 (1 = full); isCharging is true while it charges.
	 */
	public void onBatteryChanged(float level, boolean isCharging);
}
