/*
 * View-scoped JSF bean that loads audit log entries for a user-chosen date and time window and
 * checks each one before display. init sets the defaults (today, 00:00, newest first), and
 * onGetLogData validates the time inputs, turns them into instants in the user's time zone and
 * loads the matching entries. Each entry then gets three checks in turn: HMAC checksum, per-node
 * counter continuity, and decryption of its log data. Failed checks become localized messages on
 * the entry and raise the summary counters. resetTempData must run before each pass, because the
 * counters and the per-node map would otherwise carry over from the previous load.
 */
package com.dalvavio.mobilecontrol.server.adminui.audit;

import com.dalvavio.mobilecontrol.server.adminui.facescontext.FacesContextService;
import com.dalvavio.mobilecontrol.server.adminui.locale.LocaleChanger;
import com.dalvavio.mobilecontrol.server.adminui.template.PageTitle;
import com.dalvavio.mobilecontrol.server.adminui.user.UserBean;
import com.dalvavio.mobilecontrol.server.adminui.util.Utilities;
import com.dalvavio.mobilecontrol.server.commons.auditlog.AuditLog;
import com.dalvavio.mobilecontrol.server.commons.auditlog.AuditLogDatabaseHandler;
import com.dalvavio.mobilecontrol.server.commons.auditlog.AuditLogEntryConsumer;
import com.dalvavio.mobilecontrol.server.commons.mdmsystem.MdmSystemConfiguration;
import com.dalvavio.mobilecontrol.server.commons.properties.SystemProperties;
import com.dalvavio.mobilecontrol.server.commons.tools.CommonUtilities;
import com.dalvavio.mobilecontrol.server.commons.tools.aes.AES;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.annotation.PostConstruct;
import javax.faces.application.FacesMessage;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.faces.view.ViewScoped;
import javax.inject.Inject;
import javax.inject.Named;

import org.jboss.logging.Logger;
import org.primefaces.component.api.UIColumn;
import org.primefaces.model.SortMeta;
import org.primefaces.model.SortOrder;

/**
 * Backs the audit log page under the EL name auditLogListManager; as a view-scoped bean it must be
 * Serializable, so its state lives as long as the view.
 */
@Named( "auditLogListManager" )
@ViewScoped
public class AuditLogListManager implements Serializable, PageTitle
{
    private static final long serialVersionUID = 5072835821444002287L;
    private static final Logger LOGGER = Logger.getLogger( AuditLogListManager.class );

    public static final String AUDIT_LOG_FORM_AUDIT_LOG_DATA_TABLE_COL_COUNTER = "auditLogForm:auditLogDataTable:colCounter";

    /**
     * Client id looked up in init to attach the default descending sort to the date column.
     */
    public static final String AUDIT_LOG_FORM_AUDIT_LOG_DATA_TABLE_COL_DATE = "auditLogForm:auditLogDataTable:colDate";

    /**
     * Put in place of an entry's log data when decryption fails, so the encrypted text is never
     * shown.
     */
    public static final String EMPTY_LOG_DATA = "";

    @Inject
    private MdmSystemConfiguration mdmSystemConfiguration;

    @Inject
    private AuditLogDatabaseHandler auditLogDatabaseHandler;

    @Inject
    private SystemProperties systemProperties;

    @Inject
    private FacesContextService facesContextService;

    @Inject
    private LocaleChanger localeChanger;

    @Inject
    private UserBean userBean;

    /**
     * Created in init and used by onGetLogData to compute each entry's HMAC checksum.
     */
    private AuditLogEntryConsumer auditLogEntryConsumer;

    /**
     * Date text as read and written by Utilities' calendar string helpers; converted in the user's
     * time zone.
     */
    private String fromDate;

    /**
     * Held in 24-hour form, or in 12-hour form paired with fromTimePm when the locale uses the en
     * format.
     */
    private String fromTime;

    private boolean fromTimePm;

    private String toDate;

    private String toTime;

    private boolean toTimePm;

    /**
     * Set to true in the finally block of onGetLogData, so it also turns true when processing
     * stopped with an error.
     */
    private boolean showLogData;

    /**
     * Entries are changed in place: encrypted log data is replaced by plain text and an error list
     * is attached.
     */
    private List<AuditLog> logData;

    private List<AuditLog> logDataFilter;

    private Map<String, SortMeta> preSortOrder;

    /**
     * This and the next two counters are zeroed by resetTempData and raised once per failed check.
     */
    private Integer countDecryptError;

    private Integer countIntegrityFailure;

    private Integer countMissingEntry;

    private String pageTitle;

    // Holding latest counters per server node
    private HashMap<String, Long> nodeCounterMap;

