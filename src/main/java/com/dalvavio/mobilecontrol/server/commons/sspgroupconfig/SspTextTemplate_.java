/*
 * Gives Criteria queries type-checked handles on the attributes of SspTextTemplate, alongside
 * those inherited from Base_. The JPA provider assigns the volatile static fields at startup, so
 * the FindBugs warnings about fields never written are suppressed.
 */
package com.dalvavio.mobilecontrol.server.commons.sspgroupconfig;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.jpa.Base_;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SetAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * JPA static metamodel for SspTextTemplate.
 */
@StaticMetamodel(SspTextTemplate.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class SspTextTemplate_ extends Base_ {

	public static volatile SingularAttribute<SspTextTemplate, Long> sspTextTemplateId;
	public static volatile SingularAttribute<SspTextTemplate, Customer> customer;
	public static volatile SingularAttribute<SspTextTemplate, String> name;
	public static volatile SingularAttribute<SspTextTemplate, SspTextTemplateType> sspTextTemplateType;
    public static volatile SingularAttribute<SspTextTemplate, byte[]> textdata;

	// Set attributes for the two inverse usage collections, letting criteria join from a template
	// to the enrollment configurations that reference it.
	public static volatile SetAttribute<SspTextTemplate, SspEnrollmentConfiguration> termsOfUseUsage;
    public static volatile SetAttribute<SspTextTemplate, SspEnrollmentConfiguration> postInstallTextUsage;

}
