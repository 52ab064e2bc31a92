/*
 * Builds the device-facing view of a stored user attestation: the expiry instant as a UTC
 * timestamp string, the result, the caption, question and option message keys, and a map giving
 * each of those keys its text. Texts come from the requested locale's messages and fall back, key
 * by key, to the English messages.
 */
package com.dalvavio.mobilecontrol.server.clientapi.webinterface.userattestation;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.dalvavio.mobilecontrol.server.commons.userattestation.UserAttestationEntity;
import lombok.Getter;
import lombok.Setter;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@SuppressWarnings( "WeakerAccess" )
@Getter
@Setter
public class UserAttestationResponse
{
  @JsonProperty( required = true, value = "expires-at")
  private String expiresAtTimestamp;

  @JsonProperty( required = false, value = "result")
  private String result;

  @JsonProperty( required = true, value = "caption")
  private String captionMessageKey;

  @JsonProperty( required = true, value = "question")
  private String questionMessageKey;

  @JsonProperty( required = false, value = "options")
  private List<String> optionMessageKeys;

  @JsonProperty( required = true, value = "messages")
  private Map<String,String> messages;

  public static UserAttestationResponse fromUserAttestationEntiy( final UserAttestationEntity uae, final String locale )
  {
    final UserAttestationResponse response = new UserAttestationResponse();
    // Epoch millis become an ISO-8601 string with a Z offset and no zone suffix; for example 0
    // gives 1970-01-01T00:00Z, because zero seconds are left out.
    response.setExpiresAtTimestamp( ZonedDateTime.ofInstant( Instant.ofEpochMilli( uae.getExpiresAtEpochMillis() ), ZoneOffset.UTC ).toString() );
    response.setResult( uae.getResult() );
    response.setCaptionMessageKey( uae.getPayload().getCaptionMessageKey() );
    response.setQuestionMessageKey( uae.getPayload().getQuestionMessageKey() );
    response.setOptionMessageKeys( uae.getPayload().getOptionMessageKeys() );

    // Both lookups match the language tag string exactly, with English keyed as "en"; a map is
    // null when the payload has no entry for that tag.
    final Map<String,String> desiredMessages = uae.getPayload().getMessages().get( locale );
    final Map<String,String> defaultMessages = uae.getPayload().getMessages().get( Locale.ENGLISH.toLanguageTag() );

    final Map<String, String> messages = new HashMap<>();
    messages.put( response.getCaptionMessageKey(), getDesiredOrDefault( response.getCaptionMessageKey(), desiredMessages, defaultMessages ) );
    messages.put( response.getQuestionMessageKey(), getDesiredOrDefault( response.getQuestionMessageKey(), desiredMessages, defaultMessages ) );

    // Without option keys, the map holds only the caption and question entries.
    if( uae.getPayload().getOptionMessageKeys() != null )
    {
      for( final String opt : uae.getPayload().getOptionMessageKeys() )
      {
        messages.put( opt, getDesiredOrDefault( opt, desiredMessages, defaultMessages ) );
      }
    }
    response.setMessages( messages );

    return response;
  }

  /**
   * A desired entry wins whenever its key is present, even if its value is null; e.g. desired
   * {cap=Titel} with defaults {cap=Title, q=Question} gives Titel for cap and Question for q.
   */
  static String getDesiredOrDefault( final String key, final Map<String,String> desired, final Map<String,String> defaults )
  {
    return desired != null && desired.containsKey( key ) ? desired.get( key ) : defaults.get( key );
  }
}
