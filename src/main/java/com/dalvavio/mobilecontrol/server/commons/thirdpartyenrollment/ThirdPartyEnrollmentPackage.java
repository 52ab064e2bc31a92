/*
 * Maps one row of thirdpartyenrollmentpackage, linking a third party enrollment configuration to
 * the managed object used as its enrollment package for one OS platform, and defines the bulk JPQL
 * statements the configuration DAO runs on these rows. Each statement finds packages through a
 * subquery on the owning configuration's customer, since the package has no customer field of its
 * own. These are bulk operations, so they go straight to the database and do not change package
 * instances already loaded in the persistence context.
 */
package com.dalvavio.mobilecontrol.server.commons.thirdpartyenrollment;

import com.dalvavio.mobilecontrol.server.commons.jpa.HasId;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;

/**
 * Entity representing a reference to an existing enrollment package, per platform, for a third party enrollment configuration.
 *
 */
@Table(name = "thirdpartyenrollmentpackage")
@Entity
@NamedQueries({ @NamedQuery(name = ThirdPartyEnrollmentPackage.NQ_DELETE_BY_CUSTOMER_ID,
        query = "DELETE "
                + "FROM ThirdPartyEnrollmentPackage this " + "WHERE this.thirdPartyEnrollmentConfiguration.thirdPartyEnrollmentConfigurationId IN "
                + "(SELECT configRel.thirdPartyEnrollmentConfigurationId "
                + "FROM ThirdPartyEnrollmentConfiguration configRel "
                + "WHERE configRel.customer.customerId=:customerId)" 
                ),
        @NamedQuery(name = ThirdPartyEnrollmentPackage.NQ_DELETE_ALL_BY_CUSTOMER_ID_LIST,
                query = "DELETE "
                        + "FROM ThirdPartyEnrollmentPackage this " + "WHERE this.thirdPartyEnrollmentConfiguration.thirdPartyEnrollmentConfigurationId IN "
                        + "(SELECT configRel.thirdPartyEnrollmentConfigurationId "
                        + "FROM ThirdPartyEnrollmentConfiguration configRel "
                        + "WHERE configRel.customer.customerId IN :idList)"
                        ),
        @NamedQuery(name = ThirdPartyEnrollmentPackage.NQ_UPDATE_BY_CUSTOMERID_AND_ENROLLMENTPACKAGE,
                query = "UPDATE ThirdPartyEnrollmentPackage tpep SET tpep.enrollmentPackage.managedObjectId=:param2 "
                        + "WHERE tpep.thirdPartyEnrollmentConfiguration.thirdPartyEnrollmentConfigurationId IN "
                        + "(SELECT configRel.thirdPartyEnrollmentConfigurationId "
                        + "FROM ThirdPartyEnrollmentConfiguration configRel "
                        + "WHERE configRel.customer.customerId=:param1) AND tpep.enrollmentPackage.managedObjectId=:param3"
                        ),
        @NamedQuery(name = ThirdPartyEnrollmentPackage.NQ_COUNT_BY_CUSTOMERID_AND_ENROLLMENTPACKAGE_MANAGEDOBJECT,
                query = "SELECT COUNT(tpep) FROM ThirdPartyEnrollmentPackage tpep "
                        + "WHERE tpep.thirdPartyEnrollmentConfiguration.thirdPartyEnrollmentConfigurationId IN "
                        + "(SELECT configRel.thirdPartyEnrollmentConfigurationId "
                        + "FROM ThirdPartyEnrollmentConfiguration configRel "
                        + "WHERE configRel.customer.customerId=:param1) AND tpep.enrollmentPackage.managedObjectId IN :param2") })
public class ThirdPartyEnrollmentPackage implements Serializable, HasId
{

    private static final long serialVersionUID = 1341900914292992315L;

    // Removes every package whose configuration belongs to the bound customerId; the
    // configurations stay, and the DAO deletes them with a separate query.
    public static final String NQ_DELETE_BY_CUSTOMER_ID = "ThirdPartyEnrollmentPackage.NQ_DELETE_BY_CUSTOMER_ID";

    // Same delete as above, but for every customer id in the collection bound to idList.
    public static final String NQ_DELETE_ALL_BY_CUSTOMER_ID_LIST = "ThirdPartyEnrollmentPackage.NQ_DELETE_ALL_BY_CUSTOMER_ID_LIST";

