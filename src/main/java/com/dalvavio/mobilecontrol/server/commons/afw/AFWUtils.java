package com.dalvavio.mobilecontrol.server.commons.afw;

import com.google.api.client.googleapis.json.GoogleJsonError;
import com.google.api.client.googleapis.json.GoogleJsonResponseException;
import com.google.api.client.json.jackson2.JacksonFactory;
import com.google.api.services.androidenterprise.model.AppRestrictionsSchema;
import com.google.api.services.androidenterprise.model.LocalizedText;
import com.google.api.services.androidenterprise.model.ManagedConfiguration;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.MessageUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionErrorCodes;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Utility class with methods used for AFW operations.
 */
public final class AFWUtils {

    /**
     * Allows only letters, digits, underscore, period and hyphen; "*" means an empty name also
     * passes this check.
     */
    private static final String WHITELIST_CHARS = "[A-Za-z0-9\\_\\.\\-]*";

    // reserved user names that are not accepted as AFW user names
    private static final String ABUSE_FORBIDDEN = "abuse";
    /**
     * Compared case-insensitively, so "Postmaster" and "ABUSE" are rejected too.
     */
    private static final String POSTMASTER_FORBIDDEN = "postmaster";

    // assign error reason to transition error code for new compatibility checks
    private static final Map<String, Integer> AFW_ERROR_REASON_TO_TRANSITION_STATE;

    /**
     * Public map from the field named in a not-found error to a transition code, e.g. "userId"
     * gives -145.
     */
    public static final Map<String, Integer> AFW_NOT_FOUND_ERROR_TO_TRANSITION_STATE;

    // Map store layout page IDs to the message key of the translated title
    private static final Map<String, String> AFW_STORE_LAYOUT_PAGE_TO_MESSAGE_KEY;

    /**
     * Web apps share this product id prefix, so a prefix test tells them apart from ordinary
     * Android apps.
     */
    public static final String AFW_WEB_APP_PRODUCT_IDENTIFIER_PREFIX = "app:com.google.enterprise.webapp.";

    public static final String AFW_GMAIL_PRODUCT_ID = "app:com.google.android.gm";

