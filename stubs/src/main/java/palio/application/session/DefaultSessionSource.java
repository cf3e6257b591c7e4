// Stand-in for the palio application framework: a session source of plain values.
package palio.application.session;

public class DefaultSessionSource implements SessionSource {

	private final String login, password, host, instance;
	private final int port;

	public DefaultSessionSource(String login, String password, String host, int port, String instance) {
		this.login = login;
		this.password = password;
		this.host = host;
		this.port = port;
		this.instance = instance;
	}

	public String getName() {
		return login + "@" + host + ":" + port + "/" + instance;
	}

	public String getLogin() {
		return login;
	}

	public String getPassword() {
		return password;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}

	public String getInstance() {
		return instance;
	}

	public String toString() {
		return getName();
	}
}
