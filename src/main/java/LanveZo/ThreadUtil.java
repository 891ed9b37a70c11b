package LanveZo;

/**
 * Waiting and waking on a lock.
 */
public final class ThreadUtil {

	private ThreadUtil() {
	}

	/**
	 * Wakes every thread waiting on the lock.
	 *
	 * @param lock
	 *            the lock.
	 */
	public static void notifyOn(Object lock) {
		synchronized (lock) {
			lock.notifyAll();
		}
	}

	/**
	 * Waits on the lock until woken, interrupted or the time is up; an interrupt only ends the wait.
	 *
	 * @param lock
	 *            the lock.
	 * @param millis
	 *            the longest wait, in milliseconds.
	 */
	public static void waitOn(Object lock, long millis) {
		synchronized (lock) {
			try {
				lock.wait(millis);
			} catch (InterruptedException e) {
				// the wait is over.
			}
		}
	}

	/**
	 * The running thread.
	 *
	 * @return the current thread.
	 */
	public static Thread currentThread() {
		return Thread.currentThread();
	}
}
