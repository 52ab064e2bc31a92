package com.dalvavio.mobilecontrol.server.adminui.util;

import com.dalvavio.mobilecontrol.server.adminui.comparators.SelectItemComparator;
import com.dalvavio.mobilecontrol.server.adminui.comparators.SelectItemValueComparator;
import com.dalvavio.mobilecontrol.server.adminui.converters.TimestampToStringConverter;
import com.dalvavio.mobilecontrol.server.commons.afw.ApprovedAfwApp;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputation;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerPropertyKeys;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.installedapp.InstalledApp;
import com.dalvavio.mobilecontrol.server.commons.device.installedprofile.InstalledProfileWithoutPayloadDTO;
import com.dalvavio.mobilecontrol.server.commons.locale.SupportedLocale;
import com.dalvavio.mobilecontrol.server.commons.mail.MailerUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.App;
import com.dalvavio.mobilecontrol.server.commons.managedobject.chromepolicy.ChromePolicyType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy.MacOsPolicyType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundle;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.os.Os;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.EasAccount;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.PasswordPolicy;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.Restrictions;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.Wifi;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.WindowsConfig;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.WindowsConfigType;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.windesktop.WindowsDesktopConfig;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.windows.winphone.WindowsPhoneConfig;
import com.dalvavio.mobilecontrol.server.commons.systemmessage.SystemMessageSeverity;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.BeanManagerUtils;
import com.dalvavio.mobilecontrol.server.commons.tools.TimestampConstants;
import com.dalvavio.mobilecontrol.server.session.service.afw.ApprovedAfwAppService;
import com.dalvavio.mobilecontrol.server.session.service.device.DeviceService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.AbstractProfileService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.androidprofile.AndroidProfileService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.app.AppService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.chromepolicy.ChromePolicyService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.iosprofile.IosProfileService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.macospolicy.MacOsPolicyService;

import java.io.IOException;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TimeZone;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.component.UIForm;
import javax.faces.component.UIInput;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.model.SelectItem;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Static helpers of the admin console: localized messages, JSF messages and navigation, component
 * errors, time and date input, HTML policies and shared select items.
 */
public class Utilities {

    private static final Logger LOGGER = Logger.getLogger(Utilities.class);

    static final String MESSAGE_BUNDLE = "com.dalvavio.mobilecontrol.server.adminui.messages.messages";

    /**
     * The spaced framing makes a missing text stand out in the page: key "foo" shows as " MISSING
     * foo MISSING ".
     */
    private static final String MISSING_MESSAGE_MARKER = " MISSING ";

    /** Page paths are relative to the application, which runs under this context path. */
    static final String CONTEXT_PATH = "/admin";

    private static final String FACES_REDIRECT_PARAM = RequestParameter.FACES_REDIRECT + "=" + RequestParameter.VALUE_TRUE;

    /** Date text of the calendar inputs. */
    private static final String ACC_DC_CALENDAR_PATTERN = "yyyy-MM-dd";

    /**
     * Accepts a two-digit hour from 00 to 23 and a minute from 00 to 59; "9:30" and "24:00" fail.
     */
    private static final Pattern TIME_24H = Pattern.compile("([01][0-9]|2[0-3]):[0-5][0-9]");

    /**
     * Accepts hours 01 to 12 only, so "00:30" and "13:00" fail and midnight is written "12:00".
     */
    private static final Pattern TIME_12H = Pattern.compile("(0[1-9]|1[0-2]):[0-5][0-9]");

    /**
     * Choices of the "created at" device filter: the values are the keys the device list loader
     * knows. The list is shared, so each label is localized when it is read, for the locale of the
     * current view.
     */
    public static final List<SelectItem> CREATED_AT_DATE_SELECTABLES = Collections.unmodifiableList(Arrays.asList(
            new KeyLabeledSelectItem("timestamp_gap_less_3_month"),
            new KeyLabeledSelectItem("timestamp_gap_3_month"),
            new KeyLabeledSelectItem("timestamp_gap_6_months"),
            new KeyLabeledSelectItem("timestamp_gap_12_months"),
            new KeyLabeledSelectItem("timestamp_gap_18_months"),
            new KeyLabeledSelectItem("timestamp_gap_24_months"),
            new KeyLabeledSelectItem("timestamp_gap_30_months"),
            new KeyLabeledSelectItem("timestamp_gap_36_months")));

    /** A select item whose value is a message key and whose label is that message. */
    private static final class KeyLabeledSelectItem extends SelectItem {
        private static final long serialVersionUID = -5529637405011245128L;

        KeyLabeledSelectItem(String messageKey) {
            // The value is the key. The label the super constructor derives from it is never
            // shown, since getLabel below replaces it.
            super(messageKey);
        }

        @Override
        public String getLabel() {
            // Looked up on every read, so the one shared item shows the language of the view that
            // renders it. Without a view, the MISSING text comes back.
            return getLocalizedMessage((String) getValue());
        }
    }

    private Utilities() {
    }

    // LOCALIZED MESSAGES

    /**
     * Looks the key up in the message bundle for the locale of the current view; without a view or
     * for an unknown key the key comes back as " MISSING key MISSING ".
     */
    public static String getLocalizedMessage(String messageKey) {
        FacesContext context = FacesContext.getCurrentInstance();
        // Outside a faces request there is no context or view root, for example in a servlet or a
        // background thread. The marker is returned there instead of throwing.
        if (context == null || context.getViewRoot() == null) {
            return MISSING_MESSAGE_MARKER + messageKey + MISSING_MESSAGE_MARKER;
        }
        return getLocalizedMessage(messageKey, context.getViewRoot().getLocale());
    }

    /**
     * Replaces the placeholders {0}, {1}, ... of the message with the values in order.
     */
    public static String getLocalizedMessage(String messageKey, String... values) {
        return replacePlaceholders(getLocalizedMessage(messageKey), values);
    }

    /**
     * For servlets outside the faces lifecycle: the locale is taken from the request.
     */
    public static String getLocalizedMessage(String messageKey, HttpServletRequest request) {
        // The request locale comes from the Accept-Language header, or is the server default when
        // the header is absent.
        return getLocalizedMessage(messageKey, request.getLocale());
    }

    private static String getLocalizedMessage(String messageKey, Locale locale) {
        try {
            // getBundle falls back through the more general locales, so a key absent for "de_CH"
            // is still found in a "de" bundle. A MissingResourceException comes both when no
            // bundle is found and when the key is absent, and both give the marker.
            ResourceBundle bundle = ResourceBundle.getBundle(MESSAGE_BUNDLE, locale);
            return bundle.getObject(messageKey).toString();
        } catch (MissingResourceException e) {
            LOGGER.debug("missing message " + messageKey);
            return MISSING_MESSAGE_MARKER + messageKey + MISSING_MESSAGE_MARKER;
        }
    }

    /**
     * Each "{i}" is replaced everywhere it occurs, in index order, on the text built so far: "{0}
     * of {1}" with ["3", "7"] gives "3 of 7". A null value becomes "null", placeholders without a
     * value stay, and a null array leaves the message as it is. A value that itself holds "{1}" is
     * replaced again by the later pass.
     */
    static String replacePlaceholders(String message, String[] values) {
        String result = message;
        if (values != null) {
            for (int i = 0; i < values.length; i++) {
                result = result.replace("{" + i + "}", String.valueOf(values[i]));
            }
        }
        return result;
    }

    // MESSAGES

    /**
     * Stores the message in the session; GlobalMessageListener shows it on the next rendered page,
     * so it survives a redirect. A message with the same key replaces the earlier one.
     */
    public static void addGlobalMessageToContext(String msgKey, FacesMessage.Severity level) {
        // The empty array replaces nothing, so placeholders in the message stay as written.
        addGlobalMessageToContext(msgKey, new String[0], level);
    }

    public static void addGlobalMessageToContext(String msgKey, String[] paramValues, FacesMessage.Severity level) {
        FacesContext context = FacesContext.getCurrentInstance();
        String summary = replacePlaceholders(getLocalizedMessage(msgKey), paramValues);
        // Needs a current FacesContext. The message is keyed by msgKey, so a second call with the
        // same key before the page is shown replaces the first.
        putGlobalMessage(context.getExternalContext().getSessionMap(), msgKey, createMessage(summary, level));
    }

