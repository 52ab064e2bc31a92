package com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc;

import com.dalvavio.mobilecontrol.android.profile.ProfileSection;
import com.dalvavio.mobilecontrol.server.commons.managedobject.androidprofile.AndroidProfileType;
import com.dalvavio.mobilecontrol.server.commons.tools.ManagedSecureRandom;
import com.dalvavio.mobilecontrol.server.commons.tools.SecureRandomStringUtils;

import java.security.SecureRandom;
import java.util.List;
import java.util.UUID;

import org.apache.commons.collections4.CollectionUtils;

/**
 * Utility class for generating passwords matching to the given password policy settings
 *
 */
public class AndroidProfileUtils {

    /**
     * Private constructor
     */
    private AndroidProfileUtils() {

    }

    /**
     * Generates a password matching to the given password policy section(s)
     * @param passwordPolicySections A List of ProfileSections of type passwordPolicy or passwordPolicyKnox
     * @return the generated password
     */
    public static String generatePasswordFromPasswordPolicies(List<ProfileSection> passwordPolicySections) {

        // Every min field starts at the defaults in PasswordPolicyDTO, so a minimumLength below 4
        // in any section never lowers the length.
        PasswordPolicyDTO pwPolicy = new PasswordPolicyDTO();
        // informationen werden gesammelt
        // Each min value across all sections is merged by keeping the largest, so the strictest
        // section wins per field.
        for (ProfileSection pse : CollectionUtils.emptyIfNull(passwordPolicySections)) {
            if (pse.getParameter("complexity") != null) {
                String passwordType = pse.getParameterValue("complexity");
                // Complexity is merged only through checkComplexity; a section without the
                // parameter leaves it unchanged.
                checkComplexity (passwordType, pwPolicy);
            }

            if (pse.getParameter("minimumLength") != null) {
                // A non-numeric value throws NumberFormatException out of this method.
                int passwordMinLength = Integer.parseInt(pse.getParameterValue("minimumLength"));
                if (pwPolicy.minLength <= passwordMinLength)
                    pwPolicy.minLength = passwordMinLength;
            }

            if(pse.getParameter("minimumLetters") != null) {
                int passwordMinLetters = Integer.parseInt(pse.getParameterValue("minimumLetters"));
                if(pwPolicy.minLetters <= passwordMinLetters)
                    pwPolicy.minLetters = passwordMinLetters;
            }

            if(pse.getParameter("minimumLowerCase") != null) {
                int passwordMinLowerCase = Integer.parseInt(pse.getParameterValue("minimumLowerCase"));
                if(pwPolicy.minLowerCase <= passwordMinLowerCase)
                    pwPolicy.minLowerCase = passwordMinLowerCase;
            }

            if(pse.getParameter("minimumNonLetter") != null) {
                int passwordMinNonLetter = Integer.parseInt(pse.getParameterValue("minimumNonLetter"));
                if(pwPolicy.minNonLetter <= passwordMinNonLetter)
                    pwPolicy.minNonLetter = passwordMinNonLetter;
            }

            if(pse.getParameter("minimumNumeric") != null) {
                int passwordMinNumeric = Integer.parseInt(pse.getParameterValue("minimumNumeric"));
                if(pwPolicy.minNumeric <= passwordMinNumeric )
                    pwPolicy.minNumeric = passwordMinNumeric;
            }

            if(pse.getParameter("minimumSymbols") != null) {
                int passwordMinSymbol = Integer.parseInt(pse.getParameterValue("minimumSymbols"));
                if(pwPolicy.minSymbol <= passwordMinSymbol)
                    pwPolicy.minSymbol = passwordMinSymbol;
            }

            if(pse.getParameter("minimumUpperCase") != null) {
                int passwordMinUpperCase = Integer.parseInt(pse.getParameterValue("minimumUpperCase"));
                if(pwPolicy.minUpperCase <= passwordMinUpperCase)
                    pwPolicy.minUpperCase = passwordMinUpperCase;
            }

        }

        // If no section carried "complexity" (or there are no sections at all), the result is
        // numeric; with no sections it has the default length 4.
        if (pwPolicy.complexity == null) {
            pwPolicy.complexity = "1"; //numeric
        }
        return generatePassword(pwPolicy);
    }

