/*
 * Keeps, per session, the client ids of table columns the user has hidden, stored in the user's
 * gui_hidden_table_columns property as a JSON string array. init fills the set from that property,
 * or from defaultHiddenColumnList when it is empty. PrimeFaces toggle events add or remove ids,
 * and pages call isColumnVisible while rendering. onSave writes the set back, and destroy also
 * calls it when the session bean ends.
 */
package com.dalvavio.mobilecontrol.server.adminui.user;

import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.exception.ConcurrentModificationException;
import com.dalvavio.mobilecontrol.server.commons.exception.ObjectNotFoundException;
import com.dalvavio.mobilecontrol.server.commons.exception.PersistenceOperationException;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.MdmUser;
import com.dalvavio.mobilecontrol.server.commons.mdmuser.MdmUser_;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;
import com.dalvavio.mobilecontrol.server.session.SessionInformation;
import com.dalvavio.mobilecontrol.server.session.service.mdmuser.MdmUserService;

import java.io.Serializable;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.enterprise.context.SessionScoped;
import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.inject.Inject;
import javax.inject.Named;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;
import org.primefaces.component.api.UIColumn;
import org.primefaces.component.column.Column;
import org.primefaces.component.datatable.DataTable;
import org.primefaces.event.ToggleEvent;
import org.primefaces.model.Visibility;

@Named("columnTogglerBean")
@SessionScoped
public class ColumnTogglerBean implements Serializable {

	private static final long serialVersionUID = 2867862326404052699L;
	private static final Logger LOGGER = Logger.getLogger(ColumnTogglerBean.class);
	@Inject private SessionInformation sessionInformation;
	@Inject private MdmUserService mdmUserService;

	/**
	 * A concurrent key set, because one session-scoped bean can serve several requests of the same
	 * session at once. Its entries are compared against row-index-stripped ids in isColumnVisible.
	 */
	private Set<String> hiddenColumns;

	/**
	 * Columns hidden for users with no saved setting. The fixed-size list is copied into the set
	 * rather than used directly.
	 */
	public static final List<String> defaultHiddenColumnList;
	static {
		defaultHiddenColumnList = Arrays.asList(
				"listDevicesForm:deviceDataTable:colUserName",
				"listDevicesForm:deviceDataTable:colEmail",
				"listDevicesForm:deviceDataTable:colDescription",
				"transitionArchiveForm:taskviewArchive:sortByInsertDate",
				"taskviewForm:taskview:sortByInsertDate");
	}
	
	@PostConstruct
	public void init() {
		LOGGER.debug("init()");
		hiddenColumns = ConcurrentHashMap.newKeySet();
		try {
			MdmUser user = mdmUserService.get(sessionInformation.getLoggedInUserId(), new Object[] {MdmUser_.mdmUserProperties});
			String json = user.getPropertyValue("gui_hidden_table_columns");
			// A missing or empty property means no saved preference, so the defaults apply. An
			// unreadable JSON value instead leaves no column hidden.
			if(StringUtils.isEmpty(json)) {
				hiddenColumns.clear();
				hiddenColumns.addAll(defaultHiddenColumnList);
			}
			else {			
				try {
					// Expects a JSON array of strings, e.g.
					// ["listDevicesForm:deviceDataTable:colEmail"]; anything else is caught below.
					List<String> tmp = Arrays.asList(JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(json, String[].class));
					hiddenColumns.addAll(tmp);
				} catch (Exception e) {
					LOGGER.error("could not read hidden columns from json", e);
					hiddenColumns.clear();
				}
			}			
		} catch (ObjectNotFoundException e) {
			// A missing user ends the session after queuing navigation to the index page; the set
			// stays empty.
			LOGGER.error(String.format("%s: %s","could not find user with the id " + sessionInformation.getLoggedInUserId(), e.getMessage()));
			LOGGER.debug("Stacktrace of caught error", e);
			Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
			Utilities.navigateToPage("/content/index.xhtml");
			FacesContext.getCurrentInstance().getExternalContext().invalidateSession();
		}
	}

	@PreDestroy
	public void destroy() {		
		// Saving on destroy persists toggles even when the page never calls onSave itself.
		onSave();
	}

