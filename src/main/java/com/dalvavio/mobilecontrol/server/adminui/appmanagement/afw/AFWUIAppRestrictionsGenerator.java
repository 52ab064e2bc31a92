/*
 * Fills caller-supplied maps with the values an admin UI shows for an app's managed-configuration
 * schema: one map per restriction type, keyed by generated escaped keys. generateMapsForUI stores
 * the maps in fields, resets the key counter and walks the schema recursively. Plain types take
 * the stored managed property when a configuration exists, otherwise the schema default. Bundles
 * are flattened into their children, and bundle arrays become AppRestrictionBundles built from the
 * stored array entries. Escaped keys are recorded in both directions so UI keys and schema keys
 * can be translated. createDefaultBundleForArray separately builds one bundle of schema defaults
 * from a key map the caller passes in.
 */
package com.dalvavio.mobilecontrol.server.adminui.appmanagement.afw;

import com.google.api.services.androidenterprise.model.AppRestrictionsSchema;
import com.google.api.services.androidenterprise.model.AppRestrictionsSchemaRestriction;
import com.google.api.services.androidenterprise.model.ManagedConfiguration;
import com.google.api.services.androidenterprise.model.ManagedProperty;
import com.google.api.services.androidenterprise.model.ManagedPropertyBundle;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.jboss.logging.Logger;

/**
 * The AFWUIAppRestrictionsGenerator generates the maps which will be used in
 * the different pop-ups to set the app restrictions for managed apps.
 * 
 */
public class AFWUIAppRestrictionsGenerator {

  private static final Logger LOGGER = Logger.getLogger(AFWUIAppRestrictionsGenerator.class);

  // These constants identify the type of the app restrictions
  public static final String APP_RESTRICTIONS_TYPE_STRING = "string";
  public static final String APP_RESTRICTIONS_TYPE_MULTISELECT = "multiselect";
  public static final String APP_RESTRICTIONS_TYPE_INTEGER = "integer";
  public static final String APP_RESTRICTIONS_TYPE_HIDDEN = "hidden";
  public static final String APP_RESTRICTIONS_TYPE_CHOICE = "choice";
  public static final String APP_RESTRICTIONS_TYPE_BOOL = "bool";
  /**
   * A "bundle" restriction is flattened into its children, while a "bundleArray" restriction
   * yields an AppRestrictionBundles entry instead of plain values.
   */
  public static final String APP_RESTRICTIONS_TYPE_BUNDLE = "bundle";
  public static final String APP_RESTRICTIONS_TYPE_BUNDLE_ARRAY = "bundleArray";
  
  /**
   * Each value map is owned by the caller and keyed by escaped key; this class only puts entries
   * into it.
   */
  protected Map<String, String> appRestrictionsString;
  protected Map<String, String> appRestrictionsHidden;
  protected Map<String, String> appRestrictionsChoice;
  protected Map<String, Boolean> appRestrictionsBoolean;
  protected Map<String, Integer> appRestrictionsInteger;
  protected Map<String, String[]> appRestrictionsStringCollection;
  /**
   * Keyed by the escaped key of the bundleArray restriction itself, not by the keys of its
   * children.
   */
  protected Map<String, AppRestrictionBundles> appRestrictionsBundleArray;
  protected Map<String, String> mapRestKeyToBundleKey;
  
  /**
   * A null or empty configuration makes every restriction fall back to its schema default.
   */
  protected ManagedConfiguration appRestrictionsConfiguration;
  
  /**
   * Every escaped key ever generated maps back to its schema key, so two restrictions sharing a
   * schema key both stay resolvable here.
   */
  protected Map<String, String> mapEscapedKeyToOriginalKey;
  /**
   * Holds one escaped key per schema key; if a key repeats in the schema, the later escaped key
   * overwrites the earlier one.
   */
  protected Map<String, String> originalKeyToEscapedKey;
  
  /**
   * Appended to each escaped key so generated keys stay distinct even when two schema keys are
   * equal or escape to the same text.
   */
  protected int keyIncrementer;
  
