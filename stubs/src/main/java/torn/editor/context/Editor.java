// Stand-in for the torn framework: an editor of the content of one item at a time, in an edit context.
package torn.editor.context;

import javax.swing.event.ChangeListener;

public interface Editor {

	/** The kind of content it edits, as the context loads it. */
	String getContentType();

	Object getEditedItem();

	Object getContent();

	void clearContent();

	void setContent(Object item, Object content);

	void addContentChangeListener(ChangeListener listener);

	void removeContentChangeListener(ChangeListener listener);
}
