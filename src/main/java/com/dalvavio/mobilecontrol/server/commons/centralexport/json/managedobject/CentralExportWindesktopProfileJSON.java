/*
 * Builds the export form of a Windows desktop profile by filling one new object in three passes:
 * first the shared managed-object fields, then the policy fields together with the revisions, then
 * the MDM file name.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport.json.managedobject;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralExportJSON;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevision;
import com.dalvavio.mobilecontrol.server.commons.managedobject.windesktopprofile.WindowsDesktopProfile;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CentralExportWindesktopProfileJSON extends CentralExportPolicyJSON {

    public static CentralExportWindesktopProfileJSON fromEntity(final byte[] customerKey,
																final ManagedObject entity,
																final CentralExportJSON json,
																final List<ManagedObjectRevision> revisions) {
        // instanceof is also false for null, so a null entity gets the same ClassCastException as
        // an entity of another type.
        if (!(entity instanceof WindowsDesktopProfile)) {
            throw new ClassCastException("Only WindowsDesktopProfile is allowed here");
        }
        final CentralExportWindesktopProfileJSON exportJSON = new CentralExportWindesktopProfileJSON();
        WindowsDesktopProfile wdp = (WindowsDesktopProfile) entity;
        CentralExportManagedObjectJSON.fromEntity(wdp, exportJSON, json);
		// The method reference supplies the converter that CentralExportPolicyJSON uses for
		// revisions, so revisions converted here become Windows desktop profile revision entries.
		CentralExportPolicyJSON.fromEntity(json, customerKey, exportJSON, entity, revisions, CentralExportWindowsDesktopProfileRevisionJSON::fromEntity);

		// Only the MDM file's name is stored in the export entry, not the file itself.
		exportJSON.setMdmFileName(wdp.getMdmFile().getFileName());
		return exportJSON;
	}

}
