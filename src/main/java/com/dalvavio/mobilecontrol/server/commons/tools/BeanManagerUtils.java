/*
 * Gets a CDI bean instance for a class by looking up the BeanManager through JNDI, letting it
 * resolve one bean among those matching the type, and asking it for a contextual reference. Naming
 * failures and a reference of the wrong type both surface as IllegalArgumentException.
 */
package com.dalvavio.mobilecontrol.server.commons.tools;

import java.util.Set;

import javax.enterprise.context.spi.CreationalContext;
import javax.enterprise.inject.spi.Bean;
import javax.enterprise.inject.spi.BeanManager;
import javax.naming.InitialContext;
import javax.naming.NamingException;

public final class BeanManagerUtils {

    public static final String BEAN_MANAGER_LOOK_UP_RESOURCE = "java:comp/BeanManager";

    private BeanManagerUtils() {
    }

    /**
     * Looks up an concrete instance of the bean determined by the given class.
     *
     * @param beanClass
     *            the bean class
     * @return the bean instance
     */
    @SuppressWarnings("rawtypes")
    public static <T> T lookUpBean(Class<T> beanClass) {
        T result = null;
        try {
            InitialContext initialContext = new InitialContext();
            BeanManager beanManager = (BeanManager) initialContext.lookup(BeanManagerUtils.BEAN_MANAGER_LOOK_UP_RESOURCE);
            Set<Bean<?>> embeans = beanManager.getBeans(beanClass);
            // resolve narrows the candidate set to a single bean; CDI throws an
            // ambiguous-resolution exception when several candidates remain.
            Bean bean = beanManager.resolve(embeans);
            @SuppressWarnings("unchecked")
            CreationalContext creationalContext = beanManager.createCreationalContext(bean);
            Object beanObject = beanManager.getReference(bean, beanClass, creationalContext);
            // Checking isInstance before the cast yields a descriptive IllegalArgumentException
            // rather than a ClassCastException.
            if (beanClass.isInstance(beanObject)) {
                result = beanClass.cast(beanObject);
            } else {
                throw new IllegalArgumentException("could not lookup bean for class " + beanClass.getName()
                        + ", retieved object is not an instance of " + beanClass.getName());
            }
        } catch (final NamingException e) {
            // NamingException is wrapped as unchecked, so callers need no checked-exception
            // handling.
            throw new IllegalArgumentException("could not lookup bean for class " + beanClass.getName(), e);
        }
        return result;
    }
}
