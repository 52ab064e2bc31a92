/*
 * JPA static metamodel for NodeInformation. The persistence provider fills these static attributes
 * at startup, so Criteria queries can refer to entity fields with checked types instead of
 * strings. It lists the ten persistent fields; the two @Transient ones have no entry. The FindBugs
 * suppression covers public fields that the code itself never writes.
 */
package com.dalvavio.mobilecontrol.server.commons.cluster;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(NodeInformation.class)
@SuppressFBWarnings(value = {"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class NodeInformation_ {
  // Attribute for the primary key, the node name.
  public static volatile SingularAttribute<NodeInformation, String> nodeName;
  // Attribute for the last contact time that both named queries compare against.
  public static volatile SingularAttribute<NodeInformation, Date> lastConnect;
  public static volatile SingularAttribute<NodeInformation, String> version;
  public static volatile SingularAttribute<NodeInformation, String> hostName;
  public static volatile SingularAttribute<NodeInformation, Long> processMaxMemoryMbyte;
  public static volatile SingularAttribute<NodeInformation, String> javaVendor;
  public static volatile SingularAttribute<NodeInformation, String> javaVersion;
  public static volatile SingularAttribute<NodeInformation, String> osDescription;
  public static volatile SingularAttribute<NodeInformation, String> osArch;
  public static volatile SingularAttribute<NodeInformation, String> osPatchLevel;
}
