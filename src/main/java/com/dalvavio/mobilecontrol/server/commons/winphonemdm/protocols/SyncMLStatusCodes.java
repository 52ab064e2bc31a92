package com.dalvavio.mobilecontrol.server.commons.winphonemdm.protocols;

/**
 *
 * Status codes for <Status> command as defined in OMA-DM specification
 *
 */
public class SyncMLStatusCodes {

  /**
   * Only holds constants, so instances are not needed.
   */
  private SyncMLStatusCodes() {
    // do nothing
  }

  /*
   * Definition of Status Codes for SyncML DM Command Responses
   * (<Status>)
   */

  /** Command completed successfully. */
  public final static int STATUS_200_OK = 200;

  /** Item(s) added. */
  public final static int STATUS_201_ITEM_ADDED = 201;

  /** The command has been accepted for processing, but the processing has not been completed. */
  public final static int STATUS_202_ACCEPTED_FOR_PROCESSING = 202;

  /** Non-authoritative response. */
  public final static int STATUS_203_NON_AUTHORITATIVE_RESPONSE = 203;

  /** No Content. */
  public final static int STATUS_204_NO_CONTENT = 204;

  /** Reset Content. */
  public final static int STATUS_205_RESET_CONTENT = 205;

  /** Partial content. */
  public final static int STATUS_206_PARTIAL_CONTENT = 206;

  /** Resolved Merge Conflict. */
  public final static int STATUS_207_CONFLICT_RESOLVED_WITH_MERGE = 207;

  /** Resolved Client Wins. */
  public final static int STATUS_208_CONFLICT_RESOLVED_CLIENT_WINS = 208;

  /** Resolved Duplicate. */
  public final static int STATUS_209_CONFLICT_RESOLVED_WITH_DUPLICATE = 209;

  /** Delete without Archive. */
  public final static int STATUS_210_DELETE_WITHOUT_ARCHIVE = 210;

  /** Item not deleted. */
  public final static int STATUS_211_ITEM_NOT_DELETED = 211;

  /** Authentication Accepted. */
  public final static int STATUS_212_AUTHENTICATION_ACCEPTED = 212;

  /**
   * Chunked item accepted and buffered. To be used for handling large data objects. This code signals that a chunk of a large object has been
   * accepted. When the final chunk of the item has been received, the statuscode should be changed from 213 to either 200 or to 201.
   */
  public final static int STATUS_213_CHUNKED_ITEM_ACCEPTED = 213;

  /** Operation Cancelled. */
  public final static int STATUS_214_OPERATION_CANCELLED = 214;

  /** Not Executed. */
  public final static int STATUS_215_NOT_EXECUTED = 215;

  /** Atomic roll back OK. */
  public final static int STATUS_216_ATOMIC_ROLLBACK_OK = 216;

  /** In progress. */
  public final static int STATUS_101_IN_PROGRESS = 101;

  /**
   * Redirection codes carry no extra handling text. They keep their numeric value only.
   */
  public final static int STATUS_300_MULTIPLE_CHOICES = 300;
  public final static int STATUS_301_MOVED_PERMANENTLY = 301;
  public final static int STATUS_302_FOUND = 302;
  public final static int STATUS_303_SEE_OTHER = 303;
  public final static int STATUS_304_NOT_MODIFIED = 304;
  public final static int STATUS_305_USE_PROXY = 305;

  /**
   * The sender has sent a command that contained a syntax error. It should not re-send the command without correcting the syntax.
   */
  public final static int STATUS_400_BAD_REQUEST = 400;

  /**
   * The credentials provided by the sender cannot be accepted by the responder. It should take corrective action before resending the command.
   */
  public final static int STATUS_401_INVALID_CREDENTIALS = 401;

  /**
   * Payment required.
   */
  public final static int STATUS_402_PAYMENT_REQUIRED = 402;

  /**
   * The responder refused to process the command. Repeating the command will not help.
   */
  public final static int STATUS_403_FORBIDDEN = 403;

  /**
   * Not found: no matching item exists.
   */
  public final static int STATUS_404_NOT_FOUND = 404;

  /**
   * The requested command is a standard command and is not permitted on the target defined by LocURI.
   */
  public final static int STATUS_405_COMMAND_NOT_ALLOWED = 405;

  /**
   * The server does not support an optional feature.
   *
   * Note: This error code exists so that a client knows whether to abort synchronization or continue without requesting the optional feature.
   */
  public final static int STATUS_406_OPTIONAL_FEATURE_NOT_SUPPORTED = 406;

  /**
   * Missing credentials: The responder can ask for missing credentials by issuing this code in the header.
   */
  public final static int STATUS_407_MISSING_CREDENTIALS = 407;

  /**
   * The client failed to complete the request in the time allowed.
   */
  public final static int STATUS_408_REQUEST_TIMEOUT = 408;

  /**
   * The responder is in a state such that it cannot process the command.
   */
  public final static int STATUS_409_CONFLICT = 409;

  /**
   * The item does not exist.
   */
  public final static int STATUS_410_GONE = 410;

