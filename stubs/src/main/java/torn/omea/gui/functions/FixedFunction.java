// Stand-in for the torn framework: the same value for every object.
package torn.omea.gui.functions;

import torn.omea.gui.models.Spaces;

public class FixedFunction extends StaticFunction<Object, Object> {

	private final Object value;

	public FixedFunction(Object value) {
		super(Spaces.anything);
		this.value = value;
	}

	public Object getResult(Object object) {
		return value;
	}
}
