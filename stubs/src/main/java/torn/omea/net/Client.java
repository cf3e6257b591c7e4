// Stand-in for the torn omea framework: one TCP connection to the server. Frames are serialized object
// arrays: {"HELLO", login, password, instance} and {"REQ", call, service, message} go out;
// {"REP", call, reply} and {"NOTE", channel, payload} come back, a failure as a Throwable reply.
// A subscription is a request to the service palio.subscribe.
package torn.omea.net;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.swing.SwingUtilities;

import torn.omea.framework.errors.OmeaException;

public class Client {

	static final Object CLOSED = new Object();
	static final Object NULL = new Object();

	final Timeouts timeouts;
	private final Socket socket;
	private final ObjectOutputStream out;
	private final ObjectInputStream in;
	private final Map<Integer, Call> calls = new ConcurrentHashMap<Integer, Call>();
	private final Map<String, List<NotificationConsumer>> consumers = new ConcurrentHashMap<String, List<NotificationConsumer>>();
	private final AtomicInteger ids = new AtomicInteger();
	private volatile boolean closed;
	private final Object welcome;

	/** Connects and logs on: the login null is anonymous. The server's welcome is given by getWelcome(). */
	public Client(String host, int port, Timeouts timeouts, String login, String password, String instance) throws OmeaException {
		this.timeouts = timeouts;
		try {
			socket = new Socket();
			socket.connect(new InetSocketAddress(host, port), timeouts.authorizationTimeout().getMillis());
			out = new ObjectOutputStream(new BufferedOutputStream(socket.getOutputStream()));
			out.flush();
			in = new ObjectInputStream(new BufferedInputStream(socket.getInputStream()));
		} catch (IOException e) {
			throw new OmeaException(new IOException("cannot connect to " + host + ":" + port + ": " + e.getMessage(), e));
		}
		Call hello = newCall("HELLO");
		Thread reader = new Thread(this::read, "client " + host + ":" + port);
		reader.setDaemon(true);
		reader.start();
		send(new Object[] { "HELLO", login, password, instance });
		try {
			welcome = hello.listenTo();
		} catch (OmeaException e) {
			shutdown();
			throw e;
		} finally {
			finishCall(hello);
		}
	}

	/** What the server answered to the logon. */
	public Object getWelcome() {
		return welcome;
	}

	public Call newCall(String service) {
		int id = ids.getAndIncrement();
		Call call = new Call(this, id, service);
		calls.put(id, call);
		return call;
	}

	public void finishCall(Call call) {
		calls.remove(call.id);
	}

	/**
	 * Asks the server for the channel's notifications. The consumer hears of them on the event thread:
	 * first that the subscription started, then each notification, and that it stopped when the connection ends.
	 */
	public void subscribe(String channel, final NotificationConsumer consumer) throws OmeaException {
		Call call = newCall("palio.subscribe");
		try {
			call.say(channel);
			call.listenTo();
		} finally {
			finishCall(call);
		}
		consumers.computeIfAbsent(channel, c -> new CopyOnWriteArrayList<NotificationConsumer>()).add(consumer);
		SwingUtilities.invokeLater(consumer::subscriptionStarted);
	}

	synchronized void send(Object[] frame) throws OmeaException {
		if (closed)
			throw new OmeaException("the connection to the server is closed");
		try {
			out.writeObject(frame);
			out.reset();
			out.flush();
		} catch (IOException e) {
			throw new OmeaException(e);
		}
	}

	private void read() {
		try {
			while (true) {
				Object[] frame = (Object[]) in.readObject();
				if ("REP".equals(frame[0])) {
					Call call = calls.get((Integer) frame[1]);
					if (call != null)
						call.replies.add(frame[2] == null ? NULL : frame[2]);
				} else if ("NOTE".equals(frame[0])) {
					final Object payload = frame[2];
					for (final NotificationConsumer consumer : consumers.getOrDefault(frame[1], Collections.emptyList()))
						SwingUtilities.invokeLater(() -> consumer.consumeNotification(payload));
				}
			}
		} catch (IOException | ClassNotFoundException e) {
			closed = true;
			for (Call call : calls.values())
				call.replies.add(CLOSED);
			for (List<NotificationConsumer> list : consumers.values())
				for (final NotificationConsumer consumer : list)
					SwingUtilities.invokeLater(consumer::subscriptionStoped);
		}
	}

	public boolean isClosed() {
		return closed;
	}

	public void shutdown() {
		closed = true;
		try {
			socket.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
