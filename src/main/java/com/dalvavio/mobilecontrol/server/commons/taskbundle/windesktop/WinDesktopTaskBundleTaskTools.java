/*
 * Decides which Windows desktop task types may still be added to a task bundle. TASKS_TYPE_RULES
 * lists, for each existing type, the types it excludes. determineAvailableTaskTypes unions the
 * exclusions of every existing type and marks each item available only if its type is outside that
 * union. getAvailableTaskTypeItemsForCustomer builds a starting list of all seven types when
 * CustomerUtils.isSmcAvailable is true, otherwise an empty one. Its items start available, and
 * determineAvailableTaskTypes later changes their flags.
 */
package com.dalvavio.mobilecontrol.server.commons.taskbundle.windesktop;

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

public class WinDesktopTaskBundleTaskTools {

    /**
     * Each key's set names the types that cannot be added while a task of the key type is in the
     * bundle. All seven constants have an entry; a new constant without one makes
     * determineAvailableTaskTypes throw.
     */
    public static final Map<WinDesktopTaskBundleTaskType, Set<WinDesktopTaskBundleTaskType>> TASKS_TYPE_RULES;

    /**
     * Holds all seven constants; EnumSet iterates in declaration order, so items built from it
     * come out in that order.
     */
    public static final Set<WinDesktopTaskBundleTaskType> FEATURESET_FULL_MDM = Collections.unmodifiableSet(EnumSet.of(
            WinDesktopTaskBundleTaskType.ENROLL_FULL_MDM,
            WinDesktopTaskBundleTaskType.INSTALL_PROFILE,
            WinDesktopTaskBundleTaskType.INSTALL_APP,
            WinDesktopTaskBundleTaskType.UNINSTALL_APP,
            WinDesktopTaskBundleTaskType.SEND_MESSAGE,
            WinDesktopTaskBundleTaskType.UNENROLL,
            WinDesktopTaskBundleTaskType.WIPE));