  /**
   * Size required.
   */
  public final static int STATUS_411_SIZE_REQUIRED = 411;

  /**
   * The command is not complete. The responder executed no part of the command nor can it.
   */
  public final static int STATUS_412_INCOMPLETE_COMMAND = 412;

  /**
   * The command was too large. The requestor MAY resend the command in smaller pieces.
   */
  public final static int STATUS_413_REQUEST_ENTITY_TOO_LARGE = 413;

  /**
   * The target LocURI has exceeded the limit associated with the responder.
   */
  public final static int STATUS_414_URI_TOO_LONG = 414;

  /**
   * The responder won't execute the command because the data is in a format not supported by the target for the command on the target LocURI
   * specified.
   */
  public final static int STATUS_415_UNSUPPORTED_MEDIA_TYPE = 415;

  /**
   * A length requested in a <Get> is too large and the responder will not process the command.
   */
  public final static int STATUS_416_REQUESTED_SIZE_TOO_BIG = 416;

  /**
   * The responder wants to queue this request for later delivery to the device. The requester should try again later.
   */
  public final static int STATUS_417_RETRY_LATER = 417;

  /**
   * An attempt was made to insert the object but it already exists.
   */
  public final static int STATUS_418_ALREADY_EXISTS = 418;

  /**
   * Conflict resolved, server wins.
   */
  public final static int STATUS_419_CONFLICT_RESOLVED_SERVER_WINS = 419;

  /**
   * The device is full or there is not enough space in the object store.
   */
  public final static int STATUS_420_DEVICE_FULL = 420;

  /**
   * The query for a SearchCommand used an unknown grammar type.
   */
  public final static int STATUS_421_UNKNOWN_SEARCH_GRAMMAR = 421;

  /**
   * The device side CGI script returned an error code upon the completion.
   */
  public final static int STATUS_422_BAD_CGI_SCRIPT = 422;

  /**
   * The data store specified type has a soft delete conflict.
   */
  public final static int STATUS_423_SOFT_DELETE_CONFLICT = 423;

  /**
   * The received object size has a mismatch.
   */
  public final static int STATUS_424_SIZE_MISMATCH = 424;

  /**
   * Insufficient permissions existed to accomplish the task on the object.
   */
  public final static int STATUS_425_PERMISSION_DENIED = 425;

  /**
   * The command failed and there's no specific resolution for the failure.
   */
  public final static int STATUS_500_COMMAND_FAILED = 500;

  /**
   * The Sync peer is unable to process the command (Request or Response Status). This may be because it does not support the command or it does
   * not recognize it.
   */
  public final static int STATUS_501_COMMAND_NOT_IMPLEMENTED = 501;

  /**
   * The proxy or gateway received an invalid response from the upstream server it accessed in attempting to fulfill the request.
   */
  public final static int STATUS_502_BAD_GATEWAY = 502;

  /**
   * The server is currently unable to process the request due to temporary overloading or server maintenance.
   */
  public final static int STATUS_503_SERVICE_UNAVAILABLE = 503;

  /**
   * The proxy or gateway did not receive a response from the upstream server within the time allowed.
   */
  public final static int STATUS_504_GATEWAY_TIMEOUT = 504;

  /**
   * The Sync peer does not support the specified SyncML version, or does not support the specified SyncML version for the specified content
   * type.
   */
  public final static int STATUS_505_DTD_VERSION_NOT_SUPPORTED = 505;

  /**
   * The server is unable to fulfill the request due to a processing error such as not being able to exchange state information during a
   * series of SyncML processes.
   */
  public final static int STATUS_506_PROCESSING_ERROR = 506;

  /**
   * One of the atomic command failed and there was no specific reason for the failure.
   */
  public final static int STATUS_507_ATOMIC_FAILED = 507;

  /**
   * The server needs to refresh a portion of the data store before it can continue.
   */
  public final static int STATUS_508_REFRESH_REQUIRED = 508;

  /**
   * Reserved status code.
   */
  public final static int STATUS_509_RESERVED = 509;

  /**
   * A failure occurred trying to access the data store.
   */
  public final static int STATUS_510_DATA_STORE_FAILURE = 510;

  /**
   * The request could not be completed for an internal server-related error.
   */
  public final static int STATUS_511_SERVER_FAILURE = 511;

  /**
   * The Sync peer ended the session before the synchronization completed
   */
  public final static int STATUS_512_SYNCHRONIZATION_FAILED = 512;

  /**
   * Protocol version not supported. The Sync peer does not support the protocol version.
   */
  public final static int STATUS_513_PROTOCOL_VERSION_NOT_SUPPORTED = 513;

  /**
   * Operation cancelled.
   */
  public final static int STATUS_514_OPERATION_CANCELLED = 514;

  /**
   * Atomic rollback failed. A command failed within a Atomic envelope and the SyncML engine could not restore the data of the Atomic envelope
   * to its previous state. Following commands within the Atomic envelope were not executed.
   */
  public final static int STATUS_516_ATOMIC_ROLLBACK_FAILED = 516;

}
