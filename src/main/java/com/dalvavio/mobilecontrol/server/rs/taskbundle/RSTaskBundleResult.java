package com.dalvavio.mobilecontrol.server.rs.taskbundle;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundle;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;
import com.dalvavio.mobilecontrol.server.rs.app.RSAppResult;

import java.io.IOException;

import javax.ws.rs.WebApplicationException;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.jboss.logging.Logger;

/**
 * Datenobjekt mit den Daten eines TaskBundles fuer eine Antwort
 * 
 * 
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class RSTaskBundleResult {
	/**
	 * The logger is created under the RSAppResult category, so messages from this class show up
	 * under that name.
	 */
	@JsonIgnore
	private static final Logger logger = Logger.getLogger(RSAppResult.class);

	@XmlElement(required = true, nillable = false)
	protected String name;

	@XmlElement(required = true, nillable = false)
	protected String version;

	@XmlElement(required = false, nillable = true)
	protected String description;

	@XmlElement(required = true, nillable = false)
	protected Boolean usableAsComplianceAction;

	@XmlElement(required = true, nillable = false)
	protected Long rcsObjectId;

	/**
	 * This is a primitive field, so it is never null and it defaults to false when missing from
	 * JSON parsed by a mapper that uses the no-arg constructor.
	 */
	@XmlElement(required = true, nillable = false)
	protected boolean editable;

	/**
	 * umkopiert die daten in das objekt um sie in einer antwort verwenden zu
	 * koennen
	 * 
	 * @param tb
	 * @param customerId
	 */
	public RSTaskBundleResult(TaskBundle tb, Long customerId) {
		this.name = tb.getName();
		this.rcsObjectId = tb.getManagedObjectId();
		this.version = tb.getVersion();
		this.description = tb.getDescription();
		this.usableAsComplianceAction = tb.getUsableAsComplianceAction();
		// A bundle is editable only when it belongs to the calling customer; a bundle owned by
		// another customer and visible in the list gives false. A null customerId throws a
		// NullPointerException here.
		this.editable = customerId.equals(tb.getCustomer().getCustomerId());
	}

	/**
	 * Used by Jackson and JAXB; editable defaults to true so that JSON without the field counts as
	 * editable.
	 */
	public RSTaskBundleResult() {
		this.editable = true;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getVersion() {
		return this.version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * Liefert true wenn der Aufrufer die TaskBundle bearbeiten darf
	 * 
	 * @return true wenn der customer das TaskBundle bearbeiten darf
	 */
	public boolean isEditable() {
		return this.editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/**
	 * setzt die RCS Objektid
	 * 
	 * @param rcsObjectId
	 */
	public void setRcsObjectId(Long rcsObjectId) {
		this.rcsObjectId = rcsObjectId;
	}

	/**
	 * String, der eine Beschreibung des TaskBundles liefert.
	 * 
	 * @return Beschreibung des TaskBundles
	 */
	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * true wenn man das TaskBundle als compliance aktion verwenden kann
	 * 
	 * @return true wenn man es als compliance aktion bei einer
	 *         konfigurationsgruppe verwenden darf
	 */
	public Boolean getUsableAsComplianceAction() {
		return this.usableAsComplianceAction;
	}

	/**
	 * The parameter name differs from the field, but it sets the compliance-action flag.
	 */
	public void setUsableAsComplianceAction(Boolean useableAsWarningAction) {
		this.usableAsComplianceAction = useableAsWarningAction;
	}

	/**
	 * liefert die den rcs objekt schlüssel zurück
	 * 
	 * @return RCS-Objekt-Schlüssel
	 */
	public Long getRcsObjectId() {
		return this.rcsObjectId;
	}

	/**
	 * Jackson valueOf.
	 * 
	 * @param rsServiceResultString
	 *            JSON-Darstellung des TaskBundles
	 * @return das gelesene TaskBundle
	 */
	public static RSTaskBundleResult valueOf(final String rsServiceResultString) {

		RSTaskBundleResult result;
		try {
			result = JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED
					.readValue(rsServiceResultString, RSTaskBundleResult.class);
		} catch (IOException e) {
			logger.error("could not read rs taskBundle", e);
			throw new WebApplicationException(400);
		}

		return result;
	}

}
