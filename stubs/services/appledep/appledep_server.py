#!/usr/bin/python3
# Stands in for Apple's device enrolment service (DEP, "Apple Business Manager" MDM server API) as called by
# server/commons/appledep: AppleDepAuthenticationService opens a session with GET /session, signed with
# OAuth 1.0a (HMAC-SHA1) from the customer's server token (consumer key/secret, access token/secret);
# AppleDepWebserviceInterface then sends the session in the X-ADM-Auth-Session header (and
# X-Server-Protocol-Version) to the URLs of the config.core.appleDep*Url settings:
#   GET  /account                   account details of the MDM server (AccountDetails)
#   POST /server/devices            fetch devices {"limit", "cursor"} -> {"devices", "cursor", "more_to_follow", "fetched_until"}
#   POST /devices/sync              sync devices  {"limit", "cursor"} -> changes since the cursor ("op_type", "op_date")
#   POST /devices                   details {"devices": [serials]} -> {"devices": {serial: {..., "response_status"}}}
#   POST /profile                   define a profile (DepProfile) -> {"profile_uuid", "devices": {serial: status}}
#   GET  /profile?profile_uuid=     the profile as defined
#   PUT  /profile/devices           assign {"profile_uuid", "devices"} -> {"profile_uuid", "devices": {serial: status}}
#   DELETE /profile/devices         remove the assignment {"devices"} -> {"devices": {serial: status}}
# Answers as the service does for what the callers read: every answer carries a new session token in
# X-ADM-Auth-Session; a missing, unknown or expired session gets 401 "UNAUTHORIZED"; cursor errors are the
# plain bodies INVALID_CURSOR, EXPIRED_CURSOR (older than 7 days) and CURSOR_REQUIRED (sync without one);
# a token whose terms are not accepted gets 403 T_C_NOT_SIGNED at /session; a bad signature, unknown token,
# expired token, stale timestamp or reused nonce gets 401 at /session.
# Apple's registry is the file <state>/accounts.json, which the test writes (re-read on every request):
#   {"<access_token>": {"consumer_key", "consumer_secret", "access_secret", "access_token_expiry" (ISO, opt.),
#     "terms_accepted" (default true), "server_name", "server_uuid", "admin_id", "facilitator_id",
#     "org_name", "org_email", "org_phone", "org_address",
#     "devices": [{"serial_number", "model", "description", "color", "asset_tag", "device_family", "os",
#                  "device_assigned_by"}]}}
# Devices added to, changed in or removed from that list show up in the next sync as added/modified/deleted;
# defining, assigning and removing profiles change the devices' profile fields ("assigned"/"empty") and are
# synced as modified. Sessions, profiles, assignments and the change log live in memory.
# Every request is recorded in <state>/requests.jsonl.
import base64
import datetime
import hashlib
import hmac
import json
import os
import secrets
import sys
import time
import urllib.parse
import uuid

sys.path.insert(0, os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "webstub"))
import webstub  # noqa: E402

SESSION_SECONDS = 300
CURSOR_DAYS = 7
TIMESTAMP_SKEW = 300
MAX_LIMIT = 1000
DEVICE_FIELDS = ("serial_number", "model", "description", "color", "asset_tag", "profile_status", "profile_uuid",
                 "profile_assign_time", "profile_push_time", "device_assigned_date", "device_assigned_by")
DETAIL_FIELDS = DEVICE_FIELDS + ("os", "device_family")
PLAIN = {"Content-Type": "text/plain;charset=UTF8"}


def now_iso():
    return datetime.datetime.now(datetime.timezone.utc).strftime("%Y-%m-%dT%H:%M:%SZ")


def oauth_escape(value):
    return urllib.parse.quote(value, safe="-._~")


def parse_oauth_header(value):
    if not value or not value.startswith("OAuth "):
        return None
    params = {}
    for part in value[len("OAuth "):].split(","):
        name, _, quoted = part.strip().partition("=")
        params[urllib.parse.unquote(name)] = urllib.parse.unquote(quoted.strip('"'))
    return params


