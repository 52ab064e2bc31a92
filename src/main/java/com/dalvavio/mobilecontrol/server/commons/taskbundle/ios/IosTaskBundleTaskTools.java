/*
 * Decides which iOS task bundle task types a user may pick, given the customer's features and the
 * tasks already in the bundle. The customer checks pick which feature sets make up the candidate
 * types, and getAvailableTaskTypeItemsForCustomer turns those types into items marked available.
 * determineAvailableTaskTypes then resets each item's flag from TASKS_TYPE_RULES, a read-only
 * table built once in the static initializer. Two switch-based helpers list the types that may
 * follow a given enrollment or policy type, without consulting the rules table. Every static field
 * is wrapped unmodifiable, so shared state cannot change after class initialisation.
 */
package com.dalvavio.mobilecontrol.server.commons.taskbundle.ios;

import com.google.common.collect.Sets;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IosTaskBundleTaskTools {
	
	
	/**
	 * Task type rules: for each task type, the task types that are not allowed
	 * to be combined with it.
	 */
	public static final Map<IosTaskBundleTaskType, Set<IosTaskBundleTaskType>> TASKS_TYPE_RULES;
	
	/**
	 * Types offered when CustomerUtils.isSmcAvailable holds, together with
	 * FEATURESET_IOS_USER_ENROLLMENT. The wrapper around the EnumSet makes any add or remove throw
	 * UnsupportedOperationException, so callers can share this constant.
	 */
	public static final Set<IosTaskBundleTaskType> FEATURESET_FULL_MDM = Collections.unmodifiableSet(EnumSet.of(
				IosTaskBundleTaskType.ENROLL_FULL_MDM, IosTaskBundleTaskType.INSTALL_PROFILE, 
				IosTaskBundleTaskType.UNINSTALL_PROFILE,
				IosTaskBundleTaskType.INSTALL_PROVISIONING_PROFILE, IosTaskBundleTaskType.UNINSTALL_PROVISIONING_PROFILE, 
				IosTaskBundleTaskType.INSTALL_APP, IosTaskBundleTaskType.UNINSTALL_APP, 
				IosTaskBundleTaskType.UPDATE_OS, IosTaskBundleTaskType.SEND_MESSAGE,
				IosTaskBundleTaskType.UNENROLL, IosTaskBundleTaskType.RECONFIGURE_SMC_APP,
				IosTaskBundleTaskType.WIPE));
	
	/**
	 * Also added when isSmcAvailable holds. It overlaps FEATURESET_FULL_MDM in INSTALL_APP,
	 * UNINSTALL_APP, SEND_MESSAGE, UNENROLL and RECONFIGURE_SMC_APP; the union in
	 * getAvailableTaskTypeItemsForCustomer keeps one entry for each of these.
	 */
	public static final Set<IosTaskBundleTaskType> FEATURESET_IOS_USER_ENROLLMENT = Collections.unmodifiableSet(EnumSet.of(
				IosTaskBundleTaskType.ENROLL_IOS_USER_ENROLLMENT,
				IosTaskBundleTaskType.ASSIGN_IOS_USER_POLICY, IosTaskBundleTaskType.UNASSIGN_IOS_USER_POLICY,
				IosTaskBundleTaskType.INSTALL_APP, IosTaskBundleTaskType.UNINSTALL_APP,
				IosTaskBundleTaskType.SEND_MESSAGE, IosTaskBundleTaskType.UNENROLL,
				IosTaskBundleTaskType.RECONFIGURE_SMC_APP
			));
	
	/**
	 * Added, together with FEATURESET_SMSEC, when CustomerUtils.isDalvavioContainerAvailable
	 * holds.
	 */
	public static final Set<IosTaskBundleTaskType> FEATURESET_DALVAVIO_CONTAINER = Collections.unmodifiableSet(EnumSet.of(
				IosTaskBundleTaskType.ENROLL_DALVAVIO_CONTAINER,
				IosTaskBundleTaskType.ASSIGN_DALVAVIO_CONTAINER_POLICY,
				IosTaskBundleTaskType.ASSIGN_SMSEC_POLICY,
				IosTaskBundleTaskType.SEND_MESSAGE,
				IosTaskBundleTaskType.UNENROLL
			));
	
	/**
	 * Unlike FEATURESET_SMSEC_ONLY, this set has no enrollment type, so on its own it offers only
	 * the policy, message and unenroll tasks.
	 */
	public static final Set<IosTaskBundleTaskType> FEATURESET_SMSEC = Collections.unmodifiableSet(EnumSet.of(
				IosTaskBundleTaskType.ASSIGN_SMSEC_POLICY,
				IosTaskBundleTaskType.SEND_MESSAGE,
				IosTaskBundleTaskType.UNENROLL
			));
	
	/**
	 * Chosen when CustomerUtils.isSmSecOnly holds; it adds ENROLL_SMSEC to the three types of
	 * FEATURESET_SMSEC.
	 */
	public static final Set<IosTaskBundleTaskType> FEATURESET_SMSEC_ONLY = Collections.unmodifiableSet(EnumSet.of(
				IosTaskBundleTaskType.ENROLL_SMSEC,
				IosTaskBundleTaskType.ASSIGN_SMSEC_POLICY,
				IosTaskBundleTaskType.SEND_MESSAGE,
				IosTaskBundleTaskType.UNENROLL
			));
	
	
	static {
		// EnumMap keeps keys in enum declaration order and rejects null keys; it is wrapped
		// unmodifiable once filling is done. The value sets are Guava HashSets, each wrapped
		// unmodifiable so that no caller can change a rule.
		Map<IosTaskBundleTaskType, Set<IosTaskBundleTaskType>> tmpTaskRules = new EnumMap<>(IosTaskBundleTaskType.class);
		
		// Each of the four enrollment entries lists all four enrollment types, itself included, so
		// once any enrollment is in a bundle no second enrollment can be added.
		tmpTaskRules.put(IosTaskBundleTaskType.ENROLL_FULL_MDM, 
				Collections.unmodifiableSet(Sets.newHashSet(
						IosTaskBundleTaskType.ENROLL_FULL_MDM,
						IosTaskBundleTaskType.ENROLL_IOS_USER_ENROLLMENT,
						IosTaskBundleTaskType.ENROLL_DALVAVIO_CONTAINER,
						IosTaskBundleTaskType.ENROLL_SMSEC,
						IosTaskBundleTaskType.ASSIGN_IOS_USER_POLICY,
						IosTaskBundleTaskType.UNASSIGN_IOS_USER_POLICY,
						IosTaskBundleTaskType.UNINSTALL_PROFILE,
						IosTaskBundleTaskType.UNINSTALL_PROVISIONING_PROFILE,
						IosTaskBundleTaskType.UNINSTALL_APP,
						IosTaskBundleTaskType.UNENROLL,
						IosTaskBundleTaskType.RECONFIGURE_SMC_APP,
						IosTaskBundleTaskType.WIPE
			)));
		
		tmpTaskRules.put(IosTaskBundleTaskType.ENROLL_IOS_USER_ENROLLMENT,
				Collections.unmodifiableSet(Sets.newHashSet(
						IosTaskBundleTaskType.ENROLL_FULL_MDM,
						IosTaskBundleTaskType.ENROLL_IOS_USER_ENROLLMENT,
						IosTaskBundleTaskType.ENROLL_DALVAVIO_CONTAINER,
						IosTaskBundleTaskType.ENROLL_SMSEC,
						IosTaskBundleTaskType.INSTALL_PROFILE,
						IosTaskBundleTaskType.UNINSTALL_PROFILE,
						IosTaskBundleTaskType.INSTALL_PROVISIONING_PROFILE,
						IosTaskBundleTaskType.UNINSTALL_PROVISIONING_PROFILE,
						IosTaskBundleTaskType.UNASSIGN_IOS_USER_POLICY,
						IosTaskBundleTaskType.UNINSTALL_APP,
						IosTaskBundleTaskType.UPDATE_OS,
						IosTaskBundleTaskType.UNENROLL,
						IosTaskBundleTaskType.RECONFIGURE_SMC_APP,
						IosTaskBundleTaskType.WIPE
			)));
		
		tmpTaskRules.put(IosTaskBundleTaskType.ENROLL_DALVAVIO_CONTAINER,
				Collections.unmodifiableSet(Sets.newHashSet(
						IosTaskBundleTaskType.ENROLL_FULL_MDM,
						IosTaskBundleTaskType.ENROLL_IOS_USER_ENROLLMENT,
						IosTaskBundleTaskType.ENROLL_DALVAVIO_CONTAINER,
						IosTaskBundleTaskType.ENROLL_SMSEC,
						IosTaskBundleTaskType.INSTALL_PROFILE,
						IosTaskBundleTaskType.UNINSTALL_PROFILE,
						IosTaskBundleTaskType.INSTALL_PROVISIONING_PROFILE,
						IosTaskBundleTaskType.UNINSTALL_PROVISIONING_PROFILE,
						IosTaskBundleTaskType.ASSIGN_IOS_USER_POLICY,
						IosTaskBundleTaskType.UNASSIGN_IOS_USER_POLICY,
						IosTaskBundleTaskType.INSTALL_APP,
						IosTaskBundleTaskType.UNINSTALL_APP,
						IosTaskBundleTaskType.UPDATE_OS,
						IosTaskBundleTaskType.UNENROLL,
						IosTaskBundleTaskType.RECONFIGURE_SMC_APP,
						IosTaskBundleTaskType.WIPE
			)));
		
		tmpTaskRules.put(IosTaskBundleTaskType.ENROLL_SMSEC,
				Collections.unmodifiableSet(Sets.newHashSet(
						IosTaskBundleTaskType.ENROLL_FULL_MDM,
						IosTaskBundleTaskType.ENROLL_IOS_USER_ENROLLMENT,
						IosTaskBundleTaskType.ENROLL_DALVAVIO_CONTAINER,
						IosTaskBundleTaskType.ENROLL_SMSEC,
						IosTaskBundleTaskType.INSTALL_PROFILE,
						IosTaskBundleTaskType.UNINSTALL_PROFILE,
						IosTaskBundleTaskType.ASSIGN_DALVAVIO_CONTAINER_POLICY,
						IosTaskBundleTaskType.INSTALL_PROVISIONING_PROFILE,
						IosTaskBundleTaskType.UNINSTALL_PROVISIONING_PROFILE,
						IosTaskBundleTaskType.ASSIGN_IOS_USER_POLICY,
						IosTaskBundleTaskType.UNASSIGN_IOS_USER_POLICY,
						IosTaskBundleTaskType.INSTALL_APP,
						IosTaskBundleTaskType.UNINSTALL_APP,
						IosTaskBundleTaskType.UPDATE_OS,
						IosTaskBundleTaskType.UNENROLL,
						IosTaskBundleTaskType.RECONFIGURE_SMC_APP,
						IosTaskBundleTaskType.WIPE
			)));
		
		// INSTALL_PROFILE does not list itself, so a bundle can hold several profile installs.
		// UNINSTALL_PROFILE below also leaves both INSTALL_PROFILE and itself open.
		tmpTaskRules.put(IosTaskBundleTaskType.INSTALL_PROFILE,
				Collections.unmodifiableSet(Sets.newHashSet(
						IosTaskBundleTaskType.ENROLL_IOS_USER_ENROLLMENT,
						IosTaskBundleTaskType.ENROLL_DALVAVIO_CONTAINER,
						IosTaskBundleTaskType.ENROLL_SMSEC,
						IosTaskBundleTaskType.ASSIGN_IOS_USER_POLICY,
						IosTaskBundleTaskType.UNASSIGN_IOS_USER_POLICY,
						IosTaskBundleTaskType.UNENROLL,
						IosTaskBundleTaskType.WIPE
			)));
		
		tmpTaskRules.put(IosTaskBundleTaskType.UNINSTALL_PROFILE,
				Collections.unmodifiableSet(Sets.newHashSet(
						IosTaskBundleTaskType.ENROLL_FULL_MDM,
						IosTaskBundleTaskType.ENROLL_IOS_USER_ENROLLMENT,
						IosTaskBundleTaskType.ENROLL_DALVAVIO_CONTAINER,
						IosTaskBundleTaskType.ENROLL_SMSEC,
						IosTaskBundleTaskType.ASSIGN_IOS_USER_POLICY,
						IosTaskBundleTaskType.UNASSIGN_IOS_USER_POLICY,
						IosTaskBundleTaskType.UNENROLL,
						IosTaskBundleTaskType.WIPE
			)));
		
		tmpTaskRules.put(IosTaskBundleTaskType.INSTALL_PROVISIONING_PROFILE,
				Collections.unmodifiableSet(Sets.newHashSet(
						IosTaskBundleTaskType.ENROLL_DALVAVIO_CONTAINER,
						IosTaskBundleTaskType.ENROLL_SMSEC,
						IosTaskBundleTaskType.ASSIGN_IOS_USER_POLICY,
						IosTaskBundleTaskType.UNASSIGN_IOS_USER_POLICY,
						IosTaskBundleTaskType.UNENROLL,
						IosTaskBundleTaskType.WIPE
			)));
		
		tmpTaskRules.put(IosTaskBundleTaskType.UNINSTALL_PROVISIONING_PROFILE,
				Collections.unmodifiableSet(Sets.newHashSet(
						IosTaskBundleTaskType.ENROLL_FULL_MDM,
						IosTaskBundleTaskType.ENROLL_IOS_USER_ENROLLMENT,
						IosTaskBundleTaskType.ENROLL_DALVAVIO_CONTAINER,
						IosTaskBundleTaskType.ENROLL_SMSEC,
						IosTaskBundleTaskType.UNENROLL,
						IosTaskBundleTaskType.ASSIGN_IOS_USER_POLICY,
						IosTaskBundleTaskType.UNASSIGN_IOS_USER_POLICY,
						IosTaskBundleTaskType.RECONFIGURE_SMC_APP,
						IosTaskBundleTaskType.WIPE
			)));
		
		// Example of the asymmetry: ASSIGN_IOS_USER_POLICY blocks ENROLL_FULL_MDM but not
		// ENROLL_IOS_USER_ENROLLMENT. ENROLL_IOS_USER_ENROLLMENT does not block
		// ASSIGN_IOS_USER_POLICY, but it does block UNASSIGN_IOS_USER_POLICY.
		tmpTaskRules.put(IosTaskBundleTaskType.ASSIGN_IOS_USER_POLICY,
				Collections.unmodifiableSet(Sets.newHashSet(
						IosTaskBundleTaskType.ENROLL_FULL_MDM,
						IosTaskBundleTaskType.ENROLL_DALVAVIO_CONTAINER,
						IosTaskBundleTaskType.ENROLL_SMSEC,
						IosTaskBundleTaskType.INSTALL_PROFILE,
						IosTaskBundleTaskType.UNINSTALL_PROFILE,
						IosTaskBundleTaskType.INSTALL_PROVISIONING_PROFILE,
						IosTaskBundleTaskType.UNINSTALL_PROVISIONING_PROFILE,
						IosTaskBundleTaskType.UPDATE_OS,
						IosTaskBundleTaskType.UNENROLL,
						IosTaskBundleTaskType.RECONFIGURE_SMC_APP,
						IosTaskBundleTaskType.WIPE
			)));
		
		tmpTaskRules.put(IosTaskBundleTaskType.UNASSIGN_IOS_USER_POLICY,
				Collections.unmodifiableSet(Sets.newHashSet(
						IosTaskBundleTaskType.ENROLL_FULL_MDM,
						IosTaskBundleTaskType.ENROLL_DALVAVIO_CONTAINER,
						IosTaskBundleTaskType.ENROLL_SMSEC,
						IosTaskBundleTaskType.ENROLL_IOS_USER_ENROLLMENT,
						IosTaskBundleTaskType.INSTALL_PROFILE,
						IosTaskBundleTaskType.UNINSTALL_PROFILE,
						IosTaskBundleTaskType.INSTALL_PROVISIONING_PROFILE,
						IosTaskBundleTaskType.UNINSTALL_PROVISIONING_PROFILE,
						IosTaskBundleTaskType.UPDATE_OS,
						IosTaskBundleTaskType.UNENROLL,
						IosTaskBundleTaskType.RECONFIGURE_SMC_APP,
						IosTaskBundleTaskType.WIPE
			)));
		
		// Blocks itself, so a bundle holds at most one container policy assignment. ENROLL_SMSEC
		// and this type block each other.
		tmpTaskRules.put(IosTaskBundleTaskType.ASSIGN_DALVAVIO_CONTAINER_POLICY,
				Collections.unmodifiableSet(Sets.newHashSet(
						IosTaskBundleTaskType.ENROLL_SMSEC,
						IosTaskBundleTaskType.ASSIGN_DALVAVIO_CONTAINER_POLICY,
						IosTaskBundleTaskType.UNENROLL,
						IosTaskBundleTaskType.WIPE
			)));
		
		// Blocks only itself, UNENROLL and WIPE, so it can sit beside any enrollment type.
		tmpTaskRules.put(IosTaskBundleTaskType.ASSIGN_SMSEC_POLICY,
				Collections.unmodifiableSet(Sets.newHashSet(
						IosTaskBundleTaskType.ASSIGN_SMSEC_POLICY,
						IosTaskBundleTaskType.UNENROLL,
						IosTaskBundleTaskType.WIPE
			)));
		
		tmpTaskRules.put(IosTaskBundleTaskType.INSTALL_APP,
				Collections.unmodifiableSet(Sets.newHashSet(
						IosTaskBundleTaskType.ENROLL_DALVAVIO_CONTAINER,
						IosTaskBundleTaskType.ENROLL_SMSEC,
						IosTaskBundleTaskType.UNENROLL,
						IosTaskBundleTaskType.WIPE
			)));
		
		tmpTaskRules.put(IosTaskBundleTaskType.UNINSTALL_APP,
				Collections.unmodifiableSet(Sets.newHashSet(
						IosTaskBundleTaskType.ENROLL_FULL_MDM,
						IosTaskBundleTaskType.ENROLL_IOS_USER_ENROLLMENT,
						IosTaskBundleTaskType.ENROLL_DALVAVIO_CONTAINER,
						IosTaskBundleTaskType.ENROLL_SMSEC,
						IosTaskBundleTaskType.UNENROLL,
						IosTaskBundleTaskType.WIPE
			)));
		
		// UPDATE_OS lists itself, so it can appear at most once per bundle. RECONFIGURE_SMC_APP
		// below follows the same rule.
		tmpTaskRules.put(IosTaskBundleTaskType.UPDATE_OS,
				Collections.unmodifiableSet(Sets.newHashSet(
						IosTaskBundleTaskType.ENROLL_IOS_USER_ENROLLMENT,
						IosTaskBundleTaskType.ENROLL_DALVAVIO_CONTAINER,
						IosTaskBundleTaskType.ENROLL_SMSEC,
						IosTaskBundleTaskType.ASSIGN_IOS_USER_POLICY,
						IosTaskBundleTaskType.UNASSIGN_IOS_USER_POLICY,
						IosTaskBundleTaskType.UPDATE_OS,
						IosTaskBundleTaskType.UNENROLL,
						IosTaskBundleTaskType.RECONFIGURE_SMC_APP,
						IosTaskBundleTaskType.WIPE
			)));
		
		// SEND_MESSAGE is the least restrictive entry. It does not block itself, so several
		// messages can share a bundle.
		tmpTaskRules.put(IosTaskBundleTaskType.SEND_MESSAGE,
				Collections.unmodifiableSet(Sets.newHashSet(
						IosTaskBundleTaskType.UNENROLL,
						IosTaskBundleTaskType.WIPE
			)));
		
		// UNENROLL and WIPE each block every key type entered in this table, themselves included.
		// Once either is present, every item whose type has a rule here is marked unavailable.
		tmpTaskRules.put(IosTaskBundleTaskType.UNENROLL,
				Collections.unmodifiableSet(Sets.newHashSet(
						IosTaskBundleTaskType.ENROLL_FULL_MDM,
						IosTaskBundleTaskType.ENROLL_IOS_USER_ENROLLMENT,
						IosTaskBundleTaskType.ENROLL_DALVAVIO_CONTAINER,
						IosTaskBundleTaskType.ENROLL_SMSEC,
						IosTaskBundleTaskType.INSTALL_PROFILE,
						IosTaskBundleTaskType.UNINSTALL_PROFILE,
						IosTaskBundleTaskType.INSTALL_PROVISIONING_PROFILE,
						IosTaskBundleTaskType.UNINSTALL_PROVISIONING_PROFILE,
						IosTaskBundleTaskType.ASSIGN_IOS_USER_POLICY,
						IosTaskBundleTaskType.UNASSIGN_IOS_USER_POLICY,
						IosTaskBundleTaskType.ASSIGN_DALVAVIO_CONTAINER_POLICY,
						IosTaskBundleTaskType.ASSIGN_SMSEC_POLICY,
						IosTaskBundleTaskType.INSTALL_APP,
						IosTaskBundleTaskType.UNINSTALL_APP,
						IosTaskBundleTaskType.UPDATE_OS,
						IosTaskBundleTaskType.SEND_MESSAGE,
						IosTaskBundleTaskType.UNENROLL,
						IosTaskBundleTaskType.RECONFIGURE_SMC_APP,
						IosTaskBundleTaskType.WIPE
			)));
		
		tmpTaskRules.put(IosTaskBundleTaskType.RECONFIGURE_SMC_APP,
				Collections.unmodifiableSet(Sets.newHashSet(
						IosTaskBundleTaskType.ENROLL_DALVAVIO_CONTAINER,
						IosTaskBundleTaskType.ENROLL_SMSEC,
						IosTaskBundleTaskType.ENROLL_IOS_USER_ENROLLMENT,
						IosTaskBundleTaskType.ASSIGN_IOS_USER_POLICY,
						IosTaskBundleTaskType.UNASSIGN_IOS_USER_POLICY,
						IosTaskBundleTaskType.UPDATE_OS,
						IosTaskBundleTaskType.UNENROLL,
						IosTaskBundleTaskType.RECONFIGURE_SMC_APP,
						IosTaskBundleTaskType.WIPE
			)));
		
		tmpTaskRules.put(IosTaskBundleTaskType.WIPE,
				Collections.unmodifiableSet(Sets.newHashSet(
						IosTaskBundleTaskType.ENROLL_FULL_MDM,
						IosTaskBundleTaskType.ENROLL_IOS_USER_ENROLLMENT,
						IosTaskBundleTaskType.ENROLL_DALVAVIO_CONTAINER,
						IosTaskBundleTaskType.ENROLL_SMSEC,
						IosTaskBundleTaskType.INSTALL_PROFILE,
						IosTaskBundleTaskType.UNINSTALL_PROFILE,
						IosTaskBundleTaskType.INSTALL_PROVISIONING_PROFILE,
						IosTaskBundleTaskType.UNINSTALL_PROVISIONING_PROFILE,
						IosTaskBundleTaskType.ASSIGN_IOS_USER_POLICY,
						IosTaskBundleTaskType.UNASSIGN_IOS_USER_POLICY,
						IosTaskBundleTaskType.ASSIGN_DALVAVIO_CONTAINER_POLICY,
						IosTaskBundleTaskType.ASSIGN_SMSEC_POLICY,
						IosTaskBundleTaskType.INSTALL_APP,
						IosTaskBundleTaskType.UNINSTALL_APP,
						IosTaskBundleTaskType.UPDATE_OS,
						IosTaskBundleTaskType.SEND_MESSAGE,
						IosTaskBundleTaskType.UNENROLL,
						IosTaskBundleTaskType.RECONFIGURE_SMC_APP,
						IosTaskBundleTaskType.WIPE
			)));
		
		// The rules are not symmetric, and the check in determineAvailableTaskTypes only reads the
		// entries of types already present. For example, INSTALL_APP blocks
		// ENROLL_DALVAVIO_CONTAINER, but ENROLL_FULL_MDM does not block INSTALL_APP. Editing one
		// entry therefore changes only what may be added after that type, not before it.
		TASKS_TYPE_RULES = Collections.unmodifiableMap(tmpTaskRules);
		
	}
	
	
	/**
	 * Sets each item's available flag to false when its type is blocked by any existing type, and
	 * to true otherwise. Flags are overwritten, not combined, so an item marked unavailable
	 * earlier becomes available again if no current type blocks it. Only the items are changed,
	 * never the list, so the unmodifiable list from getAvailableTaskTypeItemsForCustomer can be
	 * passed in. A null argument fails with NullPointerException when it is iterated.
	 */
	public static void determineAvailableTaskTypes(Set<IosTaskBundleTaskType> existingTaskTypes,
													List<IosTaskBundleTaskTypeItem> availableTaskTypeItems) {
		// Gathers the union of all blocked types. Example: existing {ENROLL_FULL_MDM,
		// SEND_MESSAGE} gives the ENROLL_FULL_MDM rule set, since SEND_MESSAGE adds only UNENROLL
		// and WIPE, which are already in it. INSTALL_APP and SEND_MESSAGE then stay available,
		// while UNINSTALL_APP and WIPE do not. An empty existing set leaves this empty, so every
		// item becomes available.
		Set<IosTaskBundleTaskType> notCompatibleTypes = EnumSet.noneOf(IosTaskBundleTaskType.class);
		
		for (IosTaskBundleTaskType currentTaskType : existingTaskTypes) {
			// A type with no entry in the table stops the whole call before any item is changed.
			// Any new task type therefore needs a rule added in the static initializer.
			if (TASKS_TYPE_RULES.containsKey(currentTaskType)) {
				notCompatibleTypes.addAll(TASKS_TYPE_RULES.get(currentTaskType));
			} else {
				throw new IllegalArgumentException("Ios task bundle task type \"" + currentTaskType + 
						"\" does not have a rule to prevent unsupported task types");
			}
		}
		
		// Runs only after the union is complete, so the order of types in existingTaskTypes cannot
		// change the result.
		for (IosTaskBundleTaskTypeItem availableTypeItem : availableTaskTypeItems) {
			availableTypeItem.setAvailable(!notCompatibleTypes.contains(availableTypeItem.getTaskBundleTaskType()));
		}
	}
	
	/**
	 * Builds a fresh item for every type the customer's features allow, each marked available. The
	 * three checks are independent, so a customer matching several of them gets the union of their
	 * sets. If no check matches, the result is an empty list.
	 */
	public static List<IosTaskBundleTaskTypeItem> getAvailableTaskTypeItemsForCustomer(Customer customer) {
		// The EnumSet removes duplicates that come from overlapping feature sets. It also iterates
		// in enum declaration order, which fixes the order of the returned list whatever order the
		// sets were added in.
		Set<IosTaskBundleTaskType> availableTaskType = EnumSet.noneOf(IosTaskBundleTaskType.class);
		// Example: a customer for whom only isDalvavioContainerAvailable holds gets
		// ENROLL_DALVAVIO_CONTAINER, ASSIGN_DALVAVIO_CONTAINER_POLICY, ASSIGN_SMSEC_POLICY,
		// SEND_MESSAGE and UNENROLL, because every type of FEATURESET_SMSEC is already in the
		// container set.
		if (CustomerUtils.isSmcAvailable(customer)) {
			availableTaskType.addAll(FEATURESET_FULL_MDM);
			availableTaskType.addAll(FEATURESET_IOS_USER_ENROLLMENT);
		}
		if (CustomerUtils.isSmSecOnly(customer)) {
			availableTaskType.addAll(FEATURESET_SMSEC_ONLY);
		}
		if (CustomerUtils.isDalvavioContainerAvailable(customer)) {
			availableTaskType.addAll(FEATURESET_DALVAVIO_CONTAINER);
			availableTaskType.addAll(FEATURESET_SMSEC);
		}
		
		List<IosTaskBundleTaskTypeItem> availableTaskTypeItems = new ArrayList<>();
		
		for (IosTaskBundleTaskType type : availableTaskType) {
			// Every item starts as available; the tasks already in a bundle are applied later by
			// determineAvailableTaskTypes.
			IosTaskBundleTaskTypeItem item = new IosTaskBundleTaskTypeItem(type, true, null);
			availableTaskTypeItems.add(item);
		}
		
		// The list cannot be resized by callers, but the items inside can still be changed, as
		// determineAvailableTaskTypes does.
		return Collections.unmodifiableList(availableTaskTypeItems);
	}
	
	/**
	 * Maps an enrollment type to the types offered after it, using a fixed switch that is separate
	 * from TASKS_TYPE_RULES. A null argument throws NullPointerException at the switch. Each call
	 * returns a new, modifiable ArrayList.
	 */
	public static List<IosTaskBundleTaskType> getAvailablePolicyItemsByEnrollmentType(IosTaskBundleTaskType enrollmentType) {
		List<IosTaskBundleTaskType> policyItems = new ArrayList<>();
		
		// Which policies can be added based on enrollment
		switch (enrollmentType) {
			case ENROLL_FULL_MDM:
				policyItems.addAll(Arrays.asList(IosTaskBundleTaskType.INSTALL_PROFILE,
						IosTaskBundleTaskType.INSTALL_PROVISIONING_PROFILE,
						IosTaskBundleTaskType.ASSIGN_SMSEC_POLICY,
						IosTaskBundleTaskType.ASSIGN_DALVAVIO_CONTAINER_POLICY));
				break;
			case ENROLL_SMSEC:
				policyItems.add(IosTaskBundleTaskType.ASSIGN_SMSEC_POLICY);
				break;
			case ENROLL_DALVAVIO_CONTAINER:
				policyItems.addAll(Arrays.asList(IosTaskBundleTaskType.ASSIGN_DALVAVIO_CONTAINER_POLICY,
						IosTaskBundleTaskType.ASSIGN_SMSEC_POLICY));
				break;
			case ENROLL_IOS_USER_ENROLLMENT:
				policyItems.add(IosTaskBundleTaskType.ASSIGN_IOS_USER_POLICY);
				break;
			// Any non-enrollment type, such as UNENROLL or WIPE, falls through to here and yields
			// an empty list, not an exception.
			default:
				// no default action
				break;
		}
		
		return policyItems;
	}
	
	/**
	 * Lists the types that may follow an existing policy-style type. It reads only the switch, not
	 * TASKS_TYPE_RULES, with the same null handling and new-list result as
	 * getAvailablePolicyItemsByEnrollmentType.
	 */
	public static List<IosTaskBundleTaskType> getAvailablePolicyItemsByPolicyType(IosTaskBundleTaskType policyType) {
		List<IosTaskBundleTaskType> policyItems = new ArrayList<>();
		
		// Which policies can be added based on the actual policy
		// Enrollment is not combinable with other task types.
		switch (policyType) {
		// INSTALL_PROFILE, ASSIGN_SMSEC_POLICY and ASSIGN_DALVAVIO_CONTAINER_POLICY each return
		// the same four types, each including itself, in a different order. ASSIGN_IOS_USER_POLICY
		// returns only itself.
		case INSTALL_PROFILE:
			policyItems.addAll(Arrays.asList(IosTaskBundleTaskType.INSTALL_PROFILE,
					IosTaskBundleTaskType.INSTALL_PROVISIONING_PROFILE,
					IosTaskBundleTaskType.ASSIGN_SMSEC_POLICY,
					IosTaskBundleTaskType.ASSIGN_DALVAVIO_CONTAINER_POLICY));
			break;
		case ASSIGN_IOS_USER_POLICY:
			policyItems.add(IosTaskBundleTaskType.ASSIGN_IOS_USER_POLICY);
			break;
		case ASSIGN_SMSEC_POLICY:
			policyItems.addAll(Arrays.asList(IosTaskBundleTaskType.INSTALL_PROFILE,
					IosTaskBundleTaskType.INSTALL_PROVISIONING_PROFILE,
					IosTaskBundleTaskType.ASSIGN_DALVAVIO_CONTAINER_POLICY,
					IosTaskBundleTaskType.ASSIGN_SMSEC_POLICY));
			break;
		case ASSIGN_DALVAVIO_CONTAINER_POLICY:
			policyItems.addAll(Arrays.asList(IosTaskBundleTaskType.INSTALL_PROFILE,
					IosTaskBundleTaskType.INSTALL_PROVISIONING_PROFILE,
					IosTaskBundleTaskType.ASSIGN_DALVAVIO_CONTAINER_POLICY,
					IosTaskBundleTaskType.ASSIGN_SMSEC_POLICY));
			break;
		// INSTALL_PROVISIONING_PROFILE and every type not listed above, enrollment types included,
		// give an empty list.
		default:
			// no default action
			break;
		}
		
		return policyItems;
	}
	
}
