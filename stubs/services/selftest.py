#!/usr/bin/python3
# Checks the running stand-ins of stubs/services and the SMTP and LDAP servers of scripts/services.sh by
# sending what the program's callers send (see each stand-in's head comment) and checking the answers
# that those callers read. Run after `scripts/services.sh start`, with the same SMC_RUN_DIR:
#   /usr/bin/python3 stubs/services/selftest.py
# Prints "N passed, N failed" and exits non-zero on a failure. Needs python3-h2, python3-openssl and ldap-utils.
import base64
import email.message
import json
import mailbox
import os
import socket
import ssl
import smtplib
import subprocess
import sys
import tempfile
import time
import urllib.error
import urllib.parse
import urllib.request
import uuid

import h2.connection
import h2.events

ROOT = os.path.dirname(os.path.dirname(os.path.dirname(os.path.abspath(__file__))))
STATE = os.path.join(os.environ.get("SMC_RUN_DIR") or os.path.join(ROOT, ".run"), "services")
CA = os.path.join(STATE, "tls", "ca.pem")
TLS = ssl.create_default_context(cafile=CA)
results = {"passed": 0, "failed": 0}


def check(name, condition, detail=""):
    results["passed" if condition else "failed"] += 1
    print(("ok   " if condition else "FAIL ") + name + ("" if condition else "  " + str(detail)))


def post(url, body, headers):
    request = urllib.request.Request(url, data=body if isinstance(body, bytes) else body.encode(), headers=headers,
                                     method="POST")
    try:
        with urllib.request.urlopen(request, context=TLS) as response:
            return response.status, dict(response.headers), response.read().decode()
    except urllib.error.HTTPError as e:
        return e.code, dict(e.headers), e.read().decode()


def state_file(service, name, lines):
    with open(os.path.join(STATE, service, name), "w") as f:
        f.write("".join(line + "\n" for line in lines))


def test_fcm():
    url = "https://127.0.0.1:19443/fcm/send"
    headers = {"Content-Type": "application/json", "Authorization": "key=smc-test-fcm-server-key"}
    message = {"to": "fcm-token-0001:APA91b", "data": {"cmd": "sync", "ts": 1700000000000}, "priority": "high",
               "collapse_key": "17"}
    status, _, body = post(url, json.dumps(message), headers)
    check("fcm: a sync message is taken", status == 200 and json.loads(body)["success"] == 1, body)
    status, _, _ = post(url, json.dumps(message), dict(headers, Authorization="key=null"))
    check("fcm: an unknown server key gets 401", status == 401, status)
    status, _, _ = post(url, "{\"to\": ", headers)
    check("fcm: a body that is no JSON gets 400", status == 400, status)
    state_file("fcm", "canonical", ["fcm-token-0001:APA91b fcm-token-0002:APA91b"])
    status, _, body = post(url, json.dumps(message), headers)
    answer = json.loads(body)
    check("fcm: a replaced registration id comes back as canonical id",
          answer["canonical_ids"] == 1 and answer["results"][0]["registration_id"] == "fcm-token-0002:APA91b", body)
    state_file("fcm", "canonical", [])
    state_file("fcm", "unregistered", ["fcm-token-0001:APA91b"])
    status, _, body = post(url, json.dumps(message), headers)
    answer = json.loads(body)
    check("fcm: an unregistered id fails with NotRegistered",
          answer["success"] == 0 and answer["results"][0]["error"] == "NotRegistered", body)
    state_file("fcm", "unregistered", [])


def test_baidu():
    url = "https://127.0.0.1:19444/"
    headers = {"Content-Type": "application/json;charset=utf-8", "X-Dalvavio-MC-Server": "smc.test"}
    push = {"apikey": "smc-test-baidu-api-key", "channel_id": "3956484513459427291", "device_type": 3, "msg_type": 0,
            "msg": {"cmd": "sync", "ts": 1700000000000, "at": "smc"}, "msg_expires": 172800}
    status, _, body = post(url, json.dumps(push), headers)
    answer = json.loads(body)
    check("baidu: a push is taken", status == 200 and answer.get("msg_id") and answer.get("send_time"), body)
    status, _, body = post(url, json.dumps(dict(push, apikey="other")), headers)
    check("baidu: an unknown api key is refused", json.loads(body).get("error_code") == 30603, body)
    status, _, body = post(url, json.dumps(dict(push, channel_id=None)), headers)
    check("baidu: a push without channel is refused", json.loads(body).get("error_code") == 30602, body)
    status, _, _ = post(url, "no json", headers)
    check("baidu: a body that is no JSON gets 400", status == 400, status)


