package com.dalvavio.mobilecontrol.server.session;

import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;

import java.io.Serializable;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PreDestroy;
import javax.enterprise.context.SessionScoped;
import javax.inject.Named;
import javax.interceptor.Interceptors;

import org.apache.commons.lang3.StringUtils;

/**
 * Session scope bean for handling parameters transfered between two different requests. In this case we could send
 * third party links or references from inside or outside and bookmark it in the web browser. To achieve this we
 *
 * <li>copy the request parameters with the prefix {@value #PARAM_PREFIX}
 * into a local map and provide the data via getter methods the controller
 *
 */
@Named("params")
@SessionScoped
@Interceptors(DebugMethodCallInterceptor.class)
public class SessionParams implements Serializable {

    /**
     * Fixed serialization id so a session that is stored and restored can still read this bean
     * back.
     */
    private static final long serialVersionUID = -4966193696446869852L;

    /** prefix for filtering valid parameters */
    public static final String PARAM_PREFIX = "smc_param_";
    public static final String PARAM_OBJECT_ID = PARAM_PREFIX + "objectId";
    public static final String PARAM_EDIT_MODE = PARAM_PREFIX + "editMode";
    public static final String PARAM_CREATE_NEW = PARAM_PREFIX + "createNew";
    public static final String PARAM_APP_TYPE = PARAM_PREFIX + "appType";
    public static final String PARAM_IOS_PROFILE_TYPE = PARAM_PREFIX + "iosProfileType";
    /** Type of macOS policy. */
    public static final String PARAM_MACOS_POLICY_TYPE = PARAM_PREFIX + "macOsPolicyType";
    public static final String PARAM_ANDROID_PROFILE_TYPE = PARAM_PREFIX + "androidProfileType";
    /** Type of device the policy/task is created for: chrome */
    public static final String PARAM_CHROME_POLICY_TYPE = PARAM_PREFIX + "chromePolicyType";
    /** State transition history */
    public static final String PARAM_TRANSITION_HISTORY_FOR_TASKVIEW = PARAM_PREFIX
            + "transitionHistoryForTaskview";
    /** Type of Profile or Configuration. */
    public static final String PARAM_PROFILE_CONFIG_TYPE = PARAM_PREFIX + "profileConfigType";
    /** Parameter defines if a compliance card should be shown **/
    public static final String PARAM_SHOW_COMPLIANCE = PARAM_PREFIX + "showCompliance";
    /** Parameter defines which compliance template to open **/
    public static final String PARAM_COMPLIANCE_TEMPLATE = PARAM_PREFIX + "complianceTemplate";
    /** Parameter defines what view should be shown for sub task detail view **/
    public static final String PARAM_SUB_TASK_DETAIL_VIEW = PARAM_PREFIX + "subTaskDetailView";    
    /** Parameter defines which SSP text template to open **/
    public static final String PARAM_SSP_TEXTTEMPLATE_TYPE = PARAM_PREFIX + "sspTextTemplateType";

    /**
     * Concurrent map because requests in the same session may run at the same time.
     * ConcurrentHashMap rejects null keys and values, which is why the add methods filter or
     * reject nulls.
     */
    private Map<String, String> sessionParamsMap = new ConcurrentHashMap<>();

    /**
     * Records all the parameters from the current request into the session map. This method should be called at begin
     * of every view that should be bookmarked and called again. A session expire will delete all the data an we have to
     * collect all parameters again.
     *
     * @param parameters
     *            request parameters
     */
    public void copyRequestParameters(Map<String, String> parameters) {
        // Clearing first makes sure parameters from an earlier view do not carry into this one. An
        // empty parameter map leaves the session map empty.
        sessionParamsMap.clear();

        addRequestParameters(parameters);
    }

    /**
     * Only keys starting with PARAM_PREFIX that have a non-null value are taken. Everything else
     * is ignored without error. Existing keys are overwritten, and keys that are absent from the
     * request are kept.
     */
    public void addRequestParameters(Map<String, String> parameters) {
        for (Map.Entry<String, String> param : parameters.entrySet()) {
            if (param.getKey().startsWith(PARAM_PREFIX) && param.getValue() != null) {
                sessionParamsMap.put(param.getKey(), param.getValue());
            }
        }
    }

