package com.dalvavio.mobilecontrol.server.commons.jpa;

import com.dalvavio.mobilecontrol.server.commons.tools.AdditionalStringUtils;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.net.IDN;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;
import javax.validation.Constraint;
import javax.validation.ConstraintValidator;
import javax.validation.ConstraintValidatorContext;
import javax.validation.Payload;
import javax.validation.ReportAsSingleViolation;
import javax.validation.constraints.NotNull;
import javax.validation.constraints.Size;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.validator.constraints.CompositionType;
import org.hibernate.validator.constraints.ConstraintComposition;
import org.jboss.logging.Logger;

/**
 * This annotation is for validating email addresses.
 */

@ReportAsSingleViolation
@NotNull
@Size(max = 255)
@ConstraintComposition(CompositionType.AND)
@Target({ElementType.METHOD, ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
@Constraint(validatedBy = { SmcEmail.EmailValidator.class })
@Documented
public @interface SmcEmail {

  // The default is a message key in braces, so the validation framework resolves "email_invalid"
  // from its message bundle rather than showing it literally.
  String message() default "{" + EmailValidator.MESSAGE + "}";

  Class<?>[] groups() default {};

  Class<? extends Payload>[] payload() default {};

  // When true, null or empty values pass; otherwise null fails, as the composed NotNull also
  // demands.
  boolean emptyAllowed() default false;

  /**
   * Validator-class for {@link SmcEmail}-annotation.
   */
  class EmailValidator implements ConstraintValidator<SmcEmail, String> {

    private static final Logger LOGGER = Logger.getLogger(EmailValidator.class);

    public static final String MESSAGE = "email_invalid";
    public static final boolean DEFAULT_EMPTY_ALLOWED = false;

    /**
     * Holds the annotation's setting after initialize; static validateSilent(String) ignores it
     * and always uses the default false.
     */
    private boolean emptyAllowed = DEFAULT_EMPTY_ALLOWED;

        /**
     * Validates emailAdress by using {@link InternetAddress InternetAddress} .
     *
     * @param emailAdress An email adress to validate.
     * @throws AddressException If the email is not valid, an AddressException will be raised.
     */

    public static void validate(String emailAdress) throws AddressException {
      if (emailAdress == null) {
        throw new AddressException("given email adress is null");
      }
      // Any character sequence the strict policy would discard rejects the address before parsing,
      // so markup-like input never reaches InternetAddress.
      int discardedCount = AdditionalStringUtils.countStrictPolicyDiscarded(emailAdress);
      if (discardedCount > 0) {
        throw new AddressException("given email adress \"" + emailAdress + "\" contains a forbidden character sequence");
      }
      // IDN.toASCII turns internationalised domain labels into their ASCII form so strict parsing
      // accepts them; it throws IllegalArgumentException on malformed labels, which validateSilent
      // catches.
      new InternetAddress(IDN.toASCII(emailAdress), true);
    }

    /**
     * Validates emailAdress silent by using {@link InternetAddress InternetAddress}.
     *
     * @param emailAdress An email adress to validate.
     * @return true if the email format is valid.
     */
    public static boolean validateSilent(String emailAdress) {
      return validateSilent(emailAdress, DEFAULT_EMPTY_ALLOWED);
    }

    /**
     * Validates emailAdress silent by using {@link InternetAddress InternetAddress}.
     *
     * @param emailAdress   An email adress to validate.
     * @param emptyAllowed  If true and emailAdress is empty returns true.
     * @return true if the email format is valid.
     */
    public static boolean validateSilent(String emailAdress, boolean emptyAllowed) {
      // Only null or "" count as empty here; a blank string like " " still goes through full
      // validation and fails.
      if (emptyAllowed && StringUtils.isEmpty(emailAdress)) {
        return true;
      }

      try {
        validate(emailAdress);
        return true;
      } catch (AddressException | IllegalArgumentException e) {
        LOGGER.debug(e.getMessage());
        return false;
      }
    }

    @Override
    public void initialize(SmcEmail constraintAnnotation) {
      this.emptyAllowed = constraintAnnotation.emptyAllowed();
    }

    @Override
    public boolean isValid(String value, ConstraintValidatorContext context) {
      // Repeats the empty check because validateSilent(value) below uses the default, which would
      // reject empty input.
      if (this.emptyAllowed && StringUtils.isEmpty(value)) {
        return true;
      }
      return validateSilent(value);
    }
  }
}
