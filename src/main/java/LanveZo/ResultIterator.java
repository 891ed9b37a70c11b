package LanveZo;

import java.util.Hashtable;
import java.util.LinkedList;

/**
 * Runs an operation on a worker thread and queues the items it produces, so that the caller can read them as they arrive.
 */
public class ResultIterator implements OperationListener {

	/** The default size of the queue. */
	private static final int DEFAULT_QUEUE_SIZE = 5000;

	/** The default timeout. */
	private static final int DEFAULT_TIMEOUT = 120000; // default to 2 minutes.

	/** The check interval. */
	private static final int POLL_INTERVAL = 2000;

	/**
	 * Drops all items after the queue is full.
	 */
	public static final int POLICY_DROP = 0;

	/**
	 * Blocks until there is room available.
	 */
	public static final int POLICY_BLOCK = 1;

	/**
	 * Initial state.
	 */
	public static final int STATE_NEW = 0;

	/**
	 * State for running.
	 */
	public static final int STATE_RUNNING = 1;

	/**
	 * Aborted state.
	 */
	public static final int STATE_ABORTED = 2;

	/**
	 * Completed state.
	 */
	public static final int STATE_FINISHED = 3;

	/** A String based operation. */
	private static final int TYPE_STRING = 0;
	/** A call based operation. */
	private static final int TYPE_CALL = 1;
	/** A file exec based operation. */
	private static final int TYPE_FILE = 2;

	/**
	 * No limit on the number of rows to read.
	 */
	public static final int NO_LIMIT = -1;

	/**
	 * No timeout.
	 */
	public static final int NONE = 0;

	// queue information
	/** The list of items. */
	private LinkedList queue = new LinkedList();
	/** The thread which is excecuting the call. */
	private Thread worker = null;
	/** The sync. */
	private final Object lock = new Object();
	/** The current state. */
	private int state = STATE_NEW;
	/** The error. */
	private ProtocolException error = null;
	/** The last read time. */
	private long lastReadTime = 0;

	// call information
	/** The call context. */
	private OperationContext context = null;
	/** The original operation. */
	private String operation = null;
	/** call. */
	private OperationCall call = null;
	/** Call wrapper. */
	private FileExec fileExec = null;
	/** Source of the input data for the call. */
	private ResultMap input = null;
	/** the original type. */
	private int type = TYPE_STRING;

	// configuration
	/** The queue size. */
	private int queueSize = DEFAULT_QUEUE_SIZE;
	/** The overflow policy. */
	private int overflowPolicy = POLICY_BLOCK;
	/** The timeout time. */
	private int timeout = DEFAULT_TIMEOUT;

	/** The listener. */
	private OperationListener listener = null;
	/** The state change listener. */
	private StateListener stateListener = null;

	/** Debugging facility. */
	private MessageLogger logger = null;

	/**
	 * Create a new ResultIterator.
	 *
	 * @param executionContext
	 *            the execution context.
	 * @param operation
	 *            the operation.
	 * @param input
	 *            the input data for the call.
	 * @throws ProtocolException
	 *             if anything goes wrong.
	 */
	private ResultIterator(BasicExecutionContext executionContext, String operation, ResultMap input) throws ProtocolException {
		this.context = copyContext(executionContext.getOperationContext(), this);
		this.type = TYPE_STRING;	// redundant, but just in case.
		this.operation = operation;
		this.input = input;
	}

	/**
	 * Create a new ResultIterator from a call.
	 *
	 * @param executionContext
	 *            the execution context.
	 * @param call
	 *            the call.
	 * @param input
	 *            the input data for the call.
	 * @throws ProtocolException
	 *             if anything goes wrong.
	 */
	private ResultIterator(BasicExecutionContext executionContext, OperationCall call, ResultMap input) throws ProtocolException {
		this.context = copyContext(executionContext.getOperationContext(), this);
		this.type = TYPE_CALL;
		this.call = call;
		this.input = input;
	}

	/**
	 * Create a new ResultIterator from a file exec.
	 *
	 * @param executionContext
	 *            the execution context.
	 * @param call
	 *            the call.
	 * @param input
	 *            the input data for the call.
	 * @throws ProtocolException
	 *             if anything goes wrong.
	 */
	private ResultIterator(BasicExecutionContext executionContext, FileExec call, ResultMap input) throws ProtocolException {
		this.context = copyContext(executionContext.getOperationContext(), this);
		this.type = TYPE_FILE;
		this.fileExec = call;
		this.input = input;
	}

