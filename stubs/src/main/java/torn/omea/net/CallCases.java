// Stand-in for the torn omea framework: ready-made conversations with a service.
package torn.omea.net;

import torn.omea.framework.errors.OmeaException;

public class CallCases {

	/** One request and its reply. */
	public interface Case {
		/** The reply; one that the service failed with is the Throwable itself. */
		Object call() throws OmeaException;
	}

	public static Case query(final Client client, final String service, final Object message) {
		return () -> {
			Call call = client.newCall(service);
			try {
				call.say(message);
				return call.listenTo();
			} catch (OmeaException e) {
				return e.getCause() != null ? e.getCause() : e;
			} finally {
				client.finishCall(call);
			}
		};
	}
}
