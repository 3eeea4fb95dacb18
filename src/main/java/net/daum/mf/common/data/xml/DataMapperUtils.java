package net.daum.mf.common.data.xml;

import android.text.TextUtils;

import java.lang.reflect.Method;
import java.util.AbstractList;
import java.util.AbstractMap;

import net.daum.mf.common.lang.reflect.BeanUtils;
import net.daum.mf.common.lang.reflect.ReflectUtils;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * 데이터 매퍼에서 사용되는 setter에 대한 Util
 *
 */
public final class DataMapperUtils {

	private DataMapperUtils() {
	}

	private static Log log = LogFactory.getLog(DataMapperUtils.class);

	/**
	 * 주어진 bean의 name으로 지목되는 property에 값을 설정한다. property가 list이면 값을 추가한다
	 * 
	 * @param bean
	 * @param name
	 * @param value
	 */
	@SuppressWarnings("unchecked")
	public static void setProperty(Object bean, String name, Object value) {
		// Maps take the value as is, with no getter lookup or type conversion.
		if (bean instanceof AbstractMap) { // AbstractMap 일 때만, 처리하고, 일단 null 처리는 하지 않음.
			BeanUtils.setProperty(bean, name, value);
		} else if (bean instanceof AbstractList && name.equals("NAME$ARRAY")) {
			AbstractList<?> list = (AbstractList<?>) bean;
			setPropertyListItem(list, value);
		} else {
			Method m = getGetterMethodType(bean, name);
			if (m != null) {
				try {
					Class<?> p = m.getReturnType();
					// A list-typed property is appended to rather than replaced, and it is created
					// with its type's no-argument constructor when the getter returns null.
					if (ReflectUtils.hasSuperclass(p, AbstractList.class)) {
						AbstractList<?> list = (AbstractList<?>) BeanUtils.getProperty(bean, name);
						if (list == null) {
							// list property를 생성하고 밸류를 생성
							AbstractList<?> newList = (AbstractList<?>) p.newInstance();
							BeanUtils.setProperty(bean, name, newList);
							list = newList;
						}
						setPropertyListItem(list, value);
					} else {
						BeanUtils.setProperty(bean, name, value);
					}
				} catch (Exception e) {
					// Reflection failures are only logged, so the property is simply left
					// unchanged.
					log.warn(null, e);
				}
			}
		}
	}

	/**
	 * 주어진 list에 value를 추가한다
	 * 
	 * @param bean
	 * @param value
	 */
	@SuppressWarnings("unchecked")
	private static void setPropertyListItem(AbstractList<?> bean, Object value) {
		AbstractList<Object> list = (AbstractList<Object>) bean;
		list.add(value);
	}

	private static Object objectFromString(String value, Class<?> castClass) {
		return objectFromString(value, castClass, false);
	}

