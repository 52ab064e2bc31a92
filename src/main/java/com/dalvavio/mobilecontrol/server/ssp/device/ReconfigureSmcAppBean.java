/*
 * View-scoped JSF backing bean for a page that waits on a device's reconfigure_smc_app transition
 * and then offers links to install and configure the app. init resolves the device id from
 * SspUserBean, picks the first non-final transition of that type, and may resume at once from
 * request parameters. onPollWaitForTransition is the repeated entry point. It first runs the ready
 * check, which feeds enrollmentUrlFactoryBean and reads appLink and configureAppLink from it, and
 * then switches to the completion check. renderSuccess, renderError and errorMessage carry the
 * outcome, and each state change triggers an ajax update of the form.
 */
package com.dalvavio.mobilecontrol.server.ssp.device;

import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionState;
import com.dalvavio.mobilecontrol.server.commons.transition.TransitionType;
import com.dalvavio.mobilecontrol.server.commons.transition.Transition_;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.service.transition.TransitionService;
import com.dalvavio.mobilecontrol.server.ssp.enrollment.EnrollmentUrlFactoryBean;
import com.dalvavio.mobilecontrol.server.ssp.util.BrowserDetection;
import com.dalvavio.mobilecontrol.server.ssp.util.SspUserBean;
import com.dalvavio.mobilecontrol.server.ssp.util.Utilities;

import java.io.IOException;
import java.io.Serializable;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.faces.context.FacesContext;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.primefaces.PrimeFaces;

@Named(value = "reconfigureSmcAppBean")
@ViewScoped
public class ReconfigureSmcAppBean implements Serializable
{
    private static final long serialVersionUID = 7487411092732323123L;

    private static final Logger LOGGER = Logger.getLogger(ReconfigureSmcAppBean.class);
    /**
     * Id passed to the ajax update after every state change, so the page re-renders with the new
     * flags, links and interval.
     */
    private static final String RECONFIGURE_SMC_APP_FORM = "reconfigureSmcAppForm";
    private static final String GENERAL_ERROR = "general_error";
    /**
     * Values published through getPollInterval. The first applies while waiting for the transition
     * to become active, the second after the switch to completion polling.
     */
    private static final int POLL_INTERVAL_WAIT_FOR_READY = 2;
    private static final int POLL_INTERVAL_WAIT_FOR_COMPLETED = 5;

    @Inject
    private SessionInformation sessionInfo;
    @Inject
    private TransitionService transitionService;
    @Inject
    private SspUserBean sspUserBean;
    @Inject
    private EnrollmentUrlFactoryBean enrollmentUrlFactoryBean;

    @Inject
    protected PrimeFaces primeFaces;

    private Long deviceId;
    private boolean renderSuccess;
    private boolean renderError;
    /**
     * Outside the setters, at most one of these two flags is true at a time. The ready check
     * clears the first before setting the second, and every terminal outcome clears the one in
     * use.
     */
    private boolean pollWaitForTransitionToBeReady;
    private boolean pollWaitForTransitionToBeCompleted;
    private boolean isMobile;
    /**
     * Id of the transition that both checks load. It stays at its default of 0 when neither init
     * nor a resume finds a match.
     */
    protected long reconfigureSmcAppTransitionId;
    private String errorMessage;
    private String configureAppLink;
    private String appLink;

    protected OsPlatform selectedPlatform;
    protected boolean selectedIos;
    protected boolean selectedWinPhone;

    /**
     * Captured in handleRequestProcessing and read again in prepareSmcAppReconfigurationProcess,
     * so the first must run before the second.
     */
    private HttpServletRequest        request;
    private boolean                   isProceedingConfiguration;

    private int pollInterval;

