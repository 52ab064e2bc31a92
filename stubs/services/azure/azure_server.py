#!/usr/bin/python3
# Stands in, plainly, for Microsoft's sign-in service (Azure AD, login.microsoftonline.com) and Microsoft Graph
# (graph.microsoft.com) as called by server/commons/azure and adminui/azure: enough for the code to run, with
# the test's own directory. Run by fixedhosts/fixedhosts_server.py on 127.0.0.2:443, for the host names that
# scripts/services.sh maps to 127.0.0.2 (the code names https://login.microsoftonline.com/<tenant>/oauth2/token/
# and https://graph.microsoft.com itself); also runnable on its own port.
# login.microsoftonline.com:
#   POST /<tenant>/oauth2/token[/] and /<tenant>/oauth2/v2.0/token   form: grant_type=client_credentials
#        (MicrosoftAzureApplicationAuthenticationService: resource, client_id, client_assertion) or
#        authorization_code (MicrosoftAzureAuthenticationService: client_id, code, redirect_uri, client_assertion,
#        scope) -> {"token_type": "Bearer", "expires_in", "access_token"[, "id_token"]}. The client assertion must be
#        a JWT with header x5t, iss = sub = client_id, aud = the token URL, within nbf/exp; its RS256 signature is
#        not checked (a plain stand-in). Errors as Azure AD: 400 {"error": "invalid_client"|"invalid_grant"|
#        "unsupported_grant_type"|"invalid_request", "error_description"}.
#   GET  /<tenant>/oauth2/v2.0/authorize?client_id&response_type=code&redirect_uri&response_mode=form_post&state&nonce
#        signs in the tenant's first user at once and answers the form that posts code and state to redirect_uri
#   GET  /common/adminconsent?client_id&state&redirect_uri   consents at once: 302 to redirect_uri with
#        admin_consent=True, tenant and state
#   GET  /common/discovery/v2.0/keys   the JWKS of the key that signs the id tokens (RS256, with kid)
# graph.microsoft.com (Bearer access token issued for the tenant above):
#   GET /v1.0/users?$select=..&$filter=startswith(displayName,'x') or startswith(mail,'y')...   {"value": [users]}
#   GET /v1.0/users/<id or mail or userPrincipalName>[?$select=..]   the user, or 404 Request_ResourceNotFound
#   GET /v1.0/users/<id>/memberOf   {"value": [groups]}
#   GET /v1.0/groups?$select=..[&$filter=startswith(displayName,'x')]   {"value": [groups]}
#   the app protection policies of the tenant (adminui/azure, MAM), kept in memory:
#     POST /v1.0/deviceAppManagement/{android|ios}ManagedAppProtections   create (201, the policy with its id)
#     GET|PATCH /v1.0/deviceAppManagement/{android|ios}ManagedAppProtections/<id>   read / change (204)
#     POST .../<id>/assign {"assignments"}, .../<id>/targetApps {"apps"} (204); GET .../<id>/assignments, /apps
#     GET /v1.0/deviceAppManagement/managedAppPolicies[?$filter=isof(..)]   {"value": [policies]} by displayName;
#     DELETE /v1.0/deviceAppManagement/managedAppPolicies/<id> (204)
#     GET /v1.0/deviceAppManagement/mobileApps[?$filter=isof(..)]   {"value": [the directory's mobileApps]} by displayName
#   any other GET of a collection (deviceAppManagement...) answers an empty {"value": []}; other calls 404.
# The registry is kept in the state folder:
#   apps            "<tenant id> <application id>" lines: the apps registered (with a certificate) in a tenant
#   directory.json  {"<tenant id>": {"users": [{"id", "displayName", "mail", "givenName", "surname",
#                   "userPrincipalName", "userType"}], "groups": [{"id", "displayName", "description",
#                   "members": [user ids]}], "mobileApps": [{"@odata.type", "id", "displayName", "publisher",
#                   "packageId" or "bundleId"}]}}
#   signing_key.pem the id token signing key (made on first start)
# Every request is recorded in <state>/requests.jsonl.
import html
import json
import os
import re
import secrets
import sys
import time
import urllib.parse
import uuid

