/*
 * JPA static metamodel for ManagedDocument. The persistence provider assigns these attributes when
 * the persistence unit starts, so they are null before that. Criteria queries use them to refer by
 * type to the document's category, its MdmFile, three Boolean flags and its set of assigned
 * DeviceGroups. The common managed-object attributes are inherited from ManagedObject_.
 */
package com.dalvavio.mobilecontrol.server.commons.managedobject.manageddocument;

import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject_;
import com.dalvavio.mobilecontrol.server.commons.mdmfile.MdmFile;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SetAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(ManagedDocument.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class ManagedDocument_ extends ManagedObject_
{
	//regular properties
	public static volatile SingularAttribute<ManagedDocument, String> category;

	public static volatile SingularAttribute<ManagedDocument, MdmFile> mdmFile;

    public static volatile SingularAttribute<ManagedDocument, Boolean> dlpTakeOffline;

    public static volatile SingularAttribute<ManagedDocument, Boolean> dlpShare;

    public static volatile SingularAttribute<ManagedDocument, Boolean> dlpCopyContent;

    //the assigned DeviceGroups
    public static volatile SetAttribute<ManagedDocument, DeviceGroup> assignedDeviceGroups;
}
