/*
 * Builds compliance criteria sets for a customer through three static factories, a plain default
 * and the HIPAA and PCI templates, and makes detached copies of existing sets. Each factory starts
 * from a base set with all six platforms switched on and an empty criteria collection. It then
 * configures one helper object per platform and passes the target set to each helper's
 * saveCriterias, together with container, SmSec and central flags read from CustomerUtils. Once
 * every platform has been saved, initDefaultViolationActionValues adds a network-access violation
 * action to each criterion, but only for central customers. The class also holds the millisecond
 * gap constants and the report health codes that the templates write into criteria.
 */
package com.dalvavio.mobilecontrol.server.commons.compliance;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.device.ComplianceViolationSeverity;
import com.dalvavio.mobilecontrol.server.commons.device.UemHealthStatus;
import com.dalvavio.mobilecontrol.server.commons.exception.InconsistentComplianceSettingException;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Holds no instance state: every field and method is static, and the private constructor prevents
 * instantiation, so callers always use it as ComplianceCriteriaSetTools.method(...). Because the
 * class is final, nothing can subclass it either.
 */
public final class ComplianceCriteriaSetTools {

    /**
     * Negative sentinel among the sync gap options. Because it is -1, it can never equal any of
     * the positive millisecond values declared below.
     */
    public static final Long SYNC_GAP_NONE = -1L;
    /**
     * Sync gaps are measured in milliseconds, and each one is built from a constant declared above
     * it: 6 * 3600 * 1000L = 21,600,000 ms. Evaluation runs left to right, so 6 * 3600 is int
     * arithmetic (21,600) before the long factor widens the result. Every product in this group
     * stays far below the int limit of 2,147,483,647 until the two-week value.
     */
    public static final Long SYNC_GAP_6HOURS = 6 * 3600 * 1000L;
    /**
     * The int multiplier times the boxed Long unboxes, multiplies as long and boxes the result
     * again: 2 * 21,600,000 = 43,200,000 ms.
     */
    public static final Long SYNC_GAP_12HOURS = 2 * SYNC_GAP_6HOURS;
    /**
     * 2 * 43,200,000 = 86,400,000 ms. Its toString(), "86400000", is the string that every sync
     * gap row in the HIPAA and PCI templates writes: client, app, SmSec and Chrome extension gaps
     * alike.
     */
    public static final Long SYNC_GAP_1DAY = 2 * SYNC_GAP_12HOURS;
    /**
     * 3 * 86,400,000 = 259,200,000 ms. Each gap refers to a constant declared above it, and Java
     * initializes static fields in textual order and rejects such forward references, so these
     * declarations must keep their order.
     */
    public static final Long SYNC_GAP_3DAYS = 3 * SYNC_GAP_1DAY;
    /**
     * 7 * 86,400,000 = 604,800,000 ms. The two longer gaps below are multiples of this week value:
     * 2 * 604,800,000 = 1,209,600,000 ms and 4 * 604,800,000 = 2,419,200,000 ms. These products
     * exceed the int range but are computed as long, because the Long operand is unboxed.
     */
    public static final Long SYNC_GAP_1WEEK = 7 * SYNC_GAP_1DAY;
    public static final Long SYNC_GAP_2WEEKS = 2 * SYNC_GAP_1WEEK;
    public static final Long SYNC_GAP_4WEEKS = 4 * SYNC_GAP_1WEEK;

    /**
     * Negative sentinel for the scan gap options. It has the same -1 value as SYNC_GAP_NONE but is
     * a separate constant, so the two can be changed independently.
     */
    public static final Long SCAN_GAP_NONE = -1L;
    /**
     * Each scan gap is an integer multiple of this base value (2, 4, 7 and 10 for the four below),
     * not of the preceding constant. Changing this line therefore rescales all five scan gaps at
     * once. Both templates read SCAN_GAP_1DAY for the Android SmSec scan gap.
     */
    public static final Long SCAN_GAP_6HOURS = 8 * 3600 * 1000L;
    public static final Long SCAN_GAP_12HOURS = 2 * SCAN_GAP_6HOURS;
    public static final Long SCAN_GAP_1DAY = 4 * SCAN_GAP_6HOURS;
    public static final Long SCAN_GAP_2DAYS = 7 * SCAN_GAP_6HOURS;
    public static final Long SCAN_GAP_3DAYS = 10 * SCAN_GAP_6HOURS;


    /**
     * Report health state translations.
     */
    public static final String REPORT_HEALTH_GREEN = "0";
    /**
     * The String codes match the Integer codes below digit for digit, so each REPORT_HEALTH_X
     * equals REPORT_HEALTH_X_INT.toString(). The digits do not rise with severity: red is 1 and
     * yellow is 2, so comparing the codes numerically does not rank them by severity.
     */
    public static final String REPORT_HEALTH_YELLOW = "2";
    public static final String REPORT_HEALTH_RED = "1";

    /**
     * Integer counterparts of the String codes above. Changing one form without the other breaks
     * that pairing. The templates in this class write only the String forms.
     */
    public static final Integer REPORT_HEALTH_GREEN_INT = 0;
    public static final Integer REPORT_HEALTH_YELLOW_INT = 2;
    public static final Integer REPORT_HEALTH_RED_INT = 1;

    /**
     * Empty and private, so the class cannot be instantiated from outside.
     */
    private ComplianceCriteriaSetTools() {
    }

    /**
     * Builds a copy of orig under newName, owned by the given customer, which need not be orig's
     * customer. The copy takes orig's description, its six platform switches and its criteria
     * tree. Each criterion and each violation action in the copy is a newly created object whose
     * back reference points into the copy, never into orig, so setting fields on the copy's
     * criteria or actions leaves orig's objects untouched. orig, its criteria set and the action
     * set of every criterion must be non-null, or the for-each loops throw NullPointerException.
     * The method makes no persistence call; it only builds and returns the object graph.
     */
    public static ComplianceCriteriaSet duplicate(Customer customer, ComplianceCriteriaSet orig, String newName) {

        //create new ComplianceCriteriaSet
        ComplianceCriteriaSet clone = new ComplianceCriteriaSet();
        clone.setCustomer(customer);
        // Only the name and the customer differ from orig. The description and the six platform
        // flags below are copied as they are.
        clone.setName(newName);
        clone.setDescription(orig.getDescription());
        clone.setAndroidEnabled(orig.getAndroidEnabled());
        clone.setIosEnabled(orig.getIosEnabled());
        clone.setWinphoneEnabled(orig.getWinphoneEnabled());
        clone.setWindesktopEnabled(orig.getWindesktopEnabled());
        clone.setMacOsEnabled(orig.getMacOsEnabled());
        clone.setChromeEnabled(orig.getChromeEnabled());

        // The copy starts with no corporate or employee device groups. Collections.emptySet() is
        // immutable: calling add on this instance throws UnsupportedOperationException, so giving
        // the copy groups later means assigning a new set.
        clone.setCorporateDeviceGroups(Collections.emptySet());
        clone.setEmployeeDeviceGroups(Collections.emptySet());

        // A fresh HashSet, so orig's collection is neither shared with the copy nor altered by it.
        // The set is attached to the copy once, after the loop has built every criterion together
        // with its actions.
        Set<ComplianceCriteria> cloneCriterias = new HashSet<>();

        //copy content of orig to clone
        Set<ComplianceCriteria> origCriterias = orig.getComplianceCriterias();
        // Iteration order over orig's set does not matter, because each criterion is copied
        // independently of the others.
        for (ComplianceCriteria origCriteria : origCriterias) {

            ComplianceCriteria cloneCriteria = new ComplianceCriteria();
            // The back reference points to the new set, which keeps the copied criterion inside
            // the copy's own graph rather than orig's.
            cloneCriteria.setComplianceCriteriaSet(clone);
            // Only the key, platform, value and app reputation are transferred. Any other field of
            // ComplianceCriteria keeps whatever the no-arg constructor gives it.
            cloneCriteria.setCriteriaKey(origCriteria.getCriteriaKey());
            cloneCriteria.setPlatform(origCriteria.getPlatform());
            cloneCriteria.setValue(origCriteria.getValue());
            cloneCriteria.setAppReputation(origCriteria.getAppReputation());

            // Actions are rebuilt for each criterion rather than reused, because every action's
            // back reference must name its own new criterion.
            Set<ComplianceViolationAction> cloneActions = new HashSet<>();

            Set<ComplianceViolationAction> origActions = origCriteria.getComplianceViolationActions();
            for (ComplianceViolationAction origAction : origActions) {
                // Each copied action takes only its key and value from the original. It is linked
                // to cloneCriteria, not to the original's criterion, which is what detaches it
                // from orig.
                ComplianceViolationAction cloneAction = new ComplianceViolationAction();
                cloneAction.setActionKey(origAction.getActionKey());
                cloneAction.setComplianceCriteria(cloneCriteria);
                cloneAction.setValue(origAction.getValue());

                cloneActions.add(cloneAction);
            }
            // Attached after the inner loop has finished, so the criterion receives its complete
            // action set in a single call.
            cloneCriteria.setComplianceViolationActions(cloneActions);

            cloneCriterias.add(cloneCriteria);
        }
        clone.setComplianceCriterias(cloneCriterias);

        return clone;
    }


    /**
     * Common starting point for all three factories. It returns a set owned by customer, with
     * every platform switched on and an empty, mutable criteria HashSet. Name and description are
     * left unset, so each factory supplies its own. Because the class is final and has only a
     * private constructor, protected here works out to package access.
     */
    protected static ComplianceCriteriaSet createBaseComplianceSet(Customer customer) {
        ComplianceCriteriaSet complianceCriteriaSet = new ComplianceCriteriaSet();
        complianceCriteriaSet.setCustomer(customer);

        // All six platforms start enabled, and no factory in this class switches any of them off
        // afterwards.
        complianceCriteriaSet.setAndroidEnabled(true);
        complianceCriteriaSet.setIosEnabled(true);
        complianceCriteriaSet.setMacOsEnabled(true);
        complianceCriteriaSet.setWinphoneEnabled(true);
        complianceCriteriaSet.setWindesktopEnabled(true);
        complianceCriteriaSet.setChromeEnabled(true);

        // A mutable HashSet, unlike the immutable empty sets in duplicate, so entries can be added
        // to it. initDefaultViolationActionValues later walks whatever this collection holds.
        complianceCriteriaSet.setComplianceCriterias(new HashSet<ComplianceCriteria>());

        return complianceCriteriaSet;
    }

