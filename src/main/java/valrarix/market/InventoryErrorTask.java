package valrarix.market;

/**
 * Posted when a refresh query could not be started: what SetupErrorTask does, for the task's
 * session.
 */
class InventoryErrorTask extends SetupErrorTask {

	InventoryErrorTask(InventoryRefreshTask task, Exception error) {
		super(task.owner, error);
	}
}