    /**
     * Unlike the bulk method, this one does not check the prefix. Nulls are rejected up front
     * instead of letting the map throw a NullPointerException.
     */
    public void addRequestParameter(String key, String value) {
        if (key == null) {
            throw new IllegalArgumentException("Key must not be null");
        }
        if (value == null) {
            throw new IllegalArgumentException("Value must not be null");
        }

        sessionParamsMap.put(key, value);
    }

    public void removeRequestParameter(String key) {
        // The null guard is needed because ConcurrentHashMap.remove(null) would throw.
        if (key != null) {
            sessionParamsMap.remove(key);
        }
    }

    /**
     * clear the session data manually. This method should be called after manually clicking browser buttons new
     * {@link #copyRequestParameters(Map)} is not called.
     */
    @PreDestroy
    public void clearData() {
        // Because of @PreDestroy, this also runs when the session ends, not only when called by
        // hand.
        sessionParamsMap.clear();
    }

    /**
     * Returns null when the key was never stored.
     */
    public String getAsStringParam(String paramKey) {
        String tmp = sessionParamsMap.get(paramKey);

        return tmp;
    }

    /**
     * An absent or empty value gives null. Text that is not a number throws NumberFormatException,
     * for example "abc"; "42" gives 42L.
     */
    public Long getParamAsLong(String key) {
        String tmp = sessionParamsMap.get(key);

        if (StringUtils.isNotEmpty(tmp)) {
            return Long.valueOf(tmp);
        }
        return null;
    }

    /**
     * Same rules as getParamAsLong. Values outside the int range, such as "3000000000", also throw
     * NumberFormatException.
     */
    public Integer getParamAsInteger(String key) {
        String tmp = sessionParamsMap.get(key);

        if (StringUtils.isNotEmpty(tmp)) {
            return Integer.valueOf(tmp);
        }
        return null;
    }

    /**
     * A missing key passes null to BooleanParser, which decides the result.
     */
    public Boolean getParamAsBoolean(String key) {
        String tmp = sessionParamsMap.get(key);

        return BooleanParser.isValueTrue(tmp);
    }

    /**
     * These getters return the parameter names, not their values, so views can refer to the keys
     * by name; read values with the getParam methods.
     */
    public String getObjectId() {
        final String dValue = PARAM_OBJECT_ID;
        return dValue;
    }

    public String getEditMode() {
        final String dValue = PARAM_EDIT_MODE;
        return dValue;
    }

    public String getCreateNew() {
        final String dValue = PARAM_CREATE_NEW;
        return dValue;
    }

    public String getAppType() {
        final String dValue = PARAM_APP_TYPE;
        return dValue;
    }

    public String getIosProfileType() {
        final String dValue = PARAM_IOS_PROFILE_TYPE;
        return dValue;
    }

    public String getMacOsPolicyType() {
        final String dValue = PARAM_MACOS_POLICY_TYPE;
        return dValue;
    }

    public String getProfileConfigType() {
        final String dValue = PARAM_PROFILE_CONFIG_TYPE;
        return dValue;
    }

    public String getTransitionHistoryForTaskview() {
        final String dValue = PARAM_TRANSITION_HISTORY_FOR_TASKVIEW;
        return dValue;
    }

    public String getAndroidProfileType() {
        final String dValue = PARAM_ANDROID_PROFILE_TYPE;
        return dValue;
    }

    public String getChromePolicyType() {
        final String dValue = PARAM_CHROME_POLICY_TYPE;
        return dValue;
    }

    public String getShowCompliance() {
        final String dValue = PARAM_SHOW_COMPLIANCE;
        return dValue;
    }

    public String getComplianceTemplate() {
        final String dValue = PARAM_COMPLIANCE_TEMPLATE;
        return dValue;
    }

    public String getSubTaskDetailView() {
        final String dValue = PARAM_SUB_TASK_DETAIL_VIEW;
        return dValue;
    }

    public String getSspTextTemplateType() {
        final String dValue = PARAM_SSP_TEXTTEMPLATE_TYPE;
        return dValue;
    }
}
