/*
 * Wraps a single OnboardingCompletionType chosen at construction; there is no setter, so the type
 * cannot change afterwards.
 */
package com.dalvavio.mobilecontrol.server.adminui.dashboard;

public class OnboardingCompletionEvent
{
    private OnboardingCompletionType completionType;

    public OnboardingCompletionEvent(OnboardingCompletionType completionType)
    {
        this.completionType = completionType;
    }

    public OnboardingCompletionType getCompletionType()
    {
        return completionType;
    }
}
