// Stand-in for the palio application framework: binds controls to configuration elements.
package palio.application.config.gui;

import palio.application.gui.Control;

import torn.util.FormatHandler;

public class XMLControls {

	public static XMLControl asXML(Control control, FormatHandler format, Object defaultValue) {
		return new XMLControl(control, format, defaultValue);
	}
}
