// Stand-in for the torn framework: gives a value when asked.
package torn.delegate;

public interface Getter {

	Object get();
}
