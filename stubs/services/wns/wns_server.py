#!/usr/bin/python3
# Stands in for the Windows Push Notification Services (WNS) and for the services gateway's WNS relay:
# - POST /accesstoken.srf (<config.core.wnsAuthenticationUrl>): the OAuth client-credentials grant of
#   server/worker/wns/WNSConnectionManager (grant_type=client_credentials, client_id=<package SID>,
#   client_secret, scope=notify.windows.com). 200 with {"access_token", "token_type", "expires_in"} for
#   a registered client, 400 with {"error": "invalid_request" | "invalid_client" | "unsupported_grant_type"
#   | "invalid_scope"} otherwise, as WNS's token service answers.
# - POST /w/?token=<channel> on a channel URI https://<host>.notify.windows.com:<port>/w/?token=...
#   (the device's "Push channel URI"; scripts/services.sh maps stub.notify.windows.com to this machine):
#   the push with "Authorization: Bearer <access token>", X-WNS-Type, X-WNS-Cache-Policy. 200 with
#   X-WNS-STATUS: received and X-WNS-MSG-ID; 401 for a missing, unknown or expired token; 400 for bad
#   headers; 404 for a URI without channel; 410 for an expired channel; 413 above 5000 bytes.
# - POST /relay (<config.core.wnsPushServiceUrl>): the gateway's relay used by
#   server/worker/windowsappnotify/wns/AppWNSConnectionManager, JSON {"wns_uri", "wns_data" (Base64 of
#   the notification), "wns_headers"}; 200 when it is a well-formed push to a WNS channel URI, 400 otherwise.
# State files (one entry a line): clients ("<package SID> <client secret>" of the registered apps),
# expired (channel URIs that WNS no longer serves). Every request is recorded in <state>/requests.jsonl.
import base64
import json
import os
import secrets
import sys
import threading
import time
import urllib.parse
import uuid

sys.path.insert(0, os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "common"))
import stubhttp  # noqa: E402

TOKEN_LIFETIME = 86400
MAX_PAYLOAD = 5000
WNS_TYPES = {"wns/raw", "wns/toast", "wns/tile", "wns/badge"}
CACHE_POLICIES = {"cache", "no-cache"}
WNS_DOMAIN = "notify.windows.com"


def check_push_headers(headers, size):
    """None for headers that WNS takes, else the reason of its 400 (or 413)."""
    wns_type = headers.get("X-WNS-Type")
    if wns_type not in WNS_TYPES:
        return 400, "X-WNS-Type is missing or invalid"
    content_type = (headers.get("Content-Type") or "").split(";")[0].strip()
    if wns_type == "wns/raw" and content_type != "application/octet-stream":
        return 400, "a raw notification needs Content-Type application/octet-stream"
    if wns_type != "wns/raw" and content_type != "text/xml":
        return 400, "a %s notification needs Content-Type text/xml" % wns_type
    if "X-WNS-Cache-Policy" in headers and headers["X-WNS-Cache-Policy"] not in CACHE_POLICIES:
        return 400, "X-WNS-Cache-Policy is invalid"
    if size > MAX_PAYLOAD:
        return 413, "notification is larger than %d bytes" % MAX_PAYLOAD
    return None


def channel_of(uri):
    """The channel token of a WNS channel URI, or None when the URI is none."""
    url = urllib.parse.urlparse(uri)
    host = (url.hostname or "").lower()
    if url.scheme != "https" or not (host == WNS_DOMAIN or host.endswith("." + WNS_DOMAIN)):
        return None
    tokens = urllib.parse.parse_qs(url.query).get("token")
    return tokens[0] if url.path.rstrip("/") == "/w" and tokens and tokens[0] else None


