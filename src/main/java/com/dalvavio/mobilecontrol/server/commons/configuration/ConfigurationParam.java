package com.dalvavio.mobilecontrol.server.commons.configuration;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.concurrent.TimeUnit;

/**
 * Kennzeichnet Felder, die als Konfigurationsparameter in den Konfigurationskatalog &uuml;bertragen werden.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.FIELD})
public @interface ConfigurationParam
{
   /**
    * Der Typ des Konfigurationsparameters
    * @return Der Typ des Konfigurationsparameters, muss zu dem Typ des Feldes passen
    */
   Class<?> type() default String.class;

   /**
    * Der Standardwert des Parameters
    * @return Der Standardwert des Parameters
    */
   String defaultValue() default "";

   /**
    * Für double-Parameter, die nicht mit 0.0 belegt sein sollen, sondern null
    * @return {@code true}, wenn der Standardwert null ist.
    */
   boolean defaultNull() default false;

   /**
    * Definiert, ob der Parameter als verschlüsselter Wert abgelegt wird
    * @return {@code true}, wenn der Parameter verschlüsselt werden soll.
    */
   boolean encrypted() default false;

   /**
    * Definiert, ob dieser Parameter beim Start des Backends gesetzt sein muss.
    * @return {@code true}, wenn dieser Parameter auf jeden Fall gefüllt sein muss.
    */
   boolean required() default false;

   /**
    * Definiert ob der Parameterwert im Log auftauchen darf.
    * @return {@code true}, wenn der Parameterwert unkritisch ist.
    */
   boolean logConfig() default true;

   /**
    * Der Wert dieses Eintrags wird bei &Auml;nderungen neu gelesen und nicht zwischengecached.
    * @return {@code true} wenn dieser Wert nicht zwischengecached werden darf
    *
    */
   boolean refresh() default false;

   /**
    * Optional: Die Lebensdauer eines zwischengecachten Wertes. 0 ist der Default.
    * @return Die Lebensdauer eines aktuellen Wertes.
    */
   long cacheLifeTime() default 0;

   /**
    * Die Einheit, in der die Lebensdauer des Wertes im Cache angegeben wird.
    * @return Die Einheit, in der die Lebensdauer des Wertes im Cache angegeben wird.
    */
   TimeUnit cacheLifeTimeUnit() default TimeUnit.MINUTES;
}
