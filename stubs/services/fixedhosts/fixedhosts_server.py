#!/usr/bin/python3
# Serves, on 127.0.0.2:443, the outside services whose host names the program's code fixes itself (no setting
# points them elsewhere), handing each request to the stand-in of its Host header:
#   login.microsoftonline.com, graph.microsoft.com   azure/azure_server.py      (state <state>/../azure)
#   www.google.com                                   recaptcha/recaptcha_server.py (state <state>/../recaptcha)
#   smc-device-if-cloudstation-eu-central-1.prod.central.example   central/central_server.py (state <state>/../central)
# scripts/services.sh maps these names to 127.0.0.2 in /etc/hosts and gives this server a certificate for them
# from the local CA. A request for another host gets 421. Each stand-in records in its own requests.jsonl.
import os
import sys

HERE = os.path.dirname(os.path.abspath(__file__))
for folder in ("webstub", "azure", "recaptcha", "afw", "central"):
    sys.path.insert(0, os.path.join(HERE, "..", folder))
import webstub  # noqa: E402
import stubhttp  # noqa: E402
import azure_server  # noqa: E402
import recaptcha_server  # noqa: E402
import afw_server  # noqa: E402
import central_server  # noqa: E402

SERVICES = {"azure": (azure_server.AzureService, ("login.microsoftonline.com", "graph.microsoft.com")),
            "recaptcha": (recaptcha_server.ReCaptchaService, ("www.google.com",)),
            "afw": (afw_server.AfwService, ("androidenterprise.googleapis.com", "oauth2.googleapis.com")),
            "central": (central_server.CentralService, (central_server.HOST,))}


def main():
    args = webstub.parse_args("stand-ins for the host names that the code fixes", 443)
    base = os.path.dirname(os.path.abspath(args.state))
    by_host = {}
    for name, (service_class, hosts) in SERVICES.items():
        service = service_class(os.path.join(base, name))
        for host in hosts:
            by_host[host] = service
    other = stubhttp.Recorder(args.state)

    class FixedHostsHandler(webstub.Handler):
        def _dispatch(self):
            body = webstub.read_body(self)
            host = (self.headers.get("Host") or "").split(":")[0].lower()
            service = by_host.get(host)
            if service is None:
                webstub.send(self, other, 421, {"Content-Type": "text/plain"}, "Misdirected Request", body)
                return
            status, headers, answer = service.handle(self.command, self.path, self.headers, body)
            webstub.send(self, service.recorder, status, headers, answer, body)

        do_GET = do_POST = do_PUT = do_DELETE = do_PATCH = _dispatch

    stubhttp.serve(FixedHostsHandler, args)


if __name__ == "__main__":
    main()
