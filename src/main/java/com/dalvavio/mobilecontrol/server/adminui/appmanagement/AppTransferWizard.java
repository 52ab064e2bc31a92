/*
 * A view-scoped JSF wizard sends one app to selected devices or device groups, then redirects to
 * the task view. The app is identified by the session's application id. init loads the app, checks
 * whether encrypted iOS managed-app settings are stored for it, and derives the platform used to
 * filter devices. The page switches between device and group selection through
 * showDeviceSelection. onFinishElementToInstallWizard reads that flag to decide which id list to
 * build and which install call to make. isVppApp is evaluated again at each use, so its result
 * follows the current Apple VPP token state.
 */
package com.dalvavio.mobilecontrol.server.adminui.appmanagement;

import com.dalvavio.mobilecontrol.server.adminui.template.InstallWizard;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.device.ManagementType;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.exception.NonUniqueException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.exception.UnknownException;
import com.dalvavio.mobilecontrol.server.commons.iosmdm.IOSMDMTools;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObjectUtils;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.App;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.App_;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.IOSManagedAppConfiguration;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.tools.BooleanParser;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.SessionParams;
import com.dalvavio.mobilecontrol.server.session.service.applevpp.AppleVppService;
import com.dalvavio.mobilecontrol.server.session.service.installapp.AppInstallWizardService;
import com.dalvavio.mobilecontrol.server.session.service.managedobject.app.AppService;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.jboss.logging.Logger;

@ViewScoped
@Named("appTransferWizard")
public class AppTransferWizard extends InstallWizard implements Serializable {

    private static final long serialVersionUID = 1894528827069250945L;

    private static final Logger LOGGER = Logger.getLogger(AppTransferWizard.class);

    @Inject
    private AppService applicationService;

    @Inject
	private SessionParams params;

    @Inject
    private AppInstallWizardService appInstallWizard;

    @Inject
    private SessionInformation sessionInfo;

    @Inject
    private MdmSystemConfiguration mdmSystemConfiguration;

    @Inject
    private AppleVppService appleVppService;

    /**
     * Set in init from the session's application id; it stays null if the lookup throws.
     */
    protected App app;

    @PostConstruct
    @Override
    public void init()
    {
        LOGGER.debug( "init()" );
        userBean.checkSmcLicense( LOGGER );
        super.init();

        Long appId = sessionInfo.getApplicationId();
        try
        {
            // The managed object properties are requested because checkManagedSettingsAvailable
            // reads the stored configuration and VPN UUID from them right afterwards.
            app = applicationService.get( appId, false, false, App_.managedObjectProperties );
            checkManagedSettingsAvailable();
            platform = ManagedObjectUtils.getOsPlatform( app );

            // Only iOS VPP apps widen the filter to user-enrolled devices. A macOS VPP app, or any
            // non-VPP app, is offered full-MDM devices only.
            if ( OsPlatform.ios.equals(platform ) && isVppApp()) {
                initDeviceFilter(platform, ManagementType.FULL_MDM, ManagementType.IOS_USER_ENROLLED );
            } else {
                initDeviceFilter(platform, ManagementType.FULL_MDM);
            }
        }
        catch ( ObjectNotFoundException e2 )
        {
            LOGGER.error( String.format( "%s: %s", "could not find app with id " + appId, e2.getMessage() ) );
            LOGGER.debug( "Stacktrace of caught error", e2 );
            Utilities.addGlobalMessageToContext( "could_not_find", FacesMessage.SEVERITY_ERROR );
        }
        catch ( PersistenceOperationException | NonUniqueException e2 )
        {
            LOGGER.error( "could not find app with id " + appId + " - database error", e2 );
            Utilities.addGlobalMessageToContext( "error_occurred", FacesMessage.SEVERITY_ERROR );
        }

        // These assignments come after the try block, so they apply even when loading failed and
        // only an error message was queued. The string flags are parsed later with BooleanParser,
        // and the wizard opens on device selection.
        sendManagedSettingsOnly = "0";
        executionMode = "0";
        setShowDeviceSelection( true );

        createPageTitle();
    }

    @Override
    public String onCancelWizard()
    {
        LOGGER.debug( "onCancel()" );

        return "/content/appmanagement/listApplications.xhtml?faces-redirect=true";
    }

    @Override
    protected void createPageTitle()
    {
        changePageTitle( "install_wizard_header_appInstall_appUninstall" );
    }

