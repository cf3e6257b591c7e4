package solvitix;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import solvitix.main.MainFrame;

import palio.application.Home;

/**
 * What the GUI tests share: a home directory of their own, the event thread, and finding windows and components.
 */
public class Gui {

	/** Gives the designer a fresh home directory, as Main does under user.home. */
	public static File newHome() throws Exception {
		File userHome = Files.createTempDirectory("designer").toFile();
		System.setProperty("user.home", userHome.getPath());
		File home = new File(userHome, ".torn/solvitix");
		Home.setHomeDirectory(home);
		return home;
	}

	public static void onEdt(Runnable runnable) throws Exception {
		SwingUtilities.invokeAndWait(runnable);
	}

	public static void later(Runnable runnable) {
		SwingUtilities.invokeLater(runnable);
	}

	public static void waitFor(String what, BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			final boolean[] met = new boolean[1];
			onEdt(() -> met[0] = condition.getAsBoolean());
			if (met[0])
				return;
			Thread.sleep(50);
		}
		throw new AssertionError("waited in vain for " + what);
	}

	/** The first component of a class under the container that the test accepts, or null. */
	public static <T> T find(Component root, Class<T> type, Predicate<T> test) {
		if (type.isInstance(root) && test.test(type.cast(root)))
			return type.cast(root);
		if (root instanceof Container)
			for (Component child : ((Container) root).getComponents()) {
				T found = find(child, type, test);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The menu item with the text in a menu bar, or in a shown popup menu when the bar is null. */
	public static JMenuItem menuItem(JMenuBar bar, String text) {
		if (bar != null)
			for (int i = 0; i < bar.getMenuCount(); i++)
				for (Component item : bar.getMenu(i).getMenuComponents())
					if (item instanceof JMenuItem && text.equals(((JMenuItem) item).getText()))
						return (JMenuItem) item;
		for (Window window : Window.getWindows()) {
			JMenuItem item = find(window, JMenuItem.class, i -> text.equals(i.getText()) && i.isShowing());
			if (item != null)
				return item;
		}
		return null;
	}

	/** The text a component shows. */
	public static String text(Component component) {
		if (component instanceof JLabel)
			return ((JLabel) component).getText();
		if (component instanceof AbstractButton)
			return ((AbstractButton) component).getText();
		if (component instanceof JTextComponent)
			return ((JTextComponent) component).getText();
		return null;
	}

	/** Waits for a shown dialog with a component whose text holds the given text. */
	public static JDialog dialog(String text) throws Exception {
		final JDialog[] found = new JDialog[1];
		waitFor("a dialog saying " + text, () -> {
			for (Window window : Window.getWindows())
				if (window instanceof JDialog && window.isShowing()
						&& find(window, Component.class, c -> text(c) != null && text(c).contains(text)) != null)
					found[0] = (JDialog) window;
			return found[0] != null;
		});
		return found[0];
	}

	/** Answers the logon dialog; a password that the server takes opens the session's window. */
	public static void logon(String login, String password) throws Exception {
		JDialog dialog = dialog("Password");
		onEdt(() -> {
			if (login != null)
				find(dialog, JTextField.class, f -> !(f instanceof JPasswordField)).setText(login);
			find(dialog, JPasswordField.class, f -> true).setText(password);
		});
		click(dialog, "OK");
	}

	/** Waits for the window of the session with the name login@host:port/instance. */
	public static MainFrame sessionWindow(String name) throws Exception {
		final MainFrame[] found = new MainFrame[1];
		waitFor("the window of " + name, () -> {
			for (Window window : Window.getWindows())
				if (window instanceof MainFrame && window.isShowing() && ((MainFrame) window).getTitle().startsWith(name + " "))
					found[0] = (MainFrame) window;
			return found[0] != null;
		});
		return found[0];
	}

	/** Clicks the button of the window that shows the text. */
	public static void click(Window window, String text) throws Exception {
		AbstractButton button = find(window, AbstractButton.class, b -> text.equals(b.getText()));
		later(button::doClick);
	}
}