    /**
     * Resets the view state, detects a mobile browser from the User-Agent header, and clears
     * whatever enrollmentUrlFactoryBean holds from earlier use before any link is built.
     */
    @PostConstruct
    public void init()
    {
        LOGGER.debug("init()");

        pollInterval = POLL_INTERVAL_WAIT_FOR_READY;
        renderSuccess = false;
        renderError = false;
        pollWaitForTransitionToBeReady = false;
        pollWaitForTransitionToBeCompleted = false;
        isMobile = false;
        enrollmentUrlFactoryBean.clear();

        String userAgent = FacesContext.getCurrentInstance()
                .getExternalContext().getRequestHeaderMap().get("User-Agent");

        isMobile = BrowserDetection.isMobile(userAgent);

        // check if deviceID is already set, if not redirect to index page
        try
        {
            // Redirecting does not end this method, so the steps below still run when no device id
            // is stored, with deviceId left null.
            if (sspUserBean.getDeviceIdForReconfigureSmcApp() == null)
            {
                FacesContext.getCurrentInstance().getExternalContext().redirect("/content" + "/index.xhtml");
            }
        }
        catch (IOException e)
        {
            LOGGER.error(String.format("%s: %s", "redirect failed", e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
        }

        deviceId = sspUserBean.getDeviceIdForReconfigureSmcApp();

        // start polling for transition to be ready, first      
        pollWaitForTransitionToBeReady = true;

        // Ready polling is armed before this lookup and stays armed even if no matching transition
        // is found.
        List<Transition> tlist = transitionService.list(deviceId);

        Transition found = null;
        // The first match in the order that list returns wins. A transition counts as running when
        // its status is not in FINAL_TRANSITON_STATES.
        for (Transition t : tlist)
        {
            if (t.getTransitionType().equals(TransitionType.reconfigure_smc_app)
                    && !TransitionState.FINAL_TRANSITON_STATES.contains(t.getStatus()))
            {
                // take first running one
                found = t;
                break;
            }
        }

        // When nothing matches, the error is rendered and the transition id keeps its previous
        // value.
        if (found == null)
        {
            LOGGER.error("could not find reconfigure app transition");
            renderError = true;
            errorMessage = Utilities.getLocalizedMessage(GENERAL_ERROR);
        }
        else
        {
            reconfigureSmcAppTransitionId = found.getTransitionId();
        }

        // check for request parameters and perform some processing
        handleRequestProcessing();     
    }

    /**
     * Runs the ready check until it switches state, then the completion check. Once both flags are
     * false, a call does nothing.
     */
    public void onPollWaitForTransition()
    {
        if (pollWaitForTransitionToBeReady)
        {
            onPollWaitForTransitionToBeReady();
        }
        else if (pollWaitForTransitionToBeCompleted)
        {
            onPollWaitForTransitionToBeCompleted();
        }
    }

    /*
     * Wait for reconfigure smc app transition to be completed.
     * Renders success, if transition succeeded. Renders error, if transition failed or could not be loaded.
     */
    private void onPollWaitForTransitionToBeCompleted()
    {
        LOGGER.debug("waitForReconfigureSmcAppTransitionToBeCompleted()");

        Transition reconfigurationTransition = null;
        try
        {
            reconfigurationTransition = transitionService.get(reconfigureSmcAppTransitionId);
        }
        catch (Exception e)
        {
            LOGGER.error(String.format("%s: %s",
                    "failed to load transition for " + sessionInfo.obfuscateLoggedInUserName() + " of customer "
                            + sessionInfo.getLoggedInCustomerName(),
                    e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);
        }

        // A load exception leaves the transition null, which is handled like
        // STATE_COMPLETELY_FAILED. Any status other than failed, successful or skipped changes
        // nothing, so the next poll checks again.
        if (reconfigurationTransition == null || reconfigurationTransition.getStatus().equals(TransitionState.STATE_COMPLETELY_FAILED))
        {
            pollWaitForTransitionToBeCompleted = false;
            renderError = true;
            errorMessage = Utilities.getLocalizedMessage(GENERAL_ERROR);
            primeFaces.ajax().update(RECONFIGURE_SMC_APP_FORM);
        }
        else if (reconfigurationTransition.getStatus().equals(TransitionState.STATE_RESULT_SUCCESSFUL)
                || reconfigurationTransition.getStatus().equals(TransitionState.STATE_SKIPPED))
        {
            pollWaitForTransitionToBeCompleted = false;
            renderSuccess = true;
            primeFaces.ajax().update(RECONFIGURE_SMC_APP_FORM);
        }
    }

    /*
     * Wait for reconfigure smc app transition to be ready.
     * Once it is active, prepares the app links and switches to polling for completion.
     * Renders error, if transition could not be loaded.
     */
    protected void onPollWaitForTransitionToBeReady()
    {
        LOGGER.debug("waitForReconfigureSmcAppTransitionToBeReady()");

        Transition reconfigurationTransition = null;
        try
        {
            // The transition is loaded together with its transitionProperties, which the property
            // reads below need. Any exception in this block, including one from the device and OS
            // chain, ends both polling modes with the general error.
            reconfigurationTransition = transitionService.get(
                    reconfigureSmcAppTransitionId,
                    Transition_.transitionProperties);

            OsPlatform tmpOsPlatform = reconfigurationTransition.getDevice().getOs().getPlatform();
            // selectedPlatform changes only when the platform is known. enablePlatform only ever
            // sets flags to true, so a flag raised once stays set for the view.
            if (tmpOsPlatform != null)
            {
                selectedPlatform = tmpOsPlatform;
                enablePlatform(selectedPlatform);
            }
        }
        catch (Exception e)
        {
            LOGGER.error(String.format("%s: %s",
                    "failed to load transition for " + sessionInfo.obfuscateLoggedInUserName() + " of customer "
                            + sessionInfo.getLoggedInCustomerName(),
                    e.getMessage()));
            LOGGER.debug("Stacktrace of caught error", e);

            pollWaitForTransitionToBeCompleted = false;
            pollWaitForTransitionToBeReady = false;
            renderError = true;
            errorMessage = Utilities.getLocalizedMessage(GENERAL_ERROR);
            primeFaces.ajax().update(RECONFIGURE_SMC_APP_FORM);
            return;
        }

        // Until the status is in ACTIVE_TRANSITION_STATES nothing changes, and the next poll
        // retries. Once it is active, the token and email from the transition's properties are
        // handed to enrollmentUrlFactoryBean before any link is read from it.
        if (TransitionState.ACTIVE_TRANSITION_STATES.contains(reconfigurationTransition.getStatus()))
        {
            String enrollmentToken = reconfigurationTransition.getPropertyValue("enrollmentToken");
            String mail = reconfigurationTransition.getPropertyValue("enrollmentEmail");

            enrollmentUrlFactoryBean.setDeviceEmail(mail);
            enrollmentUrlFactoryBean.setEnrollmentToken(enrollmentToken);

            // Reset first so that a value left from an earlier call does not carry over to a
            // device that is not Windows Phone.
            enrollmentUrlFactoryBean.setSkipHashInQrCode(false);

            // windows phone registration is done without '#' in the QR code
            if (reconfigurationTransition.getDevice().getOs().isWinPhonePlatform())
            {
                enrollmentUrlFactoryBean.setSkipHashInQrCode(true);
            }

            // iOS devices get the native client URL and all others the generic app link.
            // configureAppLink is read the same way for every platform.
            if (reconfigurationTransition.getDevice()
                    .getOs()
                    .isIosPlatform())
            {
                appLink = enrollmentUrlFactoryBean.getNativeIosClientUrl();
            }
            else
            {
                appLink = enrollmentUrlFactoryBean.getAppLink();
            }

            configureAppLink = enrollmentUrlFactoryBean.getSmcLink();

            // Switches to completion polling with the longer interval. The form update lets the
            // page pick up the new links and interval.
            pollWaitForTransitionToBeReady = false;
            pollWaitForTransitionToBeCompleted = true;
            pollInterval = POLL_INTERVAL_WAIT_FOR_COMPLETED;
            primeFaces.ajax().update(RECONFIGURE_SMC_APP_FORM);
        }                
    }

    /*
     * check request parameters and resume smc app configuration if requested
     */
    protected void handleRequestProcessing()
    {
        // A deviceId parameter replaces the id stored in SspUserBean, but this bean's deviceId and
        // the transition chosen in init change only when resumeAppReconfiguration is also true. A
        // non-numeric deviceId makes Long.valueOf throw NumberFormatException.
        request = (HttpServletRequest)FacesContext.getCurrentInstance()
                .getExternalContext().getRequest();

        String tmpDeviceId = request.getParameter("deviceId");
        if (StringUtils.isNotBlank(tmpDeviceId))
        {
            sspUserBean.setDeviceIdForReconfigureSmcApp(Long.valueOf(tmpDeviceId));
        }

        // parseBoolean returns true only for the text true, ignoring case. A missing parameter
        // gives false.
        if (Boolean.parseBoolean(request.getParameter("resumeAppReconfiguration")))
        {
            prepareSmcAppReconfigurationProcess();
        }
    }

    /*
     * proceed with the smc app configuration process
     */
    protected void prepareSmcAppReconfigurationProcess()
    {
        LOGGER.debug("prepareSmcAppReconfigurationProcess()");
        // get device id
        String tmpDeviceId = request.getParameter("deviceId");

        // Unlike the lookup in init, this loop has no break and excludes only
        // STATE_COMPLETELY_FAILED, so the last such transition in list order wins. The ready check
        // then runs once directly, so the links can already be filled when init finishes.
        if (StringUtils.isNotBlank(tmpDeviceId))
        {
            deviceId = Long.valueOf(tmpDeviceId);
            sspUserBean.setDeviceIdForReconfigureSmcApp(deviceId);

            // get reconfigure smc app transition that has not failed
            for (Transition trans : transitionService.list(deviceId))
            {
                if (trans.getTransitionType().equals(TransitionType.reconfigure_smc_app)
                        && !trans.getStatus().equals(TransitionState.STATE_COMPLETELY_FAILED))
                {
                    reconfigureSmcAppTransitionId = trans.getTransitionId();
                }
            }

            // waitForReconfigureSmcAppTransitionToBeReady
            onPollWaitForTransitionToBeReady();
        }
    }

    /*
     * enable passed platform
     */
    protected void enablePlatform(OsPlatform os)
    {
        // Only ios and windowsphone raise a flag, and other platforms leave both flags as they
        // are. os must not be null; the one caller checks this first.
        if (os.equals(OsPlatform.ios))
        {
            selectedIos = true;
            return;
        }
        if (os.equals(OsPlatform.windowsphone))
        {
            selectedWinPhone = true;
            return;
        }
    }

    public Long getDeviceId()
    {
        return deviceId;
    }

    public void setDeviceId(
            Long deviceId)
    {
        this.deviceId = deviceId;
    }

    public boolean isRenderSuccess()
    {
        return renderSuccess;
    }

    public void setRenderSuccess(
            boolean renderSuccess)
    {
        this.renderSuccess = renderSuccess;
    }

    public boolean isRenderError()
    {
        return renderError;
    }

    public void setRenderError(
            boolean renderError)
    {
        this.renderError = renderError;
    }

    public boolean isPollWaitForTransitionToBeReady()
    {
        return pollWaitForTransitionToBeReady;
    }

    public void setPollWaitForTransitionToBeReady(
            boolean pollWaitForTransitionToBeReady)
    {
        this.pollWaitForTransitionToBeReady = pollWaitForTransitionToBeReady;
    }

    public boolean isPollWaitForTransitionToBeCompleted()
    {
        return pollWaitForTransitionToBeCompleted;
    }

    public void setPollWaitForTransitionToBeCompleted(
            boolean pollWaitForTransitionToBeCompleted)
    {
        this.pollWaitForTransitionToBeCompleted = pollWaitForTransitionToBeCompleted;
    }

    public String getErrorMessage()
    {
        return errorMessage;
    }

    public void setErrorMessage(
            String errorMessage)
    {
        this.errorMessage = errorMessage;
    }

    public boolean isMobile()
    {
        return isMobile;
    }

    public void setMobile(
            boolean isMobile)
    {
        this.isMobile = isMobile;
    }

    public String getConfigureAppLink()
    {
        return configureAppLink;
    }

    public void setConfigureAppLink(
            String configureAppLink)
    {
        this.configureAppLink = configureAppLink;
    }

    public String getAppLink()
    {
        return appLink;
    }

    public void setAppLink(
            String appLink)
    {
        this.appLink = appLink;
    }

    /**
     * Holds 2 while waiting for the transition to be ready and 5 after the switch to completion
     * polling, unless changed through the setter.
     */
    public int getPollInterval()
    {
        return pollInterval;
    }

    public void setPollInterval(
            int pollInterval)
    {
        this.pollInterval = pollInterval;
    }

    public boolean isProceedingConfiguration()
    {
        return isProceedingConfiguration;
    }

    public void setProceedingConfiguration(
            boolean isProceedingConfiguration)
    {
        this.isProceedingConfiguration = isProceedingConfiguration;
    }

    public OsPlatform getSelectedPlatform()
    {
        return selectedPlatform;
    }

    public void setSelectedPlatform(
            OsPlatform selectedPlatform)
    {
        this.selectedPlatform = selectedPlatform;
    }

    /**
     * Raised through enablePlatform from the device's OS; only this setter lowers it again.
     */
    public boolean isSelectedIos()
    {
        return selectedIos;
    }

    public void setSelectedIos(
            boolean selectedIos)
    {
        this.selectedIos = selectedIos;
    }

    public boolean isSelectedWinPhone()
    {
        return selectedWinPhone;
    }

    public void setSelectedWinPhone(
            boolean selectedWinPhone)
    {
        this.selectedWinPhone = selectedWinPhone;
    }
}
