/*
 * Static JPA metamodel for InstalledAppInfo. The provider fills these volatile fields at startup
 * so that criteria queries can refer to deviceId and appInfoJson by type, and extending Base_ adds
 * the shared audit attributes.
 */
package com.dalvavio.mobilecontrol.server.commons.iosmdm;

import com.dalvavio.mobilecontrol.server.commons.jpa.Base_;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * Static JPA2 Metamodel class for InstalledAppInfo.
 */
@StaticMetamodel(InstalledAppInfo.class)
@SuppressFBWarnings(value = {"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD","UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class InstalledAppInfo_ extends Base_
{    
    public static volatile SingularAttribute<InstalledAppInfo,Long>
            deviceId;
    public static volatile SingularAttribute<InstalledAppInfo,String>
            appInfoJson;
       
}