  /**
   * Generates the maps for the UI. Based on information in the restriction schema list restrictions
   */
  public void generateMapsForUI(AppRestrictionsSchema schema, Map<String, String> appRestrictionsStringParam,
      Map<String, String> appRestrictionsHiddenParam, Map<String, String> appRestrictionsChoiceParam,
      Map<String, Boolean> appRestrictionsBooleanParam, Map<String, Integer> appRestrictionsIntegerParam,
      Map<String, String[]> appRestrictionsStringCollectionParam,
      ManagedConfiguration appRestrictionsConfigurationParam,
      Map<String, AppRestrictionBundles> appRestrictionsBundleArrayParam,
      Map<String, String> mapRestKeyToBundleKeyParam, Map<String, String> mapEscapedKeyToOriginalKeyParam,
      Map<String, String> originalKeyToEscapedKeyParam) {

    // Initialize fields so they can be used without passing them through
    // all methods
    this.appRestrictionsString = appRestrictionsStringParam;
    // The fields alias the caller's maps, so every put below shows up in them; nothing is cleared,
    // so entries from an earlier call remain.
    this.appRestrictionsHidden = appRestrictionsHiddenParam;
    this.appRestrictionsChoice = appRestrictionsChoiceParam;
    this.appRestrictionsBoolean = appRestrictionsBooleanParam;
    this.appRestrictionsInteger = appRestrictionsIntegerParam;
    this.appRestrictionsStringCollection = appRestrictionsStringCollectionParam;
    this.appRestrictionsBundleArray = appRestrictionsBundleArrayParam;
    this.mapRestKeyToBundleKey = mapRestKeyToBundleKeyParam;
    this.appRestrictionsConfiguration = appRestrictionsConfigurationParam;
    this.mapEscapedKeyToOriginalKey = mapEscapedKeyToOriginalKeyParam;
    this.originalKeyToEscapedKey = originalKeyToEscapedKeyParam;

    // initialize incrementer
    keyIncrementer = 0;

    LOGGER.debug("generating UI components for schema: " + schema);
    LOGGER.debug("managed properties are " + appRestrictionsConfiguration);

    // check if settings already set for app
    boolean settingsAlreadySet = false;
    // Only a non-null, non-empty configuration lets stored values override schema defaults in the
    // setters.
    if (appRestrictionsConfiguration != null && !appRestrictionsConfiguration.isEmpty())
    {
      settingsAlreadySet = true;
    }
    
    // set values for data types in restrictions
    this.setValuesForDataTypes(schema.getRestrictions(), settingsAlreadySet);
  }

  /**
   * Returns null when there is no configuration, no key or no property list; otherwise searches
   * the whole property tree, nested bundles included.
   */
  protected ManagedProperty getManagedPropertyByKey(String key)
  {
    if (appRestrictionsConfiguration != null && key != null && (appRestrictionsConfiguration.getManagedProperty() != null))
    {
      // may be nested
      return retrieveManagedProperty(appRestrictionsConfiguration.getManagedProperty(), key);
    }

    return null;
  }

  /**
   * Depth-first search: each property's own key is checked before descending into its value
   * bundle, so the first match in list order wins. For example, key "b" stored inside bundle "a"
   * is found right after "a" itself fails to match. Properties inside value bundle arrays are not
   * searched.
   */
  private ManagedProperty retrieveManagedProperty(List<ManagedProperty> managedProperties, String key)
  {
    // check direct values
    for (ManagedProperty mp : managedProperties)
    {
      if (key.equals(mp.getKey()))
      {
        return mp;
      }
      
      // has a nested bundle?
      if (mp.getValueBundle() != null)
      {
        ManagedProperty tmpMp = retrieveManagedProperty(mp.getValueBundle().getManagedProperty(), key);
        if (tmpMp != null)
        {
          return tmpMp;
        }
      }
    }
    
    return null;
  }
  
