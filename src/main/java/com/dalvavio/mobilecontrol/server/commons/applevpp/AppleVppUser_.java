package com.dalvavio.mobilecontrol.server.commons.applevpp;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.jpa.Base_;
import com.dalvavio.mobilecontrol.server.commons.user.User;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * This static ORM class is used by the JPA Criteria API.
 *
 * @see com.dalvavio.mobilecontrol.server.commons.applevpp.AppleVppUser
 */
@StaticMetamodel(AppleVppUser.class)
@SuppressFBWarnings(
		{
				"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", // Unused field because this is a JPA metamodel class
				"UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD" // Field is set by the JPA provider
		})
public class AppleVppUser_ extends Base_
{

	public static volatile SingularAttribute<AppleVppUser, User> user;
	public static volatile SingularAttribute<AppleVppUser, Customer> customer;
	public static volatile SingularAttribute<AppleVppUser, String> clientUserIdStr;
	public static volatile SingularAttribute<AppleVppUser, String> inviteUrl;
	public static volatile SingularAttribute<AppleVppUser, Boolean> invited;
	public static volatile SingularAttribute<AppleVppUser, Date> invitationDate;
	public static volatile SingularAttribute<AppleVppUser, String> managedAppleId;

}
