/*
 * Decides which Android task types a customer may be offered and which of them can still be added
 * to a task bundle. Six fixed feature sets pick the types a customer is entitled to from its
 * CustomerUtils flags, and getAvailableTaskTypeItemsForCustomer turns their union into items that
 * are all flagged available. determineAvailableTaskTypes then rewrites each item's flag from the
 * conflict rows of the types already in the bundle. The conflict matrix and the feature sets are
 * built once when the class loads and are read-only afterwards, so the static methods share them
 * with no setup call. Two switch lookups give fixed lists of policy types for an enrollment type
 * or a policy type.
 */
package com.dalvavio.mobilecontrol.server.commons.taskbundle.android;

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

/**
 * Holds only static data and static methods. Every collection it exposes is wrapped with
 * Collections.unmodifiable*, so callers can read it, but any attempt to change it throws
 * UnsupportedOperationException.
 */
public class AndroidTaskBundleTaskTools {

    // A compatibility matrix of Android task types.
    // Items listed here are conflicting.
    //
    // UNENROLL and WIPE are listed in every rule.
    public static final Map<AndroidTaskBundleTaskType, Set<AndroidTaskBundleTaskType>> TASKS_TYPE_RULES;

    /**
     * Eight types, with ENROLL_DEVICE_ADMIN as the only enrollment type. They are offered when
     * isSmcAvailable and device admin mode both hold. EnumSet iterates in enum declaration order
     * whatever order is written here, and the grouping comments only aid reading.
     */
    public static final Set<AndroidTaskBundleTaskType> FEATURESET_FULL_MDM =
            Collections.unmodifiableSet(EnumSet.of(
                    AndroidTaskBundleTaskType.ENROLL_DEVICE_ADMIN,

                    // Policies
                    AndroidTaskBundleTaskType.INSTALL_PROFILE,
                    AndroidTaskBundleTaskType.UNINSTALL_PROFILE,

                    // Apps
                    AndroidTaskBundleTaskType.INSTALL_APP,
                    AndroidTaskBundleTaskType.UNINSTALL_APP,

                    // Actions
                    AndroidTaskBundleTaskType.SEND_MESSAGE,
                    AndroidTaskBundleTaskType.UNENROLL,
                    AndroidTaskBundleTaskType.WIPE
            ));

    /**
     * Offered whenever isDalvavioContainerAvailable holds, outside the isSmcAvailable branch. Its
     * six members include ENROLL_DALVAVIO_CONTAINER, the container policy and ASSIGN_SMSEC_POLICY,
     * but no app install types and no WIPE.
     */
    public static final Set<AndroidTaskBundleTaskType> FEATURESET_DALVAVIO_CONTAINER =
            Collections.unmodifiableSet(EnumSet.of(
                    AndroidTaskBundleTaskType.ENROLL_DALVAVIO_CONTAINER,

                    // Policies
                    AndroidTaskBundleTaskType.ASSIGN_DALVAVIO_CONTAINER_POLICY,
                    AndroidTaskBundleTaskType.ASSIGN_SMSEC_POLICY,

                    // Actions
                    AndroidTaskBundleTaskType.TRIGGER_SMSEC_SCAN,
                    AndroidTaskBundleTaskType.SEND_MESSAGE,
                    AndroidTaskBundleTaskType.UNENROLL
            ));

    /**
     * Four types with no enrollment type among them. Every member is also in
     * FEATURESET_SMSEC_ONLY, which differs only by adding ENROLL_SMSEC.
     */
    public static final Set<AndroidTaskBundleTaskType> FEATURESET_SMSEC =
            Collections.unmodifiableSet(EnumSet.of(
                    // Policies
                    AndroidTaskBundleTaskType.ASSIGN_SMSEC_POLICY,

                    // Actions
                    AndroidTaskBundleTaskType.SEND_MESSAGE,
                    AndroidTaskBundleTaskType.TRIGGER_SMSEC_SCAN,
                    AndroidTaskBundleTaskType.UNENROLL
            ));

    /**
     * FEATURESET_SMSEC plus ENROLL_SMSEC, five types in all. It is offered whenever isSmSecOnly
     * holds, whatever the customer's other flags say.
     */
    public static final Set<AndroidTaskBundleTaskType> FEATURESET_SMSEC_ONLY =
            Collections.unmodifiableSet(EnumSet.of(
                    AndroidTaskBundleTaskType.ENROLL_SMSEC,

                    // Policies
                    AndroidTaskBundleTaskType.ASSIGN_SMSEC_POLICY,

                    // Actions
                    AndroidTaskBundleTaskType.SEND_MESSAGE,
                    AndroidTaskBundleTaskType.TRIGGER_SMSEC_SCAN,
                    AndroidTaskBundleTaskType.UNENROLL
            ));

    /**
     * Nine types, with two enrollment types and INSTALL_AE_APP in place of INSTALL_APP.
     * UNINSTALL_APP, SEND_MESSAGE, UNENROLL and WIPE are shared with FEATURESET_FULL_MDM, which
     * matters when a customer receives both sets.
     */
    public static final Set<AndroidTaskBundleTaskType> FEATURESET_ANDROID_ENTERPRISE =
            Collections.unmodifiableSet(EnumSet.of(
                    // Different enrollment types
                    AndroidTaskBundleTaskType.ENROLL_AE_DEVICE_OWNER,
                    AndroidTaskBundleTaskType.ENROLL_AE_PROFILE_OWNER,

                    // Apps
                    AndroidTaskBundleTaskType.INSTALL_AE_APP,
                    AndroidTaskBundleTaskType.UNINSTALL_APP,

                    // Policy
                    AndroidTaskBundleTaskType.ASSIGN_AE_DEVICE_OWNER_POLICY,
                    AndroidTaskBundleTaskType.ASSIGN_AE_PROFILE_OWNER_POLICY,

                    // Action
                    AndroidTaskBundleTaskType.SEND_MESSAGE,
                    AndroidTaskBundleTaskType.UNENROLL,
                    AndroidTaskBundleTaskType.WIPE
            ));

    /**
     * Five Knox types, with no enrollment type and no UNENROLL. In
     * getAvailableTaskTypeItemsForCustomer they are only added on top of FEATURESET_FULL_MDM, so
     * this set is never offered on its own.
     */
    public static final Set<AndroidTaskBundleTaskType> FEATURESET_KNOX =
            Collections.unmodifiableSet(EnumSet.of(
                    AndroidTaskBundleTaskType.INSTALL_KNOX_POLICY,

                    AndroidTaskBundleTaskType.LOCK_KNOX_CONTAINER,
                    AndroidTaskBundleTaskType.UNLOCK_KNOX_CONTAINER,
                    AndroidTaskBundleTaskType.RESET_KNOX_CONTAINER_PASSWORD,
                    AndroidTaskBundleTaskType.WIPE_KNOX_CONTAINER
            ));