  /**
   * Walks restrictions in schema order. Every restriction, including bundles, bundle arrays and
   * unknown types, consumes one counter value, because the escaped key is made before the type is
   * checked.
   */
  protected void setValuesForDataTypes(List<AppRestrictionsSchemaRestriction> restrictions, boolean settingsAlreadySet) {
    for (AppRestrictionsSchemaRestriction restriction : restrictions) {
      String escapedKey = getEscapedKey(restriction);

      if (APP_RESTRICTIONS_TYPE_BOOL.equals(restriction.getRestrictionType())) {
        setBooleanValueToMap(escapedKey, settingsAlreadySet, restriction);
      } else if (APP_RESTRICTIONS_TYPE_CHOICE.equals(restriction.getRestrictionType())) {
        setChoiceValueToMap(escapedKey, settingsAlreadySet, restriction);
      } else if (APP_RESTRICTIONS_TYPE_INTEGER.equals(restriction.getRestrictionType())) {
        setIntegerValueToMap(escapedKey, settingsAlreadySet, restriction);
      } else if (APP_RESTRICTIONS_TYPE_MULTISELECT.equals(restriction.getRestrictionType())) {
        setMultiselectValueToMap(escapedKey, settingsAlreadySet, restriction);
      } else if (APP_RESTRICTIONS_TYPE_STRING.equals(restriction.getRestrictionType())) {
        setStringValueToMap(escapedKey, settingsAlreadySet, restriction);
      } else if (APP_RESTRICTIONS_TYPE_HIDDEN.equals(restriction.getRestrictionType())) {
        // Hidden values ignore stored settings and always use the schema default; without a
        // default, no map entry is created.
        setHiddenValueToMap(escapedKey, restriction);
      } else if (APP_RESTRICTIONS_TYPE_BUNDLE.equals(restriction.getRestrictionType())) {
        // Children of a plain bundle are written into the same flat maps, as if they were
        // top-level restrictions.
        if (restriction.getNestedRestriction() != null) {
          setValuesForDataTypes(restriction.getNestedRestriction(), settingsAlreadySet);
        }
      } else if (APP_RESTRICTIONS_TYPE_BUNDLE_ARRAY.equals(restriction.getRestrictionType())) {

        // create list of relevant restrictions to handle to support deep nesting structures
        List<AppRestrictionsSchemaRestriction> relevantRestrictions = new ArrayList<AppRestrictionsSchemaRestriction>();
        // Children of a bundle array are flattened, nested bundles included. Their values then
        // come from the stored array entries rather than from schema defaults.
        createListForRelevantRestrictionForBundleArray(restriction.getNestedRestriction(), relevantRestrictions);

        // assign values for all non-bundle dataTypes
        setValuesForBundleArray(relevantRestrictions, escapedKey);
      } else
      {
        // Unknown types get no value, but their escaped key was already recorded.
        LOGGER.warn("could not parse unknown app restriction with type " + restriction.getRestrictionType());
      }
    }
  }

  /**
   * Example: schema key "server" with the counter at 3 yields the escaped form of "server"
   * followed by "3", and the counter becomes 4. Both key maps are updated before returning.
   */
  private String getEscapedKey(AppRestrictionsSchemaRestriction restriction) {
    String restrictionKey = restriction.getKey();
    String escapedKey = Utilities.escapeStringForXhtml(restrictionKey) + (keyIncrementer++);
    mapEscapedKeyToOriginalKey.put(escapedKey, restrictionKey);
    originalKeyToEscapedKey.put(restriction.getKey(), escapedKey);
    return escapedKey;
  }

  private void setHiddenValueToMap(String escapedKey, AppRestrictionsSchemaRestriction restriction) {
    if (restriction.getDefaultValue() != null)
    {
      appRestrictionsHidden.put(escapedKey, restriction.getDefaultValue().getValueString());
    }
  }

  /**
   * The stored value wins only when settings exist and a property with this key is found anywhere
   * in the tree. Otherwise the schema default is used. Failing both, a null entry is put so the
   * key still exists in the map.
   */
  private void setStringValueToMap(String escapedKey, boolean settingsAlreadySet, AppRestrictionsSchemaRestriction restriction) {
    ManagedProperty mp = getManagedPropertyByKey(restriction.getKey());
    if (settingsAlreadySet && (mp != null))
    {
      appRestrictionsString.put(escapedKey, mp.getValueString());
    } else if (restriction.getDefaultValue() != null) {
      appRestrictionsString.put(escapedKey, restriction.getDefaultValue().getValueString());
    } else {
      appRestrictionsString.put(escapedKey, null);
    }
  }

  /**
   * A stored string list is copied into a String[]. The default is used only when it carries a
   * multiselect list; otherwise the entry is null.
   */
  private void setMultiselectValueToMap(String escapedKey, boolean settingsAlreadySet, AppRestrictionsSchemaRestriction restriction) {
    ManagedProperty mp = getManagedPropertyByKey(restriction.getKey());
    if (settingsAlreadySet && (mp != null))
    {
      appRestrictionsStringCollection.put(escapedKey, mp.getValueStringArray().toArray(new String[mp.getValueStringArray().size()]));
    } else if (restriction.getDefaultValue() != null && restriction.getDefaultValue().getValueMultiselect() != null) {
      appRestrictionsStringCollection.put(escapedKey, restriction.getDefaultValue().getValueMultiselect()
          .toArray(new String[restriction.getDefaultValue().getValueMultiselect().size()]));
    } else {
      appRestrictionsStringCollection.put(escapedKey, null);
    }
  }

