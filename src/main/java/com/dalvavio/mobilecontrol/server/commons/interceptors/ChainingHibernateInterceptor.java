/*
 * Combines several Hibernate interceptors into one, so a session that takes a single interceptor
 * still reaches each of them. The constructor builds every class in the static
 * hibernateInterceptors list through its public no-argument constructor and keeps the instances in
 * interceptorChain. When the backend runs centrally, it drops those that report they are not fit
 * for cloud operation. Each lifecycle callback is then forwarded to the chain in list order, and
 * boolean callbacks OR their results together. Every chaining instance creates its own interceptor
 * instances, so state kept by a member interceptor belongs to that chain alone.
 */
package com.dalvavio.mobilecontrol.server.commons.interceptors;

import com.dalvavio.mobilecontrol.server.commons.auditlog.AuditLogHibernateInterceptor;
import com.dalvavio.mobilecontrol.server.commons.centralexport.CentralExportWriteLockInterceptorHibernate;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.function.BinaryOperator;

import javax.enterprise.context.spi.CreationalContext;
import javax.enterprise.inject.spi.Bean;
import javax.enterprise.inject.spi.BeanManager;
import javax.naming.InitialContext;

import org.hibernate.EmptyInterceptor;
import org.hibernate.Interceptor;
import org.hibernate.Transaction;
import org.hibernate.type.Type;
import org.jboss.logging.Logger;

/**
 * Chaining Hibernate Interceptor can be used to chain other hibernate interceptors.
 * <p>
 * Add interceptor classes to the static list hibernateInterceptors and they will be instantiated
 * when a new ChainingHibernateInterceptor is created.
 */
@SuppressWarnings("squid:S1698")
public class ChainingHibernateInterceptor extends EmptyInterceptor {

    private static final long serialVersionUID = 673984032668705340L;
    private static final Logger LOGGER = Logger.getLogger(ChainingHibernateInterceptor.class);

    /**
     * Implemented by a chained interceptor that can say whether it should run when the backend is
     * central; interceptors that do not implement it are always kept.
     */
    @FunctionalInterface
    public interface IsCloudEnabled {
        boolean isCloudEnabled();
    }

    /**
     * Combines callback results as a logical OR: once a result is true it stays true, so false,
     * true, false reduce to true. With the identity false, an empty chain yields false. The
     * reduction still consumes every element, so each interceptor is called even after one has
     * returned true.
     */
    private transient BinaryOperator<Boolean> booleanReducer =
            (result, value) -> {
                if (result) {
                    return result;
                } else {
                    return value;
                }
            };

    /**
     * This order is the order in which interceptors are built and called. Each class needs a
     * public no-argument constructor because instances are created reflectively.
     */
    private static List<Class<? extends Interceptor>> hibernateInterceptors = Arrays.asList(
            AuditLogHibernateInterceptor.class,
            NotifyWorkerInterceptor.class,
            CentralExportWriteLockInterceptorHibernate.class
    );
    private transient List<Interceptor> interceptorChain = new ArrayList<>();

    /**
     * Reads the cloud flag from the container. If that lookup fails, the backend counts as not
     * central, so no interceptor is filtered out.
     */
    public ChainingHibernateInterceptor() {
        this(isSmcRunningInCloud());
    }

    public ChainingHibernateInterceptor(boolean smcRunningInCloud) {
        for (Class<? extends Interceptor> interceptorClass : hibernateInterceptors) {
            try {
                // A class that cannot be instantiated is logged and left out, so the chain carries
                // on with the rest instead of the constructor throwing.
                Interceptor interceptor = interceptorClass.getConstructor().newInstance();
                // Skipped only when all three hold: the interceptor implements IsCloudEnabled, the
                // backend is central, and it reports false. Outside the cloud every instantiated
                // interceptor is kept.
                if (interceptor instanceof IsCloudEnabled &&
                        smcRunningInCloud &&
                        !((IsCloudEnabled) interceptor).isCloudEnabled()) {
                    continue;
                }
                interceptorChain.add(interceptor);
            } catch (
                    InstantiationException |
                            IllegalAccessException |
                            IllegalArgumentException |
                            InvocationTargetException |
                            NoSuchMethodException | SecurityException e) {
                LOGGER.error("Could not instantiate hibernate interceptor", e);
            }
        }
    }

