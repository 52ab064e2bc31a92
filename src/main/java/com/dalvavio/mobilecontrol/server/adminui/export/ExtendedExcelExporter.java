/*
 * Extends the PrimeFaces Excel exporter for data tables: columns listed as hidden are skipped in
 * header, footer and body rows, and cell values are taken from the components inside a cell. Cell
 * editors are read through their output facet, images through their alt text and panel groups
 * through their first recognised child. Overlay panels, tooltip-marked components and command
 * buttons export as empty, and text a spreadsheet would read as a formula gets an apostrophe
 * prefix. Body rows are appended to sheetToUse; once it reaches MAXIMUM_ROWS_PER_SHEET, the export
 * continues on a new sheet that starts with a copy of the row kept in rowHeader.
 */
package com.dalvavio.mobilecontrol.server.adminui.export;

import java.util.Iterator;
import java.util.List;

import javax.faces.component.UIComponent;
import javax.faces.component.UIPanel;
import javax.faces.component.html.HtmlGraphicImage;
import javax.faces.component.html.HtmlOutputLabel;
import javax.faces.component.html.HtmlOutputText;
import javax.faces.component.html.HtmlPanelGroup;
import javax.faces.context.FacesContext;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.primefaces.component.api.DynamicColumn;
import org.primefaces.component.api.UIColumn;
import org.primefaces.component.celleditor.CellEditor;
import org.primefaces.component.commandbutton.CommandButton;
import org.primefaces.component.commandlink.CommandLink;
import org.primefaces.component.datatable.DataTable;
import org.primefaces.component.datatable.export.DataTableExcelExporter;
import org.primefaces.component.overlaypanel.OverlayPanel;
import org.primefaces.component.tooltip.Tooltip;

/**
 * This exporter skips hidden table columns
 * and reformats cell contents of different controls.
 */
public class ExtendedExcelExporter extends DataTableExcelExporter {

    /**
     * Client ids of hidden columns; isColumnVisible compares them with the table's client id plus
     * the last segment of a column id.
     */
    private List<String> hiddenColumns = null;

    /**
     * Sheet receiving body rows; it is kept across exportCells calls so that rows keep going to an
     * overflow sheet once one exists.
     */
    Sheet sheetToUse = null;
    /**
     * Row last created by addColumnFacets, copied as the first row of each overflow sheet.
     */
    Row rowHeader = null;

    /**
     * Kept below the 65,536-row limit of the .xls format.
     */
    static final int MAXIMUM_ROWS_PER_SHEET = 65000;

    public ExtendedExcelExporter(List<String> hiddenColumns) {
        super();
        this.hiddenColumns = hiddenColumns;
    }

    @Override
    public String exportValue(FacesContext context, UIComponent component) {

        if (component instanceof CellEditor) {

            // A cell editor is exported as whatever its "output" facet shows, using the same rules
            // recursively.
            return this.exportValue(context, ((CellEditor) component).getFacet("output"));

        } else if (component instanceof HtmlGraphicImage) {

            return component.getAttributes().get("alt").toString();

        } else if (component instanceof HtmlPanelGroup) {

            return this.getHtmlPanelGroupData((HtmlPanelGroup) component);

        } else if (component instanceof OverlayPanel) {

            // just exclude
            return "";

        } else if (component.toString().contains("data-tooltip")) {

            // just exclude
            return "";

        } else if (component instanceof CommandButton) {

            // just exclude
            return "";

        }

        // Components not handled above take the superclass value, which then passes through the
        // formula escape.
        return escapeValueForXlsx(super.exportValue(context, component));
    }

    /* Writes the header or footer row of visible columns; a panel facet contributes its first child.
     */
    @Override
    protected void addColumnFacets(DataTable table, Sheet sheet, ColumnType columnType) {

        String tmpValue;
        // A header goes into row 0; a footer is appended after the last row written so far.
        int sheetRowIndex = columnType.equals(ColumnType.HEADER) ? 0 : sheet.getLastRowNum() + 1;
        rowHeader = sheet.createRow(sheetRowIndex);
        this.createWorkBook();

        for (UIColumn col : table.getColumns()) {
            if (col instanceof DynamicColumn) {
                ((DynamicColumn) col).applyStatelessModel();
            }

            if (col.isRendered() && col.isExportable() && this.isColumnVisible(table, col.getClientId())) {
                UIComponent facet = col.getFacet(columnType.facet());
                if (facet != null) {
                    // For a panel facet only its first child is exported; a panel without children
                    // is passed on as a whole.
                    if (facet instanceof UIPanel && facet.getChildCount() > 0) {
                        this.addColumnValue(rowHeader, facet.getChildren().get(0));
                    } else {
                        this.addColumnValue(rowHeader, facet);
                    }
                } else {
                    // Without a facet, the column's header or footer text is used.
                    switch (columnType) {
                        case HEADER:
                            tmpValue = col.getHeaderText();
                            break;
                        case FOOTER:
                            tmpValue = col.getFooterText();
                            break;
                        default:
                            tmpValue = "";
                            break;
                    }
                    this.addColumnValue(rowHeader, tmpValue);
                }
            }
        }
    }

