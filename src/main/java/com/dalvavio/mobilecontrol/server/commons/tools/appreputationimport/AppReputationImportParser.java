/*
 * Turns raw import bytes into one AppReputationImportEntry per data line, discarding the first
 * line as a header. parseImport reads the lines, splits each with tokenize and copies name,
 * identifier and, when URLs are supported, the URL into the entry. Lines with the wrong field
 * count stay in the result with an error code. Read failures become ParseException.
 */
package com.dalvavio.mobilecontrol.server.commons.tools.appreputationimport;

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

public class AppReputationImportParser {
  private static final Logger LOGGER = Logger.getLogger(AppReputationImportParser.class);
  
  /**
   * Each match is a quoted field, an unquoted run, or a lone semicolon standing for an empty
   * field; for example a;;b yields a, an empty token, and b.
   */
  private static final String CSV_PATTERN = "\"([^\"]+?)\";?|([^;]+);?|;";
  private static Pattern csvRE = Pattern.compile(CSV_PATTERN);

  private static final int TOKEN_COUNT = 3;
  private static final int TOKEN_NAME = 0;
  private static final int TOKEN_IDENTIFIER = 1;
  private static final int TOKEN_URL = 2;

  public List<AppReputationImportEntry> parseImport (byte[] content, boolean supportsUrl) throws ParseException {
    LOGGER.info("starting parser for app reputation list import");
    List<AppReputationImportEntry> entries = new ArrayList<AppReputationImportEntry>();
    // Expected fields are name;identifier;url, giving 3, or 2 when URLs are unsupported, so a
    // three-field line then fails the count check.
    int tokenCount = TOKEN_COUNT;
    if (!supportsUrl) {
      tokenCount--;
    }


    try (BufferedReader reader = new BufferedReader(new UnicodeReader(
        new ByteArrayInputStream(content), StandardCharsets.UTF_8.name()))) {
      // Starts at 1 for the header, so the first data line is numbered 2, matching its line in the
      // file.
      int lineCnt = 1;
      // If content is empty, this read returns null and the loop's read returns null again, so the
      // result is an empty list.
      String dataSet = reader.readLine(); // skip header line
      while ((dataSet = reader.readLine()) != null) {
        AppReputationImportEntry entry = new AppReputationImportEntry(++lineCnt);
        entries.add(entry);
        // Entries are added before any check and stay marked failed until every field is stored,
        // so the result holds every data line with its number.
        entry.setErrorCode(AppReputationImportErrorCodes.UNKNOWN_ERROR);

        String[] tokens = tokenize(dataSet);
        if (tokens.length != tokenCount) {
          LOGGER.warn("skipping line "+lineCnt+", does not have the correct token count (expected "+tokenCount+", found "+tokens.length+")");
          entry.setErrorCode(AppReputationImportErrorCodes.TOKEN_COUNT_INVALID);
          continue;
        }

        // now store data to model
        entry.setName(tokens[TOKEN_NAME]);
        entry.setIdentifier(tokens[TOKEN_IDENTIFIER]);
        if (supportsUrl) {
          entry.setFileUrl(tokens[TOKEN_URL]);
        }
        entry.setErrorCode(AppReputationImportErrorCodes.OK);        
      }
      LOGGER.info("parsed "+entries.size()+" app reputation apps entries");
    } catch (IOException e) {
      throw new ParseException("could not read import data", e);
    }
    return entries;
  }

  private String[] tokenize (String line) {
    String match;
    List<String> list = new ArrayList<String>();
    String modLine = line;
    // Comma-separated quoted input such as "App","com.x" is rewritten to App;com.x by dropping all
    // quotes and turning commas into semicolons.
    if (modLine.startsWith("\"") && modLine.contains("\",\"")) {
      modLine = modLine.replaceAll("\"", "").replaceAll(",", ";");
    }
    // Without this, a;b; gives two tokens; doubling the trailing semicolon adds a final empty
    // token, giving three.
    if (modLine.endsWith(";")) {
      modLine += ";";
    }
    Matcher m = csvRE.matcher(modLine);
    while (m.find()) {
      match = m.group();
      if (match == null) {
        break;
      }
      if (match.endsWith(";")) {
        match = match.substring(0, match.length() - 1);
      }
      // Strips the quotes left around a quoted-field match after its trailing semicolon is
      // removed.
      match = StringUtils.unwrap(match, '"');
      match = match.trim();
      list.add(match);
    }
    return list.toArray(new String[list.size()]);
  }
}
