/*
 * Maps the ExecCommandResponse element from a SOAP reply into an error code and a result string
 * using Simple XML annotations. Both elements are optional and unknown elements are ignored, so a
 * sparse reply still parses, with absent values left null.
 */
package com.dalvavio.mobilecontrol.server.commons.sgnintegration.api;

import com.dalvavio.mobilecontrol.server.commons.exception.ParseException;
import com.dalvavio.mobilecontrol.server.commons.xml.SafePersister;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;

/**
 * Describes the returned error code of an ExecCommand request and the
 * embedded command result.
 */
@Root(name = "ExecCommandResponse", strict = false)
public class ExecCommandResponse {

    public static final String NODE_NAME = "ExecCommandResponse";

    /**
     * Stays null when the reply has no err element.
     */
    @Element(name = "err", required = false)
    private Long errorCode;

    @Element(name = "ExecCommandResult", required = false)
    private String execCommandResult;

    /**
     * Any read failure, such as malformed XML or an err value that is not a number, is rethrown as
     * ParseException with the cause attached.
     */
    public static ExecCommandResponse fromXml(String xml) throws ParseException {

        Serializer serializer = new SafePersister();

        try {

            return serializer.read(ExecCommandResponse.class, xml);

        } catch (Exception e) {

            throw new ParseException("could not read SGN ExecCommandResponse object from xml", e);
        }
    }

    public Long getErrorCode() {

        return errorCode;
    }

    public void setErrorCode(Long errorCode) {
        this.errorCode = errorCode;
    }

    public String getExecCommandResult() {

        return execCommandResult;
    }

    public void setExecCommandResult(String execCommandResult) {

        this.execCommandResult = execCommandResult;
    }
}