	/**
	 * Set the properties on this iterator.
	 *
	 * @param props
	 *            the properties to set.
	 * @throws ProtocolException
	 *             if anything goes wrong.
	 */
	private void applyProperties(Hashtable props) throws ProtocolException {
		if (props != null) {
			ContextProperties.apply(this, props);
		}
	}

	/**
	 * Set the listener for events.
	 *
	 * @param listener
	 *            the listener.
	 */
	private void setListener(OperationListener listener) {
		this.listener = listener;
	}

	/**
	 * Get the current queue size setting.
	 *
	 * @return the current queue size setting.
	 */
	public int getQueueSize() {
		synchronized (this.lock) {
			return this.queueSize;
		}
	}

	/**
	 * Set the queue size.
	 *
	 * @param size
	 *            the maximum size.
	 * @throws ProtocolException
	 *             if you set a value that is not positive.
	 */
	public void setQueueSize(int size) throws ProtocolException {
		if (size <= 0) {
			throw new ProtocolException("rsb:iterator", "Invalid queue size.");
		}

		if (this.queueSize != size) {
			synchronized (this.lock) {
				// set the queue size.
				this.queueSize = size;

				ThreadUtil.notifyOn(this.lock);
			}
		}
	}

	/**
	 * Get the current overflow policy.
	 *
	 * @return the current overflow policy.
	 */
	public int getOverflowPolicy() {
		synchronized (this.lock) {
			return this.overflowPolicy;
		}
	}

	/**
	 * Set the overflow policy.
	 *
	 * @param policy
	 *            the overflow policy
	 * @throws ProtocolException
	 *             if you give an unknown policy.
	 */
	public void setOverflowPolicy(int policy) throws ProtocolException {
		if (policy != POLICY_DROP && policy != POLICY_BLOCK) {
			throw new ProtocolException("rsb:iterator", "Unknown overflow policy.");
		}

		if (this.overflowPolicy != policy) {
			synchronized (this.lock) {
				this.overflowPolicy = policy;

				ThreadUtil.notifyOn(this.lock);
			}
		}
	}

	/**
	 * get the current timeout policy.
	 *
	 * @return the policy (seconds to timeout).
	 */
	public int getTimeout() {
		synchronized (this.lock) {
			return this.timeout / 1000;
		}
	}

	/**
	 * set the new timeout.
	 *
	 * @param timeout
	 *            the timeout time (in seconds).
	 */
	public void setTimeout(int timeout) {
		if (this.timeout != timeout * 1000) {
			synchronized (this.lock) {
				this.timeout = (timeout * 1000);
			}
		}
	}

	/**
	 * Returns whether or not the call has been completed.
	 *
	 * @return true if the call is completed and the queue is empty.
	 */
	public boolean isFinished() {
		return this.state == STATE_FINISHED && this.queue.size() <= 0;
	}

	/**
	 * Sets the state listener.
	 *
	 * @param listener
	 *            the listener for state changes.
	 */
	public void setStateListener(StateListener listener) {
		this.stateListener = listener;
	}

	/**
	 * Describes the ResultIterator.
	 *
	 * @return the details of the iterator.
	 * @throws ProtocolException
	 *             if anything goes wrong.
	 */
	public ResultMap describe() throws ProtocolException {
		DataItem config = this.context.createItem();

		config.setValue("state", "" + this.state);
		config.setValue("isrunning", this.state == STATE_RUNNING ? "True" : "False");
		config.setValue("isfinished", isFinished() ? "True" : "False");
		config.setValue("timeout", "" + this.timeout);
		config.setValue("overflowpolicy", "" + this.overflowPolicy);
		config.setValue("sizeofqueue", "" + this.queueSize);
		config.setValue("lastreadtime", "" + this.lastReadTime);
		config.setValue("countofqueue", "" + this.queue.size());

		if (this.type == TYPE_STRING) {
			config.setValue("operation", this.operation);
		} else if (this.type == TYPE_CALL) {
			config.setValue("operation", this.call.toString());
		} else if (this.type == TYPE_FILE) {
			config.setValue("operation", "RSBFileExec");
		} else {
			config.setValue("operation", "Unknown type: " + this.type);
		}

		return new ItemResultMap(config);
	}

