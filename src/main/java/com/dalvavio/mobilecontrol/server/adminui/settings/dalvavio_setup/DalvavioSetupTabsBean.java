/*
 * Drives the view-scoped tab view of the setup settings page. A fixed enum lists every setup tab
 * with its URL parameter, and the bean hands that enum class, together with the tab view's
 * component id, to a TabCalculator that supplies the active tab index. On construction the bean
 * also registers the current customer id and an edit-mode flag as request parameters for the tab
 * contents.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings.dalvavio_setup;

import com.dalvavio.mobilecontrol.server.adminui.util.TabCalculator;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.SessionParams;

import java.io.Serializable;

import javax.annotation.PostConstruct;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.jboss.logging.Logger;

@ViewScoped
@Named ("dalvavioSetupTabsBean")
public class DalvavioSetupTabsBean implements Serializable {
    private static final long serialVersionUID = 5168031627988452192L;

    private static final Logger LOGGER = Logger
            .getLogger(DalvavioSetupTabsBean.class);

    // Each constant pairs a tab with the URL parameter string returned by getUrlParam. Every
    // constant returns the same view id, so all tabs share one page.
    public enum DalvavioSetupTabs implements TabCalculator.TabCalculatorEnum {

        LICENSE("setuplicense"),
        SSL_CERTITFICATES("setupsslcert"),
        SCEP("setupscep"),
        USER_SETUP("setupuser"),
        SGN("setupsgn"),
        DUO("setupduo"),
        THIRD_PARTY_EMM("setupthirdpartyemm"),
        LDAP_USER_AUTH("setupldapconnection"),
        REAP_SETUP("setupreap"),
        NAC_SETUP("setupnac"),
        SMTP("setupsmtp"),
        HTTP_PROXY("setupproxy"),
        ACESS_WHITELIST("setupsspaccess"),
        FILEUPLOAD_SIZE("setupfile"),
        AUDIT_LOG("setupaudit"),
        SYSTEM_MESSAGES("setupmessages"),
        DEV_PROP("setupdeviceprop"),
        CUST_PROP("setupcustomerprop"),
        AZURE("setupazure"),
        AZURE_MTD("setupazuremtd"),
        EXPORT("setupexport"),
        CREATE_MIGRATION_TARGET("setupcreatetarget"),
        TEAMVIEWER("setupteamviewer")
        ;

        private String urlParam;

        DalvavioSetupTabs(String urlParam) {
            this.urlParam = urlParam;
        }

        @Override
        public String getUrlParam() {
            return urlParam;
        }

        @Override
        public String getViewId() {
            return "/content/settings/dalvavio_setup/showDalvavioSettingTabs.xhtml";
        }
    }


    /**
     * Beans
     */
    @Inject
    private SessionInformation sessionInformation;

    @Inject
    protected SessionParams params;

    /**
     * Logic fields
     */
    private TabCalculator<DalvavioSetupTabs> tabCalculator;

    @PostConstruct
    public void init() {
        LOGGER.debug("init()");
        // Registers the current customer's id as the object id and fixes edit mode to "1" before
        // the calculator is built. getCurrentCustomerId must be non-null here, or the toString
        // call fails and construction aborts.
        params.addRequestParameter("smc_param_objectId", sessionInformation.getCurrentCustomerId().toString());
        params.addRequestParameter("smc_param_editMode", "1");
        // The id names the tab view inside the settings form in JSF client-id form.
        // getActiveTabIndex delegates to this calculator, so it only works after init has run.
        tabCalculator = new TabCalculator<>("dalvavioSettingsForm:dalvavioSetupTabView", DalvavioSetupTabs.class);
    }

    public int getActiveTabIndex() {
        return tabCalculator.getActiveTabIndex();
    }

    // The tab view writes its index back on a submit; the index is recalculated, so it is not kept.
    public void setActiveTabIndex(int activeTabIndex) {
    }

}