    static {
        Map<String, Integer> tmpAfwErrorReaon = new HashMap<>();
        // Keys are errorReason strings from device compatibility checks; reasons not listed here
        // map to -110 in mapAfwErrorReasonToTransitionErrorCode.
        tmpAfwErrorReaon.put("appPermissionsNotAccepted", TransitionErrorCodes.ERROR_AFW_APP_PERMISSION_NOT_ACCCEPTED);
        tmpAfwErrorReaon.put("productNotCompatibleWithDevice", TransitionErrorCodes.ERROR_AFW_PRODUCT_NOT_COMPATIBLE_WITH_DEVICE);
        tmpAfwErrorReaon.put("productNotAvailableInCountry", TransitionErrorCodes.ERROR_AFW_PRODUCT_NOT_AVAILABLE_IN_COUNTRY);
        tmpAfwErrorReaon.put("productNotApprovedOrNotAvailableForDevice", TransitionErrorCodes.ERROR_AFW_PRODUCT_NOT_APPROVED);
        // Wrapped unmodifiable so the shared static table cannot be changed at run time.
        AFW_ERROR_REASON_TO_TRANSITION_STATE = Collections.unmodifiableMap(tmpAfwErrorReaon);

        Map<String, Integer> tmpAfwNotFoundErrorReaon = new HashMap<>();
        tmpAfwNotFoundErrorReaon.put("installId", TransitionErrorCodes.ERROR_AFW_NO_INSTALL_FOUND_FOR_ID);
        tmpAfwNotFoundErrorReaon.put("deviceId", TransitionErrorCodes.ERROR_AFW_NO_DEVICE_FOUND_FOR_ID);
        tmpAfwNotFoundErrorReaon.put("userId", TransitionErrorCodes.ERROR_AFW_NO_GOOGLE_USER_FOUND_FOR_ID);
        AFW_NOT_FOUND_ERROR_TO_TRANSITION_STATE = Collections.unmodifiableMap(tmpAfwNotFoundErrorReaon);

        Map<String, String> tmpStoreLayoutPageToMsgKeyMap = new HashMap<>();
        // Keys are store layout page ids; each value is a message key passed to getLocalizedText
        // for the page title.
        tmpStoreLayoutPageToMsgKeyMap.put("android.afw.pageid.enterprise", "appl_software_afw_page_enterprise");
        tmpStoreLayoutPageToMsgKeyMap.put("android.afw.pageid.business", "appl_software_afw_page_business");
        tmpStoreLayoutPageToMsgKeyMap.put("android.afw.pageid.travel", "appl_software_afw_page_travel");
        tmpStoreLayoutPageToMsgKeyMap.put("android.afw.pageid.productivity", "appl_software_afw_page_productivity");
        tmpStoreLayoutPageToMsgKeyMap.put("android.afw.pageid.communication", "appl_software_afw_page_communication");
        tmpStoreLayoutPageToMsgKeyMap.put("android.afw.pageid.financial", "appl_software_afw_page_financial");
        tmpStoreLayoutPageToMsgKeyMap.put("android.afw.pageid.media", "appl_software_afw_page_mediaAndVideo");
        tmpStoreLayoutPageToMsgKeyMap.put("android.afw.pageid.social", "appl_software_afw_page_social");
        tmpStoreLayoutPageToMsgKeyMap.put("android.afw.pageid.education", "appl_software_afw_page_education");
        tmpStoreLayoutPageToMsgKeyMap.put("android.afw.pageid.utilities", "appl_software_afw_page_utilities");
        tmpStoreLayoutPageToMsgKeyMap.put("android.afw.pageid.other", "appl_software_afw_page_other");
        AFW_STORE_LAYOUT_PAGE_TO_MESSAGE_KEY = Collections.unmodifiableMap(tmpStoreLayoutPageToMsgKeyMap);
    }

    private AFWUtils() {
    }

    /**
     * Returns the message key of the page title for given page identifier
     *
     * @param page ID of page elem from {@link com.google.api.services.androidenterprise.model.StoreCluster}
     * @return message key for given page (or {@code null} if no entry was found)
     */
    public static String getMessageKeyForPage(final String page) {
        // Unlisted page ids and null give null, so callers must handle a missing title.
        return AFW_STORE_LAYOUT_PAGE_TO_MESSAGE_KEY.getOrDefault(page, null);
    }

    /**
     * Check if given email and domain (without the @) are the same.
     *
     * @param domain E-Mail domain.
     * @param email  E-Mail address from which the domain is extract.
     * @return {@code true} if both domains are the same, otherwise {@code false}.
     */
    public static boolean isEmailInDomain(final String domain, final String email) {
        boolean isInDomain = false;

        // The greedy ".*@" strips up to the last "@"; an address without "@" is compared whole,
        // e.g. "example.com" with domain "example.com" is true. The domain side is not trimmed and
        // the comparison is case-sensitive.
        final String emailDomain = email.replaceAll(".*@", "").trim();

        if (domain.equals(emailDomain)) {
            isInDomain = true;
        }

        return isInDomain;
    }

    /**
     * Extract the user name from an email address.
     *
     * @param email E-Mail address from which the user name is extracted.
     * @return the name part of an email address (without the domain after the @) or an empty string if the name is not valid.
     */
    public static String getNameOfEmail(final String email) {
        // Remove everything after the @ and the @. E.g. email = jon.doe@example.com returns name = jon.doe
        final String userName = email.replaceAll("@.*", "");

        if (!isNameValid(userName)) {
            return "";
        }

        return userName;
    }

