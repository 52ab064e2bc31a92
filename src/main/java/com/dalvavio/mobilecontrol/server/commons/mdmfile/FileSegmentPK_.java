/*
 * JPA static metamodel for FileSegmentPK: the provider fills these fields at startup so Criteria
 * queries can name the key's parts type-safely.
 */
package com.dalvavio.mobilecontrol.server.commons.mdmfile;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(FileSegmentPK.class)
@SuppressFBWarnings(value = {"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class FileSegmentPK_ {
    public static volatile SingularAttribute<FileSegmentPK, Long> mdmFileId;
    public static volatile SingularAttribute<FileSegmentPK, Integer> segmentIndex;
}
