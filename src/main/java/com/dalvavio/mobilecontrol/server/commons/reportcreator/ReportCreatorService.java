/*
 * Builds a report from one of a fixed set of database views and returns it either as an xlsx
 * workbook or as UTF-8 csv bytes. Both entry points follow the same order: check access for the
 * view and customer, fetch a ReportResultDTO through the view-name dispatch, then pass every cell
 * value through the same conversion and formula escaping. The conversion turns nulls into empty
 * text, formats dates, prettifies platforms and localizes known enum names. The xlsx path also
 * writes a logo, a block with report name, creator and date, and a styled header row, while the
 * csv path quotes every field. The date formatter and the quoting function are instance state
 * shared by both paths.
 */
package com.dalvavio.mobilecontrol.server.commons.reportcreator;

import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteriaType;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.device.ManagementType;
import com.dalvavio.mobilecontrol.server.commons.exception.IllegalObjectAccessException;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.tools.MessageUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ooxml.POIXMLProperties;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Picture;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.jboss.logging.Logger;

public class ReportCreatorService {

    private static final Logger LOGGER = Logger.getLogger(ReportCreatorService.class);

    //views prefix which are only accessible by the MTA customer
    private static final String REPORT_PREFIX_MTA = "report_all_";
    //views prefix which are accessible by all admins
    private static final String REPORT_PREFIX_ONE = "report_";

    //for csv files
    public static final String CSV_DELIMITER = ",";

    /**
     * Pattern uses hh, the 12-hour hour, so the a marker is what separates morning from afternoon;
     * z appends the time zone of the default zone.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss a z");
    // quotes inside the value are doubled so the csv field stays intact
    private Function<Object, String> mapToStringWithParantheses = v -> new StringBuilder().append("\"")
            .append(String.valueOf(v).replace("\"", "\"\""))
            .append("\"")
            .toString();

    /**
     * Any name starting with "report_all_" is treated as spanning all customers, and
     * checkAccesRestriction limits those views to the MTA customer.
     */
    public static boolean isMtaOnly(final String viewName) {
        return viewName.startsWith(REPORT_PREFIX_MTA);
    }

    /**
     * Only source of report data; set once in the constructor and used only by
     * getReportResultsByView.
     */
    private ReportCreatorRepository repo;
    /**
     * Built from the country code of Locale.ENGLISH and used only by localizedEnumValueMap to turn
     * enum keys into display text.
     */
    protected MessageUtils messageUtils;
    
    /**
     * the views that are available for reports
     */
    protected static final Set<String> REPORTS_WHITELIST = new HashSet<String>(
            Arrays.asList("report_apps_all_platforms",
                    "report_all_apps_all_platforms",
                    "report_number_of_apps_all_platforms",
                    "report_all_number_of_apps_all_platforms",
                    "report_apps_android",
                    "report_all_apps_android",
                    "report_apps_chrome",
                    "report_all_apps_chrome",
                    "report_apps_ios",
                    "report_all_apps_ios",
                    "report_apps_macos",
                    "report_all_apps_macos",
                    "report_apps_windows",
                    "report_all_apps_windows",
                    "report_devices",
                    "report_all_devices",
                    "report_device_details",
                    "report_all_device_details",
                    "report_devices_per_user",
                    "report_all_devices_per_user",
                    "report_number_of_devices_by_os_version",
                    "report_all_number_of_devices_by_os_version",
                    "report_devices_added_last_7_days",
                    "report_all_devices_location",
                    "report_devices_location",
                    "report_all_devices_added_last_7_days",
                    "report_devices_not_synchronized_last_7_days",
                    "report_all_devices_not_synchronized_last_7_days",
                    "report_devices_checked_out_last_7_days",
                    "report_all_devices_checked_out_last_7_days",
                    "report_devices_wiped_last_7_days",
                    "report_all_devices_wiped_last_7_days",
                    "report_cellular_data_usage",
                    "report_all_cellular_data_usage",
                    "report_compliance_violations",
                    "report_all_compliance_violations",
                    "report_number_of_compliance_violations",
                    "report_all_number_of_compliance_violations",
                    "report_uploaded_apps",
                    "report_all_uploaded_apps",
                    "report_uploaded_docs",
                    "report_all_uploaded_docs",
                    "report_all_scan_results",
                    "report_scan_results",
                    "report_all_scan_result_details",
                    "report_scan_result_details",
                    "report_expired_device_certificates",
                    "report_all_expired_device_certificates",
                    "report_expiring_device_certificates",
                    "report_all_expiring_device_certificates",
                    "report_apps_on_devices",
                    "report_all_apps_on_devices",
                    "report_central_device_migration",
                    "report_all_central_device_migration"));