	/**
	 * Returns null for types not handled here and for values that cannot be parsed. retry limits
	 * the integer cleanup below to a single extra attempt.
	 */
	private static Object objectFromString(String value, Class<?> castClass, boolean retry) {
		Object obj = null;

		// 정수형 변환을 시도했는지 여부 (변환 실패 시 재시도 판단용)
		boolean intParsed = false;

		try {

			if (castClass.isPrimitive()) { // primitive type
				if (castClass.equals(byte.class)) {
					intParsed = true;
					obj = Byte.parseByte(value);
				} else if (castClass.equals(short.class)) {
					intParsed = true;
					obj = Short.parseShort(value);
				} else if (castClass.equals(int.class)) {
					intParsed = true;
					obj = Integer.parseInt(value);
				} else if (castClass.equals(long.class)) {
					intParsed = true;
					obj = Long.parseLong(value);
				} else if (castClass.equals(boolean.class)) {
					obj = Boolean.parseBoolean(value);
				} else if (castClass.equals(float.class)) {
					obj = Float.parseFloat(value);
				} else if (castClass.equals(double.class)) {
					obj = Double.parseDouble(value);
				} else {
					log.warn("--------------------------------- Unknown Type:" + castClass + ", " + value);
				}

			} else if (castClass.equals(String.class)) { // String type

				obj = value;

			} else if (castClass.equals(Byte.class)) {
				intParsed = true;
				obj = Byte.parseByte(value);
			} else if (castClass.equals(Short.class)) {
				intParsed = true;
				obj = Short.parseShort(value);
			} else if (castClass.equals(Integer.class)) {
				intParsed = true;
				obj = Integer.parseInt(value);
			} else if (castClass.equals(Long.class)) {
				intParsed = true;
				obj = Long.parseLong(value);
			} else if (castClass.equals(Boolean.class)) {
				obj = Boolean.parseBoolean(value);
			} else if (castClass.equals(Float.class)) {
				obj = Float.parseFloat(value);
			} else if (castClass.equals(Double.class)) {
				obj = Double.parseDouble(value);
			} else {
				log.warn("--------------------------------- Unknown Type:" + castClass + ", " + value);
			}

		} catch (NumberFormatException e) {
			// Only integer types get a second try. For example, " +12px" is trimmed to "+12px",
			// the plus sign is removed to give "12px", and splitting at the first character that
			// is not a digit or '-' leaves "12", which is parsed again. Float and double are not
			// retried.
			if (intParsed && !retry) {
				String newValue = value.trim(); // 처음과 끝의 공백 제거
				// '+'만 제거하고 '-'는 부호로 남긴다.
				if (newValue.startsWith("+")) {
					newValue = newValue.substring(1);
				}
				String[] depart = newValue.split("[^-0-9]"); // 제일 앞단에 배치 된 수부분만 추출함.
				// An input made only of separators, such as "px", gives an empty array and is only
				// logged.
				if (depart.length > 0) {
					obj = objectFromString(depart[0], castClass, true);
				} else {
					log.warn("cast error string to numeric", e);
				}
			} else {
				log.warn("cast error string to numeric", e);
			}
		} catch (Exception e) {
			log.error("cast error string to numeric", e);
		}
		return obj;
	}

	/**
	 * <p>
	 * 주어진 bean의 name으로 지목되는 property(string type)에 값을 설정한다
	 * </p>
	 * <p>
	 * 기존의 {@link BeanUtils#setProperty(Object, String, Object)}는 parameter로 object만을 받으므로 object type이
	 * primitive type에 대해 auto unboxing되어버려 primitive type을 setting하지 못한다.<br>
	 * 따라서 string value를 target property의 class에 맞춰 casting하여 parameter를 설정한다.
	 * </p>
	 * 
	 * @param bean
	 * @param name
	 * @param value
	 */
	public static void setProperty(Object bean, String name, String value) {
		if (bean instanceof AbstractMap) {
			BeanUtils.setProperty(bean, name, value);
		} else {
			Method m = getGetterMethodType(bean, name);
			if (m != null) {
				try {
					Class<?> p = m.getReturnType();

					// A null result from the conversion means the type is not a basic type, or the
					// value could not be parsed.
					Object obj = objectFromString(value, p);
					// An unparseable number is not set and not added to a list. It leaves the
					// property unchanged unless the property type is an AbstractList.
					if (obj != null) { // basic type은 null 처리하지 않는다
						BeanUtils.setProperty(bean, name, obj);
					} else if (ReflectUtils.hasSuperclass(p, AbstractList.class)) {
						AbstractList<?> list = (AbstractList<?>) BeanUtils.getProperty(bean, name);
						if (list == null) {
							// list property를 생성하고 밸류를 생성
							AbstractList<?> newList = (AbstractList<?>) p.newInstance();
							BeanUtils.setProperty(bean, name, newList);
							list = newList;
						}
						// The raw string is appended; it is not converted to the list's element
						// type.
						setPropertyListItem(list, value);
					}
				} catch (Exception e) {
					log.warn(null, e);
				}
			}
		}
	}



	/**
	 * Builds a getter name by capitalising only the first character, so "name" becomes "getName".
	 * Returns null for an empty name, for "NAME$ROOT" and for a missing public getter.
	 */
	private static Method getGetterMethodType(Object bean, String name) {
		Method method = null;
		if (bean == null || TextUtils.isEmpty(name) || name.equals("NAME$ROOT")) {
			return method;
		}
		Class<? extends Object> c = bean.getClass();
		String methodName = "get" + Character.toUpperCase(name.charAt(0));
		if (name.length() > 1) {
			methodName += name.substring(1);
		}
		try {
			method = c.getMethod(methodName);
		} catch (NoSuchMethodException e) {
			log.error("no matching method : " + methodName + " / "  + "class name : " + c.getName());
		}
		return method;
	}

}
