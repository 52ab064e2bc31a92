/*
 * Builds an export record for a single SSP text template from its stored entity. The static
 * factory copies the name and type, assigns a fresh random uuid and keeps the entity id as
 * sourceId. The stored byte[] text is turned into a String by a DecryptFunction that the caller
 * passes in. Jackson reads and writes the record through its getters and setters.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport.json.setup;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.exception.DecryptionException;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasName;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspTextTemplate;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspTextTemplateType;
import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;

import java.util.UUID;

/**
 * Jackson skips JSON fields that have no matching property when reading, so older or newer exports
 * still load.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CentralExportSspTextTemplateJSON implements HasName {
    private String name;

    private SspTextTemplateType sspTextTemplateType;

    private String textdata;

    private Long sourceId;
    private String uuid;


    /**
     * Each call makes a new random uuid, so exporting the same template twice gives two different
     * uuids but the same sourceId. If decryptFnct throws DecryptionException, the exception passes
     * straight to the caller and no record is returned.
     */
    public static CentralExportSspTextTemplateJSON fromEntity(SspTextTemplate sspTextTemplate, CentralExportSspTextTemplateJSON.DecryptFunction decryptFnct)
            throws DecryptionException {
        CentralExportSspTextTemplateJSON textTemplateJSON = new CentralExportSspTextTemplateJSON();
        textTemplateJSON.setUuid(UUID.randomUUID().toString());
        textTemplateJSON.setSourceId(sspTextTemplate.getSspTextTemplateId());
        textTemplateJSON.setName(sspTextTemplate.getName());
        textTemplateJSON.setSspTextTemplateType(sspTextTemplate.getSspTextTemplateType());
        // The converter is called once per template on the raw stored bytes, and only its String
        // result is kept.
        textTemplateJSON.setTextdata(decryptFnct.apply(sspTextTemplate.getTextdata()));
        return textTemplateJSON;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        this.name = name;
    }

    public SspTextTemplateType getSspTextTemplateType() {
        return sspTextTemplateType;
    }

    public void setSspTextTemplateType(SspTextTemplateType sspTextTemplateType) {
        this.sspTextTemplateType = sspTextTemplateType;
    }

    public String getTextdata() {
        return textdata;
    }

    public void setTextdata(String textdata) {
        this.textdata = textdata;
    }

    public Long getSourceId() {
        return sourceId;
    }

    public void setSourceId(Long sourceId) {
        this.sourceId = sourceId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public String toString() {
        // The name goes through the AdditionalStringUtils helper before it is printed, and
        // textdata is left out of the string entirely.
        return "CentralExportSspTextTemplateJSON [name=" + AdditionalStringUtils.obfuscate(name) + ", sspTextTemplateType=" + sspTextTemplateType +
                ", sourceId=" + sourceId + ", uuid=" + uuid + "]";
    }

    @FunctionalInterface
    public interface DecryptFunction {
        String apply(byte[] data) throws DecryptionException;
    }
}
