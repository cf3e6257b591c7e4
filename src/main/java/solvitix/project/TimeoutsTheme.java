/*
 * Holds five timeouts of a server connection and hands them out through the Timeouts interface.
 * Each field starts at its default and is replaced by its own setter, one at a time, when a theme
 * is applied.
 */
package solvitix.project;

import torn.omea.net.TimePeriod;
import torn.omea.net.Timeouts;

/**
 * The timeouts of a connection to the server, as one theme gives them.
 * Until a theme is set it holds the defaults.
 */
public class TimeoutsTheme implements Timeouts {

	/**
	 * These defaults hold until a setter replaces them; the numbers go to TimePeriod as given.
	 */
	private TimePeriod authorizationTimeout = new TimePeriod(10000);
	private TimePeriod defaultTimeout = new TimePeriod(30000);
	private TimePeriod listenNoMessageTimeout = new TimePeriod(60000);
	private TimePeriod listenRecallTime = new TimePeriod(5000);
	private TimePeriod waitingForFreeCall = new TimePeriod(30000);

	//===============================================================================================

	public TimePeriod authorizationTimeout () {
		return authorizationTimeout;
	}

	public TimePeriod defaultTimeout () {
		return defaultTimeout;
	}

	public TimePeriod listenNoMessageTimeout () {
		return listenNoMessageTimeout;
	}

	public TimePeriod listenRecallTime () {
		return listenRecallTime;
	}

	public TimePeriod waitingForFreeCall () {
		return waitingForFreeCall;
	}

	//===============================================================================================

	public void setAuthorizationTimeout (TimePeriod period) {
		// Each setter stores the period as given, and the matching getter returns it from then on.
		authorizationTimeout = period;
	}

	public void setDefaultTimeout (TimePeriod period) {
		defaultTimeout = period;
	}

	public void setListenNoMessageTimeout (TimePeriod period) {
		listenNoMessageTimeout = period;
	}

	public void setListenRecallTime (TimePeriod period) {
		listenRecallTime = period;
	}

	public void setWaitingForFreeCall (TimePeriod period) {
		waitingForFreeCall = period;
	}
}