    /**
     * For servlets (e.g. OAuth callbacks) that redirect into the console: the message goes into
     * the HTTP session and is shown by GlobalMessageListener on the next page.
     */
    public static void addGlobalMessageToContextForServletContext(HttpServletRequest req, String msgKey,
            FacesMessage.Severity level) {
        addGlobalMessageToContextForServletContext(req, msgKey, new String[0], level);
    }

    @SuppressWarnings("unchecked")
    public static void addGlobalMessageToContextForServletContext(HttpServletRequest req, String msgKey,
            String[] paramValues, FacesMessage.Severity level) {
        String summary = replacePlaceholders(getLocalizedMessage(msgKey, req), paramValues);
        // getSession(true) creates a session when there is none yet, so the message survives the
        // redirect even on a first request.
        HttpSession session = req.getSession(true);
        Map<String, FacesMessage> messages =
                (Map<String, FacesMessage>) session.getAttribute(GlobalMessageListener.GLOBAL_MESSAGE_SESSION_PARAM);
        if (messages == null) {
            messages = new HashMap<>();
        }
        messages.put(msgKey, createMessage(summary, level));
        // Set again on every call. For a new map this is what stores it; for an existing map the
        // same object is set again.
        session.setAttribute(GlobalMessageListener.GLOBAL_MESSAGE_SESSION_PARAM, messages);
    }

    @SuppressWarnings("unchecked")
    private static void putGlobalMessage(Map<String, Object> sessionMap, String msgKey, FacesMessage msg) {
        Map<String, FacesMessage> messages =
                (Map<String, FacesMessage>) sessionMap.get(GlobalMessageListener.GLOBAL_MESSAGE_SESSION_PARAM);
        // The map is created on first use and put into the session at once, so later messages of
        // the session go into the same map.
        if (messages == null) {
            messages = new HashMap<>();
            sessionMap.put(GlobalMessageListener.GLOBAL_MESSAGE_SESSION_PARAM, messages);
        }
        messages.put(msgKey, msg);
    }

    private static FacesMessage createMessage(String text, FacesMessage.Severity level) {
        // Summary and detail hold the same text. addMessageToContext counts a message as already
        // present only when both equal it.
        FacesMessage msg = new FacesMessage();
        msg.setSummary(text);
        msg.setDetail(text);
        msg.setSeverity(level);
        return msg;
    }

    /**
     * Adds the message to the current request only; targetId null makes it a global message. The
     * same message is not added twice.
     */
    public static void addMessageToContext(String targetId, String textKey, FacesMessage.Severity level) {
        FacesContext context = FacesContext.getCurrentInstance();
        String summary = getLocalizedMessage(textKey);
        // A null targetId gives only the messages without a client id, so the duplicate check
        // looks only at messages of the same target.
        Iterator<FacesMessage> iter = context.getMessages(targetId);
        while (iter.hasNext()) {
            FacesMessage currMsg = iter.next();
            // Compared by text only, so the same text with another severity is not added either.
            if (summary.equals(currMsg.getSummary()) && summary.equals(currMsg.getDetail())) {
                return;
            }
        }
        context.addMessage(targetId, createMessage(summary, level));
    }

    /**
     * Marks the input with the given full id invalid and attaches the localized message to it.
     */
    public static void addErrorToComponent(String componentId, String msgKey, FacesMessage.Severity level) {
        addErrorToComponent(componentId, msgKey, msgKey, null, level);
    }

    public static void addErrorToComponent(String componentId, String summaryKey, String detailKey,
            FacesMessage.Severity level) {
        addErrorToComponent(componentId, summaryKey, detailKey, null, level);
    }

    public static void addErrorToComponent(String componentId, String summaryKey, String detailKey,
            String[] paramValues, FacesMessage.Severity level) {
        FacesContext context = FacesContext.getCurrentInstance();
        UIComponent component = context.getViewRoot().findComponent(componentId);
        // When the component is not found, the message is still added under the id as given.
        String clientId = componentId;
        if (component != null) {
            // Only inputs carry a valid flag; any other component just gets the message.
            if (component instanceof UIInput) {
                ((UIInput) component).setValid(false);
            }
            // The message goes under the client id the component renders, which is the id message
            // tags look up.
            clientId = component.getClientId(context);
        } else {
            LOGGER.debug("component not found: " + componentId);
        }
        FacesMessage msg = new FacesMessage();
        msg.setSummary(replacePlaceholders(getLocalizedMessage(summaryKey), paramValues));
        msg.setDetail(replacePlaceholders(getLocalizedMessage(detailKey), paramValues));
        msg.setSeverity(level);
        context.addMessage(clientId, msg);
    }

    /**
     * Marks the input valid again and drops the messages attached to it in this request.
     */
    public static void removeErrorFromComponent(String componentId) {
        FacesContext context = FacesContext.getCurrentInstance();
        UIComponent component = context.getViewRoot().findComponent(componentId);
        if (component == null) {
            LOGGER.debug("component not found: " + componentId);
            return;
        }
        if (component instanceof UIInput) {
            ((UIInput) component).setValid(true);
        }
        // Removal goes through the iterator, and messages of other components and global messages
        // stay.
        Iterator<FacesMessage> messages = context.getMessages(component.getClientId(context));
        while (messages.hasNext()) {
            messages.next();
            messages.remove();
        }
    }

    /**
     * Sets the value of the input with the given full id and drops a value submitted for it, so the
     * new value is rendered.
     */
    public static void setValueToComponent(String componentId, Object value) {
        FacesContext context = FacesContext.getCurrentInstance();
        UIComponent component = context.getViewRoot().findComponent(componentId);
        if (component instanceof UIInput) {
            UIInput input = (UIInput) component;
            // The submitted value is dropped first, since an input renders a submitted value in
            // preference to its value.
            input.setSubmittedValue(null);
            input.setValue(value);
            // With the local value flag false, the update model phase does not write this value
            // back into the bean.
            input.setLocalValueSet(false);
        } else {
            LOGGER.debug("input not found: " + componentId);
        }
    }

    /**
     * The client id of the form that contains the given component, if any.
     */
    public static Optional<String> findParentFormId(Object source) {
        if (!(source instanceof UIComponent)) {
            return Optional.empty();
        }
        // The search starts at the parent, so a form passed as source is not itself found. With
        // nested forms, the nearest enclosing one wins.
        UIComponent current = ((UIComponent) source).getParent();
        while (current != null && !(current instanceof UIForm)) {
            current = current.getParent();
        }
        if (current == null) {
            return Optional.empty();
        }
        return Optional.of(current.getClientId(FacesContext.getCurrentInstance()));
    }

    // NAVIGATION

    /**
     * Redirects to the page of the console (path below the context, e.g. "/content/index.xhtml"),
     * as a faces redirect.
     */
    public static void navigateToPage(String page) {
        redirect(buildRedirectUrl(page, true));
    }

    /**
     * Redirects to the page without the faces-redirect parameter.
     */
    public static void navigateToPageNoRedirect(String page) {
        redirect(buildRedirectUrl(page, false));
    }

    static String buildRedirectUrl(String page, boolean withFacesRedirect) {
        // The page is appended as is, so it must start with '/': "/content/index.xhtml" gives
        // "/admin/content/index.xhtml" before the parameter. ExternalContext.redirect does not add
        // the context path itself.
        StringBuilder url = new StringBuilder(CONTEXT_PATH).append(page);
        // A page that already carries the faces-redirect parameter is left as it is. Otherwise the
        // parameter is appended with '?', or with '&' when the page has a query:
        // "/content/a.xhtml?id=5" gets "&" and then FACES_REDIRECT_PARAM.
        if (withFacesRedirect && !page.contains(RequestParameter.FACES_REDIRECT + "=")) {
            url.append(page.contains("?") ? '&' : '?').append(FACES_REDIRECT_PARAM);
        }
        return url.toString();
    }

    private static void redirect(String url) {
        ExternalContext ec = FacesContext.getCurrentInstance().getExternalContext();
        try {
            ec.redirect(url);
        } catch (IOException e) {
            // A failed redirect is only logged and shown as a global message; the caller is not
            // told.
            LOGGER.error("could not redirect to " + url, e);
            addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        }
    }

    // SELECT ITEMS

    /**
     * One select item per message key: the key is the value, its localized text the label.
     */
    public static List<SelectItem> generateLocalizedSelectItems(String... messageKeys) {
        List<SelectItem> items = new ArrayList<>(messageKeys.length);
        for (String key : messageKeys) {
            // The key itself is the value, so the stored choice does not change with the language.
            items.add(new SelectItem(key, getLocalizedMessage(key)));
        }
        return items;
    }

