package com.dalvavio.mobilecontrol.server.commons.centralexport;

import com.dalvavio.mobilecontrol.server.commons.centralexport.devicemapping.CentralExportDeviceMapping;
import com.dalvavio.mobilecontrol.server.commons.cluster.NodeInformation;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.HasOwner;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.eventhistory.EventHistory;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.jpa.Base;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystem;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.MdmUser;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.failedlogin.FailedLogin;
import com.dalvavio.mobilecontrol.server.commons.privacyevent.PrivacyEvent;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.taskbundle.TaskBundleTransition;
import com.dalvavio.mobilecontrol.server.commons.user.external.ExternalUser;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import javax.enterprise.context.spi.CreationalContext;
import javax.enterprise.inject.spi.Bean;
import javax.enterprise.inject.spi.BeanManager;
import javax.naming.InitialContext;

import org.hibernate.EmptyInterceptor;
import org.hibernate.type.Type;
import org.jboss.logging.Logger;

/**
 * Rejects saves, updates and deletes of customer-owned entities while the customer property
 * centralexport.migrationlock is true; throwing from the callbacks aborts the flush.
 */
public class CentralExportWriteLockInterceptorHibernate extends EmptyInterceptor {

    private static final long serialVersionUID = -8922206611779179979L;

    /**
     * Logger.
     */
    private static final Logger LOGGER = Logger.getLogger(CentralExportWriteLockInterceptorHibernate.class);

    /**
     * this list contains all objects allowed to save while migration lock is
     * active on customer
     */
    static final List<Class<?>> ALLOWED_SAVE = Arrays.asList(NodeInformation.class, MdmSystem.class, MdmUser.class,
                    CentralExport.class, CentralExportDeviceMapping.class, Device.class, EventHistory.class, FailedLogin.class, 
                    Transition.class, TaskBundleTransition.class, PrivacyEvent.class);
    
    /**
     * this list contains all objects allowed to delete while migration lock is
     * active on customer
     */
    static final List<Class<?>> ALLOWED_DEL = Arrays.asList(Device.class, Transition.class, TaskBundleTransition.class, CentralExport.class, ExternalUser.class);

    /**
     * this interceptor is not created by CDI, so the beans are looked up
     * in the constructor
     */
    private transient CustomerDAO customerDAO;
    /**
     * Both fields stay null if the lookup in the constructor fails, and the callbacks will then
     * throw NullPointerException unless the setters are used.
     */
    private transient SystemProperties systemProperties;

    public CentralExportWriteLockInterceptorHibernate() {

        try {
            // look up the beans through the CDI BeanManager
            InitialContext initialContext = new InitialContext();
            // Hibernate creates this interceptor itself, so CDI beans must be fetched by JNDI here
            // instead of injected.
            BeanManager beanManager = (BeanManager) initialContext.lookup("java:comp/BeanManager");
            Set<Bean<?>> embeans = beanManager.getBeans(CustomerDAO.class, new Annotation[0]);
            Bean<?> bean = beanManager.resolve(embeans);
            CreationalContext<?> creationalContext = beanManager.createCreationalContext(bean);
            customerDAO = (CustomerDAO) beanManager.getReference(bean, CustomerDAO.class,
                            creationalContext);
            // lookup for system properties now
            embeans = beanManager.getBeans(SystemProperties.class, new Annotation[0]);
            bean = beanManager.resolve(embeans);
            systemProperties = (SystemProperties) beanManager.getReference(bean, SystemProperties.class,
                    creationalContext);
        } catch (Exception e) {
            // Failure is only logged, so the interceptor still constructs.
            LOGGER.error("Error while resolving bean from initialContext");
            LOGGER.debug(e);
        }
    }

    /**
     * Called when a modified entity is flushed.
     */
    @Override
    public boolean onFlushDirty(final Object entity, final Serializable id,
            final Object[] currentState, final Object[] previousState,
            final String[] propertyNames, final Type[] types) {

        // allow updates in central backend
        if (systemProperties.isCentralBackend())  {
            // The central backend skips every lock check for updates and saves; deletes have no
            // such bypass.
            return super.onFlushDirty(entity, id, currentState, previousState, propertyNames, types);
        }

        if (entity instanceof HasOwner) {
            Customer customer = ((HasOwner) entity).getCustomer();
            try {
                // The lock is read per flushed entity, so every owned dirty entity costs one
                // property lookup.
                String lock = customerDAO.getCustomerPropertyValue(customer.getCustomerId(), "centralexport.migrationlock");
                if (BooleanParser.isValueTrue(lock) && isObjectLockedForSave(entity)) {
                    LOGGER.debug("Roll back transaction, because customer is in migration mode and tryed to modify " + entity.getClass().getSimpleName());
                    throw new CentralExportMigrationLockException(entity.getClass());
                }
                return super.onFlushDirty(entity, id, currentState, previousState, propertyNames, types);
            } catch (ObjectNotFoundException e) {
                return super.onFlushDirty(entity, id, currentState, previousState, propertyNames, types);
            }
        } else {
            return super.onFlushDirty(entity, id, currentState, previousState, propertyNames, types);
        }
    }

