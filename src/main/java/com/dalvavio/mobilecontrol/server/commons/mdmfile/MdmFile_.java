/*
 * JPA static metamodel of MdmFile. The persistence provider fills these static fields at startup,
 * so typed criteria queries can name MdmFile attributes without string literals.
 */
package com.dalvavio.mobilecontrol.server.commons.mdmfile;

import com.dalvavio.mobilecontrol.server.commons.jpa.Base_;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.MapAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(MdmFile.class)
@SuppressFBWarnings(
        value = {"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD",
                "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class MdmFile_ extends Base_ {

    public static volatile SingularAttribute<MdmFile, Long> mdmFileId;
    public static volatile SingularAttribute<MdmFile, String> mimeType;
    public static volatile SingularAttribute<MdmFile, String> fileName;
    public static volatile SingularAttribute<MdmFile, Long> size;
    public static volatile SingularAttribute<MdmFile, String> checksum;
    public static volatile SingularAttribute<MdmFile, Boolean> rdbmsPersistence;
    public static volatile SingularAttribute<MdmFile, String> s3location;
    // Map attribute keyed by Integer, matching the segment-index keys that getFileSegments()
    // lookups use.
    public static volatile MapAttribute<MdmFile, Integer, FileSegment> fileSegments;

}