    /**
     * The OS versions of a platform for filters: the os id is the value, the version the label;
     * the default OS ("---", any version) comes first, labeled with defaultOsLabel, unless
     * withoutDefaultOs. The other versions follow in version order.
     */
    public static List<SelectItem> generateOsSelectItems(Set<Os> oss, boolean withoutDefaultOs, String defaultOsLabel) {
        List<SelectItem> items = new ArrayList<>(oss.size());
        // Only the default OS is filtered out, and only with withoutDefaultOs.
        oss.stream()
                .filter(os -> !(withoutDefaultOs && os.isDefaultOs()))
                .sorted(OS_ORDER)
                .forEach(os -> items.add(new SelectItem(os.getOsId(),
                        os.isDefaultOs() ? defaultOsLabel : os.getVersion())));
        return items;
    }

    /**
     * The OS versions for version choices (e.g. a minimum OS version): the version is the value,
     * the label as getOsVersionLabel gives it; in version order, the default OS first.
     */
    public static List<SelectItem> generateOsVersionSelectItems(Collection<Os> oss) {
        List<SelectItem> items = new ArrayList<>(oss.size());
        oss.stream()
                .sorted(OS_ORDER)
                .forEach(os -> items.add(new SelectItem(os.getVersion(), getOsVersionLabel(os))));
        return items;
    }

    /**
     * The name of the OS with its version (e.g. "Android 9"); for the default OS, which stands for
     * any version, the name of the platform alone.
     */
    public static String getOsVersionLabel(Os os) {
        if (os == null) {
            return "";
        }
        // The platform name is used only for a default OS whose platform has an entry in the
        // mapping. Any other default OS shows its own name.
        if (os.isDefaultOs() && os.getPlatform() != null && Os.OS_NAME_MAPPING.containsKey(os.getPlatform())) {
            return Os.OS_NAME_MAPPING.get(os.getPlatform());
        }
        return os.getName();
    }

    /** Default OS first, then by version, numeric parts compared as numbers ("9" before "10"). */
    private static final java.util.Comparator<Os> OS_ORDER = (o1, o2) -> {
        // The default OS comes before every versioned OS, whatever its version text.
        if (o1.isDefaultOs() != o2.isDefaultOs()) {
            return o1.isDefaultOs() ? -1 : 1;
        }
        return compareVersions(o1.getVersion(), o2.getVersion());
    };

    static int compareVersions(String v1, String v2) {
        // String.valueOf turns a null version into "null", which is then compared as text. split
        // drops trailing empty parts, so "10." and "10" compare equal.
        String[] parts1 = String.valueOf(v1).split("\\.");
        String[] parts2 = String.valueOf(v2).split("\\.");
        for (int i = 0; i < Math.min(parts1.length, parts2.length); i++) {
            int result;
            if (StringUtils.isNumeric(parts1[i]) && StringUtils.isNumeric(parts2[i])
                    && !parts1[i].isEmpty() && !parts2[i].isEmpty()) {
                // BigInteger takes digit runs of any length without overflow: "9" sorts before
                // "10", and "010" equals "10".
                result = new java.math.BigInteger(parts1[i]).compareTo(new java.math.BigInteger(parts2[i]));
            } else {
                // Parts that are not all digits compare as text, so "10" sorts before "9a" and
                // before "10a".
                result = parts1[i].compareTo(parts2[i]);
            }
            if (result != 0) {
                return result;
            }
        }
        // When all shared parts are equal, the version with more parts sorts later: "10" before
        // "10.1".
        return Integer.compare(parts1.length, parts2.length);
    }

    /**
     * The languages of the console: the locale text (e.g. "en", "zh-TW") is the value, sorted by
     * the localized language name.
     */
    public static List<SelectItem> getLocalesAsSelectItems() {
        List<SelectItem> items = new ArrayList<>();
        for (SupportedLocale locale : SupportedLocale.values()) {
            // The value is the locale text, independent of the language the label is shown in.
            items.add(new SelectItem(SupportedLocale.asString(locale), getLocalizedMessage(locale.getMessage())));
        }
        items.sort(new SelectItemComparator());
        return items;
    }

    /**
     * All time zones: the zone id is the value, the id with its current offset the label; sorted
     * by id.
     */
    public static List<SelectItem> getTimeZonesAsSelectItems() {
        // One instant serves all zones, so every label shows the offset at the moment the list is
        // built. A zone with daylight saving shows a different offset in winter and in summer.
        LocalDateTime now = LocalDateTime.now();
        List<SelectItem> items = new ArrayList<>();
        for (String timezoneId : ZoneId.getAvailableZoneIds()) {
            ZoneId zone = ZoneId.of(timezoneId);
            // The id is right-aligned in 35 columns and the offset in 10. "Europe/Berlin" in
            // summer ends in "+02:00", and a zone with zero offset shows "Z".
            items.add(new SelectItem(timezoneId, String.format("%35s %10s", zone, now.atZone(zone).getOffset())));
        }
        items.sort(new SelectItemValueComparator());
        return items;
    }

    /**
     * Languages of the event mails; sorted by label.
     */
    public static List<SelectItem> generateEmailConfigurationLanguageSelectItems() {
        List<SelectItem> items = new ArrayList<>(10);
        // The values mix bare language codes with codes that carry a region after '_' ("zh_TW",
        // "ko_KR", "pt_BR"), unlike the '-' of the console locales. They are kept as written.
        items.add(new SelectItem("en", getLocalizedMessage("user_settings_email_configuration_default_language_englishuk")));
        items.add(new SelectItem("de", getLocalizedMessage("user_settings_email_configuration_default_language_german")));
        items.add(new SelectItem("fr", getLocalizedMessage("user_settings_email_configuration_default_language_french")));
        items.add(new SelectItem("it", getLocalizedMessage("user_settings_email_configuration_default_language_italian")));
        items.add(new SelectItem("ja", getLocalizedMessage("user_settings_email_configuration_default_language_japanese")));
        items.add(new SelectItem("zh", getLocalizedMessage("user_settings_email_configuration_default_language_simplifiedchinese")));
        items.add(new SelectItem("zh_TW", getLocalizedMessage("user_settings_email_configuration_default_language_traditionalchinese")));
        items.add(new SelectItem("es", getLocalizedMessage("user_settings_email_configuration_default_language_spanish")));
        items.add(new SelectItem("ko_KR", getLocalizedMessage("user_settings_email_configuration_default_language_korean")));
        items.add(new SelectItem("pt_BR", getLocalizedMessage("user_settings_email_configuration_default_language_portuguesebrazilian")));
        items.sort(new SelectItemComparator());
        return items;
    }

    /**
     * The event severities an event mail reports.
     */
    public static List<SelectItem> generateEmailConfigurationEventSeveritySelectItems() {
        String high = getLocalizedMessage("general_high");
        String medium = getLocalizedMessage("general_medium");
        List<SelectItem> items = new ArrayList<>(3);
        // Each choice includes the higher severities, so "HIGH_MEDIUM" reports both high and
        // medium events.
        items.add(new SelectItem("HIGH", high));
        items.add(new SelectItem("HIGH_MEDIUM", high + ", " + medium));
        items.add(new SelectItem("HIGH_MEDIUM_LOW", high + ", " + medium + ", " + getLocalizedMessage("general_informational")));
        return items;
    }

    /**
     * Rows per page of the tables.
     */
    public static List<SelectItem> generateLinesPerPageInTables() {
        List<SelectItem> items = new ArrayList<>(6);
        // Values and labels are the same strings, not numbers.
        for (String lines : Arrays.asList("20", "30", "40", "50", "75", "100")) {
            items.add(new SelectItem(lines, lines));
        }
        return items;
    }

    /**
     * Metric (false) or imperial (true) units of length.
     */
    public static List<SelectItem> generateUnitOfLengthSelectItems() {
        List<SelectItem> items = new ArrayList<>(2);
        // The value is a Boolean, not a string, so the bound property must take a boolean.
        items.add(new SelectItem(false, getLocalizedMessage("user_settings_unitOfLength_metric")));
        items.add(new SelectItem(true, getLocalizedMessage("user_settings_unitOfLength_imperial")));
        return items;
    }

