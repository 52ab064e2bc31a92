package com.dalvavio.mobilecontrol.server.adminui.profiles.base.sophoscontainer;

import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.sophoscontainer.ssb.SsbConfiguration;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Pattern;

import javax.faces.application.FacesMessage;

import org.apache.commons.lang3.StringUtils;

/**
 * SSBCONFIGURATIONTYPE is the concrete SsbConfiguration subclass; this class never instantiates it
 * itself but relies on createConfig.
 */
public abstract class SsbConfigContainer<SSBCONFIGURATIONTYPE extends SsbConfiguration> {
    /**
     * Message keys handed to Utilities; every error call below passes the same key for both
     * message arguments.
     */
    private static final String CONFIG_GENERAL_DALVAVIO_CONTAINER_DALVAVIO_CONTAINER_GENERAL_SSB_ADD_BOOKMARK_CREATED_NEW_DOMAIN = "config_general_dalvavioContainer_dalvavioContainerGeneral_ssb_add_bookmark_created_new_domain";
    private static final String CONFIG_GENERAL_DALVAVIO_CONTAINER_DALVAVIO_CONTAINER_GENERAL_SSB_ADD_BOOKMARK_ADDED_TO_DOMAIN = "config_general_dalvavioContainer_dalvavioContainerGeneral_ssb_add_bookmark_added_to_domain";

    /**
     * Appended to getUIFormId() to address the bookmark URL input when attaching validation
     * errors; DOMAIN_ITEM_URL_UI_ID does the same for the domain URL input.
     */
    private static final String BOOKMARK_ITEM_URL_UI_ID = ":bookmarkItemUrl";

    private static final String CONFIG_GENERAL_DALVAVIO_CONTAINER_DALVAVIO_CONTAINER_GENERAL_SSB_DOMAIN_ALREADY_IN_LIST = "config_general_dalvavioContainer_dalvavioContainerGeneral_ssb_domain_already_in_list";
    private static final String CONFIG_GENERAL_DALVAVIO_CONTAINER_DALVAVIO_CONTAINER_GENERAL_SSB_URL_NOT_VALID = "config_general_dalvavioContainer_dalvavioContainerGeneral_ssb_url_not_valid";
    private static final String CONFIG_GENERAL_DALVAVIO_CONTAINER_DALVAVIO_CONTAINER_GENERAL_SSB_URL_PREFIX_INVALID_START = "config_general_dalvavioContainer_dalvavioContainerGeneral_ssb_url_prefix_invalid_start";

    private static final String DOMAIN_ITEM_URL_UI_ID = ":domainItemUrl";

    /**
     * Only these two schemes pass checkIfProtocolIsInvalid, compared without regard to case.
     */
    private static final String HTTP = "http";
    private static final String HTTPS = "https";

    /**
     * Holds the object created by createConfig, not the one passed to the constructor or
     * setConfig; getConfig overwrites its domain and bookmark lists on every call.
     */
    protected SSBCONFIGURATIONTYPE config;
    /**
     * Set by the constructor only when setConfig left config non-null; afterwards changed only
     * through setConfigured.
     */
    private boolean configured;

    private SsbConfigContainer.BookmarkItemWithUniqueId bookmarkItemSelected;
    private String bookmarkName;
    private String bookmarkUrl;
    private boolean bookmarkItemEditDialogVisible;
    private boolean bookmarkItemDeleteDialogVisible;
    /**
     * Set when the bookmark dialog was opened through onAddBookmarkItemConvenient;
     * onApplyBookmarkItem then finds or creates the domain from the bookmark URL itself instead of
     * using the domain field.
     */
    private boolean newBookmarkItemConvenient;
    /**
     * Distinguishes add from edit, so cancel knows whether bookmarkItemSelected must be put back
     * into domainItemBookmarkItems.
     */
    private boolean newBookmarkItem;

    /**
     * Working list shown in the UI; bookmark URLs inside each item are paths relative to that
     * item's URL.
     */
    private List<SsbConfigContainer.DomainItemWithBookmarkItems> domainItems;
    private SsbConfigContainer.DomainItemWithBookmarkItems domainItemSelected;
    /**
     * Bookmarks of the domain in the edit view; after onEditDomainItem or onDeleteDomainItem this
     * is the selected item's own list, so bookmark changes alter that item directly.
     */
    private List<SsbConfigContainer.BookmarkItemWithUniqueId> domainItemBookmarkItems;
    private boolean domainItemEditViewVisible;