from cryptography.hazmat.primitives import hashes
from cryptography.hazmat.primitives.asymmetric import padding

sys.path.insert(0, os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "webstub"))
import webstub  # noqa: E402

LOGIN_HOST = "login.microsoftonline.com"
GRAPH_HOST = "graph.microsoft.com"
TOKEN_SECONDS = 3599
USER_FIELDS = ("id", "displayName", "mail", "givenName", "surname", "userPrincipalName", "userType")
GROUP_FIELDS = ("id", "displayName", "description")


def odata_startswith(filter_text):
    """The (property, prefix) pairs of a $filter of startswith(...) clauses joined by "or"."""
    return [(name, value.replace("''", "'")) for name, value in
            re.findall(r"startswith\((\w+),\s*'((?:[^']|'')*)'\)", filter_text or "")]


class AzureService(webstub.Service):

    def __init__(self, state_dir):
        super().__init__(state_dir)
        self.key, self.jwk = webstub.signing_key(state_dir)
        self.codes = {}    # code -> (tenant, client id, redirect uri, nonce, user, expiry)
        self.tokens = {}   # access token -> (tenant, expiry)
        self.policies = {}  # tenant -> {policy id -> policy}, with its "assignments" and "apps" aside

    def apps(self):
        return {tuple(line.split()[:2]) for line in webstub.read_lines(self.state_dir, "apps") if len(line.split()) >= 2}

    def directory(self, tenant):
        return webstub.load_json(self.state_dir, "directory.json", {}).get(tenant) or {"users": [], "groups": []}

    def handle(self, method, path, headers, body):
        host = (headers.get("Host") or "").split(":")[0].lower()
        with self.lock:
            if host == GRAPH_HOST:
                return self.graph(method, path, headers, body)
            return self.login(method, path, headers, body)

    @staticmethod
    def error(status, code, description):
        return status, {}, {"error": code, "error_description": description, "error_codes": [],
                            "timestamp": time.strftime("%Y-%m-%d %H:%M:%SZ", time.gmtime()),
                            "trace_id": str(uuid.uuid4()), "correlation_id": str(uuid.uuid4())}

    # --- login.microsoftonline.com ---

    def login(self, method, path, headers, body):
        route = urllib.parse.urlsplit(path).path
        params = webstub.query(path)
        if route == "/common/discovery/v2.0/keys" and method == "GET":
            return 200, {}, {"keys": [self.jwk]}
        if route == "/common/adminconsent" and method == "GET":
            tenants = [t for t, a in self.apps() if a == params.get("client_id")]
            if not tenants or not params.get("redirect_uri"):
                return 400, {"Content-Type": "text/plain"}, "AADSTS700016: application not found"
            query = urllib.parse.urlencode({"admin_consent": "True", "tenant": tenants[0], "state": params.get("state", "")})
            return 302, {"Location": params["redirect_uri"] + "?" + query}, None
        match = re.fullmatch(r"/([^/]+)/oauth2/(?:v2\.0/)?(token|authorize)/?", route)
        if not match:
            return 404, {"Content-Type": "text/plain"}, "Not Found"
        tenant, action = match.groups()
        if action == "authorize" and method == "GET":
            return self.authorize(tenant, params)
        if action == "token" and method == "POST":
            url = "https://%s%s" % (LOGIN_HOST, route)
            return self.token(tenant, url, webstub.form(body))
        return 405, {"Content-Type": "text/plain"}, "Method Not Allowed"

    def authorize(self, tenant, params):
        client_id, redirect = params.get("client_id"), params.get("redirect_uri")
        if (tenant, client_id) not in self.apps():
            return 400, {"Content-Type": "text/plain"}, "AADSTS700016: application %s not found in %s" % (client_id, tenant)
        if params.get("response_type") != "code" or not redirect:
            return 400, {"Content-Type": "text/plain"}, "AADSTS900144: response_type or redirect_uri missing"
        users = self.directory(tenant).get("users") or []
        if not users:
            return 400, {"Content-Type": "text/plain"}, "AADSTS50034: no user in the directory"
        code = secrets.token_urlsafe(32)
        self.codes[code] = (tenant, client_id, redirect, params.get("nonce"), users[0], time.time() + 600)
        fields = {"code": code, "state": params.get("state", ""), "session_state": str(uuid.uuid4())}
        inputs = "".join('<input type="hidden" name="%s" value="%s"/>' % (k, html.escape(v)) for k, v in fields.items())
        page = ('<html><body onload="document.forms[0].submit()"><form method="POST" action="%s">%s'
                '<noscript><input type="submit" value="Continue"/></noscript></form></body></html>'
                % (html.escape(redirect), inputs))
        return 200, {"Content-Type": "text/html; charset=utf-8"}, page

    def check_assertion(self, assertion, client_id, url):
        try:
            header_b64, payload_b64, signature = assertion.split(".")
            header, claims = json.loads(webstub.b64url_decode(header_b64)), json.loads(webstub.b64url_decode(payload_b64))
        except (ValueError, AttributeError):
            return "AADSTS50027: client assertion is no valid JWT"
        now = time.time()
        if not header.get("x5t") or not signature:
            return "AADSTS700027: client assertion carries no certificate thumbprint or signature"
        audience = claims.get("aud") if isinstance(claims.get("aud"), list) else [claims.get("aud")]
        if claims.get("iss") != client_id or claims.get("sub") != client_id:
            return "AADSTS700021: client assertion issuer or subject is not the application"
        if url.rstrip("/") not in [str(a).rstrip("/") for a in audience]:
            return "AADSTS700016: client assertion audience is not this token endpoint"
        if claims.get("nbf", 0) > now + 300 or claims.get("exp", 0) < now - 300:
            return "AADSTS700024: client assertion is not within its valid time range"
        return None

    def token(self, tenant, url, data):
        client_id = data.get("client_id")
        if (tenant, client_id) not in self.apps():
            return self.error(400, "invalid_client", "AADSTS700016: application %s not found in %s" % (client_id, tenant))
        if data.get("client_assertion_type") != "urn:ietf:params:oauth:client-assertion-type:jwt-bearer" \
                or not data.get("client_assertion"):
            return self.error(400, "invalid_request", "AADSTS7000218: client_assertion or client_secret required")
        problem = self.check_assertion(data["client_assertion"], client_id, url)
        if problem:
            return self.error(401, "invalid_client", problem)
        grant = data.get("grant_type")
        access = secrets.token_urlsafe(48)
        answer = {"token_type": "Bearer", "expires_in": TOKEN_SECONDS, "ext_expires_in": TOKEN_SECONDS,
                  "access_token": access}
        if grant == "client_credentials":
            pass
        elif grant == "authorization_code":
            entry = self.codes.pop(data.get("code") or "", None)
            if entry is None or entry[0] != tenant or entry[1] != client_id or entry[2] != data.get("redirect_uri") \
                    or entry[5] < time.time():
                return self.error(400, "invalid_grant", "AADSTS70008: the authorization code is invalid or expired")
            answer["id_token"] = self.id_token(tenant, client_id, entry[3], entry[4])
        else:
            return self.error(400, "unsupported_grant_type", "AADSTS70003: grant type not supported")
        self.tokens[access] = (tenant, time.time() + TOKEN_SECONDS)
        return 200, {}, answer

    def id_token(self, tenant, client_id, nonce, user):
        now = int(time.time())
        claims = {"aud": client_id, "iss": "https://%s/%s/v2.0" % (LOGIN_HOST, tenant), "iat": now, "nbf": now,
                  "exp": now + TOKEN_SECONDS, "tid": tenant, "oid": user.get("id"), "sub": user.get("id"),
                  "name": user.get("displayName"), "preferred_username": user.get("userPrincipalName")}
        if nonce is not None:
            claims["nonce"] = nonce
        head = webstub.b64url(json.dumps({"typ": "JWT", "alg": "RS256", "kid": self.jwk["kid"]}).encode())
        payload = webstub.b64url(json.dumps(claims).encode())
        signature = self.key.sign(("%s.%s" % (head, payload)).encode(), padding.PKCS1v15(), hashes.SHA256())
        return "%s.%s.%s" % (head, payload, webstub.b64url(signature))

    # --- graph.microsoft.com ---

    @staticmethod
    def graph_error(status, code, message):
        return status, {}, {"error": {"code": code, "message": message,
                                      "innerError": {"request-id": str(uuid.uuid4())}}}

    def graph(self, method, path, headers, body=b""):
        auth = headers.get("Authorization") or ""
        entry = self.tokens.get(auth[len("Bearer "):] if auth.startswith("Bearer ") else "")
        if entry is None or entry[1] < time.time():
            return self.graph_error(401, "InvalidAuthenticationToken", "Access token is empty, invalid or expired.")
        directory = self.directory(entry[0])
        users, groups = directory.get("users") or [], directory.get("groups") or []
        parts = urllib.parse.urlsplit(path)
        route = urllib.parse.unquote(parts.path).rstrip("/")
        params = {k: v[0] for k, v in urllib.parse.parse_qs(parts.query).items()}
        if route.startswith("/v1.0/deviceAppManagement/") and (method != "GET" or "anagedAppPolicies" in route
                                                                 or "ManagedAppProtections" in route):
            return self.app_protection(method, route[len("/v1.0/deviceAppManagement/"):], body,
                                       self.policies.setdefault(entry[0], {}))
        if method != "GET":
            return self.graph_error(404, "ResourceNotFound", "Resource not found for the segment.")
        if route == "/v1.0/users":
            clauses = odata_startswith(params.get("$filter"))
            found = [u for u in users if not clauses or any(str(u.get(n) or "").lower().startswith(v.lower())
                                                             for n, v in clauses)]
            return 200, {}, {"value": [self.pick(u, USER_FIELDS, params) for u in found]}
        match = re.fullmatch(r"/v1\.0/users/([^/]+)(/memberOf)?", route)
        if match:
            key = match.group(1).lower()
            user = next((u for u in users if key in (str(u.get("id")).lower(), str(u.get("mail") or "").lower(),
                                                     str(u.get("userPrincipalName") or "").lower())), None)
            if user is None:
                return self.graph_error(404, "Request_ResourceNotFound",
                                        "Resource '%s' does not exist or one of its queried reference-property "
                                        "objects are not present." % match.group(1))
            if match.group(2):
                member_of = [dict(self.pick(g, GROUP_FIELDS, params), **{"@odata.type": "#microsoft.graph.group"})
                             for g in groups if user.get("id") in (g.get("members") or [])]
                return 200, {}, {"value": member_of}
            return 200, {}, self.pick(user, USER_FIELDS, params)
        if route == "/v1.0/groups":
            clauses = odata_startswith(params.get("$filter"))
            found = [g for g in groups if not clauses or any(str(g.get(n) or "").lower().startswith(v.lower())
                                                              for n, v in clauses)]
            found.sort(key=lambda g: str(g.get("displayName") or "").lower())
            return 200, {}, {"value": [self.pick(g, GROUP_FIELDS, params) for g in found]}
        if route == "/v1.0/deviceAppManagement/mobileApps":
            types = ["#microsoft.graph." + t for t in re.findall(r"isof\('microsoft\.graph\.(\w+)'\)", params.get("$filter") or "")]
            found = [a for a in directory.get("mobileApps") or [] if not types or a.get("@odata.type") in types]
            found.sort(key=lambda a: str(a.get("displayName") or "").lower())
            return 200, {}, {"value": found}
        if route.startswith("/v1.0/deviceAppManagement/") or route.startswith("/beta/deviceAppManagement/"):
            if route.count("/") <= 3:
                return 200, {}, {"value": []}
        return self.graph_error(404, "ResourceNotFound", "Resource not found for the segment.")

    def app_protection(self, method, route, body, policies):
        parts = route.split("/")
        kind = {"androidManagedAppProtections": "androidManagedAppProtection",
                "iosManagedAppProtections": "iosManagedAppProtection"}.get(parts[0])
        if parts[0] == "managedAppPolicies" and len(parts) == 1 and method == "GET":
            listed = sorted(policies.values(), key=lambda p: str(p.get("displayName") or "").lower())
            return 200, {}, {"value": [{k: v for k, v in p.items() if k not in ("assignments", "apps")} for p in listed]}
        if parts[0] == "managedAppPolicies" and len(parts) == 2 and method == "DELETE":
            return (204, {}, b"") if policies.pop(parts[1], None) else self.not_found(parts[1])
        if kind is None:
            return self.graph_error(404, "ResourceNotFound", "Resource not found for the segment.")
        try:
            data = json.loads(body or b"{}")
        except ValueError:
            return self.graph_error(400, "BadRequest", "The request body is no JSON.")
        if len(parts) == 1 and method == "POST":
            if not data.get("displayName"):
                return self.graph_error(400, "BadRequest", "displayName is required.")
            now = time.strftime("%Y-%m-%dT%H:%M:%SZ", time.gmtime())
            policy = dict(data, **{"@odata.type": "#microsoft.graph." + kind, "id": "T_" + str(uuid.uuid4()),
                                   "createdDateTime": now, "lastModifiedDateTime": now, "version": "1"})
            policies[policy["id"]] = dict(policy, assignments=[], apps=[])
            return 201, {}, policy
        policy = policies.get(parts[1]) if len(parts) > 1 else None
        if policy is None or policy["@odata.type"] != "#microsoft.graph." + kind:
            return self.not_found(parts[1] if len(parts) > 1 else "")
        action = parts[2] if len(parts) > 2 else None
        if action is None and method == "GET":
            return 200, {}, {k: v for k, v in policy.items() if k not in ("assignments", "apps")}
        if action is None and method == "PATCH":
            policy.update({k: v for k, v in data.items() if k not in ("id", "@odata.type")})
            policy["lastModifiedDateTime"] = time.strftime("%Y-%m-%dT%H:%M:%SZ", time.gmtime())
            policy["version"] = str(int(policy["version"]) + 1)
            return 204, {}, b""
        if method == "POST" and action in ("assign", "targetApps"):
            key = "assignments" if action == "assign" else "apps"
            if not isinstance(data.get(key), list):
                return self.graph_error(400, "BadRequest", "%s is required." % key)
            policy[key] = [dict(item, id=item.get("id") or str(uuid.uuid4())) for item in data[key]]
            return 204, {}, b""
        if method == "GET" and action in ("assignments", "apps"):
            return 200, {}, {"value": policy[action]}
        return self.graph_error(404, "ResourceNotFound", "Resource not found for the segment.")

    def not_found(self, policy_id):
        return self.graph_error(404, "ResourceNotFound", "The policy '%s' does not exist." % policy_id)

    @staticmethod
    def pick(entity, fields, params):
        selected = [f for f in (params.get("$select") or "").split(",") if f] or list(fields)
        return {f: entity.get(f) for f in selected if f in fields}


if __name__ == "__main__":
    webstub.serve_service(AzureService, webstub.parse_args("Azure AD and Microsoft Graph stand-in", 19453))
