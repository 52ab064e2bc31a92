/*
 * JPA static metamodel for the CentralExport entity, giving type-safe attribute handles for
 * Criteria queries on top of those inherited from AbstractCentralImportExport_. The JPA provider
 * assigns these static fields when the persistence unit starts, so they are null before then. Each
 * field's name and type must match the matching persistent attribute of CentralExport.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * This class is used for defining the static JPA2 Criteria metamodel.
 */
@StaticMetamodel(CentralExport.class)
@SuppressFBWarnings({ "UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD" })
public class CentralExport_
    extends AbstractCentralImportExport_
{
    public static volatile SingularAttribute<CentralExport, Long> centralExportEntryId;
    // Typed with the enum itself, whose stored values pass through the auto-applied
    // CentralExportProgressStateConverter.
    public static volatile SingularAttribute<CentralExport, CentralExportProgressState> progressState;
    public static volatile SingularAttribute<CentralExport, Customer> customer;
    public static volatile SingularAttribute<CentralExport, Boolean> dataMigrated;
    public static volatile SingularAttribute<CentralExport, Long> appBinaryTransferCount;
    public static volatile SingularAttribute<CentralExport, Long> documentBinaryTransferCount;
    public static volatile SingularAttribute<CentralExport, Long> androidDeviceTotalCount;
    public static volatile SingularAttribute<CentralExport, Long> iosDeviceTotalCount;
    public static volatile SingularAttribute<CentralExport, Long> macOsDeviceTotalCount;
    public static volatile SingularAttribute<CentralExport, Long> windowsDeviceTotalCount;
    public static volatile SingularAttribute<CentralExport, Long> chromeDeviceTotalCount;

}
