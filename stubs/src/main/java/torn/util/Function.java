// Stand-in for the torn framework: a function object of a fixed arity, invoked by actions.
package torn.util;

public abstract class Function {

	private final int arity;

	public Function(int arity) {
		this.arity = arity;
	}

	public Object invoke() {
		return invoke(new Object[0]);
	}

	public Object invoke(Object argument) {
		return invoke(new Object[] { argument });
	}

	public Object invoke(Object[] arguments) {
		throw new UnsupportedOperationException("function of arity " + arity + " called with " + arguments.length + " arguments");
	}

	/** Calls the method that matches the number of arguments. */
	public Object apply(Object[] arguments) {
		switch (arguments.length) {
			case 0: return invoke();
			case 1: return invoke(arguments[0]);
			default: return invoke(arguments);
		}
	}
}
