/*
 * Extends the PrimeFaces table renderer so that each column header, cell and footer is encoded
 * while that column is pushed as the current EL component, and the column is popped right
 * afterwards. All three overrides follow one pattern: push the column, delegate to the superclass,
 * then pop in finally.
 */
package com.dalvavio.mobilecontrol.server.adminui.util;

import java.io.IOException;

import javax.faces.context.FacesContext;

import org.primefaces.component.api.UIColumn;
import org.primefaces.component.column.Column;
import org.primefaces.component.datatable.DataTable;
import org.primefaces.component.datatable.DataTableRenderer;

/**
 * DataTable renderer that pushes the current column onto the EL stack while its header, cells and footer are
 * encoded, so that nested tables can be rendered.
 */

public class ExtendedDataTableRenderer extends DataTableRenderer {
  @Override
  public void encodeColumnHeader(FacesContext context,
                                 DataTable table,
                                 UIColumn column) throws IOException {
    // The cast requires a Column, so any other UIColumn implementation fails here with
    // ClassCastException before anything is pushed.
    table.pushComponentToEL(context, (Column) column);
    try {
      super.encodeColumnHeader(context, table, column);
    } finally {
      // The finally block keeps the EL component stack balanced even when encoding throws, so
      // later columns do not resolve against a stale component.
      table.popComponentFromEL(context);
    }
  }

  @Override
  protected void encodeCell(FacesContext context,
                            DataTable table,
                            UIColumn column,
                            String clientId,
                            boolean selected) throws IOException {
    table.pushComponentToEL(context, (Column) column);
    try {
      super.encodeCell(context, table, column, clientId, selected);
    } finally {
      table.popComponentFromEL(context);
    }
  }

  @Override
  public void encodeColumnFooter(FacesContext context,
                                 DataTable table,
                                 UIColumn column) throws IOException {
    table.pushComponentToEL(context, (Column) column);
    try {
      super.encodeColumnFooter(context, table, column);
    } finally {
      table.popComponentFromEL(context);
    }
  }

}
