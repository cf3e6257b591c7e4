// Stand-in for the torn omea framework: a conversation with one service of the server, request after reply.
package torn.omea.net;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import torn.omea.framework.errors.OmeaException;

public class Call {

	private final Client client;
	final int id;
	private final String service;
	final BlockingQueue<Object> replies = new LinkedBlockingQueue<Object>();

	Call(Client client, int id, String service) {
		this.client = client;
		this.id = id;
		this.service = service;
	}

	public void say(Object request) throws OmeaException {
		client.send(new Object[] { "REQ", id, service, request });
	}

	/** The next reply; a failure that the server sends back is thrown. */
	public Object listenTo() throws OmeaException {
		Object reply;
		try {
			reply = replies.poll(client.timeouts.defaultTimeout().getMillis(), TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			throw new OmeaException(e);
		}
		if (reply == null)
			throw new OmeaException("no reply from " + service + " within " + client.timeouts.defaultTimeout().getMillis() + " ms");
		if (reply == Client.CLOSED)
			throw new OmeaException("the connection to the server is closed");
		if (reply == Client.NULL)
			return null;
		if (reply instanceof Throwable)
			throw reply instanceof OmeaException ? (OmeaException) reply : new OmeaException((Throwable) reply);
		return reply;
	}
}
