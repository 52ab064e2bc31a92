/*
 * Gives typed handles to CentralImport's attributes for criteria queries; the persistence provider
 * fills these static fields, and the inherited handles come from AbstractCentralImportExport_.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(value = CentralImport.class)
@SuppressFBWarnings(value = {
    "UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD",
    "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"
})
public class CentralImport_ extends AbstractCentralImportExport_
{
    // Each field name must match the entity attribute it stands for.
    public static volatile SingularAttribute<CentralImport, Long> centralImportEntryId;
    public static volatile SingularAttribute<CentralImport, CentralImportProgressState> progressState;
    public static volatile SingularAttribute<CentralImport, Customer> customer;
}
