/*
 * Extends the PrimeFaces data table CSV exporter so that it leaves out columns whose ids are in a
 * given hidden list and turns cell controls into plain text. preExport runs first and captures the
 * export's CSVOptions; addColumnFacets and exportCells then use them for the delimiter and the
 * line ends, and without them CSVOptions.EXCEL is used. For each cell, exportValue maps images to
 * their alt text, panel groups to their first recognised child and cell editors to their output
 * facet, and it blanks overlay panels, command buttons and tooltip-marked components. All other
 * values go through escapeValueForCsv, which quotes a leading =, +, - or @.
 */
package com.dalvavio.mobilecontrol.server.adminui.export;

import java.io.IOException;
import java.util.List;

import javax.faces.FacesException;
import javax.faces.component.UIComponent;
import javax.faces.component.html.HtmlGraphicImage;
import javax.faces.component.html.HtmlOutputLabel;
import javax.faces.component.html.HtmlOutputText;
import javax.faces.component.html.HtmlPanelGroup;
import javax.faces.context.FacesContext;

import org.primefaces.component.api.DynamicColumn;
import org.primefaces.component.api.UIColumn;
import org.primefaces.component.celleditor.CellEditor;
import org.primefaces.component.commandbutton.CommandButton;
import org.primefaces.component.commandlink.CommandLink;
import org.primefaces.component.datatable.DataTable;
import org.primefaces.component.datatable.export.DataTableCSVExporter;
import org.primefaces.component.export.CSVOptions;
import org.primefaces.component.export.ExportConfiguration;
import org.primefaces.component.overlaypanel.OverlayPanel;
import org.primefaces.component.tooltip.Tooltip;

/**
 * The CSV counterpart of ExtendedExcelExporter: skips hidden table columns, reformats cell
 * contents of different controls and keeps spreadsheets from reading values as formulas.
 */
public class ExtendedCSVExporter extends DataTableCSVExporter {

    /**
     * Holds column ids made of the table id plus the last segment of the column id, e.g.
     * "form:devices:name". It must not be null, because isColumnVisible calls contains on it.
     */
    private List<String> hiddenColumns = null;

    /** The options the base class writes with; it keeps its own copy private. */
    private CSVOptions csvOptions = CSVOptions.EXCEL;

    public ExtendedCSVExporter(List<String> hiddenColumns) {
        super();
        this.hiddenColumns = hiddenColumns;
    }

    @Override
    protected void preExport(FacesContext context, ExportConfiguration exportConfiguration) throws IOException {
        // Calling super first keeps the base class's own preparation. Only CSVOptions replace the
        // default; any other options type leaves the current value, which is EXCEL or the value
        // from an earlier export.
        super.preExport(context, exportConfiguration);
        if (exportConfiguration.getOptions() instanceof CSVOptions) {
            csvOptions = (CSVOptions) exportConfiguration.getOptions();
        }
    }

    @Override
    public String exportValue(FacesContext context, UIComponent component) {

        if (component instanceof CellEditor) {
            // Recurses on the editor's output facet, so the value shown on screen, not the input
            // control, is exported under the same rules.
            return this.exportValue(context, ((CellEditor) component).getFacet("output"));
        } else if (component instanceof HtmlGraphicImage) {
            // String.valueOf turns a missing alt attribute into the text "null".
            return String.valueOf(component.getAttributes().get("alt"));
        } else if (component instanceof HtmlPanelGroup) {
            // The panel group's text is escaped inside getHtmlPanelGroupData, so it bypasses the
            // escape at the end of this method.
            return this.getHtmlPanelGroupData(component);
        } else if (component instanceof OverlayPanel || component instanceof CommandButton
                || component.toString().contains("data-tooltip")) {
            // just exclude
            return "";
        }

        // The base class supplies the component's text, and escaping runs on that result; a null
        // result passes through as null.
        return escapeValueForCsv(super.exportValue(context, component));
    }

    /**
     * Writes the header or footer line of the visible columns.
     */
    @Override
    protected void addColumnFacets(StringBuilder builder, DataTable table, ColumnType columnType) throws IOException {
        // Tracks whether a cell has been written, so a delimiter goes only between cells and never
        // before the first: three visible columns give a,b,c.
        boolean firstCellWritten = false;

        for (UIColumn col : table.getColumns()) {
            // Dynamic columns apply their per-column model before isRendered, the facet and the
            // texts are read.
            if (col instanceof DynamicColumn) {
                ((DynamicColumn) col).applyStatelessModel();
            }

            // A column counts only when it is rendered, exportable and not hidden. exportCells
            // uses the same test, which keeps the header, footer and data lines aligned.
            if (col.isRendered() && col.isExportable() && isColumnVisible(table, col.getClientId())) {
                if (firstCellWritten) {
                    builder.append(csvOptions.getDelimiterChar());
                }
                // columnType.facet() names the header or footer facet. A facet takes priority over
                // the plain text, and a null text writes an empty cell so the column count stays
                // the same.
                UIComponent facet = col.getFacet(columnType.facet());
                if (facet != null) {
                    addColumnValue(builder, facet);
                } else {
                    String text = columnType == ColumnType.HEADER ? col.getHeaderText() : col.getFooterText();
                    addColumnValue(builder, text == null ? "" : text);
                }
                firstCellWritten = true;
            }
        }

        // Ends the header or footer line with the end-of-line symbols from the captured options.
        builder.append(csvOptions.getEndOfLineSymbols());
    }

