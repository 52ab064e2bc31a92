/*
 * Stores one audit entry per action as a JPA entity, holding timestamps, actor, customer, node, a
 * counter, log text and a checksum. Named queries read entries within an inclusive action-date
 * window and purge entries that fall before a cutoff. The to-string methods share
 * generateChecksumConcerningString. That way, the text with and without entryId and checksum is
 * built from the same fields in the same order.
 */
package com.dalvavio.mobilecontrol.server.commons.auditlog;

import java.io.Serializable;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

@Entity
@Table(name = "auditlog")
@NamedQueries( {
  // Both bounds are inclusive. Results are ordered by insertDate and then by counter, so entries
  // with equal insertDate values still come back in a fixed order.
  @NamedQuery(name = AuditLog.NQ_SELECT_BY_INTERVAL,
              query = "select this " +
                      "from AuditLog this " +
                      "where this.actionDate >= :param1 " +
                      " and this.actionDate <= :param2 " +
                      "order by this.insertDate asc, this.counter asc"),
  @NamedQuery(name = AuditLog.NQ_DELETE_OLDER_THAN,
              query = "delete from AuditLog this " +
                      "where this.actionDate < :param1")
})
public class AuditLog implements Serializable {

  private static final long serialVersionUID = -8566027970372717030L;
  
  // The DELETE query removes rows strictly before :param1, so an entry exactly at the cutoff is
  // kept.
  public static final String NQ_SELECT_BY_INTERVAL = "AuditLog.selectByInterval";
  public static final String NQ_DELETE_OLDER_THAN = "AuditLog.deleteOlderThan";

  @Id
  @GeneratedValue(strategy = GenerationType.IDENTITY)
  @Column(name = "entryid")
  private Long entryId;

  // The date fields are Long values rather than Date objects.
  @Column(name = "insertdate", nullable = false)
  @NotNull
  private Long insertDate;

  @Column(name = "actiondate", nullable = false)
  @NotNull
  private Long actionDate;

  @Column(name = "actionname", nullable = false)
  @NotNull
  @Size(max=100)
  private String actionName;

  @Column(name = "username", nullable = false)
  @NotNull
  @Size(max=100)
  private String userName;

  @Column(name = "customer", nullable = false)
  @NotNull
  @Size(max=100)
  private String customer;

  @Column(name = "nodename", nullable = false)
  @NotNull
  @Size(max=255)
  private String nodeName;
  
  // Serves as the secondary sort key after insertDate in NQ_SELECT_BY_INTERVAL.
  @Column(name = "counter", nullable = false)
  @NotNull
  private Long counter;

  // Declared with a column length of 100000, far longer than the 100 or 255 character limits on
  // the other string columns.
  @Column(name = "logdata", nullable = false, length = 100000)
  @NotNull
  private String logData;

  @Column(name = "checksum", nullable = false)
  @NotNull
  @Size(max=255)
  private String checksum;
  
  // This field is not persisted and not part of any to-string output. It only carries a list of
  // error strings on the in-memory object.
  @Transient
  private List<String> error;

  public AuditLog() {
    // nop
  }

  // The constructor leaves insertDate unset. Because insertDate is @NotNull and non-nullable, it
  // must be set before the entity is persisted.
  public AuditLog(Long actionDate, String actionName, String userName, String customer, String nodeName, Long counter, String logData, String checksum) {
    super();
    this.actionDate = actionDate;
    this.actionName = actionName;
    this.userName = userName;
    this.customer = customer;
    this.nodeName = nodeName;
    this.counter = counter;
    this.logData = logData;
    this.checksum = checksum;
  }

  public Long getEntryId() {
    return entryId;
  }

  public void setEntryId(Long entryId) {
    this.entryId = entryId;
  }

  public Long getInsertDate() {
    return insertDate;
  }

  public void setInsertDate(Long insertDate) {
    this.insertDate = insertDate;
  }

  public Long getActionDate() {
    return actionDate;
  }

  public void setActionDate(Long actionDate) {
    this.actionDate = actionDate;
  }

  public String getActionName() {
    return actionName;
  }

  public void setActionName(String actionName) {
    this.actionName = actionName;
  }

  public String getUserName() {
    return userName;
  }

  public void setUserName(String userName) {
    this.userName = userName;
  }

  public String getCustomer() {
    return customer;
  }

  public void setCustomer(String customer) {
    this.customer = customer;
  }

  public String getNodeName() {
    return nodeName;
  }

  public void setNodeName(String nodeName) {
    this.nodeName = nodeName;
  }

  public Long getCounter() {
    return counter;
  }

  public void setCounter(Long counter) {
    this.counter = counter;
  }

  public String getLogData() {
    return logData;
  }

  public void setLogData(String logData) {
    this.logData = logData;
  }

  public String getChecksum() {
    return checksum;
  }

  public void setChecksum(String checksum) {
    this.checksum = checksum;
  }

  @Override
  public String toString() {
    final StringBuilder builder = new StringBuilder();
    builder.append("AuditLog [");
    if (entryId != null) {
      builder.append("entryId=");
      builder.append(entryId);
      builder.append(", ");
    }
    // The line above adds entryId first, then the shared field text follows, and the checksum
    // comes last, with no trailing separator after it.
    generateChecksumConcerningString(builder);
    if (checksum != null) {
      builder.append("checksum=");
      builder.append(checksum);
    }
    builder.append("]");
    return builder.toString();
  }

  // Omits entryId and checksum. Two entries that differ only in those fields therefore produce
  // identical text.
  public String toStringNoChecksum() {
    final StringBuilder builder = new StringBuilder();
    builder.append("AuditLog [");
    generateChecksumConcerningString(builder);
    builder.append("]");
    return builder.toString();
  }
  
  // Appends each non-null field as "name=value, " in a fixed order. For example, actionDate 10 and
  // counter 3 give "actionDate=10, counter=3, ". A value that is null adds nothing, so the output
  // depends on which fields are set.
  public void generateChecksumConcerningString(StringBuilder builder) {
    if (insertDate != null) {
      builder.append("insertDate=");
      builder.append(insertDate);
      builder.append(", ");
    }
    if (actionDate != null) {
      builder.append("actionDate=");
      builder.append(actionDate);
      builder.append(", ");
    }
    if (actionName != null) {
      builder.append("actionName=");
      builder.append(actionName);
      builder.append(", ");
    }
    if (userName != null) {
      builder.append("userName=");
      builder.append(userName);
      builder.append(", ");
    }
    if (customer != null) {
      builder.append("customer=");
      builder.append(customer);
      builder.append(", ");
    }
    if (nodeName != null) {
      builder.append("nodeName=");
      builder.append(nodeName);
      builder.append(", ");
    }
    if (counter != null) {
      builder.append("counter=");
      builder.append(counter);
      builder.append(", ");
    }
    if (logData != null) {
      builder.append("logData=");
      builder.append(logData);
      builder.append(", ");
    }
  }

  public List<String> getError() {
    return error;
  }

  public void setError(List<String> error) {
    this.error = error;
  }


}
