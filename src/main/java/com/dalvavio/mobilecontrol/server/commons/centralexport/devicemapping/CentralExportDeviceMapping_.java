/*
 * Static JPA metamodel for CentralExportDeviceMapping. The provider fills each public static
 * attribute at startup, and criteria queries use these attributes to name entity fields with
 * checked types instead of strings. The fields are never assigned in code and stay null until the
 * provider sets them. That is why the two FindBugs warnings about unwritten and unused fields are
 * suppressed. Attributes inherited from the superclass come from Base_.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport.devicemapping;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.jpa.Base_;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel( CentralExportDeviceMapping.class )
@SuppressFBWarnings( { "UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD" } )
public class CentralExportDeviceMapping_ extends Base_
{
    public volatile static SingularAttribute<CentralExportDeviceMapping, Long> deviceId;
    public volatile static SingularAttribute<CentralExportDeviceMapping, Long> centralSmcDeviceId;
    public volatile static SingularAttribute<CentralExportDeviceMapping, Date> lastSeenDate;
    public volatile static SingularAttribute<CentralExportDeviceMapping, String> deviceName;
    public volatile static SingularAttribute<CentralExportDeviceMapping, String> userName;
    public volatile static SingularAttribute<CentralExportDeviceMapping, String> email;
    public volatile static SingularAttribute<CentralExportDeviceMapping, String> udid;
    // customer is a single-valued association typed by the Customer entity, not a plain id column.
    public volatile static SingularAttribute<CentralExportDeviceMapping, Customer> customer;
    public volatile static SingularAttribute<CentralExportDeviceMapping, OsPlatform> platform;
    public volatile static SingularAttribute<CentralExportDeviceMapping, CentralExportDeviceState> deviceState;
}
