/*
 * Maps one row of sspgroupconfiguration to an entity that belongs to a single customer and holds a
 * name, a priority, counts, two text fields and two child collections of SspGroup and
 * SspEnrollmentConfiguration. Both child sets are mapped by the children's sspGroupConfiguration
 * field, so the child rows carry the link, and the add helpers set that back-reference before
 * adding to the set. Named queries select and delete configurations by customer id, and both
 * listing queries return them highest priority first. A transient list of supported enrollment
 * configurations travels with the object but is never stored, and toString prints only the
 * non-null scalar fields.
 */
package com.dalvavio.mobilecontrol.server.commons.sspgroupconfig;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.HasOwner;
import com.dalvavio.mobilecontrol.server.commons.jpa.Base;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasId;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasName;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityListeners;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;
import javax.validation.constraints.Max;
import javax.validation.constraints.Min;
import javax.validation.constraints.Size;

import org.hibernate.annotations.BatchSize;

@Table(name = "sspgroupconfiguration")
@Entity
@NamedQueries({
    // Both list queries sort by priority DESC, so with priorities 0, 1 and 2 the configuration
    // with 2 comes first; the two delete queries are bulk JPQL statements, which do not apply the
    // cascade or orphan removal declared on the child sets.
    @NamedQuery(name = SspGroupConfiguration.NQ_LIST_ALL_FOR_CUSTOMER, query = "SELECT this FROM SspGroupConfiguration this WHERE this.customer.customerId=:customerId ORDER BY this.priority DESC"),
    @NamedQuery(name = SspGroupConfiguration.NQ_LIST_ID_AND_NAME_BY_CUSTOMER_ID, query = "SELECT new com.dalvavio.mobilecontrol.server.commons.centralexport.ObjectIdNameDTO(c.sspGroupConfigurationId, c.name)  FROM SspGroupConfiguration c WHERE c.customer.customerId=:customerId ORDER BY c.priority DESC"),
    @NamedQuery(name = SspGroupConfiguration.NQ_DELETE_BY_CUSTOMER_ID, query = "DELETE FROM SspGroupConfiguration this WHERE this.customer.customerId=:customerId"),
    @NamedQuery(name = SspGroupConfiguration.NQ_DELETE_ALL_BY_CUSTOMER_ID_LIST, query = "DELETE FROM SspGroupConfiguration this WHERE this.customer.customerId IN :idList")})
@EntityListeners(SspGroupConfigurationEntityListener.class)
public class SspGroupConfiguration extends Base implements HasId, HasOwner, HasName
{
    private static final long serialVersionUID = 7711248968725245895L;

    // Each constant is both the name in the NamedQuery annotation above and the name the DAO
    // passes to createNamedQuery, so changing a value changes both sides at once.
    public static final String NQ_LIST_ALL_FOR_CUSTOMER = "SspGroupConfiguration.NQ_LIST_ALL_FOR_CUSTOMER";
    public static final String NQ_LIST_ID_AND_NAME_BY_CUSTOMER_ID = "SspGroupConfiguration.NQ_LIST_ID_AND_NAME_BY_CUSTOMER_ID";
    public static final String NQ_DELETE_BY_CUSTOMER_ID = "SspGroupConfiguration.NQ_DELETE_BY_CUSTOMER_ID";

    // deletes the configurations of all customers in the given id list
    public static final String NQ_DELETE_ALL_BY_CUSTOMER_ID_LIST = "SspGroupConfiguration.NQ_DELETE_ALL_BY_CUSTOMER_ID_LIST";

