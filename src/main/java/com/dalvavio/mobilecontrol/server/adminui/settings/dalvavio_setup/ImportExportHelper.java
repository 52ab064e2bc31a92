/*
 * Walks a PrimeFaces tree depth first and replaces, in place, the text of each node whose type is
 * listed in CentralExportManagerService.NEEDS_TRANSLATION with its localized message.
 */
package com.dalvavio.mobilecontrol.server.adminui.settings.dalvavio_setup;

import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.session.service.centralexport.CentralExportManagerService;

import java.util.Arrays;
import java.util.List;

import org.primefaces.model.DefaultTreeNode;
import org.primefaces.model.TreeNode;

public class ImportExportHelper {

	private ImportExportHelper() { }

	public static void localizeTree(List<TreeNode> nodes) {
		for(final TreeNode node : nodes) {
			if(CentralExportManagerService.NEEDS_TRANSLATION.contains(node.getType())) {
				// The cast assumes every node that needs translation is a DefaultTreeNode holding
				// a String.
				DefaultTreeNode nodeImpl = (DefaultTreeNode) node;
				String nodeData = (String) node.getData();

				if(nodeData.startsWith("TRANSLATE_WITH_PARAMS:")) {
					// "TRANSLATE_WITH_PARAMS:msg;a;b" gives key "msg" with parameters ["a", "b"];
					// only the text up to the next ':' is used, so parameters cannot contain one.
					String msgAndParams=nodeData.split(":")[1];
					String[] msgAndParamsSplit=msgAndParams.split(";");
					String msg=msgAndParamsSplit[0];
					String[] values=Arrays.copyOfRange(msgAndParamsSplit, 1, msgAndParamsSplit.length);
					nodeImpl.setData(Utilities.getLocalizedMessage(msg, values));
				} else {
					nodeImpl.setData(Utilities.getLocalizedMessage(nodeData));
				}
			}
			// Children are visited whether or not their parent was translated.
			localizeTree(node.getChildren());
		}
	}

}
