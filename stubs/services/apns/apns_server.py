#!/usr/bin/python3
# Stands in for Apple's Push Notification service (APNs, provider API over HTTP/2, certificate-based
# authentication), as called by server/worker/apns/APNSConnectionManager: POST
# <config.core.appleApnsProductionUrl><device token> with the header apns-topic and the body
# {"mdm":"<push magic>"}, over TLS with the customer's APNs push certificate as client certificate.
# Answers as APNs does: 200 with an apns-id, or an error status with {"reason": ...}; 403 for a
# revoked certificate, 410 for a device token that is no longer registered. The client certificate's
# topic (subject UID) must match apns-topic; an expired client certificate fails the handshake.
# APNs keeps state that this stand-in keeps in files of its state folder, one entry a line:
#   unregistered   device tokens that APNs no longer knows (answer 410 Unregistered)
#   revoked        SHA-256 fingerprints (hex) of revoked push certificates (answer 403 BadCertificate)
# Every request is recorded in <state>/requests.jsonl.
# Needs Debian's python3-h2 and python3-openssl.
import json
import os
import re
import socket
import sys
import threading
import time
import uuid

import h2.config
import h2.connection
import h2.events
from OpenSSL import SSL, crypto

sys.path.insert(0, os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "common"))
import stubhttp  # noqa: E402

MAX_PAYLOAD = 4096
PUSH_TYPES = {"alert", "background", "location", "voip", "complication", "fileprovider", "mdm", "liveactivity",
              "pushtotalk"}
UID_OID = b"UID"
TOKEN_RE = re.compile(r"^[0-9a-fA-F]{64,200}$")
# X509 verify errors that make APNs refuse a client certificate at the handshake
REFUSED_CERT_ERRORS = {9, 10}  # certificate not yet valid, certificate has expired


def verify_client(conn, cert, errno, depth, ok):
    # APNs trusts Apple's own CA; here every issuer is accepted, but the validity period is enforced.
    if depth == 0 and errno in REFUSED_CERT_ERRORS:
        return False
    return True


def cert_topic(cert):
    for name, value in cert.get_subject().get_components():
        if name == UID_OID:
            return value.decode()
    return None


