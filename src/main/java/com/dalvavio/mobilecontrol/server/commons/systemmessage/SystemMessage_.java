/*
 * JPA static metamodel for SystemMessage, giving typed handles to its eight persistent fields for
 * Criteria queries, with the inherited attributes coming from Base_. The fields are public static
 * volatile and never assigned here, because the persistence provider fills them in at startup.
 * That is also why the FindBugs warnings about unwritten and unused fields are suppressed. Each
 * field name and type must match the entity field it describes.
 */
package com.dalvavio.mobilecontrol.server.commons.systemmessage;

import com.dalvavio.mobilecontrol.server.commons.jpa.Base_;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(SystemMessage.class)
@SuppressFBWarnings({ "UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD" })
public class SystemMessage_ extends Base_ {
    public static volatile SingularAttribute<SystemMessage, Long> systemmessageId;
    public static volatile SingularAttribute<SystemMessage, String> subject;
    public static volatile SingularAttribute<SystemMessage, String> message;
    public static volatile SingularAttribute<SystemMessage, SystemMessageSeverity> severity;
    public static volatile SingularAttribute<SystemMessage, Boolean> visibleForUsers;
    public static volatile SingularAttribute<SystemMessage, Boolean> visibleForAdmins;
    public static volatile SingularAttribute<SystemMessage, Date> startDate;
    public static volatile SingularAttribute<SystemMessage, Date> endDate;

}
