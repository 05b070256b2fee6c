package tests.egger.InMap5.Helper;

import java.util.concurrent.Callable;

import javafx.concurrent.Task;

/** Makes background tasks. */
public final class Tasks {
	private Tasks() {
	}

	/**
	 * A task, not yet started, whose work is the given call.
	 */
	public static <T> Task<T> create(Callable<T> work) {
		return new Task<T>() {
			@Override
			protected T call() throws Exception {
				return work.call();
			}
		};
	}
}
