package com.dalvavio.mobilecontrol.server.commons.tools;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.type.CollectionType;
import com.fasterxml.jackson.databind.type.MapType;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.json.JsonObjectBuilder;
import javax.json.JsonValue;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Class for Tools regarding JSON parsing etc
 */
public final class JSONTools
{
    /**
     * Private to make this class static
     */
    private JSONTools()
    {
        // only static content in this class
    }

    /*
     * privates
     * **************************************************************************************************************** *****
     */
    private static final Logger LOGGER = Logger.getLogger( JSONTools.class );

    /*
     * public methods
     * **************************************************************************************************************** *****
     */
    /**
     * Method for java object conversion to json string representation
     * 
     * @param object
     * @return null in case of any error; string value otherwise
     */
    @SuppressWarnings("checkstyle:IllegalCatch")
    public static String toJsonString( Object object )
    {
        try
        {
            return JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.writeValueAsString( object );
        }
        catch( Exception e )
        {
            // Errors are logged and null is returned, so callers must check for null rather than
            // catch an exception.
            LOGGER.error( "could not write object + \"" + object + "\" to json string. " + e.getMessage() );
            LOGGER.debug( e );
            return null;
        }

    }

    /**
     * Method for java object conversion to base64 encoded json string representation
     * 
     */
    public static String toJsonStringB64( Object object )
    {
        // If serialization fails, toJsonAsByteArray returns null; commons-codec returns null for
        // null input, so this method returns null as well.
        return Base64.encodeBase64String( toJsonAsByteArray( object ) );
    }

    /**
     * Method for java object conversion to bytes
     * 
     * @param object
     * @return null in case of any error; byte array otherwise
     */
    @SuppressWarnings("checkstyle:IllegalCatch")
    public static byte []toJsonAsByteArray( Object object )
    {
        try
        {
            return JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.writeValueAsBytes( object );
        }
        catch( Exception e )
        {
            LOGGER.error( "could not write object + \"" + object + "\" to json byte array. " + e.getMessage() );
            LOGGER.debug( e );
            return null;
        }

    }

    /**
     * Method for conversion of a base64 encoded json string to java object
     * 
     */
    public static <T> T fromJsonB64( String data, Class<T> type )
    {
        // A blank string returns null before decoding. Characters outside the Base64 alphabet are
        // ignored by the decoder, so invalid input usually fails later, in the JSON parsing.
        if( StringUtils.isBlank( data ) )
        {
            return null;
        }
        byte []json = Base64.decodeBase64( data );
        return fromJson( json, type );
    }

    /**
     * Method for conversion of a given json string to java object is possible
     * 
     * @param data -
     *            json string
     * @param type -
     *            java class, in which json string has to be written
     * @return a typed object or null
     */
    @SuppressWarnings("checkstyle:IllegalCatch")
    public static <T> T fromJson( String data, Class<T> type )
    {
        // Blank input, including whitespace only, returns null without calling the parser or
        // logging.
        if( StringUtils.isBlank( data ) )
        {
            return null;
        }

        try
        {
            return JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue( data, type );
        }
        catch( Exception e )
        {
            LOGGER.error( "could not parse given json data to " + type + " object. " + e.getMessage() );
            LOGGER.debug( e );
            return null;
        }

    }

    /**
     * Method for conversion of a given json string to java object is possible
     * 
     * @param data -
     *            json string
     * @param type -
     *            java class, in which json string has to be written
     * @return a typed object or null
     */
    @SuppressWarnings("checkstyle:IllegalCatch")
    public static <T> T fromJson( byte []data, Class<T> type )
    {
        // Both a null array and an empty array return null without logging.
        if( ArrayUtils.isEmpty( data ) )
        {
            return null;
        }

        try
        {
            return JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue( data, type );
        }
        catch( Exception e )
        {
            LOGGER.error( "could not parse given json data to " + type + " object. " + e.getMessage() );
            LOGGER.debug( e );
            return null;
        }

    }

    /**
     * Returns the json object from input stream.
     * 
     * @param in
     * @param type
     * @return
     */
    @SuppressWarnings("checkstyle:IllegalCatch")
    public static <T> T fromJson( InputStream in, Class<T> type )
    {

        // Unlike the string and byte overloads, there is no empty check here; an empty or null
        // stream goes to Jackson and comes back as a logged error and null. The stream is not
        // closed by this method.
        try
        {
            return JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue( in, type );
        }
        catch( Exception e )
        {
            LOGGER.error( "could not read json object (type: " + type + ") from input stream. " + e.getMessage() );
            LOGGER.debug( e );
            return null;
        }
    }

    /**
     * Method for conversion of a given json string to java map is possible
     * 
     * @param data -
     *            json string
     * @param keyClass -
     *            key class
     * @param valueClass -
     *            value class
     * @return HashMap, which should not be null
     */
    @SuppressWarnings("checkstyle:IllegalCatch")
    public static <T, Y> Map<T, Y> mapFromJson( String data, Class<T> keyClass, Class<Y> valueClass )
    {
        if( StringUtils.isBlank( data ) )
        {
            // A blank string returns an empty, mutable map instead of null, so callers can iterate
            // without a null check.
            return new HashMap<T, Y>();
        }

        try
        {
            // The map type is built at runtime because type erasure would otherwise make Jackson
            // use LinkedHashMap with untyped values. The concrete class returned is the one
            // Jackson chooses, not necessarily HashMap.
            MapType type = TypeFactory.defaultInstance().constructMapType( Map.class, keyClass, valueClass );

            final Map<T, Y> map = JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue( data, type );

            return map;
        }
        catch( Exception e )
        {
            LOGGER.error( "could not parse given json data to map object. " + e.getMessage() );
            LOGGER.debug( e );
            // On a parse error the input is not rethrown; callers cannot tell an empty map in the
            // input from a failure.
            return new HashMap<T, Y>();
        }
    }

