#!/usr/bin/python3
# Stands in for TeamViewer's web API (OAuth 2 and service-queue sessions) as called by
# server/commons/teamviewer/TeamViewerServiceImpl and adminui/settings/teamviewer/TeamViewerSettingsBean:
#   GET  /oauth2/authorize?response_type=code&client_id=&redirect_uri=&state=   (config.core.teamViewerAuthorizationEndpoint,
#        a format string with %s for client id, redirect URI and state): the account owner's consent; the
#        stand-in grants it at once for a registered client and redirects (302) to redirect_uri?code=&state=
#   POST /api/v1/oauth2/token   form grant_type=authorization_code (code, redirect_uri) or refresh_token
#        (refresh_token), with client_id and client_secret -> {"access_token", "token_type", "expires_in",
#        "refresh_token"}; a code is good once, for its client and redirect URI, for 10 minutes
#   POST /api/v1/oauth2/revoke  "Authorization: Bearer <access token>": ends the token and its refresh token
#   POST /api/v1/sessions       Bearer; JSON {"groupname", "waiting_message", "description", "end_customer"}
#        -> {"code": "s..-...-...", "state": "open", "groupid", "end_customer_link", "supporter_link",
#        "created_at", "valid_until", ...}
#   POST /api/v1/integrations/register  form CustomerAccessTokenId, IntegrationOwner with
#        "Authorization: Bearer <script token>" (config.core.teamViewerRegisterUserEndpoint)
# Errors as the API gives them, {"error": key} with the keys that TeamViewerErrorCause reads: 401
# invalid_token (unknown or revoked token), 401 token_expired (access token past its lifetime), 400
# invalid_client (unknown client or wrong secret), 400 invalid_request (missing or wrong parameters).
# The registry is kept in files of the state folder, one entry a line:
#   clients        "<client id> <client secret>" of the registered API apps
#   script_tokens  the maker's script tokens that may register integrations
#   token_seconds  the lifetime of an access token in seconds (86400 when absent)
# Tokens, codes and sessions live in memory. Every request is recorded in <state>/requests.jsonl.
import datetime
import os
import secrets
import sys
import time
import urllib.parse

sys.path.insert(0, os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "webstub"))
import webstub  # noqa: E402

CODE_SECONDS = 600


def iso(t):
    return datetime.datetime.fromtimestamp(t, datetime.timezone.utc).strftime("%Y-%m-%dT%H:%M:%SZ")