  /**
   * The stored or default Integer is kept boxed, so a missing value stays null rather than
   * becoming 0.
   */
  private void setIntegerValueToMap(String escapedKey, boolean settingsAlreadySet, AppRestrictionsSchemaRestriction restriction) {
    ManagedProperty mp = getManagedPropertyByKey(restriction.getKey());
    if (settingsAlreadySet && (mp != null))
    {
      appRestrictionsInteger.put(escapedKey, mp.getValueInteger());
    } else if (restriction.getDefaultValue() != null) {
      appRestrictionsInteger.put(escapedKey, restriction.getDefaultValue().getValueInteger());
    } else {
      appRestrictionsInteger.put(escapedKey, null);
    }
  }

  private void setChoiceValueToMap(String escapedKey, boolean settingsAlreadySet, AppRestrictionsSchemaRestriction restriction) {
    ManagedProperty mp = getManagedPropertyByKey(restriction.getKey());
    if (settingsAlreadySet && (mp != null))
    {
      appRestrictionsChoice.put(escapedKey, mp.getValueString());
    } else if (restriction.getDefaultValue() != null) {
      appRestrictionsChoice.put(escapedKey, restriction.getDefaultValue().getValueString());
    } else {
      appRestrictionsChoice.put(escapedKey, null);
    }
  }

  /**
   * Same precedence as the other setters, but the last fallback is false rather than null.
   */
  private void setBooleanValueToMap(String escapedKey, boolean settingsAlreadySet, AppRestrictionsSchemaRestriction restriction) {

    ManagedProperty mp = getManagedPropertyByKey(restriction.getKey());
    if (settingsAlreadySet && (mp != null))
    {
      appRestrictionsBoolean.put(escapedKey, mp.getValueBool());
    } else if (restriction.getDefaultValue() != null) {
      appRestrictionsBoolean.put(escapedKey, restriction.getDefaultValue().getValueBool());
    } else {
      appRestrictionsBoolean.put(escapedKey, false);
    }
  }

  /**
   * Collects all non-bundle restrictions of the given list, descending into nested bundles.
   *
   * @param bundle
   * @param relevantRestrictions
   *          The relevant restrictions. Receives every restriction whose type is not bundle
   */
  private void createListForRelevantRestrictionForBundleArray(List<AppRestrictionsSchemaRestriction> bundle,
      List<AppRestrictionsSchemaRestriction> relevantRestrictions) {

    // can be null
    if (bundle == null) {
      // A bundle array without nested restrictions yields an empty list.
      return;
    }

    // Depth-first, preserving schema order; bundle entries themselves are never added, only their
    // non-bundle descendants.
    for (AppRestrictionsSchemaRestriction restriction : bundle) {
      if (APP_RESTRICTIONS_TYPE_BUNDLE.equals(restriction.getRestrictionType())) {
        // depth search
        createListForRelevantRestrictionForBundleArray(restriction.getNestedRestriction(), relevantRestrictions);
      } else {
        // non-bundle restriction found, add to list
        relevantRestrictions.add(restriction);
      }
    }
  }

  /**
   * Sets values for bundleArray
   * 
   * @param relevantRestrictions The list of bundle entries
   * @param key the key
   */
  private void setValuesForBundleArray(List<AppRestrictionsSchemaRestriction> relevantRestrictions, String key) {
    // Each flattened child gets its own escaped key from the shared counter before bundles are
    // built. createAppRestrictionBundleFromRelevantRestrictions looks these keys up in
    // originalKeyToEscapedKey, so this loop must run first.
    for (AppRestrictionsSchemaRestriction singleRestriction : relevantRestrictions) {
      String escapedSingleKey = Utilities.escapeStringForXhtml(singleRestriction.getKey()) + (keyIncrementer++);
      mapEscapedKeyToOriginalKey.put(escapedSingleKey, singleRestriction.getKey());
      originalKeyToEscapedKey.put(singleRestriction.getKey(), escapedSingleKey);
    }

    // add bundles for it
    AppRestrictionBundles appRestrictionBundles = createAppRestrictionBundleFromRelevantRestrictions(relevantRestrictions, key);

    // Stored under the bundle array's escaped key, which getEscapedKey assigned before the
    // children's keys.
    appRestrictionsBundleArray.put(key, appRestrictionBundles);
  }

