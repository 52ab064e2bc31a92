/*
 * Declares the JAX-RS application at the root path and lists exactly which resource classes and
 * providers it serves. The constructor fills two sets once: classes, which the runtime
 * instantiates itself, and singletons, which holds ready-made instances. The runtime then reads
 * both through getClasses and getSingletons. To expose a new resource or provider, add it to the
 * constructor; these overrides list only what is added there.
 */
package com.dalvavio.mobilecontrol.server.rs;

import com.dalvavio.mobilecontrol.server.commons.clientapi.DalvavioJacksonJsonProvider;
import com.dalvavio.mobilecontrol.server.rs.adminuser.AdminUser;
import com.dalvavio.mobilecontrol.server.rs.adminuserrole.AdminUserRole;
import com.dalvavio.mobilecontrol.server.rs.androidprofile.AndroidProfile;
import com.dalvavio.mobilecontrol.server.rs.app.AndroidApp;
import com.dalvavio.mobilecontrol.server.rs.app.IosApp;
import com.dalvavio.mobilecontrol.server.rs.app.WindowsDesktopApp;
import com.dalvavio.mobilecontrol.server.rs.app.WindowsPhoneApp;
import com.dalvavio.mobilecontrol.server.rs.appgroup.AndroidAppGroup;
import com.dalvavio.mobilecontrol.server.rs.appgroup.ChromeAppGroup;
import com.dalvavio.mobilecontrol.server.rs.appgroup.IosAppGroup;
import com.dalvavio.mobilecontrol.server.rs.appgroup.MacOsAppGroup;
import com.dalvavio.mobilecontrol.server.rs.appgroup.WindowsAppGroup;
import com.dalvavio.mobilecontrol.server.rs.appgroup.WindowsPhoneAppGroup;
import com.dalvavio.mobilecontrol.server.rs.chromepolicy.ChromePolicy;
import com.dalvavio.mobilecontrol.server.rs.compliance.ComplianceCriteriaSet;
import com.dalvavio.mobilecontrol.server.rs.customer.Customer;
import com.dalvavio.mobilecontrol.server.rs.device.Device;
import com.dalvavio.mobilecontrol.server.rs.devicegroup.DeviceGroup;
import com.dalvavio.mobilecontrol.server.rs.duo.Duo;
import com.dalvavio.mobilecontrol.server.rs.internalsspuser.InternalSspUser;
import com.dalvavio.mobilecontrol.server.rs.internalsspusergroup.InternalSspUserGroup;
import com.dalvavio.mobilecontrol.server.rs.iosprofile.IosProfile;
import com.dalvavio.mobilecontrol.server.rs.login.Login;
import com.dalvavio.mobilecontrol.server.rs.macospolicy.MacOsPolicy;
import com.dalvavio.mobilecontrol.server.rs.meta.Meta;
import com.dalvavio.mobilecontrol.server.rs.nac.NetworkAccessControl;
import com.dalvavio.mobilecontrol.server.rs.os.Os;
import com.dalvavio.mobilecontrol.server.rs.taskbundle.AndroidTaskBundle;
import com.dalvavio.mobilecontrol.server.rs.taskbundle.ChromeTaskBundle;
import com.dalvavio.mobilecontrol.server.rs.taskbundle.IosTaskBundle;
import com.dalvavio.mobilecontrol.server.rs.taskbundle.MacOsTaskBundle;
import com.dalvavio.mobilecontrol.server.rs.taskbundle.WindowsDesktopTaskBundle;
import com.dalvavio.mobilecontrol.server.rs.transition.Transition;
import com.dalvavio.mobilecontrol.server.rs.usercertificate.UserCertificate;
import com.dalvavio.mobilecontrol.server.rs.windesktopprofile.WindowsDesktopProfile;
import com.dalvavio.mobilecontrol.server.rs.winphoneprofile.WindowsPhoneProfile;

import java.util.HashSet;
import java.util.Set;

import javax.ws.rs.ApplicationPath;
import javax.ws.rs.core.Application;

/**
 * RESTful application class of the REST service
 *
 */
@ApplicationPath("/")

public class RestApplication extends Application {
    /**
     * Holds instances that the runtime uses as given. Here it holds only the JSON provider, so one
     * instance serves every request.
     */
    private Set<Object> singletons;

    /**
     * Holds resource and provider classes that the runtime creates instances of itself. This lets
     * them receive container injection, as AuthorizationFilter does with its LoginBean field.
     */
    private Set<Class<?>> classes;

    public RestApplication() {
        singletons = new HashSet<>();
        classes = new HashSet<>();

        // Add resource and provider classes to the classes set here
        classes.add(ChromePolicy.class);
        // The order of the adds does not matter, because a HashSet keeps no order and ignores a
        // class that is added twice.
        classes.add(AdminUser.class);
        classes.add(AdminUserRole.class);
        classes.add(AndroidProfile.class);
        classes.add(AndroidApp.class);
        classes.add(IosApp.class);
        classes.add(WindowsPhoneApp.class);
        classes.add(ComplianceCriteriaSet.class);
        classes.add(Customer.class);
        classes.add(Device.class);
        classes.add(DeviceGroup.class);
        classes.add(IosProfile.class);
        classes.add(MacOsPolicy.class);
        classes.add(Login.class);
        classes.add(Meta.class);
        classes.add(NetworkAccessControl.class);
        classes.add(AndroidTaskBundle.class);
        classes.add(IosTaskBundle.class);
        classes.add(MacOsTaskBundle.class);
        classes.add(WindowsDesktopTaskBundle.class);
        classes.add(ChromeTaskBundle.class);
        classes.add(Transition.class);
        classes.add(UserCertificate.class);
        classes.add(WindowsPhoneProfile.class);
        classes.add(AndroidAppGroup.class);
        classes.add(IosAppGroup.class);
        classes.add(MacOsAppGroup.class);
        classes.add(ChromeAppGroup.class);
        classes.add(WindowsPhoneAppGroup.class);
        // The filter is registered next to the resources so that it runs on this application's
        // requests. Without it, no token check would happen for any endpoint listed here.
        classes.add(AuthorizationFilter.class);
        classes.add(WindowsDesktopProfile.class);
        classes.add(InternalSspUser.class);
        classes.add(InternalSspUserGroup.class);
        classes.add(WindowsDesktopApp.class);
        classes.add(Os.class);
        classes.add(Duo.class);
        classes.add(WindowsAppGroup.class);

        // The custom Jackson provider handles JSON reading and writing of request and response
        // entities for the listed resources.
        singletons.add(new DalvavioJacksonJsonProvider());
    }

    @Override
    public Set<Class<?>> getClasses() {
        // Returns the same mutable set that the constructor filled, not a copy, so a caller that
        // changes it changes the registration.
        return classes;
    }

    @Override
    public Set<Object> getSingletons() {
        // Returns the live singletons set; like getClasses, it reflects only what the constructor
        // added.
        return singletons;
    }
}
