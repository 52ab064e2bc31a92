/*
 * Models a kernel extension policy payload with three optional settings: a user-override flag, a
 * list of allowed team identifiers and a mapping from team identifier to allowed extensions. The
 * constructor fills the header with fixed text and a fresh UUID, initFromDict pulls the three
 * plist values from a parsed dictionary through private setters, and toDict writes back the ones
 * that are set. Public accessors convert between Java booleans, string arrays and maps and the
 * stored NSNumber, NSArray and NSDictionary.
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig;

import com.dd.plist.NSArray;
import com.dd.plist.NSDictionary;
import com.dd.plist.NSNumber;
import com.dd.plist.NSString;

import java.util.List;
import java.util.Map;
import java.util.UUID;

public class MacOsKernelExtensionPolicy extends MacOsPayload {

    public static final String PAYLOAD_TYPE="com.apple.syspolicy.kernel-extension-policy";

    public static final String KEY_ALLOWUSEROVERRIDES="AllowUserOverrides";
    public static final String KEY_ALLOWEDTEAMIDENTIFIERS="AllowedTeamIdentifiers";
    public static final String KEY_ALLOWEDKERNELEXTENSIONS ="AllowedKernelExtensions";

    private NSNumber allowUserOverrides;
    private NSArray allowedTeamIdentifiers;
    private NSDictionary allowedKernelExtensions;

    public MacOsKernelExtensionPolicy() {
        setPayloadType(PAYLOAD_TYPE);
        setPayloadVersion(1);
        setPayloadDescription("This payload configures the Kernel extension policy.");
        setPayloadOrganization("");
        setPayloadDisplayName("Kernel extension policy");
        // Same identity scheme as the IMAP payload: an uppercased random UUID, with hyphens turned
        // into dots for the identifier.
        String uuid = UUID.randomUUID().toString().toUpperCase();
        setPayloadUUID(uuid);
        setPayloadIdentifier(uuid.replaceAll("-", "."));
    }

    @Override
    protected String getSupportedPayloadType() {
        return PAYLOAD_TYPE;
    }

    @Override
    protected void initFromDict(NSDictionary dict) {
        setAllowUserOverrides((NSNumber)dict.objectForKey(KEY_ALLOWUSEROVERRIDES));
        setAllowedTeamIdentifiers((NSArray)dict.objectForKey(KEY_ALLOWEDTEAMIDENTIFIERS));
        setAllowedKernelExtensions((NSDictionary)dict.objectForKey(KEY_ALLOWEDKERNELEXTENSIONS));
    }

    @Override
    protected NSDictionary toDict() {
        NSDictionary dict=new NSDictionary();
        appendBasicPropsToDict(dict);

        if(allowUserOverrides!=null){
            dict.put(KEY_ALLOWUSEROVERRIDES,allowUserOverrides);
        }
        // An empty team list is left out as well as a null one, so setAllowedTeamIdentifiers(new
        // String[0]) yields no AllowedTeamIdentifiers key, whereas an empty extension dictionary
        // is still written.
        if(allowedTeamIdentifiers!=null && allowedTeamIdentifiers.count()>0){
            dict.put(KEY_ALLOWEDTEAMIDENTIFIERS,allowedTeamIdentifiers);
        }
        if(allowedKernelExtensions!=null){
            dict.put(KEY_ALLOWEDKERNELEXTENSIONS,allowedKernelExtensions);
        }
        return dict;
    }

    /**
     * Null clears the field; otherwise a new NSDictionary keyed by team identifier replaces any
     * earlier value entirely rather than merging into it.
     */
    public void setAllowedKernelExtensions(Map<String,List<String>> allowedExtensions){
        if(allowedExtensions==null){
            allowedKernelExtensions=null;
        }else{
            allowedKernelExtensions=new NSDictionary();
            for(String teamIdentifier:allowedExtensions.keySet()){
                List<String> extensions = allowedExtensions.get(teamIdentifier);
                NSArray extArray=new NSArray(extensions.size());
                for(int i=0;i<extensions.size();i++){
                    extArray.getArray()[i]=new NSString(extensions.get(i));
                }
                allowedKernelExtensions.put(teamIdentifier,extensions);
            }
        }
    }

    private void setAllowedKernelExtensions(NSDictionary allowedKernelExtensions){
        this.allowedKernelExtensions=allowedKernelExtensions;
    }

    /**
     * Reads false when unset, the same as an explicit false.
     */
    public boolean getAllowUserOverrides(){
        if(allowUserOverrides!=null){
            return allowUserOverrides.boolValue();
        }
        return false;
    }

    public void setAllowUserOverrides(boolean allowUserOverrides){
        this.allowUserOverrides=new NSNumber(allowUserOverrides);
    }

    private void setAllowUserOverrides(NSNumber allowUserOverrides){
        this.allowUserOverrides=allowUserOverrides;
    }

    /**
     * Converts each element back with toString and returns null rather than an empty array when
     * unset; after setAllowedTeamIdentifiers(new String[]{"ABCDE12345"}) it returns a one-element
     * array.
     */
    public String[] getAllowedTeamIdentifiers(){
        if(allowedTeamIdentifiers==null){
            return null;
        }
        String[] ret=new String[allowedTeamIdentifiers.count()];
        for(int i=0;i<ret.length;i++){
            ret[i]=allowedTeamIdentifiers.getArray()[i].toString();
        }
        return ret;
    }

    /**
     * Copies the Java array into a new NSArray of the same length, so later changes to the
     * caller's array do not reach the stored list.
     */
    public void setAllowedTeamIdentifiers(String[] allowedTeamIdentifiers){
        if(allowedTeamIdentifiers==null){
            this.allowedTeamIdentifiers=null;
        }else{
            this.allowedTeamIdentifiers=new NSArray(allowedTeamIdentifiers.length);
            for(int i=0;i<allowedTeamIdentifiers.length;i++){
                this.allowedTeamIdentifiers.getArray()[i]=new NSString(allowedTeamIdentifiers[i]);
            }
        }
    }

    private void setAllowedTeamIdentifiers(NSArray allowedTeamIdentifiers){
        this.allowedTeamIdentifiers=allowedTeamIdentifiers;
    }

}