    /**
     * Builds the set whose name and description are both "Default". Each of the six platform
     * helpers is created fresh and saved without any setter calls, so it contributes whatever it
     * holds after construction. Container availability comes from the customer for Android and
     * iOS, and SmSec availability only for Android; every other flag passed is false. Checked
     * exceptions from the helper calls or from the violation action step propagate untouched, and
     * because the set is local, a failure returns nothing to the caller.
     */
    public static ComplianceCriteriaSet createDefault(Customer customer, boolean isCentral)
            throws ReflectiveOperationException, InconsistentComplianceSettingException {
        ComplianceCriteriaSet complianceCriteriaSet = createBaseComplianceSet(customer);

        complianceCriteriaSet.setName("Default");
        complianceCriteriaSet.setDescription("Default");

        // Read once and reused for both mobile platforms. In the Android expression on the next
        // statement, || short-circuits, so isAfwConfigured is called only when this check is
        // false.
        boolean dalvavioContainerAvailable = CustomerUtils.isDalvavioContainerAvailable(customer);
        // Android counts a container as available if either the Dalvavio container or AFW is
        // configured. iOS below only looks at the Dalvavio container.
        boolean androidContainerAvailable = dalvavioContainerAvailable || CustomerUtils.isAfwConfigured(customer);
        AndroidComplianceCriteriaSet androidCCS = new AndroidComplianceCriteriaSet();
        // Android is the only platform whose third argument, SmSec availability, comes from the
        // customer; every other platform receives false in that position.
        androidCCS.saveCriterias(complianceCriteriaSet, androidContainerAvailable, CustomerUtils
                .isSmSecAvailable(customer),
                isCentral);

        // iOS container availability follows the Dalvavio container alone.
        IosComplianceCriteriaSet iosCCS = new IosComplianceCriteriaSet();
        iosCCS.saveCriterias(complianceCriteriaSet, dalvavioContainerAvailable, false, isCentral);

        // Windows phone, Windows desktop, macOS and Chrome receive false for both availability
        // flags in this factory, so only isCentral varies with the caller.
        WinPhoneComplianceCriteriaSet wpCCS = new WinPhoneComplianceCriteriaSet();
        wpCCS.saveCriterias(complianceCriteriaSet, false, false, isCentral);

        WinDesktopComplianceCriteriaSet wdCCS = new WinDesktopComplianceCriteriaSet();
        wdCCS.saveCriterias(complianceCriteriaSet, false, false, isCentral);

        MacOsComplianceCriteriaSet macOsCCS = new MacOsComplianceCriteriaSet();
        macOsCCS.saveCriterias(complianceCriteriaSet, false, false, isCentral);

        ChromeComplianceCriteriaSet chromeCCS = new ChromeComplianceCriteriaSet();
        chromeCCS.saveCriterias(complianceCriteriaSet, false, false, isCentral);

        // Must follow all six saveCriterias calls. It sees only the criteria present in the set
        // when it runs, and the base set starts with none.
        initDefaultViolationActionValues(isCentral, complianceCriteriaSet);

        return complianceCriteriaSet;
    }

    /**
     * For central customers, gives every criterion currently in the set a disallow_network_access
     * violation action. The action's value comes from the criterion key's severity, mapped through
     * its UEM health status. For non-central customers it changes nothing. Because the method is
     * public it can also run on an existing set. Each criterion's key, the key's severity and the
     * health status must be non-null, or the chained calls throw NullPointerException.
     */
    public static void initDefaultViolationActionValues(boolean isCentral, ComplianceCriteriaSet complianceCriteriaSet) {
        //Only central customers enable the compliance violation actions
        if (isCentral) {
            for (ComplianceCriteria criteria : complianceCriteriaSet.getComplianceCriterias()) {
                // The value follows the chain key → severity → UemHealthStatus → action value.
                // Criteria whose keys share a severity therefore receive the same network access
                // value.
                ComplianceViolationSeverity severity = criteria.getCriteriaKey().getSeverity();
                UemHealthStatus uemHealthStatus = severity.getUemHealthStatus();

                // isCentral is always true inside this branch, so the third argument is true here.
                // disallow_network_access is the only action kind this method sets.
                criteria.setComplianceViolationAction(ComplianceCriteriaAction.disallow_network_access,
                        uemHealthStatus.getComplianceCriteriaActionValue(), isCentral);
            }
        }
    }

