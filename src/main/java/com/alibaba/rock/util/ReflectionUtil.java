/*
 * Calls a public method chosen by name and argument count through reflection, rethrowing or
 * wrapping whatever the method throws.
 */
package com.alibaba.rock.util;

import com.alibaba.rock.common.RockException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 反射工具
 */
public class ReflectionUtil {

    /**
     * 调用对象上与名称和参数个数相同的public方法，没有该方法时返回null
     */
    public static Object invokeMethodByName(Object target, String methodName, Object[] args) throws RockException {
        for (Method method : target.getClass().getMethods()) {
            // Only the name and the parameter count are matched, not the types. Among overloads
            // with the same count, the first one returned by getMethods is used, and that order is
            // not specified. Arguments of the wrong type make invoke throw
            // IllegalArgumentException, which is not caught here.
            if (method.getName().equals(methodName) && method.getParameterTypes().length == args.length) {
                try {
                    return method.invoke(target, args);
                } catch (InvocationTargetException e) {
                    // RockException and unchecked exceptions from the method are rethrown
                    // unchanged. Checked exceptions and Errors are wrapped in a new RockException
                    // that keeps only their message.
                    Throwable cause = e.getTargetException();
                    if (cause instanceof RockException) {
                        throw (RockException) cause;
                    }
                    if (cause instanceof RuntimeException) {
                        throw (RuntimeException) cause;
                    }
                    throw new RockException("调用方法" + methodName + "失败: " + cause.getMessage());
                } catch (IllegalAccessException e) {
                    throw new RockException("调用方法" + methodName + "失败: " + e.getMessage());
                }
            }
        }
        // null is also returned when the matching method is void or returns null, so callers
        // cannot tell these cases apart.
        return null;
    }
}
