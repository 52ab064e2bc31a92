package com.dalvavio.mobilecontrol.server.commons.platformconfig.windows;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;

/**
 * Deployment result of a payload on the device: 0 ok, 1 not supported, 2 not found, 3 ignored,
 * 4 incomplete, 5 failed, 6 invalid arguments, 7 denied, 8 unknown, 9 missing.
 */
@Root(name = "result", strict = false)
public class Result implements Serializable {

    private static final long serialVersionUID = 1L;

    @Attribute(name = "code")
    private int code;

    public Result() {
        // An unset result reads as 8, unknown, rather than 0, which would mean the payload
        // deployed ok.
        this(8);
    }

    public Result(final int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public void setCode(final int code) {
        this.code = code;
    }
}
