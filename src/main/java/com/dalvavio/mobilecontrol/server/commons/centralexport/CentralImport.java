/*
 * Stores one central import record per customer as a JPA entity on the centralimport table. It
 * links a customer to the current progress state of that import, and shared columns come from
 * AbstractCentralImportExport. Two named queries, both binding the customer's id to param1, let
 * callers read or bulk-delete the records of one customer. getId exposes the generated key through
 * HasId, and getCustomer is the HasOwner accessor.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.HasOwner;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasId;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.ForeignKey;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;

@Entity
@Table(name = "centralimport")
@NamedQueries(
{
    // Both queries take the customer id as param1; the second is a JPQL bulk delete, so it runs
    // against the table and not through loaded entities.
    @NamedQuery(
        name = CentralImport.NQ_SELECT_BY_CUSTOMER_ID,
        query = "SELECT ci FROM CentralImport ci WHERE ci.customer.customerId=:param1"
    ),
    @NamedQuery(
            name = CentralImport.NQ_DELETE_BY_CUSTOMERID,
            query = "DELETE FROM CentralImport ci WHERE ci.customer.customerId=:param1"
        )
})
public class CentralImport extends AbstractCentralImportExport implements HasId, HasOwner
{

    private static final long serialVersionUID = 4162657517057122357L;

    // Lookup names for the named queries above; each must equal the name attribute it is used
    // with.
    public static final String NQ_SELECT_BY_CUSTOMER_ID = "CentralImport.select_by_customer_id";
    public static final String NQ_DELETE_BY_CUSTOMERID = "CentralImport.delete_by_customerid";

    /**
     * Primary Key
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "centralimportid")
    private Long centralImportEntryId;

    /**
     * The customer to which this import belongs
     */
    @NotNull
    @OneToOne
    @JoinColumn(name = "customerid", nullable = false, foreignKey =
        @ForeignKey(name = "FK_centralimport_customer"))
    private Customer customer;

    /**
     * Current progress state of the operation
     */
    @NotNull
    @Column(name = "progress_state", nullable = false)
    private CentralImportProgressState progressState;

    // The key comes from the database identity column on insert, so it is null until the entity
    // has been persisted.
    public Long getCentralImportEntryId()
    {
        return centralImportEntryId;
    }

    public void setCentralImportEntryId(Long centralImportEntryId)
    {
        this.centralImportEntryId = centralImportEntryId;
    }

    @Override
    public Customer getCustomer()
    {
        return customer;
    }

    // The column is NotNull and nullable=false, so a null customer fails validation or the insert.
    public void setCustomer(Customer customer)
    {
        this.customer = customer;
    }

    public CentralImportProgressState getProgressState()
    {
        return progressState;
    }

    public void setProgressState(CentralImportProgressState progressState)
    {
        this.progressState = progressState;
    }

    // Returns the boxed Long key, which is null before the first insert.
    @Override
    public Object getId()
    {
        return getCentralImportEntryId();
    }

}