    static {
        // rules definition: task types that are not compatible with an existing task type
        final Map<WinDesktopTaskBundleTaskType, Set<WinDesktopTaskBundleTaskType>> tmpTaskRules = new EnumMap<>(
                WinDesktopTaskBundleTaskType.class);
        // ENROLL_FULL_MDM excludes itself, so once one enroll task exists a second one is no
        // longer offered.
        tmpTaskRules.put(WinDesktopTaskBundleTaskType.ENROLL_FULL_MDM, Collections.unmodifiableSet(
                Sets.newHashSet(WinDesktopTaskBundleTaskType.ENROLL_FULL_MDM,
                        WinDesktopTaskBundleTaskType.UNINSTALL_APP,
                        WinDesktopTaskBundleTaskType.UNENROLL,
                        WinDesktopTaskBundleTaskType.WIPE)));


        // INSTALL_PROFILE and ENROLL_FULL_MDM do not exclude each other, so both can be combined
        // in either order.
        tmpTaskRules.put(WinDesktopTaskBundleTaskType.INSTALL_PROFILE, Collections.unmodifiableSet(
                Sets.newHashSet(WinDesktopTaskBundleTaskType.UNENROLL,
                        WinDesktopTaskBundleTaskType.WIPE)));

        tmpTaskRules.put(WinDesktopTaskBundleTaskType.INSTALL_APP, Collections.unmodifiableSet(
                Sets.newHashSet(WinDesktopTaskBundleTaskType.WIPE,
                        WinDesktopTaskBundleTaskType.UNENROLL)));

        // UNINSTALL_APP and ENROLL_FULL_MDM exclude each other, so whichever is added first blocks
        // the other.
        tmpTaskRules.put(WinDesktopTaskBundleTaskType.UNINSTALL_APP, Collections.unmodifiableSet(
                Sets.newHashSet(WinDesktopTaskBundleTaskType.WIPE,
                        WinDesktopTaskBundleTaskType.UNENROLL,
                        WinDesktopTaskBundleTaskType.ENROLL_FULL_MDM)));

        tmpTaskRules.put(WinDesktopTaskBundleTaskType.SEND_MESSAGE, Collections.unmodifiableSet(
                Sets.newHashSet(WinDesktopTaskBundleTaskType.UNENROLL,
                        WinDesktopTaskBundleTaskType.WIPE)));

        // UNENROLL and WIPE each exclude all seven types, themselves included, so once either is
        // present every item is marked unavailable.
        tmpTaskRules.put(WinDesktopTaskBundleTaskType.UNENROLL, Collections.unmodifiableSet(
                Sets.newHashSet(WinDesktopTaskBundleTaskType.ENROLL_FULL_MDM,
                        WinDesktopTaskBundleTaskType.INSTALL_PROFILE,
                        WinDesktopTaskBundleTaskType.INSTALL_APP,
                        WinDesktopTaskBundleTaskType.UNINSTALL_APP,
                        WinDesktopTaskBundleTaskType.SEND_MESSAGE,
                        WinDesktopTaskBundleTaskType.UNENROLL,
                        WinDesktopTaskBundleTaskType.WIPE)));

        tmpTaskRules.put(WinDesktopTaskBundleTaskType.WIPE, Collections.unmodifiableSet(
                Sets.newHashSet(WinDesktopTaskBundleTaskType.ENROLL_FULL_MDM,
                        WinDesktopTaskBundleTaskType.INSTALL_PROFILE,
                        WinDesktopTaskBundleTaskType.INSTALL_APP,
                        WinDesktopTaskBundleTaskType.UNINSTALL_APP,
                        WinDesktopTaskBundleTaskType.SEND_MESSAGE,
                        WinDesktopTaskBundleTaskType.UNENROLL,
                        WinDesktopTaskBundleTaskType.WIPE)));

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
    public static void determineAvailableTaskTypes(Set<WinDesktopTaskBundleTaskType> existingTaskTypes,
            List<WinDesktopTaskBundleTaskTypeItem> availableTaskTypeItems) {

        // Union of exclusions from all existing types; an empty existing set leaves it empty and
        // every item available.
        final Set<WinDesktopTaskBundleTaskType> notCompatibleTypes = EnumSet.noneOf(WinDesktopTaskBundleTaskType.class);

        for(WinDesktopTaskBundleTaskType currentTaskType: existingTaskTypes) {
            if (TASKS_TYPE_RULES.containsKey(currentTaskType)) {
                notCompatibleTypes.addAll(TASKS_TYPE_RULES.get(currentTaskType));
            } else {
                // Thrown before the item loop starts, so on failure no item's flag is changed.
                throw new IllegalArgumentException("Win Desktop task bundle task type \"" + currentTaskType + "\" does not have" +
                        " a rule to prevent unsupported task types");
            }
        }

        for(WinDesktopTaskBundleTaskTypeItem availableTypeItem: availableTaskTypeItems) {
            // Each flag is overwritten, true or false, so earlier results do not linger. Example:
            // existing {SEND_MESSAGE} gives the union {UNENROLL, WIPE}. ENROLL_FULL_MDM,
            // INSTALL_PROFILE, INSTALL_APP, UNINSTALL_APP and SEND_MESSAGE stay available.
            final boolean isAvailTaskType = !notCompatibleTypes.contains(availableTypeItem.getTaskBundleTaskType());
            availableTypeItem.setAvailable(isAvailTaskType);
        }

    }

    /**
     * Returns a list of WinDesktopTaskBundleTaskTypeItems with all task types available for this customer
     * (@see FEATURESET_FULL_MDM)
     *
     * @param customer Customer
     * @return an unmodifiable List of WinDesktopTaskBundleTaskTypeItems
     */
    public static List<WinDesktopTaskBundleTaskTypeItem> getAvailableTaskTypeItemsForCustomer(Customer customer) {

        final Set<WinDesktopTaskBundleTaskType> availableTaskType = EnumSet.noneOf(WinDesktopTaskBundleTaskType.class);
        // Without this feature the set stays empty and an empty list is returned.
        if(CustomerUtils.isSmcAvailable(customer)) {
            availableTaskType.addAll(FEATURESET_FULL_MDM);
        }

        final List<WinDesktopTaskBundleTaskTypeItem> availableTaskTypeItems = new ArrayList<>();

        for(WinDesktopTaskBundleTaskType type: availableTaskType) {
            // Every item starts available with no required type; determineAvailableTaskTypes then
            // adjusts the flags.
            final WinDesktopTaskBundleTaskTypeItem item = new WinDesktopTaskBundleTaskTypeItem(type, true, null);
            availableTaskTypeItems.add(item);
        }

        // The list cannot be resized, though its items stay mutable.
        return Collections.unmodifiableList(availableTaskTypeItems);
    }


}