    private boolean domainItemDeleteDialogVisible;
    private String domainUrl;
    /**
     * The allow flags are the inverse of the item's restrict flags and are negated when copied in
     * and out.
     */
    private boolean domainAllowCopyPaste;
    private boolean domainAllowOpenWith;
    private boolean domainAllowSavePassword;
    /**
     * Distinguishes add from edit, so onCancelEditDomainItem only restores an item that
     * onEditDomainItem removed.
     */
    private boolean newDomainItem;

    public SsbConfigContainer(SSBCONFIGURATIONTYPE ssbConfig) {
        setConfig(ssbConfig);
        // With a null argument setConfig leaves config null and configured stays false; otherwise
        // it is true as long as createConfig assigned the field.
        if (config != null) {
            configured = true;
        }
    }

    /**
     * Must assign the config field; initConfigDefault dereferences it right after the call.
     */
    protected abstract void createConfig();

    /**
     * Starts from a fresh, empty configuration and clears the working list and form fields; the
     * dialog visibility flags and the newDomainItem and newBookmarkItem flags are left as they
     * were.
     */
    public void initConfigDefault() {
        createConfig();
        config.setBookmarks(new ArrayList<>());
        config.setDomains(new ArrayList<>());

        domainItems = new ArrayList<>();
        domainItemSelected = null;
        bookmarkItemSelected = null;
        bookmarkName = "";
        bookmarkUrl = "";

        resetDomainMembers();
    }

    /**
     * Get the URL in the form
     * protocol://host
     */
    public String getNormalizedDomainUrl(URL url) {
        // Delegates to getExactDomainUrl, so the key used to group bookmarks in setConfig and to
        // compare domains in onApplyBookmarkItem has the same form as a stored domain URL.
        String normalizedUrl = getExactDomainUrl(url);
        return normalizedUrl;
    }

    public String getExactDomainUrl(URL url) {
        String normalizedUrl = url.getProtocol() + "://" + url.getHost();
        return normalizedUrl;
    }

    public void onAddDomainItem() {
        // No selection marks a new item; together with newDomainItem it keeps cancel from adding
        // null back to the list.
        domainItemSelected = null;
        domainItemEditViewVisible = true;
        newDomainItem = true;
        resetDomainMembers();
    }

    public void onEditDomainItem(SsbConfigContainer.DomainItemWithBookmarkItems domainItemSelected) {
        this.domainItemSelected = domainItemSelected;
        // Copies the item into the form fields; the bookmark list is shared with the item, not
        // copied.
        setDomainMembersFromExisitingOne();

        // to allow reselection if validation fails
        domainItems.remove(domainItemSelected);
        newDomainItem = false;
        domainItemEditViewVisible = true;
    }

    public void onCancelEditDomainItem() {
        // Restores the item onEditDomainItem removed; it goes back at the end of the list, not at
        // its old position.
        if (!newDomainItem) {
            // if it is a new domain item, the domainItemSelected is not in the list of all items,
            // so this must not be added
            domainItems.add(domainItemSelected);
        }
        domainItemSelected = null;

        resetDomainMembers();
        newDomainItem = false;
        domainItemEditViewVisible = false;
        domainUrl = "";
    }

    /**
     * @return the URL that was validated successfully or null in case of an invalid URL
     */
    public URL validateAndReturnDomainUrl() {
        URL url = null;
        try {
            if (domainUrl != null) {
                // The trimmed value is written back into the form field, so onEditBookmarkItem and
                // onApplyBookmarkItem later read the trimmed string.
                domainUrl = domainUrl.trim();
            }
            // A null field gives the same not-valid error as a malformed one; an empty string
            // makes the URL constructor throw, which the catch turns into that error.
            url = domainUrl != null ? new URL(domainUrl) : null;
            if ((url == null) || checkIfHostIsInvalid(url)) {
                Utilities.addErrorToComponent(getUIFormId() + DOMAIN_ITEM_URL_UI_ID, CONFIG_GENERAL_DALVAVIO_CONTAINER_DALVAVIO_CONTAINER_GENERAL_SSB_URL_NOT_VALID,
                    CONFIG_GENERAL_DALVAVIO_CONTAINER_DALVAVIO_CONTAINER_GENERAL_SSB_URL_NOT_VALID, FacesMessage.SEVERITY_ERROR);
                return null;
            }

            if (checkIfProtocolIsInvalid(url)) {
                Utilities.addErrorToComponent(getUIFormId() + DOMAIN_ITEM_URL_UI_ID,
                    CONFIG_GENERAL_DALVAVIO_CONTAINER_DALVAVIO_CONTAINER_GENERAL_SSB_URL_PREFIX_INVALID_START,
                    CONFIG_GENERAL_DALVAVIO_CONTAINER_DALVAVIO_CONTAINER_GENERAL_SSB_URL_PREFIX_INVALID_START, FacesMessage.SEVERITY_ERROR);
                return null;
            }
            return url;
        } catch (MalformedURLException e) {
            Utilities.addErrorToComponent(getUIFormId() + DOMAIN_ITEM_URL_UI_ID, CONFIG_GENERAL_DALVAVIO_CONTAINER_DALVAVIO_CONTAINER_GENERAL_SSB_URL_NOT_VALID,
                CONFIG_GENERAL_DALVAVIO_CONTAINER_DALVAVIO_CONTAINER_GENERAL_SSB_URL_NOT_VALID, FacesMessage.SEVERITY_ERROR);
            return null;
        }
    }

