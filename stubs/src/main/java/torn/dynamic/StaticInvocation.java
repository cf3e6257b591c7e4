// Stand-in for the torn framework: a function that calls a public static method by name.
package torn.dynamic;

import java.lang.reflect.Method;

import torn.util.Function;

public class StaticInvocation extends Function {

	private final Class<?> target;
	private final String name;

	public StaticInvocation(Class<?> target, String name) {
		super(-1);
		this.target = target;
		this.name = name;
	}

	public StaticInvocation(Class<?> target, String name, Class<?>[] parameterTypes) {
		this(target, name);
	}

	public Object invoke(Object[] arguments) {
		for (Method method : target.getMethods())
			if (method.getName().equals(name) && method.getParameterCount() == arguments.length)
				return Invocations.call(method, null, arguments);
		throw new IllegalArgumentException("no method " + target.getName() + "." + name + " with " + arguments.length + " arguments");
	}
}