  /**
   * @param relevantRestrictions The list of bundle entries
   * @param escapedBundleArrayKey The  escapedKey of the bundle array to be able to retrieve the managed property for this bundle array
   * @return An appRestrictionBundle for the list of bundle entries
   */
  protected AppRestrictionBundles createAppRestrictionBundleFromRelevantRestrictions(List<AppRestrictionsSchemaRestriction> relevantRestrictions, String escapedBundleArrayKey) {

    // Starts empty; the bundle list stays empty when no stored property exists for this array.
    AppRestrictionBundles appRestrictionBundles = new AppRestrictionBundles();

    // The escaped array key is translated back to its schema key to find the stored property.
    ManagedProperty mp = getManagedPropertyByKey(mapEscapedKeyToOriginalKey.get(escapedBundleArrayKey));
    if (mp == null)
    {
      return appRestrictionBundles;
    }
    
    // One Bundle per stored array entry. Each gets a fresh random UUID, so the ids change every
    // time the maps are generated.
    for (ManagedPropertyBundle managedPropBundle : mp.getValueBundleArray()) {
      
      Bundle myBundle = new Bundle();
      myBundle.setUuid(UUID.randomUUID().toString());
      myBundle.setBundlevalues(new HashMap<String, BundleValue>());
      
      // Each stored property is matched by schema key against the flattened children. Stored
      // properties with no matching child are dropped, and children missing from an entry get no
      // BundleValue.
      for (ManagedProperty managedProperty : managedPropBundle.getManagedProperty()) {
        for (AppRestrictionsSchemaRestriction singleRestriction : relevantRestrictions) {
          if (singleRestriction.getKey().equals(managedProperty.getKey())) {
            BundleValue bundleValue = new BundleValue();
            // Uses the escaped key assigned in setValuesForBundleArray, so the UI key matches the
            // one in the key maps.
            bundleValue.setKey(originalKeyToEscapedKey.get(singleRestriction.getKey()));
            bundleValue.setType(singleRestriction.getRestrictionType());
            
            // set values according to type
            if (singleRestriction.getRestrictionType().equals(AFWUIAppRestrictionsGenerator.APP_RESTRICTIONS_TYPE_STRING)) {
              bundleValue.setStringValue(managedProperty.getValueString());
            } else if (singleRestriction.getRestrictionType().equals(AFWUIAppRestrictionsGenerator.APP_RESTRICTIONS_TYPE_BOOL)) {
              bundleValue.setBooleanValue(managedProperty.getValueBool());
            } else if (singleRestriction.getRestrictionType().equals(AFWUIAppRestrictionsGenerator.APP_RESTRICTIONS_TYPE_CHOICE)) {
              bundleValue.setStringValue(managedProperty.getValueString());
            } else if (singleRestriction.getRestrictionType().equals(AFWUIAppRestrictionsGenerator.APP_RESTRICTIONS_TYPE_INTEGER)) {
              bundleValue.setIntegerValue(managedProperty.getValueInteger());
            } else if (singleRestriction.getRestrictionType().equals(AFWUIAppRestrictionsGenerator.APP_RESTRICTIONS_TYPE_MULTISELECT)) {
              bundleValue.setCollectionValue(managedProperty.getValueStringArray().toArray(
                  new String[managedProperty.getValueStringArray().size()]));
            } else if (singleRestriction.getRestrictionType().equals(AFWUIAppRestrictionsGenerator.APP_RESTRICTIONS_TYPE_HIDDEN)) {
              // Inside a bundle array, a hidden value comes from the stored entry, unlike a
              // top-level hidden value, which always uses the schema default.
              bundleValue.setStringValue(managedProperty.getValueString());
            }
  
            // add bundlevalue to bundle
            String escapedSingleRestrictionKey = originalKeyToEscapedKey.get(singleRestriction.getKey());
            myBundle.getBundlevalues().put(escapedSingleRestrictionKey, bundleValue);
          }
        }
      }
      // Bundles are appended in the order of the stored array entries.
      appRestrictionBundles.getMapBundles().add(myBundle);
    }

    return appRestrictionBundles;
  }

