/*
 * Static JPA metamodel for InstalledApp, giving Criteria API code typed references to its
 * persistent attributes instead of string names. Base_ supplies the attributes mapped in Base. The
 * persistence provider fills these fields when the persistence unit starts; they stay null before
 * that.
 */
package com.dalvavio.mobilecontrol.server.commons.device.installedapp;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.jpa.Base_;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * The FindBugs suppressions cover fields that appear unwritten in source because only the provider
 * assigns them, by reflection.
 */
@StaticMetamodel(InstalledApp.class)
@SuppressFBWarnings({
    "UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"
})
public class InstalledApp_ extends Base_ {
    // One attribute per mapped field of InstalledApp. Each name and Java type must match the
    // entity field for the provider to bind it.
    public static volatile SingularAttribute<InstalledApp, Long> installedAppId;
    public static volatile SingularAttribute<InstalledApp, String> identifier;
    public static volatile SingularAttribute<InstalledApp, String> identifierLowerCase;
    public static volatile SingularAttribute<InstalledApp, String> name;
    public static volatile SingularAttribute<InstalledApp, String> version;
    public static volatile SingularAttribute<InstalledApp, Long> appSize;
    public static volatile SingularAttribute<InstalledApp, Long> dataSize;
    public static volatile SingularAttribute<InstalledApp, Integer> managementFlags;
    public static volatile SingularAttribute<InstalledApp, String> status;
    public static volatile SingularAttribute<InstalledApp, Device> device;
    public static volatile SingularAttribute<InstalledApp, Boolean> updateAvailable;
    public static volatile SingularAttribute<InstalledApp, AppSource> appSource;
}
