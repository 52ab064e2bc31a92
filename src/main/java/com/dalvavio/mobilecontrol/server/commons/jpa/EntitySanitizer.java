package com.dalvavio.mobilecontrol.server.commons.jpa;

import com.dalvavio.mobilecontrol.server.commons.exception.EntitySanitizingException;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.persistence.Column;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Can look in an JPA entity and sanitizes a field based on JPA annotations:
 * 
 * For fields which are:
 * <ul>
 *  <li>of type {@link String}</li>
 *  <li>annotated with: Column</li>
 *  <br>
 * the following is done:
 *  <li>A null value is replaced by an empty value if nullable=false or a javax.validation.NotNull exists.</li>
 *  <li>The length of the value will be checked against annotation javax.validation.Size or the Column length, if both are available,
 *  Size will be used, and the value is shortened if it is too long.</li>
 * </ul>
 * 
 * Fields that do not have Column annotations are skipped.
 */
public class EntitySanitizer
{
	private static final Logger LOGGER = Logger.getLogger(EntitySanitizer.class);

	private EntitySanitizer()
	{
		// hidden for utils-class
	}

	/**
	 * 
	 * Checks and thereby sanitizes a given entity, see class-comment for details.
	 * 
	 * @param entity to sanitize, must not be null
	 * @param trackingId to associate log entries
	 * @throws EntitySanitizingException in case of an internal errors
	 */
	public static void sanitizeEntity(final Object entity, final UUID trackingId) throws EntitySanitizingException
	{
		// Checked before the try block because the log lines below need trackingId, and a null
		// entity has nothing to reflect on.
		if (entity == null)
		    throw new EntitySanitizingException("Given entity must not be null.");

		try
		{
			/*
			 * 1. find all get-methods with returns a String
			 */
			final Class<?> clazz = entity.getClass();
			final List<Field> fieldsToCheck = new ArrayList<>();
			// Only public getters are found, including inherited ones, so fields without a public
			// String getter are never sanitized.
			final Method[] methods = clazz.getMethods();
			for (final Method method : methods)
			{
				String methodName = method.getName();

				if (method.getReturnType() != null && method.getReturnType().equals(String.class) &&
				        methodName.startsWith("get"))
				{
				    // remove "get", e.g. getUsername => Username
					String fieldName = methodName.replaceFirst("get", "");
					if (fieldName.length() == 0)
					    continue;

					// lowercase first letter, because fieldName must not have first uppercase letter
					addFieldToCheckListIfPossible(fieldsToCheck, method, StringUtils.uncapitalize(fieldName));
				}
			}

			/*
			 * 2. check candidates if they are a JPA-Column and sanitize per length, if this would be violated
			 * Additionally we add 'save empty' if @column(nullable=false) or @NotNull is available.
			 */
			for (final Field field : fieldsToCheck)
			{
			    // Needed because the fields are usually private or protected and are read and
			    // written directly.
			    field.setAccessible(true);

				// The getter returning String does not ensure the field of the same name is a
				// String.
				if (! field.getType().equals(String.class))
				    continue;

				final Column columnAnno = field.getAnnotation(Column.class);
				// = Column-annotation is a MUST, otherwise it is not a JPA-field
				if (columnAnno == null)
					continue;

				final String value = (String) field.get(entity);
				if (value == null)
				{
					final NotNull notNullAnnotation = field.getAnnotation(NotNull.class);
					// Either nullable=false or @NotNull is enough to turn null into "".
					if (! columnAnno.nullable() || notNullAnnotation != null)
					{
						// value is " null", but database says field must not be null
						field.set(entity, "");
						LOGGER.debug(
								String.format("[%s] - set former \"null\" value of field \"%s\", to empty value",
										trackingId.toString(), field.getName()));
					}
					
					continue;
				}

				final Size sizeAnno = field.getAnnotation(Size.class);
				// Column.length defaults to 255 when it is not set.
				int maxLength = columnAnno.length();

				// When @Size sets a max, it takes precedence over the column length.
				if (sizeAnno != null && sizeAnno.max() != Integer.MAX_VALUE)
					maxLength = sizeAnno.max();

				// Blank values are never shortened, even when they are longer than the limit.
				if (StringUtils.isNotBlank(value) && StringUtils.length(value) > maxLength)
				{
					// => sanitize !
					field.set(entity, StringUtils.substring(value, 0, maxLength));
					LOGGER.warn(String.format(
							"[%s] - sanitized/shortened value of field \"%s\", due to length of %s was larger than max length of " +
							        "%s",
							trackingId.toString(), field.getName(), StringUtils.length(value), maxLength));
				}
			}
		}
		catch (IllegalAccessException e)
		{
		    throw new EntitySanitizingException("could not sanitize entity " + entity, e);
		}
	}
	
	/**
	 * Checks if in class, to which a getter-methods belongs, there exists a field with given name.
	 * If yes, it is added to given list.
	 * 
	 * @param fieldsToCheck list to add field, if found
	 * @param method the current getter-method for which the field should be searched.
	 * @param fieldName name to search for
	 */
	static void addFieldToCheckListIfPossible(final List<Field> fieldsToCheck, final Method method, String fieldName)
	{
		try
		{
			// getDeclaredField searches only the getter's declaring class, so a getter overridden
			// in a subclass misses a field declared in the superclass.
			final Field field = method.getDeclaringClass().getDeclaredField(fieldName);
			fieldsToCheck.add(field);
		}
		catch (Exception e)
		{
			// ignore this issue, but write trace-log nevertheless
			LOGGER.trace("desired field not found, not critical in most cases, field: " + fieldName, e);
		}
	}
}
