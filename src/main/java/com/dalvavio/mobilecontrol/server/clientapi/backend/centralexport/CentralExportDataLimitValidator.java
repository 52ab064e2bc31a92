/*
 * Enforces size and count limits on central-export migration data, and throws a checked exception
 * carrying a structured error when a limit is crossed. Raw byte arrays, the parsed export's app
 * and document lists, and total segment sizes are checked against limits passed in by the caller.
 * The single-segment cap is the exception: it is fixed in the code. The per-item size checks let a
 * numeric customer property override the system limit. The exception keeps both a readable message
 * for logs and an error object that callers serialize into a response body.
 */
package com.dalvavio.mobilecontrol.server.clientapi.backend.centralexport;

import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralExportJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralExportValidationErrorResponseJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.managedobject.CentralExportAppJSON;
import com.dalvavio.mobilecontrol.server.commons.centralexport.json.managedobject.CentralExportManagedDocumentJSON;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.AppType;
import com.dalvavio.mobilecontrol.server.commons.tools.JSONTools;

import java.util.Optional;

import org.apache.commons.lang3.math.NumberUtils;

public class CentralExportDataLimitValidator {

    /**
     * Private so the class is only used through its static validators, which hold no state.
     */
    private CentralExportDataLimitValidator() {
    }

    /**
     * Thrown by every validator when a limit is crossed. It has no access modifier, so only code
     * in this package can catch it by name.
     */
    static class CentralExportDataLimitExceededException extends Exception {
        private static final long serialVersionUID = 7079631620648510897L;

        /**
         * Built once in the constructor from the error type, actual value, limit, validation kind
         * and optional object name.
         */
        private CentralExportValidationErrorResponseJSON errorJson;

        public CentralExportDataLimitExceededException(CentralExportValidationErrorResponseJSON.ErrorType errorType,
                                                       Long actual, Long limit,
                                                       CentralExportValidationErrorResponseJSON.ValidationType validationType) {
            // Delegates with a null name, which leaves the name part out of the message.
            this(errorType, actual, limit, validationType, null);
        }

        public CentralExportDataLimitExceededException(CentralExportValidationErrorResponseJSON.ErrorType errorType,
                                                       Long actual, Long limit,
                                                       CentralExportValidationErrorResponseJSON.ValidationType validationType,
                                                       String objectName) {
            // The message has the shape "Validation Failed. Type: <error type> Actual: 12 Limit:
            // 10 Checked: <validation type>", and " Name: ..." is appended only when objectName is
            // non-null.
            super("Validation Failed. Type: " + errorType.toString() + " Actual: " + actual + " Limit: " + limit
                    + " Checked: " + validationType + ((objectName != null) ? " Name: " + objectName : ""));

            this.errorJson = new CentralExportValidationErrorResponseJSON(errorType, actual, limit, validationType,
                    objectName);
        }

        /**
         * Serializes the stored error object on each call; callers send the result as the body of
         * the rejected response.
         */
        public String getErrorJson() {
            return JSONTools.toJsonString(this.errorJson);
        }
    }

    public static void validateBusinessDataByteSize(final byte[] data, long maxByteSize)
            throws CentralExportDataLimitExceededException {

        // Strict comparison, so data exactly maxByteSize bytes long passes.
        if (data.length > maxByteSize) {
            throw new CentralExportDataLimitExceededException(
                    CentralExportValidationErrorResponseJSON.ErrorType.BUSINESSDATA_TOO_LARGE,
                    (long) (data.length),
                    maxByteSize, CentralExportValidationErrorResponseJSON.ValidationType.BYTES);
        }
    }

    public static void validateAmountOfAppsWithBinaries(CentralExportJSON exportJson, long mdmConfigMaxAmountApps)
            throws CentralExportDataLimitExceededException {

        // Counts only apps whose type is in the binary file set; other kinds of app don't count
        // toward the limit.
        long appsWithBinariesCount = exportJson.getApps()
                .stream()
                .filter(app -> AppType.APP_FILE_TYPES.contains(app.getAppType()))
                .count();

        if (appsWithBinariesCount > mdmConfigMaxAmountApps) {
            throw new CentralExportDataLimitExceededException(
                    CentralExportValidationErrorResponseJSON.ErrorType.TOO_MANY_APP_PACKAGES,
                    appsWithBinariesCount,
                    mdmConfigMaxAmountApps, CentralExportValidationErrorResponseJSON.ValidationType.AMOUNT);
        }
    }