  /**
   * Creates one default bundle for the entries of a bundleArray and returns it.
   *
   * @param restriction
   *          This bundle array restriction
   * @param originalKeyToEscaped
   *          the map to translate original keys to escaped keys
   * @return The default bundle, or null if the bundle array has no relevant restrictions
   */
  public Bundle createDefaultBundleForArray(AppRestrictionsSchemaRestriction restriction, Map<String, String> originalKeyToEscaped) {

    // create list of relevant restrictions to handle
    List<AppRestrictionsSchemaRestriction> relevantRestrictions = new ArrayList<AppRestrictionsSchemaRestriction>();
    // Escaped keys come from the parameter map, not from the fields, so this method does not
    // depend on a prior generateMapsForUI call.
    createListForRelevantRestrictionForBundleArray(restriction.getNestedRestriction(), relevantRestrictions);
    if (relevantRestrictions.isEmpty()) {
      // Returns null when the array has no non-bundle descendants, for instance when it has no
      // nested restrictions at all.
      return null;
    }

    Bundle myBundle = new Bundle();
    myBundle.setUuid(UUID.randomUUID().toString());
    myBundle.setBundlevalues(new HashMap<String, BundleValue>());

    // Each flattened child gets its schema default. A missing default gives null, except for bool,
    // which gets false; other types get only key and type.
    for (AppRestrictionsSchemaRestriction singleRestriction : relevantRestrictions) {
      BundleValue bundleValue = new BundleValue();
      bundleValue.setKey(originalKeyToEscaped.get(singleRestriction.getKey()));
      bundleValue.setType(singleRestriction.getRestrictionType());

      // set values according to type
      if (singleRestriction.getRestrictionType().equals(AFWUIAppRestrictionsGenerator.APP_RESTRICTIONS_TYPE_STRING)) {
        if (singleRestriction.getDefaultValue() != null) {
          bundleValue.setStringValue(singleRestriction.getDefaultValue().getValueString());
        } else {
          bundleValue.setStringValue(null);
        }
      } else if (singleRestriction.getRestrictionType().equals(AFWUIAppRestrictionsGenerator.APP_RESTRICTIONS_TYPE_BOOL)) {
        if (singleRestriction.getDefaultValue() != null) {
          bundleValue.setBooleanValue(singleRestriction.getDefaultValue().getValueBool());
        } else {
          // set to default false for bool restrictions if the default value is not contained in Android Schema
          bundleValue.setBooleanValue(false);
        }
      } else if (singleRestriction.getRestrictionType().equals(AFWUIAppRestrictionsGenerator.APP_RESTRICTIONS_TYPE_CHOICE)) {
        if (singleRestriction.getDefaultValue() != null) {
          bundleValue.setStringValue(singleRestriction.getDefaultValue().getValueString());
        } else {
          bundleValue.setStringValue(null);
        }
      } else if (singleRestriction.getRestrictionType().equals(AFWUIAppRestrictionsGenerator.APP_RESTRICTIONS_TYPE_INTEGER)) {
        if (singleRestriction.getDefaultValue() != null) {
          bundleValue.setIntegerValue(singleRestriction.getDefaultValue().getValueInteger());
        } else {
          bundleValue.setIntegerValue(null);
        }
      } else if (singleRestriction.getRestrictionType().equals(AFWUIAppRestrictionsGenerator.APP_RESTRICTIONS_TYPE_MULTISELECT)) {
        // may not be null if restriction is set correctly by developer
        if (singleRestriction.getDefaultValue() != null) {
          // The default multiselect list is copied into a fresh String[].
          bundleValue.setCollectionValue(singleRestriction.getDefaultValue().getValueMultiselect()
              .toArray(new String[singleRestriction.getDefaultValue().getValueMultiselect().size()]));
        } else {
          bundleValue.setCollectionValue(null);
        }
      } else if (singleRestriction.getRestrictionType().equals(AFWUIAppRestrictionsGenerator.APP_RESTRICTIONS_TYPE_HIDDEN)) {
        // may not be null if restriction is set correctly by developer
        if (singleRestriction.getDefaultValue() != null) {
          bundleValue.setStringValue(singleRestriction.getDefaultValue().getValueString());
        } else {
          bundleValue.setStringValue(null);
        }
      }

      // add bundlevalue to bundle
      myBundle.getBundlevalues().put(originalKeyToEscaped.get(singleRestriction.getKey()), bundleValue);
    }

    // The bundle has a new random UUID and one value per flattened child, keyed by escaped key.
    return myBundle;
  }
}
