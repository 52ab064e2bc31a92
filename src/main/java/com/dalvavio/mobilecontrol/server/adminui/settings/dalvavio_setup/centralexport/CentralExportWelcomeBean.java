package com.dalvavio.mobilecontrol.server.adminui.settings.dalvavio_setup.centralexport;

import com.dalvavio.mobilecontrol.server.adminui.customer.CustomerProvider;
import com.dalvavio.mobilecontrol.server.adminui.user.MdmUserProvider;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerDAO;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer_;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.faces.event.ValueChangeEvent;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Bean that provides data and user action handling for the Central Export welcome page, which provides basic
 * information on what will happen if the export is enabled.
 */
@ViewScoped
@Named("centralExportWelcomeBean")
public class CentralExportWelcomeBean implements Serializable {

    private static final long serialVersionUID = 2334425823490329897L;

    /**
     * Declared with the fully qualified type although Logger is also imported; both name the same
     * class.
     */
    private static final org.jboss.logging.Logger LOGGER = org.jboss.logging.Logger.getLogger(CentralExportWelcomeBean.class);

    private static final String LINK_TO_DOCUMENTATION = "https://docs.vendor.example/admin/guide.pdf";
    private static final String LINK_TO_CENTRAL_LOGIN = "https://portal.vendor.example/manage/login";

    @Inject
    private CustomerProvider customerProvider;

    @Inject
    private MdmUserProvider userProvider;

    @Inject
    private MdmSystemConfiguration mdmSystemConfiguration;

    @Inject
    private CustomerDAO customerDAO;

    private boolean userConfirmedWelcome;

    boolean easProxyConfigured;

    @PostConstruct
    public void init() {
        LOGGER.debug("init()");

        customerProvider.init();

        userProvider.init();

        // Read once per view; later changes through confirmWelcome are saved to the user but not
        // reloaded here.
        this.userConfirmedWelcome = userProvider.getPropertyValueAsBoolean("central_export_confirmed_welcome");

        // Determine if the Central Export will have to modify EAS proxy configuration.
        boolean internalEasProxyConfigured;
        boolean externalEasProxyConfiguerd;
        if (mdmSystemConfiguration.getCoreSMCaaS()) {
            // In SaaS mode, the (internal) EAS proxy is never considered configured.
            internalEasProxyConfigured = false;

            // If the external EAS proxy is configured, the properties reap.cert.b64data.* will exist for the customer.
            externalEasProxyConfiguerd = customerProvider.hasPropertyStartsWithKey("reap.cert.b64data.");
        } else {
            // In on premises mode, the (internal) EAS proxy is only configured if a URL for it is set.
            internalEasProxyConfigured = StringUtils.isNotEmpty(mdmSystemConfiguration.getEasExchangeUrl());

            // The external EAS proxy configuration is looked up in the properties of the superadmin customer.
            Customer superadmin = customerDAO.getById(Customer.MTA_CUSTOMER_ID, Customer_.customerProperties);
            // Only the key prefix is checked; any property named "reap.cert.b64data." plus a
            // suffix counts, whatever its value.
            externalEasProxyConfiguerd = superadmin.getCustomerProperties().keySet().stream().anyMatch(
                    key -> key.startsWith("reap.cert.b64data.")
            );

        }
        // The consequence list gains its EAS proxy entry when either proxy is configured, so both
        // lookups must stay in place even when one is already true.
        this.easProxyConfigured = internalEasProxyConfigured || externalEasProxyConfiguerd;
    }

    /**
     * Called when the user changes the 'confirmation of reading the welcome page' flag.
     */
    public void confirmWelcome(ValueChangeEvent event) {
        // The new value is persisted right away, so unticking the flag writes false rather than
        // removing the property.
        Boolean newValue = (Boolean) event.getNewValue();
        userProvider.saveUser(
                user -> user.setProperty("central_export_confirmed_welcome", BooleanParser.parseStringText(newValue))
        );
    }

    public boolean isUserConfirmedWelcome() {
        return userConfirmedWelcome;
    }

    public void setUserConfirmedWelcome(boolean userConfirmedWelcome) {
        this.userConfirmedWelcome = userConfirmedWelcome;
    }

    /**
     * @return A list of consequences that the administrator has to accept by confirming the welcome page.
     */
    public List<String> getConsequences() {
        List<String> consequences = new ArrayList<>();
        consequences.add(Utilities.getLocalizedMessage("central_export_welcome_consequence_1"));
        consequences.add(Utilities.getLocalizedMessage("central_export_welcome_consequence_2"));
        consequences.add(Utilities.getLocalizedMessage("central_export_welcome_consequence_3"));
        consequences.add(Utilities.getLocalizedMessage("central_export_welcome_consequence_4"));
        consequences.add(Utilities.getLocalizedMessage("central_export_welcome_consequence_5"));
        consequences.add(Utilities.getLocalizedMessage("central_export_welcome_consequence_6"));
        consequences.add(Utilities.getLocalizedMessage("central_export_welcome_consequence_7"));

        // The EAS proxy consequence comes last and only when a proxy was found in init, so the
        // list has seven or eight entries.
        if (easProxyConfigured) {
            String consequenceEasProxy;
            // Mode is read again here rather than cached, so it must match the mode used in init
            // for the message to fit the lookup that set the flag.
            if (!mdmSystemConfiguration.getCoreSMCaaS()) {
                consequenceEasProxy = Utilities.getLocalizedMessage(
                    "central_export_welcome_consequence_eas_proxy",
                    LINK_TO_DOCUMENTATION
                );
            } else {
                consequenceEasProxy = Utilities.getLocalizedMessage(
                    "central_export_welcome_consequence_eas_proxy_saas",
                    LINK_TO_DOCUMENTATION
                );
            }
            consequences.add(consequenceEasProxy);
        }
        return consequences;
    }

    public static String getLinkToDocumentation() {
        return LINK_TO_DOCUMENTATION;
    }

    public static String getLinkToCentralLogin() {
        return LINK_TO_CENTRAL_LOGIN;
    }
}
