// Stand-in for the torn framework: turns functions over a set's pool into functions of the object models.
package torn.omea.gui.functions;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.functions.OmeaIdFunction;
import torn.omea.gui.models.ObjectFunctionModel;

public class OmeaToObjectFunctionConverter {

	private final OmeaContext context;

	OmeaToObjectFunctionConverter(OmeaContext context) {
		this.context = context;
	}

	public <R> ObjectFunctionModel<OmeaObjectId, R> convert(OmeaIdFunction function, Class<R> resultClass) {
		return new OmeaFunctionAdapter<R>(function, context);
	}
}