    /**
     * Builds the HIPAA template. Like createDefault, it starts from the base set, but before
     * saving it gives every criterion of each platform helper an explicit value and a full row of
     * violation actions. All rows follow one pairing: where report health is red, every disallow
     * flag and the admin mail flag are true; where it is green, they are all false. Yellow appears
     * only on the Chrome policy integrity row. The template differs from createDefaultPci only in
     * name, description and two Android SmSec rows, the scan gap and unwanted apps.
     */
    public static ComplianceCriteriaSet createDefaultHipaa(Customer customer, boolean isCentral)
            throws ReflectiveOperationException, InconsistentComplianceSettingException {
        ComplianceCriteriaSet complianceCriteriaSet = createBaseComplianceSet(customer);

        // Fixed strings, so every customer's HIPAA template gets the same name and description.
        // The description contains a typographic apostrophe, not an ASCII one.
        complianceCriteriaSet.setName("HIPAA compliance");
        complianceCriteriaSet.setDescription("This compliance rule is a template for your company’s compliance rules " +
                "to enforce HIPAA compliance on mobile devices");

        // All six helpers are created up front and configured in full; none of them is passed the
        // target set until the save calls at the end of the method.
        AndroidComplianceCriteriaSet androidCCS = new AndroidComplianceCriteriaSet();
        IosComplianceCriteriaSet iosCCS = new IosComplianceCriteriaSet();
        MacOsComplianceCriteriaSet macOsCCS = new MacOsComplianceCriteriaSet();
        WinPhoneComplianceCriteriaSet winPhoneCCS = new WinPhoneComplianceCriteriaSet();
        WinDesktopComplianceCriteriaSet winDesktopCCS = new WinDesktopComplianceCriteriaSet();
        ChromeComplianceCriteriaSet chromeCCS = new ChromeComplianceCriteriaSet();

        // Each boolean criterion value in both templates passes through
        // BooleanParser.parseStringNumber rather than being set raw. Managed is true, but every
        // action is off and health is green.
        androidCCS.setManaged(BooleanParser.parseStringNumber(true));
        androidCCS.setManagedActionDisallowEas(false);
        androidCCS.setManagedActionDisallowNac(false);
        androidCCS.setManagedActionReportHealth(REPORT_HEALTH_GREEN);
        androidCCS.setManagedActionDisallowSME(false);
        androidCCS.setManagedActionSendAdminMail(false);

        // The minimum client version "7.0" is set only for Android, iOS and Windows phone, in both
        // templates. Windows desktop, macOS and Chrome have no client version row.
        androidCCS.setMinClientVersion("7.0");
        androidCCS.setMinClientVersionActionDisallowEas(false);
        androidCCS.setMinClientVersionActionDisallowNac(false);
        androidCCS.setMinClientVersionActionReportHealth(REPORT_HEALTH_GREEN);
        androidCCS.setMinClientVersionActionDisallowSME(false);
        androidCCS.setMinClientVersionActionSendAdminMail(false);

        // Rows from root through passcode form Android's strict group. Root, non-market installs
        // and ADB are set false, SafetyNet integrity and passcode are set true, and each row has
        // all five actions on with red health.
        androidCCS.setRootAllowed(BooleanParser.parseStringNumber(false));
        androidCCS.setRootAllowedActionDisallowEas(true);
        androidCCS.setRootAllowedActionDisallowNac(true);
        androidCCS.setRootAllowedActionReportHealth(REPORT_HEALTH_RED);
        androidCCS.setRootAllowedActionDisallowSME(true);
        androidCCS.setRootAllowedActionSendAdminMail(true);

        androidCCS.setSafetyNetIntegrityCheckRequired(BooleanParser.parseStringNumber(true));
        androidCCS.setSafetyNetIntegrityCheckRequiredActionDisallowEas(true);
        androidCCS.setSafetyNetIntegrityCheckRequiredActionDisallowNac(true);
        androidCCS.setSafetyNetIntegrityCheckRequiredActionReportHealth(REPORT_HEALTH_RED);
        androidCCS.setSafetyNetIntegrityCheckRequiredActionDisallowSME(true);
        androidCCS.setSafetyNetIntegrityCheckRequiredActionSendAdminMail(true);

        androidCCS.setNonMarketAllowed(BooleanParser.parseStringNumber(false));
        androidCCS.setNonMarketAllowedActionDisallowEas(true);
        androidCCS.setNonMarketAllowedActionDisallowNac(true);
        androidCCS.setNonMarketAllowedActionReportHealth(REPORT_HEALTH_RED);
        androidCCS.setNonMarketAllowedActionDisallowSME(true);
        androidCCS.setNonMarketAllowedActionSendAdminMail(true);

        androidCCS.setAdbAllowed(BooleanParser.parseStringNumber(false));
        androidCCS.setAdbAllowedActionDisallowEas(true);
        androidCCS.setAdbAllowedActionDisallowNac(true);
        androidCCS.setAdbAllowedActionReportHealth(REPORT_HEALTH_RED);
        androidCCS.setAdbAllowedActionDisallowSME(true);
        androidCCS.setAdbAllowedActionSendAdminMail(true);

        androidCCS.setPasscodePresent(BooleanParser.parseStringNumber(true));
        androidCCS.setPasscodePresentActionDisallowEas(true);
        androidCCS.setPasscodePresentActionDisallowNac(true);
        androidCCS.setPasscodePresentActionReportHealth(REPORT_HEALTH_RED);
        androidCCS.setPasscodePresentActionDisallowSME(true);
        androidCCS.setPasscodePresentActionSendAdminMail(true);

        // Android's minimum OS version is "5.0", while iOS, Windows phone and Windows desktop use
        // "10.0". macOS and Chrome use the same "---" literal that every platform puts in its
        // maximum version. All version bound rows are green with every action off.
        androidCCS.setMinVersion("5.0");
        androidCCS.setMinVersionActionDisallowEas(false);
        androidCCS.setMinVersionActionDisallowNac(false);
        androidCCS.setMinVersionActionReportHealth(REPORT_HEALTH_GREEN);
        androidCCS.setMinVersionActionDisallowSME(false);
        androidCCS.setMinVersionActionSendAdminMail(false);

        androidCCS.setMaxVersion("---");
        androidCCS.setMaxVersionActionDisallowEas(false);
        androidCCS.setMaxVersionActionDisallowNac(false);
        androidCCS.setMaxVersionActionReportHealth(REPORT_HEALTH_GREEN);
        androidCCS.setMaxVersionActionDisallowSME(false);
        androidCCS.setMaxVersionActionSendAdminMail(false);

        // The limit is SYNC_GAP_1DAY as a string, "86400000", and the row is red with every action
        // on, like every sync gap row in both templates.
        androidCCS.setMaxClientSyncGap(SYNC_GAP_1DAY.toString());
        androidCCS.setMaxClientSyncGapActionDisallowEas(true);
        androidCCS.setMaxClientSyncGapActionDisallowNac(true);
        androidCCS.setMaxClientSyncGapActionReportHealth(REPORT_HEALTH_RED);
        androidCCS.setMaxClientSyncGapActionDisallowSME(true);
        androidCCS.setMaxClientSyncGapActionSendAdminMail(true);

        // HIPAA keeps this Android SmSec scan gap row lenient, green with all actions off;
        // createDefaultPci makes the same row red with every action on. The value is the decimal
        // string of SCAN_GAP_1DAY.
        androidCCS.setMaxSmsecScanGap(SCAN_GAP_1DAY.toString());
        androidCCS.setMaxSmsecScanGapActionDisallowEas(false);
        androidCCS.setMaxSmsecScanGapActionDisallowNac(false);
        androidCCS.setMaxSmsecScanGapActionReportHealth(REPORT_HEALTH_GREEN);
        androidCCS.setMaxSmsecScanGapActionDisallowSME(false);
        androidCCS.setMaxSmsecScanGapActionSendAdminMail(false);

        // Among the SmSec rows, access usage is not required and green. Malware is disallowed and
        // red with every action on. Suspicious and unwanted apps are allowed and green in this
        // template.
        androidCCS.setSmsecAccessUsageRequired(BooleanParser.parseStringNumber(false));
        androidCCS.setSmsecAccessUsageRequiredActionDisallowEas(false);
        androidCCS.setSmsecAccessUsageRequiredActionDisallowNac(false);
        androidCCS.setSmsecAccessUsageRequiredActionReportHealth(REPORT_HEALTH_GREEN);
        androidCCS.setSmsecAccessUsageRequiredActionDisallowSME(false);
        androidCCS.setSmsecAccessUsageRequiredActionSendAdminMail(false);

        androidCCS.setSmsecMalwareAllowed(BooleanParser.parseStringNumber(false));
        androidCCS.setSmsecMalwareAllowedActionDisallowEas(true);
        androidCCS.setSmsecMalwareAllowedActionDisallowNac(true);
        androidCCS.setSmsecMalwareAllowedActionReportHealth(REPORT_HEALTH_RED);
        androidCCS.setSmsecMalwareAllowedActionDisallowSME(true);
        androidCCS.setSmsecMalwareAllowedActionSendAdminMail(true);

        androidCCS.setSmsecSuspiciousAllowed(BooleanParser.parseStringNumber(true));
        androidCCS.setSmsecSuspiciousAllowedActionDisallowEas(false);
        androidCCS.setSmsecSuspiciousAllowedActionDisallowNac(false);
        androidCCS.setSmsecSuspiciousAllowedActionReportHealth(REPORT_HEALTH_GREEN);
        androidCCS.setSmsecSuspiciousAllowedActionDisallowSME(false);
        androidCCS.setSmsecSuspiciousAllowedActionSendAdminMail(false);

        // One of the two Android rows that differ from PCI: HIPAA sets this to true with no
        // actions and green health, while PCI sets it to false, red, with every action on.
        androidCCS.setSmsecUnwantedAllowed(BooleanParser.parseStringNumber(true));
        androidCCS.setSmsecUnwantedAllowedActionDisallowEas(false);
        androidCCS.setSmsecUnwantedAllowedActionDisallowNac(false);
        androidCCS.setSmsecUnwantedAllowedActionReportHealth(REPORT_HEALTH_GREEN);
        androidCCS.setSmsecUnwantedAllowedActionDisallowSME(false);
        androidCCS.setSmsecUnwantedAllowedActionSendAdminMail(false);

        // Encryption is true and red with every action on for Android, macOS, Windows phone and
        // Windows desktop in both templates. iOS and Chrome have no encryption row.
        androidCCS.setEncryptionActive(BooleanParser.parseStringNumber(true));
        androidCCS.setEncryptionActiveActionDisallowEas(true);
        androidCCS.setEncryptionActiveActionDisallowNac(true);
        androidCCS.setEncryptionActiveActionReportHealth(REPORT_HEALTH_RED);
        androidCCS.setEncryptionActiveActionDisallowSME(true);
        androidCCS.setEncryptionActiveActionSendAdminMail(true);

        // Data roaming allowed, container active false, and locate and access usage not required
        // are each green with no action enabled.
        androidCCS.setDataRoamingAllowed(BooleanParser.parseStringNumber(true));
        androidCCS.setDataRoamingAllowedActionDisallowEas(false);
        androidCCS.setDataRoamingAllowedActionDisallowNac(false);
        androidCCS.setDataRoamingAllowedActionReportHealth(REPORT_HEALTH_GREEN);
        androidCCS.setDataRoamingAllowedActionDisallowSME(false);
        androidCCS.setDataRoamingAllowedActionSendAdminMail(false);

        androidCCS.setContainerActive(BooleanParser.parseStringNumber(false));
        androidCCS.setContainerActiveActionDisallowEas(false);
        androidCCS.setContainerActiveActionDisallowNac(false);
        androidCCS.setContainerActiveActionReportHealth(REPORT_HEALTH_GREEN);
        androidCCS.setContainerActiveActionDisallowSME(false);
        androidCCS.setContainerActiveActionSendAdminMail(false);

        androidCCS.setLocateRequired(BooleanParser.parseStringNumber(false));
        androidCCS.setLocateRequiredActionDisallowEas(false);
        androidCCS.setLocateRequiredActionDisallowNac(false);
        androidCCS.setLocateRequiredActionReportHealth(REPORT_HEALTH_GREEN);
        androidCCS.setLocateRequiredActionDisallowSME(false);
        androidCCS.setLocateRequiredActionSendAdminMail(false);

        androidCCS.setAccessUsageRequired(BooleanParser.parseStringNumber(false));
        androidCCS.setAccessUsageRequiredActionDisallowEas(false);
        androidCCS.setAccessUsageRequiredActionDisallowNac(false);
        androidCCS.setAccessUsageRequiredActionReportHealth(REPORT_HEALTH_GREEN);
        androidCCS.setAccessUsageRequiredActionDisallowSME(false);
        androidCCS.setAccessUsageRequiredActionSendAdminMail(false);

        // Both app reputation rows pass null as their value and are green with no action. The same
        // holds for iOS, macOS and Chrome in both templates; the Windows platforms have no
        // reputation rows.
        androidCCS.setBlacklistedAppReputation(null);
        androidCCS.setBlacklistedAppReputationActionDisallowEas(false);
        androidCCS.setBlacklistedAppReputationActionDisallowNac(false);
        androidCCS.setBlacklistedAppReputationActionReportHealth(REPORT_HEALTH_GREEN);
        androidCCS.setBlacklistedAppReputationActionDisallowSME(false);
        androidCCS.setBlacklistedAppReputationActionSendAdminMail(false);

        androidCCS.setMandatoryAppReputation(null);
        androidCCS.setMandatoryAppReputationActionDisallowEas(false);
        androidCCS.setMandatoryAppReputationActionDisallowNac(false);
        androidCCS.setMandatoryAppReputationActionReportHealth(REPORT_HEALTH_GREEN);
        androidCCS.setMandatoryAppReputationActionDisallowSME(false);
        androidCCS.setMandatoryAppReputationActionSendAdminMail(false);

        // The SmSec sync gap row exists only on Android and iOS. It uses the same one-day string
        // and is red with every action on.
        androidCCS.setMaxSMSecSyncGap(SYNC_GAP_1DAY.toString());
        androidCCS.setMaxSMSecSyncGapActionDisallowEas(true);
        androidCCS.setMaxSMSecSyncGapActionDisallowNac(true);
        androidCCS.setMaxSMSecSyncGapActionReportHealth(REPORT_HEALTH_RED);
        androidCCS.setMaxSMSecSyncGapActionDisallowSME(true);
        androidCCS.setMaxSMSecSyncGapActionSendAdminMail(true);

        // iOS rows carry the same five action flags as Android: Eas, Nac, report health, SME and
        // admin mail. macOS drops Eas and SME, both Windows platforms drop SME, and Chrome keeps
        // only report health and admin mail. Web filtering is not required and green here.
        iosCCS.setWebfilteringActiveRequired(BooleanParser.parseStringNumber(false));
        iosCCS.setWebfilteringActiveRequiredActionDisallowEas(false);
        iosCCS.setWebfilteringActiveRequiredActionDisallowNac(false);
        iosCCS.setWebfilteringActiveRequiredActionReportHealth(REPORT_HEALTH_GREEN);
        iosCCS.setWebfilteringActiveRequiredActionDisallowSME(false);
        iosCCS.setWebfilteringActiveRequiredActionSendAdminMail(false);

        iosCCS.setManaged(BooleanParser.parseStringNumber(true));
        iosCCS.setManagedActionDisallowEas(false);
        iosCCS.setManagedActionDisallowNac(false);
        iosCCS.setManagedActionReportHealth(REPORT_HEALTH_GREEN);
        iosCCS.setManagedActionDisallowSME(false);
        iosCCS.setManagedActionSendAdminMail(false);

        iosCCS.setMinClientVersion("7.0");
        iosCCS.setMinClientVersionActionDisallowEas(false);
        iosCCS.setMinClientVersionActionDisallowNac(false);
        iosCCS.setMinClientVersionActionReportHealth(REPORT_HEALTH_GREEN);
        iosCCS.setMinClientVersionActionDisallowSME(false);
        iosCCS.setMinClientVersionActionSendAdminMail(false);

        // Jailbreak is set false, and passcode below is set true. Both are red with every action
        // on, matching the Android root and passcode rows.
        iosCCS.setJailbreakAllowed(BooleanParser.parseStringNumber(false));
        iosCCS.setJailbreakAllowedActionDisallowEas(true);
        iosCCS.setJailbreakAllowedActionDisallowNac(true);
        iosCCS.setJailbreakAllowedActionReportHealth(REPORT_HEALTH_RED);
        iosCCS.setJailbreakAllowedActionDisallowSME(true);
        iosCCS.setJailbreakAllowedActionSendAdminMail(true);

        iosCCS.setPasscodePresent(BooleanParser.parseStringNumber(true));
        iosCCS.setPasscodePresentActionDisallowEas(true);
        iosCCS.setPasscodePresentActionDisallowNac(true);
        iosCCS.setPasscodePresentActionReportHealth(REPORT_HEALTH_RED);
        iosCCS.setPasscodePresentActionDisallowSME(true);
        iosCCS.setPasscodePresentActionSendAdminMail(true);

        iosCCS.setMinVersion("10.0");
        iosCCS.setMinVersionActionDisallowEas(false);
        iosCCS.setMinVersionActionDisallowNac(false);
        iosCCS.setMinVersionActionReportHealth(REPORT_HEALTH_GREEN);
        iosCCS.setMinVersionActionDisallowSME(false);
        iosCCS.setMinVersionActionSendAdminMail(false);

        iosCCS.setMaxVersion("---");
        iosCCS.setMaxVersionActionDisallowEas(false);
        iosCCS.setMaxVersionActionDisallowNac(false);
        iosCCS.setMaxVersionActionReportHealth(REPORT_HEALTH_GREEN);
        iosCCS.setMaxVersionActionDisallowSME(false);
        iosCCS.setMaxVersionActionSendAdminMail(false);

        iosCCS.setMaxClientSyncGap(SYNC_GAP_1DAY.toString());
        iosCCS.setMaxClientSyncGapActionDisallowEas(true);
        iosCCS.setMaxClientSyncGapActionDisallowNac(true);
        iosCCS.setMaxClientSyncGapActionReportHealth(REPORT_HEALTH_RED);
        iosCCS.setMaxClientSyncGapActionDisallowSME(true);
        iosCCS.setMaxClientSyncGapActionSendAdminMail(true);

        // The app sync gap row exists only on iOS and Windows phone. Like the client sync gap, it
        // uses the one-day string and is red with every action on.
        iosCCS.setMaxAppSyncGap(SYNC_GAP_1DAY.toString());
        iosCCS.setMaxAppSyncGapActionDisallowEas(true);
        iosCCS.setMaxAppSyncGapActionDisallowNac(true);
        iosCCS.setMaxAppSyncGapActionReportHealth(REPORT_HEALTH_RED);
        iosCCS.setMaxAppSyncGapActionDisallowSME(true);
        iosCCS.setMaxAppSyncGapActionSendAdminMail(true);

        iosCCS.setDataRoamingAllowed(BooleanParser.parseStringNumber(true));
        iosCCS.setDataRoamingAllowedActionDisallowEas(false);
        iosCCS.setDataRoamingAllowedActionDisallowNac(false);
        iosCCS.setDataRoamingAllowedActionReportHealth(REPORT_HEALTH_GREEN);
        iosCCS.setDataRoamingAllowedActionDisallowSME(false);
        iosCCS.setDataRoamingAllowedActionSendAdminMail(false);

        iosCCS.setLocateRequired(BooleanParser.parseStringNumber(false));
        iosCCS.setLocateRequiredActionDisallowEas(false);
        iosCCS.setLocateRequiredActionDisallowNac(false);
        iosCCS.setLocateRequiredActionReportHealth(REPORT_HEALTH_GREEN);
        iosCCS.setLocateRequiredActionDisallowSME(false);
        iosCCS.setLocateRequiredActionSendAdminMail(false);

        iosCCS.setBlacklistedAppReputation(null);
        iosCCS.setBlacklistedAppReputationActionDisallowEas(false);
        iosCCS.setBlacklistedAppReputationActionDisallowNac(false);
        iosCCS.setBlacklistedAppReputationActionReportHealth(REPORT_HEALTH_GREEN);
        iosCCS.setBlacklistedAppReputationActionDisallowSME(false);
        iosCCS.setBlacklistedAppReputationActionSendAdminMail(false);

        iosCCS.setMandatoryAppReputation(null);
        iosCCS.setMandatoryAppReputationActionDisallowEas(false);
        iosCCS.setMandatoryAppReputationActionDisallowNac(false);
        iosCCS.setMandatoryAppReputationActionReportHealth(REPORT_HEALTH_GREEN);
        iosCCS.setMandatoryAppReputationActionDisallowSME(false);
        iosCCS.setMandatoryAppReputationActionSendAdminMail(false);

        iosCCS.setMaxSMSecSyncGap(SYNC_GAP_1DAY.toString());
        iosCCS.setMaxSMSecSyncGapActionDisallowEas(true);
        iosCCS.setMaxSMSecSyncGapActionDisallowNac(true);
        iosCCS.setMaxSMSecSyncGapActionReportHealth(REPORT_HEALTH_RED);
        iosCCS.setMaxSMSecSyncGapActionDisallowSME(true);
        iosCCS.setMaxSMSecSyncGapActionSendAdminMail(true);

        // iOS allows non-store apps, with green health and no action. Chrome, further down, sets
        // the same criterion to false with red health.
        iosCCS.setNonStoreAppsAllowed(BooleanParser.parseStringNumber(true));
        iosCCS.setNonStoreAppsAllowedActionDisallowEas(false);
        iosCCS.setNonStoreAppsAllowedActionDisallowNac(false);
        iosCCS.setNonStoreAppsAllowedActionReportHealth(REPORT_HEALTH_GREEN);
        iosCCS.setNonStoreAppsAllowedActionDisallowSME(false);
        iosCCS.setNonStoreAppsAllowedActionSendAdminMail(false);

        // macOS rows set only Nac, report health and admin mail. Managed is true and green with
        // those actions off.
        macOsCCS.setManaged(BooleanParser.parseStringNumber(true));
        macOsCCS.setManagedActionDisallowNac(false);
        macOsCCS.setManagedActionReportHealth(REPORT_HEALTH_GREEN);
        macOsCCS.setManagedActionSendAdminMail(false);

        macOsCCS.setMinVersion("---");
        macOsCCS.setMinVersionActionDisallowNac(false);
        macOsCCS.setMinVersionActionReportHealth(REPORT_HEALTH_GREEN);
        macOsCCS.setMinVersionActionSendAdminMail(false);

        macOsCCS.setMaxVersion("---");
        macOsCCS.setMaxVersionActionDisallowNac(false);
        macOsCCS.setMaxVersionActionReportHealth(REPORT_HEALTH_GREEN);
        macOsCCS.setMaxVersionActionSendAdminMail(false);

        macOsCCS.setMaxClientSyncGap(SYNC_GAP_1DAY.toString());
        macOsCCS.setMaxClientSyncGapActionDisallowNac(true);
        macOsCCS.setMaxClientSyncGapActionReportHealth(REPORT_HEALTH_RED);
        macOsCCS.setMaxClientSyncGapActionSendAdminMail(true);

        macOsCCS.setEncryptionActive(BooleanParser.parseStringNumber(true));
        macOsCCS.setEncryptionActiveActionDisallowNac(true);
        macOsCCS.setEncryptionActiveActionReportHealth(REPORT_HEALTH_RED);
        macOsCCS.setEncryptionActiveActionSendAdminMail(true);

        // The firewall row is false and green with no action. System integrity protection and
        // security update are true and red, with Nac and admin mail on.
        macOsCCS.setFireWallActive(BooleanParser.parseStringNumber(false));
        macOsCCS.setFireWallActiveActionDisallowNac(false);
        macOsCCS.setFireWallActiveActionReportHealth(REPORT_HEALTH_GREEN);
        macOsCCS.setFireWallActiveActionSendAdminMail(false);

        macOsCCS.setSystemIntegrityProtectionActive(BooleanParser.parseStringNumber(true));
        macOsCCS.setSystemIntegrityProtectionActiveActionDisallowNac(true);
        macOsCCS.setSystemIntegrityProtectionActiveActionReportHealth(REPORT_HEALTH_RED);
        macOsCCS.setSystemIntegrityProtectionActiveActionSendAdminMail(true);

        macOsCCS.setSecurityUpdateActive(BooleanParser.parseStringNumber(true));
        macOsCCS.setSecurityUpdateActiveActionDisallowNac(true);
        macOsCCS.setSecurityUpdateActiveActionReportHealth(REPORT_HEALTH_RED);
        macOsCCS.setSecurityUpdateActiveActionSendAdminMail(true);

        macOsCCS.setBlacklistedAppReputation(null);
        macOsCCS.setBlacklistedAppReputationActionDisallowNac(false);
        macOsCCS.setBlacklistedAppReputationActionReportHealth(REPORT_HEALTH_GREEN);
        macOsCCS.setBlacklistedAppReputationActionSendAdminMail(false);

        macOsCCS.setMandatoryAppReputation(null);
        macOsCCS.setMandatoryAppReputationActionDisallowNac(false);
        macOsCCS.setMandatoryAppReputationActionReportHealth(REPORT_HEALTH_GREEN);
        macOsCCS.setMandatoryAppReputationActionSendAdminMail(false);

        // Windows phone repeats the values of the Android rows it shares: managed and locate are
        // green, passcode, both sync gaps and encryption are red. It has no SME flag.
        winPhoneCCS.setManaged(BooleanParser.parseStringNumber(true));
        winPhoneCCS.setManagedActionDisallowEas(false);
        winPhoneCCS.setManagedActionDisallowNac(false);
        winPhoneCCS.setManagedActionReportHealth(REPORT_HEALTH_GREEN);
        winPhoneCCS.setManagedActionSendAdminMail(false);

        winPhoneCCS.setMinClientVersion("7.0");
        winPhoneCCS.setMinClientVersionActionDisallowEas(false);
        winPhoneCCS.setMinClientVersionActionDisallowNac(false);
        winPhoneCCS.setMinClientVersionActionReportHealth(REPORT_HEALTH_GREEN);
        winPhoneCCS.setMinClientVersionActionSendAdminMail(false);

        winPhoneCCS.setPasscodePresent(BooleanParser.parseStringNumber(true));
        winPhoneCCS.setPasscodePresentActionDisallowEas(true);
        winPhoneCCS.setPasscodePresentActionDisallowNac(true);
        winPhoneCCS.setPasscodePresentActionReportHealth(REPORT_HEALTH_RED);
        winPhoneCCS.setPasscodePresentActionSendAdminMail(true);

        winPhoneCCS.setMinVersion("10.0");
        winPhoneCCS.setMinVersionActionDisallowEas(false);
        winPhoneCCS.setMinVersionActionDisallowNac(false);
        winPhoneCCS.setMinVersionActionReportHealth(REPORT_HEALTH_GREEN);
        winPhoneCCS.setMinVersionActionSendAdminMail(false);

        winPhoneCCS.setMaxVersion("---");
        winPhoneCCS.setMaxVersionActionDisallowEas(false);
        winPhoneCCS.setMaxVersionActionDisallowNac(false);
        winPhoneCCS.setMaxVersionActionReportHealth(REPORT_HEALTH_GREEN);
        winPhoneCCS.setMaxVersionActionSendAdminMail(false);

        winPhoneCCS.setMaxClientSyncGap(SYNC_GAP_1DAY.toString());
        winPhoneCCS.setMaxClientSyncGapActionDisallowEas(true);
        winPhoneCCS.setMaxClientSyncGapActionDisallowNac(true);
        winPhoneCCS.setMaxClientSyncGapActionReportHealth(REPORT_HEALTH_RED);
        winPhoneCCS.setMaxClientSyncGapActionSendAdminMail(true);

        winPhoneCCS.setMaxAppSyncGap(SYNC_GAP_1DAY.toString());
        winPhoneCCS.setMaxAppSyncGapActionDisallowEas(true);
        winPhoneCCS.setMaxAppSyncGapActionDisallowNac(true);
        winPhoneCCS.setMaxAppSyncGapActionReportHealth(REPORT_HEALTH_RED);
        winPhoneCCS.setMaxAppSyncGapActionSendAdminMail(true);

        winPhoneCCS.setEncryptionActive(BooleanParser.parseStringNumber(true));
        winPhoneCCS.setEncryptionActiveActionDisallowEas(true);
        winPhoneCCS.setEncryptionActiveActionDisallowNac(true);
        winPhoneCCS.setEncryptionActiveActionReportHealth(REPORT_HEALTH_RED);
        winPhoneCCS.setEncryptionActiveActionSendAdminMail(true);

        winPhoneCCS.setLocateRequired(BooleanParser.parseStringNumber(false));
        winPhoneCCS.setLocateRequiredActionDisallowEas(false);
        winPhoneCCS.setLocateRequiredActionDisallowNac(false);
        winPhoneCCS.setLocateRequiredActionReportHealth(REPORT_HEALTH_GREEN);
        winPhoneCCS.setLocateRequiredActionSendAdminMail(false);

        // Windows desktop has neither a client version row nor an app sync gap row. Its managed
        // row is green with no action.
        winDesktopCCS.setManaged(BooleanParser.parseStringNumber(true));
        winDesktopCCS.setManagedActionDisallowEas(false);
        winDesktopCCS.setManagedActionDisallowNac(false);
        winDesktopCCS.setManagedActionReportHealth(REPORT_HEALTH_GREEN);
        winDesktopCCS.setManagedActionSendAdminMail(false);

        winDesktopCCS.setPasscodePresent(BooleanParser.parseStringNumber(true));
        winDesktopCCS.setPasscodePresentActionDisallowEas(true);
        winDesktopCCS.setPasscodePresentActionDisallowNac(true);
        winDesktopCCS.setPasscodePresentActionReportHealth(REPORT_HEALTH_RED);
        winDesktopCCS.setPasscodePresentActionSendAdminMail(true);

        winDesktopCCS.setMinVersion("10.0");
        winDesktopCCS.setMinVersionActionDisallowEas(false);
        winDesktopCCS.setMinVersionActionDisallowNac(false);
        winDesktopCCS.setMinVersionActionReportHealth(REPORT_HEALTH_GREEN);
        winDesktopCCS.setMinVersionActionSendAdminMail(false);

        winDesktopCCS.setMaxVersion("---");
        winDesktopCCS.setMaxVersionActionDisallowEas(false);
        winDesktopCCS.setMaxVersionActionDisallowNac(false);
        winDesktopCCS.setMaxVersionActionReportHealth(REPORT_HEALTH_GREEN);
        winDesktopCCS.setMaxVersionActionSendAdminMail(false);

        winDesktopCCS.setMaxClientSyncGap(SYNC_GAP_1DAY.toString());
        winDesktopCCS.setMaxClientSyncGapActionDisallowEas(true);
        winDesktopCCS.setMaxClientSyncGapActionDisallowNac(true);
        winDesktopCCS.setMaxClientSyncGapActionReportHealth(REPORT_HEALTH_RED);
        winDesktopCCS.setMaxClientSyncGapActionSendAdminMail(true);

        winDesktopCCS.setEncryptionActive(BooleanParser.parseStringNumber(true));
        winDesktopCCS.setEncryptionActiveActionDisallowEas(true);
        winDesktopCCS.setEncryptionActiveActionDisallowNac(true);
        winDesktopCCS.setEncryptionActiveActionReportHealth(REPORT_HEALTH_RED);
        winDesktopCCS.setEncryptionActiveActionSendAdminMail(true);

        // Three Defender rows exist only on Windows desktop: enabled, computer state clean and
        // signature up to date. All three are true and red, with every available action on.
        winDesktopCCS.setDefenderEnabled(BooleanParser.parseStringNumber(true));
        winDesktopCCS.setDefenderEnabledActionDisallowEas(true);
        winDesktopCCS.setDefenderEnabledActionDisallowNac(true);
        winDesktopCCS.setDefenderEnabledActionReportHealth(REPORT_HEALTH_RED);
        winDesktopCCS.setDefenderEnabledActionSendAdminMail(true);

        winDesktopCCS.setDefenderComputerStateClean(BooleanParser.parseStringNumber(true));
        winDesktopCCS.setDefenderComputerStateCleanActionDisallowEas(true);
        winDesktopCCS.setDefenderComputerStateCleanActionDisallowNac(true);
        winDesktopCCS.setDefenderComputerStateCleanActionReportHealth(REPORT_HEALTH_RED);
        winDesktopCCS.setDefenderComputerStateCleanActionSendAdminMail(true);

        winDesktopCCS.setDefenderSignatureUpToDate(BooleanParser.parseStringNumber(true));
        winDesktopCCS.setDefenderSignatureUpToDateActionDisallowEas(true);
        winDesktopCCS.setDefenderSignatureUpToDateActionDisallowNac(true);
        winDesktopCCS.setDefenderSignatureUpToDateActionReportHealth(REPORT_HEALTH_RED);
        winDesktopCCS.setDefenderSignatureUpToDateActionSendAdminMail(true);

        // Chrome rows set only report health and admin mail. Managed and both version bounds are
        // green with mail off.
        chromeCCS.setManaged(BooleanParser.parseStringNumber(true));
        chromeCCS.setManagedActionReportHealth(REPORT_HEALTH_GREEN);
        chromeCCS.setManagedActionSendAdminMail(false);

        chromeCCS.setMinVersion("---");
        chromeCCS.setMinVersionActionReportHealth(REPORT_HEALTH_GREEN);
        chromeCCS.setMinVersionActionSendAdminMail(false);

        chromeCCS.setMaxVersion("---");
        chromeCCS.setMaxVersionActionReportHealth(REPORT_HEALTH_GREEN);
        chromeCCS.setMaxVersionActionSendAdminMail(false);

        // Chrome's sync row is the extension sync gap, which uses the same one-day string and red
        // health with admin mail.
        chromeCCS.setMaxExtensionSyncGap(SYNC_GAP_1DAY.toString());
        chromeCCS.setMaxExtensionSyncGapActionReportHealth(REPORT_HEALTH_RED);
        chromeCCS.setMaxExtensionSyncGapActionSendAdminMail(true);

        chromeCCS.setNonStoreAppsAllowed(BooleanParser.parseStringNumber(false));
        chromeCCS.setNonStoreAppsAllowedActionReportHealth(REPORT_HEALTH_RED);
        chromeCCS.setNonStoreAppsAllowedActionSendAdminMail(true);

        chromeCCS.setBlacklistedAppReputation(null);
        chromeCCS.setBlacklistedAppReputationActionReportHealth(REPORT_HEALTH_GREEN);
        chromeCCS.setBlacklistedAppReputationActionSendAdminMail(false);

        chromeCCS.setMandatoryAppReputation(null);
        chromeCCS.setMandatoryAppReputationActionReportHealth(REPORT_HEALTH_GREEN);
        chromeCCS.setMandatoryAppReputationActionSendAdminMail(false);

        // Chrome policy integrity is the only row in this class that uses REPORT_HEALTH_YELLOW,
        // code "2". It still turns admin mail on.
        chromeCCS.setPolicyIntegrity(BooleanParser.parseStringNumber(true));
        chromeCCS.setPolicyIntegrityActionReportHealth(REPORT_HEALTH_YELLOW);
        chromeCCS.setPolicyIntegrityActionSendAdminMail(true);

        /*
         * Save the criterias of all platforms
         */

        boolean dalvavioContainerAvailable = CustomerUtils.isDalvavioContainerAvailable(customer);
        // The container flags are read only at this point, after every setter has run and just
        // before saving. They change what each saveCriterias call receives, not the row values set
        // above.
        boolean androidContainerAvailable = dalvavioContainerAvailable || CustomerUtils.isAfwConfigured(customer);
        // Every platform helper reaches the target set only through one of these calls. The
        // argument pattern matches createDefault except for macOS.
        androidCCS.saveCriterias(complianceCriteriaSet, androidContainerAvailable, CustomerUtils
                .isSmSecAvailable(customer),
                isCentral);
        iosCCS.saveCriterias(complianceCriteriaSet, dalvavioContainerAvailable, false, isCentral);
        // In this template, macOS receives the Dalvavio container flag, whereas createDefault passes
        // false.
        macOsCCS.saveCriterias(complianceCriteriaSet, dalvavioContainerAvailable, false, isCentral);
        // Windows phone, Windows desktop and Chrome get false for both availability flags, as in
        // createDefault.
        winPhoneCCS.saveCriterias(complianceCriteriaSet, false, false, isCentral);
        winDesktopCCS.saveCriterias(complianceCriteriaSet, false, false, isCentral);
        chromeCCS.saveCriterias(complianceCriteriaSet, false, false, isCentral);

        // The same ordering rule as in createDefault: this runs only after all six platforms have
        // been saved into the set.
        initDefaultViolationActionValues(isCentral, complianceCriteriaSet);

        return complianceCriteriaSet;
    }

