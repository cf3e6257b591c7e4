package solvitix.util;

/**
 * Helpers for the dotted codes of the portal's elements.
 */
public class PalioUtils
{
    /**
     * Returns the package of a code: "a.b" of "a.b.C", "" when there is none.
     * @param code  dotted code
     * @return the package
     */
    public static String getPackage(String code)
    {
        int dot = code == null ? -1 : code.lastIndexOf('.');
        return dot == -1 ? "" : code.substring(0, dot);
    }

    /**
     * Returns the name of a code: "C" of "a.b.C".
     * @param code  dotted code
     * @return the name
     */
    public static String getName(String code)
    {
        return code.substring(code.lastIndexOf('.') + 1);
    }
}