    /**
     * Where Android devices get the client app from.
     */
    public static List<SelectItem> generateClientAndroidInstallationSourcesSelectItems() {
        List<SelectItem> items = new ArrayList<>(2);
        items.add(new SelectItem("playstore", getLocalizedMessage("user_settings_android_clientSourcePlaystore")));
        items.add(new SelectItem("hosted", getLocalizedMessage("user_settings_android_clientSourceHostedApk")));
        return items;
    }

    /**
     * Sync intervals of the Android client, in minutes.
     */
    public static List<SelectItem> generateClientAndroidSyncIntervalSelectItems() {
        // Shares its list with the Chrome extension, so a change to the intervals affects both.
        return generateClientSyncIntervalSelectItems();
    }

    /**
     * Sync intervals of the Chrome extension, in minutes, as for the Android client.
     */
    public static List<SelectItem> generateClientChromeSyncIntervalSelectItems() {
        return generateClientSyncIntervalSelectItems();
    }

    private static List<SelectItem> generateClientSyncIntervalSelectItems() {
        List<SelectItem> items = new ArrayList<>(8);
        // Values are minute counts held as strings: "60" is one hour and "1440" a day.
        items.add(new SelectItem("15", getLocalizedMessage("general_interval_15minutes")));
        items.add(new SelectItem("30", getLocalizedMessage("general_interval_30minutes")));
        items.add(new SelectItem("60", getLocalizedMessage("general_interval_1hour")));
        items.add(new SelectItem("120", getLocalizedMessage("general_interval_2hours")));
        items.add(new SelectItem("240", getLocalizedMessage("general_interval_4hours")));
        items.add(new SelectItem("480", getLocalizedMessage("general_interval_8hours")));
        items.add(new SelectItem("720", getLocalizedMessage("general_interval_12hours")));
        items.add(new SelectItem("1440", getLocalizedMessage("general_interval_24hours")));
        return items;
    }

    /**
     * OMA-DM sync intervals of Windows Mobile devices, in minutes.
     */
    public static List<SelectItem> generateDmclientWinMobileOmadmSyncIntervalItems() {
        return generateOmadmSyncIntervalItems();
    }

    /**
     * OMA-DM sync intervals of Windows desktop devices, in minutes.
     */
    public static List<SelectItem> generateDmclientWinDesktopOmadmSyncIntervalItems() {
        return generateOmadmSyncIntervalItems();
    }

    private static List<SelectItem> generateOmadmSyncIntervalItems() {
        List<SelectItem> items = new ArrayList<>(7);
        // Starts at one hour. Compared with the client intervals, 15 and 30 minutes are missing
        // and "360" (6 hours) is added.
        items.add(new SelectItem("60", getLocalizedMessage("user_settings_windowsphone_dmclient_sync_interval_1hour")));
        items.add(new SelectItem("120", getLocalizedMessage("user_settings_windowsphone_dmclient_sync_interval_2hours")));
        items.add(new SelectItem("240", getLocalizedMessage("user_settings_windowsphone_dmclient_sync_interval_4hours")));
        items.add(new SelectItem("360", getLocalizedMessage("user_settings_windowsphone_dmclient_sync_interval_6hours")));
        items.add(new SelectItem("480", getLocalizedMessage("user_settings_windowsphone_dmclient_sync_interval_8hours")));
        items.add(new SelectItem("720", getLocalizedMessage("user_settings_windowsphone_dmclient_sync_interval_12hours")));
        items.add(new SelectItem("1440", getLocalizedMessage("user_settings_windowsphone_dmclient_sync_interval_24hours")));
        return items;
    }

    /**
     * Event types of the privacy event table filter: the first item ("" value) is the caption,
     * the others use the localized text as value, as the table shows it.
     */
    public static List<SelectItem> generatePrivacyEventTypeSelectItems() {
        return generateFilterItems("user_settings_general_tab_privacy_eventTable_header_eventType",
                "user_settings_general_tab_privacy_selectItem_eventType_localization",
                "user_settings_general_tab_privacy_selectItem_eventType_localizationGranted",
                "user_settings_general_tab_privacy_selectItem_eventType_localizationRevoked",
                "user_settings_general_tab_privacy_selectItem_eventType_appsVisibiltyGranted",
                "user_settings_general_tab_privacy_selectItem_eventType_appsVisibiltyRevoked",
                "user_settings_general_tab_privacy_selectItem_unknown");
    }

    /**
     * Event sources of the privacy event table filter, built like the event types.
     */
    public static List<SelectItem> generatePrivacyEventSourceSelectItems() {
        return generateFilterItems("user_settings_general_tab_privacy_eventTable_header_source",
                "user_settings_general_tab_privacy_selectItem_eventSource_admin",
                "user_settings_general_tab_privacy_selectItem_eventSource_ssp",
                "user_settings_general_tab_privacy_selectItem_unknown");
    }

    private static List<SelectItem> generateFilterItems(String captionKey, String... keys) {
        List<SelectItem> items = new ArrayList<>(keys.length + 1);
        // The caption has the value "", so choosing it is told apart from every real choice.
        items.add(new SelectItem("", getLocalizedMessage(captionKey)));
        for (String key : keys) {
            String text = getLocalizedMessage(key);
            // The value is the localized text, so it matches what the table shows in the current
            // language and changes with it.
            items.add(new SelectItem(text, text));
        }
        return items;
    }

    /**
     * The SMTP connection types by their usual port: plain (25), SSL (465), TLS (587).
     */
    public static SelectItem[] generateSmtpConnectionTypesSelectItems() {
        return new SelectItem[] {
                new SelectItem(MailerUtils.SMTP_PORT_PLAIN, getLocalizedMessage("user_settings_smtp_connectionTypePlain")),
                new SelectItem(MailerUtils.SMTP_PORT_SSL, getLocalizedMessage("user_settings_smtp_connectionTypeSsl")),
                new SelectItem(MailerUtils.SMTP_PORT_TLS, getLocalizedMessage("user_settings_smtp_connectionTypeTls")) };
    }

    /**
     * The severities of a system message, labeled as the severity converter shows them.
     */
    public static List<SelectItem> generateSystemMessgaesSeveritySelectItems() {
        List<SelectItem> items = new ArrayList<>(3);
        items.add(new SelectItem(SystemMessageSeverity.note, getLocalizedMessage("user_settings_systemSetup_tab_systemMessages_severity_note")));
        items.add(new SelectItem(SystemMessageSeverity.warning, getLocalizedMessage("user_settings_systemSetup_tab_systemMessages_severity_warning")));
        items.add(new SelectItem(SystemMessageSeverity.critical, getLocalizedMessage("user_settings_systemSetup_tab_systemMessages_severity_critical")));
        return items;
    }

    /**
     * What happens to the devices of a deleted user: nothing (they are unassigned; "" leaves the
     * customer property "user.deletion.behavior" unset), deleted or decommissioned.
     */
    public static List<SelectItem> generateUserDeletionBehaviorSelectables() {
        List<SelectItem> items = new ArrayList<>(3);
        // The value "" stands for doing nothing, leaving the customer property unset.
        items.add(new SelectItem("", getLocalizedMessage("user_deletion_behavior_value_do_nothing")));
        items.add(new SelectItem("delete.device", getLocalizedMessage("user_deletion_behavior_value_delete_device")));
        items.add(new SelectItem("decomission.device", getLocalizedMessage("user_deletion_behavior_value_decomission_device")));
        return items;
    }

    /**
     * The user assignment filter of the device list: the values are the keys the device list
     * loader knows.
     */
    public static SelectItem[] generateFilterUserAssignmentSelectItems() {
        return new SelectItem[] {
                new SelectItem("inv_devices_user_assigned_value_assigned",
                        getLocalizedMessage("inv_devices_user_assigned_value_assigned")),
                new SelectItem("inv_devices_user_assigned_value_not_assigned",
                        getLocalizedMessage("inv_devices_user_assigned_value_not_assigned")) };
    }

    /**
     * How long a SCEP certificate is used before it is renewed, in milliseconds (6 to 36 months).
     */
    public static List<SelectItem> generateScepRenewalDurationSelectItems() {
        List<SelectItem> items = new ArrayList<>(6);
        items.add(new SelectItem(TimestampConstants.GAP_6_MONTHS, getLocalizedMessage(TimestampConstants.MSG_6_MONTH)));
        items.add(new SelectItem(TimestampConstants.GAP_12_MONTHS, getLocalizedMessage(TimestampConstants.MSG_12_MONTH)));
        items.add(new SelectItem(TimestampConstants.GAP_18_MONTHS, getLocalizedMessage(TimestampConstants.MSG_18_MONTH)));
        items.add(new SelectItem(TimestampConstants.GAP_24_MONTHS, getLocalizedMessage(TimestampConstants.MSG_24_MONTH)));
        items.add(new SelectItem(TimestampConstants.GAP_30_MONTHS, getLocalizedMessage(TimestampConstants.MSG_30_MONTH)));
        items.add(new SelectItem(TimestampConstants.GAP_36_MONTHS, getLocalizedMessage(TimestampConstants.MSG_36_MONTH)));
        return items;
    }

