/*
 * Backs an admin screen that edits one macOS web content filter payload, held in
 * tmpWebContentFilter, along with its vendor configuration as a sorted list of key/value rows.
 * Call init() before prepareEdit(), because prepareEdit() appends to the list that init() creates.
 * The on* handlers drive a small dialog through shared state: a visibility flag, an add-or-edit
 * flag, and the key and value being typed. onSave() turns the rows back into a map on the filter,
 * stores the filter in mobileConfig, and reloads its payloads.
 */
package com.dalvavio.mobilecontrol.server.adminui.profiles.macos.payloads;

import com.dalvavio.mobilecontrol.server.adminui.profiles.macos.MacOsPolicyUtils;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsMobileConfig;
import com.dalvavio.mobilecontrol.server.commons.platformconfig.macosmobileconfig.MacOsWebContentFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.application.FacesMessage;

import org.apache.commons.collections4.CollectionUtils;
import org.jboss.logging.Logger;

public class WebContentFilterPayload {

  private static Logger LOGGER = Logger.getLogger(WebContentFilterPayload.class);

  protected MacOsMobileConfig mobileConfig;

  /**
   * Working copy edited by the screen; onSave() puts this same instance into mobileConfig rather
   * than a copy.
   */
  protected MacOsWebContentFilter tmpWebContentFilter;

  /**
   * Null until init() runs; stays sorted after prepareEdit() and after each add.
   */
  protected List<MacOsWebContentFilterCustomVendorConfigData> vendorConfigData;

  protected boolean showVendorConfigData;

  /**
   * True while the dialog adds a new row and false while it edits an existing one;
   * onApplyVendorConfigData() branches on it.
   */
  protected boolean addNewVendorConfigDataData;

  protected String vendorConfigDataKey;

  protected String vendorConfigDataValue;

  public WebContentFilterPayload( MacOsMobileConfig mobileConfig, MacOsWebContentFilter tmpWebContentFilter ) {

    this.mobileConfig = mobileConfig;
    this.tmpWebContentFilter = tmpWebContentFilter;
  }

  public void init() {

    this.vendorConfigData = new ArrayList<>();
  }

  /**
   * Appends one row per map entry without clearing the list first, so calling it twice lists every
   * entry twice. A null map leaves the list empty.
   */
  public void prepareEdit() {

    if( tmpWebContentFilter.getVendorConfigParams() != null ) {

      for( String key : tmpWebContentFilter.getVendorConfigParams().keySet() ) {

        MacOsWebContentFilterCustomVendorConfigData data = new MacOsWebContentFilterCustomVendorConfigData();
        data.setKey( key );
        data.setValue( tmpWebContentFilter.getVendorConfigParams().get( key ) );
        vendorConfigData.add( data );
      }
      Collections.sort( vendorConfigData );
    }
  }

  /**
   * Clears the inputs to empty strings so the dialog opens blank in add mode.
   */
  public void onAddNewVendorConfigData() {

    LOGGER.debug( "onAddNewVendorConfigData()" );

    this.showVendorConfigData = true;

    setAddNewVendorConfigDataData( true );

    this.vendorConfigDataKey = "";

    this.vendorConfigDataValue = "";

  }

  /**
   * Closes the dialog without touching the rows.
   */
  public void onCancelVendorConfigData() {

    LOGGER.debug( "onCancelVendorConfigData()" );

    this.showVendorConfigData = false;
    this.vendorConfigDataKey = null;
    this.vendorConfigDataValue = null;
  }

  public void onEditVendorConfigData( String propertyKey ) {

    LOGGER.debug( "onEditVendorConfigData()" );

    this.showVendorConfigData = true;

    setAddNewVendorConfigDataData( false );

    // Matches keys case-insensitively and keeps the first hit. If no row matches, the key and
    // value fields keep whatever they held before.
    for( MacOsWebContentFilterCustomVendorConfigData data : vendorConfigData )
      if( propertyKey.equalsIgnoreCase( data.getKey() ) ) {
        this.vendorConfigDataKey = data.getKey();
        this.vendorConfigDataValue = data.getValue();
        return;
      }

  }

  public void onApplyVendorConfigData() {

    LOGGER.debug( "onApplyVendorConfigData()" );

    // Whether this counts as a duplicate depends on how the row class defines equality. It is only
    // checked in add mode; edits skip it.
    boolean duplicate =
        vendorConfigData.contains( new MacOsWebContentFilterCustomVendorConfigData( vendorConfigDataKey, vendorConfigDataValue ) )
            && isAddNewVendorConfigDataData();

    if( duplicate )
      Utilities.addErrorToComponent( "macOsPolicyForm:macOsPolicyWebContentFilterCustomDataKey", "propertykey_duplicate",
                                     "propertykey_duplicate", FacesMessage.SEVERITY_ERROR );
    else {

      // The list is sorted again after an add so the table keeps its order. Edits change only a
      // value, so they need no new sort.
      if( isAddNewVendorConfigDataData() ) {

        // add new data
        this.vendorConfigData.add( new MacOsWebContentFilterCustomVendorConfigData( vendorConfigDataKey, vendorConfigDataValue ) );
        Collections.sort( vendorConfigData );
      } else {
        // edit existing data
        for( MacOsWebContentFilterCustomVendorConfigData data : this.vendorConfigData ) {
          // The row to edit is found by a case-insensitive key match. If nothing matches, no value
          // changes, yet the dialog still closes below.
          if( this.vendorConfigDataKey.equalsIgnoreCase( data.getKey() ) ) {
            data.setValue( this.vendorConfigDataValue );
            break;
          }
        }
      }

      this.showVendorConfigData = false;
      this.vendorConfigDataKey = null;
      this.vendorConfigDataValue = null;

    }
  }

