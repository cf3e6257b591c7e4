// Stand-in for the torn framework: something that releases its listeners and resources.
package torn.util;

public interface Disposable {

	void dispose();
}
