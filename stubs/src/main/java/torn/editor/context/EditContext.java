// Stand-in for the torn framework: the items being edited and whether they are modified.
// Editors register and are given items to edit; the context loads an item's content, hears when an
// editor changes it, keeps the changed content of items no editor shows, and stores or reloads it.
package torn.editor.context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class EditContext {

	private final List<ChangeListener> modificationListeners = new CopyOnWriteArrayList<ChangeListener>();

	public void addModificationStateListener(ChangeListener listener) {
		modificationListeners.add(listener);
	}

	public void removeModificationStateListener(ChangeListener listener) {
		modificationListeners.remove(listener);
	}

	/** Tells the listeners that an item became modified or unmodified. */
	protected void fireModificationStateChanged() {
		ChangeEvent event = new ChangeEvent(this);
		for (ChangeListener listener : modificationListeners)
			listener.stateChanged(event);
	}

	private final List<EditContextListener> listeners = new CopyOnWriteArrayList<EditContextListener>();
	private final Map<Editor, Object> editors = new LinkedHashMap<Editor, Object>();
	private final Map<Editor, ChangeListener> editorListeners = new HashMap<Editor, ChangeListener>();
	/** Modified items with their content, null while an editor shows it. */
	private final Map<Object, Object> modified = new LinkedHashMap<Object, Object>();
	private boolean loading;

	protected abstract Object loadContent(Object item, String contentType) throws StorageException;

	/** Stores the contents of the items, all or none. */
	protected abstract void storeContents(Map<Object, Object> contents) throws StorageException;

	public void addEditContextListener(EditContextListener listener) {
		listeners.add(listener);
	}

	public void removeEditContextListener(EditContextListener listener) {
		listeners.remove(listener);
	}

	public void register(final Editor editor) {
		ChangeListener listener = e -> {
			Object item = editors.get(editor);
			if (!loading && item != null && !modified.containsKey(item)) {
				modified.put(item, null);
				fireModificationStateChanged();
			}
		};
		editors.put(editor, null);
		editorListeners.put(editor, listener);
		editor.addContentChangeListener(listener);
	}

	public void unregister(Editor editor) {
		leave(editor);
		editors.remove(editor);
		editor.removeContentChangeListener(editorListeners.remove(editor));
	}

	public void setEditedItem(Editor editor, Object item) throws StorageException {
		if (item.equals(editors.get(editor)))
			return;
		Object content = isItemModified(item) ? getContent(item) : loadContent(item, editor.getContentType());
		leave(editor);
		show(editor, item, content);
	}

	public void clearEditedItem(Editor editor) {
		leave(editor);
		editors.put(editor, null);
		editor.clearContent();
	}

	/** Keeps the content of a modified item the editor stops showing. */
	private void leave(Editor editor) {
		Object item = editors.get(editor);
		if (item != null && modified.containsKey(item) && getEditors(item).size() == 1)
			modified.put(item, editor.getContent());
	}

	private void show(Editor editor, Object item, Object content) {
		loading = true;
		try {
			editors.put(editor, item);
			editor.setContent(item, content);
		} finally {
			loading = false;
		}
	}

	protected List<Editor> getEditors(Object item) {
		List<Editor> found = new ArrayList<Editor>();
		for (Map.Entry<Editor, Object> entry : editors.entrySet())
			if (item.equals(entry.getValue()))
				found.add(entry.getKey());
		return found;
	}

	/** The content of the item as an editor shows it or as it was kept; null for an item not modified nor shown. */
	protected Object getContent(Object item) {
		List<Editor> shown = getEditors(item);
		return shown.isEmpty() ? modified.get(item) : shown.get(0).getContent();
	}

	public boolean isItemModified(Object item) {
		return modified.containsKey(item);
	}

	public boolean isAnyItemModified() {
		return !modified.isEmpty();
	}

	public List<Object> getModifiedItemList() {
		return new ArrayList<Object>(modified.keySet());
	}

	public void saveChanges(Object item) throws StorageException {
		if (isItemModified(item))
			store(Collections.singletonList(item));
	}

	public void saveAllChanges() throws StorageException {
		store(getModifiedItemList());
	}

	private void store(List<Object> items) throws StorageException {
		Map<Object, Object> contents = new LinkedHashMap<Object, Object>();
		for (Object item : items)
			contents.put(item, getContent(item));
		storeContents(contents);
		modified.keySet().removeAll(items);
		fireModificationStateChanged();
	}

	/** Forgets the changes of the item and shows its stored content again. */
	public void revokeChanges(Object item, StorageErrorHandler handler) {
		if (modified.containsKey(item)) {
			modified.remove(item);
			fireModificationStateChanged();
		}
		reload(item, handler);
	}

	public void revokeAllChanges(StorageErrorHandler handler) {
		for (Object item : getModifiedItemList())
			revokeChanges(item, handler);
	}

	/** Shows the stored content of an item not modified in the editors that show it. */
	protected void reload(Object item, StorageErrorHandler handler) {
		for (Editor editor : getEditors(item))
			try {
				show(editor, item, loadContent(item, editor.getContentType()));
			} catch (StorageException e) {
				handler.handleStorageError(item, editor.getContentType(), e);
			}
	}

	/** The item is gone: its editors are cleared and the listeners told. */
	protected void fireItemDeleted(Object item) {
		if (modified.containsKey(item)) {
			modified.remove(item);
			fireModificationStateChanged();
		}
		for (Editor editor : getEditors(item))
			clearEditedItem(editor);
		EditContextEvent event = new EditContextEvent(this, item);
		for (EditContextListener listener : listeners)
			listener.itemDeleted(event);
	}
}