	/**
	 * This method checks whether or not an item is ready & returns in the amount of time specified.
	 *
	 * @param timeout
	 *            the timeout to use (in milliseconds).
	 * @return true if the iterator has an item, false if not.
	 * @throws ProtocolException
	 *             if the call has been aborted.
	 */
	public boolean hasItemWithin(int timeout) throws ProtocolException {
		checkTimeout();

		ensureStarted(timeout);

		return this.queue.size() > 0;
	}

	/**
	 * Returns a single result.
	 *
	 * @return a single result.
	 * @throws ProtocolException
	 *             if there was an error, or there is no item available.
	 */
	public ResultMap fetchOne() throws ProtocolException {
		// get the current head.
		DataItem[] handles = new DataItem[1];
		readItems(handles, 0, 1);

		ItemResultMap result = new ItemResultMap(handles[0]);
		result.setAutoRelease(true);
		return result;
	}

	/**
	 * Returns a reference to the item at the head of the queue, but doesn't remove it. The map returned is a reference to the object inside the queue.
	 *
	 * @return the item at the head of the queue.
	 * @throws ProtocolException
	 *             if there is a timeout, the call was aborted, or there are no items.
	 */
	public ResultMap peekRecord() throws ProtocolException {
		// peek at the current head.
		ItemResultMap result = new ItemResultMap(peekHead());
		result.setAutoRelease(true);
		return result;
	}

	/**
	 * Read the next value.
	 *
	 * @param executionContext
	 *            the execution context to save the value to.
	 * @throws ProtocolException
	 *             if anything goes wrong.
	 */
	public void fetchNext(ExecutionContext executionContext) throws ProtocolException {
		fetch(executionContext, 1);
	}

	/**
	 * Fetch a set number of records.
	 *
	 * <p>
	 * Waits until the queue has items or the call has finished, then fetches at most as many records as are in the queue.</p>
	 *
	 * @param executionContext
	 *            the execution context to fetch records to.
	 * @param maxRecords
	 *            the maximum number of records to read; negative reads the whole queue.
	 * @return the number of records read.
	 * @throws ProtocolException
	 *             if anything goes wrong.
	 */
	public int fetch(ExecutionContext executionContext, int maxRecords) throws ProtocolException {
		// nothing to do...
		if (maxRecords == 0) {
			return 0;
		}

		// check if the context is null.
		if (executionContext == null) {
			throw new ProtocolException("rsb:iterator", "The rsbContext must be set.");
		}

		// ensure the queue is started and has data.
		ensureStarted(-1);

		// get the target operation context.
		final OperationContext context = ((BasicExecutionContext) executionContext).getOperationContext();

		if (maxRecords < 0) {
			maxRecords = this.queue.size();
		}

		// make a nice cache to deal with.
		final DataItem[] recs = new DataItem[(maxRecords <= 0 ? 1 : maxRecords)];
		final int count = readItems(recs, 0, recs.length);
		if (EngineSupport.isEnabled(41)) {
			// copy each record into a proxy item before handing it over.
			final DataItem proxy = context.createProxyItem();
			for (int x = 0; x < count; x++) {
				// copy the map into the proxy.
				proxy.copyFrom(recs[x], false);
				// save the data to the handler.
				context.output(proxy);
			}
		} else {
			for (int x = 0; x < count; x++) {
				// save the data to the handler.
				context.output(recs[x]);
			}
		}

		// return the number of rows read.
		return count;
	}

	/**
	 * Read up to 'length' number of items.
	 *
	 * @param recs
	 *            the recs to read to.
	 * @param start
	 *            the start offset.
	 * @param length
	 *            the maximum number of rows to read.
	 * @return the number of rows read.
	 * @throws ProtocolException
	 *             if anything goes wrong.
	 */
	public int read(DataItem[] recs, int start, int length) throws ProtocolException {
		return readItems(recs, start, length);
	}

