package com.dalvavio.mobilecontrol.server.commons.jpa;

import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import javax.validation.Constraint;
import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;
import javax.validation.Payload;

/**
 * Validates names of objects (customers, groups, ...): a name must not contain character
 * sequences that the strict html policy would discard. Null is left to the other constraints.
 */
@Target({ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = { SmcName.NameValidator.class })
@Documented
public @interface SmcName {

    // The braces make this a message key resolved from the validation bundle, not literal text.
    String message() default "{" + NameValidator.MESSAGE + "}";

    Class<?>[] groups() default {};

    Class<? extends Payload>[] payload() default {};

    /**
     * Validator-class for {@link SmcName}-annotation.
     */
    class NameValidator implements ConstraintValidator<SmcName, String> {

        /**
         * Also used in the default of message(); renaming it changes the bundle key that is looked
         * up.
         */
        public static final String MESSAGE = "name_invalid";

        @Override
        public boolean isValid(String value, ConstraintValidatorContext context) {
            // Null passes so that optional names are allowed; a single discarded sequence is
            // enough to reject the name.
            return value == null || AdditionalStringUtils.countStrictPolicyDiscarded(value) == 0;
        }
    }
}
