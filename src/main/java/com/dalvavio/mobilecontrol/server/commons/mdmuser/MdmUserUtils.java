/*
 * Static helpers that read and update an MdmUser through its string property map and its role's
 * rights. A newest-first list of previous password hashes is kept in the PWD_PREVIOUS_PASSWORDS
 * property and capped at ten entries. The PWD_LAST_CHANGE property is parsed back into a Date. The
 * class also counts users that have no guid and checks whether a user's role grants a right with a
 * given name.
 */
package com.dalvavio.mobilecontrol.server.commons.mdmuser;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * The Class MdmUserUtils.
 */
public class MdmUserUtils {

    private MdmUserUtils() {
    }

    private static final Logger LOGGER = Logger.getLogger(MdmUserUtils.class);
    private static final String PREVIOUS_PASSWORD_DELIM = ",";
    /**
     * Once the list is over this size after the new hash is prepended, entries are dropped from
     * the end, so the oldest hashes go first.
     */
    private static final int MAX_NUMBER_OF_PREVIOUS_PASSWORDS = 10;

    /**
     * Add previous password.
     *
     * @param passwordHash the current password hash
     */
    public static void addPreviousPassword(final MdmUser user, final String passwordHash) {
        List<String> previousPwds = new ArrayList<>();
        String tmp = user.getPropertyValue(MdmUserPropertyKeys.PWD_PREVIOUS_PASSWORDS);

        if (tmp != null) {
            // String.split drops trailing empty strings, so the trailing comma written below adds
            // no empty entry: "a,b," gives ["a","b"].
            String[] passwords = tmp.split(PREVIOUS_PASSWORD_DELIM);
            for (String password : passwords) {
                previousPwds.add(password);
            }
        }
        // The newest hash goes to index 0, so "a,b," plus "c" is stored as "c,a,b,".
        previousPwds.add(0, passwordHash);
        while (previousPwds.size() > MAX_NUMBER_OF_PREVIOUS_PASSWORDS) {
            previousPwds.remove(previousPwds.size() - 1);
        }
        StringBuilder sb = new StringBuilder();

        // Every entry, including the last, is followed by the delimiter, so the stored value
        // always ends with a comma.
        for (String string : previousPwds) {
            sb.append(string).append(PREVIOUS_PASSWORD_DELIM);
        }

        user.setProperty(MdmUserPropertyKeys.PWD_PREVIOUS_PASSWORDS, sb.toString());

    }

    /**
     * Gets the pwd last change.
     *
     * @return the pwd last change
     */
    public static Date getPwdLastChange(final MdmUser user) {
        String longDate = user.getPropertyValue(MdmUserPropertyKeys.PWD_LAST_CHANGE);
        if (longDate == null || longDate.length() == 0) {
            return null;
        }
        try {
            // The property holds epoch milliseconds as a decimal string; any text that is not a
            // valid long lands in the catch, which logs and returns null.
            final long tmp = Long.parseLong(longDate);
            return new Date(tmp);
        } catch (Exception e) {
            LOGGER.warn("could not get \"" + MdmUserPropertyKeys.PWD_LAST_CHANGE + "\"" + "  \"" + longDate
                    + "\" of user: \""
                    + user
                    + "\"");
            return null;
        }
    }

    /**
     * count the number of mdm admin user without guid
     *
     * @param users the users to check
     * @return the number of users without guid
     */
    public static long countNonExternalAdminUsers(final List<MdmUser> users) {
        long numberOfNonExternalUsers = 0;

        for (MdmUser mdmUser : users) {
            // A null guid and an empty guid both count; an empty list gives 0.
            if (StringUtils.isEmpty(mdmUser.getGuid())) {
                numberOfNonExternalUsers++;
            }
        }
        return numberOfNonExternalUsers;
    }

    public static boolean hasRight(MdmUser mdmUser, String right) {

        // Names must match exactly, with case counting; a role with no rights gives false.
        return mdmUser.getMdmRole().getMdmRights().stream()
                .anyMatch(mdmRight -> mdmRight.getName().equals(right));
    }
}
