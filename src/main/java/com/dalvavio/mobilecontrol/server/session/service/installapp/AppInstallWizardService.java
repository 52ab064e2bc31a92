/*
 * Starts app installations through AppInstallWizard, either for explicit device ids or for whole
 * device groups. Each method forwards its own arguments together with the session's current
 * customer id, logged-in user name and transition creator, so callers never pass these themselves.
 * The two VPP variants are marked @Asynchronous and call
 * AppleVppService.updateLicenseAfterAssignment after the wizard call returns, so the license
 * update always follows the assignment.
 */
package com.dalvavio.mobilecontrol.server.session.service.installapp;

import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.interceptors.ServiceExceptionInterceptor;
import com.dalvavio.mobilecontrol.server.commons.transitionwizard.AppInstallWizard;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.service.applevpp.AppleVppService;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.ejb.Asynchronous;
import javax.enterprise.context.Dependent;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

@Dependent
@Interceptors({ DebugMethodCallInterceptor.class, ServiceExceptionInterceptor.class })
public class AppInstallWizardService implements Serializable {

	/**
	 * Serial version ID.
	 */
	private static final long serialVersionUID = 4166600093867374773L;

	/**
	 * The install wizard
	 */
	@Inject
	private AppInstallWizard appInstallWizard;

	/**
	 * The session information
	 */
	@Inject
	private SessionInformation sessionInformation;

	/**
	 * The VPP service.
	 */
	@Inject
	private AppleVppService appleVppService;

	/**
	 * Installs the app of the given managed object on the given devices.
	 */
	public void installAppForDevices(List<Long> deviceIds, Long managedObjectId, boolean sendManagedSettingsOnly,
			Date scheduledDate) {

		// The session values are read at call time and appended after the scheduling arguments, in
		// the order the wizard method expects.
		appInstallWizard.installAppForDevices(deviceIds, managedObjectId, sendManagedSettingsOnly, scheduledDate,
				sessionInformation.getCurrentCustomerId(), sessionInformation.getLoggedInUserName(),
				sessionInformation.getTransitionCreator());
	}

	/**
	 * Installs the app of the given managed object on the devices of the given
	 * device groups.
	 */
	public void installAppForGroups(List<Long> deviceGroupIds, Long managedObjectId, boolean sendManagedSettingsOnly,
			Date scheduledDate) {

		appInstallWizard.installAppForGroups(deviceGroupIds, managedObjectId, sendManagedSettingsOnly, scheduledDate,
				sessionInformation.getCurrentCustomerId(), sessionInformation.getLoggedInUserName(),
				sessionInformation.getTransitionCreator());
	}

	// The license update runs only after the wizard call completes; if that call throws,
	// updateLicenseAfterAssignment is never reached.
	@Asynchronous
	public void installVppAppForDevices(List<Long> deviceIds, Long managedObjectId, boolean sendManagedSettingsOnly,
			Date scheduledDate) {

		appInstallWizard.installVppAppForDevices(deviceIds, managedObjectId, sendManagedSettingsOnly, scheduledDate,
				sessionInformation.getCurrentCustomerId(), sessionInformation.getLoggedInUserName(),
				sessionInformation.getTransitionCreator());

		appleVppService.updateLicenseAfterAssignment();
	}

	@Asynchronous
	public void installVppAppForGroups(final List<Long> deviceGroupIds, Long managedObjectId,
			boolean sendManagedSettingsOnly, Date scheduledDate) {

		appInstallWizard.installVppAppForGroups(deviceGroupIds, managedObjectId, sendManagedSettingsOnly,
				scheduledDate, sessionInformation.getCurrentCustomerId(), sessionInformation.getLoggedInUserName(),
				sessionInformation.getTransitionCreator());

		// Runs after the group install, just as in the device variant above.
		appleVppService.updateLicenseAfterAssignment();
	}

}