def smsdc(inner):
    return "<?xml version=\"1.0\"?>\n<smsdc>\n<header>\n<Account>1.Customer &amp; Co</Account>\n</header>\n" + inner \
           + "</smsdc>\n"


def test_apppush():
    url = "https://127.0.0.1:19442/"
    headers = {"Content-Type": "text/xml", "X-Dalvavio-MC-Server": "smc.test", "X-Dalvavio-MC-Server-Version": "5"}
    token = bytes(range(32))
    # the silent command template of AbstractAPNSConnectionManagerForWhatever, trailing comma included
    payload = '{"aps":{"content-available":1,},"cmd":"sync","tref":"1","cref":"2","ts":"1700000000000","ch":""}'
    frame = b"\0" + len(token).to_bytes(2, "big") + token + len(payload).to_bytes(2, "big") + payload.encode()
    body = smsdc("<apns>\n<AdC>udid-1</AdC>\n<aMsg>%s</aMsg>\n</apns>\n" % base64.b64encode(frame).decode())
    status, _, answer = post(url, body, headers)
    check("apppush: a well-formed app push is taken", status == 200, answer)
    status, _, answer = post(url, body.replace(base64.b64encode(frame).decode(),
                                               base64.b64encode(frame[:-3]).decode()), headers)
    check("apppush: a frame whose payload length is wrong gets 400", status == 400, answer)
    status, _, answer = post(url, body.replace("<AdC>udid-1</AdC>", ""), headers)
    check("apppush: a push without AdC gets 400", status == 400, answer)


def test_mpns():
    url = "https://127.0.0.1:19446/"
    headers = {"Content-Type": "text/xml", "X-Dalvavio-MC-Server": "smc.test"}
    toast = ('<?xml version="1.0" encoding= "UTF-8" ?><wp:Notification xmlns:wp="WPNotification"><wp:Toast>'
             '<wp:Text1>Sync</wp:Text1><wp:Text2></wp:Text2><wp:Param>?t=s</wp:Param></wp:Toast></wp:Notification>')

    def request(target, klass, notification):
        return smsdc("<mpns>\n<destinationUrl>http://db3.notify.live.net/throttledthirdparty/01.00/AAF</destinationUrl>\n"
                     "<typeHeader>\n<name>X-WindowsPhone-Target</name>\n<value>%s</value>\n</typeHeader>\n"
                     "<classHeader>\n<name>X-NotificationClass</name>\n<value>%s</value>\n</classHeader>"
                     "<mMsg>%s</mMsg>\n</mpns>\n" % (target, klass, base64.b64encode(notification.encode()).decode()))

    status, answer_headers, answer = post(url, request("toast", "2", toast), headers)
    check("mpns: a toast is taken", status == 200 and answer_headers.get("X-NotificationStatus") == "Received", answer)
    status, _, answer = post(url, request("token", "1", toast), headers)
    check("mpns: a tile target with a toast body gets 400", status == 400, answer)
    status, _, answer = post(url, request("toast", "1", toast), headers)
    check("mpns: a toast with a tile class gets 400", status == 400, answer)


