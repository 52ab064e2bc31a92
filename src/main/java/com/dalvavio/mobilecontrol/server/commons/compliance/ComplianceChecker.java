package com.dalvavio.mobilecontrol.server.commons.compliance;

import com.google.common.collect.Sets;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputation;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputationJson;
import com.dalvavio.mobilecontrol.server.commons.appreputation.AppReputationListJson;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
import com.dalvavio.mobilecontrol.server.commons.device.ComplianceViolationSeverity;
import com.dalvavio.mobilecontrol.server.commons.device.ContainerState;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DevicePropertyType;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.device.EASState;
import com.dalvavio.mobilecontrol.server.commons.device.ManagedState;
import com.dalvavio.mobilecontrol.server.commons.device.ManagementType;
import com.dalvavio.mobilecontrol.server.commons.device.NACState;
import com.dalvavio.mobilecontrol.server.commons.device.availableosupdates.AvailableOSUpdate;
import com.dalvavio.mobilecontrol.server.commons.device.complianceviolation.ComplianceViolation;
import com.dalvavio.mobilecontrol.server.commons.device.installedapp.AppSource;
import com.dalvavio.mobilecontrol.server.commons.device.installedapp.InstalledApp;
import com.dalvavio.mobilecontrol.server.commons.device.installedprofile.InstalledProfile;
import com.dalvavio.mobilecontrol.server.commons.device.scanresult.ScanResult;
import com.dalvavio.mobilecontrol.server.commons.device.scanresult.ThreatType;
import com.dalvavio.mobilecontrol.server.commons.exception.ComplianceCheckException;
import com.dalvavio.mobilecontrol.server.commons.exception.ComplianceCriterionCheckException;
import com.dalvavio.mobilecontrol.server.commons.exception.ParseException;
import com.dalvavio.mobilecontrol.server.commons.os.Os;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.MessageUtils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.math.NumberUtils;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;
import org.jboss.logging.Logger;

/**
 * Instances hold no per-device state: everything a check needs is passed in as arguments, apart
 * from the English MessageUtils used for violation info texts and the static dispatch table built
 * once per class load.
 */
public class ComplianceChecker {

    private static final Logger LOGGER = Logger.getLogger(ComplianceChecker.class);

    /**
     * Maps each criteria type to the single annotated check method that evaluates it. A type
     * without an entry yields null here, and checkComplianceCriterias then logs an error and skips
     * the criterion, leaving its existing violations untouched.
     */
    private static final Map<ComplianceCriteriaType, Method> CHECK_METHODS;

    /**
     * Info texts are resolved with a fixed English language tag, whatever the device or user
     * locale, and the resolved text is stored as the violation's info; per-item checks later
     * compare stored info strings, so changing wording changes matching.
     */
    private MessageUtils messageUtils = new MessageUtils(Locale.ENGLISH.toLanguageTag());

    static {
        // An EnumMap keyed by ComplianceCriteriaType keeps lookups cheap and iteration in enum
        // order; it is wrapped read-only below, so the table cannot change after class
        // initialisation.
        Map<ComplianceCriteriaType, Method> actualCheckMethods = new EnumMap<>(ComplianceCriteriaType.class);
        // getDeclaredMethods lists only methods declared in this class. A subclass override of an
        // annotated method is still reached, because Method.invoke dispatches virtually on the
        // instance, but an annotated method added only in a subclass is never registered.
        Method[] methods = ComplianceChecker.class.getDeclaredMethods();

        for (Method m : methods) {
            // The annotation is visible here only because CriteriaType has RUNTIME retention. If
            // two methods carry the same criteria type, the one iterated later replaces the
            // earlier, and getDeclaredMethods returns methods in no fixed order.
            CriteriaType complianceCriteriaType = m.getAnnotation(CriteriaType.class);
            if (complianceCriteriaType != null) {
                actualCheckMethods.put(complianceCriteriaType.complianceCriteriaType(), m);
            }
        }
        CHECK_METHODS = Collections.unmodifiableMap(actualCheckMethods);
    }

    /**
     * Runs a full compliance check and writes the outcome back onto the device: violation set,
     * compliant flag, severity, EAS, NAC and, for iOS and Android, container state, plus a
     * server-side timestamp property. isCentral selects which NAC state machine updateNacFlag
     * uses. The returned result tells the caller which violations were added or removed, which
     * task bundles and alerts to trigger and whether the compliance or container status flipped.
     */
    public ComplianceCheckerResult checkDevice(Device device, boolean isCentral) throws ComplianceCheckException {
        LOGGER.debug("checking compliance for device=\"" + device +
                "\"");

        // The device's own set is used and, when absent, created and attached first, so the
        // criterion methods, removeAll and addAll below all work on the same live set that the
        // device holds.
        Set<ComplianceViolation> violations = device.getComplianceViolations();
        if (violations == null) {
            violations = new HashSet<>();
            device.setComplianceViolations(violations);
        }

        // Captured before any change so the compliant/non-compliant transition can be detected
        // after the additions and removals are applied.
        int violationsBefore = violations.size();

        ComplianceCriteriaSet criteriaSet = DeviceUtils.getActiveComplianceCriteriaSet(device);

        try {

            ComplianceCheckerResult result;

            // When the platform is switched off in the criteria set, every current violation is
            // scheduled for removal, nothing is added and no task bundles run. An OS platform not
            // listed in isCheckForPlatformEnabled also lands here.
            if (!isCheckForPlatformEnabled(device.getOs(), criteriaSet)) {
                result = new ComplianceCheckerResult();
                result.setViolationsToRemove(new ArrayList<>(violations));
                result.setViolationsToAdd(Collections.emptyList());
                result.setTaskbundleIdToExecute(Sets.newHashSet());
                // In central mode "0" is passed on to updateNacFlag, which moves a device in the
                // yellow or red compliance state back to green.
                if (isCentral) {
                    result.setNacState("0");
                }
            } else {
                // Only the criteria of the active set are evaluated; the live violation set is
                // handed over so the check methods can reuse and update existing violations.
                result = checkComplianceCriterias(device, violations, criteriaSet.getComplianceCriterias());
            }

            // Removals are applied before additions, so the set ends up holding the new violations
            // even if an entry that compares equal was also listed for removal.
            violations.removeAll(result.getViolationsToRemove());
            violations.addAll(result.getViolationsToAdd());

            // The status-changed flag is raised only on a zero/non-zero transition. Example: 0
            // violations before and 2 after flags a change; 3 before and 1 after does not, since
            // the device stays non-compliant.
            if (violationsBefore == 0 && !violations.isEmpty()) {
                LOGGER.debug("compliance status changed to non-compliant, device=\"" + device + "\"");
                result.setComplianceStatusChanged(true);
            } else if (violationsBefore > 0 && violations.isEmpty()) {
                LOGGER.debug("compliance status changed to compliant, device=\"" + device + "\"");
                result.setComplianceStatusChanged(true);
            }

            LOGGER.debug("device has " + violations.size() + " violations");

            // Compliance is derived purely from whether any violation remains after the merge, not
            // from the severity value.
            device.setCompliant(violations.isEmpty());
            // For a disabled platform the severity is whatever the freshly created result holds,
            // since no criterion ran to set it.
            device.setComplianceViolationSeverity(result.getComplianceViolationSeverity());

            // The result carries deny flags while the update helpers take allow flags, hence the
            // negation here and for the container below.
            updateEasTrafficFlag(device, !result.isDenyEas());
            updateNacFlag(device, result.getNacState(), isCentral);

            // Container state is maintained only for iOS and Android devices; for other platforms
            // containerAccessStateChanged keeps the result's default.
            if (OsPlatform.ios.equals(device.getOs().getPlatform()) || OsPlatform.android.equals(device.getOs().getPlatform())) {
                boolean statusChanged = updateContainerFlag(device, !result.isDenyContainer());
                result.setContainerAccessStateChanged(statusChanged);
            }
            
            // Stored as epoch milliseconds in a server-typed property, recording the time of the
            // last completed check.
            device.setProperty("LastComplianceCheck", String.valueOf(System.currentTimeMillis()),
                    DevicePropertyType.server);

            device.setUpdatedBy("system");
            return result;
        } catch (Exception e) {
            throw new ComplianceCheckException("could not check device compliance, device=\"" + device + "\"", e);
        }
    }

    /**
     * Escalates severity monotonically across criteria: HIGH if already HIGH or the type is in the
     * high list, else MEDIUM if already MEDIUM or the type is in the medium list, else LOW.
     * Example: current MEDIUM and a high-list type gives HIGH; current COMPLIANT and a type in
     * neither list gives LOW, so one violated criterion always lifts COMPLIANT to at least LOW.
     */
    protected ComplianceViolationSeverity determineComplianceViolationSeverity(ComplianceCriteriaType violationType,
            ComplianceViolationSeverity currentSeverity) {

        if (ComplianceViolationSeverity.NOT_COMPLIANT_SEVERITY_HIGH.equals(currentSeverity) ||
                DeviceUtils.HIGH_SEVERITY_COMPLIANCE_VIOLATIONS.contains(violationType)) {
            return ComplianceViolationSeverity.NOT_COMPLIANT_SEVERITY_HIGH;
        }

        if (ComplianceViolationSeverity.NOT_COMPLIANT_SEVERITY_MEDIUM.equals(currentSeverity) ||
                DeviceUtils.MEDIUM_SEVERITY_COMPLIANCE_VIOLATIONS.contains(violationType)) {
            return ComplianceViolationSeverity.NOT_COMPLIANT_SEVERITY_MEDIUM;
        }

        return ComplianceViolationSeverity.NOT_COMPLIANT_SEVERITY_LOW;
    }

