/*
 * Backs the form for editing the SCEP certificate entry of a macOS mobile config. Form fields are
 * held as strings and flags: init copies them from the config's MacOsScep, and onSave validates
 * them and writes them back. The constructor makes sure the config has a SCEP entry, creating one
 * with placeholder URL, challenge and subject when none exists, so later calls can use getScep()
 * directly. The caller passes in a list of certificate select items that this class changes:
 * onSave replaces the entry whose value equals the SCEP payload UUID with one labelled by the
 * current name, and removeScep drops that entry and clears the SCEP. onSave finishes by having the
 * config reload its payloads.
 */
package com.dalvavio.mobilecontrol.server.adminui.profiles.macos.payloads;

import com.dd.plist.NSNumber;
import com.dalvavio.mobilecontrol.server.adminui.profiles.macos.MacOsPolicyUtils;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsMobileConfig;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsScep;

import java.util.List;

import javax.faces.application.FacesMessage;
import javax.faces.event.ValueChangeEvent;
import javax.faces.model.SelectItem;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Payload for the scep certificate of the macos mobile config
 */
public class ScepPayload {
    private final static Logger LOGGER = Logger.getLogger(ScepPayload.class);

    /**
     * macos mobile configuration profile. This payload is part of it.
     */
    protected MacOsMobileConfig mobileConfig;
    /**
     * list of available certificates that can be installed into the profile by configuring a scep
     */
    protected List<SelectItem> profileClientCertificates;


    /**
     * List of possible subject types (like DNS, RfC etc.)
     */
    protected List<SelectItem> selectableScepAlternativeSubjectType;
    /**
     * actual used subject type
     */
    protected String scepAlternativeSubjectType;
    /**
     * true if no alternative subject type is used
     */
    protected boolean scepAlternativeSubjectTypeNone;
    /**
     * number of retries if a scep call fails
     */
    protected String scepRetries;
    /**
     * delay between retries if a scep call fails
     */
    protected String scepRetryDelay;
    /**
     * value of the actual alternative subject type field value
     */
    protected String scepAlternativeSubjectValue;
    /**
     * NT user name
     */
    protected String scepAlternativeSubjectNtUserName;
    /**
     * Key size dropdown list value
     */
    protected String scepKeySize;
    /**
     * List with key size defaults
     */
    protected List<SelectItem> selectableScepKeySize;

    /**
     * true if the scep private key is extractable
     */
    protected boolean isKeyExtractable;


    /**
     * The list is stored by reference, so onSave and removeScep change the caller's list.
     * Placeholder defaults are written only when the config has no SCEP yet. The default subject
     * starts with "CN=", so it passes the subject check in onSave without edits.
     */
    public ScepPayload(MacOsMobileConfig mobileConfig, List<SelectItem> profileClientCertificates) {
        this.mobileConfig = mobileConfig;
        this.profileClientCertificates = profileClientCertificates;

        if (mobileConfig.getScep() == null) {
            mobileConfig.setScep(new MacOsScep());
            // defaults:
            mobileConfig.getScep().setUrl("%_SCEPPROXYURL_%");
            mobileConfig.getScep().setChallenge("%_CACHALLENGE_%");
            mobileConfig.getScep().setSubject("CN=%_DEVPROP(UDID)_%");
        }
    }

    /**
     * init calls this first, so both dropdown lists are filled from MacOsPolicyUtils every time
     * the form is initialised.
     */
    public void initSelectables() {
        selectableScepAlternativeSubjectType = MacOsPolicyUtils.getSelectableScepAlternativeSubjectType();
        selectableScepKeySize = MacOsPolicyUtils.getSelectableScepKeySize();
    }

    /**
     * sets default values to the scep form fields
     */
    protected void setScepDefaultValues() {
        // These are the fallbacks that init keeps for any field the stored SCEP leaves null. For
        // example, a SCEP with only a key size of 4096 shows 3 retries, a 10 delay, extractable
        // true, type "none" and key size "4096".
        scepAlternativeSubjectTypeNone = true;
        scepAlternativeSubjectType = "none";
        scepAlternativeSubjectValue = null;
        scepAlternativeSubjectNtUserName = null;
        scepRetries = "3";
        scepRetryDelay = "10";
        isKeyExtractable = true;
        scepKeySize = "2048";
    }

