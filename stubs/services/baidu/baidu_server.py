#!/usr/bin/python3
# Stands in for the services gateway's Baidu Cloud Push relay (<config.core.baiduPushServiceUrl>), as
# called by server/worker/androidnotify/baidu/BaiduNotificationService: POST of
# {"apikey", "channel_id", "device_type", "msg_type", "msg": {...}, "msg_expires"} as JSON.
# Answers as the relay does: 200 with {"msg_id", "send_time"} for a push that Baidu took, 200 with
# {"error_code", "error_message"} (Baidu Push's error codes) for one that Baidu refused, 400 for a
# body that is no JSON object, 415 for another content type.
# Baidu's state is kept in files of the state folder, one entry a line:
#   api_keys   the API keys of registered Baidu apps (every other key: 30603 Authentication Failed)
#   unbound    channel ids bound to no device any more (30608 Bind Relation Not Found)
# Every request is recorded in <state>/requests.jsonl.
import json
import os
import random
import re
import sys
import time

sys.path.insert(0, os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "common"))
import stubhttp  # noqa: E402

DEVICE_TYPES = {3, 4}            # 3 Android, 4 iOS
MESSAGE_TYPES = {0, 1}           # 0 pass-through message, 1 notification
MAX_EXPIRES = 604800             # one week, in seconds
MAX_MESSAGE = 4096
CHANNEL_ID_RE = re.compile(r"^[0-9]{1,32}$")


def baidu_error(code, text):
    return 200, {}, {"request_id": random.getrandbits(40), "error_code": code, "error_message": text}


class BaiduHandler(stubhttp.Handler):

    def handle_request(self, method, path, headers, body):
        if method != "POST":
            return baidu_error(30601, "Method Not Allowed")
        if not (headers.get("Content-Type") or "").startswith("application/json"):
            return 415, {"Content-Type": "text/plain"}, "Unsupported Media Type"
        try:
            push = json.loads(body.decode("utf-8"))
        except (UnicodeDecodeError, ValueError):
            return 400, {"Content-Type": "text/plain"}, "Bad Request: body is no JSON"
        if not isinstance(push, dict):
            return 400, {"Content-Type": "text/plain"}, "Bad Request: body is no JSON object"
        if not push.get("apikey"):
            return baidu_error(30602, "Request Params Not Valid, apikey is missing")
        if push["apikey"] not in stubhttp.read_lines(self.state_dir, "api_keys"):
            return baidu_error(30603, "Authentication Failed")
        channel = push.get("channel_id")
        if not isinstance(channel, str) or not CHANNEL_ID_RE.match(channel):
            return baidu_error(30602, "Request Params Not Valid, channel_id is invalid")
        if push.get("device_type") not in DEVICE_TYPES:
            return baidu_error(30602, "Request Params Not Valid, device_type is invalid")
        if push.get("msg_type", 0) not in MESSAGE_TYPES:
            return baidu_error(30602, "Request Params Not Valid, msg_type is invalid")
        expires = push.get("msg_expires", 18000)
        if not isinstance(expires, int) or not 0 < expires <= MAX_EXPIRES:
            return baidu_error(30602, "Request Params Not Valid, msg_expires is invalid")
        message = push.get("msg")
        if message is None or message == {} or message == "":
            return baidu_error(30602, "Request Params Not Valid, msg is missing")
        if len(json.dumps(message).encode()) > MAX_MESSAGE:
            return baidu_error(30602, "Request Params Not Valid, msg is too long")
        if channel in stubhttp.read_lines(self.state_dir, "unbound"):
            return baidu_error(30608, "Bind Relation Not Found")
        return 200, {}, {"msg_id": str(random.getrandbits(63)), "send_time": int(time.time())}


if __name__ == "__main__":
    stubhttp.serve(BaiduHandler, stubhttp.parse_args("Baidu push relay stand-in", 19444))