    /**
     * Evaluates every criterion for the device's platform and merges the per-criterion results.
     * Besides additions and removals it works out the task bundles to run and the alerts to
     * create; both depend on comparing violation action values before and after the loop, which is
     * why the two snapshots below are taken first.
     */
    protected ComplianceCheckerResult checkComplianceCriterias(Device device,
            Set<ComplianceViolation> existingViolations, Set<ComplianceCriteria> criterias) {

        LOGGER.debug("Existing violations: " + existingViolations);
        // Types that were already violated before this run; getTaskBundlesToExecute uses them to
        // avoid re-running a task bundle for a type that already had a violation.
        Set<ComplianceCriteriaType> existingViolationTypes = existingViolations.stream()
                .map(violation -> violation.getType())
                .collect(Collectors.toSet());
        
        // Must run before the loop, because setComplianceActionForViolation overwrites each
        // violation's stored task bundle value with the criterion's current one, after which no
        // change could be detected.
        Set<Long> violationIdsWithUnexecutedTaskAction = resolveTaskbundleIdsWhereActionHasChanged(existingViolations, criterias);
        LOGGER.debug("Found violations taskbundle not executed: " + violationIdsWithUnexecutedTaskAction);
        
        // Snapshot of violations whose email-admin flag is null or false before the loop. After
        // the loop, resolveAlertsToCreate reports those the loop switched to true, so an alert
        // fires once when the flag first turns on.
        Set<Long> violationIdsWithUncreatedAlert = existingViolations.stream().filter(
                cv -> cv.getActionEmailAdmin() == null || !cv.getActionEmailAdmin())
                .map(cv -> cv.getComplianceViolationId()).collect(Collectors.toSet());
        LOGGER.debug("Found violations alert not created: " + violationIdsWithUncreatedAlert);
        
        ComplianceCheckerResult result = new ComplianceCheckerResult();

        List<ComplianceViolation> violationsToAdd = new ArrayList<>();
        List<ComplianceViolation> violationsToRemove = new ArrayList<>();

        // Starts at COMPLIANT and is raised through determineComplianceViolationSeverity for every
        // criterion reported as violated.
        ComplianceViolationSeverity complianceViolationSeverity =
                ComplianceViolationSeverity.COMPLIANT;

        // Enrollment modes that allow only a subset of criteria; incompatible criteria are skipped
        // below and their violations removed.
        boolean containerOnlyManaged =
                DeviceUtils.isDalvavioContainerOnlyEnrolled(device);
        
        boolean smsecOnlyManaged = DeviceUtils.isSmSecOnlyEnrolled(device);

        for (ComplianceCriteria criterion : criterias) {

            // Criteria for other platforms are ignored entirely, and their existing violations are
            // neither evaluated nor removed here.
            if (!criterion.getPlatform().equals(device.getOs().getPlatform())) {
                continue;
            }

            // Lookup by criteria key in the table built at class load.
            Method m = CHECK_METHODS.get(criterion.getCriteriaKey());

            if (m == null) {
                LOGGER.error("could not find compliance check criterion method for criteria key=\"" +
                        criterion.getCriteriaKey() + "\"");
                continue;
            }

            // Each branch pairs a platform with an enrollment mode and asks the criteria type
            // whether it is compatible with that mode; the first match decides and the rest are
            // not tested.
            boolean shouldBeSkipped = false;

            if (device.getOs().isAndroidPlatform() && containerOnlyManaged &&
                    !criterion.getCriteriaKey().isContainerOnlyModeCompatibleAndroid()) {
                /*
                 * remove violations for non compatible criteria that may exist
                 */
                shouldBeSkipped = true;
            } else if (device.getOs().isAndroidPlatform() && smsecOnlyManaged &&
                    !criterion.getCriteriaKey().isSmsecOnlyModeCompatibleAndroid()) {
                /*
                 * remove violations for non compatible criteria that may exist
                 */
                shouldBeSkipped = true;
            } else if (device.getOs().isIosPlatform() && containerOnlyManaged &&
                    !criterion.getCriteriaKey().isContainerOnlyModeCompatibleIos()) {
                // Same rule as the Android branches, applied to iOS container-only enrollment.
                shouldBeSkipped = true;
            } else if (device.getOs().isIosPlatform() && smsecOnlyManaged &&
                    !criterion.getCriteriaKey().isSmsecOnlyModeCompatibleIos()) {
                // Same rule as the Android branches, applied to iOS SmSec-only enrollment.
                shouldBeSkipped = true;
            }

            // A skipped criterion is not evaluated, but any violation already stored for its type
            // is removed so the device does not keep violations it can no longer be checked for.
            if (shouldBeSkipped) {

                List<ComplianceViolation> toRemove = existingViolations.stream()
                                                                       .filter(oldViolation -> oldViolation.getType()
                                                                                                           .equals(criterion.getCriteriaKey()))
                                                                       .collect(Collectors.toList());

                violationsToRemove.addAll(toRemove);

                continue;
            }
            
            
            
            // On unmanaged devices only general_managed is evaluated; every other criterion falls
            // through to the removal branch below.
            if(ManagedState.managed.equals(device.getManagedState()) || 
               criterion.getCriteriaKey().equals(ComplianceCriteriaType.general_managed)) {
                
                try {
                    // The method is called with the criterion, device and live violation set.
                    // Exceptions thrown inside it, including ComplianceCriterionCheckException and
                    // runtime ones such as NumberFormatException, arrive wrapped in
                    // InvocationTargetException and are caught below.
                    ComplianceCriterionCheckResult criterionCheckResult = (ComplianceCriterionCheckResult)m.invoke(this,
                            criterion, device, existingViolations);

                    violationsToAdd.addAll(criterionCheckResult.getViolationsToAdd());
                    violationsToRemove.addAll(criterionCheckResult.getViolationsToRemove());

                    // The deny and notify flags of each criterion are fed into the overall result
                    // through its update methods, while the NAC state is set from the criterion
                    // result directly.
                    result.updateDenyContainerValue(criterionCheckResult.isDenyContainer());
                    result.updateDenyEasValue(criterionCheckResult.isDenyEas());
                    result.setNacState(criterionCheckResult.getNacState());
                    result.updateNotifyAdminValue(criterionCheckResult.isNotifyAdmin());

                    // Severity changes only when the criterion reports a violation; a criterion
                    // that merely removes old violations leaves it as it is.
                    if (criterionCheckResult.isCriterionViolated()) {
                        complianceViolationSeverity = determineComplianceViolationSeverity(criterion.getCriteriaKey(),
                                complianceViolationSeverity);
                    }
                } catch (ReflectiveOperationException e) {
                    LOGGER.error("could not check compliance criterion=\"" + criterion.getCriteriaKey() +
                            "\" for device=\"" + device + "\"", e);
                }                
            } else {
                
                //In an unmanaged device, remove all violations except general_managed
                List<ComplianceViolation> toRemove = existingViolations.stream()
                                                                       .filter(oldViolation -> oldViolation.getType()
                                                                                                           .equals(criterion.getCriteriaKey()))
                                                                       .collect(Collectors.toList());

                violationsToRemove.addAll(toRemove);
                
            }
            

        }

        // The lists collected over all criteria become the result's add and remove lists, read
        // back by checkDevice.
        result.setComplianceViolationSeverity(complianceViolationSeverity);
        result.setViolationsToAdd(violationsToAdd);
        result.setViolationsToRemove(violationsToRemove);

        // Ids of violations being removed; they exclude those violations from task bundle
        // re-execution and alert creation.
        Set<Long> violationIdsToRemove = violationsToRemove.stream().map(cv -> cv.getComplianceViolationId()).collect(Collectors.toSet());

        // Task bundles for existing violations whose configured bundle appeared or changed in this
        // run.
        Set<Long> taskbundleIdsToExecutes = determineNotExecutedTaskBundleIds(device, violationIdsWithUnexecutedTaskAction, violationIdsToRemove);

        // Adds bundles for newly created violations; because the target is a set, one bundle id
        // reached both ways runs once. Example: an existing violation changed to bundle 7 and a
        // new violation also on 7 give the single id 7.
        taskbundleIdsToExecutes.addAll(getTaskBundlesToExecute(result.getViolationsToAdd(), existingViolationTypes));

        result.setTaskbundleIdToExecute(taskbundleIdsToExecutes);
        
        // Alerts are only for existing violations whose email-admin flag was switched on during
        // this run and which are not being removed.
        result.setAlertsToCreate(resolveAlertsToCreate(device, violationIdsWithUncreatedAlert, violationIdsToRemove));
        
        return result;
    }

    /**
     * Walks the device's current violation set, which at this point still holds only the
     * pre-existing violations, since checkDevice applies the additions later. Example: a violation
     * with email flag false before the loop, switched to true by setComplianceActionForViolation,
     * and not removed, is returned; one already true before the loop is not in the snapshot and is
     * skipped.
     */
    List<ComplianceViolation> resolveAlertsToCreate(Device device, Set<Long> violationIdsWithUncreatedAlert, Set<Long> violationIdsToRemove){
        List<ComplianceViolation> violationsToCreateAlert = new ArrayList<>();

        for(ComplianceViolation violation : device.getComplianceViolations()) {
            
            boolean violationHasUncreatedAlert = violationIdsWithUncreatedAlert.contains(violation.getComplianceViolationId());
            // A null flag counts as false.
            boolean valueChangedToTrue = violation.getActionEmailAdmin() == null ? false : violation.getActionEmailAdmin();
            boolean violationNotRemoved = !violationIdsToRemove.contains(violation.getComplianceViolationId());
            
            if(violationHasUncreatedAlert && valueChangedToTrue && violationNotRemoved) {
                violationsToCreateAlert.add(violation);
            }
        }
        
        return violationsToCreateAlert;
    }
    
    /**
     * Returns ids of existing violations that should run a task bundle because the criterion's
     * bundle value is new or different. Example: stored null and criterion value "15" gives the
     * id; stored "12" and criterion "15" gives the id; stored "12" and no bundle configured
     * changes the value but is not numeric, so it is left out; stored "15" and criterion "15" is
     * unchanged and left out.
     */
    Set<Long> resolveTaskbundleIdsWhereActionHasChanged(Set<ComplianceViolation> existingViolations,
            Set<ComplianceCriteria> criterias) {

        Set<Long> violationsWithNotExecutedTaskActions = new HashSet<>();
        
        for(ComplianceViolation violation : existingViolations) {
            
            // Null when no criterion of this type and platform configures a task bundle transfer.
            String newTaskBundleAction = getTaskBundleActionForViolation(violation, criterias);
            
            // First-time case: nothing stored yet and the criterion now supplies a numeric value.
            boolean taskBundleNotExecuted = violation.getActionTransferTaskBundle() == null && NumberUtils.isCreatable(newTaskBundleAction);
            // Change case: a value was stored and the criterion now supplies something different,
            // including null.
            boolean actionChanged = violation.getActionTransferTaskBundle() != null && !violation.getActionTransferTaskBundle().equals(newTaskBundleAction);
            if( taskBundleNotExecuted || actionChanged) {
                // Only a numeric new value is worth executing, which filters out removed or
                // non-numeric bundle settings.
                if(NumberUtils.isCreatable(newTaskBundleAction)) {
                    violationsWithNotExecutedTaskActions.add(violation.getComplianceViolationId());
                }
            }
            
        }

        
        
        return violationsWithNotExecutedTaskActions;
    }
    
    /**
     * Finds the criterion with the violation's type and the platform of the violation's device
     * that has a transfer_taskbundle action, and returns that action's value. If several match,
     * the set's iteration order decides which comes first.
     */
    String getTaskBundleActionForViolation(ComplianceViolation complianceViolation, Set<ComplianceCriteria> criterias) {

        Optional<String> taskbundleAction = 
                criterias.stream()
                    .filter(cc -> cc.getCriteriaKey().equals(complianceViolation.getType()))
                    .filter(cc -> cc.getPlatform().equals(complianceViolation.getDevice().getOs().getPlatform()))
                    .filter(cc -> cc.getComplianceViolationAction(ComplianceCriteriaAction.transfer_taskbundle) != null)
                    .map(cc -> cc.getComplianceViolationAction(ComplianceCriteriaAction.transfer_taskbundle).getValue())
                    .findFirst();
        
        if(taskbundleAction.isPresent()) {
            return taskbundleAction.get();
        } else {
            return null;
        }
    }
    
    /**
     * Reads each violation's stored bundle value after the criterion loop, when
     * setComplianceActionForViolation has already written the criterion's current value. So a
     * violation flagged by resolveTaskbundleIdsWhereActionHasChanged yields its new bundle id
     * unless it is being removed.
     */
    Set<Long> determineNotExecutedTaskBundleIds(Device device,
            Set<Long> comlianceViolationIdsWithUnexecutedTaskAction, Set<Long> violationIdsToRemove) {

        Set<Long> taskbundleIdsToExecutes = new HashSet<>();
        
        for(ComplianceViolation complianceViolation : device.getComplianceViolations()) {
            // The numeric check guards the conversion below, since the stored value is free text.
            if(comlianceViolationIdsWithUnexecutedTaskAction.contains(complianceViolation.getComplianceViolationId()) &&
               !violationIdsToRemove.contains(complianceViolation.getComplianceViolationId()) &&
               NumberUtils.isCreatable(complianceViolation.getActionTransferTaskBundle())) {
                taskbundleIdsToExecutes.add(Long.valueOf(complianceViolation.getActionTransferTaskBundle()));
            }            
        }
        
        
        return taskbundleIdsToExecutes;
    }
    
    /**
     * Collects task bundle ids for newly added violations whose type had no violation before this
     * run and whose bundle value is numeric. Example: two new blacklisted-app violations of the
     * same type, both with bundle "42", produce 42 once, because the first adds its type to
     * existingViolationTypes and the second is then skipped.
     */
    protected List<Long> getTaskBundlesToExecute(
            Collection<ComplianceViolation> violationsToAdd, Set<ComplianceCriteriaType> existingViolationTypes) {
        LOGGER.debug("getTaskBundlesToExecute");
        List<Long> taskbundleIdsToExecutes = new ArrayList<>();
        for (ComplianceViolation violation : violationsToAdd) {
        	// look only to the new violations that require action
            if (existingViolationTypes.contains(violation.getType()) ||
                    !NumberUtils.isCreatable(violation.getActionTransferTaskBundle())) {
                continue;
            }
                
            taskbundleIdsToExecutes
                    .add(Long.valueOf(NumberUtils.toLong(violation.getActionTransferTaskBundle())));

            // don't run the same action repeatedly
            existingViolationTypes.add(violation.getType());
            LOGGER.info("violation \"" + violation.getType() +
                    "\" requires action task bundle transfer for " + violation.getDevice());
        }
        return taskbundleIdsToExecutes;
    }

    /**
     * Compares the device OS version against the configured minimum using Maven version ordering
     * after stripping spaces, so components compare numerically: device "14.2" against minimum
     * "14.10" gives a negative result and a violation with info "14.2 < 14.10", built from the
     * unstripped strings.
     */
    @CriteriaType(complianceCriteriaType = ComplianceCriteriaType.general_min_osversion)
    protected ComplianceCriterionCheckResult checkCriterionGeneralMinOsVersion(ComplianceCriteria criterion,
            Device device, Set<ComplianceViolation> oldViolations) throws ComplianceCriterionCheckException {

        DefaultArtifactVersion actualVersion =
                new DefaultArtifactVersion(device.getOs().getVersion().replaceAll(" ", ""));
        DefaultArtifactVersion minVersion =
                new DefaultArtifactVersion(criterion.getValue().replaceAll(" ", ""));

        boolean criterionViolated = false;

        // A configured value reading "---" turns the comparison off, and the criterion is then
        // never violated.
        if (!"---".equals(minVersion.toString())) {
            int result = actualVersion.compareTo(minVersion);
            criterionViolated = result < 0;
        }

        if (criterionViolated) {

            return handleRuleIsViolated(criterion, oldViolations, device,
                    device.getOs().getVersion() + " < " + criterion.getValue());

        }
        return handleRuleNotViolated(criterion.getCriteriaKey(), oldViolations);
    }

    /**
     * Mirror of the minimum check: a device version ordering above the configured maximum is a
     * violation, and "---" turns the check off.
     */
    @CriteriaType(complianceCriteriaType = ComplianceCriteriaType.general_max_osversion)
    protected ComplianceCriterionCheckResult checkCriterionGeneralMaxOsVersion(ComplianceCriteria criterion,
            Device device, Set<ComplianceViolation> oldViolations) throws ComplianceCriterionCheckException {

        DefaultArtifactVersion actualVersion =
                new DefaultArtifactVersion(device.getOs().getVersion().replaceAll(" ", ""));
        DefaultArtifactVersion maxVersion =
                new DefaultArtifactVersion(criterion.getValue().replaceAll(" ", ""));

        boolean criterionViolated = false;

        if (!"---".equals(maxVersion.toString())) {
            int result = actualVersion.compareTo(maxVersion);
            // Only a strictly greater device version violates; equal versions are compliant.
            if (criterion.getValue() != null && result > 0) {
                criterionViolated = true;
            }
        }

        if (criterionViolated) {

            return handleRuleIsViolated(criterion, oldViolations, device,
                    device.getOs()
                          .getVersion() +
                    " > " + criterion.getValue());

        }
        return handleRuleNotViolated(criterion.getCriteriaKey(), oldViolations);
    }

