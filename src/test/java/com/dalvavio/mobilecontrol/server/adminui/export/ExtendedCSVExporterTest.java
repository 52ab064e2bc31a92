package com.dalvavio.mobilecontrol.server.adminui.export;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;

import org.junit.jupiter.api.Test;

class ExtendedCSVExporterTest {

    @Test
    void valuesThatSpreadsheetsWouldReadAsFormulasAreQuoted() {
        ExtendedCSVExporter exporter = new ExtendedCSVExporter(Collections.emptyList());
        assertEquals("'=SUM(A1)", exporter.escapeValueForCsv(" =SUM(A1)"));
        assertEquals("'+49 170", exporter.escapeValueForCsv("+49 170"));
        assertEquals("'@cmd", exporter.escapeValueForCsv("@cmd"));
        assertEquals("iPhone 12", exporter.escapeValueForCsv("iPhone 12"));
    }
}
