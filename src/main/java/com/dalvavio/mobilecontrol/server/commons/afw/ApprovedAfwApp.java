package com.dalvavio.mobilecontrol.server.commons.afw;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.HasOwner;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasId;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

/**
 * The representation of approved android for work applications.
 */
@Entity
@Table(name = "approvedafwapp")
@DiscriminatorValue("7")
@NamedQueries({
        // find applications by customer id
        @NamedQuery(name = ApprovedAfwApp.NQ_SELECT_ALL_BY_CUSTOMER, query = "SELECT this "
                + "FROM ApprovedAfwApp this "
                + "WHERE this.customer.customerId=:customerId order by this.name asc"),
        // find app category suggestions by customer id and category pattern
        @NamedQuery(name = ApprovedAfwApp.NQ_SELECT_APP_CATEGROY_SUGGESTION, query = "SELECT DISTINCT this.category "
                + "FROM ApprovedAfwApp this "
                + "WHERE this.customer.customerId = :customerId "
                + "AND this.category IS NOT NULL "
                + "AND this.category <> '' "
                + "AND this.category LIKE :query"),
        // find app page suggestions by customer id and page pattern
        @NamedQuery(name = ApprovedAfwApp.NQ_SELECT_APP_PAGE_SUGGESTION, query = "SELECT DISTINCT this.page "
                + "FROM ApprovedAfwApp this "
                + "WHERE this.customer.customerId = :customerId "
                + "AND this.category IS NOT NULL "
                + "AND this.page <> '' "
                + "AND this.page LIKE :query"),
        // select all product ids by customer id
        @NamedQuery(name = ApprovedAfwApp.NQ_SELECT_ALL_PRODUCT_IDS_BY_CUSTOMER, query = "SELECT this.productId "
                + "FROM ApprovedAfwApp this "
                + "WHERE this.customer.customerId=:customerId"),
        // read app by id
        @NamedQuery(name = ApprovedAfwApp.NQ_GET_BY_ID, query = "SELECT this From ApprovedAfwApp this where this.managedObjectId=:param1 and this.customer.customerId=:customerId"),
        // count apps of a customer by google product id
        @NamedQuery(name = ApprovedAfwApp.NQ_COUNT_BY_PRODUCT_ID, query = "SELECT count(this) From ApprovedAfwApp this where this.productId=:param1 and this.customer.customerId=:customerId"),
        // delete approved apps by customer id list
        @NamedQuery(name = ApprovedAfwApp.NQ_DELETE_MO_BY_CUSTOMER_ID_LIST, query = "DELETE FROM ApprovedAfwApp mo WHERE mo.customer.customerId IN :customerIdList"),
        // read ApprovedAfwApp by customerId and product id
        @NamedQuery(name = ApprovedAfwApp.NQ_GET_BY_CUSTOMERID_AND_PRODUCTID, query = "SELECT this FROM ApprovedAfwApp this WHERE this.customer.customerId=:param1 AND this.productId=:param2"),
        // read product ids by customerId and list of product ids
        @NamedQuery(name = ApprovedAfwApp.NQ_SELECT_PRODUCTIDS_BY_CUSTOMERID_AND_PRODUCTIDS, query = "SELECT this.productId FROM ApprovedAfwApp this "
                + "WHERE this.customer.customerId=:param1 "
                + "AND this.productId IN :param2"),
})
public class ApprovedAfwApp extends ManagedObject implements HasId, HasOwner {

    /**
     * Auto generated serial version UID
     */
    private static final long serialVersionUID = 7662545402496444838L;

    /**
     * The app id prefix.
     */
    public static final String APP_PREFIX = "app:";

    /**
     * Named query that reads an application by id and customer id
     */
    public static final String NQ_GET_BY_ID = "ApprovedAfwApp.getById";

    /**
     * Named query that searches for all applications by customer id, sorting by application name
     */
    public static final String NQ_SELECT_ALL_BY_CUSTOMER = "ApprovedAfwApp.selectAllByCustomer";

    /**
     * Named query that lists all categories that are used within the applications of a customer identified by customer id.
     * <p>
     * Query is restricted to the given search pattern
     */
    public static final String NQ_SELECT_APP_CATEGROY_SUGGESTION = "ApprovedAfwApp.selectCategorySuggestion";

    /**
     * Named query that lists all pages that are used within the applications of a customer identified by customer id.
     * <p>
     * Query is restricted to the given search pattern
     */
    public static final String NQ_SELECT_APP_PAGE_SUGGESTION = "ApprovedAfwApp.selectPageSuggestion";

