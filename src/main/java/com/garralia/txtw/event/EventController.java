/*
 * Process-wide singleton holding the download listeners; adding and removing are synchronized, and
 * a listener is added only once. Firing copies the list under the lock and calls the listeners
 * outside it, so a listener may add or remove listeners during its callback without a
 * ConcurrentModificationException.
 */
package com.garralia.txtw.event;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands the download events (EventConstants) that a DownloadBean fires to the registered
 * listeners, on the thread that fires them.
 */
public class EventController {

	private static EventController instance;

	private final List<IDownloadEventsListener> mDownloadListeners = new ArrayList<IDownloadEventsListener>();

	/**
	 * Created lazily under the class lock, so two first callers on different threads get the same
	 * instance.
	 */
	public static synchronized EventController getInstance() {
		if (instance == null) {
			instance = new EventController();
		}
		return instance;
	}

	public synchronized void addDownloadListener(IDownloadEventsListener listener) {
		if (!mDownloadListeners.contains(listener)) {
			mDownloadListeners.add(listener);
		}
	}

	public synchronized void removeDownloadListener(IDownloadEventsListener listener) {
		mDownloadListeners.remove(listener);
	}

	public void fireDownloadEvent(String event, Object data) {
		List<IDownloadEventsListener> listeners;
		synchronized (this) {
			listeners = new ArrayList<IDownloadEventsListener>(mDownloadListeners);
		}
		for (IDownloadEventsListener listener : listeners) {
			listener.onDownloadEvent(event, data);
		}
	}
}
