/*
 * An exception that records how many registrations and invitation mails failed in a batch of Apple
 * VPP invitations, together with the mail failure type, and turns these into a message key for
 * display.
 */
package com.dalvavio.mobilecontrol.server.commons.applevpp;

import com.dalvavio.mobilecontrol.server.commons.exception.MailerException.MailerExceptionType;

public class AppleVppMultiRegistrationException extends Exception
{
	private static final long serialVersionUID = -6841118918163433202L;

	private final int totalCount;

	private final int registrationNotSentCount;

	private final int emailNotSentCount;

	private final MailerExceptionType mailerExceptionType;

	public enum VppInvitationType
	{
		SINGLE, MULIPLE
	}

	public AppleVppMultiRegistrationException(int totalCount, int registrationNotSentCount, int emailNotSentCount,
											  MailerExceptionType mailerExceptionType)
	{
		this.totalCount = totalCount;
		this.registrationNotSentCount = registrationNotSentCount;
		this.emailNotSentCount = emailNotSentCount;
		this.mailerExceptionType = mailerExceptionType;
	}

	public int getTotalCount()
	{
		return totalCount;
	}

	public int getRegistrationNotSentCount()
	{
		return registrationNotSentCount;
	}

	public int getEmailNotSentCount()
	{
		return emailNotSentCount;
	}

	public MailerExceptionType getMailerExceptionType()
	{
		return mailerExceptionType;
	}

	/**
	 * Builds the key in two steps: SINGLE picks the single-mail key; any other value, null
	 * included, picks the unknown-error key when the mailer type is UNKNOWN and otherwise the
	 * generic multiple-mail key. For example, MULIPLE with a null mailer type yields the generic
	 * multiple-mail key.
	 */
	public String getMessage(VppInvitationType invitationType)
	{
		String message = "";
		if (VppInvitationType.SINGLE.equals(invitationType))
		{
			message = "apple_vpp_error_sending_single_mail_failed";
		}
		else
		{
			if (MailerExceptionType.UNKNOWN.equals(this.getMailerExceptionType()))
			{
				message ="apple_vpp_error_sending_multiple_mails_failed_unknown_mail_error";
			}
			else
			{
				message ="apple_vpp_error_sending_multiple_mails_failed";
			}
		}

		// This check runs after the type branch, so COULD_NOT_CONNECT replaces whichever key was
		// chosen above. For example, SINGLE with COULD_NOT_CONNECT returns the connection-error
		// key.
		if (MailerExceptionType.COULD_NOT_CONNECT.equals(this.getMailerExceptionType()))
		{
			message ="apple_vpp_error_sending_mails_failed_connection_error";
		}

		return message;
	}
}