    public boolean verifyAuthenticationPartNotContained(URL url) {
        return StringUtils.isEmpty(url.getUserInfo());
    }

    public void onApplyDomainItem() {
        // A null result means the error is already attached; the edit view then stays open with
        // nothing changed.
        URL url = validateAndReturnDomainUrl();

        if (url != null) {
            String normalizedUrl = getNormalizedDomainUrl(url);

            SsbConfigContainer.DomainItemWithBookmarkItems domainItemTmp = new SsbConfigContainer.DomainItemWithBookmarkItems();
            domainItemTmp.setUrl(normalizedUrl);
            // The form flags say what is allowed and the item stores what is restricted, hence the
            // negation.
            domainItemTmp.setRestrictCopyPaste(!domainAllowCopyPaste);
            domainItemTmp.setRestrictOpenWith(!domainAllowOpenWith);
            domainItemTmp.setRestrictSavePassword(!domainAllowSavePassword);
            // Hands over the working bookmark list itself; for an edited domain this is the list
            // it already had, including bookmark edits made meanwhile.
            domainItemTmp.setBookmarkItems(domainItemBookmarkItems);

            // Relies on SsbConfiguration.DomainItem.equals; the edited item was removed earlier,
            // so it cannot match itself. On a duplicate the view stays open and nothing is added.
            if (domainItems.contains(domainItemTmp)) {
                Utilities.addErrorToComponent(getUIFormId() + DOMAIN_ITEM_URL_UI_ID, CONFIG_GENERAL_DALVAVIO_CONTAINER_DALVAVIO_CONTAINER_GENERAL_SSB_DOMAIN_ALREADY_IN_LIST,
                    CONFIG_GENERAL_DALVAVIO_CONTAINER_DALVAVIO_CONTAINER_GENERAL_SSB_DOMAIN_ALREADY_IN_LIST, FacesMessage.SEVERITY_ERROR);
                return;
            }

            domainItems.add(domainItemTmp);
            domainItemSelected = null;
            domainItemEditViewVisible = false;
            newDomainItem = false;
            domainUrl = "";
        }
    }

    public abstract String getUIFormId();

    public void onDeleteDomainItem(SsbConfigContainer.DomainItemWithBookmarkItems domainItemSelected) {
        this.domainItemSelected = domainItemSelected;
        // Fills the form fields so the confirmation dialog can show the item; unlike edit, the
        // item stays in domainItems until the delete is confirmed.
        setDomainMembersFromExisitingOne();
        domainItemDeleteDialogVisible = true;
    }

    public void onConfirmDeleteDomainItem() {
        // Removal uses DomainItem.equals; the domain's bookmarks go with it since they live in its
        // own list.
        domainItems.remove(domainItemSelected);
        domainItemSelected = null;
        resetDomainMembers();
        newDomainItem = false;
        domainItemDeleteDialogVisible = false;
    }

    public void onCancelDeleteDomainItem() {
        domainItemSelected = null;
        resetDomainMembers();
        newDomainItem = false;
        domainItemDeleteDialogVisible = false;
    }

    private void resetDomainMembers() {
        // Resets every form field to the state of a brand-new domain.
        domainUrl = "";
        domainAllowCopyPaste = false;
        domainAllowOpenWith = false;
        domainAllowSavePassword = false;

        // A fresh list each time, so a new domain never shares bookmarks with the previously
        // edited one.
        domainItemBookmarkItems = new ArrayList<>();
    }

    private void setDomainMembersFromExisitingOne() {
        // Requires domainItemSelected to be non-null.
        domainUrl = domainItemSelected.getUrl();
        domainAllowCopyPaste = !domainItemSelected.isRestrictCopyPaste();
        domainAllowOpenWith = !domainItemSelected.isRestrictOpenWith();
        domainAllowSavePassword = !domainItemSelected.isRestrictSavePassword();
        domainItemBookmarkItems = domainItemSelected.getBookmarkItems();
    }