	/**
	 * Abort the iterator.
	 */
	public void abort(ProtocolException err) {
		// make sure we're running.
		if (this.state != STATE_RUNNING) {
			return;
		}

		// set the error.
		setError(err != null ? err : new AbortedException(null));

		// set the state to aborted.
		setState(STATE_ABORTED);

		// make sure the call finished
		synchronized (this.lock) {
			// the next read gives the error.
			this.queue.addFirst(this.error);

			// ensure the operation has finished.
			final long start = System.currentTimeMillis();
			while (this.state != STATE_FINISHED && ThreadUtil.currentThread() != this.worker) {
				ThreadUtil.waitOn(this.lock, 20);

				// time out after 2 seconds.
				if (System.currentTimeMillis() - start > 2000) {
					this.worker.interrupt();
					setState(STATE_FINISHED);
					return;
				}
			}

		}
	}

	/**
	 * Queues an item produced by the call.
	 *
	 * @throws ProtocolException
	 * 					if the iterator has been aborted.
	 */
	@Override
	public void onItem(OperationContext context, DataItem item) throws ProtocolException {
		// notify my listener, always.
		if (this.listener != null) {
			this.listener.onItem(context, item);
		}
		final DataItem data;
		if (context.role != null && context.role.streaming) {
			if (EngineSupport.isEnabled(40)) {
				// the handle is being passed around, proxy the handle for our use.
				data = DataItem.proxyOf(item, false);
				item.retain("*");
			} else {
				data = item;
			}
		} else {
			// otherwise copy the item.
			data = DataItem.copyOf(item, false);
		}

		// enqueue - we process it.
		enqueue(data);

		// abort the call.
		if (this.state == STATE_ABORTED) {
			if (this.error == null) {
				this.error = new AbortedException(null);
			}
			throw this.error;
		}
	}

	/**
	 * Update the time of the last read.
	 */
	private void updateLastRead() {
		synchronized (this.lock) {
			this.lastReadTime = (this.timeout > 0 ? System.currentTimeMillis() : 0);
		}
	}

	/**
	 * Check the current timeout status.
	 */
	private void checkTimeout() throws ProtocolException {
		// check the timeout.
		if (this.lastReadTime > 0 && this.timeout > 0 && System.currentTimeMillis() - this.lastReadTime > this.timeout) {
			throw new ProtocolException("rsb:iterator", "Timeout.");
		}
	}

	/**
	 * This method is used internally to read items.
	 *
	 * @param writeArray
	 *            the write cache to write items to.
	 * @param start
	 *            the starting position in the writeArray.
	 * @param length
	 *            the number of records to write.
	 * @return the number of records read from the array.
	 * @throws ProtocolException
	 *             if the call was aborted.
	 */
	private int readItems(DataItem[] writeArray, int start, int length) throws ProtocolException {
		if (writeArray == null || writeArray.length <= 0 || length <= 0) {
			return 0;
		}

		// may not be able to get it all.
		if (start + length > writeArray.length) {
			length = writeArray.length - start;
		}

		if (length <= 0) {
			return 0;
		}

		// ensure we're not timed out.
		checkTimeout();

		// ensure we're started and have data.
		ensureStarted(-1);

		int count = 0;
		ProtocolException err = null;
		Object obj = null;
		synchronized (this.lock) {
			if (this.queue.size() <= 0) {
				throw new ProtocolException("rsb:iterator", "No available item.");
			}

			obj = null;
			while (this.queue.size() > 0 && length > count && err == null) {
				// read the head, but don't remove it.
				obj = this.queue.peek();

				if (!(obj instanceof DataItem) && count != 0) {
					break;
				}

				if (obj instanceof DataItem) {
					writeArray[start + count++] = (DataItem) obj;
				} else if (obj instanceof ProtocolException) {
					err = (ProtocolException) obj;
				} else {
					err = new ProtocolException("rsb:iterator", "Unknown object.  Should not happen. " + obj);
				}

				// read the item.
				this.queue.poll();
			}

			// we read stuff.
			updateLastRead();

			// tell the thread we want some more.
			ThreadUtil.notifyOn(this.lock);
		}

		// if we found an error
		if (err != null) {
			throw err;
		}

		return count;
	}

