/*
 * Calls a method by name through reflection; any failure in lookup or invocation is passed to the
 * caller.
 */
package com.melsarel.base.utils;

import java.lang.reflect.Method;

public class ReflectUtil {

	public static Object invokeMethod(Object owner, String methodName, Class<?>[] argTypes, Object[] args) throws Exception {
		// getMethod finds only public methods, inherited ones included, whose parameter types
		// match exactly.
		Method method = owner.getClass().getMethod(methodName, argTypes);
		method.setAccessible(true);
		return method.invoke(owner, args);
	}

	public static void invokeMethodNotReturn(Object owner, String methodName, Class<?>[] argTypes, Object[] args) throws Exception {
		invokeMethod(owner, methodName, argTypes, args);
	}
}