    static {
        // The rows are collected in a local mutable map and published only at the end of the
        // block. That way the static final field is assigned once, after every row exists.
        final Map<AndroidTaskBundleTaskType, Set<AndroidTaskBundleTaskType>> tmpTaskRules;
        // An EnumMap keyed by the enum class gives array-indexed lookups. Every key must be a
        // non-null constant of that enum.
        tmpTaskRules = new EnumMap<>(AndroidTaskBundleTaskType.class);

        // Each row reads as: once the key type is in the bundle, the listed types become
        // unavailable. ENROLL_DEVICE_ADMIN lists itself and every other enrollment type, so a
        // bundle holds at most one enrollment of any kind from this side. INSTALL_PROFILE,
        // INSTALL_APP, the container and SMSEC policies, the four Knox types other than
        // WIPE_KNOX_CONTAINER, SEND_MESSAGE and TRIGGER_SMSEC_SCAN stay open.
        tmpTaskRules.put(AndroidTaskBundleTaskType.ENROLL_DEVICE_ADMIN,
                Collections.unmodifiableSet(Sets.newHashSet(
                        AndroidTaskBundleTaskType.ENROLL_DEVICE_ADMIN,
                        AndroidTaskBundleTaskType.ENROLL_DALVAVIO_CONTAINER,
                        AndroidTaskBundleTaskType.ENROLL_SMSEC,
                        AndroidTaskBundleTaskType.ENROLL_AE_PROFILE_OWNER,
                        AndroidTaskBundleTaskType.ENROLL_AE_DEVICE_OWNER,
                        AndroidTaskBundleTaskType.UNINSTALL_PROFILE,
                        AndroidTaskBundleTaskType.UNINSTALL_APP,
                        AndroidTaskBundleTaskType.ASSIGN_AE_PROFILE_OWNER_POLICY,
                        AndroidTaskBundleTaskType.ASSIGN_AE_DEVICE_OWNER_POLICY,
                        AndroidTaskBundleTaskType.INSTALL_AE_APP,
                        AndroidTaskBundleTaskType.WIPE_KNOX_CONTAINER,
                        AndroidTaskBundleTaskType.UNENROLL,
                        AndroidTaskBundleTaskType.WIPE
                ))
        );

        // Blocks every enrollment type and every profile, app, enterprise and Knox type. It leaves
        // only ASSIGN_DALVAVIO_CONTAINER_POLICY, ASSIGN_SMSEC_POLICY, SEND_MESSAGE and
        // TRIGGER_SMSEC_SCAN open, which are exactly the non-enrollment members of
        // FEATURESET_DALVAVIO_CONTAINER apart from UNENROLL.
        tmpTaskRules.put(AndroidTaskBundleTaskType.ENROLL_DALVAVIO_CONTAINER,
                Collections.unmodifiableSet(Sets.newHashSet(
                        AndroidTaskBundleTaskType.ENROLL_DEVICE_ADMIN,
                        AndroidTaskBundleTaskType.ENROLL_DALVAVIO_CONTAINER,
                        AndroidTaskBundleTaskType.ENROLL_SMSEC,
                        AndroidTaskBundleTaskType.ENROLL_AE_PROFILE_OWNER,
                        AndroidTaskBundleTaskType.ENROLL_AE_DEVICE_OWNER,
                        AndroidTaskBundleTaskType.INSTALL_PROFILE,
                        AndroidTaskBundleTaskType.UNINSTALL_PROFILE,
                        AndroidTaskBundleTaskType.ASSIGN_AE_PROFILE_OWNER_POLICY,
                        AndroidTaskBundleTaskType.ASSIGN_AE_DEVICE_OWNER_POLICY,
                        AndroidTaskBundleTaskType.INSTALL_APP,
                        AndroidTaskBundleTaskType.UNINSTALL_APP,
                        AndroidTaskBundleTaskType.INSTALL_AE_APP,
                        AndroidTaskBundleTaskType.INSTALL_KNOX_POLICY,
                        AndroidTaskBundleTaskType.LOCK_KNOX_CONTAINER,
                        AndroidTaskBundleTaskType.UNLOCK_KNOX_CONTAINER,
                        AndroidTaskBundleTaskType.RESET_KNOX_CONTAINER_PASSWORD,
                        AndroidTaskBundleTaskType.WIPE_KNOX_CONTAINER,
                        AndroidTaskBundleTaskType.UNENROLL,
                        AndroidTaskBundleTaskType.WIPE
                ))
        );

        // The container enrollment row plus ASSIGN_DALVAVIO_CONTAINER_POLICY, which makes 20 of
        // the 23 types that have rows. Only ASSIGN_SMSEC_POLICY, SEND_MESSAGE and
        // TRIGGER_SMSEC_SCAN remain addable after ENROLL_SMSEC.
        tmpTaskRules.put(AndroidTaskBundleTaskType.ENROLL_SMSEC,
                Collections.unmodifiableSet(Sets.newHashSet(
                        AndroidTaskBundleTaskType.ENROLL_DEVICE_ADMIN,
                        AndroidTaskBundleTaskType.ENROLL_DALVAVIO_CONTAINER,
                        AndroidTaskBundleTaskType.ENROLL_SMSEC,
                        AndroidTaskBundleTaskType.ENROLL_AE_PROFILE_OWNER,
                        AndroidTaskBundleTaskType.ENROLL_AE_DEVICE_OWNER,
                        AndroidTaskBundleTaskType.INSTALL_PROFILE,
                        AndroidTaskBundleTaskType.UNINSTALL_PROFILE,
                        AndroidTaskBundleTaskType.ASSIGN_DALVAVIO_CONTAINER_POLICY,
                        AndroidTaskBundleTaskType.ASSIGN_AE_PROFILE_OWNER_POLICY,
                        AndroidTaskBundleTaskType.ASSIGN_AE_DEVICE_OWNER_POLICY,
                        AndroidTaskBundleTaskType.INSTALL_APP,
                        AndroidTaskBundleTaskType.UNINSTALL_APP,
                        AndroidTaskBundleTaskType.INSTALL_AE_APP,
                        AndroidTaskBundleTaskType.INSTALL_KNOX_POLICY,
                        AndroidTaskBundleTaskType.LOCK_KNOX_CONTAINER,
                        AndroidTaskBundleTaskType.UNLOCK_KNOX_CONTAINER,
                        AndroidTaskBundleTaskType.RESET_KNOX_CONTAINER_PASSWORD,
                        AndroidTaskBundleTaskType.WIPE_KNOX_CONTAINER,
                        AndroidTaskBundleTaskType.UNENROLL,
                        AndroidTaskBundleTaskType.WIPE
                ))
        );

        // Differs from the container enrollment row only by leaving ASSIGN_AE_PROFILE_OWNER_POLICY
        // and INSTALL_AE_APP open. A profile-owner enrollment can therefore be followed by that
        // policy and by enterprise app installs, but not by the device-owner policy.
        tmpTaskRules.put(AndroidTaskBundleTaskType.ENROLL_AE_PROFILE_OWNER,
                Collections.unmodifiableSet(Sets.newHashSet(
                        AndroidTaskBundleTaskType.ENROLL_DEVICE_ADMIN,
                        AndroidTaskBundleTaskType.ENROLL_DALVAVIO_CONTAINER,
                        AndroidTaskBundleTaskType.ENROLL_SMSEC,
                        AndroidTaskBundleTaskType.ENROLL_AE_PROFILE_OWNER,
                        AndroidTaskBundleTaskType.ENROLL_AE_DEVICE_OWNER,
                        AndroidTaskBundleTaskType.INSTALL_PROFILE,
                        AndroidTaskBundleTaskType.UNINSTALL_PROFILE,
                        AndroidTaskBundleTaskType.ASSIGN_AE_DEVICE_OWNER_POLICY,
                        AndroidTaskBundleTaskType.INSTALL_APP,
                        AndroidTaskBundleTaskType.UNINSTALL_APP,
                        AndroidTaskBundleTaskType.INSTALL_KNOX_POLICY,
                        AndroidTaskBundleTaskType.LOCK_KNOX_CONTAINER,
                        AndroidTaskBundleTaskType.UNLOCK_KNOX_CONTAINER,
                        AndroidTaskBundleTaskType.RESET_KNOX_CONTAINER_PASSWORD,
                        AndroidTaskBundleTaskType.WIPE_KNOX_CONTAINER,
                        AndroidTaskBundleTaskType.UNENROLL,
                        AndroidTaskBundleTaskType.WIPE
                ))
        );

        // Mirrors the profile-owner row. ASSIGN_AE_DEVICE_OWNER_POLICY and INSTALL_AE_APP stay
        // open, while ASSIGN_AE_PROFILE_OWNER_POLICY is blocked.
        tmpTaskRules.put(AndroidTaskBundleTaskType.ENROLL_AE_DEVICE_OWNER,
                Collections.unmodifiableSet(Sets.newHashSet(
                        AndroidTaskBundleTaskType.ENROLL_DEVICE_ADMIN,
                        AndroidTaskBundleTaskType.ENROLL_DALVAVIO_CONTAINER,
                        AndroidTaskBundleTaskType.ENROLL_SMSEC,
                        AndroidTaskBundleTaskType.ENROLL_AE_PROFILE_OWNER,
                        AndroidTaskBundleTaskType.ENROLL_AE_DEVICE_OWNER,
                        AndroidTaskBundleTaskType.INSTALL_PROFILE,
                        AndroidTaskBundleTaskType.UNINSTALL_PROFILE,
                        AndroidTaskBundleTaskType.ASSIGN_AE_PROFILE_OWNER_POLICY,
                        AndroidTaskBundleTaskType.INSTALL_APP,
                        AndroidTaskBundleTaskType.UNINSTALL_APP,
                        AndroidTaskBundleTaskType.INSTALL_KNOX_POLICY,
                        AndroidTaskBundleTaskType.LOCK_KNOX_CONTAINER,
                        AndroidTaskBundleTaskType.UNLOCK_KNOX_CONTAINER,
                        AndroidTaskBundleTaskType.RESET_KNOX_CONTAINER_PASSWORD,
                        AndroidTaskBundleTaskType.WIPE_KNOX_CONTAINER,
                        AndroidTaskBundleTaskType.UNENROLL,
                        AndroidTaskBundleTaskType.WIPE
                ))
        );

        // The key is absent from its own row, so several INSTALL_PROFILE tasks may share a bundle.
        // The row has the same members as the INSTALL_KNOX_POLICY and INSTALL_APP rows: the four
        // non-device-admin enrollments, the enterprise policies and apps, the Knox wipe, UNENROLL
        // and WIPE.
        tmpTaskRules.put(AndroidTaskBundleTaskType.INSTALL_PROFILE,
                Collections.unmodifiableSet(Sets.newHashSet(
                        AndroidTaskBundleTaskType.ENROLL_DALVAVIO_CONTAINER,
                        AndroidTaskBundleTaskType.ENROLL_SMSEC,
                        AndroidTaskBundleTaskType.ENROLL_AE_PROFILE_OWNER,
                        AndroidTaskBundleTaskType.ENROLL_AE_DEVICE_OWNER,
                        AndroidTaskBundleTaskType.ASSIGN_AE_PROFILE_OWNER_POLICY,
                        AndroidTaskBundleTaskType.ASSIGN_AE_DEVICE_OWNER_POLICY,
                        AndroidTaskBundleTaskType.INSTALL_AE_APP,
                        AndroidTaskBundleTaskType.WIPE_KNOX_CONTAINER,
                        AndroidTaskBundleTaskType.UNENROLL,
                        AndroidTaskBundleTaskType.WIPE
                ))
        );

        // Same members as the INSTALL_PROFILE row. A Knox policy leaves LOCK, UNLOCK and password
        // reset tasks open and blocks only WIPE_KNOX_CONTAINER among the Knox types.
        tmpTaskRules.put(AndroidTaskBundleTaskType.INSTALL_KNOX_POLICY,
                Collections.unmodifiableSet(Sets.newHashSet(
                        AndroidTaskBundleTaskType.ENROLL_DALVAVIO_CONTAINER,
                        AndroidTaskBundleTaskType.ENROLL_SMSEC,
                        AndroidTaskBundleTaskType.ENROLL_AE_PROFILE_OWNER,
                        AndroidTaskBundleTaskType.ENROLL_AE_DEVICE_OWNER,
                        AndroidTaskBundleTaskType.ASSIGN_AE_PROFILE_OWNER_POLICY,
                        AndroidTaskBundleTaskType.ASSIGN_AE_DEVICE_OWNER_POLICY,
                        AndroidTaskBundleTaskType.INSTALL_AE_APP,
                        AndroidTaskBundleTaskType.WIPE_KNOX_CONTAINER,
                        AndroidTaskBundleTaskType.UNENROLL,
                        AndroidTaskBundleTaskType.WIPE
                ))
        );

        // The INSTALL_PROFILE row plus ENROLL_DEVICE_ADMIN, whose own row lists UNINSTALL_PROFILE
        // in return, so the two exclude each other from either side. INSTALL_PROFILE and further
        // uninstalls stay allowed next to an uninstall.
        tmpTaskRules.put(AndroidTaskBundleTaskType.UNINSTALL_PROFILE,
                Collections.unmodifiableSet(Sets.newHashSet(
                        AndroidTaskBundleTaskType.ENROLL_DEVICE_ADMIN,
                        AndroidTaskBundleTaskType.ENROLL_DALVAVIO_CONTAINER,
                        AndroidTaskBundleTaskType.ENROLL_SMSEC,
                        AndroidTaskBundleTaskType.ENROLL_AE_PROFILE_OWNER,
                        AndroidTaskBundleTaskType.ENROLL_AE_DEVICE_OWNER,
                        AndroidTaskBundleTaskType.ASSIGN_AE_PROFILE_OWNER_POLICY,
                        AndroidTaskBundleTaskType.ASSIGN_AE_DEVICE_OWNER_POLICY,
                        AndroidTaskBundleTaskType.INSTALL_AE_APP,
                        AndroidTaskBundleTaskType.WIPE_KNOX_CONTAINER,
                        AndroidTaskBundleTaskType.UNENROLL,
                        AndroidTaskBundleTaskType.WIPE
                ))
        );

        // Allows one container policy per bundle and blocks ENROLL_SMSEC, whose row blocks this
        // type in return. Besides UNENROLL and WIPE it blocks only the Knox wipe, so the device
        // admin, container and enterprise enrollments stay available.
        tmpTaskRules.put(AndroidTaskBundleTaskType.ASSIGN_DALVAVIO_CONTAINER_POLICY,
                Collections.unmodifiableSet(Sets.newHashSet(
                        AndroidTaskBundleTaskType.ENROLL_SMSEC,
                        AndroidTaskBundleTaskType.ASSIGN_DALVAVIO_CONTAINER_POLICY,
                        AndroidTaskBundleTaskType.WIPE_KNOX_CONTAINER,
                        AndroidTaskBundleTaskType.UNENROLL,
                        AndroidTaskBundleTaskType.WIPE
                ))
        );

        // The smallest policy row. Rows are consulted only for types already in the bundle, so the
        // result depends on which type came first. With ASSIGN_SMSEC_POLICY present,
        // WIPE_KNOX_CONTAINER is unavailable. With WIPE_KNOX_CONTAINER present,
        // ASSIGN_SMSEC_POLICY stays available because that row omits it.
        tmpTaskRules.put(AndroidTaskBundleTaskType.ASSIGN_SMSEC_POLICY,
                Collections.unmodifiableSet(Sets.newHashSet(
                        AndroidTaskBundleTaskType.ASSIGN_SMSEC_POLICY,
                        AndroidTaskBundleTaskType.WIPE_KNOX_CONTAINER,
                        AndroidTaskBundleTaskType.UNENROLL,
                        AndroidTaskBundleTaskType.WIPE
                ))
        );

        // Blocks ENROLL_AE_DEVICE_OWNER but not ENROLL_AE_PROFILE_OWNER, and lists both enterprise
        // policies, so only one of them fits in a bundle. It blocks INSTALL_APP, yet leaves
        // UNINSTALL_APP, INSTALL_AE_APP, ASSIGN_SMSEC_POLICY and ASSIGN_DALVAVIO_CONTAINER_POLICY
        // open.
        tmpTaskRules.put(AndroidTaskBundleTaskType.ASSIGN_AE_PROFILE_OWNER_POLICY,
                Collections.unmodifiableSet(Sets.newHashSet(
                        AndroidTaskBundleTaskType.ENROLL_DEVICE_ADMIN,
                        AndroidTaskBundleTaskType.ENROLL_DALVAVIO_CONTAINER,
                        AndroidTaskBundleTaskType.ENROLL_SMSEC,
                        AndroidTaskBundleTaskType.ENROLL_AE_DEVICE_OWNER,
                        AndroidTaskBundleTaskType.INSTALL_PROFILE,
                        AndroidTaskBundleTaskType.UNINSTALL_PROFILE,
                        AndroidTaskBundleTaskType.ASSIGN_AE_PROFILE_OWNER_POLICY,
                        AndroidTaskBundleTaskType.ASSIGN_AE_DEVICE_OWNER_POLICY,
                        AndroidTaskBundleTaskType.INSTALL_APP,
                        AndroidTaskBundleTaskType.INSTALL_KNOX_POLICY,
                        AndroidTaskBundleTaskType.LOCK_KNOX_CONTAINER,
                        AndroidTaskBundleTaskType.UNLOCK_KNOX_CONTAINER,
                        AndroidTaskBundleTaskType.RESET_KNOX_CONTAINER_PASSWORD,
                        AndroidTaskBundleTaskType.WIPE_KNOX_CONTAINER,
                        AndroidTaskBundleTaskType.UNENROLL,
                        AndroidTaskBundleTaskType.WIPE
                ))
        );

        // Mirrors the profile-owner policy row. ENROLL_AE_DEVICE_OWNER stays open and
        // ENROLL_AE_PROFILE_OWNER is blocked.
        tmpTaskRules.put(AndroidTaskBundleTaskType.ASSIGN_AE_DEVICE_OWNER_POLICY,
                Collections.unmodifiableSet(Sets.newHashSet(
                        AndroidTaskBundleTaskType.ENROLL_DEVICE_ADMIN,
                        AndroidTaskBundleTaskType.ENROLL_DALVAVIO_CONTAINER,
                        AndroidTaskBundleTaskType.ENROLL_SMSEC,
                        AndroidTaskBundleTaskType.ENROLL_AE_PROFILE_OWNER,
                        AndroidTaskBundleTaskType.INSTALL_PROFILE,
                        AndroidTaskBundleTaskType.UNINSTALL_PROFILE,
                        AndroidTaskBundleTaskType.ASSIGN_AE_PROFILE_OWNER_POLICY,
                        AndroidTaskBundleTaskType.ASSIGN_AE_DEVICE_OWNER_POLICY,
                        AndroidTaskBundleTaskType.INSTALL_APP,
                        AndroidTaskBundleTaskType.INSTALL_KNOX_POLICY,
                        AndroidTaskBundleTaskType.LOCK_KNOX_CONTAINER,
                        AndroidTaskBundleTaskType.UNLOCK_KNOX_CONTAINER,
                        AndroidTaskBundleTaskType.RESET_KNOX_CONTAINER_PASSWORD,
                        AndroidTaskBundleTaskType.WIPE_KNOX_CONTAINER,
                        AndroidTaskBundleTaskType.UNENROLL,
                        AndroidTaskBundleTaskType.WIPE
                ))
        );

        // Same members as the INSTALL_PROFILE row, and INSTALL_APP is not in it, so many app
        // installs can be bundled. INSTALL_AE_APP is blocked here, and its own row blocks
        // INSTALL_APP, so the two install kinds exclude each other.
        tmpTaskRules.put(AndroidTaskBundleTaskType.INSTALL_APP,
                Collections.unmodifiableSet(Sets.newHashSet(
                        AndroidTaskBundleTaskType.ENROLL_DALVAVIO_CONTAINER,
                        AndroidTaskBundleTaskType.ENROLL_SMSEC,
                        AndroidTaskBundleTaskType.ENROLL_AE_PROFILE_OWNER,
                        AndroidTaskBundleTaskType.ENROLL_AE_DEVICE_OWNER,
                        AndroidTaskBundleTaskType.ASSIGN_AE_PROFILE_OWNER_POLICY,
                        AndroidTaskBundleTaskType.ASSIGN_AE_DEVICE_OWNER_POLICY,
                        AndroidTaskBundleTaskType.INSTALL_AE_APP,
                        AndroidTaskBundleTaskType.WIPE_KNOX_CONTAINER,
                        AndroidTaskBundleTaskType.UNENROLL,
                        AndroidTaskBundleTaskType.WIPE
                ))
        );

        // Unlike the INSTALL_APP row, this one also blocks ENROLL_DEVICE_ADMIN and leaves
        // INSTALL_AE_APP open. It lists neither install type nor itself, so installs and repeated
        // uninstalls can mix in one bundle.
        tmpTaskRules.put(AndroidTaskBundleTaskType.UNINSTALL_APP,
                Collections.unmodifiableSet(Sets.newHashSet(
                        AndroidTaskBundleTaskType.ENROLL_DEVICE_ADMIN,
                        AndroidTaskBundleTaskType.ENROLL_DALVAVIO_CONTAINER,
                        AndroidTaskBundleTaskType.ENROLL_SMSEC,
                        AndroidTaskBundleTaskType.ENROLL_AE_PROFILE_OWNER,
                        AndroidTaskBundleTaskType.ENROLL_AE_DEVICE_OWNER,
                        AndroidTaskBundleTaskType.ASSIGN_AE_PROFILE_OWNER_POLICY,
                        AndroidTaskBundleTaskType.ASSIGN_AE_DEVICE_OWNER_POLICY,
                        AndroidTaskBundleTaskType.WIPE_KNOX_CONTAINER,
                        AndroidTaskBundleTaskType.UNENROLL,
                        AndroidTaskBundleTaskType.WIPE
                ))
        );

        // Blocks the device admin, container and SMSEC enrollments, both profile types,
        // INSTALL_APP and all five Knox types. Both enterprise enrollments, both enterprise
        // policies, UNINSTALL_APP and further INSTALL_AE_APP tasks stay open.
        tmpTaskRules.put(AndroidTaskBundleTaskType.INSTALL_AE_APP,
                Collections.unmodifiableSet(Sets.newHashSet(
                        AndroidTaskBundleTaskType.ENROLL_DEVICE_ADMIN,
                        AndroidTaskBundleTaskType.ENROLL_DALVAVIO_CONTAINER,
                        AndroidTaskBundleTaskType.ENROLL_SMSEC,
                        AndroidTaskBundleTaskType.INSTALL_PROFILE,
                        AndroidTaskBundleTaskType.UNINSTALL_PROFILE,
                        AndroidTaskBundleTaskType.INSTALL_APP,
                        AndroidTaskBundleTaskType.INSTALL_KNOX_POLICY,
                        AndroidTaskBundleTaskType.LOCK_KNOX_CONTAINER,
                        AndroidTaskBundleTaskType.UNLOCK_KNOX_CONTAINER,
                        AndroidTaskBundleTaskType.RESET_KNOX_CONTAINER_PASSWORD,
                        AndroidTaskBundleTaskType.WIPE_KNOX_CONTAINER,
                        AndroidTaskBundleTaskType.UNENROLL,
                        AndroidTaskBundleTaskType.WIPE
                ))
        );

        // The LOCK and UNLOCK rows are identical and each lists both types, so a bundle holds at
        // most one of the two. RESET_KNOX_CONTAINER_PASSWORD is listed in neither row, and the
        // reset row lists neither type, so a lock or unlock can sit beside a password reset.
        tmpTaskRules.put(AndroidTaskBundleTaskType.LOCK_KNOX_CONTAINER,
                Collections.unmodifiableSet(Sets.newHashSet(
                        AndroidTaskBundleTaskType.ENROLL_DEVICE_ADMIN,
                        AndroidTaskBundleTaskType.ENROLL_DALVAVIO_CONTAINER,
                        AndroidTaskBundleTaskType.ENROLL_SMSEC,
                        AndroidTaskBundleTaskType.ENROLL_AE_PROFILE_OWNER,
                        AndroidTaskBundleTaskType.ENROLL_AE_DEVICE_OWNER,
                        AndroidTaskBundleTaskType.ASSIGN_AE_PROFILE_OWNER_POLICY,
                        AndroidTaskBundleTaskType.ASSIGN_AE_DEVICE_OWNER_POLICY,
                        AndroidTaskBundleTaskType.INSTALL_AE_APP,
                        AndroidTaskBundleTaskType.LOCK_KNOX_CONTAINER,
                        AndroidTaskBundleTaskType.UNLOCK_KNOX_CONTAINER,
                        AndroidTaskBundleTaskType.WIPE_KNOX_CONTAINER,
                        AndroidTaskBundleTaskType.UNENROLL,
                        AndroidTaskBundleTaskType.WIPE
                ))
        );

        // Same members as the LOCK_KNOX_CONTAINER row.
        tmpTaskRules.put(AndroidTaskBundleTaskType.UNLOCK_KNOX_CONTAINER,
                Collections.unmodifiableSet(Sets.newHashSet(
                        AndroidTaskBundleTaskType.ENROLL_DEVICE_ADMIN,
                        AndroidTaskBundleTaskType.ENROLL_DALVAVIO_CONTAINER,
                        AndroidTaskBundleTaskType.ENROLL_SMSEC,
                        AndroidTaskBundleTaskType.ENROLL_AE_PROFILE_OWNER,
                        AndroidTaskBundleTaskType.ENROLL_AE_DEVICE_OWNER,
                        AndroidTaskBundleTaskType.ASSIGN_AE_PROFILE_OWNER_POLICY,
                        AndroidTaskBundleTaskType.ASSIGN_AE_DEVICE_OWNER_POLICY,
                        AndroidTaskBundleTaskType.INSTALL_AE_APP,
                        AndroidTaskBundleTaskType.LOCK_KNOX_CONTAINER,
                        AndroidTaskBundleTaskType.UNLOCK_KNOX_CONTAINER,
                        AndroidTaskBundleTaskType.WIPE_KNOX_CONTAINER,
                        AndroidTaskBundleTaskType.UNENROLL,
                        AndroidTaskBundleTaskType.WIPE
                ))
        );

        // Allows one reset per bundle. Like the WIPE_KNOX_CONTAINER row, which it matches exactly,
        // it leaves LOCK and UNLOCK open.
        tmpTaskRules.put(AndroidTaskBundleTaskType.RESET_KNOX_CONTAINER_PASSWORD,
                Collections.unmodifiableSet(Sets.newHashSet(
                        AndroidTaskBundleTaskType.ENROLL_DEVICE_ADMIN,
                        AndroidTaskBundleTaskType.ENROLL_DALVAVIO_CONTAINER,
                        AndroidTaskBundleTaskType.ENROLL_SMSEC,
                        AndroidTaskBundleTaskType.ENROLL_AE_PROFILE_OWNER,
                        AndroidTaskBundleTaskType.ENROLL_AE_DEVICE_OWNER,
                        AndroidTaskBundleTaskType.ASSIGN_AE_PROFILE_OWNER_POLICY,
                        AndroidTaskBundleTaskType.ASSIGN_AE_DEVICE_OWNER_POLICY,
                        AndroidTaskBundleTaskType.INSTALL_AE_APP,
                        AndroidTaskBundleTaskType.RESET_KNOX_CONTAINER_PASSWORD,
                        AndroidTaskBundleTaskType.WIPE_KNOX_CONTAINER,
                        AndroidTaskBundleTaskType.UNENROLL,
                        AndroidTaskBundleTaskType.WIPE
                ))
        );

        // LOCK and UNLOCK are absent here, yet their rows list WIPE_KNOX_CONTAINER. A bundle that
        // already has a Knox wipe still offers a lock, but a bundle that has a lock no longer
        // offers the wipe.
        tmpTaskRules.put(AndroidTaskBundleTaskType.WIPE_KNOX_CONTAINER,
                Collections.unmodifiableSet(Sets.newHashSet(
                        AndroidTaskBundleTaskType.ENROLL_DEVICE_ADMIN,
                        AndroidTaskBundleTaskType.ENROLL_DALVAVIO_CONTAINER,
                        AndroidTaskBundleTaskType.ENROLL_SMSEC,
                        AndroidTaskBundleTaskType.ENROLL_AE_PROFILE_OWNER,
                        AndroidTaskBundleTaskType.ENROLL_AE_DEVICE_OWNER,
                        AndroidTaskBundleTaskType.ASSIGN_AE_PROFILE_OWNER_POLICY,
                        AndroidTaskBundleTaskType.ASSIGN_AE_DEVICE_OWNER_POLICY,
                        AndroidTaskBundleTaskType.INSTALL_AE_APP,
                        AndroidTaskBundleTaskType.RESET_KNOX_CONTAINER_PASSWORD,
                        AndroidTaskBundleTaskType.WIPE_KNOX_CONTAINER,
                        AndroidTaskBundleTaskType.UNENROLL,
                        AndroidTaskBundleTaskType.WIPE
                ))
        );

        // SEND_MESSAGE is not in its own row, so any number of messages may be bundled. Besides
        // its own row, it appears only in the UNENROLL and WIPE rows, so nothing else blocks it.
        tmpTaskRules.put(AndroidTaskBundleTaskType.SEND_MESSAGE,
                Collections.unmodifiableSet(Sets.newHashSet(
                        AndroidTaskBundleTaskType.UNENROLL,
                        AndroidTaskBundleTaskType.WIPE
                ))
        );

        // Same two entries as SEND_MESSAGE. Scans can repeat and are blocked only by UNENROLL or
        // WIPE, the only other rows that list this type.
        tmpTaskRules.put(AndroidTaskBundleTaskType.TRIGGER_SMSEC_SCAN,
                Collections.unmodifiableSet(Sets.newHashSet(
                        AndroidTaskBundleTaskType.UNENROLL,
                        AndroidTaskBundleTaskType.WIPE
                ))
        );

        // Lists all 23 types that have a row, itself and WIPE included, so once UNENROLL is in a
        // bundle no type with a row can be added. The WIPE row has the same 23 members.
        tmpTaskRules.put(AndroidTaskBundleTaskType.UNENROLL,
                Collections.unmodifiableSet(Sets.newHashSet(
                        AndroidTaskBundleTaskType.ENROLL_DEVICE_ADMIN,
                        AndroidTaskBundleTaskType.ENROLL_DALVAVIO_CONTAINER,
                        AndroidTaskBundleTaskType.ENROLL_SMSEC,
                        AndroidTaskBundleTaskType.ENROLL_AE_PROFILE_OWNER,
                        AndroidTaskBundleTaskType.ENROLL_AE_DEVICE_OWNER,
                        AndroidTaskBundleTaskType.INSTALL_PROFILE,
                        AndroidTaskBundleTaskType.UNINSTALL_PROFILE,
                        AndroidTaskBundleTaskType.ASSIGN_DALVAVIO_CONTAINER_POLICY,
                        AndroidTaskBundleTaskType.ASSIGN_SMSEC_POLICY,
                        AndroidTaskBundleTaskType.ASSIGN_AE_PROFILE_OWNER_POLICY,
                        AndroidTaskBundleTaskType.ASSIGN_AE_DEVICE_OWNER_POLICY,
                        AndroidTaskBundleTaskType.INSTALL_APP,
                        AndroidTaskBundleTaskType.UNINSTALL_APP,
                        AndroidTaskBundleTaskType.INSTALL_AE_APP,
                        AndroidTaskBundleTaskType.INSTALL_KNOX_POLICY,
                        AndroidTaskBundleTaskType.LOCK_KNOX_CONTAINER,
                        AndroidTaskBundleTaskType.UNLOCK_KNOX_CONTAINER,
                        AndroidTaskBundleTaskType.RESET_KNOX_CONTAINER_PASSWORD,
                        AndroidTaskBundleTaskType.WIPE_KNOX_CONTAINER,
                        AndroidTaskBundleTaskType.SEND_MESSAGE,
                        AndroidTaskBundleTaskType.TRIGGER_SMSEC_SCAN,
                        AndroidTaskBundleTaskType.UNENROLL,
                        AndroidTaskBundleTaskType.WIPE
                ))
        );

        // Every row lists both UNENROLL and WIPE, so either one is available only while the bundle
        // holds no other task. After either is added, nothing more can be. For example, existing
        // {SEND_MESSAGE} already marks WIPE unavailable.
        tmpTaskRules.put(AndroidTaskBundleTaskType.WIPE,
                Collections.unmodifiableSet(Sets.newHashSet(
                        AndroidTaskBundleTaskType.ENROLL_DEVICE_ADMIN,
                        AndroidTaskBundleTaskType.ENROLL_DALVAVIO_CONTAINER,
                        AndroidTaskBundleTaskType.ENROLL_SMSEC,
                        AndroidTaskBundleTaskType.ENROLL_AE_PROFILE_OWNER,
                        AndroidTaskBundleTaskType.ENROLL_AE_DEVICE_OWNER,
                        AndroidTaskBundleTaskType.INSTALL_PROFILE,
                        AndroidTaskBundleTaskType.UNINSTALL_PROFILE,
                        AndroidTaskBundleTaskType.ASSIGN_DALVAVIO_CONTAINER_POLICY,
                        AndroidTaskBundleTaskType.ASSIGN_SMSEC_POLICY,
                        AndroidTaskBundleTaskType.ASSIGN_AE_PROFILE_OWNER_POLICY,
                        AndroidTaskBundleTaskType.ASSIGN_AE_DEVICE_OWNER_POLICY,
                        AndroidTaskBundleTaskType.INSTALL_APP,
                        AndroidTaskBundleTaskType.UNINSTALL_APP,
                        AndroidTaskBundleTaskType.INSTALL_AE_APP,
                        AndroidTaskBundleTaskType.INSTALL_KNOX_POLICY,
                        AndroidTaskBundleTaskType.LOCK_KNOX_CONTAINER,
                        AndroidTaskBundleTaskType.UNLOCK_KNOX_CONTAINER,
                        AndroidTaskBundleTaskType.RESET_KNOX_CONTAINER_PASSWORD,
                        AndroidTaskBundleTaskType.WIPE_KNOX_CONTAINER,
                        AndroidTaskBundleTaskType.SEND_MESSAGE,
                        AndroidTaskBundleTaskType.TRIGGER_SMSEC_SCAN,
                        AndroidTaskBundleTaskType.UNENROLL,
                        AndroidTaskBundleTaskType.WIPE
                ))
        );


        // The row sets were wrapped one by one above, and this wraps the map, so neither level can
        // be changed through TASKS_TYPE_RULES. A new enum constant needs its own row here, or
        // determineAvailableTaskTypes throws as soon as a bundle contains it.
        TASKS_TYPE_RULES = Collections.unmodifiableMap(tmpTaskRules);
    }

