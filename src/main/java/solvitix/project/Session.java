package solvitix.project;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import solvitix.prefs.TimeoutsManager;
import solvitix.types.palio.PalioEnvironment;

import palio.application.session.CommonSession;
import palio.application.session.DefaultSessionSource;
import palio.application.session.SessionSource;
import palio.application.util.Messages;
import palio.connectors.SQLQueryResult;

import pl.com.torn.jpalio.portal.schema.DatabaseSchemaFile;
import pl.com.torn.jpalio.portal.versionControl.ObjectEditionState;

import torn.omea.framework.errors.OmeaException;
import torn.omea.net.CallCases;
import torn.omea.net.Client;
import torn.omea.net.NotificationConsumer;

/**
 * A designer's session with an instance of a jPALIO server:
 * the logged-on connection, the designer's roles and the services of the server.
 */
public class Session extends CommonSession {

	private final Client connection;
	private final String serverVersion;
	private final List<String> roles;
	private final PalioEnvironment palio;

	//===============================================================================================

	/**
	 * Logs on to the instance that the source names.
	 *
	 * @param source where to log on.
	 * @param login designer's login.
	 * @param password designer's password.
	 * @throws OmeaException when the server cannot be reached or refuses the logon.
	 */
	public Session (SessionSource source, String login, String password) throws OmeaException {
		super(new DefaultSessionSource(login, null, source.getHost(), source.getPort(), source.getInstance()));
		connection = new Client(source.getHost(), source.getPort(), TimeoutsManager.getInstance(), login, password, source.getInstance());
		Object[] welcome = (Object[]) connection.getWelcome();
		serverVersion = (String) welcome[0];
		roles = Arrays.asList((String[]) welcome[1]);
		palio = new PalioEnvironment("palio.designer", this);
	}

	/**
	 * Tells the session's listeners that it started.
	 */
	public void start () {
		fireSessionStarted();
	}

	/**
	 * Tells the session's listeners that it finished and closes the connection.
	 */
	public void finish () {
		fireSessionFinished();
		connection.shutdown();
	}

	//===============================================================================================

	/**
	 * Returns the portal's data.
	 */
	public PalioEnvironment palio () {
		return palio;
	}

	public Client getConnection () {
		return connection;
	}

	public String getLogin () {
		return getSource().getLogin();
	}

	public String getServerVersion () {
		return serverVersion;
	}

	/**
	 * Tells whether the designer has all the roles, or one of them.
	 *
	 * @param all true when every role is needed.
	 */
	public boolean hasRoles (boolean all, String... roles) {
		for (String role : roles)
			if (this.roles.contains(role) != all)
				return !all;
		return all;
	}

	/**
	 * Asks who edits which objects now and who saved them last.
	 */
	@SuppressWarnings("unchecked")
	public Map<Long, ObjectEditionState> versionControlGetEditionStatus () throws OmeaException {
		return (Map<Long, ObjectEditionState>) call("palio.version-control", new Object[] { "GET_STATUS" });
	}

	/**
	 * Tells the server which objects the designer has changed and not saved.
	 */
	public void versionControlMarkObjectsAsEdited (Set<Long> ids) throws OmeaException {
		call("palio.version-control", new Object[] { "MARK_EDITED", new TreeSet<Long>(ids) });
	}

	/**
	 * Creates a designer who can log on with the password.
	 *
	 * @return the designer's key.
	 */
	public Long createDesignerUser (String login, String firstName, String lastName, String password, String description) throws OmeaException {
		return (Long) call("palio.users", new Object[] { "CREATE", login, firstName, lastName, password, description });
	}

	/**
	 * Changes a designer's password; the old one is checked unless it is null.
	 */
	public void changeUserPassword (String login, String oldPassword, String newPassword) throws OmeaException {
		call("palio.users", new Object[] { "PASSWORD", login, oldPassword, newPassword });
	}

	/**
	 * Deletes a version file.
	 */
	public void dropVersionFile (Long id) throws OmeaException {
		call("palio.versioner-files", new Object[] { "DROP", id });
	}

	/**
	 * Imports a version file into the portal; the options name what to leave alone
	 * (ignore-media, ignore-privs, ignore-roles, ignore-tasks, ignore-params) and whether to delete all else (delete-all).
	 */
	public void executeVersionFile (Long id, String[] options) throws OmeaException {
		call("palio.versioner-files", new Object[] { "EXECUTE", id, options });
	}

	/**
	 * Imports a version file of the source server's versioner into the portal.
	 */
	public void executeSourceVersionFile (Long id, String[] options) throws OmeaException {
		call("palio.versioner-files", new Object[] { "EXECUTE_SOURCE", id, options });
	}

	/**
	 * Lists the database schemas kept in the instance's repository, without their content.
	 */
	@SuppressWarnings("unchecked")
	public Collection<DatabaseSchemaFile> schemaList () throws OmeaException {
		return (Collection<DatabaseSchemaFile>) call("palio.schema", new Object[] { "LIST" });
	}

	/**
	 * Returns the text of a database schema of the repository.
	 */
	public String schemaGet (Long id) throws OmeaException {
		return (String) call("palio.schema", new Object[] { "GET", id });
	}

	/**
	 * Keeps a database schema's text in the repository under a name and a version.
	 */
	public DatabaseSchemaFile schemaPut (String name, String version, String content) throws OmeaException {
		return (DatabaseSchemaFile) call("palio.schema", new Object[] { "PUT", name, version, content });
	}

	/**
	 * Returns the instance's connectors: their names with their classes.
	 */
	@SuppressWarnings("unchecked")
	public Map<String, String> getConnectors () throws OmeaException {
		return (Map<String, String>) call("palio.connectors", new Object[] { "LIST" });
	}

	/**
	 * Runs a query on a connector and returns count rows of its result from the row from (1 is the first).
	 */
	public SQLQueryResult executeSQLquery (String connector, String sql, int from, int count) throws OmeaException {
		return (SQLQueryResult) call("palio.connectors", new Object[] { "QUERY", connector, sql, from, count });
	}

	/**
	 * Executes statements on a connector.
	 */
	public void schemaExecute (String sql, String connector) throws OmeaException {
		call("palio.connectors", new Object[] { "EXECUTE", sql, connector });
	}

	private Object call (String service, Object request) throws OmeaException {
		Object reply = CallCases.query(connection, service, request).call();
		if (reply instanceof Throwable)
			throw new OmeaException((Throwable) reply);
		return reply;
	}

	/**
	 * Subscribes the consumer to the notifications of a service.
	 */
	public void registerConsumer (String service, NotificationConsumer consumer) {
		try {
			connection.subscribe(service, consumer);
		} catch (OmeaException e) {
			Messages.showErrorMessage(e);
		}
	}
}
