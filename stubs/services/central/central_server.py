#!/usr/bin/python3
# Stands in, plainly, for the maker's central server as the export of a customer to it
# (adminui/settings/dalvavio_setup/centralexport, commons/centralexport/CentralExportHttpClient,
# worker/centralexport/CentralExportStateHandler) calls it, on the host name that
# commons/centralexport/CentralExportUtils builds for the region and account of the target file:
# smc-device-if-cloudstation-eu-central-1.prod.central.example. Run by fixedhosts/fixedhosts_server.py on
# 127.0.0.2:443 (scripts/services.sh maps the name there); it does not import anything, it keeps what it receives.
#   GET  /client-api/jwks/migration/   the JWKS of its migration key (RS256, with kid)
#   /client-api/centralexport/v<n>/<call>/<central customer id>[...], each with "Authorization: Bearer <target
#   file>" and "x-smc-unique-flag": a token that is not a target file it signed for this host (iss, aud
#   https://<host>/client-api/centralexport/) and for the customer of the path gets 401; a unique flag other than
#   the one of the customer's first call, a migration id that is not the customer's or a finished migration 403.
#     POST v1/import-previews/<id>   {"resolvableUserIdentifiers", "userManagementMode"} -> the central customer as
#          it stands: the names of what it has received, its devices, licence features and users
#     POST v2/data-migrations/<id>   the business data (CentralExportJSON), stored as received (500 for no JSON object)
#     GET  v2/data-migration-results/<id>   {"transferFinished", "migrationFailed", "deviceGroupMapping"}: finished,
#          with the central ids of the received device groups (by their sourceId), once the data was received
#     POST v1/migrate-token/<id>     {"appleDepServerToken", "afwCustomerSettings"}, stored
#     GET  v1/dep-synch-states/<id>  "success" once a DEP token was received, else "not.started"
#     GET  v1/binary-migrations/<id>/managedobjects/<uuid>   the next segment index of a file app or document of the
#          received data; 204 for another uuid or a file already complete
#     POST v1/binary-migrations/<id>/managedobjects/<uuid>/indices/<i>/<last>   stores segment i; the last one
#          joins them into binaries/<uuid>.bin (204 as above)
#     POST v1/confirm-failed-binaries/<id>   [uuids] -> those it no longer waits for
#     PUT  v1/device-migrations/<id>  a device (CentralExportDeviceJSON), stored as devices/<central id>.json; -> the id
#     POST v1/customer-unlocks/<id>  {"deviceIdsToDelete"}: deletes those devices and finishes the migration
# The registry and what it received, in its state folder (.run/services/central):
#   signing_key.pem   its migration key (made at first use)
#   customers.json    {central customer id: {"name", "migrationId", "features": {feature key: expiry, ISO date-time},
#                     "msp", "users": [e-mails or external ids], "uniqueFlag", "finished"}}
#   customers/<id>/   data-migration.json, token.json, devices/, binaries/, unlock.json as received
#   targets/<name>.jwt  the target files that the central admin hands over, made by
#       /usr/bin/python3 stubs/services/central/central_server.py target --state .run/services/central [--feature KEY=DATE]
#           [--user ID] [--msp] [--server-version X.Y] "<customer name>"
#     (a new central customer; the server version is by default that of pom.xml, as getSmcVersionMajorMinor reads it)
# Every request is recorded in <state>/requests.jsonl.
import argparse
import json
import os
import re
import shutil
import sys
import time
import uuid
import xml.etree.ElementTree as ElementTree

from cryptography.exceptions import InvalidSignature
from cryptography.hazmat.primitives import hashes
from cryptography.hazmat.primitives.asymmetric import padding

HERE = os.path.dirname(os.path.abspath(__file__))
sys.path.insert(0, os.path.join(HERE, "..", "webstub"))
import webstub  # noqa: E402

REGION = "eu-central-1"
ACCOUNT = "prod"
HOST = "smc-device-if-cloudstation-%s.%s.central.example" % (REGION, ACCOUNT)
AUDIENCE = "https://%s/client-api/centralexport/" % HOST
FILE_APP_TYPES = ("androidFile", "iosFile", "macosPkgFile")
TEXT = {"Content-Type": "text/plain"}


def save_json(path, value):
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path + ".tmp", "w", encoding="utf-8") as f:
        json.dump(value, f, indent=1)
    os.replace(path + ".tmp", path)


