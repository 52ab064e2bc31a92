/*
 * Request body that HttpLicenseActivator.buildXml fills from its properties and POSTs as text/xml
 * to the license server through toXml. buildXml sets account to customerId, a dot and
 * customerName, so 42 and Shop give 42.Shop, and it never sets the two sync URLs. The fromXml pair
 * parses the same format back and wraps every failure in a ParseException.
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
 * Unknown elements are skipped when reading because strict is false.
 */
@Root(name = "licenseInfoRequest", strict=false)
public class LicenseInfoRequest {
	
	@Element(name = "account")
	private String account;
	
	@Element(name = "serverUrl")
	private String serverUrl;
	
	@Element(name = "module")
	private String module;
	
	@Element(name = "token")
	private String token;
	
	/**
	 * The Java name differs from the XML element: usedLicenses is written and read as
	 * nomanagedclients, so renaming either side changes the wire format.
	 */
	@Element(name = "nomanagedclients")
	private Long usedLicenses;
	
	/**
	 * Optional, and buildXml leaves it null, so it is left out of the XML that buildXml produces.
	 */
	@Element(name = "syncUrl", required = false)
	private String syncUrl;
	
	@Element(name = "sslSyncUrl", required = false)
	private String sslSyncUrl;
	
	public static LicenseInfoRequest fromXml(InputStream in) throws ParseException {		
		try {
			Serializer serializer = new SafePersister();
			return (LicenseInfoRequest) serializer.read(LicenseInfoRequest.class, in);
		}catch(Exception e) {
			throw new ParseException("could not parse license info request", e);
		}
	}
	
	public static LicenseInfoRequest fromXml(String xml) throws ParseException {		
		try {
			Serializer serializer = new SafePersister();
			return (LicenseInfoRequest) serializer.read(LicenseInfoRequest.class, xml);
		}catch(Exception e) {
			throw new ParseException("could not parse license info request", e);
		}
	}
	
	/**
	 * Same in-memory UTF-8 rendering as InfoResponse.toXml; a null required field such as token
	 * makes the write throw.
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

	public String getModule() {
		return module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public Long getUsedLicenses() {
		return usedLicenses;
	}

	public void setUsedLicenses(Long usedLicenses) {
		this.usedLicenses = usedLicenses;
	}

	public String getSyncUrl() {
		return syncUrl;
	}

	public void setSyncUrl(String syncUrl) {
		this.syncUrl = syncUrl;
	}

	public String getSslSyncUrl() {
		return sslSyncUrl;
	}

	public void setSslSyncUrl(String sslSyncUrl) {
		this.sslSyncUrl = sslSyncUrl;
	}
}
