// Stand-in for the torn framework: factories made of functions and class names.
package torn.dynamic;

import torn.util.Function;

public class Dynamic {

	/** A factory that calls the function with no arguments. */
	public static Factory factory(Function function) {
		return factory(function, new Object[0]);
	}

	/** A factory that calls the function with the arguments. */
	public static Factory factory(final Function function, final Object[] arguments) {
		return () -> function.apply(arguments);
	}

	/** The function with its first arguments given. */
	public static Object curry(final Function function, final Object[] first) {
		return new Function(-1) {
			public Object invoke(Object[] rest) {
				Object[] all = java.util.Arrays.copyOf(first, first.length + rest.length);
				System.arraycopy(rest, 0, all, first.length, rest.length);
				return function.apply(all);
			}
		};
	}

	/** A factory that makes an object of the class named with the arguments. */
	public static Factory factory(String className, Object[] arguments) {
		return factory(new ConstructorInvocation(className), arguments);
	}

	/** The same, the objects being of the type given. */
	public static Factory factory(String className, Class<?> type, Object[] arguments) {
		return factory(className, arguments);
	}
}