    /**
     * Determines if the given ipa file has an IOSManagedAppConfiguration available.
     * If so it sets the value of {@link #managedSettingsAvailable} to true, otherwise to false.
     * If an error occurs while reading the IOSManagedAppConfiguration the value will stay unchanged.
     */
    void checkManagedSettingsAvailable()
    {
        // Starts as null so the finally block can clear whatever was produced, including when key
        // generation itself throws.
        byte[] decryptionKey = null;
        try
        {
            // The key is derived from the app's customer id and is used to decrypt the stored
            // managed-app configuration.
            decryptionKey = mdmSystemConfiguration.generateCustomerSpecificKey( app.getCustomer().getCustomerId() );
            IOSManagedAppConfiguration tmpManagedAppConfig = ManagedObjectUtils.createManagedAppConfigFromProperties(
                app.getPropertyValue( "iOSManagedAppConfiguration" ),
                app.getPropertyValue( "iOSManagedAppVpnUUID" ),
                decryptionKey );

            // A null result means no usable configuration was found in the properties.
            if ( tmpManagedAppConfig == null )
            {
                managedSettingsAvailable = false;
            }
            else
            {
                managedSettingsAvailable = true;
            }

        }
        catch ( UnknownException e )
        {
            // On failure managedSettingsAvailable keeps its previous value; no fallback is set.
            LOGGER.error( "could not load IOSManagedAppConfiguration from software package: " + app.getName(), e );
        }
        finally
        {
            // Wipes the key bytes after every attempt, successful or not.
            CommonUtilities.clearByteArrays( decryptionKey );
        }
    }

    @Override
    public void onGoToGroupsSelection()
    {
        LOGGER.debug( "onGoToGroupsSelection()" );
        // Only the title and the selection mode change here; previously selected devices are left
        // untouched.
        changePageTitle( "general_select_device_groups" );
        setShowDeviceSelection( false );
    }

    @Override
    public void onGoToDeviceSelection()
    {
        LOGGER.debug( "onGoToDeviceSelection()" );
        changePageTitle( "general_select_devices" );
        setShowDeviceSelection( true );
    }

    @Override
    public String onFinishElementToInstallWizard( String formId )
    {
        LOGGER.debug( "onFinishElementToInstallWizard()" );

        // date
        Date execDate = getExecDate( userBean.getTimeZone(), formId );
        // When getExecDate cannot produce a date, an empty outcome is returned instead of the
        // task-view redirect, and no install is started.
        if ( execDate == null )
        {
            // dateformat error
            return "";
        }

        // devices and groups
        if ( isShowDeviceSelection() )
        {
            // Only ids are passed to the service; for example, selected devices 5 and 9 become the
            // list [5, 9].
            List<Long> ids = new ArrayList<>();
            for ( Device device : selectedDevices )
            {
                ids.add( device.getDeviceId() );
            }
            // VPP and regular installs take the same arguments: target ids, the app's managed
            // object id, whether only managed settings are sent, and the execution date.
            if ( isVppApp() )
            {
                appInstallWizard.installVppAppForDevices( ids, app.getManagedObjectId(),
                    BooleanParser.isValueTrue( sendManagedSettingsOnly ), execDate );
            }
            else
            {
                appInstallWizard.installAppForDevices( ids, app.getManagedObjectId(),
                    BooleanParser.isValueTrue( sendManagedSettingsOnly ), execDate );
            }
        }
        else
        {
            // Group mode mirrors the device branch but collects device group ids instead.
            List<Long> ids = new ArrayList<>();
            for ( DeviceGroup group : selectedDeviceGroups )
            {
                ids.add( group.getDeviceGroupId() );
            }
            if ( isVppApp() )
            {
                appInstallWizard.installVppAppForGroups( ids, app.getManagedObjectId(),
                    BooleanParser.isValueTrue( sendManagedSettingsOnly ), execDate );
            }
            else
            {
                appInstallWizard.installAppForGroups( ids, app.getManagedObjectId(),
                    BooleanParser.isValueTrue( sendManagedSettingsOnly ), execDate );
            }
        }

		// The parameter is registered before the redirect to the task view.
		params.addRequestParameter( "smc_param_objectId", "1" );

        return "/content/taskview/taskview.xhtml?faces-redirect=true";
    }

    protected boolean isVppApp()
    {
        // All three conditions must hold: iOS or macOS platform, a VPP token present, and an App
        // Store id extractable from the file URL. For example, an iOS app with a store link is a
        // VPP app only while a token exists; with no token, or a URL that yields no store id, it
        // is installed the regular way.
        return ( OsPlatform.ios.equals( app.getOsPlatform() ) || OsPlatform.macos.equals( app.getOsPlatform() ) )
            && appleVppService.hasStoken()
            && IOSMDMTools.extractAppStoreIdFromLink( app.getFileUrl() ) != null;
    }

    @Override
    public boolean onFilterByLastSeen( Object value, Object filter, Locale locale )
    {
        LOGGER.debug( "onFilterByLastSeen()" );
        // Filtering logic is shared with other device tables through Utilities.
        return Utilities.onFilterDeviceByLastSeen( value, filter, locale );
    }

    @Override
    public OsPlatform getPlatform()
    {
        return platform;
    }
    
    /**
     * Replaces the platform that init derived from the app; init does not rebuild the device
     * filter afterwards.
     */
    public void setPlatform( OsPlatform platform )
    {
    	this.platform = platform;
    }

    @Override
    public String getPageTitle()
    {
        return pageTitle;
    }
}
