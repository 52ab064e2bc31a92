/*
 * Maps one stored chunk of a file's bytes to the filesegment table, keyed by the owning file's id
 * plus a segment index. The embedded key gets its index from setSegmentIndex. Its file id part is
 * filled from the mdmFile association through @MapsId when the row is persisted, so a segment
 * needs both before it is saved. MdmFile holds these rows in a map keyed by the same index and
 * cascades saves and removals to them.
 */
package com.dalvavio.mobilecontrol.server.commons.mdmfile;

import java.io.Serializable;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.MapsId;
import javax.persistence.Table;

/**
 * Represents a single piece of data.
 */
@Entity
@Table(name = "filesegment")
public class FileSegment implements Serializable {
    private static final long serialVersionUID = -5448401061366504916L;
    /**
     * 512 * 1024 = 524,288 bytes, the size bound named for one segment's data; this class itself
     * does not compare segment against it.
     */
    public static final int MAX_SEGMENT_SIZE = 512 * 1024;

    @EmbeddedId
    private FileSegmentPK id;

    /**
     * The lazy basic fetch lets a segment be loaded without its bytes where the provider supports
     * it, and MdmFile.NQ_SELECT_SEGMENT_DATA reads one segment's bytes directly.
     */
    @Lob
    @Basic(fetch = FetchType.LAZY)
    @Column(name = "segment")
    private byte[] segment;

    @Column(name = "segmentsize")
    private Long segmentSize;

    /**
     * The file id column is written only on insert, and the key's mdmFileId is taken from this
     * association rather than set by hand.
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "mdmfileid", insertable = true, updatable = false)
    @MapsId("mdmFileId")
    private MdmFile mdmFile;

    public FileSegmentPK getId() {
        return id;
    }

    public void setId(FileSegmentPK id) {
        this.id = id;
    }


    /**
     * Creates the key on first use so the index can be set before the file is known.
     * MdmFile.addFileSegment reads this index, so call this or setId before adding the segment.
     */
    public void setSegmentIndex(Integer segmentIndex) {
        if (id == null) {
            id = new FileSegmentPK();
        }
        id.setSegmentIndex(segmentIndex);
    }


    public byte[] getSegment() {
        return segment;
    }

    public void setSegment(byte[] segment) {
        this.segment = segment;
    }

    public Long getSegmentSize() {
        return segmentSize;
    }

    public void setSegmentSize(Long segmentSize) {
        this.segmentSize = segmentSize;
    }

    public MdmFile getMdmFile() {
        return mdmFile;
    }

    public void setMdmFile(MdmFile mdmFile) {
        this.mdmFile = mdmFile;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("FileSegment [");
        if (id != null) {
            builder.append("id=");
            builder.append(id);
            builder.append(", ");
        }
        if (segmentSize != null) {
            builder.append("segmentSize=");
            builder.append(segmentSize);
            builder.append(", ");
        }
        // Prints only the owning file's id and name, e.g. 7[report.pdf], rather than the whole
        // MdmFile, and the segment bytes are never printed.
        if (mdmFile != null) {
            builder.append("mdmFile=");
            builder.append(mdmFile.getMdmFileId() + "[" + mdmFile.getFileName() + "]");
        }
        builder.append("]");
        return builder.toString();
    }
}