    /**
     * The character classes a SCEP challenge may be made of, shown as they are.
     */
    public static List<SelectItem> generateScepChallengeCharacterItems() {
        List<SelectItem> items = new ArrayList<>(4);
        for (String characters : Arrays.asList("[0-9A-F]", "[0-9A-Fa-f]", "[0-9A-Z]", "[0-9A-Za-z]")) {
            items.add(new SelectItem(characters, characters));
        }
        return items;
    }

    /**
     * Session timeouts of the admin console and the self service portal, in seconds (15 minutes
     * to 24 hours).
     */
    public static List<SelectItem> generateAccessSelectableSessionTimeouts() {
        List<SelectItem> items = new ArrayList<>(8);
        // Long values in seconds, from 15 * 60 = 900 up to 24 * 60 * 60 = 86400. The L suffix
        // makes every value a Long.
        items.add(new SelectItem(15L * 60L, getLocalizedMessage("general_interval_15minutes")));
        items.add(new SelectItem(30L * 60L, getLocalizedMessage("general_interval_30minutes")));
        items.add(new SelectItem(60L * 60L, getLocalizedMessage("general_interval_1hour")));
        items.add(new SelectItem(2L * 60L * 60L, getLocalizedMessage("general_interval_2hours")));
        items.add(new SelectItem(4L * 60L * 60L, getLocalizedMessage("general_interval_4hours")));
        items.add(new SelectItem(8L * 60L * 60L, getLocalizedMessage("general_interval_8hours")));
        items.add(new SelectItem(12L * 60L * 60L, getLocalizedMessage("general_interval_12hours")));
        items.add(new SelectItem(24L * 60L * 60L, getLocalizedMessage("general_interval_24hours")));
        return items;
    }

    /**
     * The Android management modes of the customer property "android.management.mode".
     */
    public static List<SelectItem> generateAndroidManagementModeSelectItems() {
        // Each label key is the prefix followed by the value.
        return generateLocalizedValueItems("user_settings_android_managementMode_",
                CustomerPropertyKeys.ANDROID_MANAGEMENT_MODE_ENTERPRISE,
                CustomerPropertyKeys.ANDROID_MANAGEMENT_MODE_DEVICE,
                CustomerPropertyKeys.ANDROID_MANAGEMENT_MODE_BOTH);
    }

    /**
     * The automatic VPP license assignment modes of "apple.vpp.autoassign".
     */
    public static List<SelectItem> generateVppLicenseAssigmentSelectItems() {
        // For example, value "device" is labeled with the text of
        // "user_settings_apple_vpp_autoassign_device".
        return generateLocalizedValueItems("user_settings_apple_vpp_autoassign_", "disabled", "device", "user");
    }

    /**
     * The NAC types of "nac.type"; the Dalvavio UTM is offered only for a server of its own, not
     * in the cloud.
     */
    public static List<SelectItem> generateNacTypeSelectItems(boolean smcInCloud) {
        // A mutable copy, since the list from Arrays.asList cannot grow. The custom type is always
        // added last, after the optional UTM.
        List<String> types = new ArrayList<>(Arrays.asList(CustomerPropertyKeys.NAC_TYPE_VALUE_NONE,
                CustomerPropertyKeys.NAC_TYPE_VALUE_CISCO_ISE, CustomerPropertyKeys.NAC_TYPE_VALUE_CHECKPOINT));
        if (!smcInCloud) {
            types.add(CustomerPropertyKeys.NAC_TYPE_VALUE_DALVAVIO_UTM);
        }
        types.add(CustomerPropertyKeys.NAC_TYPE_VALUE_CUSTOM);
        return generateLocalizedValueItems("user_settings_nac_type_", types.toArray(new String[0]));
    }

    /** The values with the localized text of keyPrefix + value as label. */
    private static List<SelectItem> generateLocalizedValueItems(String keyPrefix, String... values) {
        List<SelectItem> items = new ArrayList<>(values.length);
        for (String value : values) {
            items.add(new SelectItem(value, getLocalizedMessage(keyPrefix + value)));
        }
        return items;
    }

    // TIME AND DATE INPUT

    /**
     * Whether the time text matches "HH:mm" (24 hours) or, in the English format, "hh:mm"
     * (12 hours, 01 to 12). allowEmpty lets a blank text pass.
     */
    public static boolean checkTimeInputMatchesFormat(String time, boolean enFormat, boolean allowEmpty) {
        if (StringUtils.isBlank(time)) {
            // A blank text is decided by allowEmpty alone. Otherwise surrounding spaces are
            // trimmed, so " 09:30 " passes.
            return allowEmpty;
        }
        return (enFormat ? TIME_12H : TIME_24H).matcher(time.trim()).matches();
    }

    /**
     * Whether the 24-hour time "HH:mm" lies before noon.
     */
    public static boolean isTimeAm(String time) {
        // Expects the 24-hour form: "11:59" is AM, while "12:00" and "23:00" are not. A text
        // without a number before ':' throws NumberFormatException.
        return Integer.parseInt(time.split(":")[0]) < 12;
    }

    /**
     * Converts between the 24-hour text "HH:mm" and the 12-hour text "hh:mm" of the English
     * format. toEnFormat true: "00:45" gives "12:45", "18:05" gives "06:05" (the AM/PM part is
     * given by isTimeAm of the input, isPm is not needed). toEnFormat false: isPm tells PM,
     * "07:30" with PM gives "19:30", "12:15" with AM gives "00:15".
     */
    public static String parseTime(String time, boolean toEnFormat, boolean isPm) {
        // Expects a checked "HH:mm"; the minutes are kept as written.
        String[] parts = time.split(":");
        int hour = Integer.parseInt(parts[0]);
        String minutes = parts[1];
        if (toEnFormat) {
            // Hours 0 and 12 both give 12, and 13 to 23 give 1 to 11.
            int hour12 = hour % 12 == 0 ? 12 : hour % 12;
            return String.format("%02d", hour12) + ":" + minutes;
        }
        int hour24;
        if (isPm) {
            // 12 PM stays 12 and 12 AM becomes 0; other hours gain 12 only for PM.
            hour24 = hour == 12 ? 12 : hour + 12;
        } else {
            hour24 = hour == 12 ? 0 : hour;
        }
        return String.format("%02d", hour24) + ":" + minutes;
    }

    /**
     * The date as the text of the calendar inputs ("yyyy-MM-dd"), in the server's time zone; null
     * for no date.
     */
    public static String getAccDcCalendarStringFromDate(Date date) {
        if (date == null) {
            return null;
        }
        // A new SimpleDateFormat is made per call, as one instance cannot be shared between
        // threads. It uses the JVM default time zone.
        return new SimpleDateFormat(ACC_DC_CALENDAR_PATTERN).format(date);
    }

    /**
     * Reads the calendar text ("yyyy-MM-dd") as the start of that day in the given time zone, or
     * with endOfDay as its last millisecond; null for blank or unreadable text.
     */
    public static Date getDateFromAccDcCalendarString(String dateString, TimeZone timeZone, boolean endOfDay) {
        ZonedDateTime zdt = getZonedDateTimeFromAccDcCalendarString(dateString, timeZone.toZoneId(), endOfDay);
        return zdt == null ? null : Date.from(zdt.toInstant());
    }

    public static ZonedDateTime getZonedDateTimeFromAccDcCalendarString(String dateString, ZoneId zoneId,
            boolean endOfDay) {
        if (StringUtils.isBlank(dateString)) {
            return null;
        }
        try {
            // The formatter resolves in smart mode: "2023-02-30" becomes 28 February, while
            // "2023-02-32" fails and gives null.
            LocalDate day = LocalDate.parse(dateString.trim(), DateTimeFormatter.ofPattern(ACC_DC_CALENDAR_PATTERN));
            // LocalTime.MAX is 23:59:59.999999999, and Date.from drops the part below a
            // millisecond, leaving 23:59:59.999. A local time inside a daylight saving gap is
            // moved later by the length of the gap.
            return ZonedDateTime.of(day, endOfDay ? LocalTime.MAX : LocalTime.MIDNIGHT, zoneId);
        } catch (DateTimeParseException e) {
            LOGGER.debug("could not read date " + dateString, e);
            return null;
        }
    }

