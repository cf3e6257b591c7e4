/*
 * Base for versioner object kinds, returning its environment as a VersionerEnvironment and looking
 * up texts under the type's key.
 */
package solvitix.types.versioner;

import solvitix.util.Language;

import palio.application.session.OmeaType;

/**
 * A kind of the versioner's objects: versions and their files.
 */
public abstract class VersionerType extends OmeaType
{
    public VersionerType(VersionerEnvironment environment, String type)
    {
        super(environment, type);
    }

    public VersionerEnvironment environment()
    {
        return (VersionerEnvironment)super.environment();
    }

    public String lang(String key)
    {
        return Language.getText(type() + "." + key);
    }
}