def oauth_signature(method, url, params, consumer_secret, token_secret):
    """HMAC-SHA1 signature of RFC 5849 over the oauth_* parameters and the query of url."""
    parts = urllib.parse.urlsplit(url)
    host = parts.hostname.lower()
    port = parts.port
    if port and not ((parts.scheme == "https" and port == 443) or (parts.scheme == "http" and port == 80)):
        host = "%s:%d" % (host, port)
    base_url = "%s://%s%s" % (parts.scheme.lower(), host, parts.path or "/")
    pairs = [(k, v) for k, v in params.items() if k != "oauth_signature" and k != "realm"]
    pairs += urllib.parse.parse_qsl(parts.query, keep_blank_values=True)
    normalized = "&".join("%s=%s" % kv for kv in sorted((oauth_escape(k), oauth_escape(v)) for k, v in pairs))
    base = "&".join((method.upper(), oauth_escape(base_url), oauth_escape(normalized)))
    key = "%s&%s" % (oauth_escape(consumer_secret or ""), oauth_escape(token_secret or ""))
    return base64.b64encode(hmac.new(key.encode(), base.encode(), hashlib.sha1).digest()).decode()


class DepService(webstub.Service):

    def __init__(self, state_dir):
        super().__init__(state_dir)
        self.sessions = {}       # session token -> (access token, expiry)
        self.nonces = set()      # (consumer key, timestamp, nonce) already used
        self.profiles = {}       # profile uuid -> (access token, profile)
        self.assignments = {}    # (access token, serial) -> {"profile_uuid", "profile_status", "profile_assign_time"}
        self.seen = {}           # access token -> {serial: device as last seen}
        self.log = {}            # access token -> [(op_type, op_date, device)]

    # --- Apple's registry and the change log ---

    def accounts(self):
        return webstub.load_json(self.state_dir, "accounts.json", {})

    def devices(self, token, account):
        """The devices of the server as they stand now, with their profile fields; logs the changes."""
        current = {}
        for device in account.get("devices") or []:
            serial = device.get("serial_number")
            if not serial:
                continue
            entry = {k: device[k] for k in DETAIL_FIELDS if k in device}
            entry.setdefault("device_assigned_date", device.get("device_assigned_date") or now_iso())
            entry["profile_status"] = "empty"
            entry.update(self.assignments.get((token, serial), {}))
            current[serial] = entry
        seen = self.seen.setdefault(token, None)
        log = self.log.setdefault(token, [])
        if seen is None:
            # the first look at a server: what is there now counts as added before any cursor
            for entry in current.values():
                log.append(("added", entry["device_assigned_date"], entry))
        else:
            for serial, entry in current.items():
                if serial not in seen:
                    log.append(("added", now_iso(), entry))
                elif entry != seen[serial]:
                    log.append(("modified", now_iso(), entry))
            for serial, entry in seen.items():
                if serial not in current:
                    log.append(("deleted", now_iso(), entry))
        self.seen[token] = current
        return current

    def make_cursor(self, token, **fields):
        raw = dict(fields, t=hashlib.sha256(token.encode()).hexdigest()[:16], at=int(time.time()))
        return base64.urlsafe_b64encode(json.dumps(raw).encode()).decode().rstrip("=")

    def read_cursor(self, token, cursor):
        """(fields, error body): the fields of a cursor that this service issued for this server."""
        try:
            raw = json.loads(base64.urlsafe_b64decode(str(cursor) + "=" * (-len(str(cursor)) % 4)))
            if raw["t"] != hashlib.sha256(token.encode()).hexdigest()[:16] or int(raw["p"]) < 0:
                raise ValueError
            issued = int(raw["at"])
        except (ValueError, KeyError, TypeError):
            return None, "INVALID_CURSOR"
        if time.time() - issued > CURSOR_DAYS * 86400:
            return None, "EXPIRED_CURSOR"
        return raw, None

    # --- the exchange ---

    def handle(self, method, path, headers, body):
        route = urllib.parse.urlsplit(path).path.rstrip("/") or "/"
        with self.lock:
            if route == "/session":
                return self.session(method, path, headers)
            token = self.check_session(headers)
            if token is None:
                return 401, PLAIN, "UNAUTHORIZED"
            account = self.accounts().get(token)
            if account is None:
                return 401, PLAIN, "UNAUTHORIZED"
            status, answer_headers, answer = self.dispatch(method, route, path, body, token, account)
            if status == 200:
                answer_headers = dict(answer_headers, **{"X-ADM-Auth-Session": self.new_session(token)})
            return status, answer_headers, answer

    def dispatch(self, method, route, path, body, token, account):
        request = webstub.json_body(body) if body else None
        if route == "/account" and method == "GET":
            return 200, {}, self.account_details(account)
        if route == "/server/devices" and method == "POST":
            return self.fetch(token, account, request or {})
        if route == "/devices/sync" and method == "POST":
            return self.sync(token, account, request or {})
        if route == "/devices" and method == "POST":
            return self.details(token, account, request)
        if route == "/profile" and method == "POST":
            return self.define_profile(token, account, request)
        if route == "/profile" and method == "GET":
            return self.fetch_profile(token, webstub.query(path).get("profile_uuid"))
        if route == "/profile/devices" and method == "PUT":
            return self.assign_profile(token, account, request)
        if route == "/profile/devices" and method == "DELETE":
            return self.remove_profile(token, account, request)
        return 404, PLAIN, "NOT_FOUND"

    def session(self, method, path, headers):
        if method != "GET":
            return 405, PLAIN, "METHOD_NOT_ALLOWED"
        params = parse_oauth_header(headers.get("Authorization"))
        if not params or params.get("oauth_signature_method") != "HMAC-SHA1" or not params.get("oauth_signature"):
            return 401, PLAIN, "UNAUTHORIZED"
        token = params.get("oauth_token") or ""
        account = self.accounts().get(token)
        if account is None or account.get("consumer_key") != params.get("oauth_consumer_key"):
            return 401, PLAIN, "UNAUTHORIZED"
        url = "https://%s%s" % (headers.get("Host") or "", path)
        expected = oauth_signature(method, url, params, account.get("consumer_secret"), account.get("access_secret"))
        if not hmac.compare_digest(expected, params["oauth_signature"]):
            return 401, PLAIN, "UNAUTHORIZED"
        try:
            timestamp = int(params.get("oauth_timestamp") or "")
        except ValueError:
            return 401, PLAIN, "UNAUTHORIZED"
        nonce = (params["oauth_consumer_key"], timestamp, params.get("oauth_nonce"))
        if abs(time.time() - timestamp) > TIMESTAMP_SKEW or not params.get("oauth_nonce") or nonce in self.nonces:
            return 401, PLAIN, "UNAUTHORIZED"
        self.nonces.add(nonce)
        expiry = account.get("access_token_expiry")
        if expiry and datetime.datetime.fromisoformat(expiry.replace("Z", "+00:00")) < datetime.datetime.now(
                datetime.timezone.utc):
            return 401, PLAIN, "UNAUTHORIZED"
        if account.get("terms_accepted") is False:
            return 403, PLAIN, "T_C_NOT_SIGNED"
        return 200, {}, {"auth_session_token": self.new_session(token)}

    def new_session(self, token):
        now = time.time()
        for key in [k for k, (_, until) in self.sessions.items() if until < now]:
            del self.sessions[key]
        session = secrets.token_hex(16)
        self.sessions[session] = (token, now + SESSION_SECONDS)
        return session

    def check_session(self, headers):
        entry = self.sessions.get(headers.get("X-ADM-Auth-Session") or "")
        if entry is None or entry[1] < time.time():
            return None
        return entry[0]

    @staticmethod
    def account_details(account):
        keys = ("server_name", "server_uuid", "admin_id", "facilitator_id", "org_name", "org_email", "org_phone",
                "org_address")
        return {k: account[k] for k in keys if k in account}

    @staticmethod
    def limit_of(request):
        limit = request.get("limit")
        if limit is None:
            return 100
        if not isinstance(limit, int) or limit < 1:
            return None
        return min(limit, MAX_LIMIT)

    def fetch(self, token, account, request):
        # a fetch walks the devices in serial order; its last cursor is a sync cursor from where it began
        limit = self.limit_of(request)
        if limit is None:
            return 400, PLAIN, "INVALID_LIMIT"
        current = self.devices(token, account)
        offset, position = 0, len(self.log[token])
        if request.get("cursor"):
            fields, error = self.read_cursor(token, request["cursor"])
            if error:
                return 400, PLAIN, error
            if "o" not in fields:
                return 400, PLAIN, "INVALID_CURSOR"
            offset, position = int(fields["o"]), int(fields["p"])
        serials = sorted(current)
        page = serials[offset:offset + limit]
        more = offset + limit < len(serials)
        cursor = self.make_cursor(token, o=offset + limit, p=position) if more else self.make_cursor(token, p=position)
        return 200, {}, {"devices": [self.public(current[s], DEVICE_FIELDS) for s in page], "cursor": cursor,
                         "more_to_follow": more, "fetched_until": now_iso()}

    def sync(self, token, account, request):
        limit = self.limit_of(request)
        if limit is None:
            return 400, PLAIN, "INVALID_LIMIT"
        if not request.get("cursor"):
            return 400, PLAIN, "CURSOR_REQUIRED"
        fields, error = self.read_cursor(token, request["cursor"])
        if error:
            return 400, PLAIN, error
        if "o" in fields:
            # the cursor of an unfinished fetch cannot be synced from
            return 400, PLAIN, "INVALID_CURSOR"
        position = int(fields["p"])
        self.devices(token, account)
        log = self.log[token]
        if position > len(log):
            return 400, PLAIN, "INVALID_CURSOR"
        page = log[position:position + limit]
        end = position + len(page)
        devices = [dict(self.public(device, DEVICE_FIELDS), op_type=op, op_date=date) for op, date, device in page]
        return 200, {}, {"devices": devices, "cursor": self.make_cursor(token, p=end), "more_to_follow": end < len(log),
                         "fetched_until": now_iso()}

    @staticmethod
    def public(device, fields):
        return {k: device[k] for k in fields if k in device}

    @staticmethod
    def serials_of(request):
        if not isinstance(request, dict) or not isinstance(request.get("devices"), list) or not request["devices"] \
                or not all(isinstance(s, str) for s in request["devices"]):
            return None
        return request["devices"]

    def details(self, token, account, request):
        serials = self.serials_of(request)
        if serials is None:
            return 400, PLAIN, "DEVICE_ID_REQUIRED"
        current = self.devices(token, account)
        return 200, {}, {"devices": {s: dict(self.public(current[s], DETAIL_FIELDS), response_status="SUCCESS")
                                     if s in current else {"response_status": "NOT_FOUND"} for s in serials}}

    def set_profile(self, token, current, serials, profile_uuid):
        statuses = {}
        for serial in serials:
            if serial not in current:
                statuses[serial] = "NOT_ACCESSIBLE"
            elif profile_uuid is None:
                self.assignments.pop((token, serial), None)
                statuses[serial] = "SUCCESS"
            else:
                self.assignments[(token, serial)] = {"profile_uuid": profile_uuid, "profile_status": "assigned",
                                                     "profile_assign_time": now_iso()}
                statuses[serial] = "SUCCESS"
        self.devices(token, self.accounts().get(token, {}))
        return statuses

    def define_profile(self, token, account, profile):
        if not isinstance(profile, dict):
            return 400, PLAIN, "MALFORMED_REQUEST_BODY"
        if not profile.get("profile_name"):
            return 400, PLAIN, "CONFIG_NAME_REQUIRED"
        if not profile.get("url"):
            return 400, PLAIN, "CONFIG_URL_REQUIRED"
        if not str(profile["url"]).startswith("https://"):
            return 400, PLAIN, "CONFIG_URL_INVALID"
        profile_uuid = uuid.uuid4().hex.upper()
        stored = {k: v for k, v in profile.items() if k != "devices"}
        self.profiles[profile_uuid] = (token, stored)
        current = self.devices(token, account)
        statuses = self.set_profile(token, current, profile.get("devices") or [], profile_uuid)
        return 200, {}, {"profile_uuid": profile_uuid, "devices": statuses}

    def fetch_profile(self, token, profile_uuid):
        entry = self.profiles.get(profile_uuid or "")
        if entry is None or entry[0] != token:
            return 400, PLAIN, "PROFILE_NOT_FOUND"
        return 200, {}, dict(entry[1], profile_uuid=profile_uuid)

    def assign_profile(self, token, account, request):
        serials = self.serials_of(request)
        if serials is None:
            return 400, PLAIN, "DEVICE_ID_REQUIRED"
        profile_uuid = request.get("profile_uuid")
        entry = self.profiles.get(profile_uuid or "")
        if entry is None or entry[0] != token:
            return 400, PLAIN, "PROFILE_NOT_FOUND"
        statuses = self.set_profile(token, self.devices(token, account), serials, profile_uuid)
        return 200, {}, {"profile_uuid": profile_uuid, "devices": statuses}

    def remove_profile(self, token, account, request):
        serials = self.serials_of(request)
        if serials is None:
            return 400, PLAIN, "DEVICE_ID_REQUIRED"
        return 200, {}, {"devices": self.set_profile(token, self.devices(token, account), serials, None)}


if __name__ == "__main__":
    webstub.serve_service(DepService, webstub.parse_args("Apple DEP stand-in", 19461))
