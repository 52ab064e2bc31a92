package com.dalvavio.mobilecontrol.server.commons.thirdpartyenrollment;

import com.dalvavio.mobilecontrol.server.commons.tools.JacksonObjectMapperTools;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * An SMC data JSON document (see SmcDataJson) that is embedded as it is, as a JSON object, into
 * another JSON document; unreadable JSON fails when the outer document is written.
 */
public class SmcDataValue {

   /**
    * The bytes are kept as passed, without a copy, and getJson returns this same array.
    */
   private final byte[] json;

   public SmcDataValue( byte[] json ) {
      this.json = json;
   }

   /**
    * Accepts any JSON value; the content is not checked against SmcDataJson.
    */
   @JsonCreator
   static SmcDataValue fromJsonNode( JsonNode node ) {
      // The node is written out again, so the whitespace and layout of the input are not kept.
      return new SmcDataValue( node.toString().getBytes( StandardCharsets.UTF_8 ) );
   }

   @JsonValue
   JsonNode toJsonNode() throws IOException {
      // Parsed again on every write; bytes that are not valid JSON throw IOException here.
      return JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue( json, JsonNode.class );
   }

   public byte[] getJson() {
      return json;
   }
}
