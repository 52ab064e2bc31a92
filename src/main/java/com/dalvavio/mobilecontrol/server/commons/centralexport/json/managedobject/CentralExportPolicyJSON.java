/*
 * Exports a policy together with all its revisions. fromEntity records the policy's current
 * revision number and then turns each given revision into JSON through a caller-supplied
 * RevisionJsonFunction, so that the platform-specific subtype is chosen by the caller. The
 * inherited common fields are not set here.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport.json.managedobject;

import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralExportJSON;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevision;

import java.util.ArrayList;
import java.util.List;

public class CentralExportPolicyJSON extends CentralExportManagedObjectJSON {
    private List<CentralExportManagedObjectRevisionJSON> revisions = new ArrayList<>();
    private Long revision;

    /**
     * The revisions are appended in the order of the given list to whatever json already holds, so
     * calling this twice on the same json repeats them.
     */
    public static <T extends ManagedObjectRevision, U extends CentralExportPolicyJSON>
            void fromEntity(CentralExportJSON export, byte[] customerKey, U json, final ManagedObject policy,
                    List<T> revisions,
                    RevisionJsonFunction jsonProducer) {
        json.setRevision(policy.getRevision());
        for (final T revision : revisions) {
            json.getRevisions()
                    .add(jsonProducer.apply(export, customerKey, revision));
        }
    }

    public List<CentralExportManagedObjectRevisionJSON> getRevisions() {
        return revisions;
    }

    public void setRevisions(List<CentralExportManagedObjectRevisionJSON> revisions) {
        this.revisions = revisions;
    }

    public Long getRevision() {
        return revision;
    }

    public void setRevision(Long revision) {
        this.revision = revision;
    }

    @Override
    public String toString() {
        return "CentralExportPolicyJSON [revisions=" + revisions + ", revision=" + revision
                + " " + super.toString() + "]";
    }

    /**
     * Callback used by fromEntity to build one revision entry; an implementation typically
     * delegates to CentralExportManagedObjectRevisionJSON.fromEntity with its own subtype
     * instance.
     */
    public interface RevisionJsonFunction {
        CentralExportManagedObjectRevisionJSON apply(CentralExportJSON export, byte[] customerKey,
                ManagedObjectRevision revision);
    }
}
