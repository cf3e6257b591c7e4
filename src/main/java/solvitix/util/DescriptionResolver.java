package solvitix.util;

/**
 * Describes things the editor names, for its tool tips and titles.
 */
public interface DescriptionResolver
{
    /**
     * Returns a description of the thing, or null when there is none.
     * @param type  what the id names: "object" (an object's id), "object-code" (an object's code), "function" (a function's name)
     * @param id    the thing's id
     * @return the description
     */
    String describe(String type, Object id);
}
