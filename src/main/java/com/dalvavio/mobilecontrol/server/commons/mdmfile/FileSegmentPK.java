/*
 * Composite primary key of a segment: the owning file's id and the segment's position within that
 * file. Equality and hashing use both values, so two keys match only when both file and index
 * match, with null equal to null.
 */
package com.dalvavio.mobilecontrol.server.commons.mdmfile;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Embeddable;

@Embeddable
public class FileSegmentPK implements Serializable {

    private static final long serialVersionUID = -8327627913145497042L;

    @Column(name = "mdmfileid")
    private Long mdmFileId;

    @Column(nullable = false, name = "segmentindex")
    private Integer segmentIndex;

    public Integer getSegmentIndex() {
        return segmentIndex;
    }

    public void setSegmentIndex(Integer segmentIndex) {
        this.segmentIndex = segmentIndex;
    }

    public Long getMdmFileId() {
        return mdmFileId;
    }

    public void setMdmFileId(Long mdmFileId) {
        this.mdmFileId = mdmFileId;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mdmFileId == null) ? 0 : mdmFileId.hashCode());
        result = prime * result + ((segmentIndex == null) ? 0 : segmentIndex.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Exact class comparison, so an instance of a subclass never equals a plain FileSegmentPK.
        if (getClass() != obj.getClass())
            return false;
        FileSegmentPK other = (FileSegmentPK) obj;
        if (mdmFileId == null) {
            if (other.mdmFileId != null)
                return false;
        } else if (!mdmFileId.equals(other.mdmFileId))
            return false;
        if (segmentIndex == null) {
            if (other.segmentIndex != null)
                return false;
        } else if (!segmentIndex.equals(other.segmentIndex))
            return false;
        return true;
    }
}