    public void init() {
        initSelectables();
        setScepDefaultValues();


        if (mobileConfig.getScep() != null) {

            // Numbers are turned into form strings with String.valueOf, so a stored retry count of
            // 5 becomes "5". A null stored value keeps the default set just before.
            if (mobileConfig.getScep().getKeySize() != null) {
                scepKeySize = String.valueOf(mobileConfig.getScep().getKeySize());
            }
            if (mobileConfig.getScep().getRetries() != null) {
                scepRetries = String.valueOf(mobileConfig.getScep().getRetries());
            }
            if (mobileConfig.getScep().getRetryDelay() != null) {
                scepRetryDelay = String.valueOf(mobileConfig.getScep().getRetryDelay());
            }

            // alternative subject name
            scepAlternativeSubjectType = "none";
            if (StringUtils.isNotBlank(mobileConfig.getScep().getSubjectAltNameRfc822Name())) {
                scepAlternativeSubjectType = "rfc822";
                scepAlternativeSubjectValue = mobileConfig.getScep().getSubjectAltNameRfc822Name();
            } else if (StringUtils.isNotBlank(mobileConfig.getScep().getSubjectAltNameDNSName())) {
                scepAlternativeSubjectType = "dns";
                scepAlternativeSubjectValue = mobileConfig.getScep().getSubjectAltNameDNSName();
            } else if (StringUtils.isNotBlank(mobileConfig.getScep().getSubjectAltNameUniformResourceIdentifier())) {
                scepAlternativeSubjectType = "uri";
                scepAlternativeSubjectValue = mobileConfig.getScep().getSubjectAltNameUniformResourceIdentifier();
            }


            // The flag follows the chosen type, so it is true only when none of the three names is
            // set.
            scepAlternativeSubjectTypeNone = false;
            if (scepAlternativeSubjectType.equals("none")) {
                scepAlternativeSubjectTypeNone = true;
            }

            // The NT principal name is read separately from the type, so it can be loaded while
            // the type stays "none".
            if (StringUtils.isNotBlank(mobileConfig.getScep().getSubjectAltNameNtPrincipalName())) {
                scepAlternativeSubjectNtUserName = mobileConfig.getScep().getSubjectAltNameNtPrincipalName();
            }
            if (mobileConfig.getScep().getIsKeyExtractable() != null) {
                isKeyExtractable = mobileConfig.getScep().getIsKeyExtractable().boolValue();
            }
        }

    }


    /**
     * if scep parameters changes this function is executed to set or unset the alternative subject name type
     *
     * @param event
     */
    public void onSelectScepAlternativeSubjectType(ValueChangeEvent event) {
        LOGGER.info("onSelectScepAlternativeSubjectType");

        // Choosing "none" also clears the value and the NT user name. Choosing another type keeps
        // the value already typed, so switching from dns to uri carries the same text over.
        String newValue = (String) event.getNewValue();
        scepAlternativeSubjectTypeNone = false;
        if (newValue.equals("none")) {
            scepAlternativeSubjectTypeNone = true;
            scepAlternativeSubjectValue = null;
            scepAlternativeSubjectNtUserName = null;
        }

    }