    /**
     * Check if a user name is valid for Enterprise Mobility Management of AFW.
     *
     * @param name the user name which gets validated.
     * @return {@code true} if the name checks out with valid characters and is not a reserved word, {@code false} otherwise.
     */
    public static boolean isNameValid(final String name) {
        // Check if the name is not a reserved word
        if (name.equalsIgnoreCase(ABUSE_FORBIDDEN) || name.equalsIgnoreCase(POSTMASTER_FORBIDDEN)) {
            return false;
        }

        // Check if the name consists of whitelisted characters only
        if (!name.matches(WHITELIST_CHARS)) {
            return false;
        }

        // Check if the first or last character is a period
        if (firstOrLastCharIsPeriod(name)) {
            return false;
        }

        // Check if the name has no more than one period in a row
        if (countsMoreThanOnePeriodInARow(name)) {
            return false;
        }

        return true;
    }

    /**
     * Check if the first or last character of a name is a period.
     *
     * @param name the user name which gets validated.
     * @return {@code true} if the first or last char is a period, {@code false} otherwise.
     */
    protected static boolean firstOrLastCharIsPeriod(final String name) {
        // An empty name passes this and every other check, so isNameValid("") is true.
        if (name.startsWith(".") || name.endsWith(".")) {
            return true;
        }

        return false;
    }

    /**
     * Check if the name has no more than one consecutive period.
     *
     * @param name the user name which gets validated.
     * @return {@code true} if more than one consecutive period, {@code false} otherwise.
     */
    protected static boolean countsMoreThanOnePeriodInARow(final String name) {
        // Any run of two or more periods contains "..", so longer runs are caught as well.
        if (StringUtils.contains(name, "..")) {
            return true;
        }

        return false;
    }

    /**
     * Returns a List of LocalizedText with preset languages
     *
     * @param msgKey The Message Key
     * @return The List
     */
    public static List<LocalizedText> getLocalizedText(final String msgKey) {
        // Always returns six entries in the fixed order en, de, es, fr, ja, zh, one per supported
        // locale.
        final List<LocalizedText> result = new ArrayList<>();
        final MessageUtils msgUtilsEn = new MessageUtils("en");
        final MessageUtils msgUtilsDe = new MessageUtils("de");
        final MessageUtils msgUtilsEs = new MessageUtils("es");
        final MessageUtils msgUtilsFr = new MessageUtils("fr");
        final MessageUtils msgUtilsJa = new MessageUtils("ja");
        final MessageUtils msgUtilsZh = new MessageUtils("zh");
        final String messageEn = msgUtilsEn.getLocalizedMessage(msgKey);
        final String messageDe = msgUtilsDe.getLocalizedMessage(msgKey);
        final String messageEs = msgUtilsEs.getLocalizedMessage(msgKey);
        final String messageFr = msgUtilsFr.getLocalizedMessage(msgKey);
        final String messageJa = msgUtilsJa.getLocalizedMessage(msgKey);
        final String messageZh = msgUtilsZh.getLocalizedMessage(msgKey);
        final LocalizedText localizedTextEn = new LocalizedText();
        final LocalizedText localizedTextDe = new LocalizedText();
        final LocalizedText localizedTextEs = new LocalizedText();
        final LocalizedText localizedTextFr = new LocalizedText();
        final LocalizedText localizedTextJa = new LocalizedText();
        final LocalizedText localizedTextZh = new LocalizedText();

        localizedTextEn.setLocale("en");
        localizedTextEn.setText(messageEn);
        localizedTextDe.setLocale("de");
        localizedTextDe.setText(messageDe);
        localizedTextEs.setLocale("es");
        localizedTextEs.setText(messageEs);
        localizedTextFr.setLocale("fr");
        localizedTextFr.setText(messageFr);
        localizedTextJa.setLocale("ja");
        localizedTextJa.setText(messageJa);
        localizedTextZh.setLocale("zh");
        localizedTextZh.setText(messageZh);

        result.add(localizedTextEn);
        result.add(localizedTextDe);
        result.add(localizedTextEs);
        result.add(localizedTextFr);
        result.add(localizedTextJa);
        result.add(localizedTextZh);
        return result;
    }

