/*
 * Turns import bytes, read through UnicodeReader with UTF-8 named as the encoding, into one entry
 * per data line after a discarded header line. Each line is split by tokenize on semicolons, with
 * optional double quotes around values. Every line gets an entry, malformed ones included, so the
 * list reports each line number: lines without exactly seven tokens keep TOKEN_COUNT_INVALID and
 * no field values, and all others end with OK.
 */
package com.dalvavio.mobilecontrol.server.commons.tools.internaluserimport;

import com.dalvavio.mobilecontrol.server.commons.exception.ParseException;
import com.dalvavio.mobilecontrol.server.commons.tools.UnicodeReader;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

/**
 * Parser for InternalUserImport files.
 * Needs a byte array with data.
 *
 */
public class InternalUserImportParser {

    private static final Logger LOGGER = Logger.getLogger(InternalUserImportParser.class);

    /**
     * Alternatives: a quoted value, which may contain semicolons; an unquoted run up to the next
     * semicolon; or a lone semicolon for an empty field. For example, a;"b c";;d yields a, b c, an
     * empty value and d.
     */
    private static final String CSV_PATTERN = "\"([^\"]+?)\";?|([^;]+);?|;";

    private static Pattern csvRE = Pattern.compile(CSV_PATTERN);

    private static final int TOKEN_COUNT = 7;

    private static final int TOKEN_LOGINNAME = 0;

    private static final int TOKEN_LASTNAME = 1;

    private static final int TOKEN_FIRSTNAME = 2;

    private static final int TOKEN_EMAIL_ADDRESS = 3;

    private static final int TOKEN_GROUP1 = 4;

    private static final int TOKEN_GROUP2 = 5;

    private static final int TOKEN_GROUP3 = 6;

    /**
     * Parse internal user import data from the given byte array.
     *
     * @param content
     *         file content as byte array
     * @return list of entries
     * @throws ParseException
     *         in case of IO errors
     */
    public List<InternalUserImportEntry> parseImport(byte[] content) throws ParseException {

        LOGGER.info("starting parser for internal user import");

        List<InternalUserImportEntry> entries = new ArrayList<InternalUserImportEntry>();

        try (BufferedReader reader = new BufferedReader(
                new UnicodeReader(
                        new ByteArrayInputStream(content),
                        StandardCharsets.UTF_8.name()))) {

            // Starts at 1 for the header, so the first data line is numbered 2, matching its line
            // in the file.
            int lineCnt = 1;

            // skip header
            String dataSet = reader.readLine();

            // Empty input gives a null header and then an empty list.
            while ((dataSet = reader.readLine()) != null) {

                lineCnt++;

                InternalUserImportEntry entry = new InternalUserImportEntry(lineCnt);
                // The entry is added before validation so that rejected lines still appear in the
                // result.
                entries.add(entry);
                entry.setErrorCode(InternalUserImportErrorCodes.UNKNOWN_ERROR);

                String[] tokens = tokenize(dataSet);

                if (tokens.length != TOKEN_COUNT) {
                    LOGGER.warn("skipping line " + lineCnt
                            + ", does not have the correct token count (expected " + TOKEN_COUNT + ", found "
                            + tokens.length + ")");

                    entry.setErrorCode(InternalUserImportErrorCodes.TOKEN_COUNT_INVALID);
                    continue;
                }

                entry.setLoginName(tokens[TOKEN_LOGINNAME]);
                entry.setLastName(tokens[TOKEN_LASTNAME]);
                entry.setFirstName(tokens[TOKEN_FIRSTNAME]);
                entry.setEmailAddress(tokens[TOKEN_EMAIL_ADDRESS]);
                entry.setGroup1(tokens[TOKEN_GROUP1]);
                entry.setGroup2(tokens[TOKEN_GROUP2]);
                entry.setGroup3(tokens[TOKEN_GROUP3]);
                entry.setErrorCode(InternalUserImportErrorCodes.OK);
            }

            LOGGER.info("parsed " + entries.size() + " internal user entries");

        }
        catch (IOException e) {
            // Entries parsed so far are discarded.
            throw new ParseException("could not read import data", e);
        }

        return entries;
    }

    private String[] tokenize(String line) {
        List<String> list = new ArrayList<String>();
        String value = line;
        // Without the extra semicolon, a trailing empty field would be lost: a;b;c;d;e;f; would
        // give six tokens, but becomes a;b;c;d;e;f;; and gives seven, the last one empty.
        if (value.endsWith(";")) {
            value = value + ";";
        }
        Matcher m = csvRE.matcher(value);

        while (m.find()) {
            String match = m.group();
            if (match == null) {
                break;
            }
            // Drops the separator, so a lone-semicolon match becomes an empty value.
            if (match.endsWith(";")) {
                match = match.substring(0, match.length() - 1);
            }
            // Strips the surrounding quotes; a value that starts with a quote but has no closing
            // one after the semicolon is removed is kept as it is.
            match = StringUtils.unwrap(match, '"');
            // Trimming comes after unwrapping, so spaces outside quotes keep the quotes: a value
            // written with spaces around "x" stays as "x", quotes included.
            match = match.trim();

            list.add(match);
        }

        return list.toArray(new String[list.size()]);
    }
}