    /**
     * Method for conversion of a given json string to java map is possible
     * 
     * @param data -
     *            json string
     * @param keyClass -
     *            key class
     * @param valueClass -
     *            value class
     * @return HashMap, which should not be null
     */
    @SuppressWarnings("checkstyle:IllegalCatch")
    public static <T, Y> Map<T, Y> mapFromJson( byte []data, Class<T> keyClass, Class<Y> valueClass )
    {
        if( ArrayUtils.isEmpty( data ) )
        {
            return new HashMap<T, Y>();
        }

        try
        {
            MapType type = TypeFactory.defaultInstance().constructMapType( Map.class, keyClass, valueClass );

            final Map<T, Y> map = JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue( data, type );
            return map;
        }
        catch( Exception e )
        {
            LOGGER.error( "could not parse given json data to map object. " + e.getMessage() );
            LOGGER.debug( e );
            return new HashMap<T, Y>();
        }
    }

    /**
     * Method for conversion of a given json string to a typed value is possible. This method is used for nested
     * java-collection-types
     * 
     * @param data -
     *            json string
     * @param typeReference -
     *            the nested type
     * @param defaultValue -
     *            the value to return in case of blank/empty input data and/or any json parsing error
     * @return the nested type or the given default value
     */
    @SuppressWarnings( {
            "rawtypes", "unchecked", "checkstyle:IllegalCatch" } )
    public static <T> T fromJson( String data, TypeReference<T> typeReference, T defaultValue )
    {
        // Blank input and parse errors both return defaultValue, which may itself be null.
        if( StringUtils.isBlank( data ) )
        {
            return defaultValue;
        }

        try
        {
            return JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue( data, typeReference );
        }
        catch( Exception e )
        {
            LOGGER.error( "could not parse given json data to object. " + e.getMessage() );
            LOGGER.debug( e );
            return defaultValue;
        }
    }

    /**
     * Method for conversion of a given json string to java list is possible
     * 
     * @param data -
     *            json string
     * @param elementClass -
     *            class of list element
     * @return ArrayList, which should not be null
     */
    @SuppressWarnings("checkstyle:IllegalCatch")
    public static <T> List<T> listFromJson( String data, Class<T> elementClass )
    {
        if( StringUtils.isBlank( data ) )
        {
            return new ArrayList<T>();
        }

        try
        {
            // Without the element class, Jackson would deserialize the elements as generic maps
            // instead of instances of elementClass.
            CollectionType type = TypeFactory.defaultInstance().constructCollectionType( List.class, elementClass );

            return JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readValue( data, type );
        }
        catch( Exception e )
        {
            LOGGER.error( "could not parse given json data to list object. " + e.getMessage() );
            LOGGER.debug( e );
            return new ArrayList<T>();
        }
    }

    /**
     * Checks if given String is a valid JSON String.
     * 
     * @param jsonInString
     * @return true if json String is valid
     */
    @SuppressWarnings("checkstyle:IllegalCatch")
    public static boolean isJsonValid( String jsonInString )
    {
        try
        {
            // Only the syntax is checked; any well-formed JSON value, such as "1", counts as
            // valid. Null input throws and is reported as not valid.
            JacksonObjectMapperTools.OBJECT_MAPPER_UNCONFIGURED.readTree( jsonInString );
        }
        catch( Exception e )
        {
            LOGGER.debug( "given String is not a valid json. " + e.getMessage() );
            return false;
        }
        return true;
    }

    /**
     * Add given String value to given ObjectBuilder for given key. If value is null or "", json NULL value will be
     * filled to prevent illegal json.
     * 
     * @param ob
     * @param key
     * @param value
     */
    public static void addValueOrNull( JsonObjectBuilder ob, String key, String value )
    {
        // Blank covers null, "" and whitespace only, so "  " is written as JSON null as well.
        if( StringUtils.isBlank( value ) )
        {
            ob.add( key, JsonValue.NULL );
        }
        else
        {
            ob.add( key, value );
        }
    }

    /**
     * Reads Fields of given class and collects the json property fields
     * 
     * @param clazz the class to analyze
     * @return a string list of json property fields
     */
    public static List<String> getAnnotatedPropertyFields( Class<?> clazz )
    {
        List<String> returnList = new ArrayList<String>();

        // getDeclaredFields reads only this class's own fields, not inherited ones. It is called
        // again on each pass, which copies the array every time.
        for( int i = 0; i < clazz.getDeclaredFields().length; i++ )
        {
            Field field = clazz.getDeclaredFields()[i];
            if( field.isAnnotationPresent( JsonProperty.class ) )
            {
                JsonProperty annotation = field.getAnnotation( JsonProperty.class );
                String jsonPropertyValue = annotation.value();

                // A JsonProperty without an explicit name has an empty value and is left out, even
                // though Jackson would then use the field name.
                if( StringUtils.isNotEmpty( jsonPropertyValue ) )
                {
                    returnList.add( jsonPropertyValue );
                }
            }
        }
        return returnList;
    }
}