    /**
     * Loads the stored AFW application restriction schema.
     *
     * @param app model containing the properties
     * @param sessionKey key used to decrypt the stored schema
     * @return the stored schema
     * @throws IOException in any error case
     */
    public static AppRestrictionsSchema getAppRestrictionsSchema(final ApprovedAfwApp app, final byte[] sessionKey) throws IOException {

        // The property holds Base64 text of AES-encrypted UTF-8 JSON; the same session key used
        // when storing must be given here.
        String b64data = app.getPropertyValue("AndroidForWorkAppRestrictionsSchema");
        if (StringUtils.isNotBlank(b64data)) {
            try {
                // jackson json deserialization
                final byte[] data = AES.decodeAndDecrypt(b64data, sessionKey);
                // Decrypt and parse failures alike are rethrown as IOException, so callers see one
                // error type.
                return JacksonFactory.getDefaultInstance()
                        .createJsonParser(org.apache.commons.codec.binary.StringUtils.newStringUtf8(data))
                        .parse(AppRestrictionsSchema.class);
            } catch (Exception e) {
                throw new IOException("could not load app restriction schema", e);
            }
        } else {
            // empty schema
            return new AppRestrictionsSchema()
                    .setRestrictions(Collections.emptyList());
        }
    }

    /**
     * Loads the stored App Configuration of the current Web/Android app.
     *
     * @param app the app for which the configuration should be loaded
     * @param sessionKey key used to decrypt the configuration
     * @return the stored {@link ManagedConfiguration} for that app
     * @throws IOException in any error case
     */
    public static ManagedConfiguration getAppRestrictionsConfiguration(final ApprovedAfwApp app, final byte[] sessionKey) throws IOException {
        String b64data = app.getPropertyValue("AndroidForWorkAppRestrictionsConfig");
        if (StringUtils.isNotBlank(b64data)) {
            try {
                // jackson json deserialization
                final byte[] data = AES.decodeAndDecrypt(b64data, sessionKey);
                return JacksonFactory.getDefaultInstance()
                        .createJsonParser(org.apache.commons.codec.binary.StringUtils.newStringUtf8(data))
                        .parse(ManagedConfiguration.class);
            } catch (Exception e) {
                throw new IOException("could not load managedConfiguration", e);
            }
        } else {
            // A blank property yields an empty configuration object, never null.
            return new ManagedConfiguration();
        }
    }

    /**
     * Sets the configuration for a specific app.
     *
     * @param app to set the configuration
     * @param configuration setting for the app
     * @param sessionKey key used to encrypt the configuration
     * @throws IOException if transformation fails
     */
    public static void setAppRestrictionsConfiguration(final ApprovedAfwApp app, final ManagedConfiguration configuration, final byte[] sessionKey) throws IOException {
        try {
            // jackson json serialization
            app.setProperty("AndroidForWorkAppRestrictionsConfig", AES.encryptAndEncode(JacksonFactory.getDefaultInstance().toPrettyString(configuration)
                    .getBytes("UTF-8"), sessionKey));
        } catch (Exception e) {
            throw new IOException("could write managedConfiguration json", e);
        }
    }

    /**
     * Checks if the playstore was changed more than 15 minutes ago.
     *
     * @param customer to check the last update for.
     * @return {@code true} if more than 15 minutes ago, {@code false} otherwise.
     */
    public static boolean isLastUpdatePlayStoreLongEnoughAgo(final Customer customer) {
        final long lastUpdate =
                CustomerUtils.getCustomerPropertyValueAsLong(customer, "android.afw.lastPlaystoreUpdate");
        // 15 * 60 * 1000 = 900000 ms. Exactly 15 minutes ago is not enough, since the comparison
        // is strict.
        return lastUpdate < System.currentTimeMillis() - (15 * 60 * 1000);
    }

