#!/usr/bin/python3
# Stands in for the maker's update and statistics services that the maintenance worker calls
# (server/worker/maintenance, run by ScheduledMaintenance):
#   POST /usage            the usage report of usagereport/UsageReporter (config.core.usageReport.url): JSON
#                          {"serverFqdn", "uniqueId", "managementTypeDevices", "modules": [{"name", "devices", ...}]}
#                          with X-Dalvavio-MC-Server(-Version); 200 when taken, 400 when the report lacks its
#                          server, id or modules. Each report taken is appended to <state>/reports.jsonl.
#   POST /modelmapping     ModelMappingUpdater (config.core.modelMapperServiceUrl): JSON {"unresolved": [{"platform",
#                          "manufacturer", "model"}]} -> 200 {"mappings": [{"platform", "manufacturer", "model",
#                          "displayName", "manufacturerName"}]} for those that the model list knows (gzip when the
#                          caller accepts it), 204 when it knows none of them, 400 for a body that is not such a list.
#                          The model list is <state>/models.json, which the test writes: the same mapping objects.
#   GET /apple/truststore  AppleTruststoreUpdater (config.core.AppleTrustStoreLocation): the Apple trust store as
#                          base64 text, from the file <state>/apple_truststore.p12 (404 when there is none)
#   GET /apple/truststore.sha256  (config.core.AppleTrustStoreChecksumLocation): the SHA-256 of that file, in hex
# Every request is recorded in <state>/requests.jsonl.
import base64
import gzip
import hashlib
import json
import os
import sys
import time
import urllib.parse

sys.path.insert(0, os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "webstub"))
import webstub  # noqa: E402

TEXT = {"Content-Type": "text/plain; charset=UTF-8"}


class VendorService(webstub.Service):

    def handle(self, method, path, headers, body):
        route = urllib.parse.urlsplit(path).path.rstrip("/")
        if route == "/usage" and method == "POST":
            return self.usage(headers, body)
        if route == "/modelmapping" and method == "POST":
            return self.model_mapping(headers, body)
        if route in ("/apple/truststore", "/apple/truststore.sha256") and method == "GET":
            try:
                with open(os.path.join(self.state_dir, "apple_truststore.p12"), "rb") as f:
                    store = f.read()
            except FileNotFoundError:
                return 404, TEXT, "no trust store published"
            if route.endswith(".sha256"):
                return 200, TEXT, hashlib.sha256(store).hexdigest()
            return 200, TEXT, base64.b64encode(store).decode()
        return 404, TEXT, "Not Found"

    def usage(self, headers, body):
        if not (headers.get("Content-Type") or "").startswith("application/json"):
            return 415, TEXT, "Content-Type must be application/json"
        report = webstub.json_body(body)
        if not isinstance(report, dict) or not report.get("serverFqdn") or not report.get("uniqueId") \
                or not isinstance(report.get("modules"), list) or not report["modules"] \
                or not all(isinstance(m, dict) and m.get("name") and isinstance(m.get("devices"), int)
                           for m in report["modules"]):
            return 400, TEXT, "not a usage report"
        if not headers.get("X-Dalvavio-MC-Server"):
            return 400, TEXT, "X-Dalvavio-MC-Server missing"
        with self.lock, open(os.path.join(self.state_dir, "reports.jsonl"), "a", encoding="utf-8") as out:
            out.write(json.dumps({"received": time.strftime("%Y-%m-%dT%H:%M:%SZ", time.gmtime()),
                                  "server": headers.get("X-Dalvavio-MC-Server"),
                                  "version": headers.get("X-Dalvavio-MC-Server-Version"), "report": report}) + "\n")
        return 200, TEXT, "OK"

    def model_mapping(self, headers, body):
        request = webstub.json_body(body)
        if not isinstance(request, dict) or not isinstance(request.get("unresolved"), list) \
                or not all(isinstance(m, dict) for m in request["unresolved"]):
            return 400, TEXT, "expected {\"unresolved\": [...]}"
        known = {}
        for mapping in webstub.load_json(self.state_dir, "models.json", []):
            key = tuple(str(mapping.get(k) or "").lower() for k in ("platform", "manufacturer", "model"))
            known[key] = mapping
        mappings = []
        for wanted in request["unresolved"]:
            key = tuple(str(wanted.get(k) or "").lower() for k in ("platform", "manufacturer", "model"))
            if key in known:
                mapping = known[key]
                mappings.append({k: mapping[k] for k in ("platform", "manufacturer", "model", "displayName",
                                                         "manufacturerName") if mapping.get(k) is not None})
        if not mappings:
            return 204, {}, None
        answer = json.dumps({"mappings": mappings}).encode()
        if "gzip" in (headers.get("Accept-Encoding") or ""):
            return 200, {"Content-Type": "application/json", "Content-Encoding": "gzip"}, gzip.compress(answer)
        return 200, {"Content-Type": "application/json"}, answer


if __name__ == "__main__":
    webstub.serve_service(VendorService, webstub.parse_args("maker's update and statistics services stand-in", 19463))
