// Stand-in for the jPALIO server: designer users: CREATE makes a designer with a password, PASSWORD
// changes one (the old password is checked when it is given). A password takes effect at the next logon.
package palio.server;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

class UsersService implements StandInServer.Service {

	static final String NAME = "palio.users";

	private final StandInServer server;

	UsersService(StandInServer server) {
		this.server = server;
	}

	public Object handle(StandInServer.Connection connection, Object message) {
		Object[] request = (Object[]) message;
		Store store = server.store(connection.instance);
		if ("CREATE".equals(request[0])) {
			String login = (String) request[1];
			Long key;
			synchronized (store) {
				if (login == null || login.length() == 0)
					throw new IllegalArgumentException("A designer needs a login");
				if (store.userKey(login) != null)
					throw new IllegalArgumentException("There is a designer " + login + " already");
				key = store.newKey(Store.USERS);
			}
			Map<String, Object> user = new HashMap<String, Object>();
			user.put("login", login);
			user.put("firstName", request[2]);
			user.put("lastName", request[3]);
			user.put("description", request[5]);
			user.put("createDate", new Date());
			user.put("locked", Boolean.FALSE);
			server.data.commit(connection, Collections.singletonList(new Object[] { "CREATE", Store.USERS, key, user }), null);
			store.setPassword(login, (String) request[4]);
			return key;
		}
		if ("PASSWORD".equals(request[0])) {
			String login = (String) request[1];
			if (request[2] != null)
				store.logon(login, (String) request[2]);
			if (store.userKey(login) == null)
				throw new IllegalArgumentException("There is no designer " + login);
			store.setPassword(login, (String) request[3]);
			return StandInServer.CONFIRMATION;
		}
		throw new IllegalArgumentException("unknown request " + request[0]);
	}
}
