package solvitix.types.versioner;

import solvitix.project.Session;

import palio.application.session.OmeaEnvironment;
import palio.services.versioner.VersionerMetaData;

/**
 * The versions of a portal and their files, as the server's versioner keeps them.
 * A source server's versioner may only be read.
 */
public class VersionerEnvironment extends OmeaEnvironment<VersionerType, Session>
{
    private final boolean readonly;

    public VersionerEnvironment(Session session, boolean readonly)
    {
        super(VersionerMetaData.getInstance(), "palio.versioner", session);
        this.readonly = readonly;
    }

    public boolean isReadonly()
    {
        return readonly;
    }

    public final Versions versions = new Versions(this);
    public final VersionFiles files = new VersionFiles(this);
}
