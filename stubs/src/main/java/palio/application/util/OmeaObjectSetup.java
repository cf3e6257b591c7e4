// Stand-in for the palio application framework: completes a new object before it is committed.
package palio.application.util;

import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.errors.OmeaException;

public abstract class OmeaObjectSetup {

	public abstract void performAction(OmeaObject object) throws OmeaException;
}