    /**
     * called on save button action for scep configuration
     */
    public void onSave() {
        LOGGER.debug("onSave()");

        // check if the subject is valid
        if (StringUtils.isNotBlank(mobileConfig.getScep().getSubject()) && !mobileConfig.getScep().getSubject().contains("CN=")) {
            // A non-blank subject without "CN=" adds an error message and returns before anything
            // is written to the config. "O=Org" is rejected, while "CN=x,O=Org" and a blank
            // subject pass.
            Utilities.addGlobalMessageToContext("config_appleiphone_editConfiguration_scep_scepSubjectMustContainCN", FacesMessage.SEVERITY_ERROR);
            return;
        }

        // always use type RSA
        mobileConfig.getScep().setKeyType("RSA");

        // fill the form into the mobile config

        // scep retries
        if (scepRetries != null) {
            // Each form string is converted by MacOsPolicyUtils.getIntegerOrNull. A null form
            // field is skipped, so the value already stored in the SCEP stays as it is.
            mobileConfig.getScep().setRetries(MacOsPolicyUtils.getIntegerOrNull(scepRetries));
        }
        // scep key size
        if (scepKeySize != null) {
            mobileConfig.getScep().setKeySize(MacOsPolicyUtils.getIntegerOrNull(scepKeySize));
        }

        // scep retry delay
        if (scepRetryDelay != null) {
            mobileConfig.getScep().setRetryDelay(MacOsPolicyUtils.getIntegerOrNull(scepRetryDelay));
        }

        // scep keySize
        if (mobileConfig.getScep().getKeySize() != null) {
            mobileConfig.getScep().setKeySize(MacOsPolicyUtils.getIntegerOrNull(mobileConfig.getScep().getKeySize()));
        }


        // scep subject Alternative name
        mobileConfig.getScep().setSubjectAltNameRfc822Name(null);
        mobileConfig.getScep().setSubjectAltNameDNSName(null);
        mobileConfig.getScep().setSubjectAltNameUniformResourceIdentifier(null);
        mobileConfig.getScep().setSubjectAltNameNtPrincipalName(null);

        // The boolean is wrapped in a plist NSNumber because the SCEP keeps this flag as an
        // NSNumber. init reads it back with boolValue.
        mobileConfig.getScep().setIsKeyExtractable(new NSNumber(isKeyExtractable));


        // Because all four alternative name fields were cleared above, at most one of rfc822, dns
        // or uri ends up set. An unknown type or "none" sets none of them. The NT principal is
        // written whenever it is non-null, whatever the type. If the type itself is null, no
        // alternative name is written at all.
        if (scepAlternativeSubjectType != null) {
            // possible values for scep type:
            // none, rfc822, dns, uri
            if ("rfc822".equals(scepAlternativeSubjectType)) {
                // set rfc822
                mobileConfig.getScep().setSubjectAltNameRfc822Name(scepAlternativeSubjectValue);
            } else if ("dns".equals(scepAlternativeSubjectType)) {
                // set dns
                mobileConfig.getScep().setSubjectAltNameDNSName(scepAlternativeSubjectValue);
            } else if ("uri".equals(scepAlternativeSubjectType)) {
                // set uri
                mobileConfig.getScep().setSubjectAltNameUniformResourceIdentifier(scepAlternativeSubjectValue);
            }

            if (scepAlternativeSubjectNtUserName != null) {
                // set even if no type is selected
                mobileConfig.getScep().setSubjectAltNameNtPrincipalName(scepAlternativeSubjectNtUserName);
            }
        }

        // remove if exists and set new label
        SelectItem scepRemoveItem = null;
        // When several entries match the UUID, the last one found is removed. A new item with the
        // current name is then appended, so a renamed SCEP gets a new label and moves to the end
        // of the list, and a new SCEP gains its entry.
        for (SelectItem item : profileClientCertificates) {

            if (item.getValue().equals(mobileConfig.getScep().getPayloadUUID())) {
                scepRemoveItem = item;
            }
        }
        if (scepRemoveItem != null) {
            profileClientCertificates.remove(scepRemoveItem);
        }


        // add with the current name
        profileClientCertificates.add(new SelectItem(mobileConfig.getScep().getPayloadUUID(), mobileConfig.getScep().getName()));

        // The description is set only after all SCEP fields have been written, so it is based on
        // the saved values.
        MacOsPolicyUtils.setDescriptionForScepConfig(mobileConfig.getScep());

        mobileConfig.loadPayloads();
    }

