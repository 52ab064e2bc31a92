/*
 * JPA static metamodel for `DalvavioMessage`. The persistence provider fills these static
 * attributes when the persistence unit starts, so criteria queries can refer to message fields
 * with compile-time types instead of string names.
 */
package com.dalvavio.mobilecontrol.server.commons.sophosmessage;

import com.dalvavio.mobilecontrol.server.commons.jpa.Base_;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

/**
 * <b>DalvavioMessage_</b><br>
 * Ein strong typed MetaModel fuer {@link DalvavioMessage}.
 */

@StaticMetamodel(DalvavioMessage.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class DalvavioMessage_ extends Base_ {

    // Each attribute stays null until the provider initialises the metamodel; `volatile` makes
    // that write visible to other threads.
    public static volatile SingularAttribute<DalvavioMessage, Long> messageId;
    public static volatile SingularAttribute<DalvavioMessage, String> header;
    public static volatile SingularAttribute<DalvavioMessage, String> body;
    public static volatile SingularAttribute<DalvavioMessage, String> minVersion;
    public static volatile SingularAttribute<DalvavioMessage, String> maxVersion;
    public static volatile SingularAttribute<DalvavioMessage, Date> validTo;
    public static volatile SingularAttribute<DalvavioMessage, Date> validFrom;
}
