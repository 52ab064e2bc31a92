#!/usr/bin/python3
# Stands in for the maker's migration rollout service (config.migration.rolloutUrl), which
# server/commons/centralexport/CentralMigrationRolloutService asks whether a server may migrate its customers to
# the maker's central server, and whether a migration code is needed (adminui/settings/dalvavio_setup/
# CentralExportSettingsBean: the export's welcome step, the code check and Start). One address, two methods:
#   GET    -> {"migrationEnabled", "codeRequired"[, "minVersion"]}: a code is required while the codes file lists
#             one; migration is enabled unless min_version names a version above the caller's
#             X-Dalvavio-MC-Server-Version header
#   POST   {"migrationCode": code} ({} when no code was asked) -> {"codeStatus": "VALID" | "INVALID" | "UNKNOWN_CODE"}:
#             VALID for a listed code (or none, while no code is required), INVALID for a code listed as
#             "<code> invalid" (withdrawn) or for a missing one while codes are required, UNKNOWN_CODE for any other
#   a body that is no JSON object gets 400, another method 405.
# Its registry, kept in the state folder:
#   codes        one migration code a line, "<code> invalid" for a withdrawn one (no file or an empty one: no code
#                is required)
#   min_version  the lowest server version allowed to migrate, e.g. "1.0" (no file: any)
# Every request is recorded in <state>/requests.jsonl.
import os
import re
import sys

sys.path.insert(0, os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "webstub"))
import webstub  # noqa: E402


def version_key(version):
    return [int(part) for part in re.findall(r"\d+", version or "")]


class MigrationRolloutService(webstub.Service):

    def codes(self):
        """code -> True for a valid code, False for a withdrawn one."""
        listed = {}
        for line in webstub.read_lines(self.state_dir, "codes"):
            parts = line.split()
            listed[parts[0]] = not (len(parts) > 1 and parts[1].lower() == "invalid")
        return listed

    def handle(self, method, path, headers, body):
        codes = self.codes()
        if method == "GET":
            minimum = next(iter(webstub.read_lines(self.state_dir, "min_version")), None)
            enabled = minimum is None or version_key(headers.get("X-Dalvavio-MC-Server-Version")) >= version_key(minimum)
            answer = {"migrationEnabled": enabled, "codeRequired": bool(codes)}
            if minimum is not None:
                answer["minVersion"] = minimum
            return 200, {}, answer
        if method != "POST":
            return 405, {"Content-Type": "text/plain"}, "Method Not Allowed"
        request = webstub.json_body(body)
        if not isinstance(request, dict):
            return 400, {"Content-Type": "text/plain"}, "no JSON object"
        code = request.get("migrationCode")
        if not codes:
            status = "VALID"
        elif not isinstance(code, str) or not code.strip():
            status = "INVALID"
        elif code.strip() not in codes:
            status = "UNKNOWN_CODE"
        else:
            status = "VALID" if codes[code.strip()] else "INVALID"
        return 200, {}, {"codeStatus": status}


if __name__ == "__main__":
    webstub.serve_service(MigrationRolloutService, webstub.parse_args("maker's migration rollout service stand-in", 19469))