class CentralService(webstub.Service):

    def __init__(self, state_dir):
        super().__init__(state_dir)
        self.key, self.jwk = webstub.signing_key(state_dir)

    def customers(self):
        return webstub.load_json(self.state_dir, "customers.json", {})

    def folder(self, customer_id, *names):
        return os.path.join(self.state_dir, "customers", customer_id, *names)

    def stored(self, customer_id, name):
        return webstub.load_json(self.folder(customer_id), name, None)

    def handle(self, method, path, headers, body):
        route = path.split("?")[0]
        with self.lock:
            if route.rstrip("/") == "/client-api/jwks/migration" and method == "GET":
                return 200, {}, {"keys": [self.jwk]}
            match = re.fullmatch(r"/client-api/centralexport/(v[12]/[a-z-]+)/([a-z0-9-]{36})(/.*)?", route)
            if not match:
                return 404, TEXT, "Not Found"
            call, customer_id, rest = match.group(1), match.group(2), match.group(3) or ""
            customers = self.customers()
            claims = self.verify(headers.get("Authorization") or "")
            if claims is None or claims.get("centralCustomerId") != customer_id or customer_id not in customers:
                return 401, TEXT, "Unauthorized"
            customer = customers[customer_id]
            if not customer.get("uniqueFlag"):
                customer["uniqueFlag"] = headers.get("x-smc-unique-flag")
                save_json(os.path.join(self.state_dir, "customers.json"), customers)
            if customer.get("finished") or customer["uniqueFlag"] != headers.get("x-smc-unique-flag") \
                    or customer.get("migrationId") != claims.get("migrationId"):
                return 403, TEXT, "Forbidden"
            return self.call(method, call, rest, customer_id, customers, body)

    def verify(self, authorization):
        """The claims of a Bearer target file that this server signed for itself, else None."""
        try:
            head, payload, signature = authorization[len("Bearer "):].strip().split(".")
            self.key.public_key().verify(webstub.b64url_decode(signature), ("%s.%s" % (head, payload)).encode(),
                                         padding.PKCS1v15(), hashes.SHA256())
            header, claims = json.loads(webstub.b64url_decode(head)), json.loads(webstub.b64url_decode(payload))
        except (ValueError, InvalidSignature):
            return None
        audience = claims.get("aud") if isinstance(claims.get("aud"), list) else [claims.get("aud")]
        if not authorization.startswith("Bearer ") or header.get("alg") != "RS256" or claims.get("iss") != HOST \
                or AUDIENCE not in audience:
            return None
        return claims

    def call(self, method, call, rest, customer_id, customers, body):
        data = self.stored(customer_id, "data-migration.json")
        if call == "v1/import-previews" and method == "POST" and not rest:
            request = webstub.json_body(body)
            if not isinstance(request, dict):
                return 500, TEXT, "no JSON object"
            return 200, {}, self.preview(customers[customer_id], customer_id, data, request)
        if call == "v2/data-migrations" and method == "POST" and not rest:
            if not isinstance(webstub.json_body(body), dict):
                return 500, TEXT, "no JSON object"
            os.makedirs(self.folder(customer_id), exist_ok=True)
            with open(self.folder(customer_id, "data-migration.json"), "wb") as f:
                f.write(body)
            return 200, {}, b""
        if call == "v2/data-migration-results" and method == "GET" and not rest:
            if data is None:
                return 200, {}, {"deviceGroupMapping": None, "transferFinished": False, "migrationFailed": False}
            mapping = {str(group["sourceId"]): number + 1 for number, group in enumerate(data.get("deviceGroups") or [])
                       if group.get("sourceId") is not None}
            return 200, {}, {"deviceGroupMapping": mapping, "transferFinished": True, "migrationFailed": False}
        if call == "v1/migrate-token" and method == "POST" and not rest:
            if not isinstance(webstub.json_body(body), dict):
                return 500, TEXT, "no JSON object"
            save_json(self.folder(customer_id, "token.json"), webstub.json_body(body))
            return 200, {}, b""
        if call == "v1/dep-synch-states" and method == "GET" and not rest:
            token = self.stored(customer_id, "token.json") or {}
            return 200, TEXT, "success" if token.get("appleDepServerToken") else "not.started"
        if call == "v1/binary-migrations":
            return self.binary(method, rest, customer_id, data, body)
        if call == "v1/confirm-failed-binaries" and method == "POST" and not rest:
            uuids = webstub.json_body(body)
            if not isinstance(uuids, list):
                return 500, TEXT, "no JSON list"
            waiting = self.waiting_binaries(customer_id, data)
            return 200, {}, [u for u in uuids if u not in waiting]
        if call == "v1/device-migrations" and method == "PUT" and not rest:
            if not isinstance(webstub.json_body(body), dict):
                return 500, TEXT, "no JSON object"
            devices = self.folder(customer_id, "devices")
            os.makedirs(devices, exist_ok=True)
            numbers = [int(name.split(".")[0]) for name in os.listdir(devices) if name.split(".")[0].isdigit()]
            customer = customers[customer_id]
            customer["lastDeviceId"] = max(numbers + [customer.get("lastDeviceId", 0)]) + 1
            with open(os.path.join(devices, "%d.json" % customer["lastDeviceId"]), "wb") as f:
                f.write(body)
            save_json(os.path.join(self.state_dir, "customers.json"), customers)
            return 200, TEXT, str(customer["lastDeviceId"])
        if call == "v1/customer-unlocks" and method == "POST" and not rest:
            unlock = webstub.json_body(body)
            if not isinstance(unlock, dict):
                return 500, TEXT, "no JSON object"
            for device_id in unlock.get("deviceIdsToDelete") or []:
                path = self.folder(customer_id, "devices", "%s.json" % device_id)
                if os.path.exists(path):
                    os.remove(path)
            save_json(self.folder(customer_id, "unlock.json"), unlock)
            customers[customer_id]["finished"] = True
            save_json(os.path.join(self.state_dir, "customers.json"), customers)
            return 200, {}, b""
        return 404, TEXT, "Not Found"

    def waiting_binaries(self, customer_id, data):
        """The uuids of the received file apps and documents whose file is not complete yet."""
        objects = [a for a in (data or {}).get("apps") or [] if a.get("appType") in FILE_APP_TYPES]
        objects += (data or {}).get("documents") or []
        return {o.get("uuid") for o in objects
                if o.get("uuid") and not os.path.exists(self.folder(customer_id, "binaries", "%s.bin" % o.get("uuid")))}

    def binary(self, method, rest, customer_id, data, body):
        match = re.fullmatch(r"/managedobjects/([a-z0-9-]{36})(?:/indices/(\d+)/(true|false))?", rest)
        if not match or (method, bool(match.group(2))) not in (("GET", False), ("POST", True)):
            return 404, TEXT, "Not Found"
        object_uuid = match.group(1)
        if object_uuid not in self.waiting_binaries(customer_id, data):
            return 204, {}, b""
        segments = self.folder(customer_id, "binaries", object_uuid)
        os.makedirs(segments, exist_ok=True)
        indices = sorted(int(name) for name in os.listdir(segments) if name.isdigit())
        if method == "GET":
            if indices != list(range(len(indices))):
                shutil.rmtree(segments)
                return 200, TEXT, "0"
            return 200, TEXT, str(len(indices))
        index = int(match.group(2))
        with open(os.path.join(segments, str(index)), "wb") as f:
            f.write(body)
        if match.group(3) == "true":
            if sorted(set(indices + [index])) != list(range(index + 1)):
                shutil.rmtree(segments)
                return 500, TEXT, "segments missing"
            with open(segments + ".bin", "wb") as out:
                for number in range(index + 1):
                    with open(os.path.join(segments, str(number)), "rb") as f:
                        out.write(f.read())
            shutil.rmtree(segments)
        return 200, {}, b""

    def preview(self, customer, customer_id, data, request):
        data = data or {}
        token = self.stored(customer_id, "token.json") or {}

        def names(items, keep=lambda item: True):
            return [item.get("name") for item in items or [] if keep(item)]

        def platform(prefix):
            return lambda item: str(item.get("osPlatform") or item.get("appType") or "").startswith(prefix)

        mode = request.get("userManagementMode")
        users = [str(u).lower() if mode == "internal" else str(u) for u in customer.get("users") or []]
        for user in data.get("users") or []:
            identifier = user.get("email") if mode == "internal" else user.get("guid") if mode == "external" else None
            if identifier:
                users.append(identifier.lower() if mode == "internal" else identifier)
        resolvable = request.get("resolvableUserIdentifiers") or []
        devices = self.folder(customer_id, "devices")
        texts = data.get("sspTextTemplates")
        return {
            "deviceGroupNames": names(data.get("deviceGroups")),
            "androidPolicyNames": names(data.get("androidProfiles")),
            "iosPolicyNames": {p.get("name"): p.get("iosProfileIdentifier") for p in data.get("iosProfiles") or []},
            "macOsPolicyNames": {p.get("name"): p.get("macOsPolicyIdentifier") for p in data.get("macOsPolicies") or []},
            "winDesktopPolicyNames": names(data.get("windesktopProfiles")),
            "chromePolicyNames": names(data.get("chromePolicies")),
            "androidTaskbundleNames": names(data.get("taskBundles"), platform("android")),
            "iosTaskbundleNames": names(data.get("taskBundles"), platform("ios")),
            "macOsTaskbundleNames": names(data.get("taskBundles"), platform("macos")),
            "winDesktopTaskbundleNames": names(data.get("taskBundles"), platform("windesktop")),
            "chromeTaskbundleNames": names(data.get("taskBundles"), platform("chrome")),
            "androidAppNames": names(data.get("apps"), platform("android")),
            "iosAppNames": names(data.get("apps"), platform("ios")),
            "macOsAppNames": names(data.get("apps"), platform("macos")),
            "winDesktopAppNames": names(data.get("apps"), platform("windesktop")),
            "managedDocumentNames": names(data.get("documents")),
            "compliancePolicyNames": names(data.get("complianceCriterias")),
            "androidAppGroupNames": names(data.get("appGroups"), platform("android")),
            "iosAppGroupNames": names(data.get("appGroups"), platform("ios")),
            "macOsAppGroupNames": names(data.get("appGroups"), platform("macos")),
            "winDesktopAppGroupNames": names(data.get("appGroups"), platform("windesktop")),
            "chromeAppGroupNames": names(data.get("appGroups"), platform("chrome")),
            "sspTextTemplatePostInstallNames": names(texts, lambda t: t.get("sspTextTemplateType") == "POST_INSTALL_TEXT"),
            "sspTextTemplateTermsOfUseNames": names(texts, lambda t: t.get("sspTextTemplateType") == "TERMS_OF_USE"),
            "mspLicense": bool(customer.get("msp")),
            "featureCodes": [{"featureCode": k, "date": v} for k, v in sorted((customer.get("features") or {}).items())],
            "apnsPushTopic": (data.get("settingsApple") or {}).get("pushServerTopic"),
            "managedDeviceCount": len(os.listdir(devices)) if os.path.isdir(devices) else 0,
            "depTokenExists": bool(token.get("appleDepServerToken")),
            "afwEnterpriseId": (token.get("afwCustomerSettings") or {}).get("android.afw.enterpriseId"),
            "resolvedUserCount": len([i for i in resolvable if i in users]),
            "duplicatedUserEmails": [i for i in resolvable if users.count(i) > 1] if mode == "internal" else None,
        }


