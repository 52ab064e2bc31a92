/*
 * Response body carrying a list of AssetJson entries on top of the shared status, error number and
 * paging tokens from Response. toString reports how many assets there are but not their contents.
 */
package com.dalvavio.mobilecontrol.server.commons.applevpp.json.response;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.applevpp.json.entities.AssetJson;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AssetsResponse extends Response {

    private List<AssetJson> assets;

    public void setAssets( List<AssetJson> assets ) {
        this.assets = assets;
    }

    public List<AssetJson> getAssets() {
        return assets;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append( "Apple VPP AssetsResponse [" );
        // A null assets list prints as #assets=0, the same as an empty list, so this string cannot
        // tell them apart.
        sb.append( "#assets=" + ( getAssets() != null ? getAssets().size() : 0 ) );
        sb.append( ", status=" + getStatus() );
        sb.append( ", errorNumber=" + getErrorNumber() );
        sb.append( "]" );
        return sb.toString();
    }
}