    /**
     * Runs once per view; the navigation in central UI mode does not return early, so the rest of
     * init still runs.
     */
    @PostConstruct
    public void init()
    {
        LOGGER.debug( "init()" );

        if( systemProperties.isCentralUI() )
        {
            // we are in enterprise mode!
            Utilities.navigateToPage( "/content/index.xhtml" );
        }

        showLogData = false;

        auditLogEntryConsumer = new AuditLogEntryConsumer( mdmSystemConfiguration );

        // Both ends of the window default to today, so the first query covers a single day.
        fromDate = Utilities.getAccDcCalendarStringFromDate( new Date() );

        // set 00:00 at date "from"
        fromTime = "00:00";
        if ( localeChanger.isEnFormat() )
        {
            // The PM flag is derived from the 24-hour value before the text is rewritten, so these
            // two lines must keep this order.
            fromTimePm = !Utilities.isTimeAm( fromTime );
            fromTime = Utilities.parseTime( fromTime, true, !fromTimePm );
        }

        toDate = Utilities.getAccDcCalendarStringFromDate( new Date() );

        // set 00:00 at date "to"
        toTime = "00:00";
        if ( localeChanger.isEnFormat() )
        {
            toTimePm = !Utilities.isTimeAm( toTime );
            toTime = Utilities.parseTime( toTime, true, !toTimePm );
        }

        preSortOrder = new HashMap<String, SortMeta>();

        // Needs a current FacesContext, which exists during bean creation inside a JSF request.
        final UIViewRoot viewRoot = FacesContext.getCurrentInstance().getViewRoot();

        final UIColumn columnDate = (UIColumn) viewRoot.findComponent( AUDIT_LOG_FORM_AUDIT_LOG_DATA_TABLE_COL_DATE );
        // If the table is not yet in the view tree, findComponent returns null and no default sort
        // is set.
        if( columnDate != null )
        {
            final SortMeta sm1 = new SortMeta( columnDate.getColumnKey(), "colDate", SortOrder.DESCENDING, null );
            preSortOrder.put( columnDate.getColumnKey(), sm1 );
        }

        resetTempData();

        pageTitle = facesContextService.getLocalizedMessage( "menu_auditlogging" );
    }

    /**
     * Starts fresh counts and a fresh node map, so continuity checks do not compare against
     * entries from an earlier load.
     */
    public void resetTempData()
    {
        countDecryptError = 0;
        countIntegrityFailure = 0;
        countMissingEntry = 0;

        nodeCounterMap = new HashMap<String, Long>();
    }

