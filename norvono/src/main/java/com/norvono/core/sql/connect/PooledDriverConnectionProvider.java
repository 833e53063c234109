package com.norvono.core.sql.connect;

import com.norvono.core.CoreUtilities;
import com.norvono.core.reflect.GenericInvocationHandler;
import com.norvono.core.reflect.ReflectionUtilities;
import com.norvono.core.spi.ProviderImplementationException;
import com.norvono.core.spi.ProviderInitializationException;
import com.norvono.core.spi.ServiceProvider;
import com.norvono.core.sql.SQLUtilities;
import com.norvono.core.sql.connect.spi.ConnectionProvider;
import com.norvono.core.time.MillisecondConstants;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * <p>
 * Use this implementation of {@link ConnectionProvider} if you want to have a
 * simple implementation of connection pooling. This implementation of
 * {@link ConnectionProvider} is both a {@link ServiceProvider} and has the same
 * default configuration properties as its super class,
 * {@link DriverConnectionProvider}, with the following additional properties.
 * The property keys are defined as constants and are included in the
 * description of each property below for ease of reference.
 * </p>
 * <ul>
 * <li><b>min-pool-size</b>: Optional: The minimum size of the connection pool.
 * If not specified, the default value {@link #DEFAULT_MIN_POOL_SIZE} is used.
 * The pool is primed with connections up to the minimum pool size when this
 * provider is initialized.</li>
 * <li><b>max-pool-size</b>: Optional: The maximum size of the connection pool.
 * If not specified, the default value {@link #DEFAULT_MAX_POOL_SIZE} is used.
 * If all connections of the connection pool are in use and the pool is at its
 * maximum size, then getting a connection will block until a connection is
 * returned to the pool or the timeout elapses.</li>
 * <li><b>shrink-period</b>: Optional: The idle period, in minutes, for
 * handling shrinking of the connection pool. If not specified, the default
 * value {@link #DEFAULT_SHRINK_PERIOD} is used. If set to zero, then shrinking
 * is disabled. Otherwise a background thread periodically checks the pool:
 * once 50% or more of the connections have been free for longer than the
 * shrink period, about half of the free connections are closed, but the pool
 * never shrinks below the minimum pool size.</li>
 * <li><b>timeout</b>: Optional: the maximum length of time, in milliseconds,
 * that a request for a connection can be delayed before failing.</li>
 * </ul>
 */
public class PooledDriverConnectionProvider extends DriverConnectionProvider
		implements ServiceProvider, ConnectionProvider, MillisecondConstants {

	/**
	 * The default minimum size of the pool.
	 */
	public static final int DEFAULT_MIN_POOL_SIZE = 5;

	/**
	 * The default maximum size of the pool.
	 */
	public static final int DEFAULT_MAX_POOL_SIZE = 20;

	/**
	 * The default shrink period.
	 */
	public static final int DEFAULT_SHRINK_PERIOD = 10;

	/**
	 * The default timeout for connection requests, the default is 30 seconds.
	 */
	public static final long DEFAULT_TIMEOUT = 30000;

	/**
	 * The property key for the minimum pool size. "{@value}".
	 */
	public static final String MIN_POOL_SIZE_KEY = "min-pool-size";

	/**
	 * The property key for the maximum pool size. "{@value}".
	 */
	public static final String MAX_POOL_SIZE_KEY = "max-pool-size";

	/**
	 * The property key for the shrink period. "{@value}".
	 */
	public static final String SHRINK_PERIOD_KEY = "shrink-period";

	/**
	 * The property key for the timeout. "{@value}".
	 */
	public static final String TIMEOUT_KEY = "timeout";

	/**
	 * Our logger.
	 */
	private static final Logger LOGGER = CoreUtilities
			.getLogger(PooledDriverConnectionProvider.class);

	/**
	 * The free pool of connections.
	 */
	private List freePool = new LinkedList();

	/**
	 * The connections currently in use.
	 */
	private IdentityHashMap inUseMap = new IdentityHashMap();

	/**
	 * The minimum size of the pool.
	 */
	private int minPoolSize = DEFAULT_MIN_POOL_SIZE;

	/**
	 * The maximum size of the pool.
	 */
	private int maxPoolSize = DEFAULT_MAX_POOL_SIZE;

	/**
	 * The period for handling shrinking of the pool, in milliseconds.
	 */
	private long shrinkPeriod = DEFAULT_SHRINK_PERIOD * 60 * 1000;

	/**
	 * The time that the shrink timer started (if any.)
	 */
	private long shrinkTimerStart = -1;

	/**
	 * The list of threads to notify when a connection becomes available.
	 */
	private List threadWaitList = new LinkedList();

	/**
	 * The shrink thread. If shrinking is turned off ({@link #shrinkPeriod} =
	 * 0), then this value is <code>null</code>.
	 */
	private Thread shrinkThread = null;

	/**
	 * The time (in milliseconds) to wait for a connection to become available.
	 */
	private long timeout = DEFAULT_TIMEOUT;

	/**
	 * @see com.norvono.core.sql.connect.DriverConnectionProvider#doInitialize(
	 *      java.util.Properties)
	 */
	protected void doInitialize(Properties properties)
			throws ProviderInitializationException {
		// Initialization order: the superclass sets up the driver first, then the pool limits,
		// shrink period and timeout are read, then the pool is primed. Any failure other than a
		// ProviderInitializationException is wrapped in one.
		LOGGER.fine("initializing");

		// Let our super class have a go first....
		super.doInitialize(properties);

		// First we'll get and validate the minimum pool size
		try {
			String temp = properties.getProperty(MIN_POOL_SIZE_KEY);
			int minSize = DEFAULT_MIN_POOL_SIZE;
			if (temp != null) {
				try {
					// A missing key keeps the default of 5, while a value that is present but not
					// an integer fails initialization rather than falling back.
					minSize = Integer.parseInt(temp);
				} catch (NumberFormatException e) {
					throw new ProviderInitializationException(
							"The specified minimum pool size is not an integer.  minPoolSize=[ "
									+ temp + " ]");
				}
			}
			if (minSize < 0) {
				throw new ProviderInitializationException(
						"The specified minimum pool size cannot be negative.  minPoolSize=[ "
								+ minSize + " ]");
			}
			LOGGER.finer("min pool size = " + minSize);

			temp = properties.getProperty(MAX_POOL_SIZE_KEY);
			int maxSize = DEFAULT_MAX_POOL_SIZE;
			if (temp != null) {
				try {
					maxSize = Integer.parseInt(temp);
				} catch (NumberFormatException e) {
					throw new ProviderInitializationException(
							"The specified maximum pool size is not an integer.  maxPoolSize=[ "
									+ temp + " ]");
				}
			}
			// Zero is rejected here, unlike the minimum, because a maximum of 0 would make every
			// request wait and then time out.
			if (maxSize <= 0) {
				throw new ProviderInitializationException(
						"The specified maximum pool size must be positive.  maxPoolSize=[ "
								+ maxSize + " ]");
			}
			LOGGER.finer("max pool size = " + maxSize);
			// Checked only after both values are parsed, so min may equal max, which gives a
			// fixed-size pool that never grows or shrinks.
			if (minSize > maxSize) {
				throw new ProviderInitializationException(
						"The specified minimum pool size cannot be greater then the specified maximum pool size.  minPoolSize=[ "
								+ minSize + " ], maxPoolSize=[ " + maxSize
								+ " ]");
			}
			minPoolSize = minSize;
			maxPoolSize = maxSize;

			temp = properties.getProperty(SHRINK_PERIOD_KEY);
			int shrinkMin = DEFAULT_SHRINK_PERIOD;
			if (temp != null) {
				try {
					shrinkMin = Integer.parseInt(temp);
				} catch (NumberFormatException e) {
					throw new ProviderInitializationException(
							"The specified shrink period is not a number.  shrinkPeriod=[ "
									+ temp + " ]");
				}
			}
			if (shrinkMin < 0) {
				// A negative period is treated like 0, which disables shrinking and leaves
				// shrinkThread null.
				shrinkMin = 0;
			}
			// Converts minutes to milliseconds, for example 10 -> 600000. The 60L makes the
			// product a long, so large minute values do not overflow int.
			shrinkPeriod = (shrinkMin * 60L * 1000);
			LOGGER.finer("shrink period = " + shrinkMin + " minutes");

			// Start the shrink thread if shrinking is turned on.
			if (shrinkPeriod > 0) {
				shrinkThread = new ShrinkThread(shrinkPeriod);
				shrinkThread.start();
			}

			// Validate the timeout
			temp = properties.getProperty(TIMEOUT_KEY);
			long tempTimeout = DEFAULT_TIMEOUT;
			if (temp != null) {
				try {
					tempTimeout = Long.parseLong(temp);
				} catch (NumberFormatException e) {
					throw new ProviderInitializationException(
							"The specified timeout is not a number.  timeout=[ "
									+ temp + " ]");
				}
			}
			if (tempTimeout < 0) {
				// With a timeout of 0 the wait loop never runs, so a request that finds the pool
				// exhausted fails at once.
				tempTimeout = 0;
			}
			timeout = tempTimeout;
			LOGGER.finer("timeout = " + tempTimeout + " milliseconds");

			// Now prime the pool...
			LOGGER.finer("priming connection pool");
			for (int i = 0; i < minPoolSize; i++) {
				LOGGER.finest("adding connection");
				// The free pool holds raw driver connections. Callers only ever get proxies,
				// created when a connection is handed out.
				freePool.add(super.doGetConnection());
			}
		} catch (ProviderInitializationException e) {
			// Rethrown as is so the specific validation message is not buried under the generic
			// wrapper.
			throw e;
		} catch (Exception e) {
			throw new ProviderInitializationException(
					"Failed to initialize.", e);
		}
	}

	/**
	 * @see com.norvono.core.sql.connect.DriverConnectionProvider#doDestroy()
	 */
	protected void doDestroy() {
		LOGGER.fine("destroying....");

		// Since the shrink thread is waiting on the provider's monitor,
		// notify all and it will die.
		LOGGER.finer("notifying all waiters to kill background threads");
		// Wakes the shrink thread so it re-checks isDestroyed and exits. It also wakes any getters
		// blocked in doGetConnection.
		monitor.notifyAll();

		// Connections in use are not touched here, only if they get closed
		// would they be closed as a side-effect.
		if (freePool != null) {
			LOGGER.finer("closing connections: " + freePool.size());
			for (Iterator i = freePool.iterator(); i.hasNext(); /* no op */) {
				Connection conn = (Connection) i.next();
				LOGGER.finest("closing connection");
				SQLUtilities.close(conn);
				i.remove();
			}
		}

	}

	/**
	 * @see com.norvono.core.sql.connect.DriverConnectionProvider#doGetConnection()
	 */
	protected Connection doGetConnection() throws SQLException,
			ProviderImplementationException {

		LOGGER.fine("getting connection...");

		// first obtain the thread for use in waiting
		Thread t = Thread.currentThread();

		synchronized (monitor) {
			LOGGER.finer("obtained lock");

			if (isDestroyed()) {
				LOGGER.warning("already destroyed deferring to super class");
				// After destroy, each request gets a new unpooled connection from the superclass,
				// and it is not tracked in inUseMap.
				return super.doGetConnection();
			}

			// Get the current pool sizes
			int size = freePool.size();
			int inUseSize = inUseMap.size();
			int totalSize = size + inUseSize;

			LOGGER.fine("pool (free/used/total): " + size + " / " + inUseSize
					+ " / " + totalSize);

			// Similarly, get statistics because changing the min/max at run
			// time is allowed.
			int max = getMaxPoolSize();
			getMinPoolSize();

			try {
				// First we assume we are not the first in line and just push a
				// flag that we did not add self to wait-list
				// Plus we should assume that we are not first in line until
				// otherwise
				boolean firstInLine = false;
				boolean addedToWaitList = false;

				// Now obtain the timeout so that it can be shadowed if the
				// connection...
				long remainingTime = getTimeout();
				long t1 = 0;
				long t2 = 0;

				// See if we need a connection
				if (size == 0 && totalSize >= max) {
					LOGGER.finer("becoming first waiter....");

					// Add current thread to the wait list.
					threadWaitList.add(t);

					addedToWaitList = true;

					// we are first in line
					firstInLine = (threadWaitList.size() == 1);
				}

				// We'll exit the waiting when either the thread wait list is 0
				// or we've timed out
				while ((threadWaitList.size() > 0) && (remainingTime > 0)) {

					// Similar to above, but first lets see if we HAVE to wait.
					if (firstInLine && (size != 0 || totalSize < max)) {
						break;
					}

					LOGGER.finer("waiting for connection to become available...");

					// Always re-add ourselves if we are not in the wait list
					// ... should only have to do this the first iteration
					if (!addedToWaitList) {
						LOGGER.finer("adding self to wait-thread list...");
						// Reached by a thread that found capacity but also found older waiters. It
						// joins the tail of the queue.
						threadWaitList.add(t);
						addedToWaitList = true;
					}

					try {
	
					LOGGER.finer("remaining time to wait = " + remainingTime + " milliseconds");
					
						t1 = System.currentTimeMillis();
						// wait releases the monitor, so returns and other getters can proceed.
						// Every notifyAll wakes all waiters, and each one then re-checks its place
						// in the queue.
						monitor.wait(remainingTime);
						t2 = System.currentTimeMillis();
					} catch (InterruptedException ie) {
						throw new SQLException(
								"Interrupted while waiting for an avilable connection.");
					}

					// Now see if we are "first in line"
					firstInLine = (threadWaitList.get(0) == t);
					LOGGER.finer("our thread's turn = " + firstInLine);

					// Readjust the remaining timeout wait time incase we end up
					// waiting again...
					remainingTime = remainingTime - (t2 - t1);
					if (remainingTime < 0) {
						remainingTime = 0;
					}

					// prepare for loop iteration
					size = freePool.size();
					inUseSize = inUseMap.size();
					totalSize = size + inUseSize;
				}

				// See why we are out of the loop.... there are four reasons:
				// 1. Wait-time expired when we are not first in line
				// 2. Wait-time expired while we are first in line
				// 3. Wait-time still available and were first in line.
				// 4. not in use elements are still available.
				// So we must check to see why
				// NOTE: We do NOT assume of spurious wakeups
				if (addedToWaitList && (remainingTime <= 0)
						&& (!firstInLine || (size == 0 && totalSize >= max))) {
					throw new SQLException(
							"Connection pool is exhausted.  Timed out while waiting for a connection to become available.");
				}
			}

			// Note that the thread is removed regardless...
			finally {
				LOGGER.finer("removing thread from wait list (if added)");
				// Runs on success, on timeout and on interrupt, so a departed thread never stays
				// at the head and blocks everyone behind it.
				threadWaitList.remove(t);
			}

			LOGGER.fine("pool (free/used/total): " + size + " / " + inUseSize
					+ " / " + totalSize);

			Connection conn = null;

			// We are guaranteed that we can get a free connection or that we
			// can grow the pool at this point....
			if (size == 0) {
				LOGGER.finer("expanding connection pool...");
				// We need to grow the pool if we can, if not then we will not
				// be able to get a connection
				if (totalSize >= max) {
					throw new SQLException(
							"Attempted to grow pool when connections are exhausted.");
				}
				conn = super.doGetConnection();
			} else {
				LOGGER.finer("using pooled connection...");
				// Takes from the head while returns append to the tail, so free connections are
				// reused in rotation.
				conn = (Connection) freePool.remove(0);
			}

			// Create a pooled connection handler and a proxy
			LOGGER.finer("creating handler");
			PooledConnectionHandler handler = new PooledConnectionHandler(conn);
			LOGGER.finer("creating proxy");
			Connection pc = (Connection) ReflectionUtilities.newProxy(handler,
					getDriverClass().getClassLoader());

			// Now put the pooled connection in the in use map
			inUseMap.put(conn, pc);

			// now update our shrink state
			LOGGER.finer("auditing shrink statistics");
			// Passing false means a checkout only starts or resets the shrink timer and never
			// closes connections.
			handleShrinking(false);

			LOGGER.finer("returning connection");

			return pc;
		}
	}

	/**
	 * Starts the shrink timer when 50% or more of the pool is free, resets it
	 * when less is free, and shrinks the pool once the timer has run longer
	 * than the shrink period.
	 * 
	 * @param forceCheckForShrinkingTimeout
	 *            If <code>true</code> then an already started shrink timer is
	 *            checked for a timeout, and the pool is shrunk if it timed
	 *            out. If <code>false</code> then the method returns when the
	 *            shrink timer is already started; the shrink timeout is
	 *            handled later upon the next method invocation that passes
	 *            <code>true</code> as an argument.
	 */
	protected void handleShrinking(boolean forceCheckForShrinkingTimeout) {

		LOGGER.fine("handling shrinking: " + forceCheckForShrinkingTimeout);

		synchronized (monitor) {
			int min = getMinPoolSize();
			int size = freePool.size();
			int inUseSize = inUseMap.size();
			int totalSize = size + inUseSize;

			LOGGER.fine("pool (free/used/total): " + size + " / " + inUseSize
					+ " / " + totalSize);

			// get the current shrink period
			long shrinkPeriod = getShrinkPeriod();

			LOGGER.finer("shrink period = " + shrinkPeriod + " milliseconds");

			// Only adjust statistics of the total number of connections is
			// greater than the minimum and the shrink period is greater than
			// zero.
			if (totalSize <= min || shrinkPeriod <= 0) {
				LOGGER
						.finer("no shrinking needed: "
								+ ((shrinkPeriod > 0) ? "pool at min size"
										: "shrinking is turned off"));
				// clear our our shrink timer state -- we are done.
				shrinkTimerStart = -1;
			} else {
				// Let's get the free pool percentage.
				double freePercent = (double) size / (double) (totalSize);

				LOGGER.finer("free-pool percentage: " + freePercent * 100.0
						+ "%");

				// less than 50% is free, so no shrinking
				if (freePercent < .50) {

					LOGGER
							.finer("less than 50% is free so reset timer");

					// Always reset our shrink timer state if less than 50
					// percent of the pool is free.
					shrinkTimerStart = -1;
				}
				// 50% or more is free
				else {
					// The tc (time check) is used for calculating shrinking
					// times and logging times.
					long tc = System.currentTimeMillis();

					// If the start conditions are satisified
					if (shrinkTimerStart == -1) {
						LOGGER
								.finer("more than 50% is free -- start timer");

						// start the shrink timer
						shrinkTimerStart = tc;
					}
					// Else the timer is already running, lets see about
					// whether or not to exit
					else {

						LOGGER
								.finer("more than 50% is free -- timer already started");

						// If we are not forced to check for shrinking, we just
						// return...
						if (!forceCheckForShrinkingTimeout) {
							// Checkouts stop here once the timer is running. Only the shrink
							// thread, which passes true, closes connections.
							return;
						}

						// Otherwise let's check for a shrinking timeout
						// If a shrink timer timeout event occurs
						if ((tc - shrinkTimerStart) > shrinkPeriod) {
							// By default make the amount we shrink by to be
							// half.
							int shrinkBy = (totalSize - inUseSize) / 2;

							// Make sure that if the shrink amount is zero that
							// we shrink by at least 1.
							if (shrinkBy == 0) {
								shrinkBy = 1;
							}
							// Adjust if need be.
							if ((totalSize - shrinkBy) < min) {
								// Clamps to min. For example, total 6 with 3 free and min 5 gives
								// 3, clamped to 1. The result is at least 1 and never more than
								// the free count.
								shrinkBy = totalSize - min;
							}

							LOGGER.finer("shrinking pool by " + shrinkBy
									+ " connections");

							// So make the adjustment so we hit the minimum
							for (int i = 0; i < shrinkBy; i++) {
								// Closes from the head, which holds the connections that have sat
								// in the free pool longest.
								Connection conn = (Connection) freePool.remove(0);
								LOGGER.finest("closing connection: " + i);
								SQLUtilities.close(conn);
							}
							// Finally reset our timer stats.
							shrinkTimerStart = -1;

							// and call on ourselves again to handle an
							// incomplete interval
							handleShrinking(false);
						}
					}
				}
			}
		}
	}

	/**
	 * @see com.norvono.core.sql.connect.PooledDriverConnectionProvider#MIN_POOL_SIZE_KEY
	 * @return Returns the minPoolSize.
	 */
	protected int getMinPoolSize() {
		return minPoolSize;
	}

	/**
	 * @see com.norvono.core.sql.connect.PooledDriverConnectionProvider#MAX_POOL_SIZE_KEY
	 * @return Returns the maxPoolSize.
	 */
	protected int getMaxPoolSize() {
		return maxPoolSize;
	}

	/**
	 * @see com.norvono.core.sql.connect.PooledDriverConnectionProvider#SHRINK_PERIOD_KEY
	 * @return Returns the shrinkPeriod.
	 */
	protected long getShrinkPeriod() {
		return shrinkPeriod;
	}

	/**
	 * @see com.norvono.core.sql.connect.PooledDriverConnectionProvider#TIMEOUT_KEY
	 * @return Returns the timeout.
	 */
	protected long getTimeout() {
		return timeout;
	}

	private class ShrinkThread extends Thread {

		private long shrinkPeriod;

		public ShrinkThread(long period) {
			shrinkPeriod = period;
		}

		public void run() {
			LOGGER.fine("starting shrink thread");
			PooledDriverConnectionProvider outer = PooledDriverConnectionProvider.this;
			// Polls four times per period. For example, a 600000 ms period gives 150000 ms
			// intervals.
			long waitInterval = shrinkPeriod / 4;
			// The monitor is held for the whole loop but released during each wait, so pool
			// operations interleave with the polling.
			synchronized (outer.monitor) {

				// if we are not destroyed, then this thread needs to run....
				while (!outer.isDestroyed()) {
					try {
						long t1 = System.currentTimeMillis();
						LOGGER.finer("shrink thread sleeping: " + waitInterval + " milliseconds");
						outer.monitor.wait(waitInterval);
						LOGGER.finest("shrink thread woke up");
						// notifyAll from connection returns wakes this thread early. It waits out
						// the rest of the interval, so handleShrinking runs about once per full
						// interval.
						waitInterval = waitInterval - (System.currentTimeMillis() - t1);
						if (waitInterval > 0) {
							continue;
						} else {
							waitInterval = shrinkPeriod / 4;
						}
					} catch (InterruptedException ie) {
						// This is normal -- we are, after all, just polling at
						// somewhat regular intervals....
					}

					// if we didn't just get destroyed, then shrink the pool....
					if (!outer.isDestroyed()) {
						LOGGER.finer("shrink thread shrinking pool.");
						outer.handleShrinking(true);
					} else {
						LOGGER.finer("provider already destroyed - don't shrink");
					}
				}
			}
			LOGGER.fine("stopping shrink thread");
		}
	}

	private class PooledConnectionHandler extends GenericInvocationHandler {

		/**
		 * Set to <code>true</code> when the handler is closed.
		 */
		private boolean closed = false;

		private PooledConnectionHandler(Connection backingObject) {
			super(backingObject);
		}

		/**
		 * Asserts that the connection is open for methods without a mapped
		 * method, then defers to the superclass for the invocation.
		 */
		public Object invoke(Object proxy, Method method, Object[] args)
				throws Throwable {
			LOGGER.finer("invoking proxy connection method: "
					+ method.getName());
			try {
				// Methods without a mapped method go to the backing
				// connection, so they require this handler to be open.
				if (getMappedMethod(method) == null) {
					LOGGER.finer("no mapped method... asserting that we are open");
					// We need to assert that we are open to execute this stuff
					assertOpen();
				}
				LOGGER.finer("deferring to superclass for method invocation");
				return super.invoke(proxy, method, args);
			} catch (Throwable t) {
				t.printStackTrace();
				throw t;
			}
		}

		protected Object doInvoke(Method method, Object backingObject,
				Object[] args) throws InvocationTargetException,
				IllegalAccessException {
			return method.invoke(backingObject, args);
		}

		/**
		 * Asserts that this handler is open. If it is not (it is already
		 * closed) then the method throws a {@link SQLException} to indicate
		 * such as well.
		 * 
		 * @throws SQLException
		 *             If the handler is already closed.
		 */
		protected void assertOpen() throws SQLException {
			if (closed) {
				throw new SQLException("The connection is already closed.");
			}
		}

		/**
		 * Whether or not the connection is closed according to this handler.
		 * 
		 * @return <code>true</code> If this connection handler is closed.
		 */
		public boolean do_isClosed(Proxy proxy) {
			return closed;
		}

		/**
		 * Perform a "return" to the pool and mark this handler as closed.
		 * 
		 * @param proxy
		 *            Ignored.
		 * @throws SQLException
		 *             When cleanup of the connection results in an exception,
		 *             such as failing to commit available statements.
		 */
		public void do_close(Proxy proxy) throws SQLException {
			LOGGER.finer("closing pooled connection");
			try {

				// Already closed, return to avoid closing (again) multiple
				// times
				if (closed) {
					return;
				}

				// Lock the provider's monitor
				PooledDriverConnectionProvider outer = PooledDriverConnectionProvider.this;
				synchronized (outer.monitor) {
					Connection c = (Connection) getBackingObject();

					// First handle committing pending transaction
					LOGGER.finer("committing pending transactions");
					// Pending work is committed, not rolled back, before the connection is
					// released.
					if (!c.getAutoCommit()) {
						c.commit();
					}

					// Remove from in use map.
					LOGGER.finest("removing from in-use map");
					outer.inUseMap.remove(c);

					// If the pool has been destroyed, then just close
					if (outer.isDestroyed()) {
						LOGGER.fine("provider already destroyed -- closing backing connection");
						SQLUtilities.close(c);
					}
					// ELSE, return the connection
					else {
						LOGGER.finer("returning connection to free pool");
						// Restores the provider's auto-commit setting so the next borrower does
						// not inherit this caller's mode.
						c.setAutoCommit(outer.getAutoCommit());
						outer.freePool.add(c);
					}

					// Lastly, we need to notify all waiters
					LOGGER.finer("notifying all waiters");
					// Wakes queued getters so the head of the line can take this connection.
					outer.monitor.notifyAll();
				}
			} finally {
				closed = true;
			}
		}

	}

}
