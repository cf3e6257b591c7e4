package solvitix.editor;

/**
 * The content of an object as the editor edits it: the object's type and its source.
 */
public class DocumentContent {

    private final Long typeId;
    private final String tag;

    public DocumentContent(Long typeId, String tag) {
        this.typeId = typeId;
        this.tag = tag;
    }

    public Long getTypeId() {
        return typeId;
    }

    /**
     * The source, as the object's "object tags" row keeps it.
     */
    public String getTag() {
        return tag;
    }

}
