// Stand-in for the torn framework: a function that makes an object of a class named, choosing the public
// constructor that takes its arguments.
package torn.dynamic;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import torn.util.Function;

public class ConstructorInvocation extends Function {

	private final String className;

	public ConstructorInvocation(String className) {
		super(-1);
		this.className = className;
	}

	public Object invoke(Object[] arguments) {
		try {
			for (Constructor<?> constructor : Class.forName(className).getDeclaredConstructors())
				if (fits(constructor.getParameterTypes(), arguments)) {
					constructor.setAccessible(true);
					return constructor.newInstance(arguments);
				}
		} catch (InvocationTargetException e) {
			throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new RuntimeException(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
		throw new IllegalArgumentException("no constructor of " + className + " takes " + arguments.length + " arguments");
	}

	private static boolean fits(Class<?>[] types, Object[] arguments) {
		if (types.length != arguments.length)
			return false;
		for (int i = 0; i < types.length; i++)
			if (arguments[i] != null && !box(types[i]).isInstance(arguments[i]))
				return false;
		return true;
	}

	private static Class<?> box(Class<?> type) {
		return type == boolean.class ? Boolean.class : type == int.class ? Integer.class : type == long.class ? Long.class : type;
	}
}
