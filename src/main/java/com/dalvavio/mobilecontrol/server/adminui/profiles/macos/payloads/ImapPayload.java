/*
 * Edits one IMAP account payload of a macOS mobile config through a working copy, tmpIMAP,
 * supplied by the caller. For a new account, initDefault loads the choice lists and sets the
 * address token and SSL defaults. For an existing account, prepareEdit copies the stored port
 * numbers into the text fields the form binds to. onSave turns those texts back into numbers, then
 * either replaces the entry with the same payload UUID or appends the copy, and finally sets the
 * description and calls loadPayloads on the config. removeIMAP deletes an entry by its UUID.
 */
package com.dalvavio.mobilecontrol.server.adminui.profiles.macos.payloads;

import com.dalvavio.mobilecontrol.server.adminui.profiles.macos.MacOsPolicyUtils;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsIMAP;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsMobileConfig;

import java.util.List;

import javax.faces.model.SelectItem;

import org.apache.commons.collections4.CollectionUtils;
import org.jboss.logging.Logger;

public class ImapPayload
{
	
	private static final org.jboss.logging.Logger LOGGER = org.jboss.logging.Logger.getLogger(ImapPayload.class);
	
	protected MacOsMobileConfig mobileConfig;

	protected MacOsIMAP tmpIMAP;
	
	/**
	 * Port numbers as form text. Null means no port was entered or stored.
	 */
	protected String imapIncomingProxyPort;
	protected String imapOutgoingProxyPort;

	protected List<SelectItem> selectableIMAPAccountTypes;
	protected List<SelectItem> selectableIMAPAuthenticationTypes;


	public ImapPayload(MacOsMobileConfig mobileConfig, MacOsIMAP tmpIMAP) {
		
		this.mobileConfig = mobileConfig;
		this.tmpIMAP = tmpIMAP;
	}
	
	
	/**
	 * Only initDefault calls this. A flow that starts with prepareEdit must call it separately for
	 * the choice lists to be filled.
	 */
	public void initSelectables()
	{
		this.selectableIMAPAccountTypes = MacOsPolicyUtils.getSelectableIMAPAccountTypes();
		this.selectableIMAPAuthenticationTypes = MacOsPolicyUtils.getSelectableIMAPAuthenticationTypes();
	}
	
	
	public void initDefault()
	{
		this.initSelectables();
		
		this.tmpIMAP.setAddress("%_EMAILADDRESS_%");
		
		this.tmpIMAP.setIncomingMailServerUseSSL(true);
		this.tmpIMAP.setOutgoingMailServerUseSSL(true);
		
		this.imapIncomingProxyPort = null;
		this.imapOutgoingProxyPort = null;
	}
	
	
	public void prepareEdit()
	{
		// The fields are cleared first, so a null stored port shows as an empty field rather than
		// a value from an earlier edit.
		this.imapIncomingProxyPort = null;
		this.imapOutgoingProxyPort = null;
		
		if (tmpIMAP.getIncomingMailServerPortNumber() != null)
			this.imapIncomingProxyPort = String.valueOf(tmpIMAP.getIncomingMailServerPortNumber());
		
		if (tmpIMAP.getOutgoingMailServerPortNumber() != null)
			this.imapOutgoingProxyPort = String.valueOf(tmpIMAP.getOutgoingMailServerPortNumber());
	}
	
	
	public static void removeIMAP(MacOsMobileConfig mobileConfig, String payloadUuid)
	{
		// The loop counts the entries before the one whose UUID matches. For example, with UUIDs
		// [a, b, c] and payloadUuid "b", the index stops at 1 and entry b is removed. The
		// non-empty check keeps get from being called on an empty list.
		int imapToRemove = 0;
		for (MacOsIMAP imap : mobileConfig.getIMAPs())
		{
			if (imap.getPayloadUUID().equals(payloadUuid))
			{
				break;
			}
			imapToRemove += 1;
		}
		if (CollectionUtils.isNotEmpty(mobileConfig.getIMAPs()))
		{
			mobileConfig.removeIMAP(mobileConfig.getIMAPs().get(imapToRemove));
		}
	}
	
	
	public void onSave(boolean modifyPayload) {
		
		LOGGER.debug("onSave()");
		
		// When the outgoing password is marked as the same as the incoming one, the separate
		// outgoing password is dropped so only the incoming one is stored.
		if (tmpIMAP.getOutgoingPasswordSameAsIncomingPassword())
			tmpIMAP.setOutgoingPassword(null);
		
		// A field that yields null here leaves the port already on tmpIMAP unchanged. For example,
		// a blank incoming field keeps whatever incoming port tmpIMAP already holds.
		Integer incomingProxyPort = MacOsPolicyUtils.getIntegerOrNull(imapIncomingProxyPort);
		Integer outgoingProxyPort = MacOsPolicyUtils.getIntegerOrNull(imapOutgoingProxyPort);
				
		if (incomingProxyPort != null)
			tmpIMAP.setIncomingMailServerPortNumber(Integer.parseInt(imapIncomingProxyPort));
		
		if (outgoingProxyPort != null)
			tmpIMAP.setOutgoingMailServerPortNumber(Integer.parseInt(imapOutgoingProxyPort));
				
		// With modifyPayload, the copy replaces the entry with the same UUID in its current
		// position; if no UUID matches, nothing is stored. Without modifyPayload, the copy is
		// appended.
		if (modifyPayload)
		{
			List<MacOsIMAP> imapList = mobileConfig.getIMAPs();
			
			for (int i=0; i < imapList.size(); i++)
			{
				if (imapList.get(i).getPayloadUUID().equals(tmpIMAP.getPayloadUUID()))
				{
					imapList.set(i, tmpIMAP);
					break;
				}
			}
		}
		else
			mobileConfig.addIMAP(tmpIMAP);

		// The description is set after the copy is stored. In the replace path the list holds this
		// same object, so the listed entry gets the description too.
		MacOsPolicyUtils.setDescriptionForIMAP(tmpIMAP);
		mobileConfig.loadPayloads();
	}


	public MacOsIMAP getTmpIMAP()
	{
		return tmpIMAP;
	}


	public void setTmpIMAP(MacOsIMAP tmpIMAP)
	{
		this.tmpIMAP = tmpIMAP;
	}


	public String getImapIncomingProxyPort()
	{
		return imapIncomingProxyPort;
	}


	public void setImapIncomingProxyPort(String imapIncomingProxyPort)
	{
		this.imapIncomingProxyPort = imapIncomingProxyPort;
	}


	public String getImapOutgoingProxyPort()
	{
		return imapOutgoingProxyPort;
	}


	public void setImapOutgoingProxyPort(String imapOutgoingProxyPort)
	{
		this.imapOutgoingProxyPort = imapOutgoingProxyPort;
	}


	public List<SelectItem> getSelectableIMAPAccountTypes()
	{
		return selectableIMAPAccountTypes;
	}


	public void setSelectableIMAPAccountTypes(List<SelectItem> selectableIMAPAccountTypes)
	{
		this.selectableIMAPAccountTypes = selectableIMAPAccountTypes;
	}


	public List<SelectItem> getSelectableIMAPAuthenticationTypes()
	{
		return selectableIMAPAuthenticationTypes;
	}


	public void setSelectableIMAPAuthenticationTypes(List<SelectItem> selectableIMAPAuthenticationTypes)
	{
		this.selectableIMAPAuthenticationTypes = selectableIMAPAuthenticationTypes;
	}

}