    /**
     * Reads the client app version from the "smc_app.version" device property. A blank criterion
     * value or a missing property means compliant, and any parsing failure is logged and also
     * treated as compliant.
     */
    @CriteriaType(complianceCriteriaType = ComplianceCriteriaType.general_min_clientversion)
    protected ComplianceCriterionCheckResult checkCriterionGeneralMinClientVersion(ComplianceCriteria criterion,
            Device device, Set<ComplianceViolation> oldViolations) throws ComplianceCriterionCheckException {

        String clientVersion = device.getPropertyValue("smc_app.version");

        boolean criterionViolated = false;

        if (StringUtils.isNotBlank(criterion.getValue()) && clientVersion != null) {
            try {
                DefaultArtifactVersion actualVersion = new DefaultArtifactVersion(clientVersion.replaceAll(" ", ""));
                DefaultArtifactVersion minVersion = new DefaultArtifactVersion(criterion.getValue().replaceAll(" ", ""));
                if (actualVersion.compareTo(minVersion) < 0) {
                    criterionViolated = true;
                }
            } catch (Exception e) {
                LOGGER.error("Could not parse saved minimum client Version: " + clientVersion +
                        ". Not allowed symbols in use? " + e);
            }
        }

        if (criterionViolated) {

            return handleRuleIsViolated(criterion, oldViolations, device,
                    clientVersion +
                    " < " + criterion.getValue());

        }
        return handleRuleNotViolated(criterion.getCriteriaKey(), oldViolations);
    }

    /**
     * Same rule as the client version check, applied to the "chrome_extension_app.version"
     * property.
     */
    @CriteriaType(complianceCriteriaType = ComplianceCriteriaType.chrome_min_extension_version)
    protected ComplianceCriterionCheckResult checkCriterionChromeMinExtensionVersion(ComplianceCriteria criterion,
            Device device, Set<ComplianceViolation> oldViolations) throws ComplianceCriterionCheckException {

        String extensionVersion = device.getPropertyValue("chrome_extension_app.version");

        boolean criterionViolated = false;

        if (StringUtils.isNotBlank(criterion.getValue()) && extensionVersion != null) {
            try {
                DefaultArtifactVersion actualVersion = new DefaultArtifactVersion(extensionVersion.replaceAll(" ", ""));
                DefaultArtifactVersion minVersion = new DefaultArtifactVersion(criterion.getValue().replaceAll(" ", ""));
                if (actualVersion.compareTo(minVersion) < 0) {
                    criterionViolated = true;
                }
            } catch (Exception e) {
                LOGGER.error("Could not parse saved minimum extension version: " + extensionVersion +
                        ". Not allowed symbols in use? " + e);
            }
        }

        if (criterionViolated) {

            return handleRuleIsViolated(criterion, oldViolations, device,
                    extensionVersion +
                    " < " + criterion.getValue());

        }
        return handleRuleNotViolated(criterion.getCriteriaKey(), oldViolations);
    }

    /**
     * Flags a device whose last sync is older than the configured gap in milliseconds. Example: a
     * gap of 86400000 (one day) and a last sync two days ago gives now minus lastSync of about
     * 172800000, which exceeds the gap, so it is violated with info "> " plus the duration text.
     */
    @CriteriaType(complianceCriteriaType = ComplianceCriteriaType.general_max_client_sync_gap)
    protected ComplianceCriterionCheckResult checkCriterionGeneralMaxClientSyncGap(ComplianceCriteria criterion,
            Device device, Set<ComplianceViolation> oldViolations) throws ComplianceCriterionCheckException {

        // An empty or non-numeric value becomes -1, which turns the check off; a configured -1
        // does the same.
        long maxDiff = NumberUtils.toLong(criterion.getValue(), -1);

        Date lastSyncDate;
        // iOS, Windows Phone, Windows desktop and macOS are judged by the native sync date; every
        // other platform by the app sync date.
        if (device.getOs().isIosPlatform() ||
                device.getOs().isWinPhonePlatform() ||
                device.getOs().isWinDesktopPlatform() ||
                device.getOs().isMacOsPlatform()) {
            lastSyncDate = device.getLastNativeSyncDate();
        } else {
            lastSyncDate = device.getLastAppSyncDate();
        }

        // A missing sync date becomes 0, so now minus 0 exceeds any realistic gap and a device
        // that never synced is reported as violated.
        long lastSync = 0;

        if (lastSyncDate != null) {
            lastSync = lastSyncDate.getTime();
        }

        if (maxDiff != -1 && System.currentTimeMillis() - lastSync > maxDiff) {

            String infoMsg;

            // A zero timestamp gets a dedicated "no initial sync" info text instead of a duration.
            if (lastSync == 0) {
                infoMsg = messageUtils.getLocalizedMessage("compliance_violation_info_no_initial_sync");
            } else {
                // The info shows the configured limit rather than the actual gap, so it stays the
                // same between runs.
                infoMsg = "> " + millisecondsToDescription(maxDiff);
            }

            return handleRuleIsViolated(criterion,
                    oldViolations, device, infoMsg);
        }

        return handleRuleNotViolated(criterion.getCriteriaKey(),
                oldViolations);

    }

    /**
     * Same gap rule, but the last sync time comes from the "chrome_extension_app.last_sync"
     * property, read as an epoch-millisecond string.
     */
    @CriteriaType(complianceCriteriaType = ComplianceCriteriaType.chrome_max_extension_sync_gap)
    protected ComplianceCriterionCheckResult checkCriterionChromeMaxExtensionSyncGap(ComplianceCriteria criterion,
            Device device, Set<ComplianceViolation> oldViolations) throws ComplianceCriterionCheckException {

        long maxDiff = NumberUtils.toLong(criterion.getValue(), -1);

        long lastSync = 0;

        String lastSyncValue = device.getPropertyValue("chrome_extension_app.last_sync");
        // An empty or unparseable property keeps lastSync at 0, which the gap test treats as never
        // synced.
        if (!StringUtils.isEmpty(lastSyncValue)) {
            try {
                lastSync = Long.parseLong(lastSyncValue);
            } catch (Exception e) {
                LOGGER.error("Could not parse saved last extension sync date: " +
                        lastSyncValue + ". " + e);
                lastSync = 0;
            }
        }

        if (maxDiff != -1 && System.currentTimeMillis() - lastSync > maxDiff) {

            String infoMsg;

            if (lastSync == 0) {
                infoMsg = messageUtils.getLocalizedMessage("compliance_violation_info_no_initial_sync");
            } else {
                infoMsg = "> " + millisecondsToDescription(maxDiff);
            }

            return handleRuleIsViolated(criterion,
                    oldViolations, device, infoMsg);
        }

        return handleRuleNotViolated(criterion.getCriteriaKey(),
                oldViolations);
    }

    /**
     * Reconciles one violation per forbidden app with the old violations of this criterion type,
     * keyed by info text. Each app becomes "Name (identifier)", or just the name when the
     * identifier is blank; old violations of the type whose info is not in the new list are
     * removed, matching ones are reused and the rest are created. Passing an empty list therefore
     * clears every violation of the type.
     */
    protected ComplianceCriterionCheckResult handleForbiddenAppsResult(List<InstalledApp> forbiddenApps,
            ComplianceCriteria criterion,
            Set<ComplianceViolation> oldViolations, Device device) {
        ComplianceCriterionCheckResult criterionResult = new ComplianceCriterionCheckResult(!forbiddenApps.isEmpty());

        List<String> forbiddenAppsInfo = new ArrayList<>();
        for (InstalledApp forbiddenApp : forbiddenApps) {
            // The info string is the matching key across runs, so it must be built the same way
            // each time or old violations would be dropped and recreated.
            if (StringUtils.isNotBlank(forbiddenApp.getIdentifier())) {
                forbiddenAppsInfo.add(forbiddenApp.getName() + " (" + forbiddenApp.getIdentifier() + ")");
            } else {
                forbiddenAppsInfo.add(forbiddenApp.getName());
            }
        }

        Predicate<ComplianceViolation> matchingTypePredicate = v -> v.getType().equals(criterion.getCriteriaKey());
        Predicate<ComplianceViolation> notInForbiddenAppInfoPredicate = v -> !forbiddenAppsInfo.contains(v.getInfo());
        Predicate<ComplianceViolation> discardedPredicate = matchingTypePredicate.and(notInForbiddenAppInfoPredicate);

        // Stale entries: same type but the app is no longer forbidden, for example after
        // uninstalling it.
        List<ComplianceViolation> discardedViolations = oldViolations.stream().filter(discardedPredicate)
                .collect(Collectors.toList());
        criterionResult.addViolationsToRemove(discardedViolations);

        for (String appInfo : forbiddenAppsInfo) {

            Predicate<ComplianceViolation> infoEqualPredicate = v -> appInfo.equals(v.getInfo());
            Predicate<ComplianceViolation> matchingEntryPredicate = matchingTypePredicate.and(infoEqualPredicate);

            // An existing violation with the same info is reused so its id and stored actions
            // persist across runs.
            Optional<ComplianceViolation> matchingViolation = oldViolations.stream().filter(matchingEntryPredicate)
                    .findFirst();

            ComplianceViolation violation;

            if (!matchingViolation.isPresent()) {
                violation = new ComplianceViolation(device, criterion.getCriteriaKey(), appInfo);
                criterionResult.addViolationToAdd(violation);
            } else {
                violation = matchingViolation.get();
            }

            // Applied to reused and new violations alike, so changes to the criterion's actions
            // reach existing violations too.
            setComplianceActionForViolation(violation, criterionResult, criterion);
        }
        return criterionResult;
    }

    /**
     * Flags installed apps whose identifier, compared in lower case, appears in the criterion's
     * decoded blacklist. Example: a blacklist entry "Com.Example.Game" matches an installed app
     * with identifier "com.example.game".
     */
    @CriteriaType(complianceCriteriaType = ComplianceCriteriaType.general_blacklisted_apps)
    protected ComplianceCriterionCheckResult checkCriterionGeneralBlacklistedApps(ComplianceCriteria criterion,
            Device device, Set<ComplianceViolation> oldViolations) throws ComplianceCriterionCheckException {

        // User-enrolled iOS devices are checked with an empty list, which clears any existing
        // violations of this type instead of reporting apps.
        if (ManagementType.IOS_USER_ENROLLED.equals(device.getManagementType())) {
            return handleForbiddenAppsResult(Collections.emptyList(), criterion, oldViolations, device);
        }

        List<AppReputationJson> blackList = parseAppReputation(criterion);

        Set<String> blackListSet = new HashSet<>(blackList.size());

        // Entries with a blank identifier cannot match and are dropped.
        for (AppReputationJson whiteListedApp : blackList) {
            if (StringUtils.isNotBlank(whiteListedApp.getIdentifier())) {
                blackListSet.add(whiteListedApp.getIdentifier().toLowerCase());
            }
        }

        Predicate<InstalledApp> inBlackList = ia -> blackListSet.contains(ia.getIdentifierLowerCase());

        List<InstalledApp> forbiddenApps = device.getInstalledApps().stream().filter(inBlackList)
                .collect(Collectors.toList());

        return handleForbiddenAppsResult(forbiddenApps, criterion, oldViolations, device);
    }

    /**
     * Flags installed apps whose identifier, in lower case, is not on the decoded whitelist,
     * excluding apps whose status is "system" or "containerNonRemovable" in any case.
     */
    @CriteriaType(complianceCriteriaType = ComplianceCriteriaType.general_whitelisted_apps)
    protected ComplianceCriterionCheckResult checkCriterionGeneralWhitelistedApps(ComplianceCriteria criterion,
            Device device, Set<ComplianceViolation> oldViolations) throws ComplianceCriterionCheckException {

        if (ManagementType.IOS_USER_ENROLLED.equals(device.getManagementType())) {
            return handleForbiddenAppsResult(Collections.emptyList(), criterion, oldViolations, device);
        }

        List<InstalledApp> forbiddenApps;

        // No app reputation at all means nothing is forbidden. A reputation whose list is empty
        // yields an empty whitelist instead, so every non-exempt installed app is reported.
        if (criterion.getAppReputation() == null) {
            forbiddenApps = Collections.emptyList();
        } else {

            List<AppReputationJson> whiteList = parseAppReputation(criterion);

            Set<String> whiteListSet = new HashSet<>(whiteList.size());

            for (AppReputationJson whiteListedApp : whiteList) {
                if (StringUtils.isNotBlank(whiteListedApp.getIdentifier())) {
                    whiteListSet.add(whiteListedApp.getIdentifier().toLowerCase());
                }
            }

            // The two status predicates together exempt apps with status "system" or
            // "containerNonRemovable", compared case-insensitively.
            Predicate<InstalledApp> notContainerPredicate = ia -> !"system".equalsIgnoreCase(ia.getStatus());
            Predicate<InstalledApp> notSystemPredicate = ia -> !"containerNonRemovable".equalsIgnoreCase(ia.getStatus());
            Predicate<InstalledApp> notInWhiteList = ia -> !whiteListSet.contains(ia.getIdentifierLowerCase());

            Predicate<InstalledApp> forbiddenPredicate = notInWhiteList
                    .and(notContainerPredicate.and(notSystemPredicate));

            forbiddenApps = device.getInstalledApps().stream().filter(forbiddenPredicate)
                    .collect(Collectors.toList());
        }

        return handleForbiddenAppsResult(forbiddenApps, criterion, oldViolations, device);
    }