    /**
     * Returns if the last synchronisation of the approved android apps list happened more than 15 minutes ago.
     *
     * @param customer to check the last sync for.
     * @return {@code true} if more than 15 minutes ago, {@code false} otherwise.
     */
    public static boolean isLastApprovedAppSyncLongEnoughAgo(final Customer customer) {
        final long lastUpdate =
                CustomerUtils.getCustomerPropertyValueAsLong(customer, "android.afw.lastApprovedAppSynchronization");
        // Same 900000 ms window as the play store check, tracked under a separate customer
        // property.
        return lastUpdate < System.currentTimeMillis() - (15 * 60 * 1000);
    }

    /**
     * Computes the correct email address to query the catalog and/or the user, depending on the defined AFW managed domain.
     *
     * When the user email address is in the AFW managed domain, it is used to query AFW. Otherwise the email address needs to be mapped to the AFW managed domain.
     *
     * @param cloudUserEmail the original email address of the user.
     * @param afwManagedDomain the managed domain that contains AFW users.
     *
     * @return the AFW name of the user (email address).
     */
    public static String computeAfwEmailAdressWithManagedDomain(final String cloudUserEmail, final String afwManagedDomain) {
        String emailForQuery = cloudUserEmail;

        // does managed user has a different e-mail address than the one set on his AFW account?
        if (!isEmailInDomain(afwManagedDomain, cloudUserEmail)) {
            // swap the user's domain in e-mail address with the managed domain for AFW
            // e.g. cloudUserEmail = jon.doe@example.com, afwManagedDomain = afw-example.com
            // and will return jon.doe@afw-example.com
            emailForQuery = getNameOfEmail(cloudUserEmail) + "@" + afwManagedDomain;
        }

        return emailForQuery;
    }

    /**
     * Maps the given AFW errorReason, which comes from a device compatibility check, to a transition error code.
     *
     * @param afwErrorReason Android For Work error reason on device compatibility check errors
     * @return the transition error code for the AFW error
     */
    public static Integer mapAfwErrorReasonToTransitionErrorCode(final String afwErrorReason) {
        // A null reason also takes the fallback, since it is never a key in the map.
        if (AFW_ERROR_REASON_TO_TRANSITION_STATE.containsKey(afwErrorReason)) {
            return AFW_ERROR_REASON_TO_TRANSITION_STATE.get(afwErrorReason);
        } else {
            // compatibility check failed for an unknown reason
            return TransitionErrorCodes.ERROR_AFW_GENERAL;
        }
    }

    public static boolean isTooManyActiveDevicesPerUserError(GoogleJsonResponseException googleResponseException) {

        GoogleJsonError jsonError = null;
        // No error details means the response cannot be classified, so false is returned.
        if (googleResponseException.getDetails() != null) {
            jsonError = googleResponseException.getDetails();
        } else {
            return false;
        }

        if (CollectionUtils.isEmpty(jsonError.getErrors())) {
            return false;
        }

        // Only a 401 response counts; the same reason under another status code gives false.
        if (401 == jsonError.getCode()) {
            final Predicate<GoogleJsonError.ErrorInfo> isAndroidEnterpriseDomain = errorInfo -> "androidenterprise".equals(errorInfo.getDomain());
            final Predicate<GoogleJsonError.ErrorInfo> isReasonForbidden = errorInfo -> "tooManyActiveDevicesPerUser".equals(errorInfo.getReason());

            final Optional<GoogleJsonError.ErrorInfo> tooManyDevicesError =
                    jsonError.getErrors().stream().filter(isAndroidEnterpriseDomain.and(isReasonForbidden)).findFirst();

            return tooManyDevicesError.isPresent();
        }

        return false;
    }

    public static boolean isAfwWebAppProductIdentifier(String approvedAppProductId) {
        // StringUtils.startsWith returns false for null, so a null product id is not a web app.
        return StringUtils.startsWith(approvedAppProductId, AFWUtils.AFW_WEB_APP_PRODUCT_IDENTIFIER_PREFIX);
    }

    public static boolean isAfwAppGmailProductIdentifier(String approvedAppProductId) {
        // Exact match on the Gmail product id; null gives false.
        return AFW_GMAIL_PRODUCT_ID.equals(approvedAppProductId);
    }
}
