package com.dalvavio.mobilecontrol.server.adminui.dashboard;

/**
 * Onboarding steps that an OnboardingCompletionEvent can report.
 */
public enum OnboardingCompletionType
{
    // The user completed the profile wizard
    PROFILE_WIZARD,

    // The user completed the profile wizard with iOS selected
    PROFILE_WIZARD_WITH_IOS,

    // APNS step completed
    APNS,

    // A device has been enrolled
    ENROLL_DEVICE,

    // The dashboard data has to be updated
    RESET_DASHBOARD
}
