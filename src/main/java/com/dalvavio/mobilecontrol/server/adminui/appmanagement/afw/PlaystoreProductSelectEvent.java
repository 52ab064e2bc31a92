package com.dalvavio.mobilecontrol.server.adminui.appmanagement.afw;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * The "onproductselect" event of the embedded managed Google Play iframe, as sent by the page: the
 * selected app and the action taken on it ("selected", "approved", "unapproved").
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PlaystoreProductSelectEvent implements Serializable {

    private static final long serialVersionUID = 3075846265126710381L;

    /**
     * The class annotation makes parsing ignore unknown properties, so extra fields sent by the
     * page do not fail it. Any of these fields that the page leaves out stay null.
     */
    private String packageName;

    private String productId;

    private String action;

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

}