    public ReportCreatorService(ReportCreatorRepository repo){
        this.repo = repo;
        this.messageUtils = new MessageUtils(Locale.ENGLISH.getCountry());
    }
    
    
    /**
     * Returns the finished workbook as bytes; logo must be PNG data because it is registered with
     * PICTURE_TYPE_PNG. Workbook and stream are both closed by try-with-resources after the bytes
     * are copied out.
     */
    public byte[] createXslxReport(final Long customerId, 
                                    final String viewName,
                                    final String localizedReportName,
                                    final String createdBy,
                                    final byte[] logo) throws IllegalObjectAccessException, IOException {
        // Runs before any workbook or repository work, so a forbidden view costs nothing and leaks
        // no data.
        checkAccesRestriction(customerId, viewName);
        final long before = System.currentTimeMillis();

        try (SXSSFWorkbook wb = new SXSSFWorkbook(); 
                ByteArrayOutputStream out = new ByteArrayOutputStream()){
            
            // The creator ends up in the document core properties, separate from the visible
            // "Generated by" row.
            final POIXMLProperties xmlProps = wb.getXSSFWorkbook().getProperties();    
            final POIXMLProperties.CoreProperties coreProps= xmlProps.getCoreProperties();
            coreProps.setCreator(createdBy);
            
            final Sheet sheet = wb.createSheet("SMC Report");
            // The picture is only registered here; the returned index is what createPicture uses
            // at the end to place it.
            int pictureIdx = wb.addPicture(logo, Workbook.PICTURE_TYPE_PNG);
            
            //style for the column header
            final Font fontColumnHeaders = wb.createFont();
            fontColumnHeaders.setBold(true);

            // One style object shared by all header cells, instead of one per cell.
            final CellStyle cellStyleColumnNames = wb.createCellStyle();
            cellStyleColumnNames.setBorderBottom(BorderStyle.THIN);
            cellStyleColumnNames.setFont(fontColumnHeaders);
            cellStyleColumnNames.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            cellStyleColumnNames.setFillForegroundColor(HSSFColor.HSSFColorPredefined.GREY_25_PERCENT.getIndex());

            // rownum is always the index of the next row to create; cellsPerLine ends equal to the
            // number of header columns and drives the width loop.
            int rownum = 0;
            int cellsPerLine = 0;
            Row row = null;
            Cell cell = null;

            //leave space for logo and about data
            row = sheet.createRow(rownum++);
            row = sheet.createRow(rownum++);
            row = sheet.createRow(rownum++);
            row = sheet.createRow(rownum++);
            // Of the five rows just created only the last one (index 4) is kept in row, so rows 0
            // to 3 stay empty under the logo and rownum is now 5.
            row = sheet.createRow(rownum++);
            
            //headline with report name
            cell = row.createCell(0);
            cell.setCellValue("Report name:");
            cell = row.createCell(1);
            cell.setCellValue(localizedReportName);
            
            //headline with the name of the creator
            row = sheet.createRow(rownum++);
            // Creator goes on row 5, date on row 6.
            cell = row.createCell(0);
            cell.setCellValue("Generated by:");
            cell = row.createCell(1);
            cell.setCellValue(createdBy);
            
            //headline with date
            row = sheet.createRow(rownum++);
            cell = row.createCell(0);
            cell.setCellValue("Report date:");
            cell = row.createCell(1);
            // Date.toString is used here, so this timestamp reads differently from data cells,
            // which go through sdf.
            cell.setCellValue(String.valueOf(new Date()));
            
            //2 cleared rows to move below the headline section
            row = sheet.createRow(rownum++);
            // The header loop writes into the last of these two rows (index 8), so only row 7
            // stays blank and data begins at row 9.
            row = sheet.createRow(rownum++);
            
            // Fetched only after the header block is built; an unknown view throws
            // IllegalArgumentException from the dispatch.
            ReportResultDTO dto = getReportResultsByView(customerId, viewName);
            // Data rows are read by index up to this count, so every result array must have at
            // least as many entries as there are headers.
            final int columnCount = dto.getHeaders().size();
            
            //build and modify first header row
            for (int i = 0; i < columnCount; i++) {
                cellsPerLine++; //count cells for column resizing
                cell = row.createCell(i);
                cell.setCellStyle(cellStyleColumnNames);
                cell.setCellValue(dto.getHeaders().get(i));               
            }

            //convert and escape all result values
            String cellValue = null;
            // Built once per report and reused for every cell.
            Map<String, String> localizedEnumValueMap = localizedEnumValueMap();
            for (Object[] result : dto.getResults()) {
                row = sheet.createRow(rownum++);
                for (int i = 0; i < columnCount; i++) {
                    cell = row.createCell(i);
                    // Conversion comes first so escaping sees the final text, e.g. an Integer -5
                    // becomes "-5" and then "'-5".
                    cellValue = convertValuesIfNecessary(result[i], localizedEnumValueMap);
                    cellValue = this.escapeValueForXlsx(cellValue);
                    cell.setCellValue(cellValue);
                }
            }

            //make all columns a bit wider so that data is more readable
            for (int i = 0; i < cellsPerLine; i++) {
                // 30 * 256 = 7680 units, i.e. room for about 30 characters per column.
                sheet.setColumnWidth(i, 30 * 256); //width is in 1/256 of a character width
            }

            //add a picture for the header
            CreationHelper helper = wb.getCreationHelper();
            // Create the drawing patriarch. This is the top level container for all shapes. 
            Drawing drawing = sheet.createDrawingPatriarch();
            
            //add a client anchor on the first column and first row
            ClientAnchor anchor = helper.createClientAnchor();           
            // Anchors the logo's top-left corner at cell A1, over the empty rows left above.
            anchor.setCol1(0);
            anchor.setRow1(0);
            // The logo keeps its place and size when users resize rows or columns.
            anchor.setAnchorType( ClientAnchor.AnchorType.DONT_MOVE_AND_RESIZE );

            //add a picture shape
            Picture pict = drawing.createPicture(anchor , pictureIdx);

            //auto-size picture relative to its top-left corner
            pict.resize();
            
            // Writes the whole workbook into memory, so the returned array holds the complete
            // file.
            wb.write(out);
            LOGGER.info("report generation finished for \"" 
                    + viewName + "\" by customer(id) " 
                    + customerId + " as xlsx and took " 
                    + (System.currentTimeMillis() - before) + " ms");
            return out.toByteArray();
        }
    }