    @Override
    protected void exportCells(DataTable table, Object document) {

        Sheet sheet = (Sheet) document;

        if (sheetToUse != null) {
            sheet = sheetToUse;
        }

        // continue on a new sheet (with a copy of the header) once the row limit is reached
        if (sheet.getLastRowNum() >= MAXIMUM_ROWS_PER_SHEET) {

            // Example: a header at row 0 plus body rows 1 to 65000 give a last row index of 65000,
            // so the next body row starts a new sheet, with the header copied to row 0 and the row
            // written at index 1. Later calls find the new sheet below the limit and keep it
            // through the else branch.
            Workbook wb = sheet.getWorkbook();

            if (wb != null) {

                Sheet tmpSheet = wb.createSheet();
                sheetToUse = tmpSheet;

                if (rowHeader != null) {

                    Row tmpHeader = sheetToUse.createRow(0);

                    Iterator<Cell> cellIterator = rowHeader.cellIterator();

                    while (cellIterator.hasNext()) {

                        Cell cell = cellIterator.next();

                        // Header cells are read back as strings and written to the new header row
                        // in the same order.
                        addColumnValue(tmpHeader, cell.getStringCellValue());

                    }

                }

            }

        } else {
            sheetToUse = sheet;
        }

        int sheetRowIndex = sheetToUse.getLastRowNum() + 1;
        Row row = sheetToUse.createRow(sheetRowIndex);

        for (UIColumn col : table.getColumns()) {
            if (col instanceof DynamicColumn) {
                ((DynamicColumn) col).applyStatelessModel();
            }

            if (col.isRendered() && col.isExportable() && this.isColumnVisible(table, col.getClientId())) {
                this.addColumnValue(row, col.getChildren(), col);
            }
        }
    }

    /**
     * Example: for table "form:devices" and column id "form:devices:name", the check looks for
     * "form:devices:name"; a column id with more segments in between is reduced to its last
     * segment the same way.
     */
    boolean isColumnVisible(DataTable dataTable, String id) {
        String idPrefix = dataTable.getClientId();
        String[] idParts = id.split(":");
        return !this.hiddenColumns.contains(idPrefix + ":" + idParts[idParts.length - 1]);
    }

    /**
     * Null passes through unchanged, so callers keep the superclass's null handling.
     */
    String escapeValueForXlsx(String val) {

        if (val == null) {
            return null;
        }

        // Example: " =1+2" becomes "'=1+2"; any other value is returned untrimmed.
        String tmp = val.trim();
        // return val as '<val> if first char is = + - @
        if ((tmp.startsWith("=")) || (tmp.startsWith("+")) || (tmp.startsWith("-")) || (tmp.startsWith("@"))) {
            return "'" + tmp;
        }

        return val;
    }

    /**
     * Children are checked in order: the first label, output text, rendered tooltip, command link,
     * command button or nested panel group decides the value. Unrendered tooltips and other
     * components are skipped, and a group with none of these exports "".
     */
    String getHtmlPanelGroupData(UIComponent component) {

        // the first recognised child determines the exported value
        for (int i = 0; i < component.getChildCount(); ++i) {

            UIComponent comp = component.getChildren().get(i);

            int nextIndex = i + 1;

            if (comp instanceof HtmlOutputLabel) {

                return this.escapeValueForXlsx(((HtmlOutputLabel) comp).getValue().toString());

            } else if (comp instanceof HtmlOutputText) {

                return this.escapeValueForXlsx(((HtmlOutputText) comp).getValue().toString());

            } else if (comp instanceof Tooltip) {

                if (((Tooltip) comp).isRendered()) {
                    return this.escapeValueForXlsx(((Tooltip) comp).getValue().toString());
                }

            } else if (comp instanceof CommandLink) {

                // The index of the following sibling is passed so that a link without a value can
                // fall back to a tooltip placed right after it.
                return this.getValueOfCommandLinkOrItsTooltip(component, comp, nextIndex);

            } else if (comp instanceof CommandButton) {

                // just exclude
                return "";

            } else if (comp instanceof HtmlPanelGroup) {

                return this.getHtmlPanelGroupData(comp);

            }
        }

        return "";
    }

    /**
     * Example: a link with value "Edit" exports "Edit"; a link without a value followed by a
     * tooltip "Open details" exports "Open details"; otherwise the result is "".
     */
    protected String getValueOfCommandLinkOrItsTooltip(UIComponent component, UIComponent comp, int nextIndex) {
        if (((CommandLink) comp).getValue() != null) {
            return this.escapeValueForXlsx(((CommandLink) comp).getValue().toString());
        } else if (nextIndex < component.getChildCount() && component.getChildren().get(nextIndex) instanceof Tooltip) {
            return String.valueOf(((Tooltip) component.getChildren().get(nextIndex)).getValue());
        }
        return "";
    }
}
