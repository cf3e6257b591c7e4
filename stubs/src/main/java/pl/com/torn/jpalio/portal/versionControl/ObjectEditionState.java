// Stand-in for the jPALIO server's version control: who edits an object now and who saved it last.
// Colours are "#rrggbb" texts, "" for none: red while another designer edits the object, green when
// another saved it last. Style bits: italic while another designer edits it.
package pl.com.torn.jpalio.portal.versionControl;

import java.awt.Font;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class ObjectEditionState implements Serializable {

	private final Collection<String> editors;
	private final String lastSaveUser;

	public ObjectEditionState(Collection<String> editors, String lastSaveUser) {
		this.editors = new ArrayList<String>(editors);
		this.lastSaveUser = lastSaveUser;
	}

	public Collection<String> getEditors() {
		return editors;
	}

	public String getLastSaveUser() {
		return lastSaveUser;
	}

	private static boolean editedByOthers(ObjectEditionState state, String me) {
		for (String editor : state.editors)
			if (!editor.equals(me))
				return true;
		return false;
	}

	public static Object getColor(ObjectEditionState state, String me) {
		if (state == null)
			return "";
		if (editedByOthers(state, me))
			return "#c00000";
		return state.lastSaveUser != null && !state.lastSaveUser.equals(me) ? "#008000" : "";
	}

	public static int getStyle(ObjectEditionState state) {
		return state != null && !state.editors.isEmpty() ? Font.ITALIC : Font.PLAIN;
	}
}
