#!/usr/bin/python3
# Stands in for the services gateway that relays pushes to the iOS apps (<config.core.appApplePushServerUrl>
# and <config.core.smSecApplePushServerUrl>), as called by
# server/onpremimpl/apns/AbstractAPNSConnectionManagerForWhatever.sendAppPushNotification: POST of
#   <smsdc><header><Account>{customer id}.{customer name}</Account></header>
#   <apns><AdC>{UDID}</AdC><aMsg>{Base64 of the APNs binary frame}</aMsg></apns></smsdc>
# as text/xml, the frame being: command 0, token length (2 bytes, big-endian), token, payload length
# (2 bytes), payload (JSON). Answers 200 when the request and its frame are well formed, 415 for
# another content type, 400 (with the reason as text) otherwise; the relay would then hand the
# payload to APNs, which this stand-in only records (decoded) in <state>/requests.jsonl.
# The gateway authenticates the server's client certificate; this stand-in does not ask for one.
# State file (one entry a line):  unregistered   device tokens (hex) that APNs no longer knows (410)
import base64
import binascii
import json
import os
import sys
import xml.etree.ElementTree as ET

sys.path.insert(0, os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "common"))
import stubhttp  # noqa: E402

MAX_PAYLOAD = 2048


def parse_frame(frame):
    """The token (hex) and payload of an APNs binary frame, or raises ValueError."""
    if len(frame) < 5 or frame[0] != 0:
        raise ValueError("frame does not start with command 0")
    token_length = int.from_bytes(frame[1:3], "big")
    if token_length != 32:
        raise ValueError("device token length is %d, not 32" % token_length)
    token = frame[3:3 + token_length]
    rest = frame[3 + token_length:]
    if len(token) != token_length or len(rest) < 2:
        raise ValueError("frame is truncated")
    payload_length = int.from_bytes(rest[0:2], "big")
    payload = rest[2:]
    if payload_length != len(payload):
        raise ValueError("payload length %d does not match the %d bytes that follow" % (payload_length, len(payload)))
    if payload_length == 0:
        raise ValueError("payload is empty")
    if payload_length > MAX_PAYLOAD:
        raise ValueError("payload is larger than %d bytes" % MAX_PAYLOAD)
    return binascii.hexlify(token).decode(), payload.decode("utf-8")


class AppPushHandler(stubhttp.Handler):
    def handle_request(self, method, path, headers, body):
        if method != "POST":
            return 405, {"Content-Type": "text/plain"}, "Method Not Allowed"
        if not (headers.get("Content-Type") or "").startswith("text/xml"):
            return 415, {"Content-Type": "text/plain"}, "Unsupported Media Type"
        try:
            root = ET.fromstring(body)
        except ET.ParseError as e:
            return 400, {"Content-Type": "text/plain"}, "malformed XML: %s" % e
        account = root.findtext("header/Account")
        udid = root.findtext("apns/AdC")
        message = root.findtext("apns/aMsg")
        if root.tag != "smsdc" or not account or "." not in account or not account.split(".", 1)[0]:
            return 400, {"Content-Type": "text/plain"}, "missing or malformed header/Account"
        if not udid:
            return 400, {"Content-Type": "text/plain"}, "missing apns/AdC"
        try:
            token, payload = parse_frame(base64.b64decode(message or "", validate=True))
        except (ValueError, binascii.Error, UnicodeDecodeError) as e:
            return 400, {"Content-Type": "text/plain"}, "malformed apns/aMsg: %s" % e
        if token in {t.lower() for t in stubhttp.read_lines(self.state_dir, "unregistered")}:
            return 410, {"Content-Type": "text/plain"}, "device token is no longer registered"
        try:
            payload_json = json.loads(payload)
        except ValueError:
            payload_json = None
        self.recorder.record(event="relayed to APNs", account=account, udid=udid, device_token=token,
                             payload=payload, payload_is_strict_json=payload_json is not None,
                             server=headers.get("X-Dalvavio-MC-Server"),
                             server_version=headers.get("X-Dalvavio-MC-Server-Version"))
        return 200, {"Content-Type": "text/plain"}, "OK"


if __name__ == "__main__":
    stubhttp.serve(AppPushHandler, stubhttp.parse_args("iOS app push gateway stand-in", 19442))
