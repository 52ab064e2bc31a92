# Shared parts of the local stand-ins for outside services (stubs/services/*): the command line,
# the TLS context from the certificate that scripts/services.sh makes, a threaded HTTP/1.1 server,
# and the recording of every exchange as one JSON line in <state dir>/requests.jsonl.
import argparse
import http.server
import json
import os
import socketserver
import ssl
import sys
import threading
import time


def parse_args(description, default_port):
    parser = argparse.ArgumentParser(description=description)
    parser.add_argument("--host", default="127.0.0.1")
    parser.add_argument("--port", type=int, default=default_port)
    parser.add_argument("--state", required=True, help="folder for the record and the service's state")
    parser.add_argument("--cert", help="PEM server certificate (chain); plain HTTP without it")
    parser.add_argument("--key", help="PEM private key of --cert")
    return parser.parse_args()


class Recorder:
    """Appends what a service received and answered to requests.jsonl in its state folder."""

    def __init__(self, state_dir):
        os.makedirs(state_dir, exist_ok=True)
        self.path = os.path.join(state_dir, "requests.jsonl")
        self.lock = threading.Lock()

    def record(self, **entry):
        entry = dict({"time": time.strftime("%Y-%m-%dT%H:%M:%SZ", time.gmtime())}, **entry)
        with self.lock, open(self.path, "a", encoding="utf-8") as out:
            out.write(json.dumps(entry, ensure_ascii=False, default=str) + "\n")


def read_lines(state_dir, name):
    """The non-empty lines of a state file (e.g. tokens marked unregistered); empty when absent."""
    try:
        with open(os.path.join(state_dir, name), encoding="utf-8") as f:
            return {line.strip() for line in f if line.strip() and not line.startswith("#")}
    except FileNotFoundError:
        return set()


def server_tls_context(cert, key):
    context = ssl.create_default_context(ssl.Purpose.CLIENT_AUTH)
    context.load_cert_chain(cert, key)
    return context


class ThreadingServer(socketserver.ThreadingMixIn, http.server.HTTPServer):
    daemon_threads = True
    allow_reuse_address = True


class Handler(http.server.BaseHTTPRequestHandler):
    """Base handler: reads the body, hands it to handle(), sends and records the answer."""

    protocol_version = "HTTP/1.1"
    recorder = None
    state_dir = None

    def log_message(self, fmt, *args):
        sys.stderr.write("%s %s\n" % (self.address_string(), fmt % args))

    def _dispatch(self):
        length = int(self.headers.get("Content-Length") or 0)
        body = self.rfile.read(length) if length else b""
        status, headers, answer = self.handle_request(self.command, self.path, self.headers, body)
        if isinstance(answer, (dict, list)):
            answer = json.dumps(answer).encode()
            headers = dict({"Content-Type": "application/json; charset=UTF-8"}, **headers)
        elif isinstance(answer, str):
            answer = answer.encode()
        self.send_response(status)
        for name, value in headers.items():
            self.send_header(name, value)
        self.send_header("Content-Length", str(len(answer)))
        self.end_headers()
        self.wfile.write(answer)
        self.recorder.record(method=self.command, path=self.path, headers=dict(self.headers.items()),
                             body=body.decode("utf-8", "replace"), status=status, answer_headers=headers,
                             answer=answer.decode("utf-8", "replace"))

    do_GET = do_POST = do_PUT = do_DELETE = _dispatch

    def handle_request(self, method, path, headers, body):
        raise NotImplementedError


def serve(handler_class, args):
    handler_class.recorder = Recorder(args.state)
    handler_class.state_dir = args.state
    server = ThreadingServer((args.host, args.port), handler_class)
    if args.cert:
        server.socket = server_tls_context(args.cert, args.key).wrap_socket(server.socket, server_side=True,
                                                                          do_handshake_on_connect=False)
    print("%s listening on %s://%s:%d" % (handler_class.__name__, "https" if args.cert else "http",
                                         args.host, args.port), flush=True)
    server.serve_forever()
