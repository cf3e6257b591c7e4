// Stand-in for the torn framework: what the user may do with a schema: look, or move its elements too.
package torn.schema.util;

public enum InteractionMode {
	VIEW, EDIT
}