class TeamViewerService(webstub.Service):

    def __init__(self, state_dir):
        super().__init__(state_dir)
        self.codes = {}      # code -> (client id, redirect uri, expiry)
        self.access = {}     # access token -> (client id, expiry)
        self.refresh = {}    # refresh token -> (client id, access token)
        self.sessions = {}   # session code -> session

    def clients(self):
        return dict(line.split(None, 1) for line in webstub.read_lines(self.state_dir, "clients") if len(line.split()) == 2)

    def token_seconds(self):
        lines = webstub.read_lines(self.state_dir, "token_seconds")
        return int(next(iter(lines))) if lines else 86400

    @staticmethod
    def error(status, key):
        return status, {}, {"error": key, "error_description": key.replace("_", " ")}

    def handle(self, method, path, headers, body):
        route = urllib.parse.urlsplit(path).path.rstrip("/")
        with self.lock:
            if route == "/oauth2/authorize" and method == "GET":
                return self.authorize(webstub.query(path))
            if route == "/api/v1/oauth2/token" and method == "POST":
                return self.token(webstub.form(body))
            if route == "/api/v1/integrations/register" and method == "POST":
                return self.register(headers, webstub.form(body))
            if route in ("/api/v1/oauth2/revoke", "/api/v1/sessions") and method == "POST":
                token, error = self.bearer(headers)
                if error:
                    return error
                if route.endswith("/revoke"):
                    self.access.pop(token, None)
                    for key in [k for k, (_, a) in self.refresh.items() if a == token]:
                        del self.refresh[key]
                    return 200, {}, None
                return self.create_session(token, webstub.json_body(body))
            return 404, {}, {"error": "not_found"}

    def authorize(self, params):
        client_id, redirect = params.get("client_id"), params.get("redirect_uri")
        if params.get("response_type") != "code" or not redirect or not redirect.startswith("https://"):
            return 400, {"Content-Type": "text/plain"}, "invalid_request"
        if client_id not in self.clients():
            return 400, {"Content-Type": "text/plain"}, "invalid_client"
        code = secrets.token_urlsafe(24)
        self.codes[code] = (client_id, redirect, time.time() + CODE_SECONDS)
        query = urllib.parse.urlencode({"code": code, "state": params.get("state", "")})
        return 302, {"Location": redirect + ("&" if "?" in redirect else "?") + query}, None

    def token(self, data):
        client_id = data.get("client_id")
        clients = self.clients()
        if not client_id or client_id not in clients or clients[client_id] != data.get("client_secret"):
            return self.error(400, "invalid_client")
        grant = data.get("grant_type")
        if grant == "authorization_code":
            entry = self.codes.pop(data.get("code") or "", None)
            if entry is None or entry[0] != client_id or entry[1] != data.get("redirect_uri") or entry[2] < time.time():
                return self.error(400, "invalid_request")
        elif grant == "refresh_token":
            entry = self.refresh.pop(data.get("refresh_token") or "", None)
            if entry is None or entry[0] != client_id:
                return self.error(400, "invalid_request")
            self.access.pop(entry[1], None)
        else:
            return self.error(400, "invalid_request")
        seconds = self.token_seconds()
        # TeamViewer's tokens have the form "<id>-<secret>" (the program registers the part before "-")
        access = "%d-%s" % (secrets.randbelow(10 ** 8), secrets.token_urlsafe(20))
        refresh = "%d-%s" % (secrets.randbelow(10 ** 8), secrets.token_urlsafe(20))
        self.access[access] = (client_id, time.time() + seconds)
        self.refresh[refresh] = (client_id, access)
        return 200, {}, {"access_token": access, "token_type": "Bearer", "expires_in": seconds, "refresh_token": refresh}

    def bearer(self, headers):
        auth = headers.get("Authorization") or ""
        token = auth[len("Bearer "):] if auth.startswith("Bearer ") else ""
        entry = self.access.get(token)
        if entry is None:
            return None, self.error(401, "invalid_token")
        if entry[1] < time.time():
            return None, self.error(401, "token_expired")
        return token, None

    def create_session(self, token, request):
        if not isinstance(request, dict) or not request.get("groupname"):
            return self.error(400, "invalid_request")
        now = time.time()
        code = "s%02d-%03d-%03d" % (secrets.randbelow(100), secrets.randbelow(1000), secrets.randbelow(1000))
        session = {"code": code, "state": "open", "groupid": "g%d" % (abs(hash((self.access[token][0],
                                                                                 request["groupname"]))) % 10 ** 8),
                   "end_customer_link": "https://get.teamviewer.com/%s" % code.replace("-", ""),
                   "supporter_link": "https://start.teamviewer.com/%s" % code.replace("-", ""),
                   "created_at": iso(now), "valid_until": iso(now + 86400)}
        for key in ("waiting_message", "description", "end_customer", "custom_api", "assigned_userid"):
            if request.get(key) is not None:
                session[key] = request[key]
        self.sessions[code] = session
        return 200, {}, session

    def register(self, headers, data):
        auth = headers.get("Authorization") or ""
        if not auth.startswith("Bearer ") or auth[len("Bearer "):] not in webstub.read_lines(self.state_dir, "script_tokens"):
            return self.error(401, "invalid_token")
        if not data.get("CustomerAccessTokenId") or not data.get("IntegrationOwner"):
            return self.error(400, "invalid_request")
        return 200, {}, None


if __name__ == "__main__":
    webstub.serve_service(TeamViewerService, webstub.parse_args("TeamViewer web API stand-in", 19464))
