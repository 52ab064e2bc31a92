/*
 * Persists a snapshot of an ApprovedAfwApp as one row of the ManagedObjectRevision hierarchy,
 * stored in table approvedafwapprevision. The copying constructor lets the superclass take what it
 * needs from the app, then copies the app-specific columns, so each revision holds the values the
 * app had when it was built. The named bulk delete removes all such rows for a set of customers.
 * getOsPlatform reports a fixed platform for every revision, and the rest are plain accessors plus
 * a toString for logs.
 */
package com.dalvavio.mobilecontrol.server.commons.afw;

import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevision;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.Table;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

/***
 * Revision class for {@link ApprovedAfwApp}
 */
@Entity
@Table(name = "approvedafwapprevision")
@DiscriminatorValue("7")
@NamedQueries({
        // A bulk JPQL delete runs directly in the database, so it skips entity callbacks and
        // leaves any copies already loaded in the persistence context untouched. The caller binds
        // customerIdList to a collection of customer IDs.
        @NamedQuery(name = ApprovedAfwAppRevision.NQ_DELETE_BY_CUSTOMER_ID_LIST,
                query = "DELETE FROM ApprovedAfwAppRevision mo "
                        + "WHERE mo.customer.customerId IN :customerIdList")
        })
public class ApprovedAfwAppRevision extends ManagedObjectRevision {

    private static final long serialVersionUID = 1752299371415522756L;

    // Public so callers can create the query by this constant instead of repeating the string; it
    // must match the name given in @NamedQuery above.
    public static final String NQ_DELETE_BY_CUSTOMER_ID_LIST = "ApprovedAfwAppRevision.deleteByCustomerIdList";

    // Each @Size mirrors its column length, so bean validation rejects an over-long value before
    // the database does; @NotNull matches nullable = false.
    @Column(name = "productid", length = 255, nullable = false)
    @Size(max = 255)
    @NotNull
    private String productId;

    // Limited to 50 characters, unlike the 255 allowed for the other text columns.
    @Column(name = "productpricing", length = 50, nullable = false)
    @Size(max = 50)
    @NotNull
    private String productPricing;

    // Nullable, so an app without a details URL still yields a valid revision.
    @Column(name = "detailsurl", length = 255, nullable = true)
    @Size(max = 255)
    private String detailsUrl;

    @Column(name = "workdetailsurl", length = 255, nullable = true)
    @Size(max = 255)
    private String workDetailsUrl;

    @Column(name = "category", length = 255, nullable = false)
    @Size(max = 255)
    @NotNull
    private String category;

    @Column(name = "page", length = 255, nullable = false)
    @Size(max = 255)
    @NotNull
    private String page;

    // Unlike the other columns, this column name keeps its camel case as written.
    @Column(name = "distributionChannel", length = 255, nullable = true)
    @Size(max = 255)
    private String distributionChannel;


    /**
     * Default constructor
     */
    public ApprovedAfwAppRevision() {
    }


    /**
     * Constructor which creates an {@link ApprovedAfwAppRevision} for the given {@link ApprovedAfwApp}
     *
     * @param approvedApp the app to create the revision from
     */
    public ApprovedAfwAppRevision(ApprovedAfwApp approvedApp) {
        // Java requires this call first; the superclass gets the app before any field below is
        // set.
        super(approvedApp);
        this.page = approvedApp.getPage();
        this.category = approvedApp.getCategory();
        this.workDetailsUrl = approvedApp.getWorkDetailsUrl();
        this.detailsUrl = approvedApp.getDetailsUrl();
        this.productPricing = approvedApp.getProductPricing();
        this.productId = approvedApp.getProductId();
        // managedObjectType is inherited from the superclass and is taken from the app, so a
        // revision carries the same type as the app it was made from.
        this.managedObjectType = approvedApp.getManagedObjectType();
        this.distributionChannel = approvedApp.getDistributionChannel();
    }

    @Override
    public OsPlatform getOsPlatform() {
        // Returns android whatever the stored fields hold.
        return OsPlatform.android;
    }

    /**
     * @return the productId
     */
    public String getProductId() {
        return productId;
    }

    /**
     * @param productId the productId to set
     */
    public void setProductId(String productId) {
        this.productId = productId;
    }

    /**
     * @return the productPricing
     */
    public String getProductPricing() {
        return productPricing;
    }

    /**
     * @param productPricing the productPricing to set
     */
    public void setProductPricing(String productPricing) {
        this.productPricing = productPricing;
    }

    /**
     * @return the detailsUrl
     */
    public String getDetailsUrl() {
        return detailsUrl;
    }

    /**
     * @param detailsUrl the detailsUrl to set
     */
    public void setDetailsUrl(String detailsUrl) {
        this.detailsUrl = detailsUrl;
    }

    /**
     * @return the workDetailsUrl
     */
    public String getWorkDetailsUrl() {
        return workDetailsUrl;
    }

    /**
     * @param workDetailsUrl the workDetailsUrl to set
     */
    public void setWorkDetailsUrl(String workDetailsUrl) {
        this.workDetailsUrl = workDetailsUrl;
    }

    /**
     * @return the category
     */
    public String getCategory() {
        return category;
    }

    /**
     * @param category the category to set
     */
    public void setCategory(String category) {
        this.category = category;
    }

    /**
     * @return the page
     */
    public String getPage() {
        return page;
    }

    /**
     * @param page the page to set
     */
    public void setPage(String page) {
        this.page = page;
    }

    /**
     * @see Object#toString()
     */
    @Override
    public String toString() {
        // A null field is skipped together with its label, and page comes last with no separator
        // after it. For example, productId "x", category "c" and page "p" give
        // ApprovedAfwAppRevision [productId=x, category=c, page=p].
        StringBuilder builder = new StringBuilder();
        builder.append("ApprovedAfwAppRevision [");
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
        }
        builder.append("]");
        return builder.toString();
    }


    /**
     * @return the distributionChannel
     */
    public String getDistributionChannel() {
        return distributionChannel;
    }


    /**
     * @param distributionChannel the distributionChannel to set
     */
    public void setDistributionChannel(String distributionChannel) {
        this.distributionChannel = distributionChannel;
    }

}
