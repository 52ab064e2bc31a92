/*
 * Works out which third-party enrollment configuration and package apply to a customer's device.
 * getFirstOrDefaultEnrollmentConfiguration returns the customer's first configuration of the
 * requested type, or builds a new corporate-owned default when there is none. Its result is meant
 * to be passed to getEnrollmentPackage, which picks the package for the device's OS platform.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.thirdpartyenrollment;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.device.DeviceOwner;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.commons.devicegroup.DeviceGroupDAO;
import com.dalvavio.mobilecontrol.server.commons.exception.ClientApiOperationException;
import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.chromepolicy.ChromePolicyType;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfileType;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.thirdpartyenrollment.ThirdPartyEnrollmentConfiguration;
import com.dalvavio.mobilecontrol.server.commons.thirdpartyenrollment.ThirdPartyEnrollmentPackage;
import com.dalvavio.mobilecontrol.server.commons.thirdpartyenrollment.ThirdPartyType;
import com.dalvavio.mobilecontrol.server.commons.transitionwizard.TaskBundleWizard;

import java.util.Collections;

import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;
import javax.ws.rs.core.Response;

@Stateless( name = "ThirdPartyEnrollmentService" )
@TransactionAttribute( TransactionAttributeType.SUPPORTS )
@Interceptors( { DebugMethodCallInterceptor.class } )
public class ThirdPartyEnrollmentService {

    @Inject
    DeviceGroupDAO deviceGroupDAO;

    @Inject
    TaskBundleWizard taskBundleWizard;
    
    // Returns the first configuration whose third-party type equals the requested one, in the
    // order the customer's collection streams them. If none match, it returns a freshly built
    // default instead of null.
    public ThirdPartyEnrollmentConfiguration getFirstOrDefaultEnrollmentConfiguration(Customer customer, ThirdPartyType type) throws ClientApiOperationException {
        return customer.getThirdPartyEnrollmentConfigurations()
                .stream()
                .filter(tpec -> type.equals(tpec.getThirdPartyType())
                ).findFirst()
                .orElseGet(() -> {
                        // The default is built only when nothing matched, so the device-group
                        // lookup runs only on that path.
                        ThirdPartyEnrollmentConfiguration anonymousConfig = new ThirdPartyEnrollmentConfiguration();
                        anonymousConfig.setOwnership(DeviceOwner.corporate);
                        // Uses the first device group listed for the customer. If that list is
                        // empty, get(0) throws instead of a configuration being returned.
                        anonymousConfig.setDeviceGroup(deviceGroupDAO.list(customer.getCustomerId()).get(0));
                        anonymousConfig.setThirdPartyType(type);
                        // The default has no packages, so getEnrollmentPackage returns null for it
                        // on macOS and Windows desktop.
                        anonymousConfig.setThirdPartyEnrollmentPackages(Collections.emptySet());
                        return anonymousConfig;
                });
    }
    
    // Android, iOS and Chrome look up the package by a fixed profile or policy type for that
    // platform. macOS and Windows desktop take whatever package comes first from the set. Any
    // other platform raises an exception.
    public ThirdPartyEnrollmentPackage getEnrollmentPackage(ThirdPartyEnrollmentConfiguration enrollConfig, OsPlatform platform ) throws ClientApiOperationException {
        ThirdPartyEnrollmentPackage enrollmentPackage = null;
        if(OsPlatform.android.equals(platform)){
            enrollmentPackage = enrollConfig.findThirdPartyEnrollmentPackage(AndroidProfileType.SMSEC_CONFIGURATION);
        }else if( OsPlatform.ios.equals(platform) ){
            enrollmentPackage = enrollConfig.findThirdPartyEnrollmentPackage(IosProfileType.smsec);
        }else if( OsPlatform.chrome.equals(platform) ){
            enrollmentPackage = enrollConfig.findThirdPartyEnrollmentPackage(ChromePolicyType.CHROME_SECURITY);
        }else if( OsPlatform.macos.equals(platform) || OsPlatform.windowsdesktop.equals(platform) ) {
            // for macOS and Windows desktop we return whatever is in the 3rd party enrollment packages
            enrollmentPackage = enrollConfig.getThirdPartyEnrollmentPackages().stream().findFirst().orElse(null);
        }else{
            // The exception carries a 404 response for the client API.
            throw new ClientApiOperationException("unsupported platform requested", Response.status(Response.Status.NOT_FOUND).build());
        }
        
        // The result can be null, for example when the configuration holds no packages and the
        // platform is macOS or Windows desktop.
        return enrollmentPackage;
    }

}