	/**
	 * This method simply looks at the head item of the queue, returning it.  This is a static reference, not a copy.
	 *
	 * @return the head handle.
	 * @throws ProtocolException
	 *             if the call was aborted.
	 */
	private DataItem peekHead() throws ProtocolException {
		// ensure we're not timed out.
		checkTimeout();

		// ensure we're started and have data.
		ensureStarted(-1);

		Object obj = null;
		synchronized (this.lock) {
			if (this.queue.size() <= 0) {
				throw new ProtocolException("rsb:iterator", "No available item.");
			}

			// read the head, but don't remove it.
			obj = this.queue.peek();

			// we read stuff.
			updateLastRead();

			// tell the thread we want some more.
			ThreadUtil.notifyOn(this.lock);
		}

		// sanity check.
		if (obj == null) {
			throw new ProtocolException("rsb:iterator", "Null item.  Should not happen.");
		}

		// goofy check for if the peek is an error
		if (obj instanceof ProtocolException) {
			throw (ProtocolException) obj;
		}

		// return the item.
		return (DataItem) obj;
	}

	/**
	 * Enqueue an item on the queue.
	 *
	 * @param item
	 *            the item to enqueue.
	 */
	private void enqueue(Object item) {
		try {
			// enqueue the handle.
			checkTimeout();
			synchronized (this.lock) {
				// error items must always be added.
				if (this.queue.size() >= this.queueSize && !(item instanceof ProtocolException)) {
					switch (this.overflowPolicy) {
						case POLICY_DROP:

							// ignore it.
							break;

						// queue it, but block until it can be queued.

						case POLICY_BLOCK:

							// check the size of the queue, or if we've aborted.
							while (this.queue.size() >= this.queueSize && this.state != STATE_ABORTED) {
								ThreadUtil.waitOn(this.lock, 20);
								checkTimeout();
							}

							this.queue.add(item);
							ThreadUtil.notifyOn(this.lock);
							break;

						default:
							throw new ProtocolException("rsb:iterator", "Unknown overflow policy.");
					}
				} else {
					this.queue.add(item);
					ThreadUtil.notifyOn(this.lock);
				}
			}
		} catch (ProtocolException e) {
			abort(e);
		}
	}

	/**
	 * Ensure the call has started.
	 *
	 * @param timeout
	 *            0 to only start the call, a positive number of milliseconds to wait for data, or a negative value to wait without limit.
	 * @throws ProtocolException
	 *             if anything goes wrong.
	 */
	private void ensureStarted(int timeout) throws ProtocolException {
		if (this.queue.size() > 0) {
			return;
		}

		synchronized (this.lock) {
			if (this.worker == null) {
				this.worker = new CallWorker();
				this.worker.setDaemon(true);

				// set the state to running.
				setState(STATE_RUNNING);

				// reset the time.
				updateLastRead();

				this.worker.start();
			}

			// do we need to ensure we have data?
			if (timeout == NONE) {
				return;
			}

			// figure out what the limit on time is.
			final long maxTime = (timeout > 0 ? System.currentTimeMillis() + timeout : 0);
			while (this.queue.size() <= 0 && this.state != STATE_FINISHED && (maxTime == 0 || (maxTime > System.currentTimeMillis()))) {

				// check the timeout.
				checkTimeout();

				ThreadUtil.waitOn(this.lock, 20);

			}
		}
	}

	/**
	 * Set the error.
	 *
	 * @param err
	 *            the error to set.
	 */
	private void setError(ProtocolException err) {
		synchronized (this.lock) {
			this.error = err;
		}
	}

	/**
	 * Set the state.
	 *
	 * @param state
	 *            the state to use.
	 */
	private void setState(int state) {
		synchronized (this.lock) {
			this.state = state;

			ThreadUtil.notifyOn(this.lock);

			// notify if I'm to notify.
			if (this.stateListener != null) {
				this.stateListener.stateChanged(this.state);
			}
		}
	}