class ApnsConnection:
    def __init__(self, sock, address, args, recorder):
        self.sock = sock
        self.address = address
        self.args = args
        self.recorder = recorder
        self.h2 = h2.connection.H2Connection(h2.config.H2Configuration(client_side=False, header_encoding="utf-8"))
        self.streams = {}

    def run(self):
        try:
            self.sock.do_handshake()
        except SSL.Error as e:
            self.recorder.record(event="handshake refused", peer=self.address[0], error=str(e))
            self.sock.close()
            return
        if self.sock.get_alpn_proto_negotiated() != b"h2":
            self.recorder.record(event="refused: client did not negotiate HTTP/2", peer=self.address[0])
            self.sock.close()
            return
        peer = self.sock.get_peer_certificate()
        self.cert_fingerprint = peer.digest("sha256").decode().replace(":", "").lower() if peer else None
        self.topic = cert_topic(peer) if peer else None
        self.subject = dict((k.decode(), v.decode()) for k, v in peer.get_subject().get_components()) if peer else None
        self.h2.initiate_connection()
        self.flush()
        try:
            while True:
                try:
                    data = self.sock.recv(65535)
                except (SSL.ZeroReturnError, SSL.SysCallError):
                    break
                if not data:
                    break
                for event in self.h2.receive_data(data):
                    self.on_event(event)
                self.flush()
        finally:
            try:
                self.sock.shutdown()
            except SSL.Error:
                pass
            self.sock.close()

    def flush(self):
        out = self.h2.data_to_send()
        if out:
            self.sock.sendall(out)

    def on_event(self, event):
        if isinstance(event, h2.events.RequestReceived):
            self.streams[event.stream_id] = {"headers": event.headers, "body": b""}
            if event.stream_ended:
                self.answer(event.stream_id)
        elif isinstance(event, h2.events.DataReceived):
            self.streams[event.stream_id]["body"] += event.data
            self.h2.acknowledge_received_data(event.flow_controlled_length, event.stream_id)
        elif isinstance(event, h2.events.StreamEnded):
            self.answer(event.stream_id)

    def answer(self, stream_id):
        stream = self.streams.pop(stream_id)
        headers = {}
        duplicates = False
        for name, value in stream["headers"]:
            duplicates = duplicates or (name in headers and not name.startswith(":"))
            headers[name] = value
        body = stream["body"]
        apns_id = headers.get("apns-id") or str(uuid.uuid4())
        status, reason = self.check(headers, body, duplicates)
        answer = b""
        if reason:
            error = {"reason": reason}
            if status == 410:
                error["timestamp"] = int(time.time() * 1000)
            answer = json.dumps(error).encode()
        response_headers = [(":status", str(status)), ("apns-id", apns_id)]
        if answer:
            response_headers.append(("content-type", "application/json"))
            response_headers.append(("content-length", str(len(answer))))
        self.h2.send_headers(stream_id, response_headers, end_stream=not answer)
        if answer:
            self.h2.send_data(stream_id, answer, end_stream=True)
        self.recorder.record(method=headers.get(":method"), path=headers.get(":path"), headers=headers,
                             body=body.decode("utf-8", "replace"), client_certificate_subject=self.subject,
                             client_certificate_sha256=self.cert_fingerprint, status=status, reason=reason,
                             apns_id=apns_id)

    def check(self, headers, body, duplicates):
        state = self.args.state
        if duplicates:
            return 400, "DuplicateHeaders"
        path = headers.get(":path", "")
        if not path.startswith("/3/device/"):
            return 404, "BadPath"
        if headers.get(":method") != "POST":
            return 405, "MethodNotAllowed"
        token = path[len("/3/device/"):]
        if not token:
            return 400, "MissingDeviceToken"
        if not TOKEN_RE.match(token):
            return 400, "BadDeviceToken"
        if self.cert_fingerprint is None:
            if "authorization" not in headers:
                return 403, "MissingProviderToken"
            return 403, "InvalidProviderToken"
        if self.cert_fingerprint in stubhttp.read_lines(state, "revoked"):
            return 403, "BadCertificate"
        topic = headers.get("apns-topic")
        if topic is None:
            if not self.topic:
                return 400, "MissingTopic"
        elif topic != self.topic:
            return 400, "TopicDisallowed"
        if "apns-priority" in headers and headers["apns-priority"] not in ("1", "5", "10"):
            return 400, "BadPriority"
        if "apns-expiration" in headers and not headers["apns-expiration"].isdigit():
            return 400, "BadExpirationDate"
        if "apns-push-type" in headers and headers["apns-push-type"] not in PUSH_TYPES:
            return 400, "InvalidPushType"
        if "apns-id" in headers and not re.match(r"^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-"
                                                 r"[0-9a-fA-F]{12}$", headers["apns-id"]):
            return 400, "BadMessageId"
        if not body:
            return 400, "PayloadEmpty"
        if len(body) > MAX_PAYLOAD:
            return 413, "PayloadTooLarge"
        if token.lower() in {t.lower() for t in stubhttp.read_lines(state, "unregistered")}:
            return 410, "Unregistered"
        return 200, None


def main():
    args = stubhttp.parse_args("APNs stand-in (HTTP/2, TLS client certificates)", 19441)
    if not args.cert:
        sys.exit("APNs speaks only HTTP/2 over TLS: --cert and --key are needed")
    recorder = stubhttp.Recorder(args.state)
    context = SSL.Context(SSL.TLS_SERVER_METHOD)
    context.set_min_proto_version(SSL.TLS1_2_VERSION)
    context.use_certificate_chain_file(args.cert)
    context.use_privatekey_file(args.key)
    context.set_verify(SSL.VERIFY_PEER, verify_client)
    context.set_alpn_select_callback(lambda conn, protos: b"h2" if b"h2" in protos else SSL.NO_OVERLAPPING_PROTOCOLS)
    listener = socket.socket(socket.AF_INET, socket.SOCK_STREAM)
    listener.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
    listener.bind((args.host, args.port))
    listener.listen(64)
    print("APNs stand-in listening on https://%s:%d (HTTP/2)" % (args.host, args.port), flush=True)
    while True:
        client, address = listener.accept()
        tls = SSL.Connection(context, client)
        tls.set_accept_state()
        threading.Thread(target=ApnsConnection(tls, address, args, recorder).run, daemon=True).start()


if __name__ == "__main__":
    main()
