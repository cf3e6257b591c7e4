// Stand-in for the torn omea framework: the timeouts of a connection to the server.
package torn.omea.net;

public interface Timeouts {

	/** The time to connect and log on. */
	TimePeriod authorizationTimeout();

	/** The time a reply may take. */
	TimePeriod defaultTimeout();

	TimePeriod listenNoMessageTimeout();

	TimePeriod listenRecallTime();

	TimePeriod waitingForFreeCall();
}
