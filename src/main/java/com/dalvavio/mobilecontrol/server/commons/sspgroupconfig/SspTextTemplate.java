/*
 * Persists per-customer text templates of a given SspTextTemplateType, holding the text as a
 * lazily loaded byte LOB. The named queries list, look up, check and delete templates by customer,
 * and SspTextTemplateDAO runs them by their NQ_ constants. Enrollment configurations point at a
 * template as terms of use or as post-install text, and the two usage sets are the inverse side of
 * those links.
 */
package com.dalvavio.mobilecontrol.server.commons.sspgroupconfig;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.HasOwner;
import com.dalvavio.mobilecontrol.server.commons.jpa.Base;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasId;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasName;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;

import java.util.Set;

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
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.validation.constraints.Size;

@Table(name = "ssptexttemplate")
@Entity
@NamedQueries({
        // The first queries bind the customer id as customerId; the last two bind customer id,
        // name (or list of names) and type as param1, param2 and param3. The ObjectIdNameDTO query
        // builds DTOs through a constructor expression, so only id and name are read, never the
        // LOB.
        @NamedQuery(name = SspTextTemplate.NQ_LIST_ALL_FOR_CUSTOMER,
                query = "SELECT this FROM SspTextTemplate this WHERE this.customer.customerId=:customerId order by this.name asc"),
        @NamedQuery(name = SspTextTemplate.NQ_LIST_ID_NAME_BY_CUSTOMER_ID,
                query = "SELECT new com.dalvavio.mobilecontrol.server.commons.centralexport.ObjectIdNameDTO(" +
                        "t.sspTextTemplateId, t.name) " +
                        " FROM SspTextTemplate t WHERE t.customer.customerId=:customerId ORDER BY t.name"),
        @NamedQuery(name = SspTextTemplate.NQ_DELETE_ALL_BY_CUSTOMER_ID_LIST,
                query = "DELETE FROM SspTextTemplate this where this.customer.customerId IN :idList"),
        @NamedQuery(name = SspTextTemplate.NQ_DELETE_BY_CUSTOMER_ID,
                query = "DELETE FROM SspTextTemplate this WHERE this.customer.customerId=:customerId"),
        @NamedQuery(name = SspTextTemplate.NQ_LIST_NAME_CUSTOMER_ID_BY_CUSTOMER_ID_AND_IN_NAMES_AND_TYPE,
                query = "SELECT t.name FROM SspTextTemplate t WHERE t.customer.customerId=:param1 AND t.name IN :param2 " +
                        "AND t.sspTextTemplateType=:param3"),
        @NamedQuery(name = SspTextTemplate.NQ_GET_BY_CUSTOMER_ID_AND_NAME_AND_TYPE,
                query = "SELECT t FROM SspTextTemplate t WHERE t.customer.customerId=:param1 AND t.name=:param2 " +
                        "AND t.sspTextTemplateType=:param3")
})
public class SspTextTemplate extends Base implements HasId, HasOwner, HasName {
    private static final long serialVersionUID = 182111218810181988L;

    // Each constant is the name of a named query declared above; value and annotation name must
    // match exactly or createNamedQuery fails at runtime.
    public static final String NQ_LIST_ALL_FOR_CUSTOMER = "SspTextTemplate.NQ_LIST_ALL_FOR_CUSTOMER";
    public static final String NQ_LIST_ID_NAME_BY_CUSTOMER_ID = "SspTextTemplate.NQ_LIST_ID_NAME_BY_CUSTOMER_ID";
    public static final String NQ_DELETE_ALL_BY_CUSTOMER_ID_LIST = "SspTextTemplate.NQ_DELETE_ALL_BY_CUSTOMER_ID_LIST";
    public static final String NQ_DELETE_BY_CUSTOMER_ID = "SspTextTemplate.NQ_DELETE_BY_CUSTOMER_ID";
    public static final String NQ_LIST_NAME_CUSTOMER_ID_BY_CUSTOMER_ID_AND_IN_NAMES_AND_TYPE =
            "SspTextTemplate.NQ_LIST_NAME_CUSTOMER_ID_BY_CUSTOMER_ID_AND_IN_NAMES_AND_TYPE";
    public static final String NQ_GET_BY_CUSTOMER_ID_AND_NAME_AND_TYPE =
            "SspTextTemplate.NQ_GET_BY_CUSTOMER_ID_AND_NAME_AND_TYPE";