  public void onRemoveVendorConfigData( String propertyKey ) {

    LOGGER.debug( "onRemoveCustomData()" );

    // The probe row carries an empty value, so a row is removed only if the row class's equality
    // matches on the key alone.
    this.vendorConfigData.remove( new MacOsWebContentFilterCustomVendorConfigData( propertyKey, "" ) );
    this.vendorConfigDataKey = null;

  }

  public void onSave( boolean modifyPayload ) {

    LOGGER.debug( "onSave()" );

    // Rows whose keys are equal overwrite each other here, so the last one wins, and the HashMap
    // drops the sorted order.
    Map<String, String> customDataMap = new HashMap<>();

    for( MacOsWebContentFilterCustomVendorConfigData data : this.vendorConfigData )
      customDataMap.put( data.getKey(), data.getValue() );

    this.tmpWebContentFilter.setVendorConfigParams( customDataMap );

    if( modifyPayload ) {
      List<MacOsWebContentFilter> webContentFilterList = this.mobileConfig.getWebContentFilters();
      for( int i = 0; i < webContentFilterList.size(); i++ ) {

        // The stored filter is replaced by matching its payload UUID. If none matches, the list is
        // unchanged, but the description and reload below still run.
        if( webContentFilterList.get( i ).getPayloadUUID().equals( this.tmpWebContentFilter.getPayloadUUID() ) ) {
          // replace the stored filter with the edited one
          webContentFilterList.set( i, this.tmpWebContentFilter );

          break;
        }
      }
    } else {
      this.mobileConfig.addWebContentFilter( this.tmpWebContentFilter );
    }

    // Runs after the filter is stored; the list holds this same object, so the new description
    // shows there too.
    MacOsPolicyUtils.setDescriptionForWebContentFilterConfig( tmpWebContentFilter );

    // Called last so the reload sees the updated filter list.
    mobileConfig.loadPayloads();

  }

  public static void removeWebContentFilter( MacOsMobileConfig mobileConfig, String payloadUuid ) {

    // After the loop, the index points at the first filter with a matching UUID, or equals the
    // list size if none matched. For example, with three filters and no match it ends at 3, which
    // fails the bounds test below, so nothing is removed.
    int webcontentFilterToRemove = 0;
    for( MacOsWebContentFilter webContentFilter : mobileConfig.getWebContentFilters() ) {
      if( webContentFilter.getPayloadUUID().equals( payloadUuid ) )
        break;
      webcontentFilterToRemove++;
    }
    // The emptiness check also covers an empty list, where the index stays 0.
    if( CollectionUtils.isNotEmpty( mobileConfig.getWebContentFilters() )
        && webcontentFilterToRemove < mobileConfig.getWebContentFilters().size() )
      mobileConfig.removeWebContentFilter( mobileConfig.getWebContentFilters().get( webcontentFilterToRemove ) );

  }

  /**
   * @return the tmpWebContentFilter
   */
  public MacOsWebContentFilter getTmpWebContentFilter() {

    return this.tmpWebContentFilter;
  }

  /**
   * @param tmpWebContentFilter the tmpWebContentFilter to set
   */
  public void setTmpWebContentFilter( MacOsWebContentFilter tmpWebContentFilter ) {

    this.tmpWebContentFilter = tmpWebContentFilter;
  }

  /**
   * @return the vendorConfigData
   */
  public List<MacOsWebContentFilterCustomVendorConfigData> getVendorConfigData() {

    return this.vendorConfigData;
  }

  /**
   * @param vendorConfigData the vendorConfigData to set
   */
  public void setVendorConfigData( List<MacOsWebContentFilterCustomVendorConfigData> vendorConfigData ) {

    this.vendorConfigData = vendorConfigData;
  }

  /**
   * @return the showVendorConfigData
   */
  public boolean isShowVendorConfigData() {

    return this.showVendorConfigData;
  }

  /**
   * @param showVendorConfigData the showVendorConfigData to set
   */

  public void setShowVendorConfigData( boolean showVendorConfigData ) {

    this.showVendorConfigData = showVendorConfigData;
  }

  /**
   * @return the vendorConfigDataKey
   */
  public String getVendorConfigDataKey() {

    return this.vendorConfigDataKey;
  }

  /**
   * @param vendorConfigDataKey the vendorConfigDataKey to set
   */
  public void setVendorConfigDataKey( String vendorConfigDataKey ) {

    this.vendorConfigDataKey = vendorConfigDataKey;
  }

  /**
   * @return the vendorConfigDataValue
   */
  public String getVendorConfigDataValue() {

    return this.vendorConfigDataValue;
  }

  /**
   * @param vendorConfigDataValue the vendorConfigDataValue to set
   */
  public void setVendorConfigDataValue( String vendorConfigDataValue ) {

    this.vendorConfigDataValue = vendorConfigDataValue;
  }

  /**
   * @return the addNewVendorConfigDataData
   */
  public boolean isAddNewVendorConfigDataData() {

    return this.addNewVendorConfigDataData;
  }

  /**
   * @param addNewVendorConfigDataData the addNewVendorConfigDataData to set
   */
  public void setAddNewVendorConfigDataData( boolean addNewVendorConfigDataData ) {

    this.addNewVendorConfigDataData = addNewVendorConfigDataData;
  }

}
