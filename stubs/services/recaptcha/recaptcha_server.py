#!/usr/bin/python3
# Stands in, plainly, for Google reCAPTCHA's verification (POST https://www.google.com/recaptcha/api/siteverify,
# form secret=<config.core.reCaptchaSecretKey>&response=<g-recaptcha-response>[&remoteip]) as called by
# server/commons/recaptcha/ReCaptcha (the password reset pages of adminui and ssp). The code names the URL itself:
# run by fixedhosts/fixedhosts_server.py on 127.0.0.2:443 for www.google.com, which scripts/services.sh maps to
# 127.0.0.2; also runnable on its own port.
# Answers as the service does: {"success": true, "challenge_ts", "hostname"} for a response token that a test
# registered, once (a token used again fails with timeout-or-duplicate); otherwise {"success": false,
# "error-codes": [...]}: missing-input-secret / invalid-input-secret for a secret that is not registered,
# missing-input-response / invalid-input-response for a token that is not. Only a test's own call can succeed:
# no token is valid unless the test wrote it into the state folder:
#   secrets  the secret keys of the registered sites, one a line
#   tokens   "<response token> <hostname>": the tokens a test solved, and the host name the widget ran on
# Every request is recorded in <state>/requests.jsonl.
import os
import sys
import time
import urllib.parse

sys.path.insert(0, os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "webstub"))
import webstub  # noqa: E402


class ReCaptchaService(webstub.Service):

    def __init__(self, state_dir):
        super().__init__(state_dir)
        self.used = set()

    def handle(self, method, path, headers, body):
        if urllib.parse.urlsplit(path).path != "/recaptcha/api/siteverify":
            return 404, {"Content-Type": "text/plain"}, "Not Found"
        if method != "POST":
            return 405, {"Content-Type": "text/plain"}, "Method Not Allowed"
        data = dict(webstub.query(path), **webstub.form(body))
        secret, response = data.get("secret"), data.get("response")
        errors = []
        if not secret:
            errors.append("missing-input-secret")
        elif secret not in webstub.read_lines(self.state_dir, "secrets"):
            errors.append("invalid-input-secret")
        tokens = dict(line.split(None, 1) for line in webstub.read_lines(self.state_dir, "tokens") if len(line.split()) == 2)
        with self.lock:
            if not response:
                errors.append("missing-input-response")
            elif response not in tokens:
                errors.append("invalid-input-response")
            elif response in self.used:
                errors.append("timeout-or-duplicate")
            if errors:
                return 200, {}, {"success": False, "error-codes": errors}
            self.used.add(response)
        return 200, {}, {"success": True, "challenge_ts": time.strftime("%Y-%m-%dT%H:%M:%SZ", time.gmtime()),
                         "hostname": tokens[response]}


if __name__ == "__main__":
    webstub.serve_service(ReCaptchaService, webstub.parse_args("reCAPTCHA stand-in", 19454))
