package solvitix.util;

import palio.application.util.ActionLocale;

/**
 * Texts of the actions on items of one type, taken from
 * the designer's texts under the type's key.
 */
public class DefaultActionLocale implements ActionLocale
{
    private final String type;

    public DefaultActionLocale(String type)
    {
        this.type = type;
    }

    public String creation()
    {
        return Language.getText(type + ".creation");
    }

    public String deletion()
    {
        return Language.getText(type + ".deletion");
    }

    public String edition()
    {
        return Language.getText(type + ".edition");
    }
}
