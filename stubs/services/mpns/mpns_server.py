#!/usr/bin/python3
# Stands in for the services gateway that relays pushes to the Microsoft Push Notification Service for
# Windows Phone apps (<config.core.mpnsUrl>), as called by
# server/worker/windowsappnotify/mpns/MPNSConnectionManager: POST of
#   <smsdc><header><Account>{customer id}.{customer name}</Account></header><mpns>
#   <destinationUrl>{device's MPNS channel URI}</destinationUrl>
#   <typeHeader><name>X-WindowsPhone-Target</name><value>toast|token</value></typeHeader>
#   <classHeader><name>X-NotificationClass</name><value>2|1</value></classHeader>
#   <mMsg>{Base64 of the wp:Notification XML}</mMsg></mpns></smsdc>
# as text/xml. Answers 200 when the request and the notification are well formed and fit together
# (toast: class 2, 12 or 22 and a wp:Toast; token: class 1, 11 or 21 and a wp:Tile; no target:
# class 3, 13 or 23, raw), with MPNS's status headers; 404 with X-SubscriptionStatus: Expired for a
# channel listed in <state>/expired (one URI a line); 415 for another content type; 400 (reason as
# text) otherwise. What would go on to the device is recorded in <state>/requests.jsonl.
import base64
import binascii
import os
import re
import sys
import urllib.parse
import xml.etree.ElementTree as ET

sys.path.insert(0, os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "common"))
import stubhttp  # noqa: E402

MAX_PAYLOAD = 3072
CLASSES = {"toast": {"2", "12", "22"}, "token": {"1", "11", "21"}, None: {"3", "13", "23"}}
KIND = {"toast": "Toast", "token": "Tile"}


def local(tag):
    return tag.split("}")[-1].split(":")[-1]


def parse_notification(data):
    try:
        return ET.fromstring(data)
    except ET.ParseError:
        # a prefix that the serializer left undeclared: read the names without it
        return ET.fromstring(re.sub(rb"<(/?)\w+:", rb"<\1", data))


class MpnsHandler(stubhttp.Handler):

    def handle_request(self, method, path, headers, body):
        def bad(reason):
            return 400, {"Content-Type": "text/plain"}, reason

        if method != "POST":
            return 405, {"Content-Type": "text/plain"}, "Method Not Allowed"
        if not (headers.get("Content-Type") or "").startswith("text/xml"):
            return 415, {"Content-Type": "text/plain"}, "Unsupported Media Type"
        try:
            root = ET.fromstring(body)
        except ET.ParseError as e:
            return bad("malformed XML: %s" % e)
        account = root.findtext("header/Account")
        if root.tag != "smsdc" or not account or "." not in account:
            return bad("missing or malformed header/Account")
        destination = (root.findtext("mpns/destinationUrl") or "").strip()
        url = urllib.parse.urlparse(destination)
        if url.scheme not in ("http", "https") or not url.hostname:
            return bad("destinationUrl is no http(s) URL")
        target = None
        if root.find("mpns/typeHeader") is not None:
            if root.findtext("mpns/typeHeader/name") != "X-WindowsPhone-Target":
                return bad("typeHeader must name X-WindowsPhone-Target")
            target = root.findtext("mpns/typeHeader/value")
            if target not in KIND:
                return bad("X-WindowsPhone-Target must be toast or token")
        if root.findtext("mpns/classHeader/name") != "X-NotificationClass":
            return bad("classHeader must name X-NotificationClass")
        notification_class = root.findtext("mpns/classHeader/value")
        if notification_class not in CLASSES[target]:
            return bad("X-NotificationClass %s does not fit the target %s" % (notification_class, target or "raw"))
        try:
            payload = base64.b64decode(root.findtext("mpns/mMsg") or "", validate=True)
        except (ValueError, binascii.Error) as e:
            return bad("mMsg is no Base64: %s" % e)
        if not payload:
            return bad("mMsg is empty")
        if len(payload) > MAX_PAYLOAD:
            return bad("notification is larger than %d bytes" % MAX_PAYLOAD)
        if target:
            try:
                notification = parse_notification(payload)
            except ET.ParseError as e:
                return bad("notification is no XML: %s" % e)
            if local(notification.tag) != "Notification" or \
                    [local(child.tag) for child in notification] != [KIND[target]]:
                return bad("notification must be a wp:Notification holding one wp:%s" % KIND[target])
        if destination in stubhttp.read_lines(self.state_dir, "expired"):
            return 404, {"X-SubscriptionStatus": "Expired", "X-NotificationStatus": "Dropped",
                         "X-DeviceConnectionStatus": "Disconnected", "Content-Type": "text/plain"}, \
                "subscription expired"
        self.recorder.record(event="relayed to MPNS", account=account, destination=destination, target=target,
                             notification_class=notification_class, notification=payload.decode("utf-8", "replace"))
        return 200, {"X-NotificationStatus": "Received", "X-SubscriptionStatus": "Active",
                     "X-DeviceConnectionStatus": "Connected", "Content-Type": "text/plain"}, "OK"


if __name__ == "__main__":
    stubhttp.serve(MpnsHandler, stubhttp.parse_args("MPNS relay stand-in", 19446))