def test_wns():
    form = {"grant_type": "client_credentials", "client_id": "ms-app://s-1-15-2-1000000000-1000000000-1000000000-"
            "1000000000-1000000000-1000000000-1000000000", "client_secret": "smc-test-wns-client-secret",
            "scope": "notify.windows.com"}
    auth_headers = {"Accept": "application/json", "Content-Type": "application/x-www-form-urlencoded;charset=UTF-8"}
    status, _, body = post("https://127.0.0.1:19445/accesstoken.srf", urllib.parse.urlencode(form), auth_headers)
    token = json.loads(body).get("access_token") if status == 200 else None
    check("wns: the client credentials grant gives a token", token, body)
    status, _, body = post("https://127.0.0.1:19445/accesstoken.srf",
                           urllib.parse.urlencode(dict(form, client_secret="wrong")), auth_headers)
    check("wns: a wrong secret gets 400 invalid_client", status == 400 and "invalid_client" in body, body)
    channel = "https://stub.notify.windows.com:19445/w/?token=AwYAAAD1"
    push_headers = {"Content-Type": "application/octet-stream", "X-WNS-Type": "wns/raw", "X-WNS-Cache-Policy": "cache"}
    status, headers, _ = post(channel, "no content", dict(push_headers, Authorization="Bearer " + str(token)))
    check("wns: a raw push on the channel is received", status == 200 and headers.get("X-WNS-STATUS") == "received",
          (status, headers))
    status, _, _ = post(channel, "no content", dict(push_headers, Authorization="Bearer stale"))
    check("wns: an unknown bearer token gets 401", status == 401, status)
    status, _, _ = post(channel, "no content", dict(push_headers, Authorization="Bearer " + str(token),
                                                     **{"X-WNS-Type": "wns/other"}))
    check("wns: a bad X-WNS-Type gets 400", status == 400, status)
    relay = {"wns_uri": channel, "wns_data": "no content",
             "wns_headers": {"X-WNS-Type": "wns/raw", "X-WNS-Cache-Policy": "cache"}}
    relay_headers = {"Content-Type": "application/json;charset=utf-8", "X-Dalvavio-MC-Server": "smc.test"}
    status, _, body = post("https://127.0.0.1:19445/relay", json.dumps(relay), relay_headers)
    check("wns relay: a push for a WNS channel is taken", status == 200, body)
    status, _, body = post("https://127.0.0.1:19445/relay", json.dumps(dict(relay, wns_uri="https://example.org/w/?token=1")),
                           relay_headers)
    check("wns relay: a push for another host gets 400", status == 400, body)


def make_push_certificate(directory, topic, days):
    """A self-signed push certificate with the topic as subject UID, valid until `days` from now."""
    from OpenSSL import crypto
    key = crypto.PKey()
    key.generate_key(crypto.TYPE_RSA, 2048)
    cert = crypto.X509()
    cert.get_subject().UID = topic
    cert.get_subject().CN = "APSP:%s" % uuid.uuid4()
    cert.set_serial_number(uuid.uuid4().int >> 64)
    cert.gmtime_adj_notBefore(-2 * 86400)
    cert.gmtime_adj_notAfter(days * 86400)
    cert.set_issuer(cert.get_subject())
    cert.set_pubkey(key)
    cert.sign(key, "sha256")
    cert_path, key_path = os.path.join(directory, "push.pem"), os.path.join(directory, "push.key")
    with open(cert_path, "wb") as f:
        f.write(crypto.dump_certificate(crypto.FILETYPE_PEM, cert))
    with open(key_path, "wb") as f:
        f.write(crypto.dump_privatekey(crypto.FILETYPE_PEM, key))
    return cert_path, key_path


def apns_push(cert, key, token, headers, body):
    context = ssl.create_default_context(cafile=CA)
    context.set_alpn_protocols(["h2"])
    if cert:
        context.load_cert_chain(cert, key)
    with socket.create_connection(("127.0.0.1", 19441)) as raw, \
            context.wrap_socket(raw, server_hostname="127.0.0.1") as sock:
        connection = h2.connection.H2Connection()
        connection.initiate_connection()
        request = [(":method", "POST"), (":scheme", "https"), (":authority", "127.0.0.1:19441"),
                   (":path", "/3/device/" + token)] + list(headers.items())
        connection.send_headers(1, request)
        connection.send_data(1, body.encode(), end_stream=True)
        sock.sendall(connection.data_to_send())
        status, answer = None, b""
        while True:
            data = sock.recv(65535)
            if not data:
                break
            for event in connection.receive_data(data):
                if isinstance(event, h2.events.ResponseReceived):
                    status = int(dict(event.headers)[b":status"])
                elif isinstance(event, h2.events.DataReceived):
                    answer += event.data
                    connection.acknowledge_received_data(event.flow_controlled_length, 1)
                elif isinstance(event, h2.events.StreamEnded):
                    return status, json.loads(answer) if answer else {}
            sock.sendall(connection.data_to_send())
        return status, answer


