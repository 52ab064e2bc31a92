package com.dalvavio.mobilecontrol.server.commons.tools;

import org.jboss.logging.Logger;

/**
 * Utility class for parsing integers without exceptions
 */
public class IntegerParser
{
    /*
     * privates
     * **************************************************************************************************************** *****
     */
    private static final Logger LOGGER = Logger.getLogger( IntegerParser.class );

    /*
     * constructor
     * **************************************************************************************************************** *****
     */
    private IntegerParser()
    {

    }

    /*
     * public
     * **************************************************************************************************************** *****
     */
    /**
     * Method for parsing given String to Integer. No exceptions will be thrown.
     * 
     * @param value
     * @return Integer which parsed from given String value; null, if it is not possible to parse the given value
     */
    public static Integer parseInt( String value )
    {
        try
        {
            // A null value also ends up here as NumberFormatException, so null input returns null.
            // Values outside the int range, such as "2147483648", return null too.
            return Integer.parseInt( value );
        }
        catch( NumberFormatException e )
        {
            // The log level is trace because a failed parse is an expected outcome for this
            // method.
            LOGGER.trace( "could not parse String to Integer \"" + value + "\"" );

            return null;
        }
    }

}
