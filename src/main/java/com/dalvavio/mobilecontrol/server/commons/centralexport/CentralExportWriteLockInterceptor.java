/*
 * Blocks database writes for any customer whose "centralexport.migrationlock" customer property is
 * true. It does this by hooking Hibernate's flush-dirty, save and delete callbacks and throwing
 * CentralExportMigrationLockException. The constructor resolves CustomerDAO and SystemProperties
 * by hand through the CDI BeanManager found in JNDI, and the setters can replace both. Each
 * callback acts only on entities implementing HasOwner. It reads the lock flag for the owner's
 * customer, then asks isObjectLocked (save and update) or the modifier and delete-exclusion checks
 * (delete) whether the change may pass. Owned entities pass unchecked when the flag lookup throws
 * ObjectNotFoundException.
 */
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
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;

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

public class CentralExportWriteLockInterceptor extends EmptyInterceptor {

    private static final long serialVersionUID = -8922206611779179979L;

    private static final Logger LOGGER = Logger.getLogger( CentralExportWriteLockInterceptor.class );

    /**
     * Entity classes whose save or update is never blocked by the lock; isSubClassOfExcluded also
     * matches a class that has one of these above it, such as a runtime subclass of Device.
     */
    private static final List<Class<?>> EXCLUSIONS_SAVE = Arrays.asList( NodeInformation.class, MdmSystem.class,
            MdmUser.class, CentralExport.class, CentralExportDeviceMapping.class, Device.class, EventHistory.class );

    /**
     * Entity classes whose deletion stays allowed while the lock is on; consulted only after the
     * "Migration" modifier test has failed.
     */
    private static final List<Class<?>> EXCLUSIONS_DEL = Arrays.asList( Device.class, Transition.class );

    /**
     * Transition types that isObjectLocked lets through during the lock, e.g. a Transition of type
     * wipe passes, while one of a type not listed here is blocked unless an earlier check already
     * allowed it.
     */
    private static final List<TransitionType> ALLOWED_TRANSITION_TYPES =
            Arrays.asList( TransitionType.container_lock, TransitionType.decommission, TransitionType.decommission_smsec,
                    TransitionType.locate, TransitionType.lock, TransitionType.migrate_device, TransitionType.sync,
                    TransitionType.wipe );

    /**
     * Transient because Hibernate interceptors are Serializable, so these container references are
     * not written out with the interceptor.
     */
    private transient CustomerDAO customerDAO;

    private transient SystemProperties systemProperties;

    public CentralExportWriteLockInterceptor() {

        try {
            InitialContext initialContext = new InitialContext();
            // Looks up the container's BeanManager under the standard JNDI name, then resolves
            // each bean by type with no qualifiers.
            BeanManager beanManager = (BeanManager) initialContext.lookup( "java:comp/BeanManager" );

            Set<Bean<?>> beans = beanManager.getBeans( CustomerDAO.class, new Annotation[] {} );
            Bean<?> bean = beanManager.resolve( beans );
            // One creational context is created here and reused for the SystemProperties reference
            // below.
            CreationalContext<?> creationalContext = beanManager.createCreationalContext( bean );
            customerDAO = (CustomerDAO) beanManager.getReference( bean, CustomerDAO.class, creationalContext );

            beans = beanManager.getBeans( SystemProperties.class, new Annotation[] {} );
            bean = beanManager.resolve( beans );
            systemProperties = (SystemProperties) beanManager.getReference( bean, SystemProperties.class, creationalContext );
        }
        catch ( Exception e ) {
            // On any failure only an error is logged, with the exception itself at debug level;
            // fields not yet assigned stay null until a setter supplies them.
            LOGGER.error( "Error while resolving bean from initialContext" );
            LOGGER.debug( e );
        }
    }

    @Override
    public boolean onFlushDirty( Object entity, Serializable id, Object[] currentState, Object[] previousState, String[] propertyNames, Type[] types ) {
        // On the central backend updates are never checked against the lock.
        if ( systemProperties.isCentralBackend() ) {
            return super.onFlushDirty( entity, id, currentState, previousState, propertyNames, types );
        }

        if ( entity instanceof HasOwner ) {
            HasOwner hasOwner = (HasOwner) entity;
            Customer customer = hasOwner.getCustomer();
            try {
                // The flag is read through customerDAO for every dirty owned entity at flush,
                // keyed by the owner's customer id.
                String lock = customerDAO.getCustomerPropertyValue( customer.getCustomerId(), "centralexport.migrationlock" );
                if ( BooleanParser.isValueTrue( lock ) ) {
                    // With the flag true, e.g. an owned entity whose class is outside
                    // EXCLUSIONS_SAVE and whose updatedBy is not "Migration" is blocked, while a
                    // Device passes.
                    if ( isObjectLocked( entity ) ) {
                        LOGGER.debug( "Roll back transaction, because customer is in migration mode and tryed to modify " + entity.getClass().getSimpleName() );
                        // Unchecked, since the overridden method declares no exceptions, so it
                        // propagates out of the flush and aborts it.
                        throw new CentralExportMigrationLockException( entity.getClass() );
                    }
                }
                return super.onFlushDirty( entity, id, currentState, previousState, propertyNames, types );
            }
            catch ( ObjectNotFoundException e ) {
                return super.onFlushDirty( entity, id, currentState, previousState, propertyNames, types );
            }
        }
        // EmptyInterceptor returns false, telling Hibernate the entity state was not modified.
        return super.onFlushDirty( entity, id, currentState, previousState, propertyNames, types );
    }

