/*
 * Moves old log files from the server log directory into a single zip archive and deletes them
 * once packed. archiveLogs checks that archiving is enabled and that both directories are
 * configured, then creates the archive directory. It calls zip with a file name built from the
 * threshold date. zip walks the log directory tree, keeps the paths LogFileFilter accepts and
 * hands each to zipFileAndDelete, which writes one entry and deletes the source file. The
 * threshold is today minus LOGARCHIVER_MAXAGE days, computed again in each place that needs it.
 */
package com.dalvavio.mobilecontrol.server.worker.maintenance;

import com.dalvavio.mobilecontrol.server.commons.interceptors.DebugMethodCallInterceptor;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.TimeZone;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.ejb.ConcurrencyManagement;
import javax.ejb.ConcurrencyManagementType;
import javax.ejb.DependsOn;
import javax.ejb.Singleton;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.inject.Inject;
import javax.interceptor.Interceptors;

import org.apache.commons.lang3.StringUtils;
import org.jboss.logging.Logger;

@Singleton
@TransactionAttribute(value = TransactionAttributeType.NOT_SUPPORTED)
@DependsOn({"MdmSystemConfiguration"})
@Interceptors({DebugMethodCallInterceptor.class})
@ConcurrencyManagement(value = ConcurrencyManagementType.CONTAINER)
public class LogArchiver implements Serializable {

  private static final long serialVersionUID = -1299674222765697942L;

  private static final Logger LOGGER = Logger.getLogger(LogArchiver.class);

  // Age limit in days: if today is the 10th, the threshold is the 6th, and files whose dates fall
  // on or before the 6th are archived.
  public static final int LOGARCHIVER_MAXAGE = 4;

  public static final String LOGARCHIVER_PREFIX = "logs_";

  public static final String LOGARCHIVER_SUFFIX = "";

  public static final String LOGARCHIVER_DATEFORMAT = "yyyy-MM-dd";

  public static final String LOGARCHIVER_DATEFORMAT_WITH_TIME = "yyyy-MM-dd hh:mm:ss";

  public static final String LOGARCHIVER_LOGFILEPATTERN = ".*log.*";

  // 24 × 60 × 60 × 1000 = 86,400,000 milliseconds.
  public static final long MILLISECONDS_PER_DAY = 24L * 60L * 60L * 1000L;

  // These are matched as case-insensitive substrings of the file name, so a name that merely
  // contains an entry, for example with an extra suffix, is excluded too.
  private static final String[] EXCLUSIONS = {
      "SMCSVC_install.log",
      "install_wizard.log",
      "Dalvavio Mobile Control System Property Checks Report.txt",
      "_migration_log.log"
  };

  @Inject
  private MdmSystemConfiguration config;

  // One shared filter whose name pattern is compiled once; its date checks still read the clock on
  // every call.
  private LogFileFilter logFileFilter = new LogFileFilter(LOGARCHIVER_LOGFILEPATTERN);

  private DateTimeFormatter archiveDateFormat = DateTimeFormatter.ofPattern(LOGARCHIVER_DATEFORMAT);

  public void archiveLogs() throws IOException {
    if (!config.getCoreLogArchiverEnabled()) {
      LOGGER.info("log archive is not enabled, skipping log archiver");
      return;
    }

    // Used here only for the log message; LogFileFilter and getArchiveFileName each compute the
    // same value themselves.
    LocalDate thresholdDate = LocalDate.now().minusDays(LOGARCHIVER_MAXAGE);

    LOGGER.info("starting log archivation for files older than " + thresholdDate.format(archiveDateFormat) + "...");

    String logDirectory = SystemProperties.JBOSS_LOG_DIR;
    String archiveDirectoryName = config.getCoreLogArchiverArchiveDir();

    // Either missing setting ends the run before any directory is created or any file is touched.
    if(StringUtils.isEmpty(archiveDirectoryName)) {
      LOGGER.info("log archive directory could not be retrieved, skipping log archiver");
      return;
    }

    if(StringUtils.isEmpty(logDirectory)) {
      LOGGER.info("log directory could not be retrieved, skipping log archiver");
      return;
    }

    File archiveDirectory = new File(archiveDirectoryName);

    // If mkdirs fails, Files.createFile in zip throws an IOException, and that exception leaves
    // archiveLogs.
    if (!archiveDirectory.exists()) {
      // create archive directory
      archiveDirectory.mkdirs();
    }

    LOGGER.info("fetching log files to be archived");
    // The archive is named after the threshold date, so a second run on the same day finds the
    // file already present and archives nothing.
    zip(logDirectory, archiveDirectoryName + "/" + getArchiveFileName());
    LOGGER.info("log archivation done");
  }