    /**
     * Opens the bookmark dialog without checking the domain field; the domain is derived from the
     * bookmark URL on apply.
     */
    public void onAddBookmarkItemConvenient() {
        bookmarkItemSelected = null;
        newBookmarkItem = true;
        bookmarkName = "";
        bookmarkUrl = "";
        bookmarkItemEditDialogVisible = true;
        newBookmarkItemConvenient = true;
    }

    public void onAddBookmarkItem() {
        // also validate here as the button is always active for convenience reasons
        if (validateAndReturnDomainUrl() != null) {
            // Non-convenient bookmarks are compared against the domain field on apply, so that
            // field must already hold a valid URL; on failure the error shows and the dialog does
            // not open.
            bookmarkItemSelected = null;
            newBookmarkItem = true;
            bookmarkName = "";
            bookmarkUrl = "";
            bookmarkItemEditDialogVisible = true;
            newBookmarkItemConvenient = false;
        }
    }

    public void onEditBookmarkItem(SsbConfigContainer.BookmarkItemWithUniqueId bookmarkItemSelected) {
        // also validate here as the button is always active for convenience reasons
        if (validateAndReturnDomainUrl() != null) {
            this.bookmarkItemSelected = bookmarkItemSelected;
            bookmarkName = bookmarkItemSelected.getName();
            bookmarkUrl = domainUrl + bookmarkItemSelected.getUrl();

            // to allow reselection if validation fails
            domainItemBookmarkItems.remove(bookmarkItemSelected);
            // On apply the removed object is replaced by a new one with a new unique key.
            newBookmarkItem = false;
            bookmarkItemEditDialogVisible = true;
            newBookmarkItemConvenient = false;
        }
    }

    public void onCancelEditBookmarkItem() {
        // Restores the bookmark onEditBookmarkItem removed, at the end of the list.
        if (!newBookmarkItem) {
            // if it is a new item, the item is not in the list of all items,
            // so this must not be added
            domainItemBookmarkItems.add(bookmarkItemSelected);
        }
        bookmarkItemSelected = null;
        bookmarkName = "";
        bookmarkUrl = "";
        newBookmarkItem = false;
        bookmarkItemEditDialogVisible = false;
        newBookmarkItemConvenient = false;
    }

