/*
 * JPA entity for the nodeinformation table. It holds one row per cluster node, keyed by node name,
 * with the node's last contact time and its version, host, memory, Java and OS details. Its two
 * named queries select the rows whose lastConnect is before or after the time bound to param1, and
 * ClusterInformationDAO uses them to split nodes into inactive and active. The machine memory and
 * CPU description are kept only in memory and are never stored. toString builds a one-line summary
 * for logging.
 */
package com.dalvavio.mobilecontrol.server.commons.cluster;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.validation.constraints.Size;

/**
 * Entity class for "nodeinformation".<br>
 * All Nodes in the cluster will be listed here with some config data.
 *
 */
@Entity
@Table(name = "nodeinformation")

@NamedQueries(value = {
        @NamedQuery(name = NodeInformation.NQ_SELECT_ALL_LAST_CONNECT_LOWER_THAN,
                query = "SELECT this from NodeInformation this where this.lastConnect < :param1"),

        @NamedQuery(name = NodeInformation.NQ_SELECT_ALL_LAST_CONNECT_GREATER_THAN,
                query = "SELECT this from NodeInformation this where this.lastConnect > :param1")
})
public class NodeInformation implements Serializable {
  // Name of the query for rows whose lastConnect is strictly earlier than param1. Callers pass
  // this constant to createNamedQuery, so it must match the @NamedQuery name above.
  public static final String NQ_SELECT_ALL_LAST_CONNECT_LOWER_THAN = "NodeInformation.selectAllLastConnectLowerThan";
  // Name of the query for rows whose lastConnect is strictly later than param1. A row exactly
  // equal to param1 matches neither query.
  public static final String NQ_SELECT_ALL_LAST_CONNECT_GREATER_THAN = "NodeInformation.selectAllLastConnectGreaterThan";
  protected static final long serialVersionUID = -2176233806358533152L;
  // The node name is the primary key, so saving a node with an existing name updates that row.
  // Because @Id is on a field, JPA uses field access here.
  @Id
  @Column(name = "nodename")
  @Size(max = 255)
  private String nodeName;
  // Must not be null. Both named queries compare against this column to decide whether a node is
  // active.
  @Column(name = "lastconnect", nullable = false)
  private Date lastConnect;
  // Bean Validation limits this to 100 characters. Most other text columns allow 255.
  @Column(name = "version")
  @Size(max = 100)
  private String version;
  @Column(name = "hostname")
  @Size(max = 255)
  private String hostName;
  // Uses a Long wrapper so the column can stay empty when the value is unknown.
  @Column(name = "processmaxmemorymbyte")
  private Long processMaxMemoryMbyte;
  @Column(name = "javavendor")
  @Size(max = 255)
  private String javaVendor;
  @Column(name = "javaversion")
  @Size(max = 255)
  private String javaVersion;
  @Column(name = "osdescription")
  @Size(max = 255)
  private String osDescription;
  @Column(name = "osarch")
  @Size(max = 255)
  private String osArch;
  @Column(name = "ospatchlevel")
  @Size(max = 255)
  private String osPatchLevel;
  // Because the entity uses field access, this field-level @Transient keeps the value out of the
  // table. It is lost when the entity is reloaded.
  @Transient
  private Long machineTotalMemoryMbyte;

  // Held only in memory, like machineTotalMemoryMbyte.
  @Transient
  private String cpuDescription;

  public Date getLastConnect() {
    return this.lastConnect;
  }

  public void setLastConnect(Date lastConnect) {
    this.lastConnect = lastConnect;
  }

  public String getNodeName() {
    return this.nodeName;
  }

  public void setNodeName(String nodeName) {
    this.nodeName = nodeName;
  }

  @Transient
  public Long getMachineTotalMemoryMbyte() {
    return this.machineTotalMemoryMbyte;
  }

  @Transient
  public void setMachineTotalMemoryMbyte(
          Long machineTotalMemoryMbyte) {
    this.machineTotalMemoryMbyte = machineTotalMemoryMbyte;
  }

  public String getHostName() {
    return this.hostName;
  }

  public void setHostName(String hostName) {
    this.hostName = hostName;
  }

  public String getJavaVersion() {
    return this.javaVersion;
  }

  public void setJavaVersion(String javaVersion) {
    this.javaVersion = javaVersion;
  }

  public String getOsDescription() {
    return this.osDescription;
  }

  public void setOsDescription(String osDescription) {
    this.osDescription = osDescription;
  }

  public String getOsPatchLevel() {
    return this.osPatchLevel;
  }

  public void setOsPatchLevel(String osPatchLevel) {
    this.osPatchLevel = osPatchLevel;
  }

  public String getOsArch() {
    return this.osArch;
  }

  public void setOsArch(String osArch) {
    this.osArch = osArch;
  }

  public String getJavaVendor() {
    return this.javaVendor;
  }

  public void setJavaVendor(String javaVendor) {
    this.javaVendor = javaVendor;
  }

  public Long getProcessMaxMemoryMbyte() {
    return this.processMaxMemoryMbyte;
  }

  public void setProcessMaxMemoryMbyte(
          Long processMaxMemoryMbyte) {
    this.processMaxMemoryMbyte = processMaxMemoryMbyte;
  }

  public String getVersion() {
    return this.version;
  }

  public void setVersion(String version) {
    this.version = version;
  }

  @Transient
  public String getCpuDescription() {
    return this.cpuDescription;
  }

  @Transient
  public void setCpuDescription(String cpuDescription) {
    this.cpuDescription = cpuDescription;
  }

  @Override
  public String toString() {
    final StringBuilder builder = new StringBuilder();
    builder.append("NodeInformation [");
    // The first four fields are printed only when they are non-null, each followed by a comma and
    // a space.
    if (this.lastConnect != null) {
      builder.append("lastConnect=");
      builder.append(this.lastConnect);
      builder.append(", ");
    }
    if (this.nodeName != null) {
      builder.append("nodeName=");
      builder.append(this.nodeName);
      builder.append(", ");
    }
    if (this.version != null) {
      builder.append("version=");
      builder.append(this.version);
      builder.append(", ");
    }
    if (this.hostName != null) {
      builder.append("hostname=");
      builder.append(this.hostName);
      builder.append(", ");
    }


    // The remaining fields are printed every time. Null values appear as "null".
    builder.append(", machineTotalMemoryMbyte=");
    builder.append(this.machineTotalMemoryMbyte);
    builder.append(", processMaxMemoryMbyte=");
    builder.append(this.processMaxMemoryMbyte);
    builder.append(", javaVendor=");
    builder.append(this.javaVendor);
    builder.append(", javaVersion=");
    builder.append(this.javaVersion);
    builder.append(", osDescription=");
    builder.append(this.osDescription);
    builder.append(", osArch=");
    builder.append(this.osArch);
    builder.append(", osPatchLevel=");
    builder.append(this.osPatchLevel);
    builder.append(", freeMemory=");
    builder.append("]");
    return builder.toString();
  }

}
