/*
 * A mutable holder for the Windows MDM data of one exchange: the protocol state, the CmdId
 * generator, the reported OS version, the management parameters and a Win32 apps string. Every
 * member is a plain getter or setter with no validation, so each field is null until it is set.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.winphonemdm;

import com.dalvavio.mobilecontrol.server.clientapi.backend.winphonemdm.management.WindowsMdmParams;
import com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.IdGenerator;

/**
 * Data Transport object class for Windows MDM
 */
public class WindowsMdmDTO {

    private WindowsMdmState windowsMdmState;
    /**
     * Commands built for this exchange can draw their ids from this generator.
     */
    private IdGenerator cmdIdGen;
    private String osVersion;
    private WindowsMdmParams windowsMdmParams;
    /**
     * This is kept as a single String, not as a list.
     */
    private String win32Apps;


    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public IdGenerator getCmdIdGen() {
        return cmdIdGen;
    }

    public void setCmdIdGen(IdGenerator cmdIdGen) {
        this.cmdIdGen = cmdIdGen;
    }

    public WindowsMdmState getWindowsMdmState() {
        return windowsMdmState;
    }

    public void setWindowsMdmState(WindowsMdmState windowsMdmState) {
        this.windowsMdmState = windowsMdmState;
    }

    public WindowsMdmParams getWindowsMdmParams() {
        return windowsMdmParams;
    }

    public void setWindowsMdmParams(WindowsMdmParams windowsMdmParams) {
        this.windowsMdmParams = windowsMdmParams;
    }

    public String getWin32Apps() {
        return win32Apps;
    }

    public void setWin32Apps(String win32Apps) {
        this.win32Apps = win32Apps;
    }
}
