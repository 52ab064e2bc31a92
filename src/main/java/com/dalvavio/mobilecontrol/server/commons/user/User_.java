/*
 * JPA static metamodel for the user entity: typed attributes for its id, name fields, email,
 * customer, last login date and Apple VPP user, plus the property map and the device list.
 * Criteria queries use these to build type-checked paths instead of attribute name strings.
 */
package com.dalvavio.mobilecontrol.server.commons.user;

import com.dalvavio.mobilecontrol.server.commons.applevpp.AppleVppUser;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.jpa.Base_;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Date;

import javax.persistence.metamodel.ListAttribute;
import javax.persistence.metamodel.MapAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(User.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class User_ extends Base_ {

	public static volatile SingularAttribute<User, Long> userId;

	public static volatile SingularAttribute<User, String> displayName;
	
	public static volatile SingularAttribute<User, String> firstName;
	
	public static volatile SingularAttribute<User, String> lastName;

	public static volatile SingularAttribute<User, String> email;

	public static volatile SingularAttribute<User, Customer> customer;

	public static volatile SingularAttribute<User, Date> lastLoginDate;

	public static volatile SingularAttribute<User, AppleVppUser> appleVppUser;

	// A map attribute keyed by String, so criteria code can join it and filter on key() or
	// value().
	public static volatile MapAttribute<User, String, UserProperty> userProperties;

    public static volatile ListAttribute<User, Device> devices;
}
