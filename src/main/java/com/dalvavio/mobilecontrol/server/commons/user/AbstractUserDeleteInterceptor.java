/*
 * Base for interceptors around user deletion. Subclasses implement wrapDelete, and the two helpers
 * read the intercepted call: one finds the first argument that is a User, the other finds the
 * modifier name from the argument whose parameter carries ModifierParamater with value true.
 */
package com.dalvavio.mobilecontrol.server.commons.user;

import com.dalvavio.mobilecontrol.server.commons.interceptors.ModifierParamater;

import java.lang.reflect.Method;
import java.lang.reflect.Parameter;
import java.util.Arrays;
import java.util.Optional;
import java.util.function.Function;

import javax.interceptor.InvocationContext;

public abstract class AbstractUserDeleteInterceptor {

    public static final Function<Object, User> USER_MAPPER = u -> (User) u;

    public abstract Object wrapDelete(InvocationContext ic) throws Exception;

    /**
     * Returns empty when no argument is a User, since a null argument never passes isInstance.
     * When several arguments match, the first in declaration order wins.
     */
    public Optional<User> extractUserParameter(InvocationContext ic) {
        return Arrays.stream(ic.getParameters())
                .filter(param -> User.class.isInstance(param))
                .findFirst()
                .map(USER_MAPPER);

    }

    /**
     * Declared parameters and actual arguments are matched by the same index i. The first
     * annotated parameter whose argument is non-null supplies the name through toString. If no
     * parameter qualifies, the result stays "system".
     */
    public String getModifier(InvocationContext ic) {
        String modifier = "system";
        Method method = ic.getMethod();
        final Parameter[] parameters = method.getParameters();
        if(parameters != null) {
            for (int i = 0; i < parameters.length; i++) {
                final Parameter parameter = parameters[i];
                final ModifierParamater annotation = parameter.getAnnotation(ModifierParamater.class);
                final Object instance = ic.getParameters()[i];
                if(annotation != null && annotation.value()
                && instance != null) {
                    modifier = instance.toString();
                    break;
                }
            }
        }
        return modifier;
    }
}
