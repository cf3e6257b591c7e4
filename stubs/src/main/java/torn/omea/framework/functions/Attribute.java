// Stand-in for the torn omea framework: an attribute of the object a source function gives.
package torn.omea.framework.functions;

import torn.omea.framework.core.EditableContext;
import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObject;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;

public class Attribute extends OmeaFunctionModel {

	private final String name;
	private final OmeaIdFunction source;

	Attribute(String name, OmeaIdFunction source) {
		super(source.getPool(), Object.class);
		this.name = name;
		this.source = source;
	}

	public Object getResult(OmeaContext context, OmeaObjectId object) throws OmeaException {
		OmeaObjectId target = (OmeaObjectId) source.getResult(context, object);
		OmeaObject found = target == null ? null : context.get(target, false);
		return found == null ? null : found.getAttribute(name);
	}

	public boolean canBeUpdated() {
		return true;
	}

	public void updateResult(OmeaContext context, OmeaObjectId object, Object value) throws OmeaException {
		((EditableContext) context).getEditable((OmeaObjectId) source.getResult(context, object)).setAttribute(name, value);
	}
}