    /**
     * removes the scep configuration from the mobile config
     *
     * @param mobileConfig
     * @param profileClientCertificates
     */
    public static final void removeScep(MacOsMobileConfig mobileConfig, List<SelectItem> profileClientCertificates) {

        // The SCEP is kept while another payload still refers to its UUID.
        if (MacOsPolicyUtils.isPayloadCertificateUUIDReferenced(mobileConfig, mobileConfig.getScep().getPayloadUUID())) {
            // When another payload refers to the SCEP's UUID, the method only adds an error
            // message and returns, leaving both the list and the config as they were.
            Utilities.addGlobalMessageToContext("config_general_dalvavioContainer_dalvavioContainerGeneral_certificate_certificateInPayload", FacesMessage.SEVERITY_ERROR);
            return;
        }

        // remove from list
        SelectItem removeItemScep = null;
        // The matching list entry is removed before the SCEP is cleared, because the UUID has to
        // be read from the SCEP that is still present.
        for (SelectItem item : profileClientCertificates) {

            if (item.getValue().equals(mobileConfig.getScep().getPayloadUUID())) {
                removeItemScep = item;
            }
        }
        if (removeItemScep != null) {
            profileClientCertificates.remove(removeItemScep);
        }

        // After this, getScep() is null. A ScepPayload built later on the same config creates a
        // new SCEP with the placeholder defaults.
        mobileConfig.setScep(null);
    }


    // getter setter

    public List<SelectItem> getSelectableScepAlternativeSubjectType() {
        return selectableScepAlternativeSubjectType;
    }

    public void setSelectableScepAlternativeSubjectType(List<SelectItem> selectableScepAlternativeSubjectType) {
        this.selectableScepAlternativeSubjectType = selectableScepAlternativeSubjectType;
    }

    /**
     * onSave acts on the values "none", "rfc822", "dns" and "uri". Any other value writes no
     * alternative name.
     */
    public String getScepAlternativeSubjectType() {
        return scepAlternativeSubjectType;
    }

    public void setScepAlternativeSubjectType(String scepAlternativeSubjectType) {
        this.scepAlternativeSubjectType = scepAlternativeSubjectType;
    }

    public boolean isScepAlternativeSubjectTypeNone() {
        return scepAlternativeSubjectTypeNone;
    }

    public void setScepAlternativeSubjectTypeNone(boolean scepAlternativeSubjectTypeNone) {
        this.scepAlternativeSubjectTypeNone = scepAlternativeSubjectTypeNone;
    }

    public String getScepRetries() {
        return scepRetries;
    }

    public void setScepRetries(String scepRetries) {
        this.scepRetries = scepRetries;
    }

    public String getScepRetryDelay() {
        return scepRetryDelay;
    }

    public void setScepRetryDelay(String scepRetryDelay) {
        this.scepRetryDelay = scepRetryDelay;
    }

    public String getScepAlternativeSubjectValue() {
        return scepAlternativeSubjectValue;
    }

    public void setScepAlternativeSubjectValue(String scepAlternativeSubjectValue) {
        this.scepAlternativeSubjectValue = scepAlternativeSubjectValue;
    }

    public String getScepAlternativeSubjectNtUserName() {
        return scepAlternativeSubjectNtUserName;
    }

    public void setScepAlternativeSubjectNtUserName(String scepAlternativeSubjectNtUserName) {
        this.scepAlternativeSubjectNtUserName = scepAlternativeSubjectNtUserName;
    }

    public String getScepKeySize() {
        return scepKeySize;
    }

    public void setScepKeySize(String scepKeySize) {
        this.scepKeySize = scepKeySize;
    }

    /**
     * The isKeyExtractable and setKeyExtractable pair forms the bean property keyExtractable,
     * which the form binds to.
     */
    public boolean isKeyExtractable() {
        return isKeyExtractable;
    }

    public void setKeyExtractable(boolean isKeyExtractable) {
        this.isKeyExtractable = isKeyExtractable;
    }

    public List<SelectItem> getSelectableScepKeySize() {
        return selectableScepKeySize;
    }

    public void setSelectableScepKeySize(List<SelectItem> selectableScepKeySize) {
        this.selectableScepKeySize = selectableScepKeySize;
    }

}