    /**
     * Flags each mandatory app from the decoded list that is not installed, one violation per
     * missing app keyed by "Name (identifier)", reconciled with old violations the same way as
     * forbidden apps.
     */
    @CriteriaType(complianceCriteriaType = ComplianceCriteriaType.general_mandatory_apps)
    protected ComplianceCriterionCheckResult checkCriterionGeneralMandatoryApps(ComplianceCriteria criterion,
            Device device, Set<ComplianceViolation> oldViolations) throws ComplianceCriterionCheckException {

        ComplianceCriterionCheckResult criterionResult = new ComplianceCriterionCheckResult(false);

        List<AppReputationJson> mandatoryList = parseAppReputation(criterion);

        // Keyed by lower-cased identifier, so list entries that differ only in case collapse into
        // one, with the later entry's name kept.
        Map<String, String> mandatoryAppsNotFound = new HashMap<>(mandatoryList.size());

        for (AppReputationJson app : mandatoryList) {
            if (StringUtils.isNotBlank(app.getIdentifier())) {
                mandatoryAppsNotFound.put(app.getIdentifier().toLowerCase(),
                        app.getName() + " (" + app.getIdentifier() + ")");
            }
        }

        // Installed apps are matched case-insensitively, and whatever is left in the map is
        // missing.
        for (InstalledApp installedApp : device.getInstalledApps()) {
            if (StringUtils.isNotBlank(installedApp.getIdentifier())) {
                mandatoryAppsNotFound.remove(installedApp.getIdentifier().toLowerCase());
            }
        }

        // Violated as soon as at least one mandatory app is missing.
        criterionResult.setCriterionViolated(!mandatoryAppsNotFound.isEmpty());

        Predicate<ComplianceViolation> matchingTypePredicate = v -> v.getType().equals(criterion.getCriteriaKey());
        Predicate<ComplianceViolation> notInMandatoryAppInfoPredicate =
                v -> !mandatoryAppsNotFound.values().contains(v.getInfo());
        Predicate<ComplianceViolation> discardedPredicate = matchingTypePredicate.and(notInMandatoryAppInfoPredicate);

        // Old violations of this type for apps that are now installed, or no longer mandatory, are
        // removed.
        List<ComplianceViolation> discardedViolations = oldViolations.stream().filter(discardedPredicate)
                .collect(Collectors.toList());
        criterionResult.addViolationsToRemove(discardedViolations);

        for (String appInfo : mandatoryAppsNotFound.values()) {

            Predicate<ComplianceViolation> infoEqualPredicate = v -> appInfo.equals(v.getInfo());
            Predicate<ComplianceViolation> matchingEntryPredicate = matchingTypePredicate.and(infoEqualPredicate);

            Optional<ComplianceViolation> matchingViolation = oldViolations.stream().filter(matchingEntryPredicate)
                    .findFirst();

            ComplianceViolation violation;

            if (!matchingViolation.isPresent()) {
                violation = new ComplianceViolation(device, criterion.getCriteriaKey(), appInfo);
                criterionResult.addViolationToAdd(violation);
            } else {
                violation = matchingViolation.get();
            }

            setComplianceActionForViolation(violation, criterionResult, criterion);
        }
        return criterionResult;
    }

    /**
     * A criterion value that parses as true allows roaming. Otherwise a device reporting data
     * roaming as true is violated; an unknown (null) roaming state is compliant, and Windows Phone
     * devices are never checked.
     */
    @CriteriaType(complianceCriteriaType = ComplianceCriteriaType.general_data_roaming_enabled)
    protected ComplianceCriterionCheckResult checkCriterionGeneralDataRoamingEnabled(ComplianceCriteria criterion,
            Device device,
            Set<ComplianceViolation> oldViolations) throws ComplianceCriterionCheckException {

        boolean criterionViolated = false;
        if (!OsPlatform.windowsphone.equals(device.getOs().getPlatform())) {
            Boolean roamingEnabled = DeviceUtils.isDataRoamingEnabled(device);

            if (!BooleanParser.isValueTrue(criterion.getValue())) {
                if (roamingEnabled != null && roamingEnabled) {
                    criterionViolated = true;
                }
            }
        }

        if (criterionViolated) {

            return handleRuleIsViolated(criterion, oldViolations, device,
                    messageUtils.getLocalizedMessage("compliance_violation_info_data_roaming_enabled"));
        }
        return handleRuleNotViolated(criterion.getCriteriaKey(), oldViolations);

    }

    /**
     * Only Chrome devices are checked; a "device.policy.mismatch.detected" property that parses as
     * true is a violation, and every other platform is compliant.
     */
    @CriteriaType(complianceCriteriaType = ComplianceCriteriaType.general_policy_integrity)
    protected ComplianceCriterionCheckResult checkCriterionGeneralPolicyIntegrity(ComplianceCriteria criterion,
            Device device, Set<ComplianceViolation> oldViolations) throws ComplianceCriterionCheckException {

        boolean criterionViolated = false;
        if (OsPlatform.chrome.equals(device.getOs().getPlatform())) {
            Boolean mismatchDetected = BooleanParser.isValueTrue(
                    device.getPropertyValue("device.policy.mismatch.detected"));

            if (mismatchDetected) {
                criterionViolated = true;
            }
        }

        if (criterionViolated) {
            return handleRuleIsViolated(criterion, oldViolations, device,
                    messageUtils.getLocalizedMessage("compliance_violation_info_policy_integrity"));
        } else {
            return handleRuleNotViolated(criterion.getCriteriaKey(), oldViolations);
        }

    }

    /**
     * Shares the "Root status" evaluation with the iOS jailbreak criterion.
     */
    @CriteriaType(complianceCriteriaType = ComplianceCriteriaType.android_root_allowed)
    protected ComplianceCriterionCheckResult checkCriterionAndroidRootAllowed(ComplianceCriteria criterion,
            Device device, Set<ComplianceViolation> oldViolations) throws ComplianceCriterionCheckException {
        return checkCriterionRootAllowed(criterion, device, oldViolations);
    }

    /**
     * Violated only on Android when the criterion requires a passed test and the
     * "compatibilityTestSuiteProfileMatch" property does not parse as true.
     */
    @CriteriaType(complianceCriteriaType = ComplianceCriteriaType.android_safetynet_integrity_check_required)
    protected ComplianceCriterionCheckResult checkCriterionAndroidFailedIntegrityChecksAllowed(
            ComplianceCriteria criterion,
            Device device, Set<ComplianceViolation> oldViolations) {

        boolean criterionViolated = false;

        // The parser is given true as the fallback, which lets a device without this property
        // pass.
        boolean strictCheckPassed = BooleanParser.isValueTrueOrDefault(
                device.getPropertyValue("compatibilityTestSuiteProfileMatch"), true);

        boolean passedTestRequired = BooleanParser.isValueTrue(criterion.getValue());

        if (device.getOs().isAndroidPlatform() && passedTestRequired && !strictCheckPassed) {
            criterionViolated = true;
        }

        if (criterionViolated) {
            // The info is the device's "safetynetAdvice" property, or an empty string when absent.
            String violationInfo = "";
            String googlesAdvice = device.getPropertyValue("safetynetAdvice");
            if (googlesAdvice != null) {
                violationInfo = googlesAdvice;
            }

            return handleRuleIsViolated(criterion, oldViolations, device, violationInfo);
        }
        return handleRuleNotViolated(criterion.getCriteriaKey(), oldViolations);
    }

    /**
     * On non-user-enrolled iOS devices, requires the "smsec_app.webFilteringEnabled" property to
     * be true when the criterion demands it; all other devices are compliant.
     */
    @CriteriaType(complianceCriteriaType = ComplianceCriteriaType.ios_app_web_filtering_active)
    protected ComplianceCriterionCheckResult checkCriterionIosSmsecWebfilteringActiveOnSupervisedDevices(
            ComplianceCriteria criterion,
            Device device, Set<ComplianceViolation> oldViolations) {

        boolean criterionViolated = false;

        // When the customer has no SmSec available the criterion is treated as met and old
        // violations of the type are cleared.
        if (!CustomerUtils.isSmSecAvailable(device.getDeviceGroup().getCustomer())) {
            return handleRuleNotViolated(criterion.getCriteriaKey(), oldViolations);
        }

        boolean isIos = device.getOs().isIosPlatform();
        boolean userEnrolled = ManagementType.IOS_USER_ENROLLED.equals(device.getManagementType());

        boolean webfilteringActivedOnDevice =
                BooleanParser.isValueTrue(device.getPropertyValue("smsec_app.webFilteringEnabled"));
        boolean activeWebfilteringRequired = BooleanParser.isValueTrue(criterion.getValue());

        if (activeWebfilteringRequired && isIos && !userEnrolled && !webfilteringActivedOnDevice) {
            criterionViolated = true;
        }

        if (criterionViolated) {
            return handleRuleIsViolated(criterion, oldViolations, device,
                    messageUtils.getLocalizedMessage("compliance_violation_webfiltering_not_turned_on"));
        }
        return handleRuleNotViolated(criterion.getCriteriaKey(), oldViolations);
    }

    /**
     * A criterion value of true allows ADB; otherwise a present "Android Debug Bridge enabled"
     * property that parses as true is a violation, and a missing property is compliant.
     */
    @CriteriaType(complianceCriteriaType = ComplianceCriteriaType.android_adb_allowed)
    protected ComplianceCriterionCheckResult checkCriterionAndroidAdbAllowed(ComplianceCriteria criterion,
            Device device, Set<ComplianceViolation> oldViolations) throws ComplianceCriterionCheckException {

        boolean criterionViolated = false;
        String adbStatus = device.getPropertyValue("Android Debug Bridge enabled");

        if (!BooleanParser.isValueTrue(criterion.getValue())) {
            if (adbStatus != null) {
                if (BooleanParser.isValueTrue(adbStatus)) {
                    criterionViolated = true;
                }
            }
        }

        if (criterionViolated) {
            return handleRuleIsViolated(criterion, oldViolations, device,
                    messageUtils.getLocalizedMessage("compliance_violation_info_adb_enabled"));
        }
        return handleRuleNotViolated(criterion.getCriteriaKey(), oldViolations);
    }

    /**
     * A criterion value of true turns the check off. Otherwise it is violated when usage access is
     * relevant but not active, or battery-optimization ignoring is relevant but not active; a
     * permission not marked relevant never violates.
     */
    @CriteriaType(complianceCriteriaType = ComplianceCriteriaType.android_usage_access)
    protected ComplianceCriterionCheckResult checkCriterionAndroidUsageAccess(ComplianceCriteria criterion,
            Device device,
            Set<ComplianceViolation> oldViolations) throws ComplianceCriterionCheckException {

        boolean usageAccessViolated = false;
        boolean batteryOptimizationViolated = false;

        if (!BooleanParser.isValueTrue(criterion.getValue())) {
            String accessActive = device.getPropertyValue("usageAccessActive");
            String accessRelevant = device.getPropertyValue("usageAccessRelevant");
            usageAccessViolated = !BooleanParser.isValueTrue(accessActive) && BooleanParser.isValueTrue(accessRelevant);

            String batteryOptimizationActive =
                    device.getPropertyValue("ignoreBatteryOptimizationActive");
            String batteryOptimizationRelevant =
                    device.getPropertyValue("ignoreBatteryOptimizationRelevant");
            batteryOptimizationViolated = !BooleanParser.isValueTrue(batteryOptimizationActive) &&
                    BooleanParser.isValueTrue(batteryOptimizationRelevant);
        }

        if (usageAccessViolated || batteryOptimizationViolated) {

            return handleRuleIsViolated(criterion, oldViolations, device, messageUtils
                    .getLocalizedMessage("compliance_violation_info_required_smc_app_permissions_disabled"));
        }
        return handleRuleNotViolated(criterion.getCriteriaKey(), oldViolations);
    }

    /**
     * Requires an enrolled device container when the criterion value is true; a false value never
     * violates.
     */
    @CriteriaType(complianceCriteriaType = ComplianceCriteriaType.general_container_active)
    protected ComplianceCriterionCheckResult checkCriterionGeneralContainerActive(ComplianceCriteria criterion,
            Device device,
            Set<ComplianceViolation> oldViolations) throws ComplianceCriterionCheckException {

        boolean criterionViolated = false;

        boolean containerActive = DeviceUtils.isAnyDeviceContainerEnrolled(device);

        if (BooleanParser.isValueTrue(criterion.getValue())) {
            if (!containerActive) {
                criterionViolated = true;
            }
        }

        if (criterionViolated) {

            return handleRuleIsViolated(criterion, oldViolations, device, messageUtils
                    .getLocalizedMessage("compliance_violation_info_no_active_container_found_on_device"));
        }

        return handleRuleNotViolated(criterion.getCriteriaKey(), oldViolations);
    }

    /**
     * Same shape as the ADB check, based on the "Install non-market apps" property.
     */
    @CriteriaType(complianceCriteriaType = ComplianceCriteriaType.android_nonmarket_allowed)
    protected ComplianceCriterionCheckResult checkCriterionAndroidNonmarketAllowed(ComplianceCriteria criterion,
            Device device,
            Set<ComplianceViolation> oldViolations) throws ComplianceCriterionCheckException {

        boolean criterionViolated = false;
        String nonMarketStatus = device.getPropertyValue("Install non-market apps");

        if (!BooleanParser.isValueTrue(criterion.getValue())) {
            if (nonMarketStatus != null) {
                if (BooleanParser.isValueTrue(nonMarketStatus)) {
                    criterionViolated = true;
                }
            }
        }

        if (criterionViolated) {
            return handleRuleIsViolated(criterion, oldViolations, device,
                    messageUtils.getLocalizedMessage("compliance_violation_info_nonmarket_app_installation_activated"));
        }
        return handleRuleNotViolated(criterion.getCriteriaKey(), oldViolations);
    }

