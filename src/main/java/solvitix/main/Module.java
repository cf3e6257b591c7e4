package solvitix.main;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JFrame;

import solvitix.project.Session;

import torn.util.Disposables;

/**
 * A module of a session's window. Its content is made when the module is first shown,
 * after it is constructed; its disposables are released when the session's window closes.
 */
public abstract class Module {

	protected final Session session;
	protected final Disposables disposables = new Disposables();
	private final String id;
	private final String title;

	//===============================================================================================

	protected Module (Session session, String id, String title) {
		this.session = session;
		this.id = id;
		this.title = title;
	}

	public String getId () {
		return id;
	}

	public String getTitle () {
		return title;
	}

	public Session getSession () {
		return session;
	}

	/**
	 * Returns the window of the module's session.
	 */
	public JFrame getFrame () {
		return MainFrame.getFrame(session);
	}

	//===============================================================================================

	public abstract Container createContentPane ();

	public abstract void requestFocus ();

	/**
	 * Returns the menus that the module adds to the window's menu bar, or null.
	 */
	public Component[] createMenuBar () {
		return null;
	}

	/**
	 * Returns the module's tool bar, or null.
	 */
	public Component createToolBar () {
		return null;
	}
}