    /**
     * Marks each AndroidTaskBundleTaskTypeItem as available unless its task type conflicts
     * with one of the given existing task types.
     */
    public static void determineAvailableTaskTypes(
            final Set<AndroidTaskBundleTaskType> existingTaskTypes,
            List<AndroidTaskBundleTaskTypeItem> availableTaskTypeItems) {


        // optimize request by collecting types that are NOT compatible, instead of collecting
        // compatible ones.
        final Set<AndroidTaskBundleTaskType> notCompatibleTypes =
                EnumSet.noneOf(AndroidTaskBundleTaskType.class);

        // Builds the union of the conflict rows of all existing types. With an empty
        // existingTaskTypes the union stays empty and every item ends up available.
        for(AndroidTaskBundleTaskType currentTaskType: existingTaskTypes) {
            // A type without a row aborts the whole call in this first loop, before any item is
            // touched, so items keep their previous flags on failure. Every type in the six
            // feature sets has a row, so any type offered by getAvailableTaskTypeItemsForCustomer
            // passes this check.
            if (TASKS_TYPE_RULES.containsKey(currentTaskType)) {
                // addAll merges duplicates, so overlapping rows add nothing twice. For existing
                // {ENROLL_DEVICE_ADMIN, INSTALL_PROFILE}, all ten entries of the INSTALL_PROFILE
                // row are already among the 13 of the ENROLL_DEVICE_ADMIN row, and the union stays
                // at 13.
                notCompatibleTypes.addAll(TASKS_TYPE_RULES.get(currentTaskType));
            }
            else {
                // Unchecked, so callers need no throws clause. The message names the type that
                // lacks a row.
                throw new IllegalArgumentException(
                        "Android task bundle task type \"" + currentTaskType + "\" does not " +
                                "have a rule to prevent unsupported task types"
                );
            }
        }


        // Set availability for available types
        for(AndroidTaskBundleTaskTypeItem availableTypeItem: availableTaskTypeItems) {
            // Each item's flag is overwritten, not only cleared, so a flag set false by an earlier
            // call turns true again when the given types no longer conflict. With the 13-type
            // union above, an INSTALL_PROFILE item stays available and an UNINSTALL_PROFILE item
            // becomes unavailable. Only the items change, never the list, so the unmodifiable list
            // from getAvailableTaskTypeItemsForCustomer can be passed in.
            availableTypeItem.setAvailable(
                    !notCompatibleTypes.contains(availableTypeItem.getTaskBundleTaskType())
            );
        }
    }

