package solvitix.editor;

/**
 * Shows what the user browses to from the editor.
 */
public interface BrowseRequestHandler {

    /**
     * @param type "object" (id: the object's id or its code) or "function" (id: the function's name)
     */
    void browse(String type, Object id);

}