    public void onApplyBookmarkItem() {
        try {
            // flag that is set if the domain has already been added before, so in a convenience case, the user is
            // informed that the bookmark is added to an existing domain and not created anew.
            boolean foundExistingDomain = false;

            String urlToCompare = "";

            if (bookmarkUrl != null) {
                // The trimmed value is written back, so the prefix stripping below works on the
                // same string the URL was parsed from.
                bookmarkUrl = bookmarkUrl.trim();
            }
            URL url = bookmarkUrl != null ? new URL(bookmarkUrl) : null;
            // Same host and user-info rule as for domains, reported on the bookmark URL field.
            if ((url == null) || checkIfHostIsInvalid(url)) {
                Utilities.addErrorToComponent(getUIFormId() + BOOKMARK_ITEM_URL_UI_ID, CONFIG_GENERAL_DALVAVIO_CONTAINER_DALVAVIO_CONTAINER_GENERAL_SSB_URL_NOT_VALID,
                    CONFIG_GENERAL_DALVAVIO_CONTAINER_DALVAVIO_CONTAINER_GENERAL_SSB_URL_NOT_VALID, FacesMessage.SEVERITY_ERROR);
                return;
            }

            if (checkIfProtocolIsInvalid(url)) {
                Utilities.addErrorToComponent(getUIFormId() + BOOKMARK_ITEM_URL_UI_ID,
                    CONFIG_GENERAL_DALVAVIO_CONTAINER_DALVAVIO_CONTAINER_GENERAL_SSB_URL_PREFIX_INVALID_START,
                    CONFIG_GENERAL_DALVAVIO_CONTAINER_DALVAVIO_CONTAINER_GENERAL_SSB_URL_PREFIX_INVALID_START, FacesMessage.SEVERITY_ERROR);
                return;
            }

            URI uri = url.toURI();

            // the uri must contain a host for the validation to be valid
            if (uri.getHost() == null) {
                Utilities.addErrorToComponent(getUIFormId() + BOOKMARK_ITEM_URL_UI_ID, CONFIG_GENERAL_DALVAVIO_CONTAINER_DALVAVIO_CONTAINER_GENERAL_SSB_URL_NOT_VALID,
                    CONFIG_GENERAL_DALVAVIO_CONTAINER_DALVAVIO_CONTAINER_GENERAL_SSB_URL_NOT_VALID, FacesMessage.SEVERITY_ERROR);
                return;
            }

            String normalizedDomainUrl = getNormalizedDomainUrl(url);

            // Convenience mode lets the bookmark URL pick the domain: a probe item with only the
            // URL set is matched against domainItems through DomainItem.equals, and a hit switches
            // to the existing item so the bookmark joins its list.
            if (newBookmarkItemConvenient) {
                domainItemSelected = new SsbConfigContainer.DomainItemWithBookmarkItems();
                domainItemSelected.setUrl(normalizedDomainUrl);

                if (domainItems.contains(domainItemSelected)) {
                    foundExistingDomain = true;
                    domainItemSelected = domainItems.get(domainItems.indexOf(domainItemSelected));
                } else {
                    foundExistingDomain = false;
                    // domain does not exist, so we add it now in the convenience case
                    // the domain shall be restricted in all aspects
                    domainItemSelected.setBookmarkItems(new ArrayList<>());
                    domainItemSelected.setRestrictCopyPaste(true);
                    domainItemSelected.setRestrictSavePassword(true);
                    domainItemSelected.setRestrictOpenWith(true);
                }
                // In the found case this is the existing item's URL, which the check below still
                // compares against the bookmark's domain.
                urlToCompare = domainItemSelected.getUrl();
            } else {
                // The domain field was validated when the dialog opened but is parsed again; a
                // MalformedURLException here lands in the catch.
                urlToCompare = domainUrl != null ? getNormalizedDomainUrl(new URL(domainUrl)) : null;
            }

            if ((urlToCompare == null) || !urlToCompare.equals(normalizedDomainUrl)) {
                // the domain in the URL of the bookmark and the domain from the field does not match
                Utilities.addErrorToComponent(getUIFormId() + BOOKMARK_ITEM_URL_UI_ID,
                    "config_general_dalvavioContainer_dalvavioContainerGeneral_ssb_add_bookmark_not_related_to_given_domain",
                    "config_general_dalvavioContainer_dalvavioContainerGeneral_ssb_add_bookmark_not_related_to_given_domain",
                    FacesMessage.SEVERITY_ERROR);
                return;
            }

            String exactUrl = getExactDomainUrl(url);
            String bookmarkPath = bookmarkUrl.replaceFirst("(?i)" + Pattern.quote(exactUrl), "");

            // if the bookmark URL is just the domain, then use the root path
            if (StringUtils.isEmpty(bookmarkPath)) {
                bookmarkPath = "/";
            }

            // the bookmark url without domain
            SsbConfigContainer.BookmarkItemWithUniqueId bookmarkItemTmp = new SsbConfigContainer.BookmarkItemWithUniqueId();
            // A new object with a fresh random key, even when it replaces an edited bookmark.
            bookmarkItemTmp.setName(bookmarkName);
            bookmarkItemTmp.setUrl(bookmarkPath);

            if (newBookmarkItemConvenient) {
                // In convenience mode the bookmark goes straight into the found or created
                // domain's list, not into domainItemBookmarkItems.
                domainItemSelected.getBookmarkItems().add(bookmarkItemTmp);
                // add to list of domains as bookmark to be added to existing domain in case it hasn't been added
                // before. In this case clicking applied caused the domain to be added by default as well.
                if (foundExistingDomain) {
                    Utilities.addGlobalMessageToContext(CONFIG_GENERAL_DALVAVIO_CONTAINER_DALVAVIO_CONTAINER_GENERAL_SSB_ADD_BOOKMARK_ADDED_TO_DOMAIN,
                        FacesMessage.SEVERITY_INFO);
                } else {
                    // Only a newly created domain is appended; it keeps all three restrictions set
                    // to true.
                    domainItems.add(domainItemSelected);
                    Utilities.addGlobalMessageToContext(CONFIG_GENERAL_DALVAVIO_CONTAINER_DALVAVIO_CONTAINER_GENERAL_SSB_ADD_BOOKMARK_CREATED_NEW_DOMAIN,
                        FacesMessage.SEVERITY_INFO);
                }
            } else {
                // The bookmark joins the list of the domain in the edit view, which
                // onApplyDomainItem hands to the domain item.
                domainItemBookmarkItems.add(bookmarkItemTmp);
            }

            // Reached only on success; every error path above returns with the dialog still open.
            bookmarkItemSelected = null;
            bookmarkItemEditDialogVisible = false;
            newBookmarkItemConvenient = false;
            newBookmarkItem = false;
        } catch (MalformedURLException | URISyntaxException e) {
            // Malformed URLs and URI syntax errors anywhere above produce the same not-valid error
            // on the bookmark field.
            Utilities.addErrorToComponent(getUIFormId() + BOOKMARK_ITEM_URL_UI_ID, CONFIG_GENERAL_DALVAVIO_CONTAINER_DALVAVIO_CONTAINER_GENERAL_SSB_URL_NOT_VALID,
                CONFIG_GENERAL_DALVAVIO_CONTAINER_DALVAVIO_CONTAINER_GENERAL_SSB_URL_NOT_VALID, FacesMessage.SEVERITY_ERROR);
            return;
        }

    }

