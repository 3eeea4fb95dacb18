/*
 * Sets and reads a named property on any object by reflection. AbstractMap subclasses get a plain
 * put, and other objects get their setter or getter called, named by prefixing set or get to the
 * name with its first letter upper-cased. Failures are logged, not thrown.
 */
package net.daum.mf.common.lang.reflect;

import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.AbstractMap;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@SuppressWarnings("unchecked")
public final class BeanUtils {
	static Log log = LogFactory.getLog(BeanUtils.class);

	private BeanUtils() {
		// empty
	}

	public static void setProperty(Object bean, String name, Object value) {
		if ( bean == null || TextUtils.isEmpty(name) ) {
			return;
		}

		Class clazz = bean.getClass();

		if(ReflectUtils.hasSuperclass(clazz, AbstractMap.class)) {
			try {
				AbstractMap<String,Object> map = (AbstractMap)bean;
				map.put(name, value);
			} catch (Exception e) {
				log.error(null, e);
			}
		}else {
			// For example, the name "title" gives "setTitle" and the name "x" gives "setX".
			String methodName = "set" + Character.toUpperCase(name.charAt(0));
			if ( name.length() > 1 ) {
				methodName += name.substring(1);
			}

			Method targetMethod = null;
			// Only methods declared on the bean's own class are searched, not inherited ones; if
			// several share the name, the last in array order wins.
			for ( Method m : clazz.getDeclaredMethods() ) {
				if ( m.getName().equals(methodName) ) {
					targetMethod = m;
				}
			}

			if(targetMethod == null) {
				log.error("no matching method : " + methodName + " / class name : " + clazz.getName());
			}

			if ( targetMethod != null ) {
				try {
					targetMethod.invoke(bean, value);
				} catch (Exception e) {
					log.error(null, e);
				}
			}
		}

	}

	public static Object getProperty(Object bean, String name) {
		if ( bean == null || TextUtils.isEmpty(name) ) {
			return null;
		}

		Class clazz = bean.getClass();

		String methodName = "get" + Character.toUpperCase(name.charAt(0));
		if ( name.length() > 1 ) {
			methodName += name.substring(1);
		}

		Object ret = null;
		try {
			ret = MethodInvoker.invokeMethod(clazz, bean, methodName);
		} catch (Exception e) {
			log.error(null, e);
		}

		return ret;
	}
}
