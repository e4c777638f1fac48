package com.norbera.common;

import java.util.ArrayList;

/**
 * Queue of HttpConnections: runs at most MAX_CONNECTIONS at a time and starts the next
 * queued one as each completes.
 */
public class ConnectionManager {
	private static final int MAX_CONNECTIONS = 5;

	private static ConnectionManager instance = null;

	private final ArrayList<HttpConnection> active = new ArrayList<HttpConnection>();
	private final ArrayList<HttpConnection> queue = new ArrayList<HttpConnection>();

	public static synchronized ConnectionManager getInstance() {
		if (instance == null) {
			instance = new ConnectionManager();
		}
		return instance;
	}

	public synchronized void push(HttpConnection connection) {
		queue.add(connection);
		startNext();
	}

	public synchronized void didComplete(HttpConnection connection) {
		active.remove(connection);
		queue.remove(connection); // a connection its owner ran directly
		startNext();
	}

	private void startNext() {
		while (active.size() < MAX_CONNECTIONS && !queue.isEmpty()) {
			HttpConnection next = queue.remove(0);
			active.add(next);
			next.run();
		}
	}
}
