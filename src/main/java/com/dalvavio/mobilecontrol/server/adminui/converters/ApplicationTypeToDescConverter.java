/*
 * Turns an application type into the localized label the admin UI shows for it. getAsString takes
 * the value's string form as an AppType constant name, maps each handled constant to a message
 * key, and resolves that key through Utilities.getLocalizedMessage. getAsObject always returns
 * null, so the converter produces text only and never rebuilds an AppType from a submitted string.
 */
package com.dalvavio.mobilecontrol.server.adminui.converters;

import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppType;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.convert.Converter;
import javax.faces.convert.FacesConverter;

@FacesConverter("applicationTypeToDescription")
public class ApplicationTypeToDescConverter implements Converter {

    @Override
    public Object getAsObject(FacesContext context, UIComponent component, String value) {
        return null;
    }

    @Override
    public String getAsString(FacesContext context, UIComponent component, Object value) {
        // The empty string is the result for a null value and for any AppType constant that has no
        // case below.
        String ret = "";
        if (value != null) {
            // value.toString() must be exactly a constant name, for example "androidLink" gives
            // AppType.androidLink; Enum.valueOf throws IllegalArgumentException for any other
            // string.
            AppType fileType = AppType.valueOf(value.toString());
            switch (fileType) {
                case androidFile:
                    ret = getMessage("appl_software_createAndroidPackage");
                    break;
                case androidLink:
                    ret = getMessage("appl_software_createAndroidLink");
                    break;
                case iosFile:
                    ret = getMessage("appl_software_createIosPackage");
                    break;
                case iosLink:
                    ret = getMessage("appl_software_createIosLink");
                    break;
                case macosLink:
                    ret = getMessage("appl_software_createMacOsLink");
                    break;
                case macosPkgFile:
                    ret = getMessage("appl_software_createMacOsPackage");
                    break;
                case macosNonMdmLink:
                    ret = getMessage("appl_software_createMacOsNonMdmLink");
                    break;
                case winphoneFile:
                    ret = getMessage("appl_software_createWindowsMobilePackage");
                    break;
                case winphoneLink:
                    ret = getMessage("appl_software_createWindowsMobileLink");
                    break;
                case windesktopWin32Link:
                    ret = getMessage("appl_software_createWindowsDesktopMsiLink");
                    break;
                case windesktopAppStoreLink:
                    ret = getMessage("appl_software_createWindowsDesktopAppStoreLink");
                    break;
                case windesktopNonMdmLink:
                    ret = getMessage("appl_software_createWindowsDesktopNonMdmLink");
                    break;
            }
        }
        return ret;
    }

    /**
     * Every case resolves its key through this one method, so all labels use the same localization
     * lookup.
     */
    private String getMessage(String msg) {
        return Utilities.getLocalizedMessage(msg);
    }

}
