#!/usr/bin/python3
# Stands in, plainly, for Apple's volume purchasing service (VPP, legacy JSON API) as called by
# server/commons/applevpp/AppleVppWebserviceInterface: it answers that the organisation paid for nothing.
#   GET  /VPPServiceConfigSrv   (config.core.appleVppServiceConfigUrl) the service URLs below, the batch limits and
#        the error codes ({"errorNumber", "errorMessage"}) that the other answers use
#   POST /getVPPLicensesSrv, /getVPPAssetsSrv      no licences, no assets: {"status": 0, "licenses": []} / "assets": []
#   POST /getVPPUsersSrv, /getVPPUserSrv, /registerVPPUserSrv, /retireVPPUserSrv   the users that the program
#        registered (register answers the user with a "Registered" status and an invitation URL; retire marks it
#        "Retired"; an unknown user gets status -1 with error 9609)
#   POST /manageVPPLicensesByAdamIdSrv   there is no asset to take licences from: status -1, error 9632
# Every request carries {"sToken": <base64 of {"token", "expDate", "orgName"}>}: a token not registered gets
# status -1 with error 9602, one past its expDate error 9624, a request without one error 9600.
# The registry is the state file stokens: the "token" values of the registered organisations, one a line.
# Users live in memory. Every request is recorded in <state>/requests.jsonl.
import base64
import datetime
import json
import os
import secrets
import sys
import urllib.parse

sys.path.insert(0, os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "webstub"))
import webstub  # noqa: E402

ERRORS = {9600: "Missing required argument", 9602: "Invalid authentication token",
          9609: "Registered user not found", 9624: "Expired authentication token",
          9632: "The asset is not in the organisation's inventory"}
SERVICES = {"registerUserSrvUrl": "/registerVPPUserSrv", "retireUserSrvUrl": "/retireVPPUserSrv",
            "getUsersSrvUrl": "/getVPPUsersSrv", "getUserSrvUrl": "/getVPPUserSrv",
            "getLicensesSrvUrl": "/getVPPLicensesSrv", "getVPPAssetsSrvUrl": "/getVPPAssetsSrv",
            "manageVPPLicensesByAdamIdSrvUrl": "/manageVPPLicensesByAdamIdSrv"}


def failure(number):
    return 200, {}, {"status": -1, "errorNumber": number, "errorMessage": ERRORS[number]}


class AppleVppService(webstub.Service):

    def __init__(self, state_dir):
        super().__init__(state_dir)
        self.users = {}   # (organisation token, clientUserIdStr) -> user

    def handle(self, method, path, headers, body):
        route = urllib.parse.urlsplit(path).path.rstrip("/")
        base = "https://%s" % (headers.get("Host") or "127.0.0.1")
        if route == "/VPPServiceConfigSrv" and method == "GET":
            config = {name: base + route_of for name, route_of in SERVICES.items()}
            config.update({"invitationEmailUrl": base + "/invite?inviteCode=%inviteCode%",
                           "maxBatchAssociateLicenseCount": 100, "maxBatchDisassociateLicenseCount": 100,
                           "errorCodes": [{"errorNumber": n, "errorMessage": m} for n, m in sorted(ERRORS.items())]})
            return 200, {}, config
        if route not in SERVICES.values():
            return 404, {"Content-Type": "text/plain"}, "Not Found"
        if method not in ("POST", "GET"):
            return 405, {"Content-Type": "text/plain"}, "Method Not Allowed"
        request = webstub.json_body(body)
        if not isinstance(request, dict) or not request.get("sToken"):
            return failure(9600)
        organisation, error = self.organisation(request["sToken"])
        if error:
            return failure(error)
        with self.lock:
            if route == "/getVPPLicensesSrv":
                return 200, {}, {"status": 0, "licenses": [], "totalCount": 0, "sinceModifiedToken": secrets.token_hex(8)}
            if route == "/getVPPAssetsSrv":
                return 200, {}, {"status": 0, "assets": [], "totalCount": 0}
            if route == "/manageVPPLicensesByAdamIdSrv":
                return failure(9632)
            if route == "/getVPPUsersSrv":
                users = [u for (org, _), u in self.users.items() if org == organisation]
                return 200, {}, {"status": 0, "users": users, "totalCount": len(users),
                                 "sinceModifiedToken": secrets.token_hex(8)}
            client_user = request.get("clientUserIdStr")
            if not client_user:
                return failure(9600)
            if route == "/registerVPPUserSrv":
                user = self.users.get((organisation, client_user))
                if user is None or user["status"] == "Retired":
                    code = secrets.token_hex(16)
                    user = {"userId": str(10 ** 9 + len(self.users)), "clientUserIdStr": client_user,
                            "status": "Registered", "inviteUrl": base + "/invite?inviteCode=" + code}
                    if request.get("email"):
                        user["email"] = request["email"]
                    self.users[(organisation, client_user)] = user
                return 200, {}, {"status": 0, "user": user}
            user = self.users.get((organisation, client_user))
            if user is None:
                return failure(9609)
            if route == "/retireVPPUserSrv":
                user["status"] = "Retired"
            return 200, {}, {"status": 0, "user": user}

    def organisation(self, s_token):
        try:
            token = json.loads(base64.b64decode(s_token))
        except ValueError:
            return None, 9602
        if not isinstance(token, dict) or token.get("token") not in webstub.read_lines(self.state_dir, "stokens"):
            return None, 9602
        try:
            expiry = datetime.datetime.fromisoformat(str(token.get("expDate")).replace("Z", "+00:00").replace("+0000", "+00:00"))
        except ValueError:
            return None, 9602
        if expiry.tzinfo is None:
            expiry = expiry.replace(tzinfo=datetime.timezone.utc)
        if expiry < datetime.datetime.now(datetime.timezone.utc):
            return None, 9624
        return token["token"], None


if __name__ == "__main__":
    webstub.serve_service(AppleVppService, webstub.parse_args("Apple VPP stand-in", 19465))
