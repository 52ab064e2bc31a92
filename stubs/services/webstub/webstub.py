# Shared parts of the stand-ins of slice 2 (appledep, itunes, vendor, teamviewer, applevpp, licence, azure,
# recaptcha, fixedhosts): the handler of common/stubhttp.py, extended by request bodies sent in chunks
# (the RESTEasy and Apache HTTP clients may send them so), PATCH, form and query parsing, and a handler
# that hands each request to the service named by its Host header (for the host names that the program
# names itself and that scripts/services.sh maps to 127.0.0.1). Every exchange is recorded, as by
# stubhttp, in <state dir>/requests.jsonl of the service that answered it.
import base64
import hashlib
import json
import os
import sys
import threading
import urllib.parse

from cryptography.hazmat.primitives import serialization
from cryptography.hazmat.primitives.asymmetric import rsa

sys.path.insert(0, os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "common"))
import stubhttp  # noqa: E402

parse_args = stubhttp.parse_args
read_lines = stubhttp.read_lines


def read_body(handler):
    if "chunked" in (handler.headers.get("Transfer-Encoding") or "").lower():
        chunks = []
        while True:
            size = int(handler.rfile.readline().split(b";")[0].strip() or b"0", 16)
            if size == 0:
                while handler.rfile.readline() not in (b"\r\n", b"\n", b""):
                    pass
                return b"".join(chunks)
            chunks.append(handler.rfile.read(size))
            handler.rfile.readline()
    length = int(handler.headers.get("Content-Length") or 0)
    return handler.rfile.read(length) if length else b""


def send(handler, recorder, status, headers, answer, body):
    if isinstance(answer, (dict, list)):
        answer = json.dumps(answer).encode()
        headers = dict({"Content-Type": "application/json; charset=UTF-8"}, **headers)
    elif isinstance(answer, str):
        answer = answer.encode()
    elif answer is None:
        answer = b""
    handler.send_response(status)
    for name, value in headers.items():
        handler.send_header(name, value)
    if status not in (204, 304):
        handler.send_header("Content-Length", str(len(answer)))
    handler.end_headers()
    if status not in (204, 304) and handler.command != "HEAD":
        handler.wfile.write(answer)
    recorder.record(method=handler.command, path=handler.path, headers=dict(handler.headers.items()),
                    body=body.decode("utf-8", "replace"), status=status, answer_headers=headers,
                    answer=answer.decode("utf-8", "replace") if isinstance(answer, bytes) else str(answer))


class Handler(stubhttp.Handler):
    """stubhttp's handler with chunked bodies and PATCH; subclasses implement handle_request."""

    def _dispatch(self):
        body = read_body(self)
        status, headers, answer = self.handle_request(self.command, self.path, self.headers, body)
        send(self, self.recorder, status, headers, answer, body)

    do_GET = do_POST = do_PUT = do_DELETE = do_PATCH = _dispatch


def query(path):
    """The query parameters of a request path, each name with its first value."""
    return {k: v[0] for k, v in urllib.parse.parse_qs(urllib.parse.urlsplit(path).query,
                                                       keep_blank_values=True).items()}


def form(body):
    return {k: v[0] for k, v in urllib.parse.parse_qs(body.decode("utf-8", "replace"), keep_blank_values=True).items()}


def json_body(body):
    """The JSON value of a body, or None when it is none."""
    try:
        return json.loads(body.decode("utf-8"))
    except (UnicodeDecodeError, ValueError):
        return None


def load_json(state_dir, name, default):
    """A JSON state file of the service (its registry, as the test set it up); default when absent."""
    try:
        with open(os.path.join(state_dir, name), encoding="utf-8") as f:
            return json.load(f)
    except FileNotFoundError:
        return default


def b64url(data):
    return base64.urlsafe_b64encode(data).decode().rstrip("=")


def b64url_decode(text):
    return base64.urlsafe_b64decode(text + "=" * (-len(text) % 4))


def signing_key(state_dir):
    """The service's RSA signing key (<state dir>/signing_key.pem, made at its first use) and its public JWK."""
    os.makedirs(state_dir, exist_ok=True)
    path = os.path.join(state_dir, "signing_key.pem")
    if not os.path.exists(path):
        key = rsa.generate_private_key(public_exponent=65537, key_size=2048)
        with open(path, "wb") as f:
            f.write(key.private_bytes(serialization.Encoding.PEM, serialization.PrivateFormat.PKCS8,
                                      serialization.NoEncryption()))
        os.chmod(path, 0o600)
    with open(path, "rb") as f:
        key = serialization.load_pem_private_key(f.read(), None)
    numbers = key.public_key().public_numbers()
    jwk = {"kty": "RSA", "use": "sig", "alg": "RS256",
           "n": b64url(numbers.n.to_bytes((numbers.n.bit_length() + 7) // 8, "big")),
           "e": b64url(numbers.e.to_bytes(3, "big"))}
    jwk["kid"] = b64url(hashlib.sha256(jwk["n"].encode()).digest()[:15])
    return key, jwk


class Service:
    """A service as a plain object (for the host-routing server): handle(method, path, headers, body)."""

    def __init__(self, state_dir):
        self.state_dir = state_dir
        self.recorder = stubhttp.Recorder(state_dir)
        self.lock = threading.Lock()

    def handle(self, method, path, headers, body):
        raise NotImplementedError


def serve_service(service_class, args):
    """Runs one Service on its own port."""
    service = service_class(args.state)

    class ServiceHandler(Handler):
        def _dispatch(self):
            body = read_body(self)
            status, headers, answer = service.handle(self.command, self.path, self.headers, body)
            send(self, service.recorder, status, headers, answer, body)

        do_GET = do_POST = do_PUT = do_DELETE = do_PATCH = _dispatch

    ServiceHandler.__name__ = service_class.__name__
    stubhttp.serve(ServiceHandler, args)
