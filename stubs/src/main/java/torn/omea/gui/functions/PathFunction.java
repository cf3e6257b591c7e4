// Stand-in for the torn framework: the values along a chain of objects, joined with dots from the top:
// the chain starts at what the start function gives and goes on by the step function.
package torn.omea.gui.functions;

import java.util.HashSet;
import java.util.Set;

import torn.omea.framework.core.OmeaContext;
import torn.omea.framework.core.OmeaObjectId;
import torn.omea.framework.errors.OmeaException;
import torn.omea.framework.functions.OmeaFunctionModel;
import torn.omea.framework.functions.OmeaIdFunction;

public class PathFunction extends OmeaFunctionModel {

	private final OmeaIdFunction start, step, value;

	public PathFunction(OmeaIdFunction start, OmeaIdFunction step, OmeaIdFunction value) {
		super(start.getPool(), String.class);
		this.start = start;
		this.step = step;
		this.value = value;
	}

	public Object getResult(OmeaContext context, OmeaObjectId object) throws OmeaException {
		StringBuilder path = new StringBuilder();
		Set<OmeaObjectId> seen = new HashSet<OmeaObjectId>();
		for (OmeaObjectId at = (OmeaObjectId) start.getResult(context, object); at != null && seen.add(at); at = (OmeaObjectId) step.getResult(context, at)) {
			if (path.length() > 0)
				path.insert(0, '.');
			path.insert(0, value.getResult(context, at));
		}
		return path.toString();
	}
}