    /**
     * The date formatted with the pattern for the locale; "" for no date.
     */
    public static String getLocalizedDate(Date date, String pattern, Locale locale) {
        if (date == null) {
            return "";
        }
        // A new SimpleDateFormat per call, for the same thread reason; month and day names come
        // from the given locale.
        return new SimpleDateFormat(pattern, locale).format(date);
    }

    /**
     * Whether the point in time (epoch milliseconds) lies in the past.
     */
    public static boolean isDateExpired(long time) {
        // A time equal to the current millisecond does not yet count as expired.
        return time < System.currentTimeMillis();
    }

    /**
     * The localized "last seen" text of a date, as the last seen column shows it.
     */
    public static String lastSeenStateFilter(Date lastSeenDate) {
        // Uses the column's own converter, so the filter text is exactly the text shown in the
        // cell.
        return new TimestampToStringConverter().getAsString(null, null, lastSeenDate);
    }

    /**
     * Table filter function of the last seen column: the filter is the localized text of one of
     * the last seen choices; a row matches when its date shows that text. No filter matches all.
     */
    public static boolean onFilterDeviceByLastSeen(Object value, Object filter, Locale locale) {
        // The filter is trimmed, and a null or blank filter matches every row.
        String filterText = filter == null ? null : filter.toString().trim();
        if (StringUtils.isEmpty(filterText)) {
            return true;
        }
        // A value other than a Date never matches a filter; a null value is passed to the
        // converter like a date.
        if (value != null && !(value instanceof Date)) {
            return false;
        }
        return filterText.equals(lastSeenStateFilter((Date) value));
    }

    // DEVICES, APPS AND PROFILES

    /**
     * The model name of the device, or a localized placeholder of its platform when none is known.
     */
    public static String getDeviceModelName(Device device) {
        if (StringUtils.isNotEmpty(device.getModelName())) {
            return device.getModelName();
        }
        // The Android text is also used when the device has no OS, or a platform not listed here.
        String key = "inv_devices_model_android_not_set";
        if (device.getOs() != null) {
            if (device.getOs().isIosPlatform()) {
                key = "inv_devices_model_ios_not_set";
            } else if (device.getOs().isWinPhonePlatform()) {
                key = "inv_devices_model_windowsphone_not_set";
            } else if (device.getOs().isWinDesktopPlatform()) {
                key = "inv_devices_model_windowsdesktop_not_set";
            } else if (device.getOs().isMacOsPlatform()) {
                key = "inv_devices_model_macos_not_set";
            } else if (device.getOs().isChromePlatform()) {
                key = "inv_devices_model_chrome_not_set";
            }
        }
        return getLocalizedMessage(key);
    }

    /**
     * The model name as getDeviceModelName gives it, followed by the model the device reported
     * (the key of the model mapping, e.g. "iPhone10,3") in brackets when that differs.
     */
    public static String getDeviceModelNameWithUnresolvedModel(Device device) {
        String modelName = getDeviceModelName(device);
        String unresolvedModel = device.getPropertyValue("ModelMapperModel");
        // Compared ignoring case, so a reported model equal to the model name is not repeated.
        // Name "X" with reported "iPhone10,3" gives "X (iPhone10,3)".
        if (StringUtils.isNotBlank(unresolvedModel) && !unresolvedModel.equalsIgnoreCase(modelName)) {
            return modelName + " (" + unresolvedModel + ")";
        }
        return modelName;
    }

    /**
     * Whether the identifier is the one of the iOS SMC app.
     */
    public static boolean isIosSmcApp(String identifier) {
        // The configuration bean is looked up on every call, and identifiers compare ignoring
        // case.
        return identifier != null
                && identifier.equalsIgnoreCase(BeanManagerUtils.lookUpBean(MdmSystemConfiguration.class).getIosSmcId());
    }

    /**
     * Whether the identifier is the one of the iOS mobile encryption app (secure workspace).
     */
    public static boolean isSmcEncApp(String identifier) {
        return identifier != null
                && identifier.equalsIgnoreCase(BeanManagerUtils.lookUpBean(MdmSystemConfiguration.class).getIosSswId());
    }

    /**
     * The app groups (app reputations): the id is the value, the name the label; sorted by name.
     */
    public static List<SelectItem> generateAppReputationSelectItems(List<AppReputation> appReputations) {
        List<SelectItem> items = new ArrayList<>(appReputations.size());
        for (AppReputation appReputation : appReputations) {
            items.add(new SelectItem(appReputation.getAppReputationId(), appReputation.getName()));
        }
        items.sort(new SelectItemComparator());
        return items;
    }

    /**
     * The apps of the platform that can be installed: the managed object id is the value.
     */
    public static List<SelectItem> getListOfInstallableApps(AppService appService, OsPlatform platform) {
        return managedObjectItems(() -> appService.listByPlatform(platform));
    }

    /**
     * The approved managed Google Play apps.
     */
    public static List<SelectItem> getListOfAfwApprovedApps(ApprovedAfwAppService afwAppService) {
        return managedObjectItems(afwAppService::list);
    }

    /**
     * Android device and container profiles (no Android Enterprise policies).
     */
    public static List<SelectItem> getListOfAndroidProfilesWithoutAfw(AndroidProfileService androidProfileService) {
        return managedObjectItems(() -> androidProfileService.listByType(
                Arrays.asList(AndroidProfileType.DEVICE_CONFIGURATION, AndroidProfileType.CONTAINER_CONFIGURATION)));
    }

    /**
     * Android Enterprise work profile policies.
     */
    public static List<SelectItem> getListOfAndroidAfwPolicies(AndroidProfileService androidProfileService) {
        return managedObjectItems(() -> androidProfileService.listByType(
                Arrays.asList(AndroidProfileType.ANDROID_FOR_WORK_CONFIGURATION)));
    }

    /**
     * Android Enterprise device owner policies.
     */
    public static List<SelectItem> getListOfAndroidAfwDeviceOwnerPolicies(AndroidProfileService androidProfileService) {
        return managedObjectItems(() -> androidProfileService.listByType(
                Arrays.asList(AndroidProfileType.ANDROID_FOR_WORK_DEVICE_OWNER_CONFIGURATION)));
    }

    /**
     * iOS profiles that can be installed: configuration, imported and provisioning profiles.
     */
    public static List<SelectItem> getListOfIosProfiles(IosProfileService iosProfileService) {
        return managedObjectItems(() -> iosProfileService.listByType(Arrays.asList(IosProfileType.configuration,
                IosProfileType.importedConfiguration, IosProfileType.provisioning)));
    }

    public static List<SelectItem> getListOfWindowsDesktopProfiles(AbstractProfileService<?> windowsDesktopProfileService) {
        return managedObjectItems(windowsDesktopProfileService::list);
    }

    public static List<SelectItem> getListOfWindowsPhoneProfiles(AbstractProfileService<?> windowsPhoneProfileService) {
        return managedObjectItems(windowsPhoneProfileService::list);
    }

    public static List<SelectItem> getListOfMacOsPolicies(MacOsPolicyService macOsPolicyService, List<MacOsPolicyType> types) {
        return managedObjectItems(() -> macOsPolicyService.listByType(types));
    }

    public static List<SelectItem> getListOfChromePolicies(ChromePolicyService chromePolicyService, List<ChromePolicyType> types) {
        return managedObjectItems(() -> chromePolicyService.listByType(types));
    }

    /**
     * The managed objects as select items (id as value, name as label), sorted by name. A database
     * error is logged and shown as a message, and gives no items.
     */
    private static List<SelectItem> managedObjectItems(java.util.function.Supplier<List<? extends ManagedObject>> loader) {
        List<SelectItem> items = new ArrayList<>();
        try {
            // The loader runs inside the try, so a failure while loading or while reading the
            // objects is caught.
            for (ManagedObject managedObject : loader.get()) {
                items.add(new SelectItem(managedObject.getManagedObjectId(), managedObject.getName()));
            }
        } catch (RuntimeException e) {
            LOGGER.error("could not load the list to choose from", e);
            addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
            // Items gathered before the failure are dropped, and the caller gets an empty list.
            return new ArrayList<>();
        }
        items.sort(new SelectItemComparator());
        return items;
    }