    /**
     * Collect all available Task types for given customer
     */
    public static List<AndroidTaskBundleTaskTypeItem> getAvailableTaskTypeItemsForCustomer(Customer customer) {

        // The EnumSet absorbs types shared by several feature sets and later iterates in enum
        // declaration order. The returned list follows that order, not the order of the additions
        // below.
        final Set<AndroidTaskBundleTaskType> availableTaskType =
                EnumSet.noneOf(AndroidTaskBundleTaskType.class);

        // The enterprise and device admin sets both need isSmcAvailable. The SMSEC-only and
        // container checks further down do not, so a customer failing this test can still receive
        // those sets.
        if (CustomerUtils.isSmcAvailable(customer)) {
            // A customer id of 0 receives the enterprise set without the mode or isAfwConfigured
            // checks. Any other id needs enterprise management mode and isAfwConfigured together.
            if (customer.getCustomerId() == 0L || (
                    CustomerUtils.isAndroidManagementModeEnterprise(customer) &&
                            CustomerUtils.isAfwConfigured(customer))) {

                // Example: id 0 in device admin mode without a Knox license gets these 9 types
                // plus FEATURESET_FULL_MDM's 8. Four are shared (UNINSTALL_APP, SEND_MESSAGE,
                // UNENROLL, WIPE), so the result has 13 items.
                availableTaskType.addAll(FEATURESET_ANDROID_ENTERPRISE);
            }

            // A separate test, not an else branch, so a customer meeting both conditions receives
            // both the enterprise and the device admin sets.
            if (CustomerUtils.isAndroidManagementModeDeviceAdmin(customer)) {

                availableTaskType.addAll(FEATURESET_FULL_MDM);

                // Knox features require a Knox license.
                if (CustomerUtils.isKnoxLicenseAvailable(customer)) {
                    // FEATURESET_FULL_MDM and FEATURESET_KNOX share no member, so a licensed
                    // device admin customer with no other flags gets 8 + 5 = 13 items.
                    availableTaskType.addAll(FEATURESET_KNOX);
                }
            }
        }

        // Independent of every other check, so it can add ENROLL_SMSEC next to any other
        // enrollment types already offered.
        if (CustomerUtils.isSmSecOnly(customer)) {
            availableTaskType.addAll(FEATURESET_SMSEC_ONLY);
        }

        if (CustomerUtils.isDalvavioContainerAvailable(customer)) {
            // Adds the container enrollment and its policy. The set ignores members already added
            // by earlier sets, such as SEND_MESSAGE or UNENROLL.
            availableTaskType.addAll(FEATURESET_DALVAVIO_CONTAINER);

            // The Dalvavio container also offers the SMSec features.
            availableTaskType.addAll(FEATURESET_SMSEC);
        }

        // One item per offered type, in the EnumSet's order.
        List<AndroidTaskBundleTaskTypeItem> availableTaskTypeItems = new ArrayList<>();
        for(AndroidTaskBundleTaskType type: availableTaskType) {
            // Each item starts flagged available and has null as its third argument. The flag
            // reflects entitlement only; bundle conflicts are applied by
            // determineAvailableTaskTypes, which rewrites it.
            AndroidTaskBundleTaskTypeItem item = new
                    AndroidTaskBundleTaskTypeItem(type, true, null);

            availableTaskTypeItems.add(item);
        }

        // A customer meeting no condition gets an empty list, not null. The list cannot be
        // resized, but its items can still be changed through their setters.
        return Collections.unmodifiableList(availableTaskTypeItems);
    }