	/**
	 * Copy the contents of the context.
	 *
	 * @param context
	 *            the context to copy.
	 * @param listener
	 *            the listener to use.
	 * @return a new context based on the other.
	 * @throws ProtocolException
	 *             if anything goes wrong.
	 */
	private static OperationContext copyContext(OperationContext context, OperationListener listener) throws ProtocolException {
		if (context == null) {
			return null;
		}
		// first, copy the data in the main context.
		DataItem data = null;
		if (!context.hasOption(8)) {
			data = context.getInputData();
		}
		final OperationContext newContext = context.fork(listener, context.engine, context.settings, data);

		// set the role.
		newContext.role = EngineSupport.copyRole(context.role);
		newContext.owner = context.owner;

		// copy the environment setting objects.
		for (int x = 0; x < newContext.role.environmentKeys.size(); x++) {
			final String key = (String) context.role.environmentKeys.get(x);
			if (context.environment.get(key) != null) {
				newContext.environment.put(key, context.environment.get(key));
			}
		}

		return newContext;
	}

	/**
	 * Factory method to create a new ResultIterator.
	 *
	 * @param executionContext
	 *            an execution context instance.
	 * @param operation
	 *            the operation to perform/queue up.
	 * @param input
	 *            the data to use for the call.
	 * @param properties
	 *            properties for how the iterator should run.
	 * @param listener
	 *            the listener for events.
	 * @param start
	 *            if the operation should start.
	 * @return a new ResultIterator.
	 * @throws ProtocolException
	 *             if anything goes wrong.
	 */
	public static ResultIterator create(BasicExecutionContext executionContext, Object operation, ResultMap input, Hashtable properties, OperationListener listener, boolean start) throws ProtocolException {
		if (executionContext == null) {
			throw new ProtocolException("rsb:iterator", "The context must be set.  Shouldn't happen!");
		}

		final ResultIterator iter;
		if (operation == null || operation instanceof String) {
			iter = new ResultIterator(executionContext, (String) operation, input);
		} else if (operation instanceof OperationCall) {
			iter = new ResultIterator(executionContext, (OperationCall) operation, input);
		} else if (operation instanceof FileExec) {
			iter = new ResultIterator(executionContext, (FileExec) operation, input);
		} else {
			throw new ProtocolException("rsb:iterator", "Unknown call type.  Shouldn't happen!");
		}

		// apply the settings.
		if (properties != null) {
			iter.applyProperties(properties);
		}

		if (listener != null) {
			iter.setListener(listener);
		}

		// start the call, if necessary
		if (start) {
			iter.ensureStarted(NONE);
		}

		return iter;
	}

	/**
	 * The worker which actually executes the iteration.
	 */
	class CallWorker extends Thread {
		@Override
		public void run() {
			try {
				// set the name.
				ThreadUtil.currentThread().setName("Quillon op iterator caller");

				// if we've aborted, return silently.
				if (ResultIterator.this.state == STATE_ABORTED) {
					return;
				}

				// get the post data for the call.
				DataItem postData = null;
				if (ResultIterator.this.input != null) {
					postData = ((ItemResultMap) ResultIterator.this.input).getItem();
				}

				// if we've aborted, return silently.
				if (ResultIterator.this.state == STATE_ABORTED) {
					return;
				}

				// handle the call, based on type.
				if (ResultIterator.this.type == TYPE_STRING) {
					// run the operation using our context.
					ResultIterator.this.context.execute(ResultIterator.this.operation, postData, null, null, null);
				} else if (ResultIterator.this.type == TYPE_CALL) {
					// run the operation using our context.
					ResultIterator.this.context.executeCall(ResultIterator.this.call, postData, null, null, null);
				} else if (ResultIterator.this.type == TYPE_FILE) {
					// the copied context reports its items to this iterator.
					try {
						// if we have posted data, set it as the main input.
						if (postData != null) {
							ResultIterator.this.context.setInput(postData);
						}

						// run the file, in the context we've just set up.
						ResultIterator.this.fileExec.run(ResultIterator.this.context);
					} finally {
						// if we had postData, reset the environment.
						if (postData != null) {
							// reset the environment in this context.
							ResultIterator.this.context.resetInput();
						}
					}
				} else {
					throw new ProtocolException("rsb:iterator", "Unknown call type: " + ResultIterator.this.type + ".");
				}
			} catch (ProtocolException e) {
				// we're not aborted.
				if (!e.equals(ResultIterator.this.error)) {
					ResultIterator.this.enqueue(e);
				}
			} catch (RuntimeException e) {
				ResultIterator.this.enqueue(new ProtocolException("rsb:iterator", e.toString()));
			} finally {
				setState(STATE_FINISHED);
			}
		}
	}
}