    /**
     * iOS jailbreak uses the same "Root status" rule as Android root.
     */
    @CriteriaType(complianceCriteriaType = ComplianceCriteriaType.ios_jailbreak_allowed)
    protected ComplianceCriterionCheckResult checkCriterionIosJailbreakAllowed(ComplianceCriteria criterion,
            Device device,
            Set<ComplianceViolation> oldViolations) throws ComplianceCriterionCheckException {
        return checkCriterionRootAllowed(criterion, device, oldViolations);
    }

    /**
     * Same gap rule as the general sync gap, but always measured against the app sync date,
     * whatever the platform.
     */
    @CriteriaType(complianceCriteriaType = ComplianceCriteriaType.ios_max_app_sync_gap)
    protected ComplianceCriterionCheckResult checkCriterionIosMaxAppSyncGap(ComplianceCriteria criterion,
            Device device, Set<ComplianceViolation> oldViolations) throws ComplianceCriterionCheckException {

        long maxDiff = NumberUtils.toLong(criterion.getValue(), -1);

        long lastSync = 0;

        Date lastAppSyncDate = device.getLastAppSyncDate();

        if (lastAppSyncDate != null) {
            lastSync = lastAppSyncDate.getTime();
        }

        if (maxDiff != -1 && System.currentTimeMillis() - lastSync > maxDiff) {

            String infoMsg;

            if (lastSync == 0) {
                infoMsg = messageUtils.getLocalizedMessage("compliance_violation_info_no_initial_sync");
            } else {
                infoMsg = "> " + millisecondsToDescription(maxDiff);
            }

            return handleRuleIsViolated(criterion,
                    oldViolations, device, infoMsg);
        }

        return handleRuleNotViolated(criterion.getCriteriaKey(), oldViolations);
    }

    /**
     * Same gap rule applied to the "smsec_app.last_sync" property; skipped as compliant when the
     * customer has no SmSec.
     */
    @CriteriaType(complianceCriteriaType = ComplianceCriteriaType.general_max_smsec_sync_gap)
    protected ComplianceCriterionCheckResult checkCriterionGeneralMaxSmSecSyncGap(ComplianceCriteria criterion,
            Device device, Set<ComplianceViolation> oldViolations) throws ComplianceCriterionCheckException {

        if (!CustomerUtils.isSmSecAvailable(device.getDeviceGroup().getCustomer())) {
            return handleRuleNotViolated(criterion.getCriteriaKey(), oldViolations);
        }

        long maxDiff = NumberUtils.toLong(criterion.getValue(), -1);

        String lastAppSyncDateVal = device.getPropertyValue("smsec_app.last_sync");

        // An absent or non-numeric property parses as 0 and is therefore reported as no initial
        // sync.
        long lastSync = NumberUtils.toLong(lastAppSyncDateVal, 0);

        if (maxDiff != -1 && System.currentTimeMillis() - lastSync > maxDiff) {

            String infoMsg;

            if (lastSync == 0) {
                infoMsg = messageUtils.getLocalizedMessage("compliance_violation_info_no_initial_sync");
            } else {
                infoMsg = "> " + millisecondsToDescription(maxDiff);
            }

            return handleRuleIsViolated(criterion,
                    oldViolations, device, infoMsg);
        }

        return handleRuleNotViolated(criterion.getCriteriaKey(), oldViolations);
    }

    /**
     * Requires encryption when the criterion value is true; only a present "Device encryption
     * status" that does not parse as true violates, so a missing property is compliant.
     */
    @CriteriaType(complianceCriteriaType = ComplianceCriteriaType.wp_encryption_active)
    protected ComplianceCriterionCheckResult checkCriterionWpEncryptionActive(ComplianceCriteria criterion,
            Device device,
            Set<ComplianceViolation> oldViolations) throws ComplianceCriterionCheckException {

        boolean criterionViolated = false;
        String encryptionStatus = device.getPropertyValue("Device encryption status");

        if (BooleanParser.isValueTrue(criterion.getValue())) {
            if (encryptionStatus != null) {
                if (!BooleanParser.isValueTrue(encryptionStatus)) {
                    criterionViolated = true;
                }
            }
        }

        if (criterionViolated) {

            return handleRuleIsViolated(criterion, oldViolations, device,
                    messageUtils.getLocalizedMessage("compliance_violation_info_unencrypted"));
        }

        return handleRuleNotViolated(criterion.getCriteriaKey(), oldViolations);
    }

    /**
     * Same rule as the Windows Phone encryption check, for Windows desktop devices.
     */
    @CriteriaType(complianceCriteriaType = ComplianceCriteriaType.wd_encryption_active)
    protected ComplianceCriterionCheckResult checkCriterionWdEncryptionActive(ComplianceCriteria criterion,
            Device device, Set<ComplianceViolation> oldViolations) throws ComplianceCriterionCheckException {

        boolean criterionViolated = false;
        String encryptionStatus = device.getPropertyValue("Device encryption status");

        if (BooleanParser.isValueTrue(criterion.getValue())) {
            if (encryptionStatus != null) {
                if (!BooleanParser.isValueTrue(encryptionStatus)) {
                    criterionViolated = true;
                }
            }
        }

        if (criterionViolated) {

            return handleRuleIsViolated(criterion, oldViolations, device,
                    messageUtils.getLocalizedMessage("compliance_violation_info_unencrypted"));
        }

        return handleRuleNotViolated(criterion.getCriteriaKey(), oldViolations);
    }

    /**
     * Requires Defender real-time protection when asked; a missing status is compliant, and a
     * present one not parsing as true violates.
     */
    @CriteriaType(complianceCriteriaType = ComplianceCriteriaType.wd_defender_enabled)
    protected ComplianceCriterionCheckResult checkCriterionWdDefenderEnabled(ComplianceCriteria criterion,
            Device device, Set<ComplianceViolation> oldViolations) throws ComplianceCriterionCheckException {

        boolean criterionViolated = false;
        String defenderStatus = device.getPropertyValue("Defender real-time protection running");

        if (BooleanParser.isValueTrue(criterion.getValue())) {
            if (defenderStatus != null) {
                if (!BooleanParser.isValueTrue(defenderStatus)) {
                    criterionViolated = true;
                }
            }
        }

        if (criterionViolated) {

            return handleRuleIsViolated(criterion, oldViolations, device,
                    messageUtils.getLocalizedMessage("compliance_violation_info_unprotected"));
        }

        return handleRuleNotViolated(criterion.getCriteriaKey(), oldViolations);
    }

    /**
     * Any reported state other than exactly "Clean" (case-sensitive) is a violation, and the raw
     * state becomes the info text; a missing state is compliant.
     */
    @CriteriaType(complianceCriteriaType = ComplianceCriteriaType.wd_defender_computer_state_clean)
    protected ComplianceCriterionCheckResult checkCriterionWdDefenderComputerStateClean(ComplianceCriteria criterion,
            Device device,
            Set<ComplianceViolation> oldViolations) throws ComplianceCriterionCheckException {

        boolean criterionViolated = false;
        String defenderComputerState = device.getPropertyValue("Defender computer state");

        if (BooleanParser.isValueTrue(criterion.getValue())) {
            if (defenderComputerState != null) {
                if (!"Clean".equals(defenderComputerState)) {
                    criterionViolated = true;
                }
            }
        }

        if (criterionViolated) {

            return handleRuleIsViolated(criterion, oldViolations, device,
                    defenderComputerState);
        }

        return handleRuleNotViolated(criterion.getCriteriaKey(), oldViolations);
    }

    /**
     * A present "Defender signature out of date" property that parses as true violates when the
     * criterion value is true.
     */
    @CriteriaType(complianceCriteriaType = ComplianceCriteriaType.wd_defender_signature_up_to_date)
    protected ComplianceCriterionCheckResult checkCriterionWdSignatureUpToDate(ComplianceCriteria criterion,
            Device device,
            Set<ComplianceViolation> oldViolations) throws ComplianceCriterionCheckException {

        boolean criterionViolated = false;
        String defenderSignatureOutOfDate =
                device.getPropertyValue("Defender signature out of date");

        if (BooleanParser.isValueTrue(criterion.getValue())) {
            if (defenderSignatureOutOfDate != null) {
                if (BooleanParser.isValueTrue(defenderSignatureOutOfDate)) {
                    criterionViolated = true;
                }
            }
        }

        if (criterionViolated) {

            return handleRuleIsViolated(criterion, oldViolations, device,
                    messageUtils.getLocalizedMessage("compliance_violation_info_defender_signature_outdated"));
        }

        return handleRuleNotViolated(criterion.getCriteriaKey(), oldViolations);
    }

    /**
     * The one criterion checkComplianceCriterias also evaluates on unmanaged devices, so an
     * unmanaged device carries this violation while all its others are removed.
     */
    @CriteriaType(complianceCriteriaType = ComplianceCriteriaType.general_managed)
    protected ComplianceCriterionCheckResult checkCriterionGeneralManaged(ComplianceCriteria criterion,
                                                                          Device device,
                                                                          Set<ComplianceViolation> oldViolations) throws ComplianceCriterionCheckException {

        if(!ManagedState.managed.equals(device.getManagedState())) {
            return handleRuleIsViolated(criterion, oldViolations, device, messageUtils.getLocalizedMessage("compliance_violation_info_not_managed"));
        } else {
            return handleRuleNotViolated(criterion.getCriteriaKey(), oldViolations);    
        }
    }

    
    /**
     * Same gap rule measured against the date of the device's scan result; a missing result or
     * date counts as never scanned and uses the "no initial scan" text. Skipped as compliant
     * without SmSec.
     */
    @CriteriaType(complianceCriteriaType = ComplianceCriteriaType.general_smsec_max_scan_gap)
    protected ComplianceCriterionCheckResult checkCriterionGeneralSmsecMaxScanGap(ComplianceCriteria criterion,
            Device device, Set<ComplianceViolation> oldViolations) throws ComplianceCriterionCheckException {

        if (!CustomerUtils.isSmSecAvailable(device.getDeviceGroup().getCustomer())) {
            return handleRuleNotViolated(criterion.getCriteriaKey(), oldViolations);
        }

        long maxDiff = NumberUtils.toLong(criterion.getValue(), -1);

        ScanResult scanResult = device.getScanResult();

        long lastScan = 0;

        if (scanResult != null && scanResult.getScanDate() != null) {
            lastScan = scanResult.getScanDate().getTime();
        }

        if (maxDiff != -1 && System.currentTimeMillis() - lastScan > maxDiff) {

            String infoMsg;

            if (lastScan == 0) {
                infoMsg = messageUtils.getLocalizedMessage("compliance_violation_info_no_initial_scan");
            } else {
                infoMsg = "> " + millisecondsToDescription(maxDiff);
            }

            return handleRuleIsViolated(criterion,
                    oldViolations, device, infoMsg);
        }

        return handleRuleNotViolated(criterion.getCriteriaKey(), oldViolations);
    }

    /**
     * When a passcode is required, user-enrolled iOS devices are judged by
     * "PasscodePolicyApplied", defaulting to "false" so a missing value violates; other devices
     * use "PasscodePresent", where a missing value is compliant.
     */
    @CriteriaType(complianceCriteriaType = ComplianceCriteriaType.general_passcode_present)
    protected ComplianceCriterionCheckResult checkCriterionGeneralPasscodePresent(ComplianceCriteria criterion,
            Device device, Set<ComplianceViolation> oldViolations) throws ComplianceCriterionCheckException {

        boolean criterionViolated = false;

        if (BooleanParser.isValueTrue(criterion.getValue())) {
            String codePresent = null;

            if (ManagementType.IOS_USER_ENROLLED.equals(device.getManagementType())) {
                codePresent =
                        device.getPropertyValueOrDefault("PasscodePolicyApplied", "false");
            } else {
                codePresent = device.getPropertyValue("PasscodePresent");
            }

            if (codePresent != null) {
                if (!BooleanParser.isValueTrue(codePresent)) {
                    criterionViolated = true;
                }
            }
        }

        if (criterionViolated) {

            return handleRuleIsViolated(criterion, oldViolations, device,
                    messageUtils.getLocalizedMessage("compliance_violation_info_no_passcode"));
        }

        return handleRuleNotViolated(criterion.getCriteriaKey(), oldViolations);
    }

    /**
     * Requires the "Device admin encryption status" property to equal exactly "Active"
     * (case-sensitive). Any other present value violates and a missing one is compliant.
     */
    @CriteriaType(complianceCriteriaType = ComplianceCriteriaType.android_encryption_active)
    protected ComplianceCriterionCheckResult checkCriterionAndroidEncryptionActive(ComplianceCriteria criterion,
            Device device, Set<ComplianceViolation> oldViolations) throws ComplianceCriterionCheckException {

        boolean criterionViolated = false;

        String encryptionStatus = device.getPropertyValue("Device admin encryption status");

        if (BooleanParser.isValueTrue(criterion.getValue())) {
            if (encryptionStatus != null) {
                if (!encryptionStatus.equals("Active")) {
                    criterionViolated = true;
                }
            }
        }

        if (criterionViolated) {

            String infoMsg;

            // A "Default Key" status, in any case, gets its own info text; all other failing
            // states are reported as unencrypted.
            if ("Default Key".equalsIgnoreCase(encryptionStatus)) {
                infoMsg =
                        messageUtils.getLocalizedMessage("compliance_violation_encryption_with_default_key");
            } else {
                infoMsg = messageUtils.getLocalizedMessage("compliance_violation_info_unencrypted");
            }

            return handleRuleIsViolated(criterion, oldViolations, device, infoMsg);
        }

        return handleRuleNotViolated(criterion.getCriteriaKey(), oldViolations);
    }

