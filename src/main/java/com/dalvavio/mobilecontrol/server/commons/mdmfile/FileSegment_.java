/*
 * JPA static metamodel for FileSegment, giving Criteria queries typed handles to its key, bytes,
 * size and owning file; the provider assigns the fields at startup, so no code here writes them.
 */
package com.dalvavio.mobilecontrol.server.commons.mdmfile;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(FileSegment.class)
@SuppressFBWarnings(value = {"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class FileSegment_ {
    public static volatile SingularAttribute<FileSegment, FileSegmentPK> id;
    public static volatile SingularAttribute<FileSegment, byte[]> segment;
    public static volatile SingularAttribute<FileSegment, Long> segmentSize;
    public static volatile SingularAttribute<FileSegment, MdmFile> mdmFile;
}