    /**
     * primary key
     */
    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "sspgroupconfigurationid")
    protected Long sspGroupConfigurationId;

    /**
     * parent customer of current SSP group configuration
     */
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "customerid", nullable = false, insertable = true, updatable = false)
    protected Customer customer;

    /**
     * Name of the SSP group configuration
     */
    @Column(name = "name", nullable = false)
    @Size(max = 100)
    protected String name;

    /**
     * Priority field, configurations are listed in descending priority
     */
    @Column(name = "priority", nullable = false)
    @Min(0)
    @Max(Integer.MAX_VALUE)
    protected Integer priority;

    /**
     * Maximum allowed devices
     */
    @Column(name = "numberofalloweddevices", nullable = false)
    @Min(0)
    @Max(Integer.MAX_VALUE)
    protected Integer numberOfAllowedDevices;

    /**
     * Maximum allowed configurations
     */
    @Column(name = "numberofconfigurations", nullable = false)
    @Min(0)
    @Max(Integer.MAX_VALUE)
    protected Integer numberOfConfigurations;

    /**
     * Holds available user actions as a string
     */
    @Column(name = "availableuseractions")
    @Size(max = 500)
    protected String availableUserActions;

    /**
     * Holds configured platforms as a string
     */
    @Column(name = "configuredplatforms")
    @Size(max = 500)
    protected String configuredPlatforms;

    /**
     * relation to SspEnrollmentConfiguration list
     */
    @BatchSize(size = 20)
    @OneToMany(mappedBy = "sspGroupConfiguration", fetch = FetchType.LAZY, orphanRemoval = true, cascade = CascadeType.ALL)
    protected Set<SspEnrollmentConfiguration> sspEnrollmentConfigurations;

    /**
     * relation to SspGroup list, EAGER
     */
    @BatchSize(size = 20)
    @OneToMany(mappedBy = "sspGroupConfiguration", fetch = FetchType.EAGER, orphanRemoval = true, cascade = CascadeType.ALL)
    protected Set<SspGroup> sspGroups;

    // Like the other count columns it may not be null in the table and bean validation checks it
    // is at least 0.
    @Column(name = "numberofusergroups", nullable = false)
    @Min(0)
    @Max(Integer.MAX_VALUE)
    protected Integer numberOfUserGroups;

    // not persisted
    @Transient
    protected List<SspEnrollmentConfiguration> supportedSspEnrollmentConfigurations;

    @Override
    public String getName()
    {
        return name;
    }

    @Override
    public void setName(String name)
    {
        this.name = name;
    }

    @Override
    public Customer getCustomer()
    {
        return customer;
    }

    // Returns the Long key typed as Object for HasId; the DAO tests it for null to tell a new
    // configuration from a stored one.
    @Override
    public Object getId()
    {
        return sspGroupConfigurationId;
    }

    public Long getSspGroupConfigurationId()
    {
        return sspGroupConfigurationId;
    }

    public void setSspGroupConfigurationId(Long sspGroupConfigurationId)
    {
        this.sspGroupConfigurationId = sspGroupConfigurationId;
    }

    public Integer getPriority()
    {
        return priority;
    }

    public void setPriority(Integer priority)
    {
        this.priority = priority;
    }

    public Integer getNumberOfAllowedDevices()
    {
        return numberOfAllowedDevices;
    }

    public void setNumberOfAllowedDevices(Integer numberOfAllowedDevices)
    {
        this.numberOfAllowedDevices = numberOfAllowedDevices;
    }

    public Integer getNumberOfConfigurations()
    {
        return numberOfConfigurations;
    }

    public void setNumberOfConfigurations(Integer numberOfConfigurations)
    {
        this.numberOfConfigurations = numberOfConfigurations;
    }

    public String getAvailableUserActions()
    {
        return availableUserActions;
    }

    public void setAvailableUserActions(String availableUserActions)
    {
        this.availableUserActions = availableUserActions;
    }

    public String getConfiguredPlatforms()
    {
        return configuredPlatforms;
    }

    public void setConfiguredPlatforms(String configuredPlatforms)
    {
        this.configuredPlatforms = configuredPlatforms;
    }

    // This set is mapped LAZY, so on a detached instance it can only be read if it was loaded
    // while the persistence context was open.
    public Set<SspEnrollmentConfiguration> getSspEnrollmentConfigurations()
    {
        return sspEnrollmentConfigurations;
    }

    public void setSspEnrollmentConfigurations(Set<SspEnrollmentConfiguration> sspEnrollmentConfigurations)
    {
        this.sspEnrollmentConfigurations = sspEnrollmentConfigurations;
    }

    // The join column is marked updatable=false, so a customer set on an already stored
    // configuration is not written by a merge; only the customer present at insert is stored.
    public void setCustomer(Customer customer)
    {
        this.customer = customer;
    }

    // Loaded EAGER together with the configuration, with up to 20 such collections fetched per
    // batch, so the DAO's duplicate check can walk it directly.
    public Set<SspGroup> getSspGroups()
    {
        return sspGroups;
    }

    // Assigning a new set does not set each group's back-reference; addSspGroup is the method that
    // does that.
    public void setSspGroups(Set<SspGroup> sspGroups)
    {
        this.sspGroups = sspGroups;
    }

    public Integer getNumberOfUserGroups()
    {
        return numberOfUserGroups;
    }

    public void setNumberOfUserGroups(Integer numberOfUserGroups)
    {
        this.numberOfUserGroups = numberOfUserGroups;
    }

    /**
     * helper method to set this configuration as parent of the given child entity
     *
     * @param config SspEnrollmentConfiguration
     */
    @Transient
    public void addSspEnrollmentConfiguration(SspEnrollmentConfiguration config)
    {
        // A configuration created with new has no set yet, so one is made on first use.
        if(sspEnrollmentConfigurations == null)
        {
            sspEnrollmentConfigurations = new HashSet<>();
        }

        // The child holds the join column through mappedBy, so without this back-reference the
        // child would be stored with no link to this configuration.
        config.setSspGroupConfiguration(this);
        // A child already in the set by its equals leaves the set unchanged, though its
        // back-reference has still been set.
        sspEnrollmentConfigurations.add(config);
    }

    /**
     * helper method to set this configuration as parent of the given child entity
     *
     * @param sspgroup SspGroup
     */
    @Transient
    public void addSspGroup(SspGroup sspgroup)
    {
        // Same lazy creation of the set as in addSspEnrollmentConfiguration.
        if(sspGroups == null)
        {
            sspGroups = new HashSet<>();
        }

        // The group owns the link through mappedBy, so this must be set for the group to be stored
        // under this configuration.
        sspgroup.setSspGroupConfiguration(this);
        sspGroups.add(sspgroup);
    }

    @Transient
    public List<SspEnrollmentConfiguration> getSspEnrollmentConfigurationsAsList()
    {
        // Copies the set into a new list, so changes to the list do not touch the mapped
        // collection; the set must already be non-null here, as the ArrayList constructor throws
        // on null.
        return new ArrayList<>(this.sspEnrollmentConfigurations);
    }

    @Transient
    public List<SspEnrollmentConfiguration> getSupportedSspEnrollmentConfigurations()
    {
        // When nothing was set, a fresh empty list is returned on each call, so items added to
        // that result are not kept on the entity.
        return supportedSspEnrollmentConfigurations != null ? supportedSspEnrollmentConfigurations : new ArrayList<>();
    }

    @Transient
    public void setSupportedSspEnrollmentConfigurations(List<SspEnrollmentConfiguration> supportedSspEnrollmentConfigurations)
    {
        this.supportedSspEnrollmentConfigurations = supportedSspEnrollmentConfigurations;
    }

    // Builds one line from the non-null scalar fields in declaration order, each followed by ", ",
    // so the text ends with ", ]" when any field is present, e.g. a configuration with only
    // priority 2 prints SspGroupConfiguration [priority=2, ].
    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("SspGroupConfiguration [");
        if (sspGroupConfigurationId != null)
        {
            builder.append("sspGroupConfigurationId=");
            builder.append(sspGroupConfigurationId);
            builder.append(", ");
        }
        if (customer != null)
        {
            builder.append("customer=");
            // Only the customer id is printed, not the whole Customer.
            builder.append(customer.getCustomerId());
            builder.append(", ");
        }
        if (name != null)
        {
            builder.append("name=");
            // Unlike the other fields, the name goes through a helper from AdditionalStringUtils
            // before it is appended.
            builder.append(AdditionalStringUtils.obfuscate(name));
            builder.append(", ");
        }
        if (priority != null)
        {
            builder.append("priority=");
            builder.append(priority);
            builder.append(", ");
        }
        if (numberOfAllowedDevices != null)
        {
            builder.append("numberOfAllowedDevices=");
            builder.append(numberOfAllowedDevices);
            builder.append(", ");
        }
        if (numberOfConfigurations != null)
        {
            builder.append("numberOfConfigurations=");
            builder.append(numberOfConfigurations);
            builder.append(", ");
        }
        if (availableUserActions != null)
        {
            builder.append("availableUserActions=");
            builder.append(availableUserActions);
            builder.append(", ");
        }
        if (configuredPlatforms != null)
        {
            builder.append("configuredPlatforms=");
            builder.append(configuredPlatforms);
            builder.append(", ");
        }
        if (numberOfUserGroups != null)
        {
            builder.append("numberOfUserGroups=");
            builder.append(numberOfUserGroups);
            builder.append(", ");
        }

        // The child sets and the transient list are left out, so printing never reads the lazy
        // enrollment set.
        builder.append("]");
        return builder.toString();
    }
}