    @Id
    @GeneratedValue(strategy = GenerationType.IDENTITY)
    @Column(name = "ssptexttemplateid")
    protected Long sspTextTemplateId;

    // Loaded together with the template; updatable=false means a changed customer is never written
    // back on update, so a template stays with the customer it was inserted under.
    @ManyToOne(fetch = FetchType.EAGER)
    @JoinColumn(name = "customerid", nullable = false, insertable = true, updatable = false)
    protected Customer customer;

    // Validated to at most 100 characters; uniqueness per customer and type is checked by
    // SspTextTemplateDAO.persistOrMerge, not by this mapping.
    @Column(name = "name", nullable = false)
    @Size(max = 100)
    protected String name;

    // Stored through SspTextTemplateTypeConverter, which is auto-applied to every attribute of
    // this enum type.
    @Column(name = "ssptexttemplatetype", nullable = false)
    protected SspTextTemplateType sspTextTemplateType;

    // Lazy basic fetching keeps the text out of list queries where the provider honours it, since
    // JPA treats LAZY on basic attributes only as a hint.
    @Lob
    @Basic(fetch = FetchType.LAZY)
    @Column(name = "textdata")
    protected byte[] textdata;

    // Inverse side of the termsOfUse link in SspEnrollmentConfiguration: the database link is
    // written from that entity, so adding to this set alone changes nothing in the table.
    @OneToMany(mappedBy = "termsOfUse", fetch = FetchType.LAZY)
    protected Set<SspEnrollmentConfiguration> termsOfUseUsage;

    // Same as above, for the postInstallText link.
    @OneToMany(mappedBy = "postInstallText", fetch = FetchType.LAZY)
    protected Set<SspEnrollmentConfiguration> postInstallTextUsage;


    public Long getSspTextTemplateId() {
        return sspTextTemplateId;
    }

    public void setSspTextTemplateId(Long sspTextTemplateId) {
        this.sspTextTemplateId = sspTextTemplateId;
    }

    @Override
    public Customer getCustomer() {
        return customer;
    }

    public void setCustomer(Customer customer) {
        this.customer = customer;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public SspTextTemplateType getSspTextTemplateType() {
        return sspTextTemplateType;
    }

    public void setSspTextTemplateType(SspTextTemplateType sspTextTemplateType) {
        this.sspTextTemplateType = sspTextTemplateType;
    }

    // Returns the stored array itself, so changes to it alter the entity's state.
    public byte[] getTextdata() {
        return textdata;
    }

    public void setTextdata(byte[] textdata) {
        this.textdata = textdata;
    }

    // Identifier seen through HasId; the same value as getSspTextTemplateId.
    @Override
    public Object getId() {
        return sspTextTemplateId;
    }

    public Set<SspEnrollmentConfiguration> getTermsOfUseUsage() {
        return termsOfUseUsage;
    }

    public void setTermsOfUseUsage(Set<SspEnrollmentConfiguration> termsOfUseUsage) {
        this.termsOfUseUsage = termsOfUseUsage;
    }

    public Set<SspEnrollmentConfiguration> getPostInstallTextUsage() {
        return postInstallTextUsage;
    }

    public void setPostInstallTextUsage(Set<SspEnrollmentConfiguration> postInstallTextUsage) {
        this.postInstallTextUsage = postInstallTextUsage;
    }

    // Writes only non-null fields, writes the customer as its id, and leaves out the text and
    // usage sets; the name goes through AdditionalStringUtils instead of being appended raw. Each
    // part ends in a comma; for example, id 5 and type TERMS_OF_USE give "SspTextTemplate
    // [sspTextTemplateId=5, sspTextTemplateType=TERMS_OF_USE, ]".
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("SspTextTemplate [");
        if (sspTextTemplateId != null) {
            builder.append("sspTextTemplateId=");
            builder.append(sspTextTemplateId);
            builder.append(", ");
        }
        if (customer != null) {
            builder.append("customer=");
            builder.append(customer.getCustomerId());
            builder.append(", ");
        }
        if (name != null) {
            builder.append("name=");
            builder.append(AdditionalStringUtils.obfuscate(name));
            builder.append(", ");
        }
        if (sspTextTemplateType != null) {
            builder.append("sspTextTemplateType=");
            builder.append(sspTextTemplateType);
            builder.append(", ");
        }
        builder.append("]");
        return builder.toString();
    }
}
