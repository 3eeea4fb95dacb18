/*
 * Tests how one class relates to another type by walking reflection data.
 */
package net.daum.mf.common.lang.reflect;

@SuppressWarnings("unchecked")
public final class ReflectUtils {
	private ReflectUtils() {
		// empty
	}

	public static boolean hasInterface ( Class clazz, Class interfazz ) {
		if(clazz == null || interfazz == null) {
			return false;
		}

		// Only interfaces the class declares directly are checked, not those of its superclasses
		// or superinterfaces.
		for(Class i : clazz.getInterfaces()) {
			if(interfazz.equals(i)) {
				return true;
			}
		}

		return false;
	}

	public static boolean hasSuperclass( Class niddy, Class superZuper ) {

		if(niddy == null || superZuper == null) {
			return false;
		}

		Class c = niddy;
		Class currsuper = c.getSuperclass();
		// The class itself never counts; its ancestors are compared by name, up to Object.
		while (currsuper != null) {
			String supername = currsuper.getName();
			if(supername.equals(superZuper.getName())) {
				return true;
			}

			c = currsuper;
			currsuper = c.getSuperclass();
		}

		return false;
	}

}