    /**
     * Action for the load button; it stops early with a message on bad times or an inverted range,
     * otherwise it loads and checks entries.
     */
    public void onGetLogData()
    {
        LOGGER.debug( "onGetLogData()" );

        // checkTimeInputs has already attached errors to the offending fields.
        if( !checkTimeInputs() )
        {
            return;
        }

        resetTempData();

        // An unknown zone id makes TimeZone.getTimeZone fall back to GMT.
        final TimeZone userTimeZone = TimeZone.getTimeZone( userBean.getTimeZone() );
        Date tmpFromDate = Utilities.getDateFromAccDcCalendarString( fromDate, userTimeZone, false );
        final Date tmpToDate = Utilities.getDateFromAccDcCalendarString( toDate, userTimeZone, false );

        // Combine date and time.
        String tmpFromTime = fromTime;
        String tmpToTime = toTime;

        // In en format the 12-hour text plus its PM flag are turned back into the hour:minute form
        // that is split below.
        if( localeChanger.isEnFormat() )
        {
            tmpFromTime = Utilities.parseTime( fromTime, false, fromTimePm );
            tmpToTime = Utilities.parseTime( toTime, false, toTimePm );
        }

        // For example "14:30" splits into hour 14 and minute 30, set on top of the chosen day.
        final String[] fromTimeArr = tmpFromTime.split( ":" );
        final Calendar fromCal = Calendar.getInstance( userTimeZone );                      // user's time zone
        fromCal.setTime( tmpFromDate );
        fromCal.set( Calendar.HOUR_OF_DAY, Integer.parseInt( fromTimeArr[0] ) );
        fromCal.set( Calendar.MINUTE, Integer.parseInt( fromTimeArr[1] ) );
        fromCal.set( Calendar.SECOND, 0 );                                                  // to prevent that not all data at 00:00 is shown
        fromCal.set( Calendar.MILLISECOND, 0 );                                             // to prevent that not all data at 00:00 is shown
        tmpFromDate = fromCal.getTime();

        final String[] toTimeArr = tmpToTime.split( ":" );
        final Calendar toCal = Calendar.getInstance( userTimeZone );                        // user's time zone
        toCal.setTime( tmpToDate );
        toCal.set( Calendar.HOUR_OF_DAY, Integer.parseInt( toTimeArr[0] ) );
        toCal.set( Calendar.MINUTE, Integer.parseInt( toTimeArr[1] ) );
        toCal.set( Calendar.SECOND, 59 );                                                   // include the whole last minute
        toCal.set( Calendar.MILLISECOND, 999 );                                             // include the whole last minute
        // Example: from 08:00 and to 08:00 on the same day gives 08:00:00.000 to 08:00:59.999, a
        // one-minute window.
        final Date checkedToDate = toCal.getTime();

        // Equal minutes pass; only a start strictly after the end is rejected, and nothing is
        // loaded then.
        if( tmpFromDate.after( checkedToDate ) )
        {
            Utilities.addGlobalMessageToContext( "auditlogging_error_invalidDate", FacesMessage.SEVERITY_ERROR );
            return;
        }

        // Bounds are passed as epoch milliseconds.
        logData = auditLogDatabaseHandler.loadLogData( tmpFromDate.getTime(), checkedToDate.getTime() );

        // Start as null so the finally block can clear them even when reading the keys throws.
        byte[] decryptkey = null;
        byte[] encryptKeyChecksum = null;

        try
        {
            decryptkey = mdmSystemConfiguration.getCoreAuditLogKeyAsByteArray();
            encryptKeyChecksum = mdmSystemConfiguration.getCoreAuditLogChecksumKeyAsByteArray();

            // Last counter for the current server node
            Long lastNodeCounter = null;
            boolean firstNodeEntry;

            // Entries of different nodes may come in any mix; the map keeps continuity per node,
            // so the checks depend on the order loadLogData returns.
            for( final AuditLog entry : logData )
            {
                firstNodeEntry = false;

                // Room for one message from each of the three checks.
                final List<String> error = new ArrayList<String>( 3 );

                // Fill Node-Counter-map
                if( nodeCounterMap.containsKey( entry.getNodeName() ) )
                {
                    lastNodeCounter = nodeCounterMap.get( entry.getNodeName() );
                }
                else
                {
                    // The first entry of a node in the window has no predecessor, so its counter
                    // cannot be checked.
                    firstNodeEntry = true;
                    lastNodeCounter = null;
                }
                nodeCounterMap.put( entry.getNodeName(), entry.getCounter() );

                //*************************************************************
                // Do checksum check
                //*************************************************************
                try
                {
                    // Generate HMAC checksum from the entry without its checksum field
                    final String data = entry.toStringNoChecksum();

                    // A null result is treated like a mismatch; an exception counts the same way
                    // in the catch below.
                    final String hashChecksum = auditLogEntryConsumer.generateHMacChecksum( encryptKeyChecksum, data );

                    if( hashChecksum == null || !hashChecksum.equals( entry.getChecksum() ) )
                    {
                        error.add( Utilities.getLocalizedMessage( "auditlogging_error_checksum_difference" ) );
                        countIntegrityFailure++;
                    }
                }
                catch( final Exception ex )
                {
                    error.add( Utilities.getLocalizedMessage( "auditlogging_error_checksum_difference" ) );
                    countIntegrityFailure++;
                }

                //*************************************************************
                // Do continuous log entry number check
                //*************************************************************
                // handle MAX_LONG overflow
                if( lastNodeCounter != null && lastNodeCounter.equals( Long.MAX_VALUE ) )
                {
                    lastNodeCounter = 0L;
                }
                else if( lastNodeCounter != null && lastNodeCounter.compareTo( Long.MAX_VALUE ) < 0 )
                {
                    // current + 1 = expected
                    lastNodeCounter++;
                }

                // Example: previous 41 and current 44 adds one missing-entry error, whatever the
                // gap size; a repeated 41 or a null counter also fails.
                if( !firstNodeEntry && ( lastNodeCounter == null || entry.getCounter() == null || !lastNodeCounter.equals( entry.getCounter() ) ) )
                {
                    error.add( Utilities.getLocalizedMessage( "auditlogging_error_entry_missing" ) );
                    countMissingEntry++;
                }

                //*************************************************************
                // Do decryption
                //*************************************************************
                try
                {
                    // Decrypts in place, so the list shown holds plain text from here on.
                    entry.setLogData( AES.decodeAndDecryptAuditLog( entry.getLogData(), decryptkey ) );
                }
                catch( final Exception ex )
                {
                    entry.setLogData( EMPTY_LOG_DATA );
                    error.add( Utilities.getLocalizedMessage( "auditlogging_error_decryption_failure" ) );
                    countDecryptError++;
                }

                // The list is empty when all three checks pass.
                entry.setError( error );
            }
        }
        catch( final Exception ex )
        {
            LOGGER.error( "" );
            Utilities.addGlobalMessageToContext( "error_occurred", FacesMessage.SEVERITY_ERROR );
            return;
        }
        finally
        {
            // Wipes the key bytes on every path, including early return from the catch.
            CommonUtilities.clearByteArrays( new byte[][]
            {
                    decryptkey, encryptKeyChecksum
            } );

            showLogData = true;
        }
    }

