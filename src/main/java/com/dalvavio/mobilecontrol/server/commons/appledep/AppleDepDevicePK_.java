package com.dalvavio.mobilecontrol.server.commons.appledep;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * The metamodel is declared for AppleDepDevicePK, and its attributes are typed on
 * AppleDepDevicePK. They are filled in by the persistence provider at startup.
 */
@StaticMetamodel(AppleDepDevicePK.class)
@SuppressFBWarnings(value = {"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD","UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class AppleDepDevicePK_ {

    public static volatile SingularAttribute<AppleDepDevicePK, String> serialNumber;
    public static volatile SingularAttribute<AppleDepDevicePK, Customer> customer;
}
