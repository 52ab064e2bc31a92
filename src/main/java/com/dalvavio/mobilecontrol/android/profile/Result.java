package com.dalvavio.mobilecontrol.android.profile;

import java.io.Serializable;

import org.simpleframework.xml.Attribute;

/**
 * Outcome of applying a profile section or parameter on the device: a status code and an optional
 * message.
 */
public class Result implements Serializable {

    private static final long serialVersionUID = 3912781203744250512L;

    /**
     * Both attributes are optional, so the code is boxed and may be null. Check it for null before
     * unboxing it to an int.
     */
    @Attribute(name = "code", required = false)
    private Integer code;

    @Attribute(name = "message", required = false)
    private String message;

    public Result() {
        this(null, null);
    }

    public Result(Integer code, String message) {
        this.code = code;
        this.message = message;
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

}