    // Repoints packages within one customer: param1 is the customer id, param3 the managed object
    // id now referenced, param2 its replacement. The DAO binds customerOwnerId, newPolicyId and
    // assignedPolicyId this way, so with param1=7, param3=10, param2=20 only customer 7's packages
    // pointing at 10 change to 20, and the row count is returned.
    public static final String NQ_UPDATE_BY_CUSTOMERID_AND_ENROLLMENTPACKAGE = "ThirdPartyEnrollmentPackage.NQ_UPDATE_BY_CUSTOMERID_AND_ENROLLMENTPACKAGE";

    // Counts customer param1's packages whose managed object id is in collection param2; the DAO
    // returns 0 for a null or empty set without running it and narrows the Long result to int.
    public static final String NQ_COUNT_BY_CUSTOMERID_AND_ENROLLMENTPACKAGE_MANAGEDOBJECT = "ThirdPartyEnrollmentPackage.NQ_COUNT_BY_CUSTOMERID_AND_ENROLLMENTPACKAGE_MANAGEDOBJECT";

    // The database assigns the id on insert, so it stays null on a new instance until the entity
    // is persisted.
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "thirdpartyenrollmentpackageid")
    protected Long thirdPartyEnrollmentPackageId;

    // Loaded together with the package and written only on insert; since updatable is false,
    // changing it on a stored package is not saved.
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "thirdpartyenrollmentconfigurationid", nullable = false, insertable = true, updatable = false)
    protected ThirdPartyEnrollmentConfiguration thirdPartyEnrollmentConfiguration;

    @Column(name = "platform", nullable = false)
    protected OsPlatform platform;

    // Required and loaded eagerly; the update statement above rewrites this column in bulk.
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "managedobjectid", nullable = false)
    protected ManagedObject enrollmentPackage;

    // Returns the generated id for the HasId contract; null before the package is stored.
    @Override
    public Object getId()
    {
        return thirdPartyEnrollmentPackageId;
    }

    public Long getThirdPartyEnrollmentPackageId()
    {
        return thirdPartyEnrollmentPackageId;
    }

    public void setThirdPartyEnrollmentPackageId( final Long thirdPartyEnrollmentPackageId )
    {
        this.thirdPartyEnrollmentPackageId = thirdPartyEnrollmentPackageId;
    }

    public ThirdPartyEnrollmentConfiguration getThirdPartyEnrollmentConfiguration()
    {
        return thirdPartyEnrollmentConfiguration;
    }

    public void setThirdPartyEnrollmentConfiguration( final ThirdPartyEnrollmentConfiguration thirdPartyEnrollmentConfiguration )
    {
        this.thirdPartyEnrollmentConfiguration = thirdPartyEnrollmentConfiguration;
    }

    public OsPlatform getPlatform()
    {
        return platform;
    }

    public void setPlatform( final OsPlatform platform )
    {
        this.platform = platform;
    }

    public ManagedObject getEnrollmentPackage()
    {
        return enrollmentPackage;
    }

    public void setEnrollmentPackage( final ManagedObject enrollmentPackage )
    {
        this.enrollmentPackage = enrollmentPackage;
    }

    // Skips null fields and shows the configuration only by its id, so printing a package does not
    // print the whole configuration; the enrollment package uses its own toString.
    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append( "ThirdPartyEnrollmentPackage [" );
        if( thirdPartyEnrollmentPackageId != null )
        {
            builder.append( "thirdPartyEnrollmentPackageId=" );
            builder.append( thirdPartyEnrollmentPackageId );
            builder.append( ", " );
        }
        if( thirdPartyEnrollmentConfiguration != null )
        {
            builder.append( "thirdPartyEnrollmentConfiguration=" );
            builder.append( thirdPartyEnrollmentConfiguration.getId() );
            builder.append( ", " );
        }
        if( platform != null )
        {
            builder.append( "platform=" );
            builder.append( platform );
            builder.append( ", " );
        }
        if( enrollmentPackage != null )
        {
            builder.append( "enrollmentPackage=" );
            builder.append( enrollmentPackage );
        }
        builder.append( "]" );
        return builder.toString();
    }

}