    public static void validateAppSize(CentralExportJSON exportJson, AppType type, String customerLimitValue,
                                       Long mdmConfigLimit)
            throws CentralExportDataLimitExceededException {

        // A missing or non-numeric customer value becomes -1, which selects the system limit
        // below. A value of -1 itself has the same effect, while any other number, including 0,
        // overrides the system limit.
        Long maxSizeByCustomerPropertyKey = NumberUtils.toLong(customerLimitValue, -1L);

        Long maxFileUploadSize = maxSizeByCustomerPropertyKey != -1L ? maxSizeByCustomerPropertyKey : mdmConfigLimit;

        // Only apps of the requested type are checked. findAny reports a single offending app, so
        // other apps may also exceed the limit.
        Optional<CentralExportAppJSON> appExceededLimit = exportJson.getApps().stream()
                .filter(app -> app.getAppType().equals(type))
                .filter(app -> app.getFileSize() > maxFileUploadSize)
                .findAny();

        if (appExceededLimit.isPresent()) {
            Long appSize = appExceededLimit.get().getFileSize();
            String objectName = appExceededLimit.get().getName();

            throw new CentralExportDataLimitExceededException(
                    CentralExportValidationErrorResponseJSON.ErrorType.APP_EXCEEDED_SIZE_LIMIT,
                    appSize, maxFileUploadSize, CentralExportValidationErrorResponseJSON.ValidationType.BYTES,
                    objectName);
        }
    }

    public static void validateAmountOfDocuments(CentralExportJSON exportJson, long mdmConfigMaxAmountDocs)
            throws CentralExportDataLimitExceededException {
        // Counts every document regardless of its type or size.
        long documentsCount = exportJson.getDocuments().stream().count();

        if (documentsCount > mdmConfigMaxAmountDocs) {
            throw new CentralExportDataLimitExceededException(
                    CentralExportValidationErrorResponseJSON.ErrorType.TOO_MANY_DOCUMENTS,
                    documentsCount, mdmConfigMaxAmountDocs, CentralExportValidationErrorResponseJSON.ValidationType.AMOUNT);
        }

    }

    public static void validateDocumentSize(CentralExportJSON exportJson, String customerLimitValue,
                                            Long mdmConfigLimit) throws CentralExportDataLimitExceededException {

        // Same override rule as in validateAppSize: a missing value, an unparseable value or -1
        // falls back to mdmConfigLimit.
        Long maxSizeByCustomerPropertyKey = NumberUtils.toLong(customerLimitValue, -1L);

        Long maxFileUploadSize = maxSizeByCustomerPropertyKey != -1L ? maxSizeByCustomerPropertyKey : mdmConfigLimit;

        // Stops at one oversized document, and that document's size and name go into the error.
        Optional<CentralExportManagedDocumentJSON> docExceededLimit = exportJson.getDocuments().stream()
                .filter(document -> document.getFileSize() > maxFileUploadSize)
                .findAny();

        if (docExceededLimit.isPresent()) {
            Long size = docExceededLimit.get().getFileSize();
            String name = docExceededLimit.get().getName();

            throw new CentralExportDataLimitExceededException(
                    CentralExportValidationErrorResponseJSON.ErrorType.DOCUMENT_EXCEEDED_SIZE_LIMIT,
                    size, maxFileUploadSize, CentralExportValidationErrorResponseJSON.ValidationType.BYTES, name);
        }
    }

    public static void validateDeviceDataByteSize(final byte[] data, final long maxByteSize)
            throws CentralExportDataLimitExceededException {

        // Same strict check as for business data, but reported with the device-data error type.
        if (data.length > maxByteSize) {
            throw new CentralExportDataLimitExceededException(
                    CentralExportValidationErrorResponseJSON.ErrorType.DEVICE_DATA_TOO_LARGE,
                    (long) (data.length), maxByteSize, CentralExportValidationErrorResponseJSON.ValidationType.BYTES);
        }
    }

    public static void validateTotalBinarySize(long totalSegmentSize, Long expectedFileSize)
            throws CentralExportDataLimitExceededException {

        // expectedFileSize is unboxed here, so it must not be null. For example, an expected size
        // of 1,000 bytes gives a threshold of about 1,100, so a total of 1,050 passes and a total
        // of 1,200 fails.
        double expectedFileSizePlusX = expectedFileSize * 1.1; // 10% more than the expected size

        if ((totalSegmentSize * 1.0) > expectedFileSizePlusX) {
            // The reported limit truncates the fractional threshold to whole bytes.
            long limit = (long) expectedFileSizePlusX;

            throw new CentralExportDataLimitExceededException(
                    CentralExportValidationErrorResponseJSON.ErrorType.TOTAL_SEGMENT_SIZE_TOO_LARGE,
                    totalSegmentSize, limit, CentralExportValidationErrorResponseJSON.ValidationType.BYTES);
        }
    }

    public static void validateMaxSegmentSize(byte[] encrypted) throws CentralExportDataLimitExceededException {

        // maximum allowed size of a single encrypted segment
        if (encrypted.length > 534_288) {

            // Unlike the other checks, this cap is not passed in; the same literal is reported as
            // the limit.
            throw new CentralExportDataLimitExceededException(
                    CentralExportValidationErrorResponseJSON.ErrorType.SEGMENT_TOO_LARGE,
                    (long) (encrypted.length), 534_288L,
                    CentralExportValidationErrorResponseJSON.ValidationType.BYTES);
        }
    }
}
