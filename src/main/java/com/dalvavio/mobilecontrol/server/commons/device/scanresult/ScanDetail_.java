/*
 * Static JPA metamodel for ScanDetail: the provider assigns each field at startup, and criteria
 * queries use them as type-checked references to ScanDetail's persistent attributes. The derived
 * creation date and combined identifier are not mapped and have no entry here.
 */
package com.dalvavio.mobilecontrol.server.commons.device.scanresult;

import com.dalvavio.mobilecontrol.server.commons.jpa.Base_;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(ScanDetail.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class ScanDetail_ extends Base_ {

    // Each field name must match a ScanDetail field name for the provider to fill it; an unmatched
    // one stays null.
    public static volatile SingularAttribute<ScanDetail, Long> scanDetailId;

    public static volatile SingularAttribute<ScanDetail, String> name;
    public static volatile SingularAttribute<ScanDetail, String> identifier;
    public static volatile SingularAttribute<ScanDetail, String> version;
    public static volatile SingularAttribute<ScanDetail, String> threatName;
    public static volatile SingularAttribute<ScanDetail, String> threatId;

    public static volatile SingularAttribute<ScanDetail, ThreatType> threatType;
    public static volatile SingularAttribute<ScanDetail, String> threatLink;

    public static volatile SingularAttribute<ScanDetail, Date> addedToQuarantine;

    public static volatile SingularAttribute<ScanDetail, ScanResult> scanResult;

}
