/*
 * Maps a stored file's metadata (name, MIME type, size, checksum, storage flag and S3 location) to
 * the mdmfile table and owns its data segments as a map from segment index to FileSegment. The
 * named queries work on ids and segment columns without loading whole entities. They list every
 * file id and the ids referenced by each profile, policy, app or document type and its revision.
 * They also delete files or segments in bulk and read one segment's bytes or a file's segment
 * count, indices or byte total. addFileSegment keeps both sides of the file-segment link in step.
 */
package com.dalvavio.mobilecontrol.server.commons.mdmfile;

import com.dalvavio.mobilecontrol.server.commons.jpa.Base;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasId;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.MapKeyColumn;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.BatchSize;

/**
 * Represents a database entity for a file used in MDM.
 */
@Entity
@Table(name = "mdmfile")
@NamedQueries ( {
    @NamedQuery ( name = MdmFile.NQ_SELECT_ALL_IDS,
            query = "Select this.mdmFileId from MdmFile this"),
    @NamedQuery ( name = MdmFile.NQ_DELETE_GIVEN_IDS,
            query = "Delete from MdmFile this where this.mdmFileId in :param1"),

    @NamedQuery ( name = MdmFile.NQ_SELECT_IDS_FROM_ANDROIDPROFILE,
            query = "Select this.mdmFile.mdmFileId from AndroidProfile this"),
    @NamedQuery ( name = MdmFile.NQ_SELECT_IDS_FROM_ANDROIDPROFILE_REV,
            query = "Select this.mdmFile.mdmFileId from AndroidProfileRevision this"),
    @NamedQuery ( name = MdmFile.NQ_SELECT_IDS_FROM_IOSPROFILE,
            query = "Select this.mdmFile.mdmFileId from IosProfile this"),
    @NamedQuery ( name = MdmFile.NQ_SELECT_IDS_FROM_IOSPROFILE_REV,
            query = "Select this.mdmFile.mdmFileId from IosProfileRevision this"),
    @NamedQuery ( name = MdmFile.NQ_SELECT_IDS_FROM_MACOSPOLICY,
            query = "Select this.mdmFile.mdmFileId from MacOsPolicy this"),
    @NamedQuery ( name = MdmFile.NQ_SELECT_IDS_FROM_MACOSPOLICY_REV,
            query = "Select this.mdmFile.mdmFileId from MacOsPolicyRevision this"),
    @NamedQuery ( name = MdmFile.NQ_SELECT_IDS_FROM_WPPROFILE,
            query = "Select this.mdmFile.mdmFileId from WindowsPhoneProfile this"),
    @NamedQuery ( name = MdmFile.NQ_SELECT_IDS_FROM_WPPROFILE_REV,
            query = "Select this.mdmFile.mdmFileId from WindowsPhoneProfileRevision this"),
    @NamedQuery ( name = MdmFile.NQ_SELECT_IDS_FROM_WDPROFILE,
            query = "Select this.mdmFile.mdmFileId from WindowsDesktopProfile this"),
    @NamedQuery ( name = MdmFile.NQ_SELECT_IDS_FROM_WDPROFILE_REV,
            query = "Select this.mdmFile.mdmFileId from WindowsDesktopProfileRevision this"),
    @NamedQuery ( name = MdmFile.NQ_SELECT_IDS_FROM_CHROMEPOLICY,
            query = "Select this.mdmFile.mdmFileId from ChromePolicy this"),
    @NamedQuery ( name = MdmFile.NQ_SELECT_IDS_FROM_CHROMEPOLICY_REV,
            query = "Select this.mdmFile.mdmFileId from ChromePolicyRevision this"),
    @NamedQuery ( name = MdmFile.NQ_SELECT_IDS_FROM_MANAGEDDOC,
            query = "Select this.mdmFile.mdmFileId from ManagedDocument this"),
    @NamedQuery ( name = MdmFile.NQ_SELECT_IDS_FROM_MANAGEDDOC_REV,
            query = "Select this.mdmFile.mdmFileId from ManagedDocumentRevision this"),
    
    @NamedQuery ( name = MdmFile.NQ_SELECT_IDS_FROM_APP,
            query = "SELECT f.mdmFileId from App a JOIN a.mdmFiles f"),
    @NamedQuery ( name = MdmFile.NQ_SELECT_IDS_FROM_APP_REV,
            query = "SELECT f.mdmFileId from AppRevision a JOIN a.mdmFiles f"),

    @NamedQuery ( name = MdmFile.NQ_SELECT_SEGMENT_DATA,
            query = "SELECT this.segment From FileSegment this where this.id.mdmFileId=:param1 and this.id.segmentIndex=:param2"),

    @NamedQuery ( name = MdmFile.NQ_DELETE_GIVEN_FILESEGMENTS_IDS,
            query = "DELETE FROM FileSegment fs where fs.id.mdmFileId in :param1"),
    @NamedQuery ( name = MdmFile.NQ_DELETE_GIVEN_FILESEGMENTS_ID,
            query = "DELETE FROM FileSegment fs where fs.id.mdmFileId = :param1"),
    @NamedQuery ( name = MdmFile.NQ_SELECT_S3LOCATIONS,
            query = "SELECT f.s3location FROM MdmFile f"),

            @NamedQuery(
                    name = MdmFile.NQ_SUM_SEGMENTSIZE,
                    query = "SELECT SUM(s.segmentSize) FROM MdmFile f LEFT JOIN f.fileSegments s WHERE f.mdmFileId = :param1"
            ),
            // count segments of a certain mdmFile id
            @NamedQuery(
                    name = MdmFile.NQ_COUNT_SEGMENTS_BY_MDMFILEID,
                    query = "SELECT COUNT(s) FROM MdmFile f LEFT JOIN f.fileSegments s WHERE f.mdmFileId = :param1"
            ),
            // count all segments (regardless of mdmFile)
            @NamedQuery(
                    name = MdmFile.NQ_COUNT_SEGMENTS,
                    query = "SELECT COUNT(fs) FROM FileSegment fs"
            ),
    @NamedQuery(
            name = MdmFile.NQ_SELECT_INDICES_BY_MDMFILEID,
            query = "SELECT fs.id.segmentIndex FROM FileSegment fs WHERE fs.id.mdmFileId = :param1 ORDER BY fs.id.segmentIndex"
    )

})