    public boolean checkIfHostIsInvalid(URL url) {
        return StringUtils.isEmpty(url.getHost()) || !verifyAuthenticationPartNotContained(url);
    }

    public boolean checkIfProtocolIsInvalid(URL url) {
        // Case-insensitive, although java.net.URL already lower-cases the protocol.
        return !HTTPS.equalsIgnoreCase(url.getProtocol()) && !HTTP.equalsIgnoreCase(url.getProtocol());
    }

    public void onDeleteBookmarkItem(SsbConfigContainer.BookmarkItemWithUniqueId bookmarkItemSelected) {
        this.bookmarkItemSelected = bookmarkItemSelected;
        bookmarkName = bookmarkItemSelected.getName();
        // Unlike edit, bookmarkUrl holds only the relative path here, and the item stays in the
        // list until confirmed.
        bookmarkUrl = bookmarkItemSelected.getUrl();
        bookmarkItemDeleteDialogVisible = true;
    }

    public void onConfirmDeleteBookmarkItem() {
        // Removal matches on the unique key, so a bookmark with the same name and path but another
        // key is not removed.
        domainItemBookmarkItems.remove(bookmarkItemSelected);
        bookmarkItemSelected = null;
        bookmarkName = "";
        bookmarkUrl = "";
        bookmarkItemDeleteDialogVisible = false;
    }

    public void onCancelDeleteBookmarkItem() {
        bookmarkItemSelected = null;
        bookmarkName = "";
        bookmarkUrl = "";
        bookmarkItemDeleteDialogVisible = false;
    }

    public SSBCONFIGURATIONTYPE getConfig() {
        // Rebuilds both flat lists from domainItems on every call, emitting domains in list order
        // and bookmarks domain by domain; when config is null the lists are still built and null
        // is returned.
        List<SsbConfiguration.DomainItem> domainItemsForConfig = new ArrayList<>();
        List<SsbConfiguration.BookmarkItem> bookmarkItemsForConfig = new ArrayList<>();

        if (domainItems != null) {
            for (SsbConfigContainer.DomainItemWithBookmarkItems domainItemWithBookmarks : domainItems) {
                SsbConfiguration.DomainItem domainItemForConfig = new SsbConfiguration.DomainItem();
                domainItemForConfig.setUrl(domainItemWithBookmarks.getUrl());
                domainItemForConfig.setRestrictCopyPaste(domainItemWithBookmarks.isRestrictCopyPaste());
                domainItemForConfig.setRestrictSavePassword(domainItemWithBookmarks.isRestrictSavePassword());
                domainItemForConfig.setRestrictOpenWith(domainItemWithBookmarks.isRestrictOpenWith());
                domainItemsForConfig.add(domainItemForConfig);

                for (SsbConfigContainer.BookmarkItemWithUniqueId bookmarkItem : domainItemWithBookmarks.getBookmarkItems()) {
                    SsbConfiguration.BookmarkItem bookmarkItemForConfig = new SsbConfiguration.BookmarkItem();
                    bookmarkItemForConfig.setName(bookmarkItem.getName());
                    bookmarkItemForConfig.setUrl(domainItemForConfig.getUrl() + bookmarkItem.getUrl());
                    bookmarkItemsForConfig.add(bookmarkItemForConfig);
                }
            }
        }
        if (config != null) {
            config.setDomains(domainItemsForConfig);
            config.setBookmarks(bookmarkItemsForConfig);
        }
        return config;
    }

