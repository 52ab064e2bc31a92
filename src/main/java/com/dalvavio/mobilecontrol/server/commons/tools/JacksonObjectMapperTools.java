/*
 * Provides shared Jackson ObjectMapper instances whose configuration is fixed once they are built.
 * Each public constant is an ObjectMapperDecorator, a subclass that overrides setConfig,
 * configOverride and the configure overloads to throw IllegalCallerException. The features a
 * mapper needs are passed to the decorator's constructor as DeserializationFeatureDTO pairs and
 * applied there through the superclass. Every setting is therefore in place before the instance is
 * published as a static final field. A mapper with different settings means adding a new constant
 * here rather than changing an existing one.
 */
package com.dalvavio.mobilecontrol.server.commons.tools;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationConfig;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.MapperFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationConfig;
import com.fasterxml.jackson.databind.SerializationFeature;
import com.fasterxml.jackson.databind.cfg.MutableConfigOverride;

import java.util.Arrays;
import java.util.List;

/**
 * A decorator pattern class for providing a configured object mapper instance. Configuration of the provided
 * instances is not allowed. Please create a static final pre-configured instance for your purpose.
 */
public final class JacksonObjectMapperTools
{
    /*
     * constructor
     * **************************************************************************************************************** *****
     */
    private JacksonObjectMapperTools()
    {
        // only static content in this class
    }

    /*
     * public
     * **************************************************************************************************************** *****
     */
    // nested
    /**
     * An unconfigured object mapper with default configuration.
     */
    public static final ObjectMapper OBJECT_MAPPER_UNCONFIGURED = new ObjectMapperDecorator();

    /**
     * A preconfigured object mapper which reads unknown enum values as "null".
     */
    public static final ObjectMapper OBJECT_MAPPER_ENUM_VALUES_AS_NULL = new ObjectMapperDecorator( Arrays.asList(
            new DeserializationFeatureDTO( DeserializationFeature.READ_UNKNOWN_ENUM_VALUES_AS_NULL, true ) ) );

    /**
     * Holds a deserialization feature and the state it should be set to. Only the
     * ObjectMapperDecorator constructor reads it.
     */
    private static class DeserializationFeatureDTO
    {

        private DeserializationFeature feature;
        private boolean enabled;

        public DeserializationFeatureDTO( DeserializationFeature feature, boolean enabled )
        {
            this.feature = feature;
            this.enabled = enabled;
        }

        public DeserializationFeature getFeature()
        {
            return feature;
        }

        public boolean isEnabled()
        {
            return enabled;
        }

    }

    /**
     * Nested class to override unsupported mapper configuration like
     * {@link ObjectMapper#setConfig(SerializationConfig)}
     */
    private static class ObjectMapperDecorator extends ObjectMapper
    {
        private static final long serialVersionUID = 3626932625807873910L;
        private static final String ILLEGAL_CALLER_ERROR_MSG =
                "Configuration is not allowed. Please refer to JacksonObjectMapperTools and create a static final pre-configured instance";

        /**
         * Leaves the Jackson defaults in place; OBJECT_MAPPER_UNCONFIGURED is built this way.
         */
        public ObjectMapperDecorator()
        {
            super();
        }

        /**
         * Constructor applying the given DeserializationFeatures
         * 
         * @param df
         */
        public ObjectMapperDecorator( List<DeserializationFeatureDTO> df )
        {
            super();

            // Calls super.configure rather than configure because this class's own
            // configure(DeserializationFeature, boolean) throws. Pairs are applied in list order,
            // so a later pair for the same feature wins. For OBJECT_MAPPER_ENUM_VALUES_AS_NULL the
            // single pair enables READ_UNKNOWN_ENUM_VALUES_AS_NULL.
            for( DeserializationFeatureDTO dfDto : df )
            {
                super.configure( dfDto.getFeature(), dfDto.isEnabled() );
            }
        }

        /**
         * This override and the ones below reject each of these configuration calls after
         * construction. A caller holding one of the shared static mappers therefore cannot change
         * how other users of that instance serialize or parse.
         */
        @Override
        public ObjectMapper setConfig( SerializationConfig config )
        {
            throw new IllegalCallerException( ILLEGAL_CALLER_ERROR_MSG );
        }

        @Override
        public ObjectMapper setConfig( DeserializationConfig config )
        {
            throw new IllegalCallerException( ILLEGAL_CALLER_ERROR_MSG );
        }

        @Override
        public ObjectMapper configure( MapperFeature feature, boolean enabled )
        {
            throw new IllegalCallerException( ILLEGAL_CALLER_ERROR_MSG );
        }

        @Override
        public ObjectMapper configure( JsonParser.Feature feature, boolean enabled )
        {
            throw new IllegalCallerException( ILLEGAL_CALLER_ERROR_MSG );
        }

        /**
         * configOverride is blocked too, even though it is not a setter, because it hands out a
         * mutable per-type override that would change the mapper's behaviour.
         */
        @Override
        public MutableConfigOverride configOverride( Class<?> type )
        {
            throw new IllegalCallerException( ILLEGAL_CALLER_ERROR_MSG );
        }

        @Override
        public ObjectMapper configure( SerializationFeature f, boolean state )
        {
            throw new IllegalCallerException( ILLEGAL_CALLER_ERROR_MSG );
        }

        @Override
        public ObjectMapper configure( JsonGenerator.Feature f, boolean state )
        {
            throw new IllegalCallerException( ILLEGAL_CALLER_ERROR_MSG );
        }

        @Override
        public ObjectMapper configure( DeserializationFeature f, boolean state )
        {
            throw new IllegalCallerException( ILLEGAL_CALLER_ERROR_MSG );
        }
    }
}
