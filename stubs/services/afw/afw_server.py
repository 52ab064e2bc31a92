#!/usr/bin/python3
# Stands in for the Android for Work services relay and for Google's side of Android Enterprise, as
# server/commons/afw calls them:
# - the relay at <config.afw.serviceUrl> (customerenrollment/AndroidForWorkEnrollmentService and
#   managedgoogleplayaccount/EnrollmentService): POST /enroll, /unenroll, /signUp, /completeSignUp,
#   /unenrollV2 with a JSON body and "x-mdm-signature" (base64 SHA256withRSA over the body by the key of
#   the customer's signature certificate, sent as "publicKey" in enroll/signUp/completeSignUp and
#   remembered for the enterprise). Answers 200 with {"status", "errorMessage", ...}: 0 OKAY,
#   -1 signature failed, -2 timestamp older than 5 minutes (replay check), -3 domain already enrolled,
#   -4 data incorrect (unknown enterprise, completion token or enterprise token). signUp returns
#   "signUpRedirectUrl" = GET /adminsignup?token= of this stand-in (standing in for Google's sign-up
#   page: it redirects to the callbackUrl with "enterpriseToken") and "completionToken"; completeSignUp
#   binds a new enterprise and returns its id and "esaData", a new service account key (Google's JSON).
#   enroll binds the given service account to a new enterprise for the domain.
# - Google's OAuth token endpoint POST /token (GoogleCredential's JWT bearer grant, RS256 assertion of
#   a service account key that this stand-in issued): {"access_token", "token_type", "expires_in"};
#   400 invalid_grant for an unknown key, a bad signature or an expired assertion.
# - the Play EMM API under /androidenterprise/v1/ (the client under
#   stubs/src/main/java/com/google/api/services/androidenterprise) and its batch endpoint
#   /batch/androidenterprise/v1 (multipart/mixed): with the Bearer token of a service account of the
#   enterprise, users (insert, delete, authenticationToken, availableProductSet), devices (list, update,
#   state), entitlements, installs, managedConfigurationsForUser, groupLicenses(+users), products (list
#   of the approved ones, appRestrictionsSchema, unapprove), serviceAccountKeys (insert, list, delete),
#   storeLayout (+pages, clusters) and createWebToken, kept as JSON documents. Google's JSON errors:
#   401 for no or a bad token, 403 forbidden for another enterprise, 404 notFound.
# Request bodies may come in chunks and gzip-compressed (the Google client streams and compresses JSON).
# State folder: relay.json (enterprises, sign-ups, keys), enterprises/<id>/<path>.json (the API's
# documents); products approved in managed Google Play are enterprises/<id>/products/<productId>.json,
# written by hand as Google's Product JSON. Every request is recorded in <state>/requests.jsonl.
import base64
import gzip
import json
import os
import secrets
import sys
import threading
import time
import urllib.parse

from cryptography.exceptions import InvalidSignature
from cryptography import x509
from cryptography.hazmat.primitives import hashes, serialization
from cryptography.hazmat.primitives.asymmetric import padding, rsa

sys.path.insert(0, os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "common"))
sys.path.insert(0, os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "webstub"))
import webstub  # noqa: E402

OKAY, SIGNATURE_FAILED, REPLAY_ATTACK_CHECK_FAILED, DOMAIN_ALREADY_ENROLLED, GIVEN_DATA_INCORRECT = 0, -1, -2, -3, -4
MAX_AGE_MS = 300000
TOKEN_LIFETIME = 3600
API = "/androidenterprise/v1/"
BATCH = "/batch/androidenterprise/v1"
LOCK = threading.RLock()
# collection path (relative to the enterprise, ids as "*") -> the list field of its list response
LISTS = {"users/*/devices": "device", "groupLicenses/*/users": "user", "products": "product",
         "serviceAccountKeys": "serviceAccountKey", "storeLayout/pages/*/clusters": "cluster",
         "storeLayout/pages": "page"}
# collections where POST creates a document with a new id
CREATES = {"users", "storeLayout/pages", "storeLayout/pages/*/clusters", "serviceAccountKeys"}
# the path segments that name collections (followed by an id) and the other named segments
COLLECTIONS = {"users", "devices", "entitlements", "installs", "managedConfigurationsForUser", "groupLicenses",
               "products", "serviceAccountKeys", "pages", "clusters"}
NAMES = COLLECTIONS | {"storeLayout", "state", "availableProductSet", "authenticationToken", "unapprove",
                       "appRestrictionsSchema", "createWebToken"}