    /**
     * The apps known for the platform: the apps of the server first, then (on Android, when
     * afwAppService is given) the approved AFW apps, then the apps installed on devices, each
     * identifier once (the identifier is the value, the name the label; sorted by name). The names
     * go into mapIdentifierToName, the file urls (of an AFW app its details url) into
     * mapIdentifierToFileUrl when that is given.
     */
    public static List<SelectItem> getListOfUniqueApps(DeviceService deviceService, AppService appService,
            ApprovedAfwAppService afwAppService, OsPlatform platform, Map<String, String> mapIdentifierToName,
            Map<String, String> mapIdentifierToFileUrl) {
        // putIfAbsent lets the first source win: server apps, then approved AFW apps, then
        // installed apps. Insertion order keeps equal names in source order after the stable sort.
        Map<String, String> namesByIdentifier = new java.util.LinkedHashMap<>();
        Map<String, String> fileUrlsByIdentifier = new HashMap<>();
        try {
            for (App app : appService.listByPlatform(platform)) {
                if (StringUtils.isNotBlank(app.getIdentifier())) {
                    namesByIdentifier.putIfAbsent(app.getIdentifier(), app.getName());
                    // putIfAbsent treats a key mapped to null as absent, so a null name or url
                    // from one source can be filled in by a later one.
                    fileUrlsByIdentifier.putIfAbsent(app.getIdentifier(), app.getFileUrl());
                }
            }
            if (afwAppService != null && OsPlatform.android.equals(platform)) {
                for (ApprovedAfwApp app : afwAppService.list()) {
                    // The AFW prefix is stripped so the product id matches the identifier the
                    // other sources use. A null product id stays null and is skipped.
                    String identifier = StringUtils.removeStart(app.getProductId(), ApprovedAfwApp.APP_PREFIX);
                    if (StringUtils.isNotBlank(identifier)) {
                        namesByIdentifier.putIfAbsent(identifier, app.getName());
                        fileUrlsByIdentifier.putIfAbsent(identifier, app.getDetailsUrl());
                    }
                }
            }
            // Installed apps add names only and never give a file url.
            for (InstalledApp app : deviceService.listInstalledAppsByPlatform(platform)) {
                if (StringUtils.isNotBlank(app.getIdentifier())) {
                    namesByIdentifier.putIfAbsent(app.getIdentifier(), app.getName());
                }
            }
        } catch (RuntimeException e) {
            LOGGER.error("could not load the apps of " + platform, e);
            addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
        }
        List<SelectItem> items = new ArrayList<>(namesByIdentifier.size());
        for (Map.Entry<String, String> app : namesByIdentifier.entrySet()) {
            // A blank name falls back to the identifier as label.
            String name = StringUtils.isBlank(app.getValue()) ? app.getKey() : app.getValue();
            if (mapIdentifierToName != null) {
                mapIdentifierToName.put(app.getKey(), name);
            }
            // Only identifiers with a known url are put, so this method adds no null urls to the
            // map.
            if (mapIdentifierToFileUrl != null && fileUrlsByIdentifier.get(app.getKey()) != null) {
                mapIdentifierToFileUrl.put(app.getKey(), fileUrlsByIdentifier.get(app.getKey()));
            }
            items.add(new SelectItem(app.getKey(), name));
        }
        items.sort(new SelectItemComparator());
        return items;
    }

    /**
     * The profiles that can be chosen for removal on the platform, each identifier once: the
     * profiles of the server first (their name and description win), then the ones installed on
     * devices. For iOS, provisioning profiles only or all other profiles, as
     * isProvisioningProfile says.
     */
    public static List<ProfileContainer> getListOfAllUniqueProfiles(DeviceService deviceService,
            AndroidProfileService androidProfileService, IosProfileService iosProfileService, OsPlatform platform,
            boolean isProvisioningProfile) {
        List<ProfileContainer> profiles = new ArrayList<>();
        Set<String> added = new HashSet<>();

        // Only Android and iOS have server profiles here; other platforms get only the profiles
        // installed on devices.
        if (OsPlatform.android.equals(platform)) {
            for (AndroidProfile profile : androidProfileService.listByType(Arrays.asList(
                    AndroidProfileType.DEVICE_CONFIGURATION, AndroidProfileType.CONTAINER_CONFIGURATION))) {
                addProfileContainer(profiles, added, profile.getName(), profile.getAndroidProfileIdentifier(),
                        profile.getDescription());
            }
        } else if (OsPlatform.ios.equals(platform)) {
            // Provisioning profiles are offered apart from the configuration profiles, never in
            // one list.
            List<IosProfileType> types = isProvisioningProfile
                    ? Arrays.asList(IosProfileType.provisioning)
                    : Arrays.asList(IosProfileType.configuration, IosProfileType.importedConfiguration);
            for (IosProfile profile : iosProfileService.listByType(types)) {
                addProfileContainer(profiles, added, profile.getName(), profile.getIosProfileIdentifier(),
                        profile.getDescription());
            }
        }

        for (InstalledProfileWithoutPayloadDTO profile : deviceService.listInstalledProfilesByPlatform(platform)) {
            // For iOS, an installed profile is kept only when its provisioning flag equals
            // isProvisioningProfile; a null flag counts as not provisioning.
            if (OsPlatform.ios.equals(platform)
                    && isProvisioningProfile != Boolean.TRUE.equals(profile.getProvisioningProfile())) {
                continue;
            }
            addProfileContainer(profiles, added, profile.getName(), profile.getIdentifier(), profile.getDescription());
        }
        return profiles;
    }

    private static void addProfileContainer(List<ProfileContainer> profiles, Set<String> added, String name,
            String identifier, String description) {
        // A blank identifier is skipped before the set is touched. A later profile with an
        // identifier already added is dropped, so the first one wins.
        if (StringUtils.isNotBlank(identifier) && added.add(identifier)) {
            profiles.add(new ProfileContainer(name, identifier, description));
        }
    }

    /**
     * A task bundle named after the profile that enrolls a device and then installs the profile.
     */
    public static TaskBundle createInstallProfileTaskBundle(ManagedObject profile, String modifier) {
        return ManagedObjectUtils.createInstallProfileTaskBundle(profile,
                getLocalizedMessage("taskbundles_bundles_typeDescr_enroll"),
                getLocalizedMessage("taskbundles_bundles_typeDescr_policyAssign"),
                profile.getDescription(), modifier);
    }

    // WINDOWS PAYLOAD DETAILS (the texts of the payload list of a profile)

    public static void setDetailsForWifi(Wifi wifi) {
        wifi.setConfigName(getLocalizedMessage("config_appleiphone_configurationGeneral_wifi"));
        wifi.setDescription(wifi.getWlanProfile().getName());
        // The wlan profile, its msm, its security and its auth encryption must all be set.
        String authentication = wifi.getWlanProfile().getMsm().getSecurity().getAuthEncryption().getAuthentication();
        // Any other authentication value leaves the security type empty, so the details end with
        // the label and a space.
        String securityType = "";
        if ("open".equals(authentication)) {
            securityType = getLocalizedMessage("general_none");
        } else if ("WPAPSK".equals(authentication)) {
            securityType = getLocalizedMessage("config_windowsphone_editConfiguration_wifi_wpapsk");
        } else if ("WPA2PSK".equals(authentication)) {
            securityType = getLocalizedMessage("config_windowsphone_editConfiguration_wifi_wpa2psk");
        }
        wifi.setDetails(getLocalizedMessage("config_appleiphone_editConfiguration_wifi_securityType") + " " + securityType);
        wifi.setType(WindowsConfigType.wifi);
    }

    public static void setDetailsForEas(EasAccount eas) {
        eas.setConfigName(getLocalizedMessage("config_windowsphone_configurationGeneral_eas"));
        eas.setDescription(eas.getAccountName());
        // A blank server is left out together with its comma, and a null address becomes "".
        // Server "S" and address "E" with SSL give "S, E, " followed by the SSL text.
        eas.setDetails((StringUtils.isBlank(eas.getServerName()) ? "" : eas.getServerName() + ", ")
                + StringUtils.defaultString(eas.getEmailAddress())
                + (eas.isUseSSL() ? ", " + getLocalizedMessage("config_android_editConfiguration_eas_useSsl") : ""));
        eas.setType(WindowsConfigType.easAccount);
    }

