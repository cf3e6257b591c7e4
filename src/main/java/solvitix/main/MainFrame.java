package solvitix.main;

import java.awt.Dimension;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JSplitPane;
import javax.swing.WindowConstants;

import solvitix.modules.start.FavoriteSessionsPane;
import solvitix.modules.start.ServerInstancesPane;
import solvitix.util.Language;

import palio.application.Home;
import palio.application.config.CommonPreferences;

/**
 * A window of the designer: the start window, which offers the favourite sessions,
 * the servers with their instances and the preferences.
 */
public class MainFrame extends JFrame {

	private static MainFrame startWindow;
	private static JFrame topmost;

	//===============================================================================================

	private MainFrame (String title) {
		super(title);
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			public void windowActivated (WindowEvent e) {
				topmost = MainFrame.this;
			}
		});
	}

	//===============================================================================================

	/**
	 * Shows the start window, made on first use.
	 */
	public static MainFrame showStartWindow () {
		if (startWindow == null || !startWindow.isDisplayable()) {
			startWindow = new MainFrame(Home.getApplicationTitle());
			JSplitPane panes = new JSplitPane(JSplitPane.VERTICAL_SPLIT, FavoriteSessionsPane.getPane(), ServerInstancesPane.getPane());
			panes.setResizeWeight(0.5);
			startWindow.setContentPane(panes);
			startWindow.setJMenuBar(startWindow.createStartMenu());
			startWindow.setSize(new Dimension(400, 520));
			startWindow.setLocationRelativeTo(null);
			topmost = startWindow;
		}
		startWindow.setVisible(true);
		startWindow.toFront();
		return startWindow;
	}

	private JMenuBar createStartMenu () {
		JMenu menu = new JMenu(Language.getText("main.menu.designer"));
		JMenuItem preferences = new JMenuItem(Language.getText("main.preferences"));
		preferences.addActionListener(e -> CommonPreferences.showPreferences(this));
		menu.add(preferences);
		JMenuItem exit = new JMenuItem(Language.getText("main.exit"));
		exit.addActionListener(e -> dispose());
		menu.add(exit);
		JMenuBar bar = new JMenuBar();
		bar.add(menu);
		return bar;
	}

	//===============================================================================================

	/**
	 * Returns the designer's window the user used last.
	 */
	public static JFrame getTopmostFrame () {
		return topmost != null && topmost.isDisplayable() ? topmost : startWindow;
	}
}
