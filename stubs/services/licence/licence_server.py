#!/usr/bin/python3
# Stands in for the maker's licence servers as called by server/session/communication/HttpLicenseActivator
# (config.core.smcModuleFullServerUrl for the standard licence, config.core.smcModuleLicenseServerUrl for the
# advanced module): POST text/xml <licenseInfoRequest> with account, serverUrl, module, token, nomanagedclients.
# It always refuses, the way the activator and adminui/settings/dalvavio_setup/LicenseSettingsBean read a
# refusal: HTTP 200 with <infoResponse> carrying the request's account and serverUrl, a status other than 0 and
# an errorReason of the activator's PROPERTY_ERROR_* texts: "INVALID TOKEN" for a request it can read,
# "MODULE INVALID" for a module other than smc/smsec/smseconly, "READ DATA ERROR" for one it cannot read.
# The trial server (config.core.smcModuleEvalServerUrl, LicenseSettingsBean.onRequestTrialLicense: POST
# application/json {"url", "mac", "mail"}) refuses a trial with HTTP 403 and a plain-text reason, 400 for a body
# it cannot read. It never sends a licence, a licence count or a validity date. Every request is recorded in
# <state>/requests.jsonl.
import os
import sys
import xml.etree.ElementTree as ElementTree
from xml.sax.saxutils import escape

sys.path.insert(0, os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "webstub"))
import webstub  # noqa: E402

MODULES = {"smc", "smsec", "smseconly"}


def info_response(account, server_url, reason):
    return ('<?xml version="1.0" encoding="UTF-8"?>\n<infoResponse><account>%s</account><serverUrl>%s</serverUrl>'
            '<status>1</status><errorReason>%s</errorReason></infoResponse>\n'
            % (escape(account or ""), escape(server_url or ""), escape(reason)))


class LicenceService(webstub.Service):

    def handle(self, method, path, headers, body):
        if method != "POST":
            return 405, {"Content-Type": "text/plain"}, "Method Not Allowed"
        if "json" in (headers.get("Content-Type") or ""):
            request = webstub.json_body(body)
            if not isinstance(request, dict) or not request.get("mail"):
                return 400, {"Content-Type": "text/plain"}, "READ DATA ERROR"
            return 403, {"Content-Type": "text/plain"}, "TRIAL NOT AVAILABLE"
        try:
            root = ElementTree.fromstring(body)
            if root.tag != "licenseInfoRequest":
                raise ValueError(root.tag)
        except (ElementTree.ParseError, ValueError):
            return 200, {"Content-Type": "text/xml; charset=UTF-8"}, info_response("", "", "READ DATA ERROR")
        fields = {child.tag: (child.text or "") for child in root}
        reason = "INVALID TOKEN" if fields.get("module") in MODULES else "MODULE INVALID"
        return 200, {"Content-Type": "text/xml; charset=UTF-8"}, info_response(fields.get("account"),
                                                                             fields.get("serverUrl"), reason)


if __name__ == "__main__":
    webstub.serve_service(LicenceService, webstub.parse_args("licence server stand-in (always refuses)", 19466))
