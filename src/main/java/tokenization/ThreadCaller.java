package tokenization;

/** Is told when an action it started in a thread of its own has finished. */
public interface ThreadCaller {

	/**
	 * @param notifier the action that finished
	 * @param status 1 when it succeeded
	 */
	void notifyThreadCaller(Object notifier, int status);
}
