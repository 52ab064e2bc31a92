#!/usr/bin/python3
# Stands in for Firebase Cloud Messaging's legacy HTTP server protocol (POST /fcm/send), as called by
# server/worker/fcm/FcmNotificationService: JSON {"to", "data", "collapse_key", "priority"} with
# "Authorization: key=<config.core.FCMServerKey>" to <config.core.FCMConnectionUrl>; and for its
# predecessor GCM (POST /gcm/send, the same protocol), as called by
# server/worker/androidnotify/gcm/GCMNotificationService with <config.core.GCMConnectionUrl>.
# Answers as FCM does: 401 for a missing or unknown server key, 400 with a plain-text reason for a
# body that is not a valid message, otherwise 200 with {"multicast_id", "success", "failure",
# "canonical_ids", "results": [{"message_id"} | {"error"} | {"message_id", "registration_id"}]}.
# FCM's state is kept in files of the state folder, one entry a line:
#   server_keys    the server keys of registered projects (every other key is refused)
#   unregistered   registration ids no longer registered (result error NotRegistered)
#   canonical      "<old id> <current id>": ids replaced by a newer one (result registration_id)
# Every request is recorded in <state>/requests.jsonl.
import json
import os
import random
import re
import sys

sys.path.insert(0, os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "common"))
import stubhttp  # noqa: E402

MAX_DATA = 4096
REGISTRATION_ID_RE = re.compile(r"^[A-Za-z0-9_:\-]{8,4096}$")
PRIORITIES = {"normal", "high", "5", "10"}
RESERVED_DATA_KEYS = ("from", "google", "gcm", "message_type")


class FcmHandler(stubhttp.Handler):

    def handle_request(self, method, path, headers, body):
        if path.split("?")[0] not in ("/fcm/send", "/gcm/send"):
            return 404, {"Content-Type": "text/plain"}, "Not Found"
        if method != "POST":
            return 405, {"Content-Type": "text/plain"}, "Method Not Allowed"
        auth = headers.get("Authorization") or ""
        keys = stubhttp.read_lines(self.state_dir, "server_keys")
        if not auth.startswith("key=") or auth[4:] not in keys:
            return 401, {"Content-Type": "text/html"}, "<HTML><HEAD><TITLE>Unauthorized</TITLE></HEAD>" \
                "<BODY><H1>Unauthorized</H1><H2>Error 401</H2></BODY></HTML>"
        if not (headers.get("Content-Type") or "").startswith("application/json"):
            return 400, {"Content-Type": "text/plain"}, "Content-Type must be application/json"
        try:
            message = json.loads(body.decode("utf-8"))
        except (UnicodeDecodeError, ValueError) as e:
            return 400, {"Content-Type": "text/plain"}, "JSON_PARSING_ERROR: %s" % e
        error = self.check_message(message)
        if error:
            return 400, {"Content-Type": "text/plain"}, error
        recipients = [message["to"]] if "to" in message else message["registration_ids"]
        unregistered = stubhttp.read_lines(self.state_dir, "unregistered")
        canonical = dict(line.split(None, 1) for line in stubhttp.read_lines(self.state_dir, "canonical")
                         if len(line.split()) == 2)
        data_size = len(json.dumps(message.get("data", {})).encode())
        results = []
        for recipient in recipients:
            if not REGISTRATION_ID_RE.match(recipient):
                results.append({"error": "InvalidRegistration"})
            elif recipient in unregistered:
                results.append({"error": "NotRegistered"})
            elif data_size > MAX_DATA:
                results.append({"error": "MessageTooBig"})
            else:
                result = {"message_id": "0:%d%%%016x" % (random.getrandbits(50), random.getrandbits(64))}
                if recipient in canonical:
                    result["registration_id"] = canonical[recipient]
                results.append(result)
        answer = {
            "multicast_id": random.getrandbits(62),
            "success": sum(1 for r in results if "message_id" in r),
            "failure": sum(1 for r in results if "error" in r),
            "canonical_ids": sum(1 for r in results if "registration_id" in r),
            "results": results,
        }
        return 200, {}, answer

    @staticmethod
    def check_message(message):
        if not isinstance(message, dict):
            return "JSON_PARSING_ERROR: message must be a JSON object"
        if "to" in message and "registration_ids" in message:
            return "Must use either \"registration_ids\" field or \"to\", not both"
        if "to" in message:
            if not isinstance(message["to"], str):
                return "\"to\" field must be a JSON string: %s" % json.dumps(message["to"])
        elif "registration_ids" in message:
            ids = message["registration_ids"]
            if not isinstance(ids, list) or not all(isinstance(i, str) for i in ids):
                return "Field \"registration_ids\" must be a JSON array of strings"
            if not ids or len(ids) > 1000:
                return "Number of messages on bulk (%d) exceeds maximum allowed (1000)" % len(ids) if ids else \
                    "Missing \"registration_ids\" field"
        else:
            return "Missing \"to\" or \"registration_ids\" field"
        if "data" in message:
            if not isinstance(message["data"], dict):
                return "Field \"data\" must be a JSON object: %s" % json.dumps(message["data"])
            for key in message["data"]:
                if key in RESERVED_DATA_KEYS or key.startswith("google."):
                    return "InvalidDataKey: %s" % key
        if "collapse_key" in message and not isinstance(message["collapse_key"], str):
            return "Field \"collapse_key\" must be a JSON string"
        if "priority" in message and str(message["priority"]) not in PRIORITIES:
            return "Invalid \"priority\" value: %s" % message["priority"]
        if "time_to_live" in message and not (isinstance(message["time_to_live"], int)
                                              and 0 <= message["time_to_live"] <= 2419200):
            return "Invalid value (%s) for \"time_to_live\": must be between 0 and 2419200" % message["time_to_live"]
        return None


if __name__ == "__main__":
    stubhttp.serve(FcmHandler, stubhttp.parse_args("FCM legacy HTTP stand-in", 19443))