    /**
     * Passwort generieren auf basis der erhaltenen Einstellungen
     * @param pwPolicy
     * @return password
     */
    private static String generatePassword(PasswordPolicyDTO pwPolicy)
    {
        // Complexity "0" yields minLength-1 lowercase letters plus one digit, e.g. minLength 6
        // gives 5 letters and 1 digit.
        if (pwPolicy.complexity.equals("0"))
        {
            //Muss mindestens ein Digit (0-9) enthalten.
            return SecureRandomStringUtils.randomAlphabetic(pwPolicy.minLength - 1).toLowerCase() + SecureRandomStringUtils.randomNumeric(1);
        }
        else if (pwPolicy.complexity.equals("3"))
        {
            return SecureRandomStringUtils.randomAlphabetic(pwPolicy.minLength).toLowerCase();
        }
        else if (pwPolicy.complexity.equals("4"))
        {
            return generateComplexPassword(pwPolicy);
        }

        // Any complexity other than "0", "3" or "4", including "1" and "2", falls through to a
        // purely numeric password.
        return SecureRandomStringUtils.randomNumeric(pwPolicy.minLength);
    }

    /**
     * Passwort bei komplexiteit 4 computen
     * @param pwPolicy
     * @return
     */
    private static String generateComplexPassword(PasswordPolicyDTO pwPolicy) {
        StringBuilder password = new StringBuilder();
        char[] specialcharacters = getSpecialCharacters();
        SecureRandom rand = ManagedSecureRandom.getInstance();
        // The loop runs until every counter is at or below zero; the counters are decremented in
        // place, so the DTO is spent afterwards.
        while (pwPolicy.minLetters > 0 || pwPolicy.minLowerCase > 0 || pwPolicy.minNumeric > 0 || pwPolicy.minSymbol > 0 || pwPolicy.minUpperCase > 0 || pwPolicy.minNonLetter > 0) {
            // A draw whose branch has nothing left to satisfy appends nothing and simply draws
            // again.
            int choice = rand.nextInt(4);
            switch (choice) {
            case 0:// Ziffern
                if (pwPolicy.minNumeric > 0 || pwPolicy.minNonLetter > 0) {
                    password.append(SecureRandomStringUtils.randomNumeric(1));
                    // Both counters drop even when only one was positive, so they can go negative;
                    // that is harmless because the loop tests only for values above zero.
                    pwPolicy.minNumeric--;
                    pwPolicy.minNonLetter--;
                }
                break;
            case 1:// Grossbuchstaben
                if (pwPolicy.minUpperCase > 0 || pwPolicy.minLetters > 0) {
                    password.append(SecureRandomStringUtils.randomAlphabetic(1).toUpperCase());
                    pwPolicy.minUpperCase--;
                    pwPolicy.minLetters--;
                }
                break;
            case 2:// Kleinbuchstaben
                if (pwPolicy.minLowerCase > 0 || pwPolicy.minLetters > 0) {
                    password.append(SecureRandomStringUtils.randomAlphabetic(1).toLowerCase());
                    pwPolicy.minLowerCase--;
                    pwPolicy.minLetters--;
                }
                break;
            case 3:// Sonderzeichen
                // Symbols are added only while minSymbol is positive; minNonLetter alone is met
                // through digits in case 0.
                if (pwPolicy.minSymbol > 0) {
                    password.append(SecureRandomStringUtils.random(1, specialcharacters));
                    pwPolicy.minSymbol--;
                    pwPolicy.minNonLetter--;
                }
                break;
            }
        }
        // The required characters may already exceed minLength; padding only tops up a shorter
        // result with lowercase letters and digits.
        if (password.length() < pwPolicy.minLength) {
            int missingCharacters = pwPolicy.minLength - password.length();
            password.append(SecureRandomStringUtils.randomAlphanumeric(missingCharacters).toLowerCase());
        }
        return password.toString();
    }

