// Stand-in for the torn framework: handles a content that failed to load or store.
package torn.editor.context;

public interface StorageErrorHandler {

	void handleStorageError(Object itemID, String contentType, StorageException ex);
}
