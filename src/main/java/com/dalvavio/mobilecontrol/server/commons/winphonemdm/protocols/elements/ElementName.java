/*
 * Collects the strings that the Simple XML annotations of the protocol element classes use as
 * element names and namespace references, so each tag is spelled in one place. The constants cover
 * SyncML message and command element names first, then the names that Meta and Mem put in the
 * metinf namespace.
 */
package com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols.elements;

public interface ElementName {

    /**
     * Namespace string for SyncML elements, kept apart from the metinf namespace that Meta and Mem
     * annotate their fields with.
     */
    public static final String NAMESPACE_SYNCML = "SYNCML:SYNCML1.2";

    public static final String SYNCML = "SyncML";

    public static final String SYNCHDR = "SyncHdr";

    public static final String SYNCBODY = "SyncBody";

    public static final String CMD = "Cmd";

    public static final String CHAL = "Chal";

    /**
     * CmdID is the only name that AbstractCommand marks as required; Cred and Meta are optional
     * there.
     */
    public static final String CMDID = "CmdID";

    public static final String CMDREF = "CmdRef";

    public static final String CRED = "Cred";

    public static final String FINAL = "Final";

    public static final String LANG = "Lang";

    public static final String LOCNAME = "LocName";

    public static final String LOCURI = "LocURI";

    public static final String MOREDATA = "MoreData";

    public static final String MSGID = "MsgID";

    public static final String MSGREF = "MsgRef";

    public static final String NORESP = "NoResp";

    public static final String NORESULTS = "NoResults";

    public static final String NUMBEROFCHANGES = "NumberOfChanges";

    public static final String RESPURI = "RespURI";

    public static final String SESSIONID = "SessionID";

    public static final String SFTDEL = "SftDel";

    public static final String SOURCE = "Source";

    public static final String SOURCEREF = "SourceRef";

    public static final String TARGET = "Target";

    public static final String TARGETREF = "TargetRef";

    public static final String VERDTD = "VerDTD";

    public static final String VERPROTO = "VerProto";

    public static final String ITEM = "Item";

    public static final String META = "Meta";

    public static final String DATA = "Data";

    /**
     * For commands that also have a CMD_ constant in AbstractCommand, the two strings match only
     * by value. Tags come from these constants while getCommandName returns the AbstractCommand
     * ones, so renaming one side alone makes the written tag and the reported name differ.
     */
    public static final String ADD = "Add";

    public static final String ALERT = "Alert";

    public static final String ATOMIC = "Atomic";

    public static final String COPY = "Copy";

    public static final String DELETE = "Delete";

    public static final String EXEC = "Exec";

    public static final String GET = "Get";

    public static final String MAP = "Map";

    public static final String MAPITEM = "MapItem";

    public static final String PUT = "Put";

    public static final String REPLACE = "Replace";

    public static final String RESULTS = "Results";

    public static final String SEARCH = "Search";

    public static final String SEQUENCE = "Sequence";

    public static final String STATUS = "Status";

    public static final String SYNC = "Sync";

    public static final String FILTER = "Filter";

    public static final String FIELD = "Field";

    public static final String RECORD = "Record";

    public static final String FILTERTYPE = "FilterType";

    public static final String CORRELATOR = "Correlator";

    public static final String MOVE = "Move";

    /**
     * SourceParent and TargetParent are optional children of Item, alongside Target and Source.
     */
    public static final String SOURCEPARENT = "SourceParent";

    public static final String TARGETPARENT = "TargetParent";

    // META
    public static final String FORMAT = "Format";

    /**
     * Names from Format onward are used by Meta and Mem fields, each in the metinf namespace
     * below. Type here is a Meta child element, not a Java type.
     */
    public static final String TYPE = "Type";

    public static final String MARK = "Mark";

    public static final String SIZE = "Size";

    public static final String ANCHOR = "Anchor";

    public static final String LAST = "Last";

    public static final String NEXT = "Next";

    public static final String VERSION = "Version";

    public static final String NEXTNONCE = "NextNonce";

    public static final String MAXMSGSIZE = "MaxMsgSize";

    public static final String MAXOBJSIZE = "MaxObjSize";

    /**
     * Meta uses EMI as both the list name and the entry name. Because that list is inline, each
     * value becomes its own EMI element.
     */
    public static final String EMI = "EMI";

    public static final String MEM = "Mem";

    public static final String FREEID = "FreeID";

    public static final String FREEMEM = "FreeMem";

    public static final String SHAREDMEM = "SharedMem";

    public static final String FIELDLEVEL = "FieldLevel";

    public static final String NAMESPACE_SYNCML_METINF = "syncml:metinf";
}
