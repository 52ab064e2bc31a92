/*
 * JPA static metamodel for the composite key ManagedObjectPropertyPK. The provider fills these
 * fields at startup so that Criteria queries can name propertyKey and managedObjectId type-safely;
 * until then they are null.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(ManagedObjectPropertyPK.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD",
                     "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"
})
public class ManagedObjectPropertyPK_
{
    public static volatile SingularAttribute<ManagedObjectPropertyPK, String> propertyKey;
    public static volatile SingularAttribute<ManagedObjectPropertyPK, Long> managedObjectId;
}
