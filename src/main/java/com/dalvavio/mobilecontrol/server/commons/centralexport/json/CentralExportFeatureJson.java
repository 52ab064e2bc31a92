/*
 * Pairs a feature code with a date. Both are kept as plain Strings with no parsing or format
 * check, so any text, including null, is stored as given. The no-argument constructor and setters
 * allow bean-style creation.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport.json;

public class CentralExportFeatureJson
{
    private String featureCode;
    private String date;

    public CentralExportFeatureJson()
    {
    }

    public CentralExportFeatureJson(final String featureCode, final String date)
    {
        this.featureCode = featureCode;
        this.date = date;
    }

    public String getFeatureCode()
    {
        return featureCode;
    }

    public void setFeatureCode(final String featureCode)
    {
        this.featureCode = featureCode;
    }

    public String getDate()
    {
        return date;
    }

    public void setDate(final String date)
    {
        this.date = date;
    }
}
