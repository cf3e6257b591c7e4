// Stand-in for the torn framework: the value of a bean's getter.
package torn.omea.gui.functions;

import java.lang.reflect.Method;

import torn.omea.gui.models.ResultUnavailableException;
import torn.omea.gui.models.Spaces;

public class BeanFunction extends StaticFunction<Object, Object> {

	private final Method getter;

	public BeanFunction(Class<?> beanClass, String getterName) {
		super(Spaces.javaClass(beanClass));
		try {
			getter = beanClass.getMethod(getterName);
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public Object getResult(Object bean) throws ResultUnavailableException {
		try {
			return bean == null ? null : getter.invoke(bean);
		} catch (Exception e) {
			throw new ResultUnavailableException(e);
		}
	}
}
