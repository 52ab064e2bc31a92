package com.dalvavio.mobilecontrol.server.commons.appledep;

import com.dalvavio.mobilecontrol.server.commons.assignedobject.ActiveAssignedObject;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * The metamodel is declared for ActiveAssignedObject, but its attributes are typed on
 * AppleDepDevicePK. They are filled in by the persistence provider at startup.
 */
@StaticMetamodel(ActiveAssignedObject.class)
@SuppressFBWarnings(value = {"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD","UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class AppleDepDevicePK_ {

    public static volatile SingularAttribute<AppleDepDevicePK, String> serialNumber;
    public static volatile SingularAttribute<AppleDepDevicePK, Customer> customer;
}
