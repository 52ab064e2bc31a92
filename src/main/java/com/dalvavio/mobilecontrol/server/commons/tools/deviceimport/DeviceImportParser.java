/*
 * Turns uploaded CSV bytes into one DeviceImportEntry per data line, after skipping a header line.
 * Each line is split by tokenize, its column count is checked against the user management mode,
 * and the values are copied into the entry. Every data line yields an entry, rejected ones too, so
 * the returned list reports each line's status through its error code.
 */
package com.dalvavio.mobilecontrol.server.commons.tools.deviceimport;

import com.dalvavio.mobilecontrol.server.commons.customer.CustomerUtils;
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
 * Parser for the CSV device data used for import.
 */
public class DeviceImportParser {
	private static final Logger LOGGER = Logger.getLogger(DeviceImportParser.class);

	/**
	 * Alternatives are tried in order: a quoted value, so semicolons inside quotes stay in the
	 * value; an unquoted run of non-semicolons; or a lone semicolon, which stands for an empty
	 * field. The first two may also take the semicolon that follows them.
	 */
	private static final String CSV_PATTERN = "\"([^\"]+?)\";?|([^;]+);?|;";
	private static Pattern csvRE = Pattern.compile(CSV_PATTERN);

	private static final int TOKEN_COUNT = 8;
	private static final int TOKEN_COUNT_NONE = 7;
	private static final int TOKEN_NAME = 0;
	private static final int TOKEN_DESCRIPTION = 1;
	private static final int TOKEN_PLATFORM = 2;
	private static final int TOKEN_GROUP = 3;
	private static final int TOKEN_PHONENUMBER = 4;
	private static final int TOKEN_EMAIL = 5;
	private static final int TOKEN_OWNER = 6;
	private static final int TOKEN_USER = 7;

	public List<DeviceImportEntry> parseImport(byte[] content, String usermanagementmode) throws DeviceImportException {
		LOGGER.info("starting parser for user import");
		List<DeviceImportEntry> entries = new ArrayList<>();

		try (BufferedReader reader = new BufferedReader(
				new UnicodeReader(new ByteArrayInputStream(content), StandardCharsets.UTF_8.name()))) {

            // skip header
            reader.readLine();

			// Starts at 1 for the header, so the first data line is numbered 2, its line in the
			// file.
			int linecnt = 1;
			String dataset;
			while ((dataset = reader.readLine()) != null) {
				DeviceImportEntry entry = new DeviceImportEntry(++linecnt);
				entries.add(entry);

				// The entry is already in the list, so it stays marked as failed unless the end of
				// the loop body is reached.
				entry.setErrorCode(DeviceImportErrorCodes.UNKNOWN_ERROR);

				String[] tokens = tokenize(dataset);

				// Modes other than none or azure need the user column, 8 tokens; the others need
				// 7. A mismatch leaves the entry with only its line number and
				// TOKEN_COUNT_INVALID.
				if (CustomerUtils.isNotUserManagementModeNoneOrAzure(usermanagementmode) && tokens.length != TOKEN_COUNT) {
					LOGGER.warn("skipping line " + linecnt
							+ ", does not have the correct token count (expected " + TOKEN_COUNT + ", found " + tokens.length + ")");
					entry.setErrorCode(DeviceImportErrorCodes.TOKEN_COUNT_INVALID);
					continue;
				} else if ((CustomerUtils.isUserManagementModeNoneOrAzure(usermanagementmode) || "azure".equals(usermanagementmode))
						&& tokens.length != TOKEN_COUNT_NONE) {
					LOGGER.warn("skipping line " + linecnt
							+ ", does not have the correct token count (expected " + TOKEN_COUNT_NONE + ", found " + tokens.length + ")");
					entry.setErrorCode(DeviceImportErrorCodes.TOKEN_COUNT_INVALID);
					continue;
				}

				entry.setName(tokens[TOKEN_NAME]);
				entry.setDescription(tokens[TOKEN_DESCRIPTION]);
				// Only platform and owner are lower-cased, using the JVM default locale; the other
				// values keep their case.
				entry.setPlatform(tokens[TOKEN_PLATFORM].toLowerCase());
				entry.setGroup(tokens[TOKEN_GROUP]);
				entry.setPhonenumber(tokens[TOKEN_PHONENUMBER]);
				entry.setEmail(tokens[TOKEN_EMAIL]);
				entry.setDeviceowner(tokens[TOKEN_OWNER].toLowerCase());

				if (CustomerUtils.isNotUserManagementModeNoneOrAzure(usermanagementmode)) {
					entry.setUser(tokens[TOKEN_USER]);
				} else {
					entry.setUser(null);
				}
				entry.setErrorCode(DeviceImportErrorCodes.OK);
			}

			LOGGER.info("parsed " + entries.size() + " internal user entries");
		} catch (IOException e) {
			throw new DeviceImportException("could not read import data", e);
		}

		return entries;
	}

	/**
	 * Example: 'a;"b;c"; d;' becomes 'a;"b;c"; d;;' and yields a, b;c, d and an empty string, four
	 * tokens.
	 */
	private String[] tokenize(String line) {

		List<String> list = new ArrayList<>();

		String value = line;

		// A trailing semicolon means an empty last field; doubling it lets the lone-semicolon
		// alternative match that field, so 'a;b;' gives three tokens instead of two.
		if (value.endsWith(";")) {
			value = value + ";";
		}

		Matcher m = csvRE.matcher(value);
		while (m.find()) {
			String match = m.group();
			if (match == null) {
				break;
			}
			if (match.endsWith(";")) {
				match = match.substring(0, match.length() - 1);
			}
			// A value wrapped in quotes once the semicolon is removed has both quote
			// characters taken off.
			match = StringUtils.unwrap(match, '"');
			// Trimming after unwrapping also strips spaces inside quotes, while a value with a
			// space before its quote, such as ' "x"', keeps its quotes.
			match = match.trim();
			list.add(match);
		}

		return list.toArray(new String[list.size()]);
	}

}
