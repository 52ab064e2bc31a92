/*
 * Maps the license server's XML reply to and from a plain object using Simple XML annotations.
 * HttpLicenseActivator.sendLicense reads it from the connection's input stream once the status is
 * 200, and callers get it back through getResponseXml. Both fromXml variants parse through a
 * SafePersister and turn any failure into a ParseException. toXml renders the current field values
 * back to a UTF-8 string.
 */
package com.dalvavio.mobilecontrol.server.session.communication;

import com.dalvavio.mobilecontrol.server.commons.exception.ParseException;
import com.dalvavio.mobilecontrol.server.commons.xml.SafePersister;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Serializer;

/**
 * With strict set to false, elements in the reply that have no matching field are ignored instead
 * of failing the parse.
 */
@Root(name = "infoResponse", strict=false)
public class InfoResponse {
	
	@Element(name = "account")
	private String account;
	
	@Element(name = "serverUrl")
	private String serverUrl;
	
	/**
	 * account, serverUrl and status are required, so a reply missing any of them fails to parse;
	 * the remaining elements may be absent and then stay null.
	 */
	@Element(name = "status")
	private Integer status;
	
	@Element(name = "errorReason", required = false)
	private String errorReason;
	
	@Element(name = "licenses", required = false)
	private Integer licenses;
	
	@Element(name = "validUntil", required = false)
	private String validUntil;
	
	@Element(name = "licensesql", required = false)
	private String licensesql;
	
	@Element(name = "licensetype", required = false)
	private String licensetype;
	
	/**
	 * Any exception from the serializer, including a missing required element, is wrapped so that
	 * callers only have to handle ParseException.
	 */
	public static InfoResponse fromXml(InputStream in) throws ParseException {		
		try {
			Serializer serializer = new SafePersister();
			return serializer.read(InfoResponse.class, in);
		}catch(Exception e) {
			throw new ParseException("could not parse license info response", e);
		}
	}
	
	public static InfoResponse fromXml(String xml) throws ParseException {		
		try {
			Serializer serializer = new SafePersister();
			return serializer.read(InfoResponse.class, xml);
		}catch(Exception e) {
			throw new ParseException("could not parse license info response", e);
		}
	}
	
	/**
	 * Serializes into an in-memory buffer and decodes its bytes as UTF-8; writing throws if a
	 * required field is null.
	 */
	public String toXml() throws Exception {
		Serializer serializer = new SafePersister();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		serializer.write(this, baos);	    
		baos.flush();
		baos.close();
		return new String(baos.toByteArray(), StandardCharsets.UTF_8);
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public void setServerUrl(String serverUrl) {
		this.serverUrl = serverUrl;
	}

	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public String getErrorReason() {
		return errorReason;
	}

	public void setErrorReason(String errorReason) {
		this.errorReason = errorReason;
	}

	public Integer getLicenses() {
		return licenses;
	}

	public void setLicenses(Integer licenses) {
		this.licenses = licenses;
	}

	public String getValidUntil() {
		return validUntil;
	}

	public void setValidUntil(String validUntil) {
		this.validUntil = validUntil;
	}

	public String getLicensesql() {
		return licensesql;
	}

	public void setLicensesql(String licensesql) {
		this.licensesql = licensesql;
	}

	public String getLicensetype() {
		return licensetype;
	}

	public void setLicensetype(String licensetype) {
		this.licensetype = licensetype;
	}
}