class WnsHandler(stubhttp.Handler):
    access_tokens = {}
    lock = threading.Lock()

    def handle_request(self, method, path, headers, body):
        route = urllib.parse.urlparse(path).path.rstrip("/")
        if method != "POST":
            return 405, {"Content-Type": "text/plain"}, "Method Not Allowed"
        if route == "/accesstoken.srf":
            return self.grant(headers, body)
        if route == "/relay":
            return self.relay(headers, body)
        if route == "/w":
            return self.push(path, headers, body)
        return 404, {"Content-Type": "text/plain"}, "Not Found"

    def grant(self, headers, body):
        if not (headers.get("Content-Type") or "").startswith("application/x-www-form-urlencoded"):
            return 400, {}, {"error": "invalid_request", "error_description": "Invalid content type"}
        form = urllib.parse.parse_qs(body.decode("utf-8", "replace"))
        field = lambda name: (form.get(name) or [None])[0]  # noqa: E731
        if field("grant_type") is None or field("client_id") is None or field("client_secret") is None:
            return 400, {}, {"error": "invalid_request", "error_description": "Missing parameter"}
        if field("grant_type") != "client_credentials":
            return 400, {}, {"error": "unsupported_grant_type", "error_description": "Unsupported grant type"}
        if field("scope") != WNS_DOMAIN:
            return 400, {}, {"error": "invalid_scope", "error_description": "Invalid scope"}
        clients = dict(line.split(None, 1) for line in stubhttp.read_lines(self.state_dir, "clients")
                       if len(line.split()) == 2)
        if clients.get(field("client_id")) != field("client_secret"):
            return 400, {}, {"error": "invalid_client", "error_description": "Invalid client id or secret"}
        token = base64.b64encode(secrets.token_bytes(96)).decode()
        with self.lock:
            self.access_tokens[token] = (field("client_id"), time.time() + TOKEN_LIFETIME)
        return 200, {}, {"access_token": token, "token_type": "bearer", "expires_in": TOKEN_LIFETIME}

    def push(self, path, headers, body):
        host = (headers.get("Host") or "").split(":")[0]
        channel = channel_of("https://%s%s" % (host, path)) if host else None
        if channel is None:
            return 404, {"Content-Type": "text/plain"}, "channel URI is not valid"
        auth = headers.get("Authorization") or ""
        with self.lock:
            client, expiry = self.access_tokens.get(auth[len("Bearer "):], (None, 0)) \
                if auth.startswith("Bearer ") else (None, 0)
        if client is None or expiry < time.time():
            detail = "Token expired" if client else "Invalid token"
            return 401, {"WWW-Authenticate": 'Bearer error="invalid_token",error_description="%s"' % detail,
                         "X-WNS-ERROR-DESCRIPTION": detail, "Content-Type": "text/plain"}, ""
        refused = check_push_headers(headers, len(body))
        if refused:
            return refused[0], {"X-WNS-ERROR-DESCRIPTION": refused[1], "Content-Type": "text/plain"}, refused[1]
        if ("https://%s%s" % (host, path)) in stubhttp.read_lines(self.state_dir, "expired"):
            return 410, {"X-WNS-ERROR-DESCRIPTION": "channel expired", "Content-Type": "text/plain"}, ""
        return 200, {"X-WNS-STATUS": "received", "X-WNS-MSG-ID": uuid.uuid4().hex[:16].upper(),
                     "X-WNS-DEBUG-TRACE": "stub-%s" % client, "Content-Type": "text/plain"}, ""

    def relay(self, headers, body):
        try:
            push = json.loads(body.decode("utf-8"))
        except (UnicodeDecodeError, ValueError):
            return 400, {"Content-Type": "text/plain"}, "body is no JSON"
        if not isinstance(push, dict) or not isinstance(push.get("wns_uri"), str):
            return 400, {"Content-Type": "text/plain"}, "wns_uri is missing"
        if channel_of(push["wns_uri"]) is None:
            return 400, {"Content-Type": "text/plain"}, "wns_uri is no WNS channel URI"
        push_headers = push.get("wns_headers") or {}
        if not isinstance(push_headers, dict):
            return 400, {"Content-Type": "text/plain"}, "wns_headers must be an object"
        data = push.get("wns_data")
        if not isinstance(data, str):
            return 400, {"Content-Type": "text/plain"}, "wns_data is missing"
        try:
            data = base64.b64decode(data, validate=True)
        except ValueError:
            return 400, {"Content-Type": "text/plain"}, "wns_data is no Base64"
        content_type = "application/octet-stream" if push_headers.get("X-WNS-Type") == "wns/raw" else "text/xml"
        refused = check_push_headers(dict({"Content-Type": content_type}, **push_headers), len(data))
        if refused:
            return 400, {"Content-Type": "text/plain"}, refused[1]
        if push["wns_uri"] in stubhttp.read_lines(self.state_dir, "expired"):
            return 410, {"Content-Type": "text/plain"}, "channel expired"
        self.recorder.record(event="relayed to WNS", wns_uri=push["wns_uri"], wns_headers=push_headers,
                             notification=data.decode("utf-8", "replace"))
        return 200, {"Content-Type": "text/plain"}, "OK"


if __name__ == "__main__":
    stubhttp.serve(WnsHandler, stubhttp.parse_args("WNS and WNS relay stand-in", 19445))
