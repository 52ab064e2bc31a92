/*
 * Static JPA metamodel for Base, filled by the provider at startup. Entity metamodels such as
 * InstalledAppInfo_ extend it, so criteria queries can reach the version and audit attributes of
 * any subclass.
 */
package com.dalvavio.mobilecontrol.server.commons.jpa;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * Static JPA2 Metamodel class for the base entity.
 */
@StaticMetamodel(Base.class)
@SuppressFBWarnings(value = {"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD","UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class Base_
{
    public static volatile SingularAttribute<Base,Long> tan;
    public static volatile SingularAttribute<Base, Date> updateDate;
    public static volatile SingularAttribute<Base, Date> insertDate;
    public static volatile SingularAttribute<Base,String>       insertedBy;
    public static volatile SingularAttribute<Base,String>       updatedBy;
}
