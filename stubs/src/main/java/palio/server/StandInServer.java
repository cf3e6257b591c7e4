// Stand-in for the jPALIO server, a host program the designer logs on to: small, in memory, on loopback.
// One thread a connection reads the frames of torn.omea.net.Client and answers each request with the
// reply of the service it names, or with the Throwable the service failed with.
package palio.server;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

import palio.services.ServiceCenter;

import torn.omea.net.CallParts;

public class StandInServer {

	public static final String VERSION = "7.1.0";
	public static final int DEFAULT_PORT = 5465;
	static final Object CONFIRMATION = CallParts.CONFIRMATION;

	/** A service: answers one request of a connection. */
	interface Service {
		Object handle(Connection connection, Object message) throws Exception;
	}

	private final ServerSocket socket;
	private final Map<String, Store> instances = new LinkedHashMap<String, Store>();
	private final Map<String, Service> services = new HashMap<String, Service>();
	private final List<Connection> connections = new CopyOnWriteArrayList<Connection>();
	final VersionControlService versionControl = new VersionControlService(this);
	final DataService data = new DataService(this);

	public StandInServer(int port, String... instances) throws IOException {
		for (String instance : instances.length == 0 ? new String[] { "portal" } : instances)
			this.instances.put(instance, new Store(instance));
		services.put("palio.commons", (connection, message) -> {
			if (ServiceCenter.COMMONS_VERSION.equals(message))
				return VERSION;
			if (ServiceCenter.COMMONS_INSTANCES.equals(message))
				return this.instances.keySet().toArray(new String[0]);
			throw new IllegalArgumentException("unknown request " + message);
		});
		services.put(DataService.NAME, data);
		services.put(PatchesService.NAME, new PatchesService(this));
		services.put(VersionControlService.NAME, versionControl);
		services.put(ConnectorsService.NAME, new ConnectorsService());
		services.put("palio.subscribe", (connection, channel) -> {
			connection.channels.add((String) channel);
			return CONFIRMATION;
		});
		socket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread acceptor = new Thread(this::accept, "stand-in server " + getPort());
		acceptor.setDaemon(true);
		acceptor.start();
	}

	/** The data of an instance, for the stand-in's own services. */
	Store store(String instance) {
		return instances.get(instance);
	}

	/** Pushes a notification to every connection of the instance that subscribed to the channel, but one. */
	void publish(String instance, String channel, Object payload, Connection except) {
		for (Connection connection : connections)
			if (connection != except && instance.equals(connection.instance) && connection.channels.contains(channel))
				try {
					connection.send(new Object[] { "NOTE", channel, payload });
				} catch (IOException e) {
					// that client went away
				}
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	public void close() throws IOException {
		socket.close();
	}

	private void accept() {
		try {
			while (true) {
				Socket client = socket.accept();
				Thread thread = new Thread(new Connection(client), "connection " + client.getPort());
				thread.setDaemon(true);
				thread.start();
			}
		} catch (IOException e) {
			// the server is closed
		}
	}

	/** One client's connection: who logged on, to which instance. */
	class Connection implements Runnable {

		private final Socket client;
		private ObjectOutputStream out;
		final Set<String> channels = new CopyOnWriteArraySet<String>();
		String login;
		String instance;
		String[] roles;
		Long patch;

		Connection(Socket client) {
			this.client = client;
		}

		public void run() {
			connections.add(this);
			try {
				out = new ObjectOutputStream(new BufferedOutputStream(client.getOutputStream()));
				out.flush();
				ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(client.getInputStream()));
				while (true) {
					Object[] frame = (Object[]) in.readObject();
					if ("HELLO".equals(frame[0]))
						send(new Object[] { "REP", 0, hello((String) frame[1], (String) frame[2], (String) frame[3]) });
					else if ("REQ".equals(frame[0]))
						send(new Object[] { "REP", frame[1], request((String) frame[2], frame[3]) });
				}
			} catch (IOException | ClassNotFoundException e) {
				// the client went away
			} finally {
				connections.remove(this);
				versionControl.closed(this);
				try {
					client.close();
				} catch (IOException e) {
					// already closed
				}
			}
		}

		/** Anonymous (login null) for palio.commons only; else the designer's logon, answered with the version and the roles. */
		private Object hello(String login, String password, String instance) {
			if (login == null)
				return VERSION;
			Store store = instances.get(instance);
			if (store == null)
				return new IllegalArgumentException("There is no instance " + instance);
			try {
				roles = store.logon(login, password == null ? "" : password);
			} catch (SecurityException e) {
				return e;
			}
			this.login = login;
			this.instance = instance;
			return new Object[] { VERSION, roles };
		}

		private Object request(String name, Object message) {
			Service service = services.get(name);
			if (service == null)
				return new IllegalArgumentException("no service " + name);
			if (login == null && !"palio.commons".equals(name))
				return new SecurityException("log on first");
			try {
				return service.handle(this, message);
			} catch (Exception e) {
				return e;
			}
		}

		synchronized void send(Object[] frame) throws IOException {
			out.writeObject(frame);
			out.reset();
			out.flush();
		}
	}

	/** Starts a server: [port] [instance...], on port 5465 with the instance portal by default. */
	public static void main(String[] args) throws IOException, InterruptedException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		String[] instances = args.length > 1 ? Arrays.copyOfRange(args, 1, args.length) : new String[0];
		StandInServer server = new StandInServer(port, instances);
		System.out.println("jPALIO stand-in server on 127.0.0.1:" + server.getPort() + ", instances " + server.instances.keySet());
		Thread.currentThread().join();
	}
}
