/*
 * Exports an SSP text template with its stored bytes decrypted to plain text through a function
 * the caller supplies. fromEntity copies source id, name and type and decrypts the text. The
 * source id is what the SSP group configuration export compares post-install text and terms of use
 * ids against to find this template's uuid, which fromEntity itself leaves unset.
 */
package com.dalvavio.mobilecontrol.server.commons.centralexport;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.dalvavio.mobilecontrol.server.commons.exception.DecryptionException;
import com.dalvavio.mobilecontrol.server.commons.jpa.HasName;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspTextTemplate;
import com.dalvavio.mobilecontrol.server.commons.sspgroupconfig.SspTextTemplateType;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CentralExportSspTextTemplateJSON implements HasName {

    /**
     * Lets the caller pass decryption as a lambda that may throw the checked DecryptionException,
     * which java.util.function.Function cannot declare.
     */
    @FunctionalInterface
    public interface DecryptFunction {
        String apply(byte[] bytes) throws DecryptionException;
    }

    /**
     * If decryption throws, the DecryptionException propagates and no bean is returned.
     */
    public static CentralExportSspTextTemplateJSON fromEntity(SspTextTemplate sspTextTemplate,
                                                              DecryptFunction decryptFnct) throws DecryptionException {
        CentralExportSspTextTemplateJSON textTemplateJSON = new CentralExportSspTextTemplateJSON();

        textTemplateJSON.setSourceId(sspTextTemplate.getSspTextTemplateId());
        textTemplateJSON.setName(sspTextTemplate.getName());
        textTemplateJSON.setSspTextTemplateType(sspTextTemplate.getSspTextTemplateType());
        // The export carries the decrypted text, not the stored bytes.
        textTemplateJSON.setTextdata(decryptFnct.apply(sspTextTemplate.getTextdata()));

        return textTemplateJSON;
    }


    private String name;
    private SspTextTemplateType sspTextTemplateType;
    private String textdata;

    /**
     * Set from getSspTextTemplateId so enrollment configuration lookups can find this template.
     */
    private Long sourceId;
    private String uuid;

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
}
