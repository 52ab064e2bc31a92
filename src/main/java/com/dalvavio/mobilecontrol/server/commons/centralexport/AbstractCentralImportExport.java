/*
 * Shared JPA mapping for export and import records. As a mapped superclass it has no table of its
 * own, and each entity extending it gets the three columns below added to the ones it inherits
 * from Base.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport;

import com.dalvavio.mobilecontrol.server.commons.jpa.Base;

import java.util.Date;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * Common columns of a central export and a central import: when it started and finished, and the
 * (encrypted) exported data.
 */
@MappedSuperclass
public abstract class AbstractCentralImportExport extends Base {

    private static final long serialVersionUID = 1L;

    /**
     * TIMESTAMP keeps both the date and the time of day; on a new object both times stay null
     * until set.
     */
    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "startedat")
    private Date startedAt;

    @Temporal(TemporalType.TIMESTAMP)
    @Column(name = "finishedat")
    private Date finishedAt;

    /**
     * The column is declared for up to 100000 characters.
     */
    @Column(name = "exportdata", length = 100000)
    private String exportData;

    public Date getStartedAt() {
        return startedAt;
    }

    public void setStartedAt(Date startedAt) {
        this.startedAt = startedAt;
    }

    public Date getFinishedAt() {
        return finishedAt;
    }

    public void setFinishedAt(Date finishedAt) {
        this.finishedAt = finishedAt;
    }

    public String getExportData() {
        return exportData;
    }

    public void setExportData(String exportData) {
        this.exportData = exportData;
    }
}
