/*
 * Static JPA metamodel for the App entity, adding App's own attributes to those inherited from
 * ManagedObject_. The persistence provider fills these static fields when the persistence unit
 * starts. Criteria queries and fetch specifications can then name App attributes through typed
 * references instead of strings.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.app;

import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject_;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SetAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(App.class)
@SuppressFBWarnings({ "UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD" })
public class App_ extends ManagedObject_ {

    // SetAttribute marks the collection-valued associations (mdmFiles,
    // assignedRecommendedDeviceGroups); SingularAttribute marks single-valued fields.
    public static volatile SetAttribute<App, MdmFile> mdmFiles;
    public static volatile SingularAttribute<App, String> fileUrl;
    public static volatile SingularAttribute<App, AppType> appType;
    public static volatile SingularAttribute<App, String> identifier;
    public static volatile SetAttribute<App, DeviceGroup> assignedRecommendedDeviceGroups;
    public static volatile SingularAttribute<App, String> category;
    public static volatile SingularAttribute<App, Boolean> managed;
}