public class MdmFile extends Base implements HasId {

    private static final long serialVersionUID = -4276417208732854340L;

    public static final String NQ_SELECT_ALL_IDS = "MdmFile.selectAllIds";
    // NQ_DELETE_GIVEN_IDS takes a collection of ids as :param1. As a bulk JPQL delete it skips the
    // cascade and orphan removal on fileSegments and does not update entities already loaded, so
    // segment rows are removed by the NQ_DELETE_GIVEN_FILESEGMENTS_* queries.
    public static final String NQ_DELETE_GIVEN_IDS = "MdmFile.deleteGivenIds";

    // Both delete segment rows by file id: the first takes a collection as :param1, the second a
    // single id.
    public static final String NQ_DELETE_GIVEN_FILESEGMENTS_IDS = "MdmFile.deleteGivenFileSegmentsIds";
    public static final String NQ_DELETE_GIVEN_FILESEGMENTS_ID = "MdmFile.deleteGivenFileSegmentsId";

    // Adds the stored segmentSize values, not byte array lengths; with the LEFT JOIN a file
    // without segments yields null rather than 0, because SUM over only null values is null.
    public static final String NQ_SUM_SEGMENTSIZE = "MdmFile.sum_segmentsize";
    // COUNT(s) skips the null row from the LEFT JOIN, so a file without segments counts 0, as does
    // an unknown id; NQ_COUNT_SEGMENTS counts segment rows across all files.
    public static final String NQ_COUNT_SEGMENTS_BY_MDMFILEID = "MdmFile.count_segments_by_mdmfileid";
    public static final String NQ_COUNT_SEGMENTS = "MdmFile.count_segments";


    // The app queries join the mdmFiles collection, so one App or AppRevision can contribute
    // several ids, while the other select-ids queries read one mdmFile reference per row. None use
    // DISTINCT, so an id can repeat.
    public static final String NQ_SELECT_IDS_FROM_APP = "MdmFile.selectIdsFromApp";
    public static final String NQ_SELECT_IDS_FROM_APP_REV = "MdmFile.selectIdsFromAppRev";

    public static final String NQ_SELECT_IDS_FROM_ANDROIDPROFILE = "MdmFile.selectIdsFromAndroidProfile";
    public static final String NQ_SELECT_IDS_FROM_ANDROIDPROFILE_REV = "MdmFile.selectIdsFromAndroidProfileRev";

    public static final String NQ_SELECT_IDS_FROM_IOSPROFILE = "MdmFile.selectIdsFromIosProfile";
    public static final String NQ_SELECT_IDS_FROM_IOSPROFILE_REV = "MdmFile.selectIdsFromIosProfileRev";

    public static final String NQ_SELECT_IDS_FROM_MACOSPOLICY = "MdmFile.selectIdsFromMacOsPolicy";
    public static final String NQ_SELECT_IDS_FROM_MACOSPOLICY_REV = "MdmFile.selectIdsFromMacOsPolicyRev";

    public static final String NQ_SELECT_IDS_FROM_WPPROFILE = "MdmFile.selectIdsFromWPProfile";
    public static final String NQ_SELECT_IDS_FROM_WPPROFILE_REV = "MdmFile.selectIdsFromWPProfileRev";

    public static final String NQ_SELECT_IDS_FROM_WDPROFILE = "MdmFile.selectIdsFromWDProfile";
    public static final String NQ_SELECT_IDS_FROM_WDPROFILE_REV = "MdmFile.selectIdsFromWDProfileRev";