    /**
     * Resolves the SystemProperties bean through the BeanManager bound in JNDI instead of through
     * injection. Any failure, including a missing or ambiguous bean, is logged and gives false.
     */
    private static boolean isSmcRunningInCloud() {
        try {
            InitialContext initialContext = new InitialContext();
            BeanManager beanManager = (BeanManager) initialContext.lookup("java:comp/BeanManager");
            Set<Bean<?>> embeans = beanManager.getBeans(SystemProperties.class, new Annotation[]{});
            Bean<?> bean = beanManager.resolve(embeans);
            CreationalContext<?> creationalContext = beanManager.createCreationalContext(bean);
            SystemProperties systemProperties =
                    (SystemProperties) beanManager.getReference(bean, SystemProperties.class, creationalContext);
            return systemProperties.isCentralBackend();
        } catch (Exception e) {
            LOGGER.error("Could not lookup system properties", e);
        }
        return false;
    }

    @Override
    public boolean onLoad(Object entity, Serializable id, Object[] state, String[] propertyNames, Type[] types) {
        // True tells Hibernate that at least one chained interceptor modified the loaded state
        // array.
        return interceptorChain.stream()
                               .map(i -> i.onLoad(entity, id, state, propertyNames, types))
                               .reduce(false, booleanReducer);
    }

    @Override
    public boolean onFlushDirty(
            Object entity,
            Serializable id,
            Object[] currentState,
            Object[] previousState,
            String[] propertyNames,
            Type[] types
    ) {
        // True tells Hibernate that at least one interceptor modified currentState; every
        // interceptor sees the same arrays, so later ones observe earlier changes.
        return interceptorChain.stream()
                               .map(i -> i.onFlushDirty(entity, id, currentState, previousState, propertyNames, types))
                               .reduce(false, booleanReducer);
    }

    @Override
    public boolean onSave(Object entity, Serializable id, Object[] state, String[] propertyNames, Type[] types) {
        return interceptorChain.stream()
                               .map(i -> i.onSave(entity, id, state, propertyNames, types))
                               .reduce(false, booleanReducer);
    }

    @Override
    public void onDelete(Object entity, Serializable id, Object[] state, String[] propertyNames, Type[] types) {
        // Void callbacks are forwarded to each interceptor in list order; an exception from one
        // stops the remaining interceptors from being called.
        interceptorChain.stream()
                        .forEach(i -> i.onDelete(entity, id, state, propertyNames, types));
    }

    @Override
    public void onCollectionRecreate(Object collection, Serializable key) {
        interceptorChain.stream().forEach(i -> i.onCollectionRecreate(collection, key));
    }

    @Override
    public void onCollectionRemove(Object collection, Serializable key) {
        interceptorChain.stream().forEach(i -> i.onCollectionRemove(collection, key));
    }

    @Override
    public void onCollectionUpdate(Object collection, Serializable key) {
        interceptorChain.stream().forEach(i -> i.onCollectionUpdate(collection, key));
    }

    @Override
    public void preFlush(Iterator entities) {
        // All interceptors receive the same Iterator instance.
        interceptorChain.stream().forEach(i -> i.preFlush(entities));
    }

    @Override
    public void postFlush(Iterator entities) {
        interceptorChain.stream().forEach(i -> i.postFlush(entities));
    }

    @Override
    public void afterTransactionBegin(Transaction tx) {
        interceptorChain.stream().forEach(i -> i.afterTransactionBegin(tx));
    }

    @Override
    public void beforeTransactionCompletion(Transaction tx) {
        interceptorChain.stream().forEach(i -> i.beforeTransactionCompletion(tx));
    }

    @Override
    public void afterTransactionCompletion(Transaction tx) {
        interceptorChain.stream().forEach(i -> i.afterTransactionCompletion(tx));
    }

    /**
     * Returns the live list, not a copy, so changes made through it alter which interceptors
     * receive later callbacks.
     */
    public List<Interceptor> getInterceptorChain() {
        return interceptorChain;
    }
}
