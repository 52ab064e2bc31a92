/*
 * JPA static metamodel for the Transition entity. The persistence provider fills these static
 * attribute handles at startup, and Criteria queries use them to refer to Transition properties
 * with compile-time types instead of string names. The FindBugs suppressions exist because the
 * handles are public and are never written by application code.
 */
package com.dalvavio.mobilecontrol.server.commons.transition;

import com.dalvavio.mobilecontrol.server.commons.customer.Customer;
import com.dalvavio.mobilecontrol.server.commons.device.Device;
import com.dalvavio.mobilecontrol.server.commons.jpa.Base_;
import com.dalvavio.mobilecontrol.server.commons.managedobject.revision.ManagedObjectRevision;
import com.dalvavio.mobilecontrol.server.commons.transition.taskbundle.TaskBundleTransitionTask;

import edu.umd.cs.findbugs.annotations.SuppressFBWarnings;

import java.util.Date;

import javax.persistence.metamodel.ListAttribute;
import javax.persistence.metamodel.MapAttribute;
import javax.persistence.metamodel.SingularAttribute;
import javax.persistence.metamodel.StaticMetamodel;

@StaticMetamodel(Transition.class)
@SuppressFBWarnings({"UUF_UNUSED_PUBLIC_OR_PROTECTED_FIELD", "UWF_UNWRITTEN_PUBLIC_OR_PROTECTED_FIELD"})
public class Transition_ extends Base_ {

	// Each handle is volatile and static because the provider assigns it once at runtime, and
	// other threads read it afterwards.
	public static volatile SingularAttribute<Transition,Long> transitionId;
	public static volatile SingularAttribute<Transition,Customer> customer;
	public static volatile SingularAttribute<Transition,Device> device;
	public static volatile SingularAttribute<Transition,TransitionType> transitionType;
	public static volatile SingularAttribute<Transition,String> name;
	public static volatile SingularAttribute<Transition,Integer> status;
	public static volatile SingularAttribute<Transition,Integer> errorCode;
	public static volatile SingularAttribute<Transition,Date> scheduledDate;
	public static volatile SingularAttribute<Transition,Date> executionDate;
	public static volatile SingularAttribute<Transition,String> executorNode;
	public static volatile SingularAttribute<Transition,TransitionCreator> transitionCreator;
	
	public static volatile SingularAttribute<Transition,ManagedObjectRevision> managedObjectRevision;
	
	// A list-valued association, so Criteria joins on it give TransitionHistory rows.
	public static volatile ListAttribute<Transition,TransitionHistory> transitionHistories;
	// A map-valued association keyed by a String, so a join can reach a single TransitionProperty
	// through its key.
	public static volatile MapAttribute<Transition,String, TransitionProperty> transitionProperties;

	// Points to the task-bundle join row when this transition is a sub task of a bundle.
	public static volatile SingularAttribute<Transition,TaskBundleTransitionTask> associatedTaskBundleTask;
}
