package solvitix.util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The designer's texts, kept in solvitix/util/texts.properties.
 */
public class Language
{
    static final String TEXTS = "solvitix.util.texts";

    private static final ResourceBundle texts = ResourceBundle.getBundle(TEXTS);

    /**
     * Returns the text of a key, or the key itself when it has no text.
     * @param key   key of the text
     * @return the text
     */
    public static String getText(String key)
    {
        try
        {
            return texts.getString(key);
        }
        catch (MissingResourceException e)
        {
            return key;
        }
    }

    /**
     * Returns the text of a key with its {0}, {1}... filled in.
     * @param key       key of the text
     * @param params    values of the text's parameters
     * @return the text
     */
    public static String getText(String key, Object... params)
    {
        return MessageFormat.format(getText(key), params);
    }
}
