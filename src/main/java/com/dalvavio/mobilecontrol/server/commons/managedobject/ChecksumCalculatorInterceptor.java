package com.dalvavio.mobilecontrol.server.commons.managedobject;

import java.io.Serializable;

import javax.interceptor.AroundInvoke;
import javax.interceptor.InvocationContext;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Interceptor that stamps the modifier and refreshes the checksum before a save, and skips the
 * save when nothing changed.
 */
public class ChecksumCalculatorInterceptor implements Serializable {

    private static final long serialVersionUID = 1892570926406835306L;

    private static final Logger LOGGER = Logger.getLogger(ChecksumCalculatorInterceptor.class);

    @AroundInvoke
    // this interceptor expects the first parameter to be a ManagedObject.
    // the second parameter has to be a modifier (String). This represents the user who modifies the ManagedObject.
    // if the ManagedObject has an object id, the modifier will be saved in the updated by column.
    // if not, the modifier will be saved in the inserted by column.
    // if neither the checksum nor the version changed, the call is skipped.
    public Object onSaveManagedObject(final InvocationContext ic) throws Exception {
        Object returner;
        LOGGER.debug("onSaveManagedObject()");
        final Object[] parameters = ic.getParameters();
        // Fewer than two parameters means the intercepted method cannot follow the contract, so
        // the call is rejected before proceeding.
        if (parameters == null || parameters.length < 2) {
            LOGGER.fatal("called method does not have enough parameters");
            throw new IllegalAccessException("called method does not have enough parameters");
        }
        final Object managedObjectParameter = parameters[0];
        if (!(managedObjectParameter instanceof ManagedObject)) {
            LOGGER.fatal("the first parameter is not an instance of managed object");
            throw new IllegalAccessException("the first parameter is not an instance of managed object");
        }
        final Object modifierParameter = parameters[1];
        if (!(modifierParameter instanceof String)) {
            LOGGER.fatal("the second parameter is not an instance of String");
            throw new IllegalAccessException("the second parameter is not an instance of String");
        }
        final ManagedObject managedObject = (ManagedObject) managedObjectParameter;
        final String modifier = (String) modifierParameter;
        // Kept so the checksum can be restored if the save fails, leaving the object as it was.
        final String checksumOriginal = managedObject.getChecksum();
        final String checksum = ManagedObjectUtils
            .calculateObjectChecksum(managedObject);
        // A version change forces a save even when the checksum is unchanged.
        final boolean versionChange = !StringUtils.equals(managedObject.getVersion(),
                                                          managedObject.getVersionBeforeModification());

        if (!checksum.equals(managedObject.getChecksum()) || versionChange) {
            // A null id marks a new object, so the modifier goes to inserted by; otherwise to
            // updated by.
            if(managedObject.getManagedObjectId() == null) {
                managedObject.setInsertedBy(modifier);
            }
            else {
                managedObject.setUpdatedBy(modifier);
            }
            managedObject.setChecksum(checksum);
            try {
                returner = ic.proceed();
                return returner;
            } catch (Exception e) {
                managedObject.setChecksum(checksumOriginal);
                throw e;
            }
        } else {
            LOGGER.debug(managedObject + " does not have changed, cancel save procedure");
            // A skipped save returns null instead of the method's normal result; callers must
            // allow for that.
            return null;
        }
    }

}
