/*
 * Finds and calls a public method by name through reflection, taking the first overload whose
 * parameter count and types accept the runtime arguments, with primitive parameters compared
 * through their wrapper classes.
 */
package net.daum.mf.common.lang.reflect;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class MethodInvoker {

	private MethodInvoker() {
		// empty
	}

	/**
	 * Calls the first public method of cls (inherited ones included) named methodName whose
	 * parameters accept args; target is ignored for static methods. A null argument matches any
	 * non-primitive parameter.
	 */
	public static Object invokeMethod(Class<?> cls, Object target, String methodName, Object... args)
			throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		// A null array means no arguments; a single bare null argument also arrives this way, so
		// it selects a no-argument method.
		if (args == null) {
			args = new Object[0];
		}

		// getMethods returns public methods in no particular order, so when several overloads
		// accept the arguments, which one runs is not fixed.
		for (Method m : cls.getMethods()) {
			if (m.getName().equals(methodName) && accepts(m.getParameterTypes(), args)) {
				return m.invoke(target, args);
			}
		}

		throw new NoSuchMethodException(cls.getName() + "." + methodName);
	}

	private static boolean accepts(Class<?>[] types, Object[] args) {
		if (types.length != args.length) {
			return false;
		}
		for (int i = 0; i < types.length; i++) {
			// A primitive parameter is compared through its wrapper, e.g. an Integer argument
			// matches an int parameter, and reflection unboxes it on invoke.
			Class<?> type = types[i].isPrimitive() ? box(types[i]) : types[i];
			if (args[i] == null) {
				if (types[i].isPrimitive()) {
					return false;
				}
			} else if (!type.isInstance(args[i])) {
				return false;
			}
		}
		return true;
	}

	private static Class<?> box(Class<?> primitive) {
		if (primitive == Integer.TYPE) return Integer.class;
		if (primitive == Long.TYPE) return Long.class;
		if (primitive == Boolean.TYPE) return Boolean.class;
		if (primitive == Double.TYPE) return Double.class;
		if (primitive == Float.TYPE) return Float.class;
		if (primitive == Short.TYPE) return Short.class;
		if (primitive == Byte.TYPE) return Byte.class;
		if (primitive == Character.TYPE) return Character.class;
		return Void.class;
	}
}
