/*
 * Decides which macOS task types may still be added to a task bundle. TASKS_TYPE_RULES lists, for
 * each existing type, the types it excludes. determineAvailableTaskTypes unions the exclusions of
 * every existing type and marks each item available only if its type is outside that union.
 * getAvailableTaskTypeItemsForCustomer builds a starting item list: all eight types when
 * CustomerUtils.isSmcAvailable is true, otherwise none, each item available with no required type.
 * That list is unmodifiable but its items are not, so determineAvailableTaskTypes can still change
 * their flags.
 */
package com.dalvavio.mobilecontrol.server.commons.taskbundle.macos;

import com.google.common.collect.Sets;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MacOsTaskBundleTaskTools {

    /**
     * Each key's set names the types that cannot be added while a task of the key type is in the
     * bundle. All eight constants have an entry; a new constant without one makes
     * determineAvailableTaskTypes throw.
     */
    public static final Map<MacOsTaskBundleTaskType, Set<MacOsTaskBundleTaskType>> TASKS_TYPE_RULES;

    /**
     * Holds all eight constants; EnumSet iterates in declaration order, so items built from it
     * come out in that order.
     */
    public static final Set<MacOsTaskBundleTaskType> FEATURESET_FULL_MDM = Collections.unmodifiableSet(EnumSet.of(
            MacOsTaskBundleTaskType.ENROLL_FULL_MDM,
            MacOsTaskBundleTaskType.INSTALL_PROFILE,
            MacOsTaskBundleTaskType.UNINSTALL_PROFILE,
            MacOsTaskBundleTaskType.INSTALL_APP,
            MacOsTaskBundleTaskType.UNINSTALL_APP,
            MacOsTaskBundleTaskType.SEND_MESSAGE,
            MacOsTaskBundleTaskType.UNENROLL,
            MacOsTaskBundleTaskType.WIPE));

    static {
        // rules definition: task types that are not compatible with an existing task type
        final Map<MacOsTaskBundleTaskType, Set<MacOsTaskBundleTaskType>> tmpTaskRules = new EnumMap<>(
                MacOsTaskBundleTaskType.class);
        // ENROLL_FULL_MDM excludes itself, so once one enroll task exists a second one is no
        // longer offered.
        tmpTaskRules.put(MacOsTaskBundleTaskType.ENROLL_FULL_MDM, Collections.unmodifiableSet(
                Sets.newHashSet(
                        MacOsTaskBundleTaskType.ENROLL_FULL_MDM,
                        MacOsTaskBundleTaskType.UNINSTALL_APP,
                        MacOsTaskBundleTaskType.UNENROLL,
                        MacOsTaskBundleTaskType.WIPE)));

        // Rules need not be mutual: an existing UNINSTALL_PROFILE blocks ENROLL_FULL_MDM, but an
        // existing ENROLL_FULL_MDM does not block UNINSTALL_PROFILE.
        tmpTaskRules.put(MacOsTaskBundleTaskType.UNINSTALL_PROFILE, Collections.unmodifiableSet(
                Sets.newHashSet(
                        MacOsTaskBundleTaskType.ENROLL_FULL_MDM,
                        MacOsTaskBundleTaskType.UNENROLL,
                        MacOsTaskBundleTaskType.WIPE)));

        tmpTaskRules.put(MacOsTaskBundleTaskType.INSTALL_APP, Collections.unmodifiableSet(
                Sets.newHashSet(
                        MacOsTaskBundleTaskType.UNENROLL,
                        MacOsTaskBundleTaskType.WIPE)));

        tmpTaskRules.put(MacOsTaskBundleTaskType.INSTALL_PROFILE, Collections.unmodifiableSet(
                Sets.newHashSet(
                        MacOsTaskBundleTaskType.UNENROLL,
                        MacOsTaskBundleTaskType.WIPE)));

        tmpTaskRules.put(MacOsTaskBundleTaskType.UNINSTALL_APP, Collections.unmodifiableSet(
                Sets.newHashSet(
                        MacOsTaskBundleTaskType.ENROLL_FULL_MDM,
                        MacOsTaskBundleTaskType.UNENROLL,
                        MacOsTaskBundleTaskType.WIPE)));

        tmpTaskRules.put(MacOsTaskBundleTaskType.SEND_MESSAGE, Collections.unmodifiableSet(
                Sets.newHashSet(
                        MacOsTaskBundleTaskType.UNENROLL,
                        MacOsTaskBundleTaskType.WIPE)));

        // UNENROLL and WIPE each exclude all eight types, themselves included, so once either is
        // present every item is marked unavailable.
        tmpTaskRules.put(MacOsTaskBundleTaskType.UNENROLL, Collections.unmodifiableSet(
                Sets.newHashSet(
                        MacOsTaskBundleTaskType.ENROLL_FULL_MDM,
                        MacOsTaskBundleTaskType.UNINSTALL_PROFILE,
                        MacOsTaskBundleTaskType.INSTALL_APP,
                        MacOsTaskBundleTaskType.UNINSTALL_APP,
                        MacOsTaskBundleTaskType.INSTALL_PROFILE,
                        MacOsTaskBundleTaskType.SEND_MESSAGE,
                        MacOsTaskBundleTaskType.UNENROLL,
                        MacOsTaskBundleTaskType.WIPE)));

        tmpTaskRules.put(MacOsTaskBundleTaskType.WIPE, Collections.unmodifiableSet(
                Sets.newHashSet(
                        MacOsTaskBundleTaskType.ENROLL_FULL_MDM,
                        MacOsTaskBundleTaskType.UNINSTALL_PROFILE,
                        MacOsTaskBundleTaskType.INSTALL_APP,
                        MacOsTaskBundleTaskType.INSTALL_PROFILE,
                        MacOsTaskBundleTaskType.UNINSTALL_APP,
                        MacOsTaskBundleTaskType.SEND_MESSAGE,
                        MacOsTaskBundleTaskType.UNENROLL,
                        MacOsTaskBundleTaskType.WIPE)));

        TASKS_TYPE_RULES = Collections.unmodifiableMap(tmpTaskRules);
    }

    /**
     * Walks through all the items in given task type list and checks the rules if corresponding
     * tasks are compatible with the other task types. <br>
     * If given task list contains a task type that is not in rules set, an Exception will be thrown.
     *
     * @param existingTaskTypes   Set containing the task types used in current task bundle
     * @param availableTaskTypeItems List of task type items whose availability is updated
     */
    public static void determineAvailableTaskTypes(Set<MacOsTaskBundleTaskType> existingTaskTypes,
            List<MacOsTaskBundleTaskTypeItem> availableTaskTypeItems) {

        // Union of exclusions from all existing types; an empty existing set leaves it empty and
        // every item available.
        final Set<MacOsTaskBundleTaskType> notCompatibleTypes = EnumSet.noneOf(MacOsTaskBundleTaskType.class);

        for(MacOsTaskBundleTaskType currentTaskType: existingTaskTypes) {
            if (TASKS_TYPE_RULES.containsKey(currentTaskType)) {
                notCompatibleTypes.addAll(TASKS_TYPE_RULES.get(currentTaskType));
            } else {
                // Thrown before the item loop starts, so on failure no item's flag is changed.
                throw new IllegalArgumentException("MacOS task bundle task type \"" + currentTaskType + "\" does not have" +
                        " a rule to prevent unsupported task types");
            }
        }

        for(MacOsTaskBundleTaskTypeItem availableTypeItem: availableTaskTypeItems) {
            // Each flag is overwritten, true or false, so earlier results do not linger. Example:
            // existing {INSTALL_APP, ENROLL_FULL_MDM} gives the union {UNENROLL, WIPE,
            // ENROLL_FULL_MDM, UNINSTALL_APP}. INSTALL_PROFILE, UNINSTALL_PROFILE, INSTALL_APP and
            // SEND_MESSAGE stay available.
            final boolean isAvailTaskType = !notCompatibleTypes.contains(availableTypeItem.getTaskBundleTaskType());
            availableTypeItem.setAvailable(isAvailTaskType);
        }

    }

    /**
     * Returns a list of MacOsTaskBundleTaskTypeItems with all task types available for this customer
     * (@see FEATURESET_FULL_MDM)
     *
     * @param customer Customer
     * @return an unmodifiable List of MacOsTaskBundleTaskTypeItems
     */
    public static List<MacOsTaskBundleTaskTypeItem> getAvailableTaskTypeItemsForCustomer(Customer customer) {

        final Set<MacOsTaskBundleTaskType> availableTaskType = EnumSet.noneOf(MacOsTaskBundleTaskType.class);
        // Without this feature the set stays empty and an empty list is returned.
        if(CustomerUtils.isSmcAvailable(customer)) {
            availableTaskType.addAll(FEATURESET_FULL_MDM);
        }

        final List<MacOsTaskBundleTaskTypeItem> availableTaskTypeItems = new ArrayList<>();

        for(MacOsTaskBundleTaskType type: availableTaskType) {
            // Every item starts available with no required type; determineAvailableTaskTypes then
            // adjusts the flags.
            final MacOsTaskBundleTaskTypeItem item = new MacOsTaskBundleTaskTypeItem(type, true, null);
            availableTaskTypeItems.add(item);
        }

        // The list cannot be resized, though its items stay mutable.
        return Collections.unmodifiableList(availableTaskTypeItems);
    }

}