    /**
     * Writes one line with the cells of the visible columns.
     */
    @Override
    protected void exportCells(DataTable table, Object document) {
        // The base class passes its StringBuilder in as the document object, and this cast relies
        // on that.
        StringBuilder builder = (StringBuilder) document;
        boolean firstCellWritten = false;

        for (UIColumn col : table.getColumns()) {
            if (col instanceof DynamicColumn) {
                ((DynamicColumn) col).applyStatelessModel();
            }

            if (col.isRendered() && col.isExportable() && isColumnVisible(table, col.getClientId())) {
                if (firstCellWritten) {
                    builder.append(csvOptions.getDelimiterChar());
                }
                // addColumnValue throws IOException, which this override can't declare, so the
                // exception is wrapped in an unchecked FacesException.
                try {
                    addColumnValue(builder, col.getChildren(), col);
                } catch (IOException e) {
                    throw new FacesException(e);
                }
                firstCellWritten = true;
            }
        }
    }

    /**
     * Compares on the table's client id plus the last id segment, as ExtendedExcelExporter does.
     */
    boolean isColumnVisible(DataTable dataTable, String id) {
        // Example: table "form:devices" and column id "form:devices:0:name" give
        // "form:devices:name", which is then looked up in hiddenColumns. The row index in the
        // middle of the id drops out.
        String idPrefix = dataTable.getClientId();
        String[] idParts = id.split(":");
        return !this.hiddenColumns.contains(idPrefix + ":" + idParts[idParts.length - 1]);
    }

    /**
     * Prefixes a quote so spreadsheets read values starting with =, +, - or @ as text, not
     * formulas; for example "=SUM(A1)" becomes "'=SUM(A1)".
     */
    String escapeValueForCsv(String val) {
        if (val == null) {
            return null;
        }
        // The trimmed text is tested and, when quoted, returned trimmed; otherwise the original
        // untrimmed value comes back. So " -5" becomes "'-5", while " abc" stays " abc".
        String tmp = val.trim();
        if (tmp.startsWith("=") || tmp.startsWith("+") || tmp.startsWith("-") || tmp.startsWith("@")) {
            return "'" + tmp;
        }
        return val;
    }

    /**
     * The first recognised child determines the exported value.
     */
    String getHtmlPanelGroupData(UIComponent component) {
        // Children are checked in order. The first label, output text, rendered tooltip, command
        // link or command button decides the result. A nested panel group is searched recursively,
        // and its result is returned even when it is empty.
        for (int i = 0; i < component.getChildCount(); ++i) {
            UIComponent comp = component.getChildren().get(i);

            if (comp instanceof HtmlOutputLabel) {
                // String.valueOf turns a null value into the text "null", which is then exported.
                return escapeValueForCsv(String.valueOf(((HtmlOutputLabel) comp).getValue()));
            } else if (comp instanceof HtmlOutputText) {
                return escapeValueForCsv(String.valueOf(((HtmlOutputText) comp).getValue()));
            } else if (comp instanceof Tooltip) {
                // An unrendered tooltip is skipped, and the search goes on with the next child.
                if (comp.isRendered()) {
                    return escapeValueForCsv(String.valueOf(((Tooltip) comp).getValue()));
                }
            } else if (comp instanceof CommandLink) {
                // A link without a value takes the text of a tooltip placed directly after it. If
                // no such tooltip follows, the cell is empty.
                if (((CommandLink) comp).getValue() != null) {
                    return escapeValueForCsv(((CommandLink) comp).getValue().toString());
                } else if (i + 1 < component.getChildCount() && component.getChildren().get(i + 1) instanceof Tooltip) {
                    return escapeValueForCsv(String.valueOf(((Tooltip) component.getChildren().get(i + 1)).getValue()));
                }
                return "";
            } else if (comp instanceof CommandButton) {
                // A button exports nothing and ends the search.
                return "";
            } else if (comp instanceof HtmlPanelGroup) {
                return getHtmlPanelGroupData(comp);
            }
        }
        // A group with no recognised child, or with no children at all, gives an empty cell.
        return "";
    }
}
