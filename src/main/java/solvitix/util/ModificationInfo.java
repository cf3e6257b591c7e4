package solvitix.util;

import java.util.Collection;

/**
 * The items whose changes are not saved yet, and their changed content.
 */
public interface ModificationInfo
{
    Collection getModifiedItems();

    /**
     * Returns the content of a modified item as it is now.
     */
    Object getItemContent(Object id);
}