    public static final String NQ_SELECT_IDS_FROM_CHROMEPOLICY = "MdmFile.selectIdsFromChromePolicy";
    public static final String NQ_SELECT_IDS_FROM_CHROMEPOLICY_REV = "MdmFile.selectIdsFromChromePolicyRev";

    public static final String NQ_SELECT_IDS_FROM_MANAGEDDOC = "MdmFile.selectIdsFromManagedDocProfile";
    public static final String NQ_SELECT_IDS_FROM_MANAGEDDOC_REV = "MdmFile.selectIdsFromManagedDocProfileRev";

    // Takes file id :param1 and index :param2 and returns only that segment's bytes, without
    // loading the fileSegments map.
    public static final String NQ_SELECT_SEGMENT_DATA = "MdmFile.selectSegmentData";
    // Returns s3location for every file, including null entries.
    public static final String NQ_SELECT_S3LOCATIONS = "MdmFile.selectS3locations";
    // Returns one file's indices in ascending order, e.g. [0, 1, 2].
    public static final String NQ_SELECT_INDICES_BY_MDMFILEID = "MdmFile.selectIndicesByMdmFileId";

    public static final String S3_LOCATION_NONE = "none";

    public static final int S3_FILE_SEGMENT_KEY = 0;

    // IDENTITY generation assigns the id when the row is inserted, so this field and getId() stay
    // null until then.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "mdmfileid")
    private Long mdmFileId;

    @Column(name = "mimetype")
    private String mimeType;

    // fileName, size, checksum and rdbmsPersistence are mapped as non-nullable columns, so each
    // must be set before the entity is flushed; checksum holds at most 65 characters.
    @Column(name = "filename", nullable = false)
    private String fileName;

    @Column(name = "size", nullable = false)
    private Long size;

    @Column(name = "checksum", nullable = false, length = 65)
    private String checksum;

    @Column(name = "rdbmspersistence", nullable = false)
    private Boolean rdbmsPersistence;

    @Column(name = "s3location")
    private String s3location;

    // Lazy map keyed by the segmentindex column, the same value as each key's segmentIndex. Saves
    // and deletes cascade to the segments, and removing an entry deletes its row on flush.
    // Hibernate loads up to 20 of these maps in one query when several files' segments are
    // touched.
    @OneToMany(mappedBy = "mdmFile", fetch = FetchType.LAZY, orphanRemoval = true, cascade = CascadeType.ALL)
    @MapKeyColumn(name = "segmentindex")
    @BatchSize(size=20)
    private Map<Integer, FileSegment> fileSegments;


    // Creates the map on first use, then points the segment back at this file so @MapsId can take
    // the file id, and stores it under its index. The segment's id must already hold an index, or
    // getId() returns null and this throws. Adding index 3 twice keeps only the second segment in
    // the map.
    public void addFileSegment(FileSegment fileSegment) {
        if (fileSegments == null) {
            fileSegments = new HashMap<>();
        }
        fileSegment.setMdmFile(this);
        fileSegments.put(fileSegment.getId().getSegmentIndex(), fileSegment);
    }

    public Long getMdmFileId() {
        return mdmFileId;
    }

    public void setMdmFileId(Long mdmFileId) {
        this.mdmFileId = mdmFileId;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Long getSize() {
        return size;
    }

    public void setSize(Long size) {
        this.size = size;
    }

    // Returns the live map, which is null on a new instance until one is set or a segment is
    // added; changes to it persist through the cascade.
    public Map<Integer, FileSegment> getFileSegments() {
        return fileSegments;
    }

    public void setFilesegments(Map<Integer, FileSegment> fileSegments) {
        this.fileSegments = fileSegments;
    }


    public String getChecksum() {
        return checksum;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("MdmFile [");
        if (mdmFileId != null) {
            builder.append("mdmFileId=");
            builder.append(mdmFileId);
            builder.append(", ");
        }
        if (mimeType != null) {
            builder.append("mimeType=");
            builder.append(mimeType);
            builder.append(", ");
        }
        if (fileName != null) {
            builder.append("fileName=");
            builder.append(AdditionalStringUtils.obfuscate(fileName));
            builder.append(", ");
        }
        if (size != null) {
            builder.append("size=");
            builder.append(size);
            builder.append(", ");
        }
        if (checksum != null) {
            builder.append("checksum=");
            builder.append(checksum);
        }

        builder.append("]");
        return builder.toString();
    }

    public Boolean getRdbmsPersistence() {
        return rdbmsPersistence;
    }

    public void setRdbmsPersistence(Boolean rdbmsPersistence) {
        this.rdbmsPersistence = rdbmsPersistence;
    }

    public String getS3location() {
        return s3location;
    }

    public void setS3location(String s3location) {
        this.s3location = s3location;
    }

    // Transient so JPA does not map it as a separate property; returns mdmFileId to satisfy HasId.
    @Transient
    @Override
    public Object getId() {
        return this.mdmFileId;
    }
}
