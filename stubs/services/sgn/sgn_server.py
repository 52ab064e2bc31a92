#!/usr/bin/python3
# Stands in for the SafeGuard encryption management server (SGN) as called by
# server/commons/sgnintegration/SafeGuardApiClient.requestKeyring (for clientapi/.../ssw/status/SswBean):
#   POST <any path>  SOAP 1.1, "SOAPAction: http://tempuri.org/ExecCommand", body ExecCommand (namespace
#        http://tempuri.org/) with Cmd (the escaped TransRef: Cmd, SessionID, MACHINE Name/TIMESTAMP, SIGNATURE)
#        and xmlRequest (the escaped DataRoot: KeyRequest/Requestor/USER/ADGUID and CERT/P7)
#   -> ExecCommandResponse with ExecCommandResult (the user's key ring) and err 0, or err 0x30000005
#      (805306373) for a user that the server doesn't know.
# A request that is no well-formed ExecCommand (other SOAPAction, no envelope, missing GUID, certificate or
# signature, a signature or certificate that isn't base64) gets a SOAP fault (HTTP 500), as a SOAP server
# gives. The signature is made with a key of the program's own and can't be checked here: it is recorded.
# State folder: keyrings.json (the key ring made for each user GUID at its first request, the same again
# later), unknown_users (GUIDs that the server doesn't know, one a line), requests.jsonl (every exchange).
import base64
import binascii
import datetime
import os
import secrets
import sys
import uuid
import xml.etree.ElementTree as ET

sys.path.insert(0, os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "webstub"))
import webstub  # noqa: E402

SOAP_NS = "http://schemas.xmlsoap.org/soap/envelope/"
SERVER_NS = "http://tempuri.org/"
EXEC_COMMAND_ACTION = "http://tempuri.org/ExecCommand"
USER_NOT_FOUND = 0x30000005


def is_base64(text):
    try:
        base64.b64decode(text or "", validate=True)
        return bool(text)
    except binascii.Error:
        return False


def fault(message):
    return 500, {"Content-Type": "text/xml; charset=utf-8"}, (
        '<?xml version="1.0" encoding="utf-8"?><soap:Envelope xmlns:soap="%s"><soap:Body><soap:Fault>'
        '<faultcode>soap:Client</faultcode><faultstring>%s</faultstring></soap:Fault></soap:Body>'
        '</soap:Envelope>' % (SOAP_NS, message))


def answer(result, error):
    # one child in the body and no whitespace between the tags: SafeGuardApiClient.parseSOAPResponse
    result_element = "<ExecCommandResult>%s</ExecCommandResult>" % escape(result) if result else ""
    return 200, {"Content-Type": "text/xml; charset=utf-8"}, (
        '<?xml version="1.0" encoding="utf-8"?><soap:Envelope xmlns:soap="%s"><soap:Body>'
        '<ExecCommandResponse xmlns="%s">%s<err>%d</err></ExecCommandResponse></soap:Body></soap:Envelope>'
        % (SOAP_NS, SERVER_NS, result_element, error))


def escape(text):
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")


class SgnService(webstub.Service):

    def handle(self, method, path, headers, body):
        if method != "POST" or (headers.get("SOAPAction") or "").strip('"') != EXEC_COMMAND_ACTION:
            return fault("unknown SOAP action")
        try:
            envelope = ET.fromstring(body)
            command = envelope.find("{%s}Body/{%s}ExecCommand" % (SOAP_NS, SERVER_NS))
            trans_ref = ET.fromstring(command.findtext("Cmd") or command.findtext("{%s}Cmd" % SERVER_NS))
            data_root = ET.fromstring(command.findtext("xmlRequest") or command.findtext("{%s}xmlRequest" % SERVER_NS))
        except (ET.ParseError, AttributeError, TypeError):
            return fault("no well-formed ExecCommand request")
        guid = data_root.findtext("KeyRequest/Requestor/USER/ADGUID")
        certificate = data_root.findtext("KeyRequest/CERT/P7")
        signature = trans_ref.findtext("SIGNATURE")
        machine = trans_ref.findtext("MACHINE/Name")
        if not guid or not machine or not is_base64(certificate) or not is_base64(signature):
            return fault("incomplete key request")
        if guid in webstub.read_lines(self.state_dir, "unknown_users"):
            return answer(None, USER_NOT_FOUND)
        return answer(self.keyring(guid, certificate), 0)

    def keyring(self, guid, certificate):
        with self.lock:
            keyrings = webstub.load_json(self.state_dir, "keyrings.json", {})
            if guid not in keyrings:
                keyrings[guid] = [{"id": str(uuid.uuid4()).upper(), "name": "Personal key %d" % (i + 1),
                                   "key": base64.b64encode(secrets.token_bytes(32)).decode()} for i in range(2)]
                with open(os.path.join(self.state_dir, "keyrings.json"), "w", encoding="utf-8") as f:
                    webstub.json.dump(keyrings, f)
        keys = "".join('<KEY><ID>%s</ID><NAME>%s</NAME><VALUE>%s</VALUE></KEY>' % (k["id"], k["name"], k["key"])
                       for k in keyrings[guid])
        return ('<KeyRing><USER><ADGUID>%s</ADGUID></USER><CERT><P7>%s</P7></CERT><CREATED>%s</CREATED>%s</KeyRing>'
                % (guid, certificate, datetime.datetime.now(datetime.timezone.utc).strftime("%Y-%m-%dT%H:%M:%SZ"), keys))


if __name__ == "__main__":
    webstub.serve_service(SgnService, webstub.parse_args("SafeGuard management server stand-in", 19467))
