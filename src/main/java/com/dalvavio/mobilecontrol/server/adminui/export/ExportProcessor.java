/*
 * Exports a PrimeFaces DataTable of the current view as an XLS or CSV download. exportData finds
 * the table by form and table id, adds columns that are not visible in the view to the user's
 * hidden columns, and picks the extended exporter for the type. It also sets the file name, paging
 * and an optional post-processor named by method. For XLS, postProcessXLS passes each sheet to
 * styleSheet, which renames it, styles the header and inserts the user and date rows and the
 * product logo. The sheet name reaches styleSheet through a field that exportData sets earlier in
 * the same request-scoped instance.
 */
package com.dalvavio.mobilecontrol.server.adminui.export;

import com.dalvavio.mobilecontrol.server.adminui.user.ColumnTogglerBean;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonResourceProvider;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;

import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Set;
import java.util.stream.Collectors;

import javax.el.ExpressionFactory;
import javax.el.MethodExpression;
import javax.enterprise.context.RequestScoped;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFShape;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.ClientAnchor;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Drawing;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Picture;
import org.jboss.logging.Logger;
import org.primefaces.component.datatable.DataTable;
import org.primefaces.component.export.ExportConfiguration;
import org.primefaces.component.export.Exporter;

@RequestScoped
@Named("exportProcessor")
public class ExportProcessor {

    /**
     * Base for the sheet names written by styleSheet; exportData replaces it with the cleaned file
     * name before the export runs.
     */
    private String sheetName = "SMC Report";

    private static final Logger LOGGER = Logger.getLogger(ExportProcessor.class);

    @Inject
    private SessionInformation sessionInfo;

    @Inject
    private CommonResourceProvider commonResourceProvider;

    @Inject
    private ColumnTogglerBean columnTogglerBean;

    /**
     * The type is matched case-insensitively against "xls" and "csv"; any other type, or an
     * unknown post-processor, logs a warning and returns without writing a response.
     */
    public void exportData(String type, String formId, String tableId, String filename, Boolean pageOnly, String postProcessor) throws IOException {

        LOGGER.debug("exportData()");

        Set<String> hiddenColumns = this.columnTogglerBean.getHiddenColumns();

        FacesContext context = FacesContext.getCurrentInstance();

        UIViewRoot viewRoot = context.getViewRoot();

        // formId is resolved from the view root and tableId inside that component; the result is
        // cast to DataTable.
        DataTable table = (DataTable) viewRoot.findComponent(formId).findComponent(tableId);

        // columns that are not visible in the view are excluded from the export as well
        table.getColumns().stream().filter(c -> !c.isVisible()).collect(Collectors.toList())
                .forEach(c -> hiddenColumns.add(c.getClientId()));

        MethodExpression postProcessMe = null;
        // A blank value and the literal string "null" both mean no post-processor.
        if (StringUtils.isNotBlank(postProcessor) && !"null".equals(postProcessor)) {
            // Only a public method of this class taking a single Object parameter, such as
            // postProcessXLS, is accepted as a name for the EL expression.
            if (!isPostProcessorMethod(postProcessor)) {
                LOGGER.warn("unrecognized post processor has been requested");
                return;
            }
            // The expression resolves through this bean's @Named name, e.g. "postProcessXLS"
            // becomes "#{exportProcessor.postProcessXLS}" and is invoked with the exported
            // document.
            String postProcessorToUse = "#{exportProcessor." + postProcessor + "}";
            ExpressionFactory factory = context.getApplication().getExpressionFactory();
            postProcessMe = factory.createMethodExpression(context.getELContext(), postProcessorToUse, null, new Class[]{Object.class});
        }

        Exporter exporter = null;

        if ("xls".equalsIgnoreCase(type)) {
            // The exporters receive the hidden column ids as a new list.
            exporter = new ExtendedExcelExporter(new ArrayList<>(hiddenColumns));
        } else if ("csv".equalsIgnoreCase(type)) {
            exporter = new ExtendedCSVExporter(new ArrayList<>(hiddenColumns));
        } else {
            LOGGER.warn("unrecognized exporter type \"" + type + "\" has been requested");
            return;
        }

        // remove punctuation but not "-" and underscore
        String cleanedFileName = filename.replaceAll("[\\p{Punct}&&[^-_]]", "");
        // Set before the export because the post-processor, which runs during export, names the
        // sheets from this field.
        sheetName = cleanedFileName;
        // Adds the local time of the export, down to the second, to the file name.
        String dateString = "_" + new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss").format(new Date());

        String filenameWithDate = cleanedFileName.concat(dateString);

        // create export configuration
        ExportConfiguration exportConfig = new ExportConfiguration();
        // set output file name
        exportConfig.setOutputFileName(filenameWithDate);
        // export only the current page if requested, otherwise all pages
        exportConfig.setPageOnly(pageOnly);
        exportConfig.setSelectionOnly(false);
        exportConfig.setEncodingType(StandardCharsets.UTF_8.name());
        // no preprocessor is used
        exportConfig.setPreProcessor(null);
        // the (optional) postprocessor does modify the document before serialization
        exportConfig.setPostProcessor(postProcessMe);

        exporter.export(context, Arrays.asList(table), exportConfig);
        // The exporter has already written the response, so JSF is told to skip rendering the
        // view.
        context.responseComplete();
    }

