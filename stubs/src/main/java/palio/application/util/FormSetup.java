// Stand-in for the palio application framework: fills a new item's form before it is shown.
package palio.application.util;

import torn.gui.form.Form;
import torn.omea.framework.errors.OmeaException;

public interface FormSetup {

	void setupForm(Form form) throws OmeaException;
}
