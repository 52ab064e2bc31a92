/*
 * Static JPA metamodel for ScanResult, filled in by the provider and used to name its attributes
 * in criteria queries. scanDetails is a SetAttribute, the entry criteria joins from a result to
 * its details go through, and the transient scanSettings has no entry.
 */
package com.dalvavio.mobilecontrol.server.commons.device.scanresult;

import com.dalvavio.mobilecontrol.server.commons.jpa.Base_;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Date;

import javax.persistence.metamodel.SetAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(ScanResult.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class ScanResult_ extends Base_ {

    public static volatile SingularAttribute<ScanResult, Long> scanResultId;

    public static volatile SingularAttribute<ScanResult, Date> scanDate;

    public static volatile SingularAttribute<ScanResult, Long> suspiciousCount;
    public static volatile SingularAttribute<ScanResult, Long> maliciousCount;
    public static volatile SingularAttribute<ScanResult, Long> puaCount;
    public static volatile SingularAttribute<ScanResult, Long> lowReputationCount;

    public static volatile SetAttribute<ScanResult, ScanDetail> scanDetails;

}