    /**
     * Get all available policy items for given enrollment type
     */
    public static List<AndroidTaskBundleTaskType> getAvailablePolicyItemsByEnrollmentType(
            AndroidTaskBundleTaskType enrollmentType) {

        // A new list on every call, so callers may change the result freely.
        List<AndroidTaskBundleTaskType> policyItems = new ArrayList<>();

        // Switching on a null reference throws NullPointerException before any case runs. There is
        // no default, so any type without a case, such as INSTALL_APP, returns the empty list.
        switch (enrollmentType) {
            // Device admin enrollment gets the profile, SMSEC, container and Knox policies. These
            // are the same four items, in the same order, that getAvailablePolicyItemsByPolicyType
            // returns for INSTALL_PROFILE and INSTALL_KNOX_POLICY.
            case ENROLL_DEVICE_ADMIN:
                policyItems.addAll(
                        Arrays.asList(
                                AndroidTaskBundleTaskType.INSTALL_PROFILE,
                                AndroidTaskBundleTaskType.ASSIGN_SMSEC_POLICY,
                                AndroidTaskBundleTaskType.ASSIGN_DALVAVIO_CONTAINER_POLICY,
                                AndroidTaskBundleTaskType.INSTALL_KNOX_POLICY
                        ));
                break;

            // Only the container and SMSEC policies, with no profile, Knox or enterprise policy.
            case ENROLL_DALVAVIO_CONTAINER:
                policyItems.addAll(
                        Arrays.asList(
                                AndroidTaskBundleTaskType.ASSIGN_DALVAVIO_CONTAINER_POLICY,
                                AndroidTaskBundleTaskType.ASSIGN_SMSEC_POLICY
                        ));
                break;

            // The only case yielding a single item.
            case ENROLL_SMSEC:
                policyItems.add(AndroidTaskBundleTaskType.ASSIGN_SMSEC_POLICY);
                break;

            // The profile-owner policy first, then SMSEC and container policies, leaving out the
            // device-owner policy. It matches the ASSIGN_AE_PROFILE_OWNER_POLICY case of the next
            // method.
            case ENROLL_AE_PROFILE_OWNER:
                policyItems.addAll(
                        Arrays.asList(
                                AndroidTaskBundleTaskType.ASSIGN_AE_PROFILE_OWNER_POLICY,
                                AndroidTaskBundleTaskType.ASSIGN_SMSEC_POLICY,
                                AndroidTaskBundleTaskType.ASSIGN_DALVAVIO_CONTAINER_POLICY
                        ));
                break;

            // Mirrors the profile-owner case with the device-owner policy, and matches the
            // ASSIGN_AE_DEVICE_OWNER_POLICY case of the next method.
            case ENROLL_AE_DEVICE_OWNER:
                policyItems.addAll(Arrays.asList(
                        AndroidTaskBundleTaskType.ASSIGN_AE_DEVICE_OWNER_POLICY,
                        AndroidTaskBundleTaskType.ASSIGN_SMSEC_POLICY,
                        AndroidTaskBundleTaskType.ASSIGN_DALVAVIO_CONTAINER_POLICY
                ));
                break;
        }

        // Items come back in the order written in each case.
        return policyItems;
    }