# collections whose documents are read, replaced (PUT) and deleted by id
DOCUMENT_COLLECTIONS = {"users", "users/*/devices", "users/*/entitlements", "users/*/devices/*/installs",
                        "users/*/managedConfigurationsForUser", "storeLayout/pages", "storeLayout/pages/*/clusters",
                        "groupLicenses", "groupLicenses/*/users", "products", "serviceAccountKeys"}


class RelayState:
    """Enterprises, sign-ups and service account keys, in <state>/relay.json."""

    def __init__(self, state_dir):
        self.path = os.path.join(state_dir, "relay.json")
        try:
            with open(self.path) as f:
                self.data = json.load(f)
        except FileNotFoundError:
            self.data = {"enterprises": {}, "signups": {}, "keys": {}, "tokens": {}}

    def save(self):
        with open(self.path + ".tmp", "w") as f:
            json.dump(self.data, f, indent=1)
        os.replace(self.path + ".tmp", self.path)

    def new_key(self, enterprise_id, project):
        """A new service account key of the enterprise, as Google's JSON key file."""
        key = rsa.generate_private_key(public_exponent=65537, key_size=2048)
        key_id = secrets.token_hex(20)
        email = "smc-%s@%s.iam.gserviceaccount.com" % (enterprise_id.lower()[:12], project)
        pem = key.private_bytes(serialization.Encoding.PEM, serialization.PrivateFormat.PKCS8,
                                serialization.NoEncryption()).decode()
        public = key.public_key().public_bytes(serialization.Encoding.PEM,
                                               serialization.PublicFormat.SubjectPublicKeyInfo).decode()
        self.data["keys"][key_id] = {"enterprise": enterprise_id, "email": email, "public_key": public}
        return {"type": "service_account", "project_id": project, "private_key_id": key_id, "private_key": pem,
                "client_email": email, "client_id": str(secrets.randbits(63)),
                "auth_uri": "https://accounts.google.com/o/oauth2/auth", "token_uri": "https://oauth2.googleapis.com/token"}


def google_error(status, reason, message):
    return status, {}, {"error": {"code": status, "message": message,
                                  "errors": [{"domain": "global", "reason": reason, "message": message}]}}


def verify_signature(certificate_der, body, signature):
    try:
        cert = x509.load_der_x509_certificate(certificate_der)
        cert.public_key().verify(base64.b64decode(signature or ""), body, padding.PKCS1v15(), hashes.SHA256())
        return True
    except (ValueError, InvalidSignature, TypeError):
        return False


