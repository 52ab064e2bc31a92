/*
 * Converts a task bundle entity into its export form, carrying the bundle's OS platform,
 * compliance flag and task list. fromEntity first lets the inherited helper fill the shared
 * fields, then copies each task with its properties. Through resolveReferencedObjectUuid, it
 * replaces a task's entity reference with the UUID of the matching object already in the export.
 * That lookup searches the export's app and profile lists, so those lists must be filled before
 * bundles are converted, or the UUID stays unset.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport;

import com.dalvavio.mobilecontrol.server.commons.centralexport.json.CentralExportPropertyJSON;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.managedobject.HasNameAndOs;
import com.dalvavio.mobilecontrol.server.commons.managedobject.ManagedObject;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.app.App;
import com.dalvavio.mobilecontrol.server.commons.managedobject.iosprofile.IosProfile;
import com.dalvavio.mobilecontrol.server.commons.managedobject.macospolicy.MacOsPolicy;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundle;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundleTask;
import com.dalvavio.mobilecontrol.server.commons.managedobject.taskbundle.TaskBundleTaskProperty;
import com.dalvavio.mobilecontrol.server.commons.managedobject.windesktopprofile.WindowsDesktopProfile;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CentralExportTaskbundleJSON extends CentralExportManagedObjectJSON implements HasNameAndOs {

  private boolean usableAsComplianceAction;

  private OsPlatform osPlatform;

  private List<CentralExportTaskbundleTaskJSON> taskBundleTasks;

  /**
   * Any other ManagedObject, including null (instanceof is false for null), gets a
   * ClassCastException before the cast, so callers may pass the base type.
   */
  public static CentralExportTaskbundleJSON fromEntity(final ManagedObject managedObject, final CentralExportJSON export) {
    if (!(managedObject instanceof TaskBundle)) {
      throw new ClassCastException( "Only TaskBundle is allowed here" );
    }

    final CentralExportTaskbundleJSON taskBundleJson = new CentralExportTaskbundleJSON();
    final TaskBundle taskBundle = (TaskBundle) managedObject;
    // Delegates the fields common to all exported objects to the inherited three-argument
    // overload.
    fromEntity( taskBundle, taskBundleJson, export );

    // A null Boolean on the entity becomes false, so the exported flag is never missing: null,
    // false and true yield false, false and true.
    final boolean usableAsComplianceAction = taskBundle.getUsableAsComplianceAction() == null ? false : taskBundle.getUsableAsComplianceAction();
    taskBundleJson.setUsableAsComplianceAction(usableAsComplianceAction);
    taskBundleJson.setOsPlatform(taskBundle.getOsPlatform());

    List<CentralExportTaskbundleTaskJSON> taskJsons = new LinkedList<>();
    // Tasks are added in the iteration order of the entity's collection, and each task's position
    // value is copied unchanged alongside.
    for(TaskBundleTask task : taskBundle.getTaskBundleTasks()) {
      CentralExportTaskbundleTaskJSON taskJson = new CentralExportTaskbundleTaskJSON();
      taskJson.setName( task.getName() );
      taskJson.setPosition( task.getPosition() );
      taskJson.setTransitionType( task.getTransitionType() );

      resolveReferencedObjectUuid( export, task, taskJson );

      // Added before its properties are set, which is harmless because the same object reference
      // is filled in afterwards.
      taskJsons.add(taskJson);

      List<CentralExportPropertyJSON> taskProperties = new LinkedList<>();
      // Only the map's values are read, since each value supplies its own key through
      // getPropertyKey; a task without properties gets an empty list.
      for(TaskBundleTaskProperty taskProperty : task.getTaskBundleTaskProperties().values()) {
        CentralExportPropertyJSON propertyJSON = new CentralExportPropertyJSON();
        propertyJSON.setKey( taskProperty.getPropertyKey() );
        propertyJSON.setValue( taskProperty.getValue() );
        taskProperties.add( propertyJSON );
      }
      taskJson.setProperties( taskProperties );
    }

    taskBundleJson.setTaskBundleTasks( taskJsons );

    return taskBundleJson;
  }

  /**
   * Leaves the task's UUID null in three cases: the task references nothing, it references a type
   * outside the five checked, or no exported entry of that type has the entity's id as its source
   * id.
   */
  private static void resolveReferencedObjectUuid( final CentralExportJSON export, final TaskBundleTask task, final CentralExportTaskbundleTaskJSON taskJson ) {
    final ManagedObject referencedManagedObject = task.getManagedObject();
    if ( referencedManagedObject != null ) {
      List<CentralExportManagedObjectJSON> objectMightBeReferenced = null;

      // Picks the export list that matches the referenced entity's type; copying into a raw
      // ArrayList lets lists of concrete JSON subtypes be searched as the base type.
      if ( referencedManagedObject instanceof AndroidProfile ) {
        objectMightBeReferenced = new ArrayList( export.getAndroidProfiles() );
      } else if ( referencedManagedObject instanceof IosProfile ) {
        objectMightBeReferenced = new ArrayList( export.getIosProfiles() );
      } else if ( referencedManagedObject instanceof MacOsPolicy ) {
        objectMightBeReferenced = new ArrayList( export.getMacOsPolicies() );
      } else if ( referencedManagedObject instanceof WindowsDesktopProfile ) {
        objectMightBeReferenced = new ArrayList( export.getWindesktopProfiles() );
      } else if ( referencedManagedObject instanceof App ) {
        objectMightBeReferenced = new ArrayList( export.getApps() );
      }
      if ( objectMightBeReferenced != null ) {
        // Compares each entry's source id with the entity's id using equals and takes the first
        // hit, so if two entries share a source id, the earlier one in the export list wins.
        final Optional<String> referencedObjectUuid = objectMightBeReferenced.stream().filter( p -> p.getSourceId().equals( referencedManagedObject.getId() ) ).map( CentralExportManagedObjectJSON::getUuid ).findFirst();
        if ( referencedObjectUuid.isPresent() ) {
          taskJson.setManagedObjectUuid( referencedObjectUuid.get() );
        }
      }
    }
  }

  public boolean isUsableAsComplianceAction() {
    return usableAsComplianceAction;
  }

  public void setUsableAsComplianceAction(final boolean usableAsComplianceAction) {
    this.usableAsComplianceAction = usableAsComplianceAction;
  }

  /**
   * Supplies the platform accessor required by HasNameAndOs.
   */
  @Override
  public OsPlatform getOsPlatform() {
    return osPlatform;
  }

  public void setOsPlatform(final OsPlatform osPlatform) {
    this.osPlatform = osPlatform;
  }

  public List<CentralExportTaskbundleTaskJSON> getTaskBundleTasks() {
    return taskBundleTasks;
  }

  public void setTaskBundleTasks( final List<CentralExportTaskbundleTaskJSON> taskBundleTasks ) {
    this.taskBundleTasks = taskBundleTasks;
  }
}
