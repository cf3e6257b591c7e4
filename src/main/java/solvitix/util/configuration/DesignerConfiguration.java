/*
 * Hands out four boolean setting handlers, each bound to one key of the global configuration with
 * its own default, creating each on first request and caching it in a static field so later calls
 * return the same handler.
 */
package solvitix.util.configuration;

import palio.application.Home;
import palio.application.config.gui.ConfigurationBooleanHandler;

public class DesignerConfiguration
{
    public static ConfigurationBooleanHandler codePriority()
    {
        // The handler is built on the first call, tied to whatever global configuration exists at
        // that moment, and reused afterwards.
        if (codePriority == null)
            codePriority = new ConfigurationBooleanHandler(
                    Home.getGlobalConfiguration(), "application.navigator.code-priority", true);
        return codePriority;
    }

    public static ConfigurationBooleanHandler shortCodeInTabs()
    {
        if (shortCodeInTabs == null)
            shortCodeInTabs = new ConfigurationBooleanHandler(
                    Home.getGlobalConfiguration(), "object-tabs.display-short-code", false);
        return shortCodeInTabs;
    }


    public static ConfigurationBooleanHandler shortCodeInTree()
    {
        if (shortCodeInTree == null)
            shortCodeInTree = new ConfigurationBooleanHandler(
                    Home.getGlobalConfiguration(), "object-tabs.display-short-code-in-tree", true);
        return shortCodeInTree;
    }

    public static ConfigurationBooleanHandler defaultPatchTypeCodes()
    {
        if (defaultPatchTypeCodes == null)
            defaultPatchTypeCodes = new ConfigurationBooleanHandler(
                    Home.getGlobalConfiguration(), "patches.default-patch-type-codes", true);
        return defaultPatchTypeCodes;
    }

    /**
     * Each field stays null until its accessor is first called.
     */
    private static ConfigurationBooleanHandler codePriority;
    private static ConfigurationBooleanHandler shortCodeInTabs;
    private static ConfigurationBooleanHandler shortCodeInTree;
    private static ConfigurationBooleanHandler defaultPatchTypeCodes;
}