def project_version():
    """major.minor of pom.xml's version, as MdmSystemConfiguration.getSmcVersionMajorMinor reads it."""
    root = ElementTree.parse(os.path.join(HERE, "..", "..", "..", "pom.xml")).getroot()
    version = root.find("{http://maven.apache.org/POM/4.0.0}version").text.strip()
    return ".".join(version.split(".")[:2])


def make_target(argv):
    parser = argparse.ArgumentParser(description="makes a central customer and the target file of its migration")
    parser.add_argument("--state", required=True)
    parser.add_argument("--feature", action="append", default=[], help="KEY=expiry of a licence feature, an ISO date and time with offset, e.g. cloud.feature.f_mob=2099-12-31T00:00:00Z")
    parser.add_argument("--user", action="append", default=[], help="e-mail or external id of a central user")
    parser.add_argument("--msp", action="store_true")
    parser.add_argument("--server-version", default=None)
    parser.add_argument("name")
    args = parser.parse_args(argv)
    key, jwk = webstub.signing_key(args.state)
    customers = webstub.load_json(args.state, "customers.json", {})
    customer_id, migration_id = str(uuid.uuid4()), str(uuid.uuid4())
    customers[customer_id] = {"name": args.name, "migrationId": migration_id, "msp": args.msp, "users": args.user,
                              "features": dict(f.split("=", 1) for f in args.feature), "uniqueFlag": None,
                              "finished": False}
    save_json(os.path.join(args.state, "customers.json"), customers)
    claims = {"aud": AUDIENCE, "iss": HOST, "iat": int(time.time()) - 300, "centralCustomerId": customer_id,
              "migrationId": migration_id, "customerName": args.name, "customerRegion": REGION,
              "serverVersion": args.server_version or project_version(), "centralAccount": ACCOUNT}
    signed = "%s.%s" % (webstub.b64url(json.dumps({"typ": "JWT", "alg": "RS256", "kid": jwk["kid"]}).encode()),
                        webstub.b64url(json.dumps(claims).encode()))
    signature = key.sign(signed.encode(), padding.PKCS1v15(), hashes.SHA256())
    path = os.path.join(args.state, "targets", re.sub(r"[^A-Za-z0-9._-]", "_", args.name) + ".jwt")
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "w", encoding="utf-8") as f:
        f.write("%s.%s" % (signed, webstub.b64url(signature)))
    print(path)


if __name__ == "__main__":
    if sys.argv[1:2] == ["target"]:
        make_target(sys.argv[2:])
    else:
        webstub.serve_service(CentralService, webstub.parse_args("maker's central server stand-in", 19470))