    /**
     * Always compliant and clears any old violations of this type, whatever the device reports.
     */
    @CriteriaType(complianceCriteriaType = ComplianceCriteriaType.ios_encryption_active)
    protected ComplianceCriterionCheckResult checkCriterionIosEncryptionActive(ComplianceCriteria criterion,
            Device device, Set<ComplianceViolation> oldViolations) throws ComplianceCriterionCheckException {
        return handleRuleNotViolated(criterion.getCriteriaKey(), oldViolations);
    }

    /**
     * Requires full disk encryption via the "FDE_Enabled" property when the criterion value is
     * true; a missing property is compliant.
     */
    @CriteriaType(complianceCriteriaType = ComplianceCriteriaType.macos_encryption_active)
    protected ComplianceCriterionCheckResult checkCriterionMacOsEncryptionActive(ComplianceCriteria criterion,
            Device device, Set<ComplianceViolation> oldViolations) {

        boolean criterionViolated = false;

        String fullDiskEncryptionEnabled =
                device.getPropertyValue("FDE_Enabled");

        if (BooleanParser.isValueTrue(criterion.getValue())) {
            if (fullDiskEncryptionEnabled != null) {
                if (!BooleanParser.isValueTrue(fullDiskEncryptionEnabled)) {
                    criterionViolated = true;
                }
            }
        }

        if (criterionViolated) {
            return handleRuleIsViolated(criterion, oldViolations, device, messageUtils.getLocalizedMessage("compliance_violation_info_encryption_not_active"));
        }
        return handleRuleNotViolated(criterion.getCriteriaKey(), oldViolations);
    }

    /**
     * Requires "FirewallEnabled" to parse as true; the raw property value becomes the violation
     * info.
     */
    @CriteriaType(complianceCriteriaType = ComplianceCriteriaType.macos_firewall_enabled)
    protected ComplianceCriterionCheckResult checkCriterionMacOsFireWallActive(ComplianceCriteria criterion,
            Device device, Set<ComplianceViolation> oldViolations) {

        boolean criterionViolated = false;

        String firewallEnabled = device.getPropertyValue("FirewallEnabled");

        if (BooleanParser.isValueTrue(criterion.getValue())) {
            if (firewallEnabled != null) {
                if (!BooleanParser.isValueTrue(firewallEnabled)) {
                    criterionViolated = true;
                }
            }
        }

        if (criterionViolated) {
            return handleRuleIsViolated(criterion, oldViolations, device, firewallEnabled);
        }
        return handleRuleNotViolated(criterion.getCriteriaKey(), oldViolations);
    }

    /**
     * Requires automatic OS update checks via "OSUpdateSettings_AutoCheckEnabled"; the raw value
     * is the info.
     */
    @CriteriaType(complianceCriteriaType = ComplianceCriteriaType.macos_security_updates_enabled)
    protected ComplianceCriterionCheckResult checkCriterionMacOsSecurityUpdatesActive(ComplianceCriteria criterion,
            Device device, Set<ComplianceViolation> oldViolations) {

        boolean criterionViolated = false;

        String updateCheckEnabled =
                device.getPropertyValue("OSUpdateSettings_AutoCheckEnabled");

        if (BooleanParser.isValueTrue(criterion.getValue())) {
            if (updateCheckEnabled != null) {
                if (!BooleanParser.isValueTrue(updateCheckEnabled)) {
                    criterionViolated = true;
                }
            }
        }

        if (criterionViolated) {
            return handleRuleIsViolated(criterion, oldViolations, device, updateCheckEnabled);
        }
        return handleRuleNotViolated(criterion.getCriteriaKey(), oldViolations);
    }

    /**
     * Requires "SystemIntegrityProtectionEnabled" to parse as true; the raw value is the info.
     */
    @CriteriaType(complianceCriteriaType = ComplianceCriteriaType.macos_sys_integrity_protection_enabled)
    protected ComplianceCriterionCheckResult checkCriterionMacOsSysIntegrityProtectionActive(
            ComplianceCriteria criterion, Device device, Set<ComplianceViolation> oldViolations) {

        boolean criterionViolated = false;

        String sysIntegrityProtectionEnabled =
                device.getPropertyValue("SystemIntegrityProtectionEnabled");

        if (BooleanParser.isValueTrue(criterion.getValue())) {
            if (sysIntegrityProtectionEnabled != null) {
                if (!BooleanParser.isValueTrue(sysIntegrityProtectionEnabled)) {
                    criterionViolated = true;
                }
            }
        }

        if (criterionViolated) {
            return handleRuleIsViolated(criterion, oldViolations, device, sysIntegrityProtectionEnabled);
        }
        return handleRuleNotViolated(criterion.getCriteriaKey(), oldViolations);
    }

    /**
     * Always compliant and clears any old violations of this type.
     */
    @CriteriaType(complianceCriteriaType = ComplianceCriteriaType.general_voice_roaming_enabled)
    protected ComplianceCriterionCheckResult checkCriterionGeneralVoiceRoamingEnabled(ComplianceCriteria criterion,
            Device device, Set<ComplianceViolation> oldViolations) throws ComplianceCriterionCheckException {
        return handleRuleNotViolated(criterion.getCriteriaKey(), oldViolations);
    }

    /**
     * When the criterion requires locating, a missing "locateAllowed" property (unsupported) or
     * one not parsing as true (not allowed) violates.
     */
    @CriteriaType(complianceCriteriaType = ComplianceCriteriaType.ios_app_locate_active)
    protected ComplianceCriterionCheckResult checkCriterionIosAppLocateActive(ComplianceCriteria criterion,
            Device device, Set<ComplianceViolation> oldViolations) throws ComplianceCriterionCheckException {

        boolean criterionViolated = false;

        String appLocateStatus = device.getPropertyValue("locateAllowed");

        // Windows Phone devices are checked only when the OS version starts with "8.", and Windows
        // desktop devices never are. Example: Windows Phone "10.0" is compliant, Windows Phone
        // "8.1" is checked.
        if (!(device.getOs().isWinPhonePlatform() && !device.getOs().getVersion().startsWith("8.")) &&
                !device.getOs().isWinDesktopPlatform()) {
            // of Windows Phone only 8.x is checked
            // always compliant for others
            if (BooleanParser.isValueTrue(criterion.getValue())) {
                // is active
                if (appLocateStatus == null) {
                    // is unsupported
                    criterionViolated = true;
                } else if (!BooleanParser.isValueTrue(appLocateStatus)) {
                    // is not allowed
                    criterionViolated = true;
                }
            }
        }

        if (criterionViolated) {

            // The info starts as "unsupported" for a missing property and becomes "not allowed"
            // when a value is present but not true.
            String status = messageUtils.getLocalizedMessage("compliance_violation_info_unsupported");

            if (appLocateStatus != null) {
                if (!BooleanParser.isValueTrue(appLocateStatus)) {
                    status = messageUtils.getLocalizedMessage("compliance_violation_info_not_allowed");
                } else {
                    status = appLocateStatus;
                }
            }

            return handleRuleIsViolated(criterion, oldViolations, device, status);
        }
        return handleRuleNotViolated(criterion.getCriteriaKey(), oldViolations);
    }

    /**
     * The criterion value selects the mode by exact text: "Latest required update" violates when a
     * critical update is available, "Latest available update" when any update is listed; any other
     * value is compliant.
     */
    @CriteriaType(complianceCriteriaType = ComplianceCriteriaType.ios_mandatory_os_update)
    protected ComplianceCriterionCheckResult checkCriterionIosMandatoryOsUpdate(ComplianceCriteria criterion,
            Device device,
            Set<ComplianceViolation> oldViolations) {

        if ("Latest required update".equals(criterion.getValue())) {
            Optional<AvailableOSUpdate> missingUpdate = DeviceUtils.getHighestCriticalAvailableOSUpdate(device);

            if (missingUpdate.isPresent()) {
                return handleRuleIsViolated(criterion, oldViolations, device,
                        messageUtils.getLocalizedMessage("compliance_violation_info_critical_os_update_required"));
            }
        } else if ("Latest available update".equals(criterion.getValue())) {
            List<AvailableOSUpdate> updateList = DeviceUtils.getListOfAvailableOSUpdate(device);

            if (!updateList.isEmpty()) {
                return handleRuleIsViolated(criterion, oldViolations, device,
                        messageUtils.getLocalizedMessage("compliance_violation_info_os_update_required"));
            }
        }

        return handleRuleNotViolated(criterion.getCriteriaKey(), oldViolations);
    }

    /**
     * The three SmSec threat criteria share one implementation and differ only in the threat type
     * they look for.
     */
    @CriteriaType(complianceCriteriaType = ComplianceCriteriaType.general_smsec_malware_allowed)
    protected ComplianceCriterionCheckResult checkCriterionGeneralSmsecMalwareAllowed(ComplianceCriteria criterion,
            Device device, Set<ComplianceViolation> oldViolations) throws ComplianceCriterionCheckException {
        return handleSmsecComplianceCriterion(criterion, device, oldViolations, ThreatType.threat);
    }

    @CriteriaType(complianceCriteriaType = ComplianceCriteriaType.general_smsec_suspicious_allowed)
    protected ComplianceCriterionCheckResult checkCriterionGeneralSmsecSuspiciousAllowed(ComplianceCriteria criterion,
            Device device, Set<ComplianceViolation> oldViolations) throws ComplianceCriterionCheckException {
        return handleSmsecComplianceCriterion(criterion, device, oldViolations, ThreatType.suspicious);
    }

    @CriteriaType(complianceCriteriaType = ComplianceCriteriaType.general_smsec_unwanted_allowed)
    protected ComplianceCriterionCheckResult checkCriterionGeneralSmsecUnwantedAllowed(ComplianceCriteria criterion,
            Device device, Set<ComplianceViolation> oldViolations) throws ComplianceCriterionCheckException {
        return handleSmsecComplianceCriterion(criterion, device, oldViolations, ThreatType.pua);
    }

    /**
     * Like the client usage-access check, but also covers the accessibility service and reads
     * "smsec_app." properties; any one relevant but inactive permission violates. Skipped as
     * compliant without SmSec.
     */
    @CriteriaType(complianceCriteriaType = ComplianceCriteriaType.general_smsec_usage_access)
    protected ComplianceCriterionCheckResult checkCriterionSmsecAndroidUsageAccess(ComplianceCriteria criterion,
            Device device, Set<ComplianceViolation> oldViolations) throws ComplianceCriterionCheckException {

        if (!CustomerUtils.isSmSecAvailable(device.getDeviceGroup().getCustomer())) {
            return handleRuleNotViolated(criterion.getCriteriaKey(), oldViolations);
        }

        boolean usageAccessViolated = false;
        boolean batteryOptimizationViolated = false;
        boolean accessibilityServiceViolated = false;

        if (!BooleanParser.isValueTrue(criterion.getValue())) {
            String usageAccessActive = device.getPropertyValue("smsec_app.usageAccessActive");
            String usageAccessRelevant = device.getPropertyValue("smsec_app.usageAccessRelevant");
            usageAccessViolated =
                    !BooleanParser.isValueTrue(usageAccessActive) && BooleanParser.isValueTrue(usageAccessRelevant);

            String batteryOptimizationActive =
                    device.getPropertyValue("smsec_app.ignoreBatteryOptimizationActive");
            String batteryOptimizationRelevant =
                    device.getPropertyValue("smsec_app.ignoreBatteryOptimizationRelevant");
            batteryOptimizationViolated = !BooleanParser.isValueTrue(batteryOptimizationActive) &&
                    BooleanParser.isValueTrue(batteryOptimizationRelevant);

            String accessibilityServiceActive =
                    device.getPropertyValue("smsec_app.accessibilityServiceActive");
            String accessibilityServiceRelevant =
                    device.getPropertyValue("smsec_app.accessibilityServiceRelevant");
            accessibilityServiceViolated = !BooleanParser.isValueTrue(accessibilityServiceActive) &&
                    BooleanParser.isValueTrue(accessibilityServiceRelevant);
        }

        if (usageAccessViolated || batteryOptimizationViolated || accessibilityServiceViolated) {

            return handleRuleIsViolated(criterion, oldViolations, device, messageUtils
                    .getLocalizedMessage("compliance_violation_info_required_smsec_app_permissions_disabled"));
        }
        return handleRuleNotViolated(criterion.getCriteriaKey(), oldViolations);
    }

