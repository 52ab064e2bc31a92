/*
 * Adds an operation type and date, read from op_type and op_date, to DepDevice. The class has no
 * setters, so only Jackson fills these fields.
 */
package com.dalvavio.mobilecontrol.server.commons.appledep.json.entity;

import com.fasterxml.jackson.annotation.JsonProperty;

public class SyncedDepDevice extends DepDevice {

    /**
     * Possible opType values; getOpType returns the raw string without checking it against them.
     */
    public static final String OP_TYPE_ADDED      = "added";
    public static final String OP_TYPE_MODIFIED   = "modified";
    public static final String OP_TYPE_DELETED    = "deleted";

    @JsonProperty("op_type")
    private String opType;

    @JsonProperty("op_date")
    private String opDate;


    public String getOpDate() {
        return opDate;
    }


    public String getOpType() {
        return opType;
    }


    @Override
    public String toString() {
        return "SyncedDepDevice [opType=" + opType + ", " + ", DepDevice=" + super.toString() + "]";
    }
}