    public void setConfig(SSBCONFIGURATIONTYPE config) {
        // The argument is only read: initConfigDefault replaces the field with a fresh object from
        // createConfig and empties the working list, then the argument's lists are copied in.
        this.config = null;
        if (config != null) {
            initConfigDefault();

            Map<String, List<SsbConfigContainer.BookmarkItemWithUniqueId>> domainUrlToBookmarkListCache = new HashMap<>();

            for (SsbConfiguration.BookmarkItem bookmarkItemFromConfig : config.getBookmarks()) {
                String normalizedUrl = "";
                try {
                    normalizedUrl = getNormalizedDomainUrl(new URL(bookmarkItemFromConfig.getUrl()));
                } catch (MalformedURLException e) {
                    // this should not happen as every URL must be valid
                    Utilities.addGlobalMessageToContext(CONFIG_GENERAL_DALVAVIO_CONTAINER_DALVAVIO_CONTAINER_GENERAL_SSB_URL_NOT_VALID,
                        FacesMessage.SEVERITY_ERROR);
                    // A malformed stored URL aborts the whole load after a global error;
                    // domainItems stays empty, while config already holds the fresh object.
                    return;
                }
                String bookMarkUrl = bookmarkItemFromConfig.getUrl();
                String bookmarkPath = bookMarkUrl.substring(normalizedUrl.length(), bookMarkUrl.length());

                SsbConfigContainer.BookmarkItemWithUniqueId bookmarkItemTmp = new SsbConfigContainer.BookmarkItemWithUniqueId();
                bookmarkItemTmp.setName(bookmarkItemFromConfig.getName());
                bookmarkItemTmp.setUrl(bookmarkPath);

                List<SsbConfigContainer.BookmarkItemWithUniqueId> bookmarksForDomain = domainUrlToBookmarkListCache.get(normalizedUrl);
                if (bookmarksForDomain == null) {
                    bookmarksForDomain = new ArrayList<>();
                }
                bookmarksForDomain.add(bookmarkItemTmp);
                // Storing the list is needed for the first bookmark of a domain; later puts store
                // the same list again.
                domainUrlToBookmarkListCache.put(normalizedUrl, bookmarksForDomain);
            }

            for (SsbConfiguration.DomainItem domainItemFromConfig : config.getDomains()) {
                SsbConfigContainer.DomainItemWithBookmarkItems domainItemTmp = new SsbConfigContainer.DomainItemWithBookmarkItems();
                domainItemTmp.setUrl(domainItemFromConfig.getUrl());
                domainItemTmp.setRestrictCopyPaste(domainItemFromConfig.isRestrictCopyPaste());
                domainItemTmp.setRestrictSavePassword(domainItemFromConfig.isRestrictSavePassword());
                domainItemTmp.setRestrictOpenWith(domainItemFromConfig.isRestrictOpenWith());
                // Bookmarks are attached only where the stored domain URL equals the grouping key
                // exactly; a group whose key matches no domain is attached to no item and so does
                // not reach getConfig.
                if (domainUrlToBookmarkListCache.containsKey(domainItemFromConfig.getUrl())) {
                    domainItemTmp.setBookmarkItems(domainUrlToBookmarkListCache.get(domainItemFromConfig.getUrl()));
                } else {
                    domainItemTmp.setBookmarkItems(new ArrayList<>());
                }
                domainItems.add(domainItemTmp);
            }
        }
    }

    public boolean isConfigured() {
        return configured;
    }

    public void setConfigured(boolean configured) {
        this.configured = configured;
    }

    public SsbConfigContainer.BookmarkItemWithUniqueId getBookmarkItemSelected() {
        return bookmarkItemSelected;
    }

    public void setBookmarkItemSelected(SsbConfigContainer.BookmarkItemWithUniqueId bookmarkItemSelected) {
        this.bookmarkItemSelected = bookmarkItemSelected;
    }

    public String getBookmarkName() {
        return bookmarkName;
    }

    public void setBookmarkName(String bookmarkName) {
        this.bookmarkName = bookmarkName;
    }

    public String getBookmarkUrl() {
        return bookmarkUrl;
    }

    public void setBookmarkUrl(String bookmarkUrl) {
        this.bookmarkUrl = bookmarkUrl;
    }

    public boolean isBookmarkItemEditDialogVisible() {
        return bookmarkItemEditDialogVisible;
    }

    public void setBookmarkItemEditDialogVisible(boolean bookmarkItemEditDialogVisible) {
        this.bookmarkItemEditDialogVisible = bookmarkItemEditDialogVisible;
    }

    public boolean isBookmarkItemDeleteDialogVisible() {
        return bookmarkItemDeleteDialogVisible;
    }

    public void setBookmarkItemDeleteDialogVisible(boolean bookmarkItemDeleteDialogVisible) {
        this.bookmarkItemDeleteDialogVisible = bookmarkItemDeleteDialogVisible;
    }

    public boolean isNewBookmarkItem() {
        return newBookmarkItem;
    }

    public void setNewBookmarkItem(boolean newBookmarkItem) {
        this.newBookmarkItem = newBookmarkItem;
    }

    public List<SsbConfigContainer.DomainItemWithBookmarkItems> getDomainItems() {
        return domainItems;
    }

    public void setDomainItems(List<SsbConfigContainer.DomainItemWithBookmarkItems> domainItems) {
        this.domainItems = domainItems;
    }

    public SsbConfigContainer.DomainItemWithBookmarkItems getDomainItemSelected() {
        return domainItemSelected;
    }