	public void onColumnToggled(ToggleEvent e) {
		LOGGER.debug("onToggleColumns()");
		// Walks from the toggler's source component up to its enclosing DataTable; events outside
		// a table are ignored.
		final DataTable dataTable = findParentDataTable((UIComponent) e.getSource());
		if(dataTable != null) {
			final boolean visible = Visibility.VISIBLE.equals(e.getVisibility());
			// The event data is the column's position in the table's column list.
			final UIColumn toggledCol = dataTable.getColumns().get((Integer) e.getData());
			final String id = toggledCol.getClientId();			
			if (!visible) {
				hiddenColumns.add(id);
			} else if (hiddenColumns.contains(id)) {
				hiddenColumns.remove(id);
			}			
			// Only concrete Column instances get their visible flag set directly.
			if(toggledCol instanceof Column) {
				Column col = (Column) toggledCol;
				col.setVisible(visible);
			}
			// Adds the table's parent to the partial render ids so the table is redrawn in the
			// current AJAX response.
			FacesContext.getCurrentInstance().getPartialViewContext().getRenderIds().add(dataTable.getParent().getClientId());		
		}
	}

	/**
	 * Returns the nearest DataTable at or above the component, or null. Each loop step recurses on
	 * the parent, so the loop body only ever sees a DataTable or null.
	 */
	private DataTable findParentDataTable(UIComponent childComponent) {
		DataTable table = null;
		for (Object o = childComponent; o != null; o = findParentDataTable(((UIComponent) o).getParent())) {
			if (o instanceof DataTable) {
				table = (DataTable) o;
				break;
			}
		}
		return table;
	}

	public boolean isColumnVisible(String id) {
		// strip row indexes so the id matches the stored column id
		String cleanedId = id.replaceAll("\\d+:", "");
		// Exact, case-sensitive match; any id not in the set counts as visible.
		for(String hiddenColumn : hiddenColumns) {
			if(hiddenColumn.equals(cleanedId)) {
				return false;
			}
		}		
		return true;
	}
	
	/**
	 * Re-reads the user, writes the current set as JSON into gui_hidden_table_columns and saves.
	 * Save conflicts and persistence errors show a global message, and a missing user ends the
	 * session as in init.
	 */
	public void onSave() {
		LOGGER.debug("onSave()");
		try {
			MdmUser user = mdmUserService.get(sessionInformation.getLoggedInUserId(), new Object[] {MdmUser_.mdmUserProperties});
			StringWriter sw = new StringWriter();
			try {
				JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.writeValue(sw, hiddenColumns);
			} catch (Exception e) {
				LOGGER.error("could not save user column settings", e);
				Utilities.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_ERROR);
			}
			user.setProperty("gui_hidden_table_columns", sw.toString());
			try {
				mdmUserService.save(user);
			} catch (ConcurrentModificationException cme) {		
				Utilities.addGlobalMessageToContext("could_not_save", FacesMessage.SEVERITY_ERROR);
				LOGGER.warn(String.format("%s: %s","could not save user " + user, cme.getMessage()));
				LOGGER.debug("Stacktrace of caught error", cme);
			} catch (PersistenceOperationException poe) {
				Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
				LOGGER.error("could not save user", poe);
			} catch (Exception e) {
				Utilities.addGlobalMessageToContext("error_occurred", FacesMessage.SEVERITY_ERROR);
				LOGGER.error("could not save user", e);
			}
		} catch (ObjectNotFoundException e) {
			LOGGER.error(String.format("%s: %s","could not find user with the id " + sessionInformation.getLoggedInUserId(), e.getMessage()));
			LOGGER.debug("Stacktrace of caught error", e);
			Utilities.addGlobalMessageToContext("could_not_find", FacesMessage.SEVERITY_ERROR);
			Utilities.navigateToPage("/content/index.xhtml");
			FacesContext.getCurrentInstance().getExternalContext().invalidateSession();
		}
	}

	public Set<String> getHiddenColumns() {
		// Returns a fresh copy, so callers cannot change the stored set through it.
		return hiddenColumns
			.stream()
				.collect(Collectors.toSet());	
	}

}
