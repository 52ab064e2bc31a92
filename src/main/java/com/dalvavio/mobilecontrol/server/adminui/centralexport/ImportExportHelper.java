/*
 * Static helpers for the import view. One walks a PrimeFaces tree in place, replacing message keys
 * in the labels of certain node types with localized text. The other builds a localized completion
 * message carrying an entity's finish time.
 */
package com.dalvavio.mobilecontrol.server.adminui.centralexport;

import com.dalvavio.mobilecontrol.server.adminui.locale.LocaleChanger;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.centralexport.AbstractCentralImportExport;
import com.dalvavio.mobilecontrol.server.session.service.centralexport.CentralExportService;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

import org.primefaces.model.DefaultTreeNode;
import org.primefaces.model.TreeNode;

public class ImportExportHelper {

    private ImportExportHelper() {
        // static class
    }

    /**
     * Recurses into the children of every node, translated or not. Nodes whose type is listed in
     * NEEDS_TRANSLATION are cast to DefaultTreeNode, and their data is read as a String message
     * key.
     */
    public static void localizeTree(List<TreeNode> nodes) {
        for (TreeNode node : nodes) {
            if (CentralExportService.NEEDS_TRANSLATION.contains(node.getType())) {
                final DefaultTreeNode nodeImpl = (DefaultTreeNode) node;
                nodeImpl.setData(Utilities.getLocalizedMessage((String) node.getData()));
            }
            localizeTree(node.getChildren());
        }
    }

    public static String getFinishedMessage(AbstractCentralImportExport entity, String message, LocaleChanger localeChanger) {
        // A new SimpleDateFormat is built on each call from the user's locale and date-time
        // pattern. The formatted time is passed as the message's only parameter.
        final DateFormat df = new SimpleDateFormat(localeChanger.getPatternBoth(), localeChanger.getCurrentLocale());
        final String finishedAt = df.format(entity.getFinishedAt());
        return Utilities.getLocalizedMessage(message, new String[]{finishedAt});
    }
}
