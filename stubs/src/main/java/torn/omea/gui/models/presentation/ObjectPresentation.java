// Stand-in for the torn framework: how an object is shown in lists, trees and tables.
package torn.omea.gui.models.presentation;

import java.awt.Color;

import javax.swing.Icon;

import torn.omea.gui.models.ResultUnavailableException;

public interface ObjectPresentation<T> {

	String getTitle(T object) throws ResultUnavailableException;

	Icon getIcon(T object) throws ResultUnavailableException;

	/** A small mark shown after the icon. */
	Icon getFlag(T object) throws ResultUnavailableException;

	String getHint(T object) throws ResultUnavailableException;

	String getInfo(T object) throws ResultUnavailableException;

	Color getColor(T object) throws ResultUnavailableException;

	/** Font style bits of java.awt.Font. */
	int getStyle(T object) throws ResultUnavailableException;
}