    /**
     * Sonderzeichen bei passwortkomplexiteit 4
     * @return
     */
    private static char[] getSpecialCharacters() {
        // The four ranges hold 15+7+6+4 = 32 printable ASCII characters, which exactly fills the
        // array.
        char[] specialCharacters = new char[32];
        int index = 0;
        for (int i = 33; i < 48; i++) {
            specialCharacters[index++] = (char) i;
        }
        for (int i = 58; i < 65; i++) {
            specialCharacters[index++] = (char) i;
        }
        for (int i = 91; i < 97; i++) {
            specialCharacters[index++] = (char) i;
        }
        for (int i = 123; i < 127; i++) {
            specialCharacters[index++] = (char) i;
        }
        return specialCharacters;
    }

    /**
     * Wert fur komplexitaet setzen auf basis verschiedener Abfragen.
     * @param passwordType
     * @param pwPolicy
     */
    private static void checkComplexity(String passwordType, PasswordPolicyDTO pwPolicy) {
        // The first complexity seen is taken as is; later ones replace it only along the listed
        // transitions.
        if (pwPolicy.complexity == null)
            pwPolicy.complexity = passwordType;

        else if (pwPolicy.complexity.equals("0") && "4".equals(passwordType))
            pwPolicy.complexity = passwordType;

        else if ((pwPolicy.complexity.equals("1")) && ("3".equals(passwordType) || ("0".equals(passwordType)) || ("4".equals(passwordType))))
            pwPolicy.complexity = passwordType;

        else if ((pwPolicy.complexity.equals("2") && !"2".equals(passwordType)))
            pwPolicy.complexity = passwordType;

        else if (pwPolicy.complexity.equals("3") && ("0".equals(passwordType) || "4".equals(passwordType)))
            pwPolicy.complexity = passwordType;
    }

    /**
     * Collected password policy settings used for generating a password
     */
    static class PasswordPolicyDTO {

        protected String complexity;
        /**
         * The minimum length is 4 unless a section asks for more.
         */
        protected int minLength = 4;
        protected int minLetters = 0;
        protected int minLowerCase = 0;
        protected int minNonLetter = 0;
        protected int minNumeric = 0;
        protected int minSymbol = 0;
        protected int minUpperCase = 0;

        public PasswordPolicyDTO() {

        }
    }

    /**
     * Check whether the given type is part of a container profile
     * @param androidProfileType the android profile type
     * @return true for AndroidProfileType.CONTAINER_CONFIGURATION
     */
    public static boolean isContainerProfile(AndroidProfileType androidProfileType) {
        return AndroidProfileType.CONTAINER_CONFIGURATION.equals(androidProfileType);
    }

    /**
     * helper method, to prepare an ProfileSectionExtended of type passwordPolicy for a passcode section
     * @param tmpProfileSectionExtended an ProfileSectionExtended of type "passwordPolicy"
     * @param passcodeProfileSectionName the sectionName of the profile section for a passcode
     * @param accountName the account name which to set for the profile section
     * @return a prepared ProfileSectionExtended object
     */
    public static ProfileSectionExtended prepareTmpProfileSectionExtendedForPasscode(ProfileSectionExtended tmpProfileSectionExtended,
            String passcodeProfileSectionName,
            String accountName) {
        // The new section reuses the given section's uuid, so it keeps the same identity; with no
        // section a fresh random uuid is used.
        if (tmpProfileSectionExtended != null) {
            return new ProfileSectionExtended(
                    new ProfileSection(passcodeProfileSectionName,
                            "1",
                            tmpProfileSectionExtended.getUuid(),
                            accountName));
        }
        else {
            //no passcodePolicy section exists, so insert a new one with passcode content
            return new ProfileSectionExtended(
                    new ProfileSection(passcodeProfileSectionName,
                            "1",
                            UUID.randomUUID().toString(),
                            accountName));
        }
    }
}