    /**
     * Named query to select all product ids of a customer.
     */
    public static final String NQ_SELECT_ALL_PRODUCT_IDS_BY_CUSTOMER = "ApprovedAfwApp.selectAllProductIdsByCustomer";

    /**
     * Named query to delete all android for work applications of a customer by list of customer ids.
     */
    public static final String NQ_DELETE_MO_BY_CUSTOMER_ID_LIST = "ApprovedAfwApp.deleteByCustomerIdList";

    /**
     * Named query that counts applications by google product id
     */
    public static final String NQ_COUNT_BY_PRODUCT_ID = "ApprovedAfwApp.countByProductId";

    /**
     * Named query that reads AfwApplication by customerId and product id
     */
    public static final String NQ_GET_BY_CUSTOMERID_AND_PRODUCTID = "ApprovedAfwApp.selectByCustomerIdAndProductId";

    /**
     * Named query to select product ids by customerId and a list of product ids.
     */
    public static final String NQ_SELECT_PRODUCTIDS_BY_CUSTOMERID_AND_PRODUCTIDS = "ApprovedAfwApp.selectProductIdsByCustomerIdAndProductIds";

    /**
     * The product id of the application.
     */
    @Column(name = "productid", nullable = false, length = 255)
    @Size(max = 255)
    @NotNull
    private String productId;

    /**
     * The pricing of the application.
     */
    @Column(name = "productpricing", nullable = false, length = 50)
    @Size(max = 50)
    @NotNull
    private String productPricing;

    /**
     * The URL for the application.
     */
    @Column(name = "detailsurl", length = 255)
    @Size(max = 255)
    private String detailsUrl;

    /**
     * The URL for the work app.
     */
    @Column(name = "workdetailsurl", length = 255)
    @Size(max = 255)
    private String workDetailsUrl;

    /**
     * The category of the application.
     */
    @Column(name = "category", nullable = false, length = 255)
    @Size(max = 255)
    private String category;

    /**
     * The page the application is in.
     */
    @Column(name = "page", nullable = false, length = 255)
    @Size(max = 255)
    @NotNull
    private String page;

    /**
     * The distribution channel the application is in,
     */
    @Column(name = "distributionChannel", length = 255)
    @Size(max = 255)
    private String distributionChannel;

    // customer is a field of ManagedObject. These accessors expose it through HasOwner.
    @Override
    public Customer getCustomer() {
        return super.customer;
    }

    @Override
    public void setCustomer(Customer customer) {
        super.customer = customer;
    }

    public String getProductPricing() {
        return productPricing;
    }

    public void setProductPricing(String productPricing) {
        this.productPricing = productPricing;
    }

    public String getDetailsUrl() {
        return detailsUrl;
    }

    public void setDetailsUrl(String detailsUrl) {
        this.detailsUrl = detailsUrl;
    }

    public String getWorkDetailsUrl() {
        return workDetailsUrl;
    }

    public void setWorkDetailsUrl(String workDetailsUrl) {
        this.workDetailsUrl = workDetailsUrl;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getPage() {
        return page;
    }

    public void setPage(String page) {
        this.page = page;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    // The managed object id serves as the entity id for HasId.
    @Override
    public Object getId() {
        return managedObjectId;
    }

    public String getDistributionChannel() {
        return distributionChannel;
    }

    public void setDistributionChannel(String distributionChannel) {
        this.distributionChannel = distributionChannel;
    }

    // Fields that are null are omitted. super.toString() comes first, so the format depends on
    // ManagedObject.
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("ApprovedAfwApp [");
        builder.append(super.toString());

        if (productId != null) {
            builder.append("productId=");
            builder.append(productId);
            builder.append(", ");
        }

        if (productPricing != null) {
            builder.append("productPricing=");
            builder.append(productPricing);
            builder.append(", ");
        }

        if (detailsUrl != null) {
            builder.append("detailsUrl=");
            builder.append(detailsUrl);
            builder.append(", ");
        }

        if (workDetailsUrl != null) {
            builder.append("workDetailsUrl=");
            builder.append(workDetailsUrl);
            builder.append(", ");
        }

        if (category != null) {
            builder.append("category=");
            builder.append(category);
            builder.append(", ");
        }

        if (page != null) {
            builder.append("page=");
            builder.append(page);
            builder.append(", ");
        }

        // This is the last field, so no trailing separator is appended.
        if (distributionChannel != null) {
            builder.append("distributionChannel=");
            builder.append(distributionChannel);
        }

        builder.append("]");
        return builder.toString();
    }

    // Approved AFW apps are always Android, whatever their customer or channel.
    @Override
    public OsPlatform getOsPlatform() {
        return OsPlatform.android;
    }
}
