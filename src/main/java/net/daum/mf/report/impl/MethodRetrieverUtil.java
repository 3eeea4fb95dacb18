/*
 * Collects, through reflection, the results of a class's public static no-argument getters whose
 * names start with get or is, as name=value lines; getMethods gives no fixed order.
 */
package net.daum.mf.report.impl;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * 클래스의 인자 없는 static getter들을 호출해 그 결과를 모은다. (예: Environment)
 */
public final class MethodRetrieverUtil {

    private MethodRetrieverUtil() {
    }

    /**
     * @return "getX=값" 형식의 줄들. 호출에 실패한 getter는 "getX=예외"로 적는다.
     */
    public static String getMethodAndResults(Class<?> someClass) {
        StringBuilder result = new StringBuilder();
        for (Method method : someClass.getMethods()) {
            if (method.getParameterTypes().length == 0
                    && Modifier.isStatic(method.getModifiers())
                    && (method.getName().startsWith("get") || method.getName().startsWith("is"))
                    && method.getReturnType() != Void.TYPE) {
                result.append(method.getName()).append('=');
                try {
                    result.append(method.invoke(null));
                } catch (Exception e) {
                    // invoke wraps an exception thrown by the getter in InvocationTargetException,
                    // so its cause is written; failures such as access errors have no cause and
                    // are written as they are.
                    result.append(e.getCause() != null ? e.getCause() : e);
                }
                result.append('\n');
            }
        }
        return result.toString();
    }
}