    /**
     * Unless third-party profiles are allowed, every installed profile that is not a provisioning
     * profile, not managed and not the "com.mdm" profile is a violation, one per profile keyed by
     * its identifier as info.
     */
    @CriteriaType(complianceCriteriaType = ComplianceCriteriaType.general_3rdparty_profiles_allowed)
    protected ComplianceCriterionCheckResult checkCriterion3rdPartyProfilesAllowed(ComplianceCriteria criterion,
            Device device, Set<ComplianceViolation> oldViolations) throws ComplianceCriterionCheckException {

        List<String> forbiddenProfileIds;
        if (!BooleanParser.isValueTrue(criterion.getValue())) {

            // BooleanUtils.isNotTrue counts null as not true, so profiles with unknown flags are
            // treated as third-party.
            Predicate<InstalledProfile> notProvisioningProfile =
                    installedProfile -> BooleanUtils.isNotTrue(installedProfile.getProvisioningProfile());
            Predicate<InstalledProfile> notManagedProfilePredicate =
                    installedProfile -> BooleanUtils.isNotTrue(installedProfile.getIsManaged());
            Predicate<InstalledProfile> notMdmProfilePredicate =
                    installedProfile -> !"com.mdm".equals(installedProfile.getIdentifier());

            forbiddenProfileIds = device.getInstalledProfiles().stream()
                    .filter(notProvisioningProfile.and(notManagedProfilePredicate).and(notMdmProfilePredicate))
                    .map(installedProfile -> installedProfile.getIdentifier()).collect(Collectors.toList());

        } else {
            forbiddenProfileIds = Collections.emptyList();
        }

        ComplianceCriterionCheckResult criterionResult =
                new ComplianceCriterionCheckResult(!forbiddenProfileIds.isEmpty());

        Predicate<ComplianceViolation> matchingTypePredicate = v -> v.getType().equals(criterion.getCriteriaKey());
        Predicate<ComplianceViolation> notInForbiddenProfileIdsPredicate =
                v -> !forbiddenProfileIds.contains(v.getInfo());
        Predicate<ComplianceViolation> discardedPredicate = matchingTypePredicate.and(notInForbiddenProfileIdsPredicate);

        // Old violations for profiles that are gone, or now allowed, are removed; with the
        // criterion allowing profiles, the empty list clears them all.
        List<ComplianceViolation> discardedViolations = oldViolations.stream().filter(discardedPredicate)
                .collect(Collectors.toList());
        criterionResult.addViolationsToRemove(discardedViolations);

        for (String forbiddenId : forbiddenProfileIds) {

            Predicate<ComplianceViolation> idEqualPredicate = v -> forbiddenId.equals(v.getInfo());
            Predicate<ComplianceViolation> matchingEntryPredicate = matchingTypePredicate.and(idEqualPredicate);

            Optional<ComplianceViolation> matchingViolation = oldViolations.stream().filter(matchingEntryPredicate)
                    .findFirst();

            ComplianceViolation violation;

            if (!matchingViolation.isPresent()) {
                violation = new ComplianceViolation(device, criterion.getCriteriaKey(), forbiddenId);
                criterionResult.addViolationToAdd(violation);
            } else {
                violation = matchingViolation.get();
            }

            setComplianceActionForViolation(violation, criterionResult, criterion);
        }

        return criterionResult;
    }

    /**
     * Unless non-store apps are allowed, Chrome apps with status exactly "nonstore" each produce a
     * violation keyed by "Name (identifier)"; other platforms produce none, which clears old
     * violations of the type.
     */
    @CriteriaType(complianceCriteriaType = ComplianceCriteriaType.general_nonstore_apps_allowed)
    protected ComplianceCriterionCheckResult checkCriterionGeneralNonStoreAppsAllowed(ComplianceCriteria criterion,
            Device device, Set<ComplianceViolation> oldViolations) throws ComplianceCriterionCheckException {
        List<String> nonStoreAppIdentifiers;
        if (!BooleanParser.isValueTrue(criterion.getValue())) {

            if (device.getOs().isChromePlatform()) {
                nonStoreAppIdentifiers = device.getInstalledApps().stream()
                        .filter(app -> "nonstore".equals(app.getStatus()))
                        .map(app -> app.getName() + " (" + app.getIdentifier() + ")")
                        .collect(Collectors.toList());
            } else {
                nonStoreAppIdentifiers = Collections.emptyList();
            }

        } else {
            nonStoreAppIdentifiers = Collections.emptyList();
        }

        ComplianceCriterionCheckResult criterionResult =
                new ComplianceCriterionCheckResult(!nonStoreAppIdentifiers.isEmpty());

        Predicate<ComplianceViolation> matchingTypePredicate = v -> v.getType().equals(criterion.getCriteriaKey());
        Predicate<ComplianceViolation> notInForbiddenIdentifiersPredicate =
                v -> !nonStoreAppIdentifiers.contains(v.getInfo());
        Predicate<ComplianceViolation> discardedPredicate = matchingTypePredicate.and(notInForbiddenIdentifiersPredicate);

        List<ComplianceViolation> discardedViolations = oldViolations.stream().filter(discardedPredicate)
                .collect(Collectors.toList());
        criterionResult.addViolationsToRemove(discardedViolations);

        for (String nonStoreAppIdentifier : nonStoreAppIdentifiers) {

            Predicate<ComplianceViolation> idEqualPredicate = v -> nonStoreAppIdentifier.equals(v.getInfo());
            Predicate<ComplianceViolation> matchingEntryPredicate = matchingTypePredicate.and(idEqualPredicate);

            Optional<ComplianceViolation> matchingViolation = oldViolations.stream().filter(matchingEntryPredicate)
                    .findFirst();

            ComplianceViolation violation;

            if (!matchingViolation.isPresent()) {
                violation = new ComplianceViolation(device, criterion.getCriteriaKey(), nonStoreAppIdentifier);
                criterionResult.addViolationToAdd(violation);
            } else {
                violation = matchingViolation.get();
            }

            setComplianceActionForViolation(violation, criterionResult, criterion);
        }
        return criterionResult;
    }

    /**
     * Unless allowed, apps whose source is NON_STORE and whose status is not "Managed" (any case)
     * each produce a violation keyed by the bare identifier; user-enrolled iOS devices are
     * compliant.
     */
    @CriteriaType(complianceCriteriaType = ComplianceCriteriaType.ios_unmanaged_nonstore_app_installed)
    protected ComplianceCriterionCheckResult checkCriterionNonStoreAppInstalled(ComplianceCriteria criterion,
            Device device, Set<ComplianceViolation> oldViolations) throws ComplianceCriterionCheckException {
        if (ManagementType.IOS_USER_ENROLLED.equals(device.getManagementType())) {
            return handleRuleNotViolated(criterion.getCriteriaKey(), oldViolations);
        }

        List<String> nonStoreAppIdentifiers;
        if (!BooleanParser.isValueTrue(criterion.getValue())) {
            nonStoreAppIdentifiers = device.getInstalledApps().stream()
                    .filter(app -> AppSource.NON_STORE.equals(app.getAppSource()))
                    .filter(app -> !"Managed".equalsIgnoreCase(app.getStatus()))
                    .map(InstalledApp::getIdentifier)
                    .collect(Collectors.toList());
        } else {
            nonStoreAppIdentifiers = Collections.emptyList();
        }

        ComplianceCriterionCheckResult criterionResult =
                new ComplianceCriterionCheckResult(!nonStoreAppIdentifiers.isEmpty());

        Predicate<ComplianceViolation> matchingTypePredicate = v -> v.getType().equals(criterion.getCriteriaKey());
        Predicate<ComplianceViolation> notInForbiddenIdentifiersPredicate =
                v -> !nonStoreAppIdentifiers.contains(v.getInfo());
        Predicate<ComplianceViolation> discardedPredicate = matchingTypePredicate.and(notInForbiddenIdentifiersPredicate);

        List<ComplianceViolation> discardedViolations = oldViolations.stream().filter(discardedPredicate)
                .collect(Collectors.toList());
        criterionResult.addViolationsToRemove(discardedViolations);

        for (String nonStoreAppIdentifier : nonStoreAppIdentifiers) {

            Predicate<ComplianceViolation> idEqualPredicate = v -> nonStoreAppIdentifier.equals(v.getInfo());
            Predicate<ComplianceViolation> matchingEntryPredicate = matchingTypePredicate.and(idEqualPredicate);

            Optional<ComplianceViolation> matchingViolation = oldViolations.stream().filter(matchingEntryPredicate)
                    .findFirst();

            ComplianceViolation violation;

            if (!matchingViolation.isPresent()) {
                violation = new ComplianceViolation(device, criterion.getCriteriaKey(), nonStoreAppIdentifier);
                criterionResult.addViolationToAdd(violation);
            } else {
                violation = matchingViolation.get();
            }

            setComplianceActionForViolation(violation, criterionResult, criterion);
        }
        return criterionResult;
    }

    /**
     * Shared by the Android root and iOS jailbreak criteria: unless allowed, a "Root status" of
     * exactly "rooted" or "maybe rooted" violates, and that status becomes the info.
     */
    protected ComplianceCriterionCheckResult checkCriterionRootAllowed(ComplianceCriteria criterion,
            Device device, Set<ComplianceViolation> oldViolations) {

        boolean criterionViolated = false;
        String rootStatus = device.getPropertyValue("Root status");

        if (!BooleanParser.isValueTrue(criterion.getValue())) {
            if (rootStatus != null) {
                if (rootStatus.equals("rooted") || rootStatus.equals("maybe rooted")) {
                    criterionViolated = true;
                }
            }
        }

        if (criterionViolated) {
            return handleRuleIsViolated(criterion, oldViolations, device, rootStatus);
        }
        return handleRuleNotViolated(criterion.getCriteriaKey(), oldViolations);
    }

    /**
     * Android devices with FULL_MDM management violate unless the criterion value allows it; all
     * other devices are compliant.
     */
    @CriteriaType(complianceCriteriaType = ComplianceCriteriaType.android_device_administrator_management_allowed)
    protected ComplianceCriterionCheckResult checkCriterionAndroidDeviceAdministratorManagementAllowed(
            ComplianceCriteria criterion, Device device, Set<ComplianceViolation> oldViolations) {

        if (device.getOs().isAndroidPlatform() && device.getManagementType().equals(ManagementType.FULL_MDM)) {
            if (!BooleanParser.isValueTrue(criterion.getValue())) {
                return handleRuleIsViolated(criterion, oldViolations, device, messageUtils
                        .getLocalizedMessage("compliance_violation_android_device_administrator_management_not_allowed"));
            }
        }

        return handleRuleNotViolated(criterion.getCriteriaKey(), oldViolations);
    }

    /**
     * Same gap rule as the iOS app sync gap, against the app sync date.
     */
    @CriteriaType(complianceCriteriaType = ComplianceCriteriaType.wp_max_app_sync_gap)
    protected ComplianceCriterionCheckResult checkCriterionWpMaxAppSyncGap(ComplianceCriteria criterion,
            Device device,
            Set<ComplianceViolation> oldViolations) throws ComplianceCriterionCheckException {

        long maxDiff = NumberUtils.toLong(criterion.getValue(), -1);

        long lastSync = 0;

        Date lastAppSyncDate = device.getLastAppSyncDate();

        if (lastAppSyncDate != null) {
            lastSync = lastAppSyncDate.getTime();
        }

        if (maxDiff != -1 && System.currentTimeMillis() - lastSync > maxDiff) {

            String infoMsg;

            if (lastSync == 0) {
                infoMsg = messageUtils.getLocalizedMessage("compliance_violation_info_no_initial_sync");
            } else {
                infoMsg = "> " + millisecondsToDescription(maxDiff);
            }

            return handleRuleIsViolated(criterion,
                    oldViolations, device, infoMsg);
        }

        return handleRuleNotViolated(criterion.getCriteriaKey(), oldViolations);
    }

    /**
     * Keeps at most one new violation per criterion type: when old violations of the type exist,
     * each has its info overwritten in place and its actions refreshed, and none is re-added;
     * otherwise one new violation is created. The result is always flagged as violated.
     */
    protected ComplianceCriterionCheckResult handleRuleIsViolated(ComplianceCriteria criterion,
            Set<ComplianceViolation> oldViolations, Device device, String infoMessage) {

        ComplianceCriterionCheckResult criterionResult = new ComplianceCriterionCheckResult(true);

        List<ComplianceViolation> existingCriteriaViolations = oldViolations.stream()
                .filter(oldViolation -> criterion.getCriteriaKey().equals(oldViolation.getType()))
                .collect(Collectors.toList());

        if (existingCriteriaViolations.isEmpty()) {

            ComplianceViolation newViolation =
                    new ComplianceViolation(device, criterion.getCriteriaKey(),
                            infoMessage);

            criterionResult.addViolationToAdd(newViolation);

            setComplianceActionForViolation(newViolation, criterionResult, criterion);

        } else {
            // Existing violations are not put into the add list because they are already in the
            // device's set; changes reach them through in-place mutation.
            for (ComplianceViolation violation : existingCriteriaViolations) {
                violation.setInfo(infoMessage);

                setComplianceActionForViolation(violation, criterionResult, criterion);
            }
        }
        return criterionResult;
    }

    /**
     * Null actions or values that do not parse as true count as not set.
     */
    protected boolean isComplianceViolationActionTrue(ComplianceViolationAction action) {
        return (action != null && BooleanParser.isValueTrue(action.getValue()));
    }

    /**
     * Falls back to "0" for a missing action or value, which setComplianceActionForViolation turns
     * into the integer 0.
     */
    protected String getComplianceViolationActionValue(ComplianceViolationAction action) {
        if (action != null && action.getValue() != null) {
            return action.getValue();
        } else {
            return "0";
        }
    }

    /**
     * Schedules removal of every old violation of the type and reports the criterion as not
     * violated with NAC state "0".
     */
    protected ComplianceCriterionCheckResult handleRuleNotViolated(ComplianceCriteriaType type,
            Set<ComplianceViolation> oldViolations) {

        ComplianceCriterionCheckResult changedViolations = new ComplianceCriterionCheckResult(false);

        List<ComplianceViolation> toRemove = oldViolations.stream()
                .filter(oldViolation -> type.equals(oldViolation.getType()))
                .collect(Collectors.toList());

        changedViolations.addViolationsToRemove(toRemove);

        return changedViolations;
    }

    /**
     * Toggles only between the two compliance-driven EAS states; a device in any other state, or
     * already in the target state, is left unchanged.
     */
    private void updateEasTrafficFlag(Device device, boolean easAllowed) {
        if (EASState.ALLOWED_BY_COMPLIANCE.equals(device.getEasState()) &&
                (!easAllowed)) {
            device.setEasState(EASState.DENIED_BY_COMPLIANCE);

        } else if (EASState.DENIED_BY_COMPLIANCE.equals(device.getEasState()) &&
                (easAllowed)) {
            device.setEasState(EASState.ALLOWED_BY_COMPLIANCE);
        }
    }

