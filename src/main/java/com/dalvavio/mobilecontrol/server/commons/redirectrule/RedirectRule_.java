/*
 * JPA static metamodel for RedirectRule, giving type-safe Criteria references to its serialNumber
 * and target attributes. The persistence provider assigns these static fields, hence the
 * suppressed unwritten-field warnings.
 */
package com.dalvavio.mobilecontrol.server.commons.redirectrule;

import com.dalvavio.mobilecontrol.server.commons.jpa.Base_;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(RedirectRule.class)
@SuppressFBWarnings({ "UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD",
                      "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class RedirectRule_ extends Base_ {
  public static volatile SingularAttribute<RedirectRule, String> serialNumber;
  public static volatile SingularAttribute<RedirectRule, String> target;
}