class AfwService(webstub.Service):
    """The relay and Google's endpoints; served on its own port and, for Google's host names, by fixedhosts."""

    def handle(self, method, path, headers, body):
        url = urllib.parse.urlparse(path)
        if (headers.get("Content-Encoding") or "").lower() == "gzip":
            try:
                body = gzip.decompress(body)
            except (OSError, EOFError):
                return 400, {"Content-Type": "text/plain"}, "Bad Request: body is no gzip"
        with LOCK:
            state = RelayState(self.state_dir)
            if url.path.endswith("/adminsignup") and method == "GET":
                return self.admin_signup(state, urllib.parse.parse_qs(url.query))
            if url.path == "/token" and method == "POST":
                return self.token(state, body)
            if url.path.startswith(API):
                return self.api(state, method, url, headers, body)
            if url.path == BATCH and method == "POST":
                return self.batch(state, headers, body)
            operation = url.path.rsplit("/", 1)[-1]
            if method == "POST" and operation in ("enroll", "unenroll", "signUp", "completeSignUp", "unenrollV2"):
                return self.relay(state, operation, url.path, headers, body)
        return 404, {"Content-Type": "text/plain"}, "Not Found"

    # the relay

    def relay(self, state, operation, path, headers, body):
        try:
            request = json.loads(body.decode("utf-8"))
        except (UnicodeDecodeError, ValueError):
            return 400, {"Content-Type": "text/plain"}, "Bad Request: body is no JSON"

        def answer(status, message=None, **fields):
            return 200, {}, dict({"status": status, "errorMessage": message}, **fields)

        timestamp = request.get("timestamp", request.get("timeStamp"))
        enterprise = state.data["enterprises"].get(request.get("enterpriseId") or "")
        if operation in ("unenroll", "unenrollV2"):
            if enterprise is None:
                return answer(GIVEN_DATA_INCORRECT, "unknown enterprise")
            certificate = base64.b64decode(enterprise["certificate"])
        else:
            try:
                certificate = base64.b64decode(request.get("publicKey") or "")
            except ValueError:
                return answer(GIVEN_DATA_INCORRECT, "publicKey is no base64")
        if not verify_signature(certificate, body, headers.get("x-mdm-signature")):
            return answer(SIGNATURE_FAILED, "signature check failed")
        if not isinstance(timestamp, int) or abs(time.time() * 1000 - timestamp) > MAX_AGE_MS:
            return answer(REPLAY_ATTACK_CHECK_FAILED, "timestamp is too old")
        customer = "%s/%s" % (request.get("serverFqdn"), request.get("customerId"))
        if operation == "enroll":
            if not request.get("domain") or not request.get("serviceAccount") or not request.get("enrollmentToken"):
                return answer(GIVEN_DATA_INCORRECT, "domain, serviceAccount and enrollmentToken are required")
            if any(e.get("domain") == request["domain"] for e in state.data["enterprises"].values()):
                return answer(DOMAIN_ALREADY_ENROLLED, "domain already enrolled")
            enterprise_id = "LC" + secrets.token_hex(5)
            state.data["enterprises"][enterprise_id] = {
                "domain": request["domain"], "customer": customer, "certificate": request["publicKey"],
                "service_accounts": [request["serviceAccount"]]}
            state.save()
            return answer(OKAY, enterpriseId=enterprise_id)
        if operation == "signUp":
            if not request.get("callbackUrl"):
                return answer(GIVEN_DATA_INCORRECT, "callbackUrl is required")
            completion = secrets.token_urlsafe(24)
            signup_token = secrets.token_urlsafe(24)
            state.data["signups"][completion] = {"customer": customer, "certificate": request["publicKey"],
                                                 "callback": request["callbackUrl"], "signup_token": signup_token,
                                                 "enterprise_token": None}
            state.save()
            base = "https://%s%s" % (headers.get("Host"), path.rsplit("/", 1)[0])
            return answer(OKAY, signUpRedirectUrl="%s/adminsignup?token=%s" % (base, signup_token),
                          completionToken=completion)
        if operation == "completeSignUp":
            signup = state.data["signups"].get(request.get("completionToken") or "")
            if signup is None or signup["customer"] != customer or not signup["enterprise_token"] \
                    or signup["enterprise_token"] != request.get("enterpriseToken"):
                return answer(GIVEN_DATA_INCORRECT, "completion token or enterprise token is unknown")
            del state.data["signups"][request["completionToken"]]
            enterprise_id = "LC" + secrets.token_hex(5)
            key = state.new_key(enterprise_id, "smc-afw-test")
            state.data["enterprises"][enterprise_id] = {"domain": None, "customer": customer,
                                                        "certificate": request["publicKey"],
                                                        "service_accounts": [key["client_email"]]}
            state.save()
            self.write(enterprise_id, ["serviceAccountKeys", key["private_key_id"]],
                       {"id": key["private_key_id"], "type": "googleCredentials"})
            return answer(OKAY, enterpriseId=enterprise_id,
                          esaData=base64.b64encode(json.dumps(key).encode()).decode())
        # unenroll, unenrollV2
        del state.data["enterprises"][request["enterpriseId"]]
        state.data["keys"] = {k: v for k, v in state.data["keys"].items() if v["enterprise"] != request["enterpriseId"]}
        state.save()
        return answer(OKAY)

    def admin_signup(self, state, query):
        token = query.get("token", [""])[0]
        signup = next((s for s in state.data["signups"].values() if s["signup_token"] == token), None)
        if signup is None:
            return 404, {"Content-Type": "text/plain"}, "Not Found: unknown sign-up token"
        signup["enterprise_token"] = secrets.token_urlsafe(32)
        state.save()
        callback = signup["callback"]
        location = callback + ("&" if "?" in callback else "?") + urllib.parse.urlencode(
            {"enterpriseToken": signup["enterprise_token"]})
        return 302, {"Location": location, "Content-Type": "text/plain"}, "Found"

    # Google OAuth

    def token(self, state, body):
        form = urllib.parse.parse_qs(body.decode("utf-8", "replace"))
        if form.get("grant_type", [""])[0] != "urn:ietf:params:oauth:grant-type:jwt-bearer":
            return 400, {}, {"error": "unsupported_grant_type", "error_description": "Invalid grant_type"}
        try:
            header64, claims64, signature64 = form.get("assertion", [""])[0].split(".")
            header, claims = json.loads(webstub.b64url_decode(header64)), json.loads(webstub.b64url_decode(claims64))
        except ValueError:
            return 400, {}, {"error": "invalid_grant", "error_description": "Invalid JWT"}
        # the key named by "kid", else (as Google does for an assertion without kid) any key of the account
        named = state.data["keys"].get(header.get("kid") or "")
        candidates = [named] if named else [k for k in state.data["keys"].values() if k["email"] == claims.get("iss")]
        key = None
        for candidate in candidates:
            if candidate["email"] != claims.get("iss"):
                continue
            try:
                public = serialization.load_pem_public_key(candidate["public_key"].encode())
                public.verify(webstub.b64url_decode(signature64), (header64 + "." + claims64).encode(),
                              padding.PKCS1v15(), hashes.SHA256())
                key = candidate
                break
            except (InvalidSignature, ValueError):
                continue
        if key is None:
            return 400, {}, {"error": "invalid_grant", "error_description": "Invalid JWT Signature."}
        if not isinstance(claims.get("exp"), int) or claims["exp"] < time.time():
            return 400, {}, {"error": "invalid_grant", "error_description": "Invalid JWT: Token must be a short-lived "
                                                                           "token and in a reasonable timeframe"}
        access = "ya29.smc-" + secrets.token_urlsafe(32)
        state.data["tokens"][access] = {"email": claims["iss"], "enterprise": key["enterprise"],
                                        "expires": time.time() + TOKEN_LIFETIME}
        state.save()
        return 200, {}, {"access_token": access, "token_type": "Bearer", "expires_in": TOKEN_LIFETIME}

    # the Play EMM API

    def document_path(self, enterprise_id, parts):
        return os.path.join(self.state_dir, "enterprises", enterprise_id, *parts) + ".json"

    def read(self, enterprise_id, parts):
        try:
            with open(self.document_path(enterprise_id, parts)) as f:
                return json.load(f)
        except FileNotFoundError:
            return None

    def write(self, enterprise_id, parts, document):
        path = self.document_path(enterprise_id, parts)
        os.makedirs(os.path.dirname(path), exist_ok=True)
        with open(path, "w") as f:
            json.dump(document, f, indent=1)

    def children(self, enterprise_id, parts):
        folder = os.path.join(self.state_dir, "enterprises", enterprise_id, *parts)
        if not os.path.isdir(folder):
            return []
        return [self.read(enterprise_id, parts + [name[:-5]]) for name in sorted(os.listdir(folder))
                if name.endswith(".json")]

    def api(self, state, method, url, headers, body):
        auth = headers.get("Authorization") or ""
        token = state.data["tokens"].get(auth[7:] if auth.startswith("Bearer ") else "")
        if token is None or token["expires"] < time.time():
            return google_error(401, "authError", "Invalid Credentials")
        parts = [urllib.parse.unquote(p) for p in url.path[len(API):].strip("/").split("/")]
        if len(parts) < 2 or parts[0] != "enterprises":
            return google_error(404, "notFound", "Not Found")
        enterprise_id, parts = parts[1], parts[2:]
        if enterprise_id not in state.data["enterprises"]:
            return google_error(404, "notFound", "No enterprise was found for the given enterpriseId.")
        if token["enterprise"] != enterprise_id:
            return google_error(403, "forbidden", "The caller is not authorized to manage the enterprise.")
        try:
            content = json.loads(body.decode("utf-8")) if body else None
        except (UnicodeDecodeError, ValueError):
            return google_error(400, "parseError", "Parse Error")
        pattern = "/".join(p if p in NAMES and (i == 0 or parts[i - 1] not in COLLECTIONS) else "*"
                           for i, p in enumerate(parts))
        query = urllib.parse.parse_qs(url.query)
        return self.resource(state, enterprise_id, method, parts, pattern, query, content)

    def resource(self, state, enterprise_id, method, parts, pattern, query, content):
        if pattern == "createWebToken" and method == "POST":
            return 200, {}, {"kind": "androidenterprise#administratorWebToken", "token": secrets.token_urlsafe(24)}
        if pattern == "users/*/authenticationToken" and method == "POST":
            if self.read(enterprise_id, parts[:2]) is None:
                return google_error(404, "notFound", "No user was found for the given userId.")
            return 200, {}, {"kind": "androidenterprise#authenticationToken", "token": secrets.token_urlsafe(24)}
        if pattern == "products/*/unapprove" and method == "POST":
            path = self.document_path(enterprise_id, parts[:2])
            if not os.path.exists(path):
                return google_error(404, "notFound", "No product was found for the given productId.")
            os.remove(path)
            return 204, {}, b""
        if pattern == "products/*/appRestrictionsSchema" and method == "GET":
            product = self.read(enterprise_id, parts[:2])
            if product is None:
                return google_error(404, "notFound", "No product was found for the given productId.")
            return 200, {}, product.get("appRestrictionsSchema", {"kind": "androidenterprise#appRestrictionsSchema"})
        if pattern == "serviceAccountKeys" and method == "POST":
            data = state.new_key(enterprise_id, "smc-afw-test")
            state.data["enterprises"][enterprise_id]["service_accounts"].append(data["client_email"])
            state.save()
            # data is the key file itself (JSON text), given only on creation
            document = {"id": data["private_key_id"], "type": "googleCredentials", "data": json.dumps(data)}
            self.write(enterprise_id, parts + [document["id"]], {"id": document["id"], "type": document["type"]})
            return 200, {}, document
        if pattern == "serviceAccountKeys/*" and method == "DELETE":
            state.data["keys"].pop(parts[1], None)
            state.save()
        if method == "GET" and pattern in LISTS:
            items = [i for i in self.children(enterprise_id, parts) if i is not None]
            if pattern == "products" and query.get("approved", ["false"])[0] == "true":
                items = [i for i in items if i.get("productId")]
            return 200, {}, {LISTS[pattern]: items}
        if method == "POST" and pattern in CREATES:
            document = dict(content or {}, id=(content or {}).get("id") or secrets.token_hex(10))
            self.write(enterprise_id, parts + [document["id"]], document)
            return 200, {}, document
        if pattern in ("storeLayout", "users/*/availableProductSet", "users/*/devices/*/state") or (
                pattern.endswith("/*") and pattern[:-2] in DOCUMENT_COLLECTIONS):
            owner = parts[:2] if parts[0] == "users" else None
            if owner and len(parts) > 2 and self.read(enterprise_id, owner) is None:
                return google_error(404, "notFound", "No user was found for the given userId.")
            if method == "GET":
                document = self.read(enterprise_id, parts)
                return (200, {}, document) if document is not None else google_error(404, "notFound", "Not Found")
            if method == "PUT":
                document = dict(content or {})
                if pattern.endswith("/*"):
                    document.setdefault("id", parts[-1])
                self.write(enterprise_id, parts, document)
                return 200, {}, document
            if method == "DELETE":
                path = self.document_path(enterprise_id, parts)
                if not os.path.exists(path):
                    return google_error(404, "notFound", "Not Found")
                os.remove(path)
                return 204, {}, b""
        return google_error(404, "notFound", "Not Found")

    def batch(self, state, headers, body):
        content_type = headers.get("Content-Type") or ""
        boundary = content_type.partition("boundary=")[2].strip('"')
        if not content_type.startswith("multipart/mixed") or not boundary:
            return 400, {"Content-Type": "text/plain"}, "Bad Request: multipart/mixed with boundary expected"
        answers = []
        for part in body.split(b"--" + boundary.encode())[1:]:
            if part.startswith(b"--"):
                break
            _, _, http = part.partition(b"\r\n\r\n")
            head, _, inner = http.partition(b"\r\n\r\n")
            lines = head.decode("utf-8").split("\r\n")
            method, target = lines[0].split(" ")[:2]
            inner_headers = dict(line.split(": ", 1) for line in lines[1:] if ": " in line)
            inner_headers.setdefault("Authorization", headers.get("Authorization"))
            status, answer_headers, answer = self.api(state, method, urllib.parse.urlparse(target),
                                                      inner_headers, inner.rstrip(b"\r\n"))
            if isinstance(answer, (dict, list)):
                answer = json.dumps(answer).encode()
            answers.append(b"Content-Type: application/http\r\n\r\nHTTP/1.1 %d %s\r\nContent-Type: application/json; "
                           b"charset=UTF-8\r\nContent-Length: %d\r\n\r\n" % (
                               status, {200: b"OK", 204: b"No Content"}.get(status, b"Error"), len(answer)) + answer)
        reply = "batch_" + secrets.token_hex(8)
        out = b"".join(b"--" + reply.encode() + b"\r\n" + a + b"\r\n" for a in answers) + b"--" + reply.encode() + b"--"
        return 200, {"Content-Type": "multipart/mixed; boundary=" + reply}, out


if __name__ == "__main__":
    webstub.serve_service(AfwService, webstub.parse_args("Android for Work relay and Play EMM API stand-in", 19449))
