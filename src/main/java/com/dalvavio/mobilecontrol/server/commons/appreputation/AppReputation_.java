/*
 * JPA static metamodel for AppReputation, used to build type-checked criteria queries on its
 * fields instead of string paths. The persistence provider fills these static fields at startup,
 * so they are null before the persistence unit starts. Each attribute must keep the same name and
 * type as the entity field it mirrors.
 */
package com.dalvavio.mobilecontrol.server.commons.appreputation;

import com.dalvavio.mobilecontrol.server.commons.compliance.ComplianceCriteria;
import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.jpa.Base_;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SetAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(AppReputation.class)
@SuppressFBWarnings(value = {"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class AppReputation_ extends Base_ {

    public static volatile SingularAttribute<AppReputation, Long> appReputationId;

    public static volatile SingularAttribute<AppReputation, String> name;

    // Criteria queries on this attribute compare the stored Base64 text, not the decoded app
    // entries.
    public static volatile SingularAttribute<AppReputation, String> appList;

    public static volatile SingularAttribute<AppReputation, OsPlatform> platform;

    public static volatile SingularAttribute<AppReputation, Customer> customer;

    // Set attributes are joined in criteria queries, as the JPQL queries do with left outer join
    // on assignedCustomers.
    public static volatile SetAttribute<AppReputation, Customer> assignedCustomers;

    public static volatile SetAttribute<AppReputation, ComplianceCriteria> complianceCriteria;

    public static volatile SingularAttribute<AppReputation, Long> size;

    public static volatile SingularAttribute<AppReputation, String> applistChecksum;


}
