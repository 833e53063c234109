package com.norvono.core.web;

import com.norvono.core.CoreUtilities;
import com.norvono.core.util.logging.LogUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
Forces synchronized session access to the same session. Use the {@link
#ALLOW_CONCURRENT_KEY ALLOW_CONCURRENT_KEY} session attribute to provide
per-session control over this mode of operation. Concurrent session access is
denied by default.

<ul>
    <li>
	This filter should occur as early in the filter chain as
	possible.
    </li><li>
	Session synchronization uses the monitor locks of the session objects.
    </li>
</ul>
*/
public class SessionSynchronizationFilter implements Filter {
// KEYS PUBLIC ========================================================================================================

/**
Key of session attribute used to probe the session's validity.
*/
public static final String SESSION_VALID_KEY = "com.norvono.session.valid";



/**
Key of session attribute containing the {@link Thread Thread} object that
currently owns the session.
*/
public static final String ACTIVE_THREAD_KEY = "com.norvono.session.activeThread";



/**
Key of session attribute containing a {@link java.util.Set Set} of {@link
Thread Thread} objects that are waiting for this session. The attribute is
created the first time a thread has to wait for the session.
*/
public static final String WAIT_QUEUE_KEY = "com.norvono.session.waitQueue";



/**
Key of the boolean session attribute that, when <code>true</code>, allows
concurrent access to the current session.
*/
public static final String ALLOW_CONCURRENT_KEY = "com.norvono.session.allowConcurrent";



// CONSTANTS PRIVATE ==================================================================================================



/** 
Number of milliseconds to wait before rechecking the session owner if the thread is not notified.
*/
private static final long SESSION_WAIT_TIME  = 10000;



private static final Class CLASS = SessionSynchronizationFilter.class;
private static final Logger LOGGER = CoreUtilities.getLogger(CLASS);



// MEMBER VARIABLES ===================================================================================================

/** Filter configuration object used by this filter. */
private FilterConfig filterConfig;

/**
Thread local variable holding map of session objects that are locked by this
filter. The keys in the map are the sessions that are locked by the current thread.
*/
private ThreadLocal lockedSessions;



// CONSTRUCTORS =======================================================================================================

/* Constructor. */
public SessionSynchronizationFilter() {
    LogUtilities logging = LogUtilities.entering(LOGGER, CLASS, "SessionSynchronizationFilter()");
    try {
	filterConfig = null;
	lockedSessions = null;
    } finally {
	logging.exiting(LOGGER, CLASS, "SessionSynchronizationFilter()");
    }
}



// METHODS =============================================================================================================

// javax.servlet.Filter ===============================================================================================

/**
Creates thread-local map of locked session objects.
*/
public void init(final FilterConfig filterConfig) throws ServletException {
    LogUtilities logging = LogUtilities.entering(LOGGER, CLASS, "init(FilterConfig)");
    try {

	this.filterConfig = filterConfig;
	// Each thread gets its own map, so it needs no locking. Sessions are matched by reference, and
	// the values are always null, so only the keys are used.
	lockedSessions = new ThreadLocal() { protected Object initialValue() { return new IdentityHashMap(); } };

    } finally {
	logging.exiting(LOGGER, CLASS, "init(FilterConfig)");
    }
}



public void doFilter(ServletRequest rawRequest, ServletResponse rawResponse, FilterChain filterChain)
throws IOException, ServletException {

    LogUtilities logging = LogUtilities.entering(LOGGER, CLASS, "doFilter(...)");
    try {

	// Non-HTTP requests have no session, so they pass through without locking.
	if (!(rawRequest instanceof HttpServletRequest)) {

	    logging.checkpoint(LOGGER);
	    filterChain.doFilter(rawRequest, rawResponse);

	} else {

	    final ServletContext application = filterConfig.getServletContext();
	    HttpSession session = null;

	    Boolean allowConcurrent = null;

	    // All getSession calls in this application are serialized on the context monitor, so only
	    // one thread at a time looks up or creates a session.
	    synchronized (application) { session = ((HttpServletRequest) rawRequest).getSession(); }
	    // A missing or false attribute means synchronization is enforced, which is the default.
	    allowConcurrent = (Boolean) session.getAttribute(ALLOW_CONCURRENT_KEY);

	    // handle concurrent sessions
	    if ((allowConcurrent != null) && allowConcurrent) {

		logging.checkpoint(LOGGER);
		// Sessions are still acquired through the wrapper's getSession, so they are released in
		// the finally block below.
		SyncHttpRequest request = new SyncHttpRequest((HttpServletRequest) rawRequest, session, application);
		try {
		    // allow concurrent entry by skipping lock acquisition
		    logging.fine(LOGGER, "Allowing concurrent session.");
		    filterChain.doFilter(request, rawResponse);
		} finally {
		    // force release of locked sessions
		    IdentityHashMap locked = (IdentityHashMap) lockedSessions.get();
		    // The keys are copied first because releaseSession removes entries from this same map
		    // while the loop runs.
		    List temp = new ArrayList(locked.size());
		    temp.addAll(locked.keySet());
		    for (Iterator iterator = temp.iterator(); iterator.hasNext();) {
			HttpSession sessionToUnlock = (HttpSession) iterator.next();
			releaseSession(sessionToUnlock);
		    }
		}

	    // force session synchronization
	    } else {

		// The session monitor is held for the whole chain, so other non-concurrent requests on
		// this session block here. It is only let go while a thread sits in session.wait inside
		// acquireSession, because wait releases every hold on that monitor.
		synchronized (session) {

		    SyncHttpRequest request = new SyncHttpRequest((HttpServletRequest) rawRequest, session, application);
		    try {
			logging.finer(LOGGER, "Enforcing session synchronization.");
			handleRequest(request, (HttpServletResponse) rawResponse, filterChain);
		    } finally {
			// force release of locked sessions
			IdentityHashMap locked = (IdentityHashMap) lockedSessions.get();
			// The keys are copied first because releaseSession removes entries from this same map,
			// and removing them while iterating its key set would throw
			// ConcurrentModificationException.
			List temp = new ArrayList(locked.size());
			temp.addAll(locked.keySet());
			for (Iterator iterator = temp.iterator(); iterator.hasNext();) {
			    HttpSession sessionToUnlock = (HttpSession) iterator.next();
			    releaseSession(sessionToUnlock);
			}
		    }

		}

	    }

	}

    } catch (IOException ioe) {
	// Checked exceptions pass through unchanged, and any other exception is wrapped with its
	// cause.
	throw ioe;
    } catch (ServletException se) {
	throw se;
    } catch (Exception e) {
	throw new ServletException("An error occurred during request processing: " + e, e);
    } finally {
	logging.exiting(LOGGER, CLASS, "doFilter(...)");
    }
}



/**
Recursively handles the request. The recursive portion of this method is performed
only when the session lock could not be acquired, which indicates that
the request contained an invalid session.
*/
private void handleRequest(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
throws IOException, ServletException {

    LogUtilities logging = LogUtilities.entering(LOGGER, CLASS, "handleRequest(...)");
    try {

	final ServletContext application = filterConfig.getServletContext();
	HttpSession session = null;

	synchronized (application) { session = request.getSession(); }
	synchronized (session) {

	    try {
		// acquireSession returns false only when the session threw IllegalStateException. The
		// retry asks the request for its session again, and the wrapper then fetches and acquires
		// a new one.
		if (acquireSession(session)) { filterChain.doFilter(request, response); }
		else { handleRequest(request, response, filterChain); }
	    } finally {
		releaseSession(session);
	    }

	}

    } finally {
	logging.exiting(LOGGER, CLASS, "handleRequest(...)");
    }
}



/**
Releases the session lock held by the current thread and notifies all threads
waiting on the session.
*/
private void releaseSession(HttpSession session) {

    LogUtilities logging = LogUtilities.entering(LOGGER, CLASS, "releaseSession(...)");
    try {

	synchronized (session) {
	    try {
		((IdentityHashMap) lockedSessions.get()).remove(session);
		// current thread is session's active thread: remove active flag and release
		if (Thread.currentThread() == session.getAttribute(ACTIVE_THREAD_KEY)) {
		    session.removeAttribute(ACTIVE_THREAD_KEY);
		}
	    } catch (IllegalStateException ise) {
		// session already invalidated: release immediately
	    } finally {
		// Waiters are woken even when the session was invalidated. Their next getAttribute then
		// throws, and they return false.
		session.notifyAll();
	    }
	}

    } finally {
	logging.exiting(LOGGER, CLASS, "releaseSession(...)");
    }
}



/**
Acquires the session lock. Returns <code>false</code> if the session has been invalidated.
*/
private boolean acquireSession(HttpSession session) {
    LogUtilities logging = LogUtilities.entering(LOGGER, CLASS, "acquireSession(...)");
    try {

	synchronized (session) {
	    try {

		// get thread attempting to access session
		Thread currentThread = Thread.currentThread();

		// get the active thread of the session
		Thread activeThread = (Thread) session.getAttribute(ACTIVE_THREAD_KEY);

		// set this session's active thread if it's not already set
		if (activeThread == null) { activeThread = currentThread; session.setAttribute(ACTIVE_THREAD_KEY, activeThread); }

		// current thread is session's active thread: grant immediately
		if (currentThread == activeThread) {
		    ((IdentityHashMap) lockedSessions.get()).put(session, null);
		    // Re-entry by the owning thread succeeds at once without queueing. The map entry
		    // records the lock for the forced release in doFilter.
		    return true;
		}

		// get wait queue, creating it if missing
		Set waitQueue = (Set) session.getAttribute(WAIT_QUEUE_KEY);
		// The queue lives in the session so every request thread for it shares one set. It is only
		// touched while the session monitor is held.
		if (waitQueue == null) {
		    waitQueue = new LinkedHashSet(); session.setAttribute(WAIT_QUEUE_KEY, waitQueue);
		}

		// add current thread to wait queue unless the active thread is queued
		if (!waitQueue.contains(activeThread)) { waitQueue.add(currentThread); }

		while (activeThread != currentThread) {

		    // The wait is timed at SESSION_WAIT_TIME (10 seconds), so a missed notifyAll only
		    // delays the recheck. Interrupts are swallowed, and the loop simply rechecks the
		    // owner.
		    try { session.wait(SESSION_WAIT_TIME); } catch (InterruptedException ie) {}
		    activeThread = (Thread) session.getAttribute(ACTIVE_THREAD_KEY);

		    // another thread owns the session: keep waiting
		    if ((activeThread != null) && (activeThread != currentThread)) { continue; }

		    // current thread already owns the session: leave the queue
		    if (activeThread == currentThread) { waitQueue.remove(currentThread); continue; }

		    // session is free: take it if the current thread is first in the queue
		    Iterator iterator = waitQueue.iterator();
		    // A LinkedHashSet keeps insertion order, so the first element is the longest-waiting
		    // thread. Only that thread takes a free session, and the others keep waiting.
		    if (iterator.next() == currentThread) {
			iterator.remove();
			activeThread = currentThread; session.setAttribute(ACTIVE_THREAD_KEY, activeThread);
		    }

		}

		// current thread now owns the session
		((IdentityHashMap) lockedSessions.get()).put(session, null);
		return true;

	    } catch (IllegalStateException ise) {
		// An IllegalStateException from attribute access means the session was invalidated.
		// Returning false makes the caller fetch a session again.
		return false;
	    } finally {
		// This runs on every exit, including the grant, so other waiters wake and re-read the
		// owner.
		session.notifyAll();
	    }
	}

    } finally {

	logging.exiting(LOGGER, CLASS, "acquireSession(...)");
    }
}



/**
Returns <code>true</code> if the {@link #SESSION_VALID_KEY SESSION_VALID_KEY} session
attribute can be set to <code>true</code> and read back, <code>false</code> if the
session has been invalidated.
*/
private boolean isSessionValid(HttpSession session) {
    LogUtilities logging = LogUtilities.entering(LOGGER, CLASS, "isSessionValid(...)");
    try {

	Boolean valid = Boolean.FALSE;
	try {
	    // An invalidated session throws IllegalStateException from setAttribute or getAttribute,
	    // which yields false.
	    session.setAttribute(SESSION_VALID_KEY, Boolean.TRUE);
	    valid = (Boolean) session.getAttribute(SESSION_VALID_KEY);
	} catch (IllegalStateException ise) {
	    valid = Boolean.FALSE;
	}
	return valid.booleanValue();

    } finally {
	logging.exiting(LOGGER, CLASS, "isSessionValid(...)");
    }
}



/**
Clears filter configuration reference.
*/
public void destroy() {
    LogUtilities logging = LogUtilities.entering(LOGGER, CLASS, "destroy()");
    try {
	// release reference
	filterConfig = null;
    } finally {
	logging.exiting(LOGGER, CLASS, "destroy()");
    }
}



// INNER CLASSES ======================================================================================================

private class SyncHttpRequest extends HttpServletRequestWrapper {
    private HttpServletRequest request;
    private HttpSession session;
    private ServletContext app;

    public SyncHttpRequest(HttpServletRequest request, HttpSession session, ServletContext app) {
	super(request);
	LogUtilities logging = LogUtilities.entering(LOGGER, CLASS, "SyncHttpRequest.SyncHttpRequest(...)");
	try {
	    this.request = request;
	    this.session = session;
	    this.app = app;
	} finally {
	    logging.exiting(LOGGER, CLASS, "SyncHttpRequest.SyncHttpRequest(...)");
	}
    }

    public HttpSession getSession() {
	LogUtilities logging = LogUtilities.entering(LOGGER, CLASS, "SyncHttpRequest.getSession()");
	try {
	    // synchronize to current request
	    synchronized (request) {
		// Synchronizing on the wrapped request serializes getSession calls from threads sharing
		// this request. The cached session is reused only while it is still valid.
		if ((session != null) && isSessionValid(session)) { return session; }
		else {
		    session = null;
		    while (session == null) {
			synchronized (app) { session = request.getSession(); }
			if (!acquireSession(session)) { session = null; }
		    }
		    return session;
		}
	    }
	} finally {
	    logging.exiting(LOGGER, CLASS, "SyncHttpRequest.getSession()");
	}
    }

    public HttpSession getSession(boolean create) {
	LogUtilities logging = LogUtilities.entering(LOGGER, CLASS, "SyncHttpRequest.getSession(boolean)");
	try {
	    // synchronize to current request
	    synchronized (request) {
		if ((session != null) && isSessionValid(session)) { return session; }
		else {
		    session = null;
		    while (session == null) {
			synchronized (app) {
			    session = request.getSession(create);
			    // no session exists and create is false: exit
			    if (session == null) { return null; }
			}
			if (!acquireSession(session)) { session = null; }
		    }
		    return session;
		}
	    }
	} finally {
	    logging.exiting(LOGGER, CLASS, "SyncHttpRequest.getSession(boolean)");
	}
    }
}



} // end class
