/*
 * Decides which Chrome task types may still be added to a task bundle.
 * getAvailableTaskTypeItemsForCustomer builds one item per type the customer's features allow,
 * each marked available. determineAvailableTaskTypes then joins the rule entries of the types
 * already in the bundle into one blocked set and sets each item's available flag in place. The
 * rule map and feature set are built once at class load and are read-only afterwards.
 */
package com.dalvavio.mobilecontrol.server.commons.taskbundle.chrome;

import static com.dalvavio.mobilecontrol.server.commons.taskbundle.chrome.ChromeTaskBundleTaskType.ASSIGN_SECURITY_POLICY;
import static com.dalvavio.mobilecontrol.server.commons.taskbundle.chrome.ChromeTaskBundleTaskType.ENROLL_SECURITY;
import static com.dalvavio.mobilecontrol.server.commons.taskbundle.chrome.ChromeTaskBundleTaskType.SEND_MESSAGE;
import static com.dalvavio.mobilecontrol.server.commons.taskbundle.chrome.ChromeTaskBundleTaskType.UNENROLL;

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

public class ChromeTaskBundleTaskTools {

  /**
   * Maps each type already in a bundle to the types that may no longer be added beside it; for
   * example, a bundle holding SEND_MESSAGE blocks only UNENROLL.
   */
  public static final Map<ChromeTaskBundleTaskType, Set<ChromeTaskBundleTaskType>> TASKS_TYPE_RULES;

  static {
    Map<ChromeTaskBundleTaskType, Set<ChromeTaskBundleTaskType>> tmpTaskRules = new EnumMap<>(ChromeTaskBundleTaskType.class);
    tmpTaskRules.put(ENROLL_SECURITY, Collections.unmodifiableSet(Sets.newHashSet(ENROLL_SECURITY, UNENROLL)));
    tmpTaskRules.put(ASSIGN_SECURITY_POLICY, Collections.unmodifiableSet(Sets.newHashSet(ASSIGN_SECURITY_POLICY, UNENROLL)));
    tmpTaskRules.put(SEND_MESSAGE, Collections.unmodifiableSet(Sets.newHashSet(UNENROLL)));
    // UNENROLL lists all four types, itself included, so once a bundle holds it nothing else is
    // offered.
    tmpTaskRules.put(UNENROLL, Collections.unmodifiableSet(Sets.newHashSet(ENROLL_SECURITY, ASSIGN_SECURITY_POLICY, SEND_MESSAGE, UNENROLL)));
    TASKS_TYPE_RULES = Collections.unmodifiableMap(tmpTaskRules);
  }

  /**
   * Types offered when CustomerUtils.isSmSecAvailable is true; it holds every constant of the
   * enum.
   */
  public static final Set<ChromeTaskBundleTaskType> FEATURESET_ENROLL_SECURITY =
          Collections.unmodifiableSet(EnumSet.of(ENROLL_SECURITY, ASSIGN_SECURITY_POLICY, SEND_MESSAGE, UNENROLL));

  /**
   * Overwrites the flag on every item, so an empty existing set marks all items available;
   * existing {ENROLL_SECURITY, SEND_MESSAGE} blocks {ENROLL_SECURITY, UNENROLL} and leaves
   * ASSIGN_SECURITY_POLICY and SEND_MESSAGE available.
   */
  public static void determineAvailableTaskTypes(Set<ChromeTaskBundleTaskType> existingTaskTypes,
                                                 List<ChromeTaskBundleTaskTypeItem> availableTaskTypeItems) {
    Set<ChromeTaskBundleTaskType> notCompatibleTypes = EnumSet.noneOf(ChromeTaskBundleTaskType.class);
    for (ChromeTaskBundleTaskType currentTaskType : existingTaskTypes) {
      if (TASKS_TYPE_RULES.containsKey(currentTaskType)) {
        notCompatibleTypes.addAll(TASKS_TYPE_RULES.get(currentTaskType));
      } else {
        // Fails on any type missing from the rule map, so a new enum constant needs a rule entry
        // too.
        throw new IllegalArgumentException("Chrome task bundle task type \"" + currentTaskType + "\" does not have a rule to prevent unsupported task types");
      }
    }

    for (ChromeTaskBundleTaskTypeItem availableTypeItem : availableTaskTypeItems) {
      availableTypeItem.setAvailable(!notCompatibleTypes.contains(availableTypeItem.getTaskBundleTaskType()));
    }
  }

  public static List<ChromeTaskBundleTaskTypeItem> getAvailableTaskTypeItemsForCustomer(Customer customer) {
    // EnumSet iterates in declaration order, so items come back in enum order; without the feature
    // the list is empty.
    Set<ChromeTaskBundleTaskType> availableTaskType = EnumSet.noneOf(ChromeTaskBundleTaskType.class);

    if (CustomerUtils.isSmSecAvailable(customer)) {
      availableTaskType.addAll(FEATURESET_ENROLL_SECURITY);
    }

    List<ChromeTaskBundleTaskTypeItem> availableTaskTypeItems = new ArrayList<>();
    for (ChromeTaskBundleTaskType type : availableTaskType) {
      ChromeTaskBundleTaskTypeItem item = new ChromeTaskBundleTaskTypeItem(type, true, null);
      availableTaskTypeItems.add(item);
    }

    // The list is read-only but its items stay mutable, which lets determineAvailableTaskTypes set
    // their flags.
    return Collections.unmodifiableList(availableTaskTypeItems);

  }

}