    @Override
    public boolean onSave( Object entity, Serializable id, Object[] state, String[] propertyNames, Type[] types ) {
        // Same rule as onFlushDirty: saves on the central backend are never checked.
        if ( systemProperties.isCentralBackend() ) {
            return super.onSave( entity, id, state, propertyNames, types );
        }

        if ( entity instanceof HasOwner ) {
            HasOwner hasOwner = (HasOwner) entity;
            Customer customer = hasOwner.getCustomer();
            try {
                // The lock flag is looked up again for each saved entity; nothing is cached
                // between calls.
                String lock = customerDAO.getCustomerPropertyValue( customer.getCustomerId(), "centralexport.migrationlock" );
                if ( BooleanParser.isValueTrue( lock ) ) {
                    if ( isObjectLocked( entity ) ) {
                        LOGGER.debug( "Roll back transaction, because customer is in migration mode and tryed to save " + entity.getClass().getSimpleName() );
                        throw new CentralExportMigrationLockException( entity.getClass() );
                    }
                }
                return super.onSave( entity, id, state, propertyNames, types );
            }
            catch ( ObjectNotFoundException e ) {
                return super.onSave( entity, id, state, propertyNames, types );
            }
        }
        return super.onSave( entity, id, state, propertyNames, types );
    }

    @Override
    public void onDelete( Object entity, Serializable id, Object[] state, String[] propertyNames, Type[] types ) {
        // Unlike saves and updates, deletes are checked even on the central backend.
        if ( entity instanceof HasOwner ) {
            HasOwner hasOwner = (HasOwner) entity;
            Customer customer = hasOwner.getCustomer();
            try {
                String lock = customerDAO.getCustomerPropertyValue( customer.getCustomerId(), "centralexport.migrationlock" );
                if ( BooleanParser.isValueTrue( lock ) ) {
                    // A delete passes when updatedBy is "Migration" or the class matches a delete
                    // exclusion; transition types play no part here.
                    if ( !isAllowedByModifier( entity ) ) {
                        if ( !isDeleteAllowedByExclusion( entity.getClass() ) ) {
                            LOGGER.debug( "Roll back transaction, because customer is in migration mode and tryed to delete " + entity.getClass().getSimpleName() );
                            throw new CentralExportMigrationLockException( entity.getClass() );
                        }
                    }
                }
                super.onDelete( entity, id, state, propertyNames, types );
            }
            catch ( ObjectNotFoundException e ) {
                super.onDelete( entity, id, state, propertyNames, types );
            }
        }
        else {
            super.onDelete( entity, id, state, propertyNames, types );
        }
    }

    /**
     * This method checks if the object is locked against changes during migration.
     *
     * @param entity
     *         the entity which are verify
     *
     * @return true when object are locked
     */
    private boolean isObjectLocked( Object entity ) {
        // Any single match unlocks the entity, so the order of these checks only decides which one
        // answers first.
        if ( isAllowedByModifier( entity ) ) {
            return false;
        }
        if ( isSaveAllowedByExclusion( entity.getClass() ) ) {
            return false;
        }
        if ( entity instanceof Transition ) {
            Transition transition = (Transition) entity;
            if ( ALLOWED_TRANSITION_TYPES.contains( transition.getTransitionType() ) ) {
                return false;
            }
        }
        return true;
    }

    /**
     * True only for entities extending Base whose updatedBy equals "Migration" exactly; case
     * matters and a null updatedBy gives false.
     */
    private boolean isAllowedByModifier( Object entity ) {
        if ( entity instanceof Base ) {
            Base base = (Base) entity;
            if ( "Migration".equals( base.getUpdatedBy() ) ) {
                return true;
            }
        }
        return false;
    }

    /**
     * Tries an exact class match in the given list first, then walks up the superclass chain.
     */
    private boolean isAllowedByExclusion( List<Class<?>> exclusions, Class<?> clazz ) {
        if ( exclusions.contains( clazz ) ) {
            return true;
        }
        return isSubClassOfExcluded( clazz );
    }

    private boolean isSaveAllowedByExclusion( Class<?> clazz ) {
        return isAllowedByExclusion( EXCLUSIONS_SAVE, clazz );
    }

    private boolean isDeleteAllowedByExclusion( Class<?> clazz ) {
        return isAllowedByExclusion( EXCLUSIONS_DEL, clazz );
    }

    private boolean isSubClassOfExcluded( Class<?> clazz ) {
        // Recurses up getSuperclass() and returns false once the parent is Object; e.g. for a
        // class C extending Device, the first step finds Device in EXCLUSIONS_SAVE and returns
        // true.
        Class<?> superClazz = clazz.getSuperclass();
        if ( Object.class.equals( superClazz ) ) {
            return false;
        }
        if ( EXCLUSIONS_SAVE.contains( superClazz ) ) {
            return true;
        }
        return isSubClassOfExcluded( superClazz );
    }

    /**
     * Replaces the reference resolved in the constructor, e.g. when the JNDI lookup failed.
     */
    public void setSystemProperties( SystemProperties systemProperties ) {
        this.systemProperties = systemProperties;
    }

    public void setCustomerDAO( CustomerDAO customerDAO ) {
        this.customerDAO = customerDAO;
    }

}
