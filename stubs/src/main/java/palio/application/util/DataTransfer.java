// Stand-in for the palio application framework: copies between a form's fields and an object's attributes
// and references of the same names; fields that are neither are left alone.
package palio.application.util;

import torn.gui.form.Form;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.core.OmeaPool;
import torn.omea.framework.errors.OmeaException;

public class DataTransfer {

	public static void exportDataToObject(OmeaObject object, Form form) throws OmeaException {
		OmeaPool pool = object.getPool();
		for (String field : form.getFields())
			if (pool.isAttribute(field))
				object.setAttribute(field, form.getField(field));
			else if (pool.getReferencedPool(field) != null)
				object.setReference(field, (OmeaObjectId) form.getField(field));
	}

	/** Shows the object in the form, or empties the form for null; the form's listeners hear of all fields. */
	public static void importDataFromObject(OmeaObject object, Form form) {
		for (String field : form.getFields())
			if (object == null)
				form.setField(field, null);
			else if (object.getPool().isAttribute(field))
				form.setField(field, object.getAttribute(field));
			else if (object.getPool().getReferencedPool(field) != null)
				form.setField(field, object.getReference(field));
		form.acceptContents();
	}
}
