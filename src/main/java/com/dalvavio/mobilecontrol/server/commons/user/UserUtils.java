package com.dalvavio.mobilecontrol.server.commons.user;

import com.dalvavio.mobilecontrol.server.commons.mdmuser.MdmUser;
import com.dalvavio.mobilecontrol.server.commons.user.internal.InternalUser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

public class UserUtils {

    /**
     * the logger
     */
    private static final Logger LOGGER = Logger.getLogger(UserUtils.class);

    /**
     * Delimiter for the previous passwords string.
     */
    private static final String PREVIOUS_PASSWORD_DELIM = ",";

    /**
     * Maximum number of previous passwords.
     */
    private static final int MAX_NUMBER_OF_PREVIOUS_PASSWORDS = 10;

    private UserUtils() {
        // Utility class only, not instantiable
    }

    /**
     * Gets the date PWD_LAST_CHANGE.
     *
     * @param internalUser The user.
     * @return The date or null.
     */
    public static Date getPwdLastChange(final InternalUser internalUser) {
        // The value holds epoch milliseconds as decimal text. For example, "0" gives 1970-01-01
        // UTC.
        long tmp;
        final String longDate = internalUser.getPropertyValue("pwd_last_change");

        // An absent or empty value gives null, and so does unparsable text after a warning is
        // logged.
        if (longDate == null || longDate.length() == 0) {
        	return null;
        }
        
        try {
        	tmp = Long.parseLong(longDate);
            return new Date(tmp);
        } catch (final Exception e) {
            LOGGER.warn("could not get \"pwd_last_change\"  \"" + longDate + "\" of user: \"" + internalUser + "\"");
            return null;
        }
    }

    /**
     * Adds previous password to the user's property "pwd_previous_passwords".
     * @param user The user for which the previous password should be stored.
     * @param passwordHash The hash of the new password.
     */
    public static void addPreviousPassword(User user, String passwordHash) {
        // Stored newest first with a trailing comma, for example "h3,h2,h1,". split drops the
        // trailing empty token.
        final List<String> previousPwds = new ArrayList<>();
        final String tmp = user.getPropertyValue("pwd_previous_passwords");

        if (tmp != null) {
            // previous passwords have already been stored
            // delim must match the one at the end
            final String[] passwords = tmp.split(PREVIOUS_PASSWORD_DELIM);

            for(String password: passwords) {
                previousPwds.add(password);
            }
        }

        // The newest hash goes at the front, so trimming from the end drops the oldest. Trimming
        // keeps at most 10; for example, 10 stored plus 1 new leaves 10.
        previousPwds.add(0, passwordHash);

        while(previousPwds.size() > MAX_NUMBER_OF_PREVIOUS_PASSWORDS) {
            previousPwds.remove(previousPwds.size() -1);
        }

        // delim at the end of each password as separator
        final StringBuilder sb = new StringBuilder();

        for(String string: previousPwds){
            sb.append(string);
            sb.append(PREVIOUS_PASSWORD_DELIM);
        }

        user.setProperty("pwd_previous_passwords", sb.toString());
    }

    /**
     * Adds previous password to the mdm user's property "pwd_previous_passwords".
     *
     * @param mdmUser The mdm user for which the previous password should be stored.
     * @param passwordHash The hash of the new password.
     */
    public static void addPreviousPassword(MdmUser mdmUser, String passwordHash) {
        // Same format and limit as the User overload; both must stay in sync because they share
        // the property name.
        final List<String> previousPwds = new ArrayList<>();
        final String tmp = mdmUser.getPropertyValue("pwd_previous_passwords");

        if (tmp != null) {
            // previous passwords have already been stored
            // delim must match the one at the end
            final String[] passwords = tmp.split(PREVIOUS_PASSWORD_DELIM);

            for(String password: passwords) {
                previousPwds.add(password);
            }
        }

        previousPwds.add(0, passwordHash);

        while(previousPwds.size() > MAX_NUMBER_OF_PREVIOUS_PASSWORDS) {
            previousPwds.remove(previousPwds.size() -1);
        }

        // delim at the end of each password as separator
        final StringBuilder sb = new StringBuilder();

        for(String string: previousPwds){
            sb.append(string);
            sb.append(PREVIOUS_PASSWORD_DELIM);
        }

        mdmUser.setProperty("pwd_previous_passwords", sb.toString());
    }

    /**
     * Check whether a user is managed in AFW as an account of the managed domain,
     * i.e. it has a Google user id but no Google account identifier.
     *
     * @param user The user to check.
     * @return True = An account is linked, False no account is linked.
     */
	public static boolean isAfwManagedDomainAccount(User user) {
        // The blank checks treat whitespace-only values as absent.
        return StringUtils.isNotBlank(user.getPropertyValue(UserPropertyKeys.GOOGLE_USER_ID))
                && StringUtils.isBlank(user.getPropertyValue(UserPropertyKeys.GOOGLE_USER_ACCOUNT_ID));
    }

    /**
     * An user is managed only from the EMM.
     *
     * @param user The user to check.
     * @return True = A user is only managed from the EMM, else false.
     */
    public static boolean isAfwEmmManagedAccount(User user) {
        return StringUtils.isNotBlank(user.getPropertyValue(UserPropertyKeys.GOOGLE_USER_ID))
                && StringUtils.isNotBlank(user.getPropertyValue(UserPropertyKeys.GOOGLE_USER_ACCOUNT_ID));
    }
}