    public void setDomainItemSelected(SsbConfigContainer.DomainItemWithBookmarkItems domainItemSelected) {
        this.domainItemSelected = domainItemSelected;
    }

    public List<SsbConfigContainer.BookmarkItemWithUniqueId> getDomainItemBookmarkItems() {
        return domainItemBookmarkItems;
    }

    public void setDomainItemBookmarkItems(List<SsbConfigContainer.BookmarkItemWithUniqueId> domainItemBookmarkItems) {
        this.domainItemBookmarkItems = domainItemBookmarkItems;
    }

    public boolean isDomainItemEditViewVisible() {
        return domainItemEditViewVisible;
    }

    public void setDomainItemEditViewVisible(boolean domainItemEditViewVisible) {
        this.domainItemEditViewVisible = domainItemEditViewVisible;
    }

    public boolean isDomainItemDeleteDialogVisible() {
        return domainItemDeleteDialogVisible;
    }

    public void setDomainItemDeleteDialogVisible(boolean domainItemDeleteDialogVisible) {
        this.domainItemDeleteDialogVisible = domainItemDeleteDialogVisible;
    }

    public String getDomainUrl() {
        return domainUrl;
    }

    public void setDomainUrl(String domainUrl) {
        this.domainUrl = domainUrl;
    }

    public boolean isDomainAllowCopyPaste() {
        return domainAllowCopyPaste;
    }

    public void setDomainAllowCopyPaste(boolean domainAllowCopyPaste) {
        this.domainAllowCopyPaste = domainAllowCopyPaste;
    }

    public boolean isDomainAllowOpenWith() {
        return domainAllowOpenWith;
    }

    public void setDomainAllowOpenWith(boolean domainAllowOpenWith) {
        this.domainAllowOpenWith = domainAllowOpenWith;
    }

    public boolean isDomainAllowSavePassword() {
        return domainAllowSavePassword;
    }

    public void setDomainAllowSavePassword(boolean domainAllowSavePassword) {
        this.domainAllowSavePassword = domainAllowSavePassword;
    }

    public boolean isNewDomainItem() {
        return newDomainItem;
    }

    public void setNewDomainItem(boolean newDomainItem) {
        this.newDomainItem = newDomainItem;
    }

    public boolean isNewBookmarkItemConvenient() {
        return newBookmarkItemConvenient;
    }

    public void setNewBookmarkItemConvenient(boolean newBookmarkItemConvenient) {
        this.newBookmarkItemConvenient = newBookmarkItemConvenient;
    }

    /**
     * Domain entry as edited in the UI, carrying its bookmarks as paths relative to its URL;
     * equality is inherited from SsbConfiguration.DomainItem, and the contains, indexOf and remove
     * calls on domainItems depend on it.
     */
    public static class DomainItemWithBookmarkItems extends SsbConfiguration.DomainItem {
        private List<SsbConfigContainer.BookmarkItemWithUniqueId> bookmarkItems;

        public List<SsbConfigContainer.BookmarkItemWithUniqueId> getBookmarkItems() {
            return bookmarkItems;
        }

        public void setBookmarkItems(List<SsbConfigContainer.BookmarkItemWithUniqueId> bookmarkItems) {
            this.bookmarkItems = bookmarkItems;
        }
    }

    /**
     * Bookmark entry whose identity is a random UUID rather than its name or URL, so list removals
     * and re-adds during editing hit exactly the chosen object.
     */
    public static class BookmarkItemWithUniqueId extends SsbConfiguration.BookmarkItem {
        private UUID uniqueKey;

        public BookmarkItemWithUniqueId() {
            // Assigned at construction, so every bookmark built in onApplyBookmarkItem or
            // setConfig gets a new key.
            this.uniqueKey = UUID.randomUUID();
        }

        public UUID getUniqueKey() {
            return uniqueKey;
        }

        public void setUniqueKey(UUID uniqueKey) {
            this.uniqueKey = uniqueKey;
        }

        @Override
        public int hashCode() {
            // Hash and equality use only uniqueKey, which keeps them consistent; name and URL take
            // no part.
            final int prime = 31;
            int result = 1;
            result = prime * result + ((uniqueKey == null) ? 0 : uniqueKey.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            // Requires the exact same class, so a plain SsbConfiguration.BookmarkItem never equals
            // one of these.
            if (getClass() != obj.getClass()) {
                return false;
            }
            SsbConfigContainer.BookmarkItemWithUniqueId other = (SsbConfigContainer.BookmarkItemWithUniqueId) obj;
            if (uniqueKey == null) {
                if (other.uniqueKey != null) {
                    return false;
                }
            } else if (!uniqueKey.equals(other.uniqueKey)) {
                return false;
            }
            return true;
        }

    }
}