    /**
     * Checks if timeFrom/timeTo is a valid time depending on en/de-Format
     *
     * @return true if both times are valid
     */
    protected boolean checkTimeInputs()
    {
        boolean checkOk = true;

        if( !Utilities.checkTimeInputMatchesFormat( fromTime, localeChanger.isEnFormat(), false ) )
        {
            facesContextService.addErrorToComponent( "auditLogForm:auditLogFromTime", "config_general_dalvavioContainer_dalvavioContainerGeneral_timeFencing_timeInvalid" );
            checkOk = false;
        }
        if( !Utilities.checkTimeInputMatchesFormat( toTime, localeChanger.isEnFormat(), false ) )
        {
            facesContextService.addErrorToComponent( "auditLogForm:auditLogToTime", "config_general_dalvavioContainer_dalvavioContainerGeneral_timeFencing_timeInvalid" );
            checkOk = false;
        }

        return checkOk;
    }

    public String getFromDate()
    {
        return fromDate;
    }

    public void setFromDate( final String fromDate )
    {
        this.fromDate = fromDate;
    }

    public String getToDate()
    {
        return toDate;
    }

    public void setToDate( final String toDate )
    {
        this.toDate = toDate;
    }

    public boolean isShowLogData()
    {
        return showLogData;
    }

    public void setShowLogData( final boolean showLogData )
    {
        this.showLogData = showLogData;
    }

    public List<AuditLog> getLogData()
    {
        return logData;
    }

    public void setLogData( final List<AuditLog> logData )
    {
        this.logData = logData;
    }

    public Integer getCountDecryptError()
    {
        return countDecryptError;
    }

    public void setCountDecryptError( final Integer countDecryptError )
    {
        this.countDecryptError = countDecryptError;
    }

    public Integer getCountIntegrityFailure()
    {
        return countIntegrityFailure;
    }

    public void setCountIntegrityFailure( final Integer countIntegrityFailure )
    {
        this.countIntegrityFailure = countIntegrityFailure;
    }

    public Integer getCountMissingEntry()
    {
        return countMissingEntry;
    }

    public void setCountMissingEntry( final Integer countMissingEntry )
    {
        this.countMissingEntry = countMissingEntry;
    }

    public List<AuditLog> getLogDataFilter()
    {
        return logDataFilter;
    }

    public void setLogDataFilter( final List<AuditLog> logDataFilter )
    {
        this.logDataFilter = logDataFilter;
    }

    public Map<String, SortMeta> getPreSortOrder()
    {
        return preSortOrder;
    }

    /**
     * After a load, holds the last counter seen for each node.
     */
    public HashMap<String, Long> getNodeCounterMap()
    {
        return nodeCounterMap;
    }

    public void setNodeCounterMap( final HashMap<String, Long> nodeCounterMap )
    {
        this.nodeCounterMap = nodeCounterMap;
    }

    /**
     * The consumer instance created in init.
     */
    public AuditLogEntryConsumer getAuditLogEntryConsumer()
    {
        return auditLogEntryConsumer;
    }

    /**
     * Localized once in init from the menu_auditlogging key.
     */
    @Override
    public String getPageTitle()
    {
        return pageTitle;
    }

    public String getFromTime()
    {
        return fromTime;
    }

    public void setFromTime( final String fromTime )
    {
        this.fromTime = fromTime;
    }

    /**
     * Only read when the locale uses the en format; otherwise fromTime is already 24-hour.
     */
    public boolean isFromTimePm()
    {
        return fromTimePm;
    }

    public void setFromTimePm( final boolean fromTimePm )
    {
        this.fromTimePm = fromTimePm;
    }

    public String getToTime()
    {
        return toTime;
    }

    public void setToTime( final String toTime )
    {
        this.toTime = toTime;
    }

    /**
     * Paired with toTime in the same way as fromTimePm is with fromTime.
     */
    public boolean isToTimePm()
    {
        return toTimePm;
    }

    public void setToTimePm( final boolean toTimePm )
    {
        this.toTimePm = toTimePm;
    }
}