    /**
     * Called when an entity is saved.
     */
    @Override
    public boolean onSave(final Object entity, final Serializable id, final Object[] state,
            final String[] propertyNames, final Type[] types) {

        // allow updates in central backend
        if (systemProperties.isCentralBackend())  {
            // Same bypass as for updates: saves in the central backend are never locked.
            return super.onSave(entity, id, state, propertyNames, types);
        }
        
        if (entity instanceof HasOwner) {
            Customer customer = ((HasOwner) entity).getCustomer();
            try {
                // A missing customer or property counts as unlocked, as in onFlushDirty.
                String lock = customerDAO.getCustomerPropertyValue(customer.getCustomerId(), "centralexport.migrationlock");
                if (BooleanParser.isValueTrue(lock) && isObjectLockedForSave(entity)) {
                    LOGGER.debug("Roll back transaction, because customer is in migration mode and tryed to save " + entity.getClass().getSimpleName());
                    throw new CentralExportMigrationLockException(entity.getClass());
                }
                return super.onSave(entity, id, state, propertyNames, types);
            } catch (ObjectNotFoundException e) {
                return super.onSave(entity, id, state, propertyNames, types);
            }
        } else {
            return super.onSave(entity, id, state, propertyNames, types);
        }
    }

    @Override
    public void onDelete(final Object entity, final Serializable id, final Object[] state, final String[] propertyNames, final Type[] types) {
        if (entity instanceof HasOwner) {
            Customer customer = ((HasOwner) entity).getCustomer();
            try {
                String lock = customerDAO.getCustomerPropertyValue(customer.getCustomerId(), "centralexport.migrationlock");
                // Deletes use their own narrower list, ALLOWED_DEL, plus the "Migration" modifier
                // check.
                if (BooleanParser.isValueTrue(lock) && !isAllowedByModifier(entity) && !isDeleteAllowedByExclusion(entity.getClass())) {
                    LOGGER.debug("Roll back transaction, because customer is in migration mode and tryed to delete " + entity.getClass().getSimpleName());
                    throw new CentralExportMigrationLockException(entity.getClass());
                } else {
                    super.onDelete(entity, id, state, propertyNames, types);
                }
            } catch (ObjectNotFoundException e) {
                super.onDelete(entity, id, state, propertyNames, types);
            }
        } else {
            super.onDelete(entity, id, state, propertyNames, types);
        }
    }

    /**
     * Identify if given object is locked for saving (create/update)
     * 
     * @param entity
     * @return true if it is locked, else false
     */
    @SuppressWarnings("deprecation")
    boolean isObjectLockedForSave(Object entity) {
        // entities modified by "Migration" are not locked
        if (isAllowedByModifier(entity)) {
            return false;
        }

        // if class is in exclusion list return false
        if (isSaveAllowedByExclusion(entity.getClass())) {
            return false;
        }

        // default entity is locked for saving while customer in migration mode
        return true;
    }

    /**
     * returns true if the entity was last updated by "Migration" and therefor
     * editing entity is allowed
     * 
     * @param entity
     */
    @SuppressWarnings("deprecation")
    boolean isAllowedByModifier(Object entity) {
        if(entity instanceof Base) {
          Base base = (Base) entity;
          // Only the updatedBy field of Base entities counts; other entities are never allowed by
          // modifier.
          return "Migration".equals(base.getUpdatedBy());
        }
        return false;
    }

    /**
     * returns true if class of given PersistenObject is allowed by given
     * exclusionList
     * 
     * @param exclusions
     * @param clazz
     */
    boolean isAllowedByExclusion(List<Class<?>> exclusions, Class<?> clazz) {
        // Exact class match first; otherwise a subclass of a listed class such as a Device subtype
        // is also allowed.
        if (exclusions.contains(clazz)) {
            return true;
        }
        return isSuperClassOfExcluded(exclusions, clazz);
    }

    boolean isSaveAllowedByExclusion(Class<?> clazz) {
        return isAllowedByExclusion(ALLOWED_SAVE, clazz);
    }

    boolean isDeleteAllowedByExclusion(Class<?> clazz) {
        return isAllowedByExclusion(ALLOWED_DEL, clazz);
    }

    /**
     * Checks all super classes of the given Class, if one of it is configured in
     * the given excludeList.
     * 
     * @param exclusions
     * @param clazz
     */
    boolean isSuperClassOfExcluded(List<Class<?>> exclusions, Class<?> clazz) {
        Class<?> superClazz = clazz.getSuperclass();

        // Recursion stops at Object; a null superclass, as for an interface or primitive, would
        // fail equals with NullPointerException on the next step.
        if (Object.class.equals(superClazz)) {
            // clazz does not extend any class, return false
            return false;
        } else if (exclusions.contains(superClazz)) {
            return true;
        } else {
            return isSuperClassOfExcluded(exclusions, superClazz);
        }
    }


    /**
     * Sets the systemProperties.
     */
    public void setSystemProperties(SystemProperties systemProperties) {
        // Allows the interceptor to run with supplied beans when the JNDI lookup is not available.
        this.systemProperties = systemProperties;
    }


    /**
     * Sets the customerDAO.
     */
    public void setCustomerDAO(CustomerDAO customerDAO) {
        this.customerDAO = customerDAO;
    }

}