    /**
     * Scans the public methods, inherited ones included, by name and requires exactly one
     * parameter of type Object.
     */
    private static boolean isPostProcessorMethod(String name) {
        for (Method m : ExportProcessor.class.getMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == 1 && m.getParameterTypes()[0] == Object.class) {
                return true;
            }
        }
        return false;
    }

    /**
     * The cast expects the HSSF workbook that the xls exporter passes; every sheet, overflow
     * sheets included, is styled with its own index.
     */
    public void postProcessXLS(Object document) {

        HSSFWorkbook wb = (HSSFWorkbook) document;

        for (int i = 0; i < wb.getNumberOfSheets(); ++i) {
            this.styleSheet(i, wb.getSheetAt(i));
        }

    }

    /**
     * For a 40-character name on the tenth sheet, the suffix "_10" has 3 characters, so the first
     * 28 characters of the name are kept.
     */
    public void styleSheet(int index, HSSFSheet sheet) {

        HSSFWorkbook wb = sheet.getWorkbook();

        String sheetSuffix = "_" + (index + 1);
        // Sheet names are limited to 31 characters, so the base name is shortened to keep the suffix.
        wb.setSheetName(index, StringUtils.left(this.sheetName, 31 - sheetSuffix.length()) + sheetSuffix);

        // The column count comes from the header row before the rows are shifted and is used later
        // to set the column widths.
        final int numberOfColumns = sheet.getRow(sheet.getFirstRowNum()).getLastCellNum() + 0;

        // -1 means no logo; if loading or adding the image fails, only a warning is logged and the
        // sheet is styled without it.
        int pictureIdx = -1;
        try {
            pictureIdx = wb.addPicture(this.commonResourceProvider.getResourceAsBytes("images", "product_logo_export.png"), HSSFWorkbook.PICTURE_TYPE_PNG);
        } catch (Exception e) {
            LOGGER.warn("could not load product logo from resources", e);
        }

        Font fontColumnHeaders = wb.createFont();
        fontColumnHeaders.setBold(true);

        CellStyle cellStyleColumnNames = wb.createCellStyle();
        cellStyleColumnNames.setBorderBottom(BorderStyle.THIN);
        cellStyleColumnNames.setFont(fontColumnHeaders);
        cellStyleColumnNames.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        cellStyleColumnNames.setFillForegroundColor(HSSFColor.HSSFColorPredefined.GREY_25_PERCENT.getIndex());

        // Each cell of the first row, up to its last cell number, gets the bold grey header style.
        HSSFRow headerRow = sheet.getRow(sheet.getFirstRowNum());
        for (int i = 0, j = headerRow.getLastCellNum(); i < j; i++) {
            headerRow.getCell(i).setCellStyle(cellStyleColumnNames);
        }

        final int rowOffset = 5;
        // All existing rows move down by seven, so the header lands at first row + 7, leaving rows
        // 0 to 6 free for the logo and the two info rows.
        sheet.shiftRows(sheet.getFirstRowNum(), sheet.getLastRowNum(), rowOffset + 2);

        // The info rows go at indexes 4 and 5, inside the space freed by the shift.
        int rownum = 4;
        HSSFRow row = sheet.createRow(rownum++);
        HSSFCell cell = row.createCell(0);
        cell.setCellValue("Generated by:");
        cell = row.createCell(1);
        cell.setCellValue(this.sessionInfo.getLoggedInUserName());

        row = sheet.createRow(rownum);
        cell = row.createCell(0);
        cell.setCellValue("Report date:");
        cell = row.createCell(1);
        // The date is written as the text of Date.toString, not as a spreadsheet date value.
        cell.setCellValue(String.valueOf(new Date()));

        for (int i = 0; i < numberOfColumns; ++i) {
            // Column width is counted in 1/256 of a character, so 256 * 30 gives 30 characters.
            sheet.setColumnWidth(i, 256 * 30);
        }

        // -- adding product logo to sheet
        if (pictureIdx >= 0) {
            CreationHelper helper = wb.getCreationHelper();
            Drawing<HSSFShape> drawing = (Drawing<HSSFShape>) sheet.createDrawingPatriarch();
            ClientAnchor anchor = helper.createClientAnchor();
            anchor.setCol1(0);
            anchor.setRow1(0);

            // The logo is anchored at the top-left cell and resized to its own image size;
            // DONT_MOVE_AND_RESIZE keeps it from following cell changes.
            anchor.setAnchorType(ClientAnchor.AnchorType.DONT_MOVE_AND_RESIZE);
            Picture pict = drawing.createPicture(anchor, pictureIdx);
            pict.resize();
        }
    }

}