    public static void setDetailsForWindowsDesktopRestrictions(WindowsDesktopConfig config) {
        setDetailsForRestrictions(config);
    }

    public static void setDetailsForWindowsPhoneRestrictions(WindowsPhoneConfig config) {
        setDetailsForRestrictions(config);
    }

    public static void setDetailsForWindowsDesktopPasswordPolicy(WindowsDesktopConfig config) {
        setDetailsForPasswordPolicy(config.getPasswordPolicy());
    }

    public static void setDetailsForWindowsPhonePasswordPolicy(WindowsPhoneConfig config) {
        setDetailsForPasswordPolicy(config.getPasswordPolicy());
    }

    /**
     * The details tell how many restrictions are set: each forbidding flag that is true, a
     * storage card that is not allowed and a telemetry level below full ("3").
     */
    private static void setDetailsForRestrictions(WindowsConfig config) {
        Restrictions restrictions = config.getRestrictions();
        restrictions.setConfigName(getLocalizedMessage("config_windowsphone_configurationGeneral_restrictions"));
        restrictions.setDescription("");
        restrictions.setDetails(countRestrictions(restrictions) + " "
                + getLocalizedMessage("config_windowsphone_configurationGeneral_restrictions"));
        restrictions.setType(WindowsConfigType.restrictions);
    }

    static int countRestrictions(Restrictions restrictions) {
        int count = 0;
        // Restrictions are counted by getter name, so a new Boolean getter named getForbid...
        // counts without a change here. Only methods declared on Restrictions itself are seen.
        for (Method method : Restrictions.class.getDeclaredMethods()) {
            if (method.getParameterCount() != 0) {
                continue;
            }
            try {
                // Only the wrapper type Boolean counts; a getter returning primitive boolean is
                // passed over. A getForbid getter typed Boolean takes this branch even when it is
                // getForbidSystemTelemetry, which reaches its own branch only with another return
                // type.
                if (method.getName().startsWith("getForbid") && method.getReturnType().equals(Boolean.class)) {
                    if (Boolean.TRUE.equals(method.invoke(restrictions))) {
                        ++count;
                    }
                } else if ("getAllowStorageCard".equals(method.getName())) {
                    // The storage card counts only when it is explicitly false; null counts as not
                    // set.
                    if (Boolean.FALSE.equals(method.invoke(restrictions))) {
                        ++count;
                    }
                } else if ("getForbidSystemTelemetry".equals(method.getName())) {
                    Object telemetry = method.invoke(restrictions);
                    // Counts when set and not the text "3", since the value is compared as a
                    // string.
                    if (telemetry != null && !"3".equals(telemetry)) {
                        ++count;
                    }
                }
            } catch (ReflectiveOperationException e) {
                // A getter that fails is logged and not counted; the others still count.
                LOGGER.warn("could not read restriction " + method.getName(), e);
            }
        }
        return count;
    }

    /**
     * The details list what is set of: simple passwords allowed, minimum length, failed attempts.
     */
    private static void setDetailsForPasswordPolicy(PasswordPolicy passwordPolicy) {
        passwordPolicy.setConfigName(getLocalizedMessage("config_windowsphone_configurationGeneral_code"));
        passwordPolicy.setDescription("");
        List<String> details = new ArrayList<>();
        // Only a true flag is listed; null and false are left out.
        if (Boolean.TRUE.equals(passwordPolicy.getAllowSimpleDevicePassword())) {
            details.add(getLocalizedMessage("config_appleiphone_editConfiguration_code_allowSimple"));
        }
        // null or 0 means not set and is left out. Length 6 and 10 attempts give "<length text> 6,
        // <attempts text> 10"; with nothing set the details are "".
        if (passwordPolicy.getMinDevicePasswordLength() != null && passwordPolicy.getMinDevicePasswordLength() != 0) {
            details.add(getLocalizedMessage("config_appleiphone_editConfiguration_code_minimumPasscodeLength") + " "
                    + passwordPolicy.getMinDevicePasswordLength());
        }
        if (passwordPolicy.getMaxDevicePasswordFailedAttempts() != null
                && passwordPolicy.getMaxDevicePasswordFailedAttempts() != 0) {
            details.add(getLocalizedMessage("config_appleiphone_editConfiguration_code_failedAttempts") + " "
                    + passwordPolicy.getMaxDevicePasswordFailedAttempts());
        }
        passwordPolicy.setDetails(String.join(", ", details));
        passwordPolicy.setType(WindowsConfigType.passwordPolicy);
    }

    // HTML INPUT

    public static String encodeForStrictHtmlPolicy(String value) {
        // null stays null, so an unset field is not turned into "".
        return value == null ? null : AdditionalStringUtils.STRICT_POLICY.sanitize(value);
    }

    public static String encodeForPrettyHtmlPolicy(String value) {
        return value == null ? null : AdditionalStringUtils.PRETTY_POLICY.sanitize(value);
    }

    /**
     * The number of tags and attributes the strict policy would drop from the text.
     */
    public static int countStrictPolicyDiscarded(String content) {
        if (content == null) {
            return 0;
        }
        return AdditionalStringUtils.countStrictPolicyDiscarded(content);
    }

    /**
     * Whether the pretty policy keeps the text as it is.
     */
    public static boolean validatePrettyInput(String content) {
        return validatePrettyInputWithHints(content) == null;
    }

    /**
     * null when the pretty policy accepts the text, else the tags and attributes it drops.
     */
    public static List<String> validatePrettyInputWithHints(String content) {
        return hints(content, AdditionalStringUtils.PRETTY_POLICY);
    }

    /**
     * null when the strict policy accepts the text, else the tags and attributes it drops.
     */
    public static List<String> validateInputWithHints(String content) {
        return hints(content, AdditionalStringUtils.STRICT_POLICY);
    }

    private static List<String> hints(String content, org.owasp.html.PolicyFactory policy) {
        if (content == null) {
            return null;
        }
        List<String> discarded = AdditionalStringUtils.findDiscarded(content, policy);
        // An empty list becomes null, so callers test only for null; null content also counts as
        // accepted.
        if (discarded.isEmpty()) {
            return null;
        }
        return discarded;
    }

    /**
     * Makes the text usable as part of a component id: every character other than a letter, a
     * digit, '-' or '_' becomes '_'.
     */
    public static String escapeStringForXhtml(String value) {
        if (value == null) {
            return null;
        }
        // "Work Wi-Fi.1" gives "Work_Wi-Fi_1". Different texts can give the same id: "a.b" and "a
        // b" both give "a_b".
        return value.replaceAll("[^A-Za-z0-9_\\-]", "_");
    }

    // OTHER

    /**
     * Cleans a newline separated list as typed in a text area: trims every line, drops blank lines
     * and ends each remaining line with "\n" ("a \r\n\n b" gives "a\nb\n").
     */
    public static String cleanUrlList(String urlList) {
        if (urlList == null) {
            return null;
        }
        StringBuilder cleaned = new StringBuilder();
        // Splits on "\r\n", "\n" or a lone "\r": "a \r\n\n b" gives the lines "a ", "" and " b".
        for (String line : urlList.split("\\r?\\n|\\r")) {
            if (StringUtils.isNotBlank(line)) {
                // Every kept line ends with '\n', the last one too. A text of blank lines only
                // gives "".
                cleaned.append(line.trim()).append('\n');
            }
        }
        return cleaned.toString();
    }

    /**
     * A java UUID text without its dashes, as the cloud (ruby) side writes ids.
     */
    public static String convertJavaUuidToRubyUuid(String uuid) {
        // Only dashes are removed; the case of the letters is kept.
        return uuid == null ? null : uuid.replace("-", "");
    }

    /**
     * Whether every given collection is null or empty.
     */
    public static boolean allCollectionsEmpty(Collection<?>... collections) {
        // With no arguments at all, the result is true.
        for (Collection<?> collection : collections) {
            if (collection != null && !collection.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /**
     * The localized messages of the given keys, one per line, when a search is required; "" else.
     */
    public static String generateSearchFieldExceptionMessage(boolean searchRequired, String... messageKeys) {
        // Blank keys are skipped, so they show no MISSING text; with no keys the result is "".
        if (!searchRequired) {
            return "";
        }
        return Arrays.stream(messageKeys)
                .filter(StringUtils::isNotBlank)
                .map(Utilities::getLocalizedMessage)
                .collect(Collectors.joining("\n"));
    }
}