    /**
     * Maps a policy type to a fixed list of policy types in the same way as the enrollment lookup
     * above, and each list contains the given type itself. A null argument throws
     * NullPointerException at the switch, and any type without a case, including every enrollment
     * type, yields an empty list.
     */
    public static List<AndroidTaskBundleTaskType> getAvailablePolicyItemsByPolicyType(
            AndroidTaskBundleTaskType policyType) {

        // A fresh list per call, so callers can modify it without affecting later calls.
        List<AndroidTaskBundleTaskType> policyItems = new ArrayList<>();

        switch (policyType) {
            // The same four items, in the same order, as the INSTALL_KNOX_POLICY case and the
            // ENROLL_DEVICE_ADMIN enrollment case.
            case INSTALL_PROFILE:
                policyItems.addAll(
                        Arrays.asList(
                                AndroidTaskBundleTaskType.INSTALL_PROFILE,
                                AndroidTaskBundleTaskType.ASSIGN_SMSEC_POLICY,
                                AndroidTaskBundleTaskType.ASSIGN_DALVAVIO_CONTAINER_POLICY,
                                AndroidTaskBundleTaskType.INSTALL_KNOX_POLICY
                        ));
                break;

            // Five types covering INSTALL_PROFILE, both SMSEC and container policies and both
            // enterprise policies, but not INSTALL_KNOX_POLICY.
            case ASSIGN_SMSEC_POLICY:
                policyItems.addAll(
                        Arrays.asList(
                                AndroidTaskBundleTaskType.INSTALL_PROFILE,
                                AndroidTaskBundleTaskType.ASSIGN_DALVAVIO_CONTAINER_POLICY,
                                AndroidTaskBundleTaskType.ASSIGN_SMSEC_POLICY,
                                AndroidTaskBundleTaskType.ASSIGN_AE_PROFILE_OWNER_POLICY,
                                AndroidTaskBundleTaskType.ASSIGN_AE_DEVICE_OWNER_POLICY
                        ));
                break;

            // The same five items, in the same order, as the ASSIGN_SMSEC_POLICY case.
            case ASSIGN_DALVAVIO_CONTAINER_POLICY:
                policyItems.addAll(
                        Arrays.asList(
                                AndroidTaskBundleTaskType.INSTALL_PROFILE,
                                AndroidTaskBundleTaskType.ASSIGN_DALVAVIO_CONTAINER_POLICY,
                                AndroidTaskBundleTaskType.ASSIGN_SMSEC_POLICY,
                                AndroidTaskBundleTaskType.ASSIGN_AE_PROFILE_OWNER_POLICY,
                                AndroidTaskBundleTaskType.ASSIGN_AE_DEVICE_OWNER_POLICY
                        ));
                break;

            // Same list as the ENROLL_AE_PROFILE_OWNER enrollment case. The device-owner policy is
            // left out.
            case ASSIGN_AE_PROFILE_OWNER_POLICY:
                policyItems.addAll(
                        Arrays.asList(
                                AndroidTaskBundleTaskType.ASSIGN_AE_PROFILE_OWNER_POLICY,
                                AndroidTaskBundleTaskType.ASSIGN_SMSEC_POLICY,
                                AndroidTaskBundleTaskType.ASSIGN_DALVAVIO_CONTAINER_POLICY
                        ));
                break;

            // Same list as the ENROLL_AE_DEVICE_OWNER enrollment case. The profile-owner policy is
            // left out.
            case ASSIGN_AE_DEVICE_OWNER_POLICY:
                policyItems.addAll(
                        Arrays.asList(
                                AndroidTaskBundleTaskType.ASSIGN_AE_DEVICE_OWNER_POLICY,
                                AndroidTaskBundleTaskType.ASSIGN_SMSEC_POLICY,
                                AndroidTaskBundleTaskType.ASSIGN_DALVAVIO_CONTAINER_POLICY
                        ));
                break;

            // Identical to the INSTALL_PROFILE case, so Knox and profile policies share the same
            // companions.
            case INSTALL_KNOX_POLICY:
                policyItems.addAll(
                        Arrays.asList(
                                AndroidTaskBundleTaskType.INSTALL_PROFILE,
                                AndroidTaskBundleTaskType.ASSIGN_SMSEC_POLICY,
                                AndroidTaskBundleTaskType.ASSIGN_DALVAVIO_CONTAINER_POLICY,
                                AndroidTaskBundleTaskType.INSTALL_KNOX_POLICY
                        ));
                break;
        }

        // Like the enrollment lookup, this returns a modifiable list in case order, empty when no
        // case matched.
        return policyItems;

    }
}