  public void zip(String sourceDirPath, String zipFilePath) throws IOException {
    Path pathToZipFile = Paths.get(zipFilePath);

    // An existing archive is never overwritten or appended to; the run only logs an error.
    if (!Files.exists(pathToZipFile)) {
      Path zipFile = Files.createFile(pathToZipFile);
      try (ZipOutputStream zs = new ZipOutputStream(Files.newOutputStream(zipFile))) {
        Path pp = Paths.get(sourceDirPath);
        // Files.walk also descends into subdirectories. Directories are dropped first, and each
        // accepted file is zipped and deleted in walk order while the zip stream is open.
        Files.walk(pp).filter(p -> !Files.isDirectory(p)).filter(logFileFilter).forEach(p -> zipFileAndDelete(zs, p));
      }
    }
    else {
      LOGGER.error("Logarchive already exists");
    }
  }

  // Failures for one file are logged and swallowed, so the walk goes on with the next file.
  protected void zipFileAndDelete(ZipOutputStream zs, Path filePath) {
    if(filePath != null && filePath.getFileName() != null) {
      Path fileNamePath = filePath.getFileName();
      LOGGER.debug("Processing file: " + fileNamePath);

      // add zipped file
      ZipEntry zipEntry = new ZipEntry(String.valueOf(fileNamePath));
      try {
        // Entries use the bare file name, so a second file with the same name from another
        // subdirectory makes putNextEntry throw a ZipException. That exception is caught below,
        // and the file stays on disk.
        zs.putNextEntry(zipEntry);
        // The whole file is read into memory first. Deletion is reached only after the entry is
        // written and closed, and any IOException jumps past it, so a file that failed to pack is
        // kept.
        zs.write(Files.readAllBytes(filePath));
        zs.closeEntry();

        // if packed successfully the file can be deleted
        if (filePath.toFile().delete()) {
          LOGGER.debug("deleted " + fileNamePath);
        } else {
          LOGGER.debug("could not delete " + fileNamePath);
        }
      } catch (IOException e) {
        LOGGER.error(String.format("%s: %s", "An error occured while archiving log files", e.getMessage()));
        LOGGER.debug("Stacktrace of caught error", e);
      }
    }
    else {
      LOGGER.debug(filePath + " has no filename, skipping this path entry");
    }
  }

  // Example: if today is the 10th, the name is the prefix, then the 6th's date in yyyy-MM-dd form,
  // then .zip.
  private String getArchiveFileName() {
    return LOGARCHIVER_PREFIX + LocalDate.now().minusDays(LOGARCHIVER_MAXAGE).format(archiveDateFormat) + LOGARCHIVER_SUFFIX + ".zip";
  }

  // Accepts a path only when every check passes: a regular, non-empty, non-excluded file whose
  // name matches the pattern, and whose modification date and any date in its name are on or
  // before the threshold.
  static class LogFileFilter implements Predicate<Path> {

    private Pattern pattern;

    public LogFileFilter(String namePattern) {
      pattern = Pattern.compile(namePattern);
    }

    @Override
    public boolean test(Path path) {
      File file = path.toFile();

      Matcher m = pattern.matcher(file.getName());
      // Returns false for directories and for paths that no longer exist.
      if (!file.isFile()) {
        return false;
      }
      // skip empty log files
      if(file.length() == 0 ) {
        return false;
      }
      // check exclusion list
      for(String excluded : EXCLUSIONS) {
        if(file.getName().toLowerCase().contains(excluded.toLowerCase())) {
          return false;
        }
      }
      // is file a log file
      if (!m.matches()) {
        // matches() needs the whole name to fit, but .*log.* accepts lower-case "log" anywhere in
        // it, as in server.log.1 or catalog.txt; "LOG" in upper case fails.
        return false;
      }
      // skip files modified after the threshold date
      LocalDate thresholdDate = LocalDate.now().minusDays(LOGARCHIVER_MAXAGE);
      // The modification time becomes a calendar date in the JVM default zone, so the time of day
      // is ignored: a file modified late on the threshold day still qualifies.
      LocalDate lastModified = LocalDateTime.ofInstant(Instant.ofEpochMilli(file.lastModified()), TimeZone.getDefault().toZoneId()).toLocalDate();

      if(lastModified.isAfter(thresholdDate)){
        // file ist younger than threshold date => skip
        return false;
      }

      // here the file is older than the threshold date.
      // check if the filename contains a date to be more accurate
      Pattern r = Pattern.compile(".*(\\d{4}-\\d{2}-\\d{2}).*");
      // The greedy leading .* makes group 1 the last date-shaped run of characters in the name.
      Matcher dm = r.matcher(file.getName());
      if(dm.matches()){
        // A name date after the threshold keeps the file even when its modification date is old; a
        // name date that is not a real date, such as 2024-13-45, is ignored.
        try {
          LocalDate fileNameDate = LocalDate.parse(dm.group(1));
          if(fileNameDate.isAfter(thresholdDate)) {
            // file is younger than threshold => skip
            return false;
          }
        } catch (DateTimeParseException e) {
          LOGGER.debug("ignoring invalid date in file name " + file.getName());
        }
      }

      // This is also reached when the name holds no date, in which case the modification date is
      // the only age check.
      return true;
    }
  }
}
