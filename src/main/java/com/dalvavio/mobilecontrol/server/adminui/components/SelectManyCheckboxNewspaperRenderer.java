/*
 * Renders the options of a PrimeFaces many-checkbox as HTML table rows when the layout string
 * starts with "c", taking the number of columns from the rest of that string. Options fill each
 * row from left to right. Short lists are forced into fewer columns. Any other layout is handed to
 * the parent renderer unchanged.
 */
package com.dalvavio.mobilecontrol.server.adminui.components;

import java.io.IOException;
import java.util.List;

import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.convert.Converter;
import javax.faces.model.SelectItem;

import org.primefaces.component.selectmanycheckbox.SelectManyCheckbox;
import org.primefaces.component.selectmanycheckbox.SelectManyCheckboxRenderer;

/**
 * different renderer which renders an input group like {@link SelectManyCheckboxRenderer}
 */
public class SelectManyCheckboxNewspaperRenderer extends SelectManyCheckboxRenderer{

    @Override
    protected void encodeSelectItems(FacesContext context, SelectManyCheckbox manyCheckbox, String layout) throws IOException {
        if(layout != null && layout.startsWith("c")) {

            ResponseWriter writer = context.getResponseWriter();
            List<SelectItem> selectList = getSelectItems(context, manyCheckbox);
            Converter converter = manyCheckbox.getConverter();
            Object values = getValues(manyCheckbox);
            Object submittedValues = getSubmittedValues(manyCheckbox);
            int columnCounter = 0;
            int columns = getColumnCount(layout);

            // For 5 or fewer options there is one column. For 6 to 10 options a request for more
            // than one column is capped at 2. For example, "c4" with 8 options gives 2 columns and
            // 4 rows, while "c1" with 8 options stays at 1 column.
            if(selectList.size() <= 5){
                columns = 1;
            } else if(columns > 1 && selectList.size() <= 10){
                columns = 2;
            }

            // idx is the 0-based position of the option, passed to encodeOption.
            int idx = -1;
            for (SelectItem selectItem : selectList) {
                ++idx;
                // A row is opened before the first option of each row.
                if(columnCounter == 0){
                    writer.startElement("tr", null);
                }
                writer.startElement("td", null);

                encodeOption(context, manyCheckbox, values, submittedValues, converter, selectItem, idx);
                writer.endElement("td");
                // With 7 options in 3 columns, rows close after the 3rd and 6th options, leaving
                // columnCounter at 1 for the check below.
                if(++columnCounter == columns){
                    writer.endElement("tr");
                    columnCounter = 0;
                }
            }
            // A last row with fewer options than columns is still closed.
            if(columnCounter != 0){
                writer.endElement("tr");
            }

        } else {
            super.encodeSelectItems(context, manyCheckbox, layout);
        }
    }

    private int getColumnCount(String layout) {

        // Every "c" is stripped, so "c3" becomes 3. Text that is not a whole number, and any value
        // of zero or less, falls back to 1 column.
        String data = layout.replace("c", "");
        int columns = 1;
        try {
            columns = Integer.valueOf(data);
            if(columns <= 0)
            {
                columns = 1;
            }
        } catch(NumberFormatException ex){
            columns = 1;
        }

        return columns;
    }
}
