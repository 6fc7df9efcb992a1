package com.brivanix.library.common.session;

import com.brivanix.library.common.log.DmLog;
import com.brivanix.library.connection.config.ConnectionConfig;
import com.brivanix.library.connection.transport.core.ConnectionAdapter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The TCP links of a group. start() listens on the group port for devices that come in; connect()
 * opens a link to a host. Each link reads lines on its own thread and hands them to its adapter;
 * the listeners hear when a link opens and closes.
 */
public class SessionManager {
	static final String TAG = "SessionManager";
	private static SessionManager instance;

	private final List<ServiceListener> listeners = new CopyOnWriteArrayList<ServiceListener>();
	private final List<Session> sessions = new CopyOnWriteArrayList<Session>();
	private ServerSocket serverSocket;
	private Thread acceptThread;

	public static synchronized SessionManager getInstance() {
		if (instance == null) {
			instance = new SessionManager();
		}
		return instance;
	}

	public static void start() {
		getInstance().listen();
	}

	public static void stop() {
		getInstance().stopListening();
	}

	/**
	 * Closes every link; used when a group ends.
	 */
	public static void reset() {
		getInstance().closeSessions();
	}

	public static void closeAll() {
		getInstance().closeSessions();
	}

	public static synchronized void release() {
		instance = null;
	}

	public void addListener(ServiceListener listener) {
		listeners.add(listener);
	}

	public void removeListener(ServiceListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Opens a link to the device at the address; null when it can't be reached.
	 */
	public ConnectionCallback connect(String address) {
		try {
			Socket socket = new Socket();
			socket.connect(new InetSocketAddress(address, ConnectionConfig.getInstance().getPort()),
					ConnectionConfig.CONNECT_TIMEOUT);
			return open(socket);
		} catch (IOException e) {
			DmLog.w(TAG, "connect(" + address + ") " + e);
			return null;
		}
	}

	private synchronized void listen() {
		if (serverSocket != null) {
			return;
		}
		try {
			final ServerSocket server = new ServerSocket(ConnectionConfig.getInstance().getPort());
			serverSocket = server;
			acceptThread = new Thread("SessionAccept") {
				@Override
				public void run() {
					while (!server.isClosed()) {
						try {
							open(server.accept());
						} catch (IOException e) {
							break;
						}
					}
				}
			};
			acceptThread.start();
		} catch (IOException e) {
			DmLog.e(TAG, "listen() " + e);
		}
	}

	private synchronized void stopListening() {
		if (serverSocket != null) {
			try {
				serverSocket.close();
			} catch (IOException e) {
			}
			serverSocket = null;
			acceptThread = null;
		}
	}

	private void closeSessions() {
		for (Session session : new ArrayList<Session>(sessions)) {
			session.close();
		}
	}

	private Session open(Socket socket) throws IOException {
		Session session = new Session(socket);
		sessions.add(session);
		for (ServiceListener listener : listeners) {
			listener.attachConnection(session);
		}
		session.reader.start();
		return session;
	}

	void onClosed(Session session) {
		if (sessions.remove(session)) {
			for (ServiceListener listener : listeners) {
				listener.onConnectionClosed(session);
			}
		}
	}

	private class Session implements ConnectionCallback {
		private final Socket socket;
		private final Writer writer;
		private volatile ConnectionAdapter adapter;
		final Thread reader;

		Session(Socket socket) throws IOException {
			this.socket = socket;
			writer = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
			reader = new Thread("Session " + getRemoteAddress()) {
				@Override
				public void run() {
					read();
				}
			};
		}

		@Override
		public void attach(ConnectionAdapter adapter) {
			this.adapter = adapter;
			adapter.onAttached(this);
		}

		@Override
		public String getRemoteAddress() {
			return socket.getInetAddress().getHostAddress();
		}

		@Override
		public synchronized boolean send(String line) {
			try {
				writer.write(line);
				writer.write('\n');
				writer.flush();
				return true;
			} catch (IOException e) {
				close();
				return false;
			}
		}

		@Override
		public void close() {
			try {
				socket.close();
			} catch (IOException e) {
			}
			onClosed(this);
		}

		private void read() {
			try {
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
				String line;
				while ((line = in.readLine()) != null) {
					ConnectionAdapter a = adapter;
					if (a != null) {
						a.onMessage(this, line);
					}
				}
			} catch (IOException e) {
			}
			close();
		}
	}
}
