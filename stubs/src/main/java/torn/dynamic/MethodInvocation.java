// Stand-in for the torn framework: a function that calls a public method of an object by name, with as
// many arguments as it is given.
package torn.dynamic;

import java.lang.reflect.Method;

import torn.util.Function;

public class MethodInvocation extends Function {

	private final Object target;
	private final String name;

	public MethodInvocation(Object target, String name) {
		super(-1);
		this.target = target;
		this.name = name;
	}

	public Object invoke(Object[] arguments) {
		for (Method method : target.getClass().getMethods())
			if (method.getName().equals(name) && method.getParameterCount() == arguments.length)
				return Invocations.call(method, target, arguments);
		throw new IllegalArgumentException("no method " + name + " with " + arguments.length + " arguments in " + target.getClass().getName());
	}
}
