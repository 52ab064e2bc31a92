/*
 * JPA static metamodel for AbstractCentralImportExport, giving typed handles to its startedAt,
 * finishedAt and exportData attributes for criteria queries. The persistence provider fills these
 * static fields at startup; before that they are null.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport;

import com.dalvavio.mobilecontrol.server.commons.jpa.Base_;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Date;

import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(AbstractCentralImportExport.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class AbstractCentralImportExport_ extends Base_ {

	public static volatile SingularAttribute<AbstractCentralImportExport, Date> startedAt;
	public static volatile SingularAttribute<AbstractCentralImportExport, Date> finishedAt;
	public static volatile SingularAttribute<AbstractCentralImportExport, String> exportData;

}
