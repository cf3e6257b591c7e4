// Stand-in for the torn framework: creates an object on demand.
package torn.dynamic;

public interface Factory {

	Object createObject();
}
