package solvitix.util;

import java.io.File;
import java.io.IOException;
import java.util.logging.FileHandler;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import palio.application.Home;

/**
 * The designer's loggers. Their messages are keys of the designer's texts,
 * so a logger can be used before initialize() as well.
 */
public class DesignerLogger
{
    /**
     * Writes the designer's log into designer.log of the home directory too.
     */
    public static void initialize()
    {
        try
        {
            FileHandler handler = new FileHandler(new File(Home.getHomeDirectory(), "designer.log").getPath(), true);
            handler.setFormatter(new SimpleFormatter());
            Logger.getLogger("solvitix", Language.TEXTS).addHandler(handler);
        }
        catch (IOException e)
        {
            getLogger("solvitix").warning(e.toString());
        }
    }

    /**
     * Returns a logger whose messages are keys of the designer's texts.
     * @param name  name of the logger
     * @return the logger
     */
    public static Logger getLogger(String name)
    {
        return Logger.getLogger(name, Language.TEXTS);
    }
}