    /**
     * Maps the action value onto NAC states only when the device is already in a compliance-driven
     * state. Decentral: "1" or "2" denies and "0" allows. Central: "0" means green, "2" yellow,
     * "1" red. A null or other value changes nothing.
     */
    private void updateNacFlag(Device device, String nacState, boolean central) {
        if (!central) {
            // decentral mode
            if (NACState.ALLOWED_BY_COMPLIANCE.equals(device.getNacState()) &&
                    (("2".equals(nacState) || "1".equals(nacState)))) {
                device.setNacState(NACState.DENIED_BY_COMPLIANCE);

            } else if (NACState.DENIED_BY_COMPLIANCE.equals(device.getNacState()) &&
                    ("0".equals(nacState))) {
                device.setNacState(NACState.ALLOWED_BY_COMPLIANCE);
            }
        } else {
            // central mode
            if (NACState.GREEN_BY_COMPLIANCE.equals(device.getNacState())) {
                if ("2".equals(nacState)) {
                    device.setNacState(NACState.YELLOW_BY_COMPLIANCE);
                } else if ("1".equals(nacState)) {
                    device.setNacState(NACState.RED_BY_COMPLIANCE);
                }
            } else if (NACState.YELLOW_BY_COMPLIANCE.equals(device.getNacState())) {
                if ("0".equals(nacState)) {
                    device.setNacState(NACState.GREEN_BY_COMPLIANCE);
                } else if ("1".equals(nacState)) {
                    device.setNacState(NACState.RED_BY_COMPLIANCE);
                }
            } else if (NACState.RED_BY_COMPLIANCE.equals(device.getNacState())) {
                if ("0".equals(nacState)) {
                    device.setNacState(NACState.GREEN_BY_COMPLIANCE);
                } else if ("2".equals(nacState)) {
                    device.setNacState(NACState.YELLOW_BY_COMPLIANCE);
                }
            }
        }
    }

    /**
     * Same toggle rule as the EAS flag; the return value reports whether the state actually
     * changed, for the result's container change flag.
     */
    private boolean updateContainerFlag(Device device, boolean containerAllowed) {
        boolean statusChanged = false;

        if (ContainerState.ALLOWED_BY_COMPLIANCE.equals(device.getContainerState()) &&
                (!containerAllowed)) {
            device.setContainerState(ContainerState.DENIED_BY_COMPLIANCE);
            statusChanged = true;
        } else if (ContainerState.DENIED_BY_COMPLIANCE.equals(device.getContainerState()) &&
                (containerAllowed)) {
            device.setContainerState(ContainerState.ALLOWED_BY_COMPLIANCE);
            statusChanged = true;
        }
        
        return statusChanged;
    }

    /**
     * Lists entries of the given threat type as "Name (identifier)", using "---" when the name is
     * null; a missing scan result or details gives an empty list.
     */
    protected List<String> getAppNamesFromScanResult(ScanResult scanResult, ThreatType threatType) {
        List<String> result = new ArrayList<>();

        if (scanResult != null && scanResult.getScanDetails() != null) {
            scanResult.getScanDetails().stream()
                    .filter(detail -> threatType.equals(detail.getThreatType()))
                    .forEach(detail -> result.add(
                            (detail.getName() != null ? detail.getName() : "---") + " (" +
                                    detail.getIdentifier() + ")"));
        }

        return result;
    }

    /**
     * The app list is stored Base64-encoded; it is decoded and parsed into entries. A null
     * reputation or empty list returns an empty list, and a parse failure is rethrown as
     * ComplianceCriterionCheckException, which the reflective caller logs while skipping the
     * criterion.
     */
    protected List<AppReputationJson> parseAppReputation(ComplianceCriteria criterion)
            throws ComplianceCriterionCheckException {

        AppReputation appRep = criterion.getAppReputation();

        if (appRep != null && StringUtils.isNotEmpty(appRep.getAppList())) {
            try {
                AppReputationListJson tmp =
                        AppReputationListJson.readFromBytes(Base64.decodeBase64(appRep.getAppList()));
                return tmp.getApps();
            } catch (ParseException e) {
                throw new ComplianceCriterionCheckException("could not read app reputation list for " + criterion, e);
            }
        }

        return Collections.emptyList();

    }

    /**
     * Per-app reconciliation like handleForbiddenAppsResult, but fed from the device's scan result
     * for one threat type and only when the criterion does not allow it. Example: two threat
     * entries give two violations keyed by "Name (identifier)"; after one is cleaned up, the next
     * run removes its violation.
     */
    protected ComplianceCriterionCheckResult handleSmsecComplianceCriterion(ComplianceCriteria criterion,
            Device device, Set<ComplianceViolation> oldViolations, ThreatType threatType) {

        ComplianceCriterionCheckResult criterionResult = new ComplianceCriterionCheckResult(false);

        // Without SmSec the criterion counts as met and its old violations are cleared.
        if (!CustomerUtils.isSmSecAvailable(device.getDeviceGroup().getCustomer())) {
            return handleRuleNotViolated(criterion.getCriteriaKey(), oldViolations);
        }

        List<String> malwareApps;
        if (!BooleanParser.isValueTrue(criterion.getValue())) {
            malwareApps = getAppNamesFromScanResult(device.getScanResult(), threatType);
        } else {
            malwareApps = Collections.emptyList();
        }

        criterionResult.setCriterionViolated(!malwareApps.isEmpty());

        Predicate<ComplianceViolation> matchType = v -> v.getType().equals(criterion.getCriteriaKey());

        for (String malwareApp : malwareApps) {

            Predicate<ComplianceViolation> matchInfo = v -> v.getInfo().equals(malwareApp);
            Predicate<ComplianceViolation> matchingFilter = matchType.and(matchInfo);

            Optional<ComplianceViolation> matchingViolation = oldViolations.stream().filter(matchingFilter)
                    .findFirst();

            ComplianceViolation violation;

            if (!matchingViolation.isPresent()) {
                violation = new ComplianceViolation(device, criterion.getCriteriaKey(), malwareApp);
                criterionResult.addViolationToAdd(violation);
            } else {
                violation = matchingViolation.get();
            }

            setComplianceActionForViolation(violation, criterionResult, criterion);
        }

        // Old violations of this type whose app no longer appears in the scan for this threat type
        // are removed.
        Predicate<ComplianceViolation> matchInfoNotInMalwareApps = v -> !malwareApps.contains(v.getInfo());
        Predicate<ComplianceViolation> matchingDiscardedEntry = matchType.and(matchInfoNotInMalwareApps);

        List<ComplianceViolation> discardedEntries = oldViolations.stream().filter(matchingDiscardedEntry)
                .collect(Collectors.toList());
        criterionResult.addViolationsToRemove(discardedEntries);

        return criterionResult;
    }

    /**
     * Copies the criterion's configured actions onto the violation and onto the criterion result,
     * so the same values end up on both. The NAC action value must be an integer string, since it
     * is converted with Integer.valueOf; a failure there surfaces through the reflective call and
     * the criterion is skipped.
     */
    protected void setComplianceActionForViolation(ComplianceViolation violation,
            ComplianceCriterionCheckResult criterionResult, ComplianceCriteria criterion) {

        boolean denyEas = isComplianceViolationActionTrue(criterion
                .getComplianceViolationAction(ComplianceCriteriaAction.disallow_eas_traffic));

        String nacState = getComplianceViolationActionValue(criterion
                .getComplianceViolationAction(ComplianceCriteriaAction.disallow_network_access));

        boolean denyContainer = isComplianceViolationActionTrue(criterion
                .getComplianceViolationAction(ComplianceCriteriaAction.disallow_document_access));

        boolean notifyAdmin = isComplianceViolationActionTrue(criterion
                .getComplianceViolationAction(ComplianceCriteriaAction.email_admin));

        violation.setActionDisallowDocs(denyContainer);
        violation.setActionDisallowEas(denyEas);
        violation.setActionDisallowNac(Integer.valueOf(nacState));

        // The email-admin flag only moves from unset or false to true and is never reset here;
        // resolveAlertsToCreate relies on this one-way change to fire an alert once.
        if(violation.getActionEmailAdmin() == null || !violation.getActionEmailAdmin()) {
            violation.setActionEmailAdmin(notifyAdmin);
        }
        
        ComplianceViolationAction transferTaskBundle =
                criterion.getComplianceViolationAction(ComplianceCriteriaAction.transfer_taskbundle);

        // A missing or non-numeric task bundle action leaves the previously stored value on the
        // violation.
        if (transferTaskBundle != null && NumberUtils.isCreatable(transferTaskBundle.getValue())) {
            violation.setActionTransferTaskBundle(criterion
                    .getComplianceViolationAction(ComplianceCriteriaAction.transfer_taskbundle).getValue());
        }

        // Every call sets these from the same criterion, so repeated calls for several violations
        // of one criterion leave identical values.
        criterionResult.setDenyContainer(denyContainer);
        criterionResult.setDenyEas(denyEas);
        criterionResult.setNacState(nacState);
        criterionResult.setNotifyAdmin(notifyAdmin);
    }

    /**
     * Builds a short text from a duration by treating it as an instant after the epoch in a
     * Calendar from getInstance, which uses the default time zone and locale, and reading week,
     * day and hour fields minus one. Weeks take precedence over days and days over hours; when
     * none is positive, an empty string is returned.
     */
    protected String millisecondsToDescription(long ms) {

        Calendar cal = Calendar.getInstance();

        cal.setTime(new Date(ms));

        int weeks = cal.get(Calendar.WEEK_OF_YEAR) - 1;

        int days = cal.get(Calendar.DAY_OF_YEAR) - 1;

        int hours = cal.get(Calendar.HOUR_OF_DAY) - 1;

        if (weeks == 1) {
            return weeks + " week";
        } else if (weeks > 1) {
            return weeks + " weeks";
        } else if (days == 1) {
            return days + " day";
        } else if (days > 0) {
            return days + " days";
        } else if (hours == 1) {
            return hours + " hour";
        } else if (hours > 1) {
            return hours + " hours";
        }

        return "";
    }

    /**
     * Reads the per-platform enable flag from the criteria set; any platform not listed here
     * counts as disabled, which makes checkDevice clear all of that device's violations.
     */
    protected boolean isCheckForPlatformEnabled(Os platform, ComplianceCriteriaSet criteriaSet) {
        if (OsPlatform.android.equals(platform.getPlatform())) {
            return criteriaSet.getAndroidEnabled();
        } else if (OsPlatform.ios.equals(platform.getPlatform())) {
            return criteriaSet.getIosEnabled();
        } else if (OsPlatform.macos.equals(platform.getPlatform())) {
            return criteriaSet.getMacOsEnabled();
        } else if (OsPlatform.windowsphone.equals(platform.getPlatform())) {
            return criteriaSet.getWinphoneEnabled();
        } else if (OsPlatform.windowsdesktop.equals(platform.getPlatform())) {
            return criteriaSet.getWindesktopEnabled();
        } else if (OsPlatform.chrome.equals(platform.getPlatform())) {
            return criteriaSet.getChromeEnabled();
        }

        return false;
    }

    /**
     * Per-criterion outcome filled by one check method: violations to add and remove, the action
     * flags and NAC value last set by setComplianceActionForViolation, and whether the criterion
     * was violated.
     */
    protected static class ComplianceCriterionCheckResult {
        private List<ComplianceViolation> violationsToAdd = new ArrayList<>();
        private List<ComplianceViolation> violationsToRemove = new ArrayList<>();

        private boolean denyEas;
        private String nacState;
        private boolean denyContainer;
        private boolean notifyAdmin;

        private boolean criterionViolated;

        public ComplianceCriterionCheckResult(boolean criterionViolated) {
            this.criterionViolated = criterionViolated;
            // NAC state starts at "0", so criteria that set no action report "0", which
            // updateNacFlag reads as allow or green.
            nacState = "0";
        }

        public List<ComplianceViolation> getViolationsToAdd() {
            return violationsToAdd;
        }

        public void addViolationToAdd(ComplianceViolation violation) {
            violationsToAdd.add(violation);
        }

        public List<ComplianceViolation> getViolationsToRemove() {
            return violationsToRemove;
        }

        public void addViolationToRemove(ComplianceViolation violation) {
            violationsToRemove.add(violation);
        }

        public void addViolationsToRemove(List<ComplianceViolation> violations) {
            violationsToRemove.addAll(violations);
        }

        public boolean isDenyEas() {
            return denyEas;
        }

        public void setDenyEas(boolean denyEas) {
            this.denyEas = denyEas;
        }

        public boolean isDenyContainer() {
            return denyContainer;
        }

        public void setDenyContainer(boolean denyContainer) {
            this.denyContainer = denyContainer;
        }

        public boolean isNotifyAdmin() {
            return notifyAdmin;
        }

        public void setNotifyAdmin(boolean notifyAdmin) {
            this.notifyAdmin = notifyAdmin;
        }

        public boolean isCriterionViolated() {
            return criterionViolated;
        }

        public void setCriterionViolated(boolean criterionViolated) {
            this.criterionViolated = criterionViolated;
        }

        public String getNacState() {
            return nacState;
        }

        public void setNacState(String nacState) {
            this.nacState = nacState;
        }
    }

    /**
     * RUNTIME retention is required for the static block to find the annotation through
     * reflection; each annotated method must take a criterion, a device and a violation set and
     * return a ComplianceCriterionCheckResult, because that is the call signature used by
     * checkComplianceCriterias.
     */
    @Retention(RetentionPolicy.RUNTIME)
    @Target(ElementType.METHOD)
    public @interface CriteriaType {
        ComplianceCriteriaType complianceCriteriaType();
    }

}
