/*
 * JPA entity for a stored certificate tied to one customer, one system id and one user name, with
 * optional password and external id. The table allows only one row per customer, system id and
 * user name, and UserCertificateDAO checks the same triple with NQ_COUNT_BY_USERNAME_AND_SYSTEMID
 * before inserting. Every named query is scoped by customer id. The DAO binds their parameters by
 * the names param1, param2 and param3, so changing a query's parameter order here means changing
 * the matching DAO method too.
 */
package com.dalvavio.mobilecontrol.server.commons.usercertificate;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.jpa.Base;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasId;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.persistence.UniqueConstraint;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

/**
 * The unique constraint is enforced by the database; a duplicate triple that gets past the DAO
 * count check fails at flush or commit instead.
 */
@Entity
@Table( name = "usercertificate",
        uniqueConstraints = {
        @UniqueConstraint( columnNames = { "customerid" , "systemid", "username" } ) } )


@NamedQueries( value = {
        @NamedQuery( name = UserCertificate.NQ_SELECT_ALL,
                query = "select this from UserCertificate this where this.customer.customerId=:param1 order by this.userName asc" ),

        @NamedQuery( name = UserCertificate.NQ_SELECT_ALL_WITH_SYSTEMID,
                query = "select this from UserCertificate this where this.systemId=:param1 and this.customer.customerId=:param2 order by this.userName asc" ),

        @NamedQuery( name = UserCertificate.NQ_SELECT_BY_USERNAME,
                query = "select this from UserCertificate this where this.userName=:param1 and this.customer.customerId=:param2" ),
        
        @NamedQuery( name = UserCertificate.NQ_COUNT_BY_USERNAME_AND_SYSTEMID,
                query = "select COUNT(this.userName) from UserCertificate this where this.userName=:param1 and this.systemId=:param2 and this.customer.customerId=:param3"),
                
        @NamedQuery( name = UserCertificate.NQ_SELECT_BY_USERNAME_AND_SYSTEMID,
                        query = "select this from UserCertificate this where this.userName=:param1 and this.systemId=:param2 and this.customer.customerId=:param3 order by this.userName asc"),

        @NamedQuery( name = UserCertificate.NQ_DELETE_BY_CUSTOMER_ID,
                query = "DELETE FROM UserCertificate u WHERE u.customer.customerId=:param1" ),
})

public class UserCertificate extends Base implements HasId {

    // Query name constants must match the name attributes above exactly; the DAO passes them to
    // createNamedQuery.
    public static final String NQ_SELECT_ALL = "UserCertificate.selectAll";
    public static final String NQ_SELECT_ALL_WITH_SYSTEMID = "UserCertificate.selectAllWithSystemId";
    public static final String NQ_COUNT_BY_USERNAME_AND_SYSTEMID = "UserCertificate.countByUserNameAndSystemId";
    public static final String NQ_SELECT_BY_USERNAME = "UserCertificate.selectByUserName";
    public static final String NQ_SELECT_BY_USERNAME_AND_SYSTEMID = "UserCertificate.selectByUserNameAndSystemId";
    public static final String NQ_DELETE_BY_CUSTOMER_ID = "UserCertificate.delete_by_customer_id";
    
    private static final long serialVersionUID = -4320495181353847675L;

    // The database assigns the id on insert, so it is null until the entity has been persisted and
    // flushed.
    @Id
    @GeneratedValue( strategy = GenerationType.IDENTITY )
    @Column( name = "usercertificateid" )
    private Long usercertificateId;
    
    // Both the column definition and bean validation reject null, and values longer than 255
    // characters fail validation.
    @Column(nullable = false, name = "username")
    @NotNull
    @Size( max = 255 )
    private String userName;

    @Column(nullable = false, name = "systemid")
    @NotNull
    @Size( max = 255 )
    private String systemId;
    
    // Loaded with every certificate because fetch is eager; updatable = false means a changed
    // customer on an existing row is never written back.
    @ManyToOne( fetch = FetchType.EAGER )
    @JoinColumn( name = "customerid", insertable = true, updatable = false )
    private Customer customer;
    
    // Lazy fetch of a large object is a hint to the JPA provider, so the bytes may be loaded only
    // when getCertificateData is first called.
    @Lob
    @Basic( fetch = FetchType.LAZY )
    @Column( name = "certificatedata" )
    private byte[] certificateData;
    
    // Nullable, unlike userName and systemId, and limited to 255 characters by validation.
    @Column( name = "password", nullable = true )
    @Size( max = 255 )
    private String password;
    
    @Column( name = "externalid", nullable = true)
    @Size( max = 255 )
    private String externalId;

    /**
     * @return Returns the customer.
     */
    public Customer getCustomer() {
        return customer;
    }

    /**
     * @param customer
     *            The customer to set.
     */
    public void setCustomer( Customer customer ) {
        this.customer = customer;
    }

    /**
     * @return Returns the certificateData.
     */
    public byte[] getCertificateData() {
        // Returns the stored array itself, so changes a caller makes to it change this entity's
        // state.
        return certificateData;
    }

    /**
     * @param certificateData
     *            The certificateData to set.
     */
    public void setCertificateData( byte[] certificateData ) {
        // Stores the given array reference, not a copy.
        this.certificateData = certificateData;
    }

    /**
     * @return Returns the password.
     */
    public String getPassword() {
        return password;
    }

    /**
     * @param password
     *            The password to set.
     */
    public void setPassword( String password ) {
        this.password = password;
    }

    /**
     * @return Returns the externalId.
     */
    public String getExternalId() {
        return externalId;
    }

    /**
     * @param externalId
     *            The externalId to set.
     */
    public void setExternalId( String externalId ) {
        this.externalId = externalId;
    }

    public Long getUsercertificateId() {
        return usercertificateId;
    }

    public void setUsercertificateId(Long usercertificateId) {
        this.usercertificateId = usercertificateId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getSystemId() {
        return systemId;
    }

    public void setSystemId(String systemId) {
        this.systemId = systemId;
    }

    // Prints only non-null id and externalId, never password or certificate data; with id 5 and no
    // external id the result is "UserCertificate [usercertificateId=5, ]", and with neither it is
    // "UserCertificate []".
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("UserCertificate [");
        if (usercertificateId != null) {
            builder.append("usercertificateId=");
            builder.append(usercertificateId);
            builder.append(", ");
        }

        if (externalId != null) {
            builder.append("externalId=");
            builder.append(externalId);
            builder.append(", ");
        }
        builder.append("]");
        return builder.toString();
    }

    // Marked transient so JPA does not treat it as a mapped property; it satisfies HasId by
    // returning the generated key.
    @Override
    @Transient
    public Object getId() {
        return getUsercertificateId();
    }

}