    /**
     * Builds the PCI template. Its rows match createDefaultHipaa's except for two on Android, the
     * SmSec scan gap and the SmSec unwanted apps row, which are red with every action on here.
     * Each template writes its rows inline, so a change meant for both templates has to be made in
     * both methods.
     */
    public static ComplianceCriteriaSet createDefaultPci(Customer customer, boolean isCentral)
            throws ReflectiveOperationException, InconsistentComplianceSettingException {
        ComplianceCriteriaSet complianceCriteriaSet = createBaseComplianceSet(customer);

        complianceCriteriaSet.setName("PCI compliance");
        complianceCriteriaSet.setDescription("This compliance rule is a template for your company’s " +
                "compliance rules to enforce PCI compliance on mobile devices");

        AndroidComplianceCriteriaSet androidCCS = new AndroidComplianceCriteriaSet();
        IosComplianceCriteriaSet iosCCS = new IosComplianceCriteriaSet();
        MacOsComplianceCriteriaSet macOsCCS = new MacOsComplianceCriteriaSet();
        WinPhoneComplianceCriteriaSet winPhoneCCS = new WinPhoneComplianceCriteriaSet();
        WinDesktopComplianceCriteriaSet winDesktopCCS = new WinDesktopComplianceCriteriaSet();
        ChromeComplianceCriteriaSet chromeCCS = new ChromeComplianceCriteriaSet();

        // The Android rows from managed through the client sync gap match the HIPAA template value
        // for value.
        androidCCS.setManaged(BooleanParser.parseStringNumber(true));
        androidCCS.setManagedActionDisallowEas(false);
        androidCCS.setManagedActionDisallowNac(false);
        androidCCS.setManagedActionReportHealth(REPORT_HEALTH_GREEN);
        androidCCS.setManagedActionDisallowSME(false);
        androidCCS.setManagedActionSendAdminMail(false);

        androidCCS.setMinClientVersion("7.0");
        androidCCS.setMinClientVersionActionDisallowEas(false);
        androidCCS.setMinClientVersionActionDisallowNac(false);
        androidCCS.setMinClientVersionActionReportHealth(REPORT_HEALTH_GREEN);
        androidCCS.setMinClientVersionActionDisallowSME(false);
        androidCCS.setMinClientVersionActionSendAdminMail(false);

        androidCCS.setRootAllowed(BooleanParser.parseStringNumber(false));
        androidCCS.setRootAllowedActionDisallowEas(true);
        androidCCS.setRootAllowedActionDisallowNac(true);
        androidCCS.setRootAllowedActionReportHealth(REPORT_HEALTH_RED);
        androidCCS.setRootAllowedActionDisallowSME(true);
        androidCCS.setRootAllowedActionSendAdminMail(true);

        androidCCS.setSafetyNetIntegrityCheckRequired(BooleanParser.parseStringNumber(true));
        androidCCS.setSafetyNetIntegrityCheckRequiredActionDisallowEas(true);
        androidCCS.setSafetyNetIntegrityCheckRequiredActionDisallowNac(true);
        androidCCS.setSafetyNetIntegrityCheckRequiredActionReportHealth(REPORT_HEALTH_RED);
        androidCCS.setSafetyNetIntegrityCheckRequiredActionDisallowSME(true);
        androidCCS.setSafetyNetIntegrityCheckRequiredActionSendAdminMail(true);

        androidCCS.setNonMarketAllowed(BooleanParser.parseStringNumber(false));
        androidCCS.setNonMarketAllowedActionDisallowEas(true);
        androidCCS.setNonMarketAllowedActionDisallowNac(true);
        androidCCS.setNonMarketAllowedActionReportHealth(REPORT_HEALTH_RED);
        androidCCS.setNonMarketAllowedActionDisallowSME(true);
        androidCCS.setNonMarketAllowedActionSendAdminMail(true);

        androidCCS.setAdbAllowed(BooleanParser.parseStringNumber(false));
        androidCCS.setAdbAllowedActionDisallowEas(true);
        androidCCS.setAdbAllowedActionDisallowNac(true);
        androidCCS.setAdbAllowedActionReportHealth(REPORT_HEALTH_RED);
        androidCCS.setAdbAllowedActionDisallowSME(true);
        androidCCS.setAdbAllowedActionSendAdminMail(true);

        androidCCS.setPasscodePresent(BooleanParser.parseStringNumber(true));
        androidCCS.setPasscodePresentActionDisallowEas(true);
        androidCCS.setPasscodePresentActionDisallowNac(true);
        androidCCS.setPasscodePresentActionReportHealth(REPORT_HEALTH_RED);
        androidCCS.setPasscodePresentActionDisallowSME(true);
        androidCCS.setPasscodePresentActionSendAdminMail(true);

        androidCCS.setMinVersion("5.0");
        androidCCS.setMinVersionActionDisallowEas(false);
        androidCCS.setMinVersionActionDisallowNac(false);
        androidCCS.setMinVersionActionReportHealth(REPORT_HEALTH_GREEN);
        androidCCS.setMinVersionActionDisallowSME(false);
        androidCCS.setMinVersionActionSendAdminMail(false);

        androidCCS.setMaxVersion("---");
        androidCCS.setMaxVersionActionDisallowEas(false);
        androidCCS.setMaxVersionActionDisallowNac(false);
        androidCCS.setMaxVersionActionReportHealth(REPORT_HEALTH_GREEN);
        androidCCS.setMaxVersionActionDisallowSME(false);
        androidCCS.setMaxVersionActionSendAdminMail(false);

        androidCCS.setMaxClientSyncGap(SYNC_GAP_1DAY.toString());
        androidCCS.setMaxClientSyncGapActionDisallowEas(true);
        androidCCS.setMaxClientSyncGapActionDisallowNac(true);
        androidCCS.setMaxClientSyncGapActionReportHealth(REPORT_HEALTH_RED);
        androidCCS.setMaxClientSyncGapActionDisallowSME(true);
        androidCCS.setMaxClientSyncGapActionSendAdminMail(true);

        // Stricter than HIPAA: the scan gap row is red with every action on, using the same
        // SCAN_GAP_1DAY string.
        androidCCS.setMaxSmsecScanGap(SCAN_GAP_1DAY.toString());
        androidCCS.setMaxSmsecScanGapActionDisallowEas(true);
        androidCCS.setMaxSmsecScanGapActionDisallowNac(true);
        androidCCS.setMaxSmsecScanGapActionReportHealth(REPORT_HEALTH_RED);
        androidCCS.setMaxSmsecScanGapActionDisallowSME(true);
        androidCCS.setMaxSmsecScanGapActionSendAdminMail(true);

        androidCCS.setSmsecAccessUsageRequired(BooleanParser.parseStringNumber(false));
        androidCCS.setSmsecAccessUsageRequiredActionDisallowEas(false);
        androidCCS.setSmsecAccessUsageRequiredActionDisallowNac(false);
        androidCCS.setSmsecAccessUsageRequiredActionReportHealth(REPORT_HEALTH_GREEN);
        androidCCS.setSmsecAccessUsageRequiredActionDisallowSME(false);
        androidCCS.setSmsecAccessUsageRequiredActionSendAdminMail(false);

        androidCCS.setSmsecMalwareAllowed(BooleanParser.parseStringNumber(false));
        androidCCS.setSmsecMalwareAllowedActionDisallowEas(true);
        androidCCS.setSmsecMalwareAllowedActionDisallowNac(true);
        androidCCS.setSmsecMalwareAllowedActionReportHealth(REPORT_HEALTH_RED);
        androidCCS.setSmsecMalwareAllowedActionDisallowSME(true);
        androidCCS.setSmsecMalwareAllowedActionSendAdminMail(true);

        androidCCS.setSmsecSuspiciousAllowed(BooleanParser.parseStringNumber(true));
        androidCCS.setSmsecSuspiciousAllowedActionDisallowEas(false);
        androidCCS.setSmsecSuspiciousAllowedActionDisallowNac(false);
        androidCCS.setSmsecSuspiciousAllowedActionReportHealth(REPORT_HEALTH_GREEN);
        androidCCS.setSmsecSuspiciousAllowedActionDisallowSME(false);
        androidCCS.setSmsecSuspiciousAllowedActionSendAdminMail(false);

        // The second PCI difference: unwanted apps are set false, red, with every action on, where
        // HIPAA allows them with no action.
        androidCCS.setSmsecUnwantedAllowed(BooleanParser.parseStringNumber(false));
        androidCCS.setSmsecUnwantedAllowedActionDisallowEas(true);
        androidCCS.setSmsecUnwantedAllowedActionDisallowNac(true);
        androidCCS.setSmsecUnwantedAllowedActionReportHealth(REPORT_HEALTH_RED);
        androidCCS.setSmsecUnwantedAllowedActionDisallowSME(true);
        androidCCS.setSmsecUnwantedAllowedActionSendAdminMail(true);

        androidCCS.setEncryptionActive(BooleanParser.parseStringNumber(true));
        androidCCS.setEncryptionActiveActionDisallowEas(true);
        androidCCS.setEncryptionActiveActionDisallowNac(true);
        androidCCS.setEncryptionActiveActionReportHealth(REPORT_HEALTH_RED);
        androidCCS.setEncryptionActiveActionDisallowSME(true);
        androidCCS.setEncryptionActiveActionSendAdminMail(true);

        // From data roaming to the end of the Android rows, the values again match HIPAA.
        androidCCS.setDataRoamingAllowed(BooleanParser.parseStringNumber(true));
        androidCCS.setDataRoamingAllowedActionDisallowEas(false);
        androidCCS.setDataRoamingAllowedActionDisallowNac(false);
        androidCCS.setDataRoamingAllowedActionReportHealth(REPORT_HEALTH_GREEN);
        androidCCS.setDataRoamingAllowedActionDisallowSME(false);
        androidCCS.setDataRoamingAllowedActionSendAdminMail(false);

        androidCCS.setContainerActive(BooleanParser.parseStringNumber(false));
        androidCCS.setContainerActiveActionDisallowEas(false);
        androidCCS.setContainerActiveActionDisallowNac(false);
        androidCCS.setContainerActiveActionReportHealth(REPORT_HEALTH_GREEN);
        androidCCS.setContainerActiveActionDisallowSME(false);
        androidCCS.setContainerActiveActionSendAdminMail(false);

        androidCCS.setLocateRequired(BooleanParser.parseStringNumber(false));
        androidCCS.setLocateRequiredActionDisallowEas(false);
        androidCCS.setLocateRequiredActionDisallowNac(false);
        androidCCS.setLocateRequiredActionReportHealth(REPORT_HEALTH_GREEN);
        androidCCS.setLocateRequiredActionDisallowSME(false);
        androidCCS.setLocateRequiredActionSendAdminMail(false);

        androidCCS.setAccessUsageRequired(BooleanParser.parseStringNumber(false));
        androidCCS.setAccessUsageRequiredActionDisallowEas(false);
        androidCCS.setAccessUsageRequiredActionDisallowNac(false);
        androidCCS.setAccessUsageRequiredActionReportHealth(REPORT_HEALTH_GREEN);
        androidCCS.setAccessUsageRequiredActionDisallowSME(false);
        androidCCS.setAccessUsageRequiredActionSendAdminMail(false);

        androidCCS.setBlacklistedAppReputation(null);
        androidCCS.setBlacklistedAppReputationActionDisallowEas(false);
        androidCCS.setBlacklistedAppReputationActionDisallowNac(false);
        androidCCS.setBlacklistedAppReputationActionReportHealth(REPORT_HEALTH_GREEN);
        androidCCS.setBlacklistedAppReputationActionDisallowSME(false);
        androidCCS.setBlacklistedAppReputationActionSendAdminMail(false);

        androidCCS.setMandatoryAppReputation(null);
        androidCCS.setMandatoryAppReputationActionDisallowEas(false);
        androidCCS.setMandatoryAppReputationActionDisallowNac(false);
        androidCCS.setMandatoryAppReputationActionReportHealth(REPORT_HEALTH_GREEN);
        androidCCS.setMandatoryAppReputationActionDisallowSME(false);
        androidCCS.setMandatoryAppReputationActionSendAdminMail(false);

        androidCCS.setMaxSMSecSyncGap(SYNC_GAP_1DAY.toString());
        androidCCS.setMaxSMSecSyncGapActionDisallowEas(true);
        androidCCS.setMaxSMSecSyncGapActionDisallowNac(true);
        androidCCS.setMaxSMSecSyncGapActionReportHealth(REPORT_HEALTH_RED);
        androidCCS.setMaxSMSecSyncGapActionDisallowSME(true);
        androidCCS.setMaxSMSecSyncGapActionSendAdminMail(true);

        // From here through the last Chrome row, every value and action matches createDefaultHipaa
        // row for row.
        iosCCS.setWebfilteringActiveRequired(BooleanParser.parseStringNumber(false));
        iosCCS.setWebfilteringActiveRequiredActionDisallowEas(false);
        iosCCS.setWebfilteringActiveRequiredActionDisallowNac(false);
        iosCCS.setWebfilteringActiveRequiredActionReportHealth(REPORT_HEALTH_GREEN);
        iosCCS.setWebfilteringActiveRequiredActionDisallowSME(false);
        iosCCS.setWebfilteringActiveRequiredActionSendAdminMail(false);

        iosCCS.setManaged(BooleanParser.parseStringNumber(true));
        iosCCS.setManagedActionDisallowEas(false);
        iosCCS.setManagedActionDisallowNac(false);
        iosCCS.setManagedActionReportHealth(REPORT_HEALTH_GREEN);
        iosCCS.setManagedActionDisallowSME(false);
        iosCCS.setManagedActionSendAdminMail(false);

        iosCCS.setMinClientVersion("7.0");
        iosCCS.setMinClientVersionActionDisallowEas(false);
        iosCCS.setMinClientVersionActionDisallowNac(false);
        iosCCS.setMinClientVersionActionReportHealth(REPORT_HEALTH_GREEN);
        iosCCS.setMinClientVersionActionDisallowSME(false);
        iosCCS.setMinClientVersionActionSendAdminMail(false);

        iosCCS.setJailbreakAllowed(BooleanParser.parseStringNumber(false));
        iosCCS.setJailbreakAllowedActionDisallowEas(true);
        iosCCS.setJailbreakAllowedActionDisallowNac(true);
        iosCCS.setJailbreakAllowedActionReportHealth(REPORT_HEALTH_RED);
        iosCCS.setJailbreakAllowedActionDisallowSME(true);
        iosCCS.setJailbreakAllowedActionSendAdminMail(true);

        iosCCS.setPasscodePresent(BooleanParser.parseStringNumber(true));
        iosCCS.setPasscodePresentActionDisallowEas(true);
        iosCCS.setPasscodePresentActionDisallowNac(true);
        iosCCS.setPasscodePresentActionReportHealth(REPORT_HEALTH_RED);
        iosCCS.setPasscodePresentActionDisallowSME(true);
        iosCCS.setPasscodePresentActionSendAdminMail(true);

        iosCCS.setMinVersion("10.0");
        iosCCS.setMinVersionActionDisallowEas(false);
        iosCCS.setMinVersionActionDisallowNac(false);
        iosCCS.setMinVersionActionReportHealth(REPORT_HEALTH_GREEN);
        iosCCS.setMinVersionActionDisallowSME(false);
        iosCCS.setMinVersionActionSendAdminMail(false);

        iosCCS.setMaxVersion("---");
        iosCCS.setMaxVersionActionDisallowEas(false);
        iosCCS.setMaxVersionActionDisallowNac(false);
        iosCCS.setMaxVersionActionReportHealth(REPORT_HEALTH_GREEN);
        iosCCS.setMaxVersionActionDisallowSME(false);
        iosCCS.setMaxVersionActionSendAdminMail(false);

        iosCCS.setMaxClientSyncGap(SYNC_GAP_1DAY.toString());
        iosCCS.setMaxClientSyncGapActionDisallowEas(true);
        iosCCS.setMaxClientSyncGapActionDisallowNac(true);
        iosCCS.setMaxClientSyncGapActionReportHealth(REPORT_HEALTH_RED);
        iosCCS.setMaxClientSyncGapActionDisallowSME(true);
        iosCCS.setMaxClientSyncGapActionSendAdminMail(true);

        iosCCS.setMaxAppSyncGap(SYNC_GAP_1DAY.toString());
        iosCCS.setMaxAppSyncGapActionDisallowEas(true);
        iosCCS.setMaxAppSyncGapActionDisallowNac(true);
        iosCCS.setMaxAppSyncGapActionReportHealth(REPORT_HEALTH_RED);
        iosCCS.setMaxAppSyncGapActionDisallowSME(true);
        iosCCS.setMaxAppSyncGapActionSendAdminMail(true);

        iosCCS.setDataRoamingAllowed(BooleanParser.parseStringNumber(true));
        iosCCS.setDataRoamingAllowedActionDisallowEas(false);
        iosCCS.setDataRoamingAllowedActionDisallowNac(false);
        iosCCS.setDataRoamingAllowedActionReportHealth(REPORT_HEALTH_GREEN);
        iosCCS.setDataRoamingAllowedActionDisallowSME(false);
        iosCCS.setDataRoamingAllowedActionSendAdminMail(false);

        iosCCS.setLocateRequired(BooleanParser.parseStringNumber(false));
        iosCCS.setLocateRequiredActionDisallowEas(false);
        iosCCS.setLocateRequiredActionDisallowNac(false);
        iosCCS.setLocateRequiredActionReportHealth(REPORT_HEALTH_GREEN);
        iosCCS.setLocateRequiredActionDisallowSME(false);
        iosCCS.setLocateRequiredActionSendAdminMail(false);

        iosCCS.setBlacklistedAppReputation(null);
        iosCCS.setBlacklistedAppReputationActionDisallowEas(false);
        iosCCS.setBlacklistedAppReputationActionDisallowNac(false);
        iosCCS.setBlacklistedAppReputationActionReportHealth(REPORT_HEALTH_GREEN);
        iosCCS.setBlacklistedAppReputationActionDisallowSME(false);
        iosCCS.setBlacklistedAppReputationActionSendAdminMail(false);

        iosCCS.setMandatoryAppReputation(null);
        iosCCS.setMandatoryAppReputationActionDisallowEas(false);
        iosCCS.setMandatoryAppReputationActionDisallowNac(false);
        iosCCS.setMandatoryAppReputationActionReportHealth(REPORT_HEALTH_GREEN);
        iosCCS.setMandatoryAppReputationActionDisallowSME(false);
        iosCCS.setMandatoryAppReputationActionSendAdminMail(false);

        iosCCS.setMaxSMSecSyncGap(SYNC_GAP_1DAY.toString());
        iosCCS.setMaxSMSecSyncGapActionDisallowEas(true);
        iosCCS.setMaxSMSecSyncGapActionDisallowNac(true);
        iosCCS.setMaxSMSecSyncGapActionReportHealth(REPORT_HEALTH_RED);
        iosCCS.setMaxSMSecSyncGapActionDisallowSME(true);
        iosCCS.setMaxSMSecSyncGapActionSendAdminMail(true);

        iosCCS.setNonStoreAppsAllowed(BooleanParser.parseStringNumber(true));
        iosCCS.setNonStoreAppsAllowedActionDisallowEas(false);
        iosCCS.setNonStoreAppsAllowedActionDisallowNac(false);
        iosCCS.setNonStoreAppsAllowedActionReportHealth(REPORT_HEALTH_GREEN);
        iosCCS.setNonStoreAppsAllowedActionDisallowSME(false);
        iosCCS.setNonStoreAppsAllowedActionSendAdminMail(false);

        macOsCCS.setManaged(BooleanParser.parseStringNumber(true));
        macOsCCS.setManagedActionDisallowNac(false);
        macOsCCS.setManagedActionReportHealth(REPORT_HEALTH_GREEN);
        macOsCCS.setManagedActionSendAdminMail(false);

        macOsCCS.setMinVersion("---");
        macOsCCS.setMinVersionActionDisallowNac(false);
        macOsCCS.setMinVersionActionReportHealth(REPORT_HEALTH_GREEN);
        macOsCCS.setMinVersionActionSendAdminMail(false);

        macOsCCS.setMaxVersion("---");
        macOsCCS.setMaxVersionActionDisallowNac(false);
        macOsCCS.setMaxVersionActionReportHealth(REPORT_HEALTH_GREEN);
        macOsCCS.setMaxVersionActionSendAdminMail(false);

        macOsCCS.setMaxClientSyncGap(SYNC_GAP_1DAY.toString());
        macOsCCS.setMaxClientSyncGapActionDisallowNac(true);
        macOsCCS.setMaxClientSyncGapActionReportHealth(REPORT_HEALTH_RED);
        macOsCCS.setMaxClientSyncGapActionSendAdminMail(true);

        macOsCCS.setEncryptionActive(BooleanParser.parseStringNumber(true));
        macOsCCS.setEncryptionActiveActionDisallowNac(true);
        macOsCCS.setEncryptionActiveActionReportHealth(REPORT_HEALTH_RED);
        macOsCCS.setEncryptionActiveActionSendAdminMail(true);

        macOsCCS.setFireWallActive(BooleanParser.parseStringNumber(false));
        macOsCCS.setFireWallActiveActionDisallowNac(false);
        macOsCCS.setFireWallActiveActionReportHealth(REPORT_HEALTH_GREEN);
        macOsCCS.setFireWallActiveActionSendAdminMail(false);

        macOsCCS.setSystemIntegrityProtectionActive(BooleanParser.parseStringNumber(true));
        macOsCCS.setSystemIntegrityProtectionActiveActionDisallowNac(true);
        macOsCCS.setSystemIntegrityProtectionActiveActionReportHealth(REPORT_HEALTH_RED);
        macOsCCS.setSystemIntegrityProtectionActiveActionSendAdminMail(true);

        macOsCCS.setSecurityUpdateActive(BooleanParser.parseStringNumber(true));
        macOsCCS.setSecurityUpdateActiveActionDisallowNac(true);
        macOsCCS.setSecurityUpdateActiveActionReportHealth(REPORT_HEALTH_RED);
        macOsCCS.setSecurityUpdateActiveActionSendAdminMail(true);

        macOsCCS.setBlacklistedAppReputation(null);
        macOsCCS.setBlacklistedAppReputationActionDisallowNac(false);
        macOsCCS.setBlacklistedAppReputationActionReportHealth(REPORT_HEALTH_GREEN);
        macOsCCS.setBlacklistedAppReputationActionSendAdminMail(false);

        macOsCCS.setMandatoryAppReputation(null);
        macOsCCS.setMandatoryAppReputationActionDisallowNac(false);
        macOsCCS.setMandatoryAppReputationActionReportHealth(REPORT_HEALTH_GREEN);
        macOsCCS.setMandatoryAppReputationActionSendAdminMail(false);

        winPhoneCCS.setManaged(BooleanParser.parseStringNumber(true));
        winPhoneCCS.setManagedActionDisallowEas(false);
        winPhoneCCS.setManagedActionDisallowNac(false);
        winPhoneCCS.setManagedActionReportHealth(REPORT_HEALTH_GREEN);
        winPhoneCCS.setManagedActionSendAdminMail(false);

        winPhoneCCS.setMinClientVersion("7.0");
        winPhoneCCS.setMinClientVersionActionDisallowEas(false);
        winPhoneCCS.setMinClientVersionActionDisallowNac(false);
        winPhoneCCS.setMinClientVersionActionReportHealth(REPORT_HEALTH_GREEN);
        winPhoneCCS.setMinClientVersionActionSendAdminMail(false);

        winPhoneCCS.setPasscodePresent(BooleanParser.parseStringNumber(true));
        winPhoneCCS.setPasscodePresentActionDisallowEas(true);
        winPhoneCCS.setPasscodePresentActionDisallowNac(true);
        winPhoneCCS.setPasscodePresentActionReportHealth(REPORT_HEALTH_RED);
        winPhoneCCS.setPasscodePresentActionSendAdminMail(true);

        winPhoneCCS.setMinVersion("10.0");
        winPhoneCCS.setMinVersionActionDisallowEas(false);
        winPhoneCCS.setMinVersionActionDisallowNac(false);
        winPhoneCCS.setMinVersionActionReportHealth(REPORT_HEALTH_GREEN);
        winPhoneCCS.setMinVersionActionSendAdminMail(false);

        winPhoneCCS.setMaxVersion("---");
        winPhoneCCS.setMaxVersionActionDisallowEas(false);
        winPhoneCCS.setMaxVersionActionDisallowNac(false);
        winPhoneCCS.setMaxVersionActionReportHealth(REPORT_HEALTH_GREEN);
        winPhoneCCS.setMaxVersionActionSendAdminMail(false);

        winPhoneCCS.setMaxClientSyncGap(SYNC_GAP_1DAY.toString());
        winPhoneCCS.setMaxClientSyncGapActionDisallowEas(true);
        winPhoneCCS.setMaxClientSyncGapActionDisallowNac(true);
        winPhoneCCS.setMaxClientSyncGapActionReportHealth(REPORT_HEALTH_RED);
        winPhoneCCS.setMaxClientSyncGapActionSendAdminMail(true);

        winPhoneCCS.setMaxAppSyncGap(SYNC_GAP_1DAY.toString());
        winPhoneCCS.setMaxAppSyncGapActionDisallowEas(true);
        winPhoneCCS.setMaxAppSyncGapActionDisallowNac(true);
        winPhoneCCS.setMaxAppSyncGapActionReportHealth(REPORT_HEALTH_RED);
        winPhoneCCS.setMaxAppSyncGapActionSendAdminMail(true);

        winPhoneCCS.setEncryptionActive(BooleanParser.parseStringNumber(true));
        winPhoneCCS.setEncryptionActiveActionDisallowEas(true);
        winPhoneCCS.setEncryptionActiveActionDisallowNac(true);
        winPhoneCCS.setEncryptionActiveActionReportHealth(REPORT_HEALTH_RED);
        winPhoneCCS.setEncryptionActiveActionSendAdminMail(true);

        winPhoneCCS.setLocateRequired(BooleanParser.parseStringNumber(false));
        winPhoneCCS.setLocateRequiredActionDisallowEas(false);
        winPhoneCCS.setLocateRequiredActionDisallowNac(false);
        winPhoneCCS.setLocateRequiredActionReportHealth(REPORT_HEALTH_GREEN);
        winPhoneCCS.setLocateRequiredActionSendAdminMail(false);

        winDesktopCCS.setManaged(BooleanParser.parseStringNumber(true));
        winDesktopCCS.setManagedActionDisallowEas(false);
        winDesktopCCS.setManagedActionDisallowNac(false);
        winDesktopCCS.setManagedActionReportHealth(REPORT_HEALTH_GREEN);
        winDesktopCCS.setManagedActionSendAdminMail(false);

        winDesktopCCS.setPasscodePresent(BooleanParser.parseStringNumber(true));
        winDesktopCCS.setPasscodePresentActionDisallowEas(true);
        winDesktopCCS.setPasscodePresentActionDisallowNac(true);
        winDesktopCCS.setPasscodePresentActionReportHealth(REPORT_HEALTH_RED);
        winDesktopCCS.setPasscodePresentActionSendAdminMail(true);

        winDesktopCCS.setMinVersion("10.0");
        winDesktopCCS.setMinVersionActionDisallowEas(false);
        winDesktopCCS.setMinVersionActionDisallowNac(false);
        winDesktopCCS.setMinVersionActionReportHealth(REPORT_HEALTH_GREEN);
        winDesktopCCS.setMinVersionActionSendAdminMail(false);

        winDesktopCCS.setMaxVersion("---");
        winDesktopCCS.setMaxVersionActionDisallowEas(false);
        winDesktopCCS.setMaxVersionActionDisallowNac(false);
        winDesktopCCS.setMaxVersionActionReportHealth(REPORT_HEALTH_GREEN);
        winDesktopCCS.setMaxVersionActionSendAdminMail(false);

        winDesktopCCS.setMaxClientSyncGap(SYNC_GAP_1DAY.toString());
        winDesktopCCS.setMaxClientSyncGapActionDisallowEas(true);
        winDesktopCCS.setMaxClientSyncGapActionDisallowNac(true);
        winDesktopCCS.setMaxClientSyncGapActionReportHealth(REPORT_HEALTH_RED);
        winDesktopCCS.setMaxClientSyncGapActionSendAdminMail(true);

        winDesktopCCS.setEncryptionActive(BooleanParser.parseStringNumber(true));
        winDesktopCCS.setEncryptionActiveActionDisallowEas(true);
        winDesktopCCS.setEncryptionActiveActionDisallowNac(true);
        winDesktopCCS.setEncryptionActiveActionReportHealth(REPORT_HEALTH_RED);
        winDesktopCCS.setEncryptionActiveActionSendAdminMail(true);

        winDesktopCCS.setDefenderEnabled(BooleanParser.parseStringNumber(true));
        winDesktopCCS.setDefenderEnabledActionDisallowEas(true);
        winDesktopCCS.setDefenderEnabledActionDisallowNac(true);
        winDesktopCCS.setDefenderEnabledActionReportHealth(REPORT_HEALTH_RED);
        winDesktopCCS.setDefenderEnabledActionSendAdminMail(true);

        winDesktopCCS.setDefenderComputerStateClean(BooleanParser.parseStringNumber(true));
        winDesktopCCS.setDefenderComputerStateCleanActionDisallowEas(true);
        winDesktopCCS.setDefenderComputerStateCleanActionDisallowNac(true);
        winDesktopCCS.setDefenderComputerStateCleanActionReportHealth(REPORT_HEALTH_RED);
        winDesktopCCS.setDefenderComputerStateCleanActionSendAdminMail(true);

        winDesktopCCS.setDefenderSignatureUpToDate(BooleanParser.parseStringNumber(true));
        winDesktopCCS.setDefenderSignatureUpToDateActionDisallowEas(true);
        winDesktopCCS.setDefenderSignatureUpToDateActionDisallowNac(true);
        winDesktopCCS.setDefenderSignatureUpToDateActionReportHealth(REPORT_HEALTH_RED);
        winDesktopCCS.setDefenderSignatureUpToDateActionSendAdminMail(true);

        chromeCCS.setManaged(BooleanParser.parseStringNumber(true));
        chromeCCS.setManagedActionReportHealth(REPORT_HEALTH_GREEN);
        chromeCCS.setManagedActionSendAdminMail(false);

        chromeCCS.setMinVersion("---");
        chromeCCS.setMinVersionActionReportHealth(REPORT_HEALTH_GREEN);
        chromeCCS.setMinVersionActionSendAdminMail(false);

        chromeCCS.setMaxVersion("---");
        chromeCCS.setMaxVersionActionReportHealth(REPORT_HEALTH_GREEN);
        chromeCCS.setMaxVersionActionSendAdminMail(false);

        chromeCCS.setMaxExtensionSyncGap(SYNC_GAP_1DAY.toString());
        chromeCCS.setMaxExtensionSyncGapActionReportHealth(REPORT_HEALTH_RED);
        chromeCCS.setMaxExtensionSyncGapActionSendAdminMail(true);

        chromeCCS.setNonStoreAppsAllowed(BooleanParser.parseStringNumber(false));
        chromeCCS.setNonStoreAppsAllowedActionReportHealth(REPORT_HEALTH_RED);
        chromeCCS.setNonStoreAppsAllowedActionSendAdminMail(true);

        chromeCCS.setBlacklistedAppReputation(null);
        chromeCCS.setBlacklistedAppReputationActionReportHealth(REPORT_HEALTH_GREEN);
        chromeCCS.setBlacklistedAppReputationActionSendAdminMail(false);

        chromeCCS.setMandatoryAppReputation(null);
        chromeCCS.setMandatoryAppReputationActionReportHealth(REPORT_HEALTH_GREEN);
        chromeCCS.setMandatoryAppReputationActionSendAdminMail(false);

        // As in HIPAA, this is the only yellow row, and it sends admin mail.
        chromeCCS.setPolicyIntegrity(BooleanParser.parseStringNumber(true));
        chromeCCS.setPolicyIntegrityActionReportHealth(REPORT_HEALTH_YELLOW);
        chromeCCS.setPolicyIntegrityActionSendAdminMail(true);

        /*
         * Save the criterias of all platforms
         */

        boolean dalvavioContainerAvailable = CustomerUtils.isDalvavioContainerAvailable(customer);
        // The flags are computed the same way as in the HIPAA template: AFW is checked only when
        // the Dalvavio container check is false, and only Android gets the customer's SmSec
        // availability.
        boolean androidContainerAvailable = dalvavioContainerAvailable || CustomerUtils.isAfwConfigured(customer);
        androidCCS.saveCriterias(complianceCriteriaSet, androidContainerAvailable, CustomerUtils
                .isSmSecAvailable(customer),
                isCentral);
        iosCCS.saveCriterias(complianceCriteriaSet, dalvavioContainerAvailable, false, isCentral);
        // As in HIPAA, macOS receives the Dalvavio container flag.
        macOsCCS.saveCriterias(complianceCriteriaSet, dalvavioContainerAvailable, false, isCentral);
        winPhoneCCS.saveCriterias(complianceCriteriaSet, false, false, isCentral);
        winDesktopCCS.saveCriterias(complianceCriteriaSet, false, false, isCentral);
        chromeCCS.saveCriterias(complianceCriteriaSet, false, false, isCentral);

        // Runs after all six saves, because it only sees the criteria the set already holds.
        initDefaultViolationActionValues(isCentral, complianceCriteriaSet);

        return complianceCriteriaSet;
    }
}
