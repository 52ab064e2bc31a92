/*
 * Gets a go or no-go error code for log collection from the device, its customer, the transition
 * creator and the number of earlier retries, then picks the push channel for the platform and
 * enrollment kind. Any code other than NO_ERROR fails the transition with that code.
 */
package com.dalvavio.mobilecontrol.server.worker.objectprocessor;

import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceUtils;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionErrorCodes;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionUtilsService;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

/**
 * Asks a device's Dalvavio app or extension to upload its log files, after the transition utils
 * service has approved the request.
 */
@Stateless
@TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
@Interceptors({DebugMethodCallInterceptor.class})
public class CollectLogFilesObjectProcessor extends AbstractObjectProcessor {

  @Inject
  protected TransitionUtilsService transitionUtilsService;

  @Override
  @TransactionAttribute(TransactionAttributeType.MANDATORY)
  public void handleTransitionSpecific(Transition transition) {
    // The retry count feeds the decision, so the verdict can change as this transition is retried.
    int retriesDone = countRetryHistories(transition);
    Device device = transition.getDevice();
    int errorCode = transitionUtilsService.determineCollectLogFilesTransitionErrorCode(device,
        device.getCustomer(), transition.getTransitionCreator(), retriesDone);

    if (errorCode == TransitionErrorCodes.NO_ERROR) {
      boolean isAndroid = device.getOs().isAndroidPlatform();
      boolean isIos = device.getOs().isIosPlatform();
      boolean isChrome = device.getOs().isChromePlatform();
      boolean smcEnrolled = DeviceUtils.isSmcEnrolledSomehow(device);
      boolean scEnrolled = DeviceUtils.isDalvavioContainerOnlyEnrolled(device);
      boolean smsecEnrolled = DeviceUtils.isSmSecOnlyEnrolled(device);
      // The first matching branch wins: Android SMC or container-only via GCM, Android SmSec-only
      // via FCM, and iOS SmSec-only is tested before iOS container or SMC. A device matching no
      // branch keeps its state unchanged.
      if (isAndroid && smcEnrolled) {
        triggerDeviceViaGCM(transition, device);
      } else if (isAndroid && scEnrolled) {
        triggerDeviceViaGCM(transition, device);
      } else if (isAndroid && smsecEnrolled) {
        // The string argument selects which app's FCM registration is used, here the SmSec app.
        triggerDeviceViaFCM(transition, device, "smsec_app.");
      } else if (isIos && smsecEnrolled) {
        triggerDeviceViaSmSecAppAPNS(transition, device);
      } else if (isIos && (scEnrolled || smcEnrolled)) {
        triggerDeviceViaAppAPNS(transition, device);
      } else if (isChrome) {
        triggerDeviceViaFCM(transition, device, "chrome_extension_app.");
      }
    } else {
      // The error code from the utils service is recorded unchanged as the failure reason.
      transition.updateTransitionState(TransitionState.STATE_COMPLETELY_FAILED, errorCode, "system", transitionPerformanceEvents);
    }
  }
}