    /**
     * creates the report as csv
     * 
     * @param customerId id of the customer entity that created the report
     * @param viewName this is the name of a view in the database that is 
     *                 used to generate the result
     * @param createdBy is the name of the customer that created the report
     * @return the generated report represented as byte array
     * @throws IllegalObjectAccessException if the report may not be generated for the given viewName of customerId
     * @throws SQLException if a SQL error occurs while getting the data for the report
     */
    public byte[] createCsvReport(final Long customerId, 
                                    final String viewName,
                                    final String localizedReportName, 
                                    final String createdBy) throws IllegalObjectAccessException, SQLException {
        // Same gate as the xlsx path, checked before the data is fetched.
        checkAccesRestriction(customerId, viewName);
        final long before = System.currentTimeMillis();
        final StringBuilder builder = new StringBuilder();

        ReportResultDTO dto = getReportResultsByView(customerId, viewName);
        // Header names are quoted and doubled-quote escaped but not converted or formula-escaped.
        String headerString = dto.getHeaders().stream()
                                        .map(mapToStringWithParantheses)
                                        .collect(Collectors.joining(CSV_DELIMITER));
        // Lines end with a bare \n; the csv carries no report name, creator or date block.
        builder.append(headerString).append('\n');

        String rowString = null;
        Map<String, String> localizedEnumValueMap = localizedEnumValueMap();
        // Every value in the row array is written, so the csv column count follows the result
        // array length, not the header count.
        for (Object[] results : dto.getResults()) {
            // Per value: convert, escape, then quote; e.g. " =1+2" trims to "=1+2", gets an
            // apostrophe, and is written as "'=1+2" inside quotes, while He said "hi" becomes "He
            // said ""hi""".
            rowString = Arrays.stream(results)
                    .map(o -> convertValuesIfNecessary(o, localizedEnumValueMap))
                    .map(this::escapeValueForXlsx)
                    .map(mapToStringWithParantheses)
                    .collect(Collectors.joining(CSV_DELIMITER));
            builder.append(rowString).append('\n');
        }
        LOGGER.info("report generation finished for \"" 
                + viewName + "\" by customer(id) " 
                + customerId + " as csv file and took " 
                + (System.currentTimeMillis() - before) + " ms");

        // Encodes as UTF-8 with no byte order mark.
        return builder.toString().getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Three checks, each throwing IllegalObjectAccessException: the view must be listed, must
     * carry a known prefix, and an all-customer view needs the MTA customer.
     */
    private void checkAccesRestriction(final Long customerId, final String viewName) throws IllegalObjectAccessException {
        // HashSet.contains returns false for null, so a null view name is rejected here before any
        // startsWith call.
        if(!REPORTS_WHITELIST.contains(viewName)) {
            throw new IllegalObjectAccessException("report generation for view \"" 
                    + viewName + "\" not allowed");
        }
        // "report_all_" also begins with "report_", so a name passing either test has the shorter
        // prefix.
        if (!viewName.startsWith(REPORT_PREFIX_ONE) && !viewName.startsWith(REPORT_PREFIX_MTA)) {
            throw new IllegalObjectAccessException("report generation for view \"" 
                    + viewName + "\" not allowed");
        }
        // equals is called on the constant, so a null customerId fails the comparison instead of
        // throwing NullPointerException.
        if (isMtaOnly(viewName) && !Customer.MTA_CUSTOMER_ID.equals(customerId)) {
            throw new IllegalObjectAccessException("report generation for view \"" 
                    + viewName + "\" not allowed for this customer");
        }
    }

    /**
     * maps the OsPlatform to pretty strings
     * 
     * @param osPlatform the OsPlatform to be mapped
     * @return pretty String for the given OsPlatform
     */
    String getPrettyPlatformString(OsPlatform osPlatform) {
        // Enum constants are compared with equals, so any platform not listed falls through to its
        // raw enum name; callers pass non-null values only, since name() would fail on null.
        if (OsPlatform.android.equals(osPlatform)) {
            return "Android";
        }
        if (OsPlatform.ios.equals(osPlatform)) {
            return "iOS";
        }
        if (OsPlatform.windowsdesktop.equals(osPlatform)) {
            return "Windows";
        }
        if (OsPlatform.macos.equals(osPlatform)) {
            return "macOS";
        }
        if (OsPlatform.windowsphone.equals(osPlatform)) {
            return "Windows Mobile";
        }
        return osPlatform.name();
    }

    /**
     * The "report_all_" cases ignore customerId and read data across all customers, while the
     * other cases pass customerId to the repository. Both entry points call this only after
     * checkAccesRestriction, which is what restricts the all-customer cases.
     */
    ReportResultDTO getReportResultsByView(final Long customerId, final String viewName) {
        switch (viewName) {
            case "report_apps_all_platforms": {
                return repo.reportAppsByCustomerAllPlatforms(customerId);
            }
            case "report_all_apps_all_platforms": {
                return repo.reportAllAppsAllPlatforms();
            }
            case "report_number_of_apps_all_platforms": {
                return repo.reportNumberOfAppsAllPlatformsByCustomer(customerId);
            }
            case "report_all_number_of_apps_all_platforms": {
                return repo.reportAllNumberOfAppsAllPlatforms();
            }
            case "report_apps_android": {
                return repo.reportAppsAndroidByCustomer(customerId);
            }
            case "report_all_apps_android": {
                return repo.reportAllAppsAndroid();
            }
            case "report_apps_chrome": {
                return repo.reportAppsChromeByCustomer(customerId);
            }
            case "report_all_apps_chrome": {
                return repo.reportAllAppsChrome();
            }
            case "report_apps_ios": {
                return repo.reportAppsIosByCustomer(customerId);
            }
            case "report_all_apps_ios": {
                return repo.reportAllAppsIos();
            }
            case "report_apps_macos": {
                return repo.reportAppsMacByCustomer(customerId);
            }
            case "report_all_apps_macos": {
                return repo.reportAllAppsMacos();
            }
            case "report_apps_windows": {
                return repo.reportAppsWindowsDesktopByCustomer(customerId);
            }
            case "report_all_apps_windows": {
                return repo.reportAllAppsWindowsDesktop();
            }
            // From here on the cases come in all-customer and per-customer pairs.
            case "report_all_devices": {
                return repo.reportAllDevices();
            }
            case "report_devices": {
                return repo.reportDevicesByCustomer(customerId);
            }
            case "report_all_device_details": {
                return repo.reportAllDeviceDetails();
            }
            case "report_device_details": {
                return repo.reportDeviceDetailsByCustomer(customerId);
            }
            case "report_all_devices_per_user": {
                return repo.reportAllDevicesPerUser();
            }
            case "report_devices_per_user": {
                return repo.reportDevicesPerUserByCustomer(customerId);
            }
            case "report_all_number_of_devices_by_os_version": {
                return repo.reportAllNumberOfDevicesByOsVersion();
            }
            case "report_number_of_devices_by_os_version": {
                return repo.reportNumberOfDevicesByOsVersionByCustomer(customerId);
            }
            case "report_all_devices_added_last_7_days": {
                return repo.reportAllDevicesAddedLast7Days();
            }
            case "report_devices_added_last_7_days": {
                return repo.reportDevicesAddedLast7DaysByCustomer(customerId);
            }
            case "report_all_devices_location": {
                return repo.reportAllDevicesLocation();
            }
            // This repository method takes customerId although its name lacks the ByCustomer
            // suffix used by the others.
            case "report_devices_location": {
                return repo.reportDevicesLocation(customerId);
            }
            case "report_all_devices_not_synchronized_last_7_days": {
                return repo.reportAllDevicesNotSynchronizedLast7Days();
            }
            case "report_devices_not_synchronized_last_7_days": {
                return repo.reportDevicesNotSynchronizedLast7DaysByCustomer(customerId);
            }
            case "report_all_devices_checked_out_last_7_days": {
                return repo.reportAllDevicesCheckedOutLast7Days();
            }
            case "report_devices_checked_out_last_7_days": {
                return repo.reportDevicesCheckedOutLast7DaysByCustomer(customerId);
            }
            case "report_all_devices_wiped_last_7_days": {
                return repo.reportAllDevicesWipedLast7Days();
            }
            case "report_devices_wiped_last_7_days": {
                return repo.reportDevicesWipedLast7DaysByCustomer(customerId);
            }
            case "report_all_cellular_data_usage": {
                return repo.reportAllCellularDataUsage();
            }
            case "report_cellular_data_usage": {
                return repo.reportCellularDataUsageByCustomer(customerId);
            }
            case "report_all_compliance_violations": {
                return repo.reportAllComplianceViolations();
            }
            case "report_compliance_violations": {
                return repo.reportComplianceViolationsByCustomer(customerId);
            }
            case "report_all_number_of_compliance_violations": {
                return repo.reportAllNumberOfComplianceViolations();
            }
            case "report_number_of_compliance_violations": {
                return repo.reportNumberOfComplianceViolationsByCustomer(customerId);
            }
            case "report_all_uploaded_apps": {
                return repo.reportAllUploadedApps();
            }
            case "report_uploaded_apps": {
                return repo.reportUploadedAppsByCustomer(customerId);
            }
            case "report_all_uploaded_docs": {
                return repo.reportAllUploadedDocs();
            }
            case "report_uploaded_docs": {
                return repo.reportUploadedDocsByCustomer(customerId);
            }
            case "report_all_scan_results": {
                return repo.reportAllScanResults();
            }
            case "report_scan_results": {
                return repo.reportScanResultsByCustomer(customerId);
            }
            case "report_all_scan_result_details": {
                return repo.reportAllScanResultDetails();
            }
            case "report_scan_result_details": {
                return repo.reportScanResultDetailsByCustomer(customerId);
            }
            case "report_all_expired_device_certificates": {
                return repo.reportAllExpiredDeviceCertificates();
            }
            case "report_expired_device_certificates": {
                return repo.reportExpiredDeviceCertificatesByCustomer(customerId);
            }
            case "report_all_expiring_device_certificates": {
                return repo.reportAllExpiringDeviceCertificates();
            }
            case "report_expiring_device_certificates": {
                return repo.reportExpiringDeviceCertificatesByCustomer(customerId);
            }
            case "report_all_apps_on_devices": {
                return repo.reportAllAppsOnDevices();
            }
            case "report_apps_on_devices": {
                return repo.reportAppsOnDevices(customerId);
            }
            case "report_central_device_migration": {
                return repo.reportCentralDeviceMigrationByCustomer(customerId);
            }
            // Any view name without a case lands here and throws IllegalArgumentException, which
            // callers do not catch.
            default: {
                throw new IllegalArgumentException("report for view not implemented");
            }
        }
    }
    
    /**
     * produce a map with localized enum entries.
     * at the moment only enum values with String datatypes are replaced
     * 
     * @return the map with the replacements
     */
    Map<String, String> localizedEnumValueMap() {
        // Keys are enum constant names; a ComplianceCriteriaType name equal to a ManagementType
        // name would overwrite that entry, since it is put second.
        Map<String, String> resultMap = new HashMap<>();
        for(ManagementType managementType : ManagementType.values()){
            // The display text comes from each type's message key through messageUtils.
            resultMap.put(managementType.name(), messageUtils.getLocalizedMessage(managementType.getMessageKey()));
        }
        for(ComplianceCriteriaType cct : ComplianceCriteriaType.values()) {
            // Compliance criteria use a dedicated display-name mapping rather than a message key.
            resultMap.put(cct.name(), messageUtils.mapCriteriaKeyToDisplayName(cct));
        }
        
        return resultMap;
    }

    /**
     * Checks run in order: null, Date, OsPlatform, String, then anything else through
     * String.valueOf, e.g. Long 42 becomes "42". The result is never null.
     */
    String convertValuesIfNecessary(Object val, Map<String, String> localizedEnumValueMap) {
        if (val == null) {
            return "";
        }
        // Subclasses of Date such as java.sql.Timestamp also match and use the shared sdf pattern.
        if (val instanceof Date) {
            return sdf.format((Date) val);
        }
        if (val instanceof OsPlatform) {
            return getPrettyPlatformString((OsPlatform) val);
        }
        if (val instanceof String) {
            // Any String equal to an enum constant name is replaced, whatever column it comes
            // from; other strings pass through unchanged.
            String returnVal = localizedEnumValueMap.get((String) val);
            if(returnVal != null) {
                return returnVal;
            }
            return (String) val;
        }
        return String.valueOf(val);
    }

    /**
     * for xlsx and csv:
     * values that could be interpreted as formulas are prefixed
     * with an apostrophe
     */
    String escapeValueForXlsx(String val) {
        // Null is passed back unchanged; values from convertValuesIfNecessary are never null, so
        // this only matters for other callers.
        if(val == null){
            return null;
        }
        // The trimmed copy is used for the test and for the escaped result, e.g. "  @x" becomes
        // "'@x"; values that need no escape keep their original whitespace.
        String tmp = val.trim();
        if (tmp.startsWith("=") || tmp.startsWith("+") || tmp.startsWith("-") || tmp.startsWith("@")) {
            return "'" + tmp;
        }
        return val;
    }
}
