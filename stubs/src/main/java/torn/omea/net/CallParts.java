// Stand-in for the torn omea framework: the parts of replies that services share.
package torn.omea.net;

public class CallParts {

	/** The reply of a request that was done and has nothing else to say. */
	public static final Object CONFIRMATION = "CONFIRMATION";
}