def test_apns():
    topic = "com.apple.mgmt.External.%s" % uuid.uuid4()
    token = "ab" * 32
    body = json.dumps({"mdm": "push-magic-1"})
    with tempfile.TemporaryDirectory() as directory:
        cert, key = make_push_certificate(directory, topic, 30)
        status, _ = apns_push(cert, key, token, {"apns-topic": topic}, body)
        check("apns: an MDM push with the certificate's topic gets 200", status == 200, status)
        status, answer = apns_push(cert, key, token, {"apns-topic": "com.other"}, body)
        check("apns: another topic gets 400 TopicDisallowed", (status, answer.get("reason")) == (400, "TopicDisallowed"),
              (status, answer))
        status, answer = apns_push(cert, key, "xyz", {"apns-topic": topic}, body)
        check("apns: a bad device token gets 400 BadDeviceToken", answer.get("reason") == "BadDeviceToken", answer)
        state_file("apns", "unregistered", [token])
        status, answer = apns_push(cert, key, token, {"apns-topic": topic}, body)
        check("apns: an unregistered token gets 410", status == 410 and "timestamp" in answer, (status, answer))
        state_file("apns", "unregistered", [])
        fingerprint = subprocess.run(["openssl", "x509", "-in", cert, "-noout", "-fingerprint", "-sha256"],
                                     check=True, capture_output=True, text=True).stdout
        state_file("apns", "revoked", [fingerprint.split("=")[1].strip().replace(":", "").lower()])
        status, answer = apns_push(cert, key, token, {"apns-topic": topic}, body)
        check("apns: a revoked certificate gets 403", status == 403, (status, answer))
        state_file("apns", "revoked", [])
        status, answer = apns_push(None, None, token, {"apns-topic": topic}, body)
        check("apns: no client certificate gets 403", status == 403, (status, answer))
        cert, key = make_push_certificate(directory, topic, -1)
        try:
            apns_push(cert, key, token, {"apns-topic": topic}, body)
            check("apns: an expired certificate fails the handshake", False, "no error")
        except (ssl.SSLError, ConnectionError) as e:
            check("apns: an expired certificate fails the handshake", True, e)


def test_smtp():
    message = email.message.EmailMessage()
    subject = "selftest %s" % uuid.uuid4()
    message["From"], message["To"], message["Subject"] = "smc@smc.test", "jdoe@smc.test", subject
    message.set_content("enrolment link")
    with smtplib.SMTP("127.0.0.1", 25) as smtp:
        smtp.send_message(message)
    time.sleep(0.2)
    box = mailbox.Maildir(os.path.join(STATE, "mail", "maildir"), create=False)
    check("smtp: a sent mail can be read back", any(m["Subject"] == subject for m in box), subject)


def test_ldap():
    found = subprocess.run(["ldapsearch", "-x", "-LLL", "-H", "ldap://127.0.0.1:389", "-D",
                            "uid=jdoe,ou=people,dc=smc,dc=test", "-w", "test", "-b", "dc=smc,dc=test", "(uid=jdoe)",
                            "memberOf"], capture_output=True, text=True)
    check("ldap: the test user binds and is member of its group",
          "memberOf: cn=mdm-users,ou=groups,dc=smc,dc=test" in found.stdout, found.stdout + found.stderr)


if __name__ == "__main__":
    for test in (test_fcm, test_baidu, test_apppush, test_mpns, test_wns, test_apns, test_smtp, test_ldap):
        try:
            test()
        except Exception as e:  # a stand-in that is down fails its part, the others still run
            check(test.__name__, False, repr(e))
    print("%d passed, %d failed" % (results["passed"], results["failed"]))
    sys.exit(1 if results["failed"] else 0)
