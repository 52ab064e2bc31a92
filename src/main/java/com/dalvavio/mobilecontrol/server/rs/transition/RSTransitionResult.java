package com.dalvavio.mobilecontrol.server.rs.transition;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;

import java.io.IOException;
import java.util.Date;

import javax.servlet.http.HttpServletResponse;
import javax.ws.rs.WebApplicationException;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.jboss.logging.Logger;

/**
 * model component to represent a Transition as needed by the RESTful interface of SMCS. Other than domain model components
 * (e.g. {@link com.dalvavio.mobilecontrol.server.commons.transition.Transition}) this class does not refer to other
 * domain model classes. By changing attributes of this class the API is changed. So be careful to change with care.
 */
@XmlRootElement
@JsonIgnoreProperties(ignoreUnknown = true)
public class RSTransitionResult {

	/**
	 * static loggers are not serialized by Jackson anyway; the annotation just keeps that
	 * explicit.
	 */
	@JsonIgnore
	private static final Logger logger = Logger.getLogger(RSTransitionResult.class);

	/**
	 * the id of the transition
	 */
	@XmlElement(required = true, nillable = false)
	protected Long transitionId;

	/**
	 * the id of the customer this transition belongs to
	 */
	@XmlElement(required = true, nillable = false)
	protected Long customer;

	/**
	 * the id of the device
	 */
	@XmlElement(required = true, nillable = false)
	protected Long device;

	/**
	 * the type of the transition
	 */
	@XmlElement(required = true, nillable = false)
	protected String transitionType;

	/**
	 * the name of the transition
	 */
	@XmlElement(required = false, nillable = true)
	protected String name;

	/**
	 * the status of the transition
	 */
	@XmlElement(required = false, nillable = true)
	protected Integer status;

	/**
	 * the error code of the transition
	 */
	@XmlElement(required = false, nillable = true)
	protected Integer errorCode;

	/**
	 * the date/time this transition should be executed
	 */
	@XmlElement(required = false, nillable = true)
	protected Date scheduledDate;

	/**
	 * the date/time this transition was executed
	 */
	@XmlElement(required = false, nillable = true)
	protected Date executionDate;

	/**
	 * the node id of the cluster node this transition is executed
	 */
	@XmlElement(required = false, nillable = true)
	protected String executorNode;

	/**
	 * flattens the domain transition into ids and strings so the API never exposes nested domain
	 * objects; the transition, its customer, device and type must all be non-null or this throws
	 * NullPointerException.
	 */
	public RSTransitionResult(com.dalvavio.mobilecontrol.server.commons.transition.Transition transition) {
		this.transitionId = transition.getTransitionId();
		this.customer = transition.getCustomer().getCustomerId();
		this.device = transition.getDevice().getDeviceId();
		// the type is sent as its toString text, so renaming an enum constant changes the API
		// output.
		this.transitionType = transition.getTransitionType().toString();
		
		this.name = transition.getName();
		this.status = transition.getStatus();
		this.errorCode = transition.getErrorCode();
		
		// the Date objects are stored as obtained from the domain object.
		this.scheduledDate = transition.getScheduledDate();
		this.executionDate = transition.getExecutionDate();
		this.executorNode = transition.getExecutorNode();
	}

	/**
	 * needed by JAXB and Jackson, which create the instance before setting the fields.
	 */
	public RSTransitionResult() {
	}

	public Long getTransitionId() {
		return transitionId;
	}

	public void setTransitionId(Long transitionId) {
		this.transitionId = transitionId;
	}

	public Long getCustomer() {
		return customer;
	}

	public void setCustomer(Long customer) {
		this.customer = customer;
	}

	public Long getDevice() {
		return device;
	}

	public void setDevice(Long device) {
		this.device = device;
	}

	public String getTransitionType() {
		return transitionType;
	}

	public void setTransitionType(String transitionType) {
		this.transitionType = transitionType;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Integer getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(Integer errorCode) {
		this.errorCode = errorCode;
	}

	public Date getScheduledDate() {
		return scheduledDate;
	}

	public void setScheduledDate(Date scheduledDate) {
		this.scheduledDate = scheduledDate;
	}

	public Date getExecutionDate() {
		return executionDate;
	}

	public void setExecutionDate(Date executionDate) {
		this.executionDate = executionDate;
	}

	public String getExecutorNode() {
		return executorNode;
	}

	public void setExecutorNode(String executorNode) {
		this.executorNode = executorNode;
	}

	/**
	 * parse a rs transition from json
	 * @param json the json to parse the rs transition from
	 * @return the parsed rs transition
	 */
	public static RSTransitionResult valueOf(String json) {
		try {
			return JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue(json, RSTransitionResult.class);
		} catch (IOException e) {
			logger.error("could not read rs transition", e);
			// any read failure, malformed JSON included, is logged and reported as 400 without the
			// parser message.
			throw new WebApplicationException(HttpServletResponse.SC_BAD_REQUEST);
		}
	}
}
