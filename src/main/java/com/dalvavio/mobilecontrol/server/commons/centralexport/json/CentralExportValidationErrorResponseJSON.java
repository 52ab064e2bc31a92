/*
 * Describes why a central export failed validation: an error type carrying a message key, the
 * measured value, the allowed limit, the unit both are counted in, and an optional object name.
 * Instances come from the checking constructor or from fromString, which parses JSON through
 * JSONTools. The class offers getters only.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport.json;

import com.dalvavio.mobilecontrol.server.commons.tools.JSONTools;

public class CentralExportValidationErrorResponseJSON {

    public enum ErrorType {
        /**
         * Each constant holds one fixed key string, read through getMsg.
         */
        BUSINESSDATA_TOO_LARGE( "central_export_failed_detail_cause_business_data_too_large" ),

        TOO_MANY_APP_PACKAGES( "central_export_failed_detail_cause_too_many_app_packages" ),

        APP_EXCEEDED_SIZE_LIMIT( "central_export_failed_detail_cause_app_exceeded_size_limit" ),

        TOO_MANY_DOCUMENTS( "central_export_failed_detail_cause_too_many_documents" ),

        DOCUMENT_EXCEEDED_SIZE_LIMIT( "central_export_failed_detail_cause_document_exceeded_size_limit" ),

        DEVICE_DATA_TOO_LARGE( "central_export_failed_detail_cause_device_data_too_large" ),

        TOTAL_SEGMENT_SIZE_TOO_LARGE( "central_export_failed_detail_cause_total_segment_size_too_large" ),

        SEGMENT_TOO_LARGE( "central_export_failed_detail_cause_segment_too_large" );

        private String msg;

        ErrorType( String msg ) {
            this.msg = msg;
        }

        public String getMsg() {
            return msg;
        }
    }

    /**
     * Gives the unit of actual and limit: sizes in bytes or counts of items.
     */
    public enum ValidationType {
        BYTES,
        AMOUNT
    }

    private ErrorType errorType;
    /**
     * Boxed, so an instance made by the no-argument constructor has null here rather than 0.
     */
    private Long actual;
    private Long limit;
    private ValidationType validationType;
    private String objectName;

    /**
     * Leaves every field null and skips the null checks done by the other constructor.
     */
    public CentralExportValidationErrorResponseJSON() {
    }

    /**
     * Rejects null for every argument except objectName, which may stay null. The checks run in
     * parameter order, so when several arguments are null the message names the first of them.
     * Nothing compares actual with limit.
     */
    public CentralExportValidationErrorResponseJSON( ErrorType errorType, Long actual, Long limit, ValidationType validationType, String objectName ) {
        if ( errorType == null ) {
            throw new IllegalArgumentException( "Argument errorType must not be null" );
        }
        if ( actual == null ) {
            throw new IllegalArgumentException( "Argument actual must not be null" );
        }
        if ( limit == null ) {
            throw new IllegalArgumentException( "Argument limit must not be null" );
        }
        if ( validationType == null ) {
            throw new IllegalArgumentException( "Argument validationType must not be null" );
        }
        this.errorType = errorType;
        this.actual = actual;
        this.limit = limit;
        this.validationType = validationType;
        this.objectName = objectName;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    public Long getActual() {
        return actual;
    }

    public Long getLimit() {
        return limit;
    }

    public ValidationType getValidationType() {
        return validationType;
    }

    public String getObjectName() {
        return objectName;
    }

    /**
     * Parsing is delegated to JSONTools.fromJson, so its handling of malformed or null input
     * decides what this returns.
     */
    public static CentralExportValidationErrorResponseJSON fromString( String jsonAsString ) {
        return JSONTools.fromJson( jsonAsString, CentralExportValidationErrorResponseJSON.class );
    }
}
