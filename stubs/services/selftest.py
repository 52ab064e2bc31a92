#!/usr/bin/python3
# Checks the running stand-ins of stubs/services and the SMTP and LDAP servers of scripts/services.sh by
# sending what the program's callers send (see each stand-in's head comment) and checking the answers
# that those callers read. Run after `scripts/services.sh start`, with the same SMC_RUN_DIR:
#   /usr/bin/python3 stubs/services/selftest.py
# Prints "N passed, N failed" and exits non-zero on a failure. Needs python3-h2, python3-openssl and ldap-utils.
import base64
import hashlib
import hmac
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
import xml.etree.ElementTree as ET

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
    relay = {"wns_uri": channel, "wns_data": "bm8gY29udGVudA==",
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


def call(url, method="GET", body=None, headers=None):
    """(status, headers, body text) of a request, following no redirect."""
    class NoRedirect(urllib.request.HTTPRedirectHandler):
        def redirect_request(self, *args):
            return None
    data = body.encode() if isinstance(body, str) else body
    request = urllib.request.Request(url, data=data, headers=headers or {}, method=method)
    opener = urllib.request.build_opener(NoRedirect, urllib.request.HTTPSHandler(context=TLS))
    try:
        with opener.open(request) as response:
            return response.status, dict(response.headers), response.read().decode("utf-8", "replace")
    except urllib.error.HTTPError as e:
        return e.code, dict(e.headers), e.read().decode("utf-8", "replace")


def oauth1_header(method, url, consumer_key, consumer_secret, token, token_secret):
    """OAuth 1.0a HMAC-SHA1 header as google-oauth-client's OAuthParameters makes it (AppleDepAuthenticationService)."""
    esc = lambda v: urllib.parse.quote(v, safe="-._~")  # noqa: E731
    params = {"oauth_consumer_key": consumer_key, "oauth_nonce": uuid.uuid4().hex, "oauth_signature_method": "HMAC-SHA1",
              "oauth_timestamp": str(int(time.time())), "oauth_token": token, "oauth_version": "1.0"}
    normalized = "&".join("%s=%s" % (esc(k), esc(v)) for k, v in sorted(params.items()))
    base = "&".join((method, esc(url), esc(normalized)))
    key = ("%s&%s" % (esc(consumer_secret), esc(token_secret))).encode()
    params["oauth_signature"] = base64.b64encode(hmac.new(key, base.encode(), hashlib.sha1).digest()).decode()
    return "OAuth " + ", ".join('%s="%s"' % (k, esc(v)) for k, v in sorted(params.items()))


DEP = "https://127.0.0.1:19461"
DEP_ACCOUNT = {"consumer_key": "CK_selftest", "consumer_secret": "CS_selftest", "access_secret": "AS_selftest",
               "server_name": "selftest MDM", "server_uuid": "00000000-1111-2222-3333-444444444444",
               "org_name": "Selftest Org", "admin_id": "admin@smc.test",
               "devices": [{"serial_number": "SELFTEST0001", "model": "iPhone 13", "device_family": "iPhone", "os": "iOS",
                            "color": "BLUE", "description": "IPHONE 13"},
                           {"serial_number": "SELFTEST0002", "model": "iPad Air", "device_family": "iPad", "os": "iOS"}]}


def dep_accounts(accounts):
    path = os.path.join(STATE, "appledep", "accounts.json")
    try:
        with open(path) as f:
            current = json.load(f)
    except FileNotFoundError:
        current = {}
    current.update(accounts)
    with open(path, "w") as f:
        json.dump(current, f)


def dep(method, route, session, body=None):
    headers = {"Content-Type": "application/json;charset=UTF8", "X-Server-Protocol-Version": "2",
               "X-ADM-Auth-Session": session}
    status, answer_headers, text = call(DEP + route, method, json.dumps(body) if body is not None else None, headers)
    # the service may send a new session token; without one the caller keeps its own (replaceAuthTokenFromHeader)
    return status, answer_headers.get("X-ADM-Auth-Session") or session, text


def test_appledep():
    token = "selftest-%s" % uuid.uuid4().hex[:8]
    dep_accounts({token: DEP_ACCOUNT, token + "-terms": dict(DEP_ACCOUNT, terms_accepted=False)})
    auth = oauth1_header("GET", DEP + "/session", "CK_selftest", "CS_selftest", token, "AS_selftest")
    status, _, text = call(DEP + "/session", headers={"Authorization": auth})
    check("appledep: a signed session request gets a session", status == 200 and "auth_session_token" in text, text)
    session = json.loads(text)["auth_session_token"]
    status, _, text = call(DEP + "/session", headers={"Authorization": auth})
    check("appledep: a reused nonce is refused", status == 401, status)
    bad = oauth1_header("GET", DEP + "/session", "CK_selftest", "wrong", token, "AS_selftest")
    check("appledep: a wrong consumer secret is refused", call(DEP + "/session", headers={"Authorization": bad})[0] == 401)
    terms = oauth1_header("GET", DEP + "/session", "CK_selftest", "CS_selftest", token + "-terms", "AS_selftest")
    status, _, text = call(DEP + "/session", headers={"Authorization": terms})
    check("appledep: terms not accepted give 403 T_C_NOT_SIGNED", status == 403 and "T_C_NOT_SIGNED" in text, text)
    status, session2, text = dep("GET", "/account", session)
    check("appledep: account details with a new session token",
          status == 200 and json.loads(text)["server_name"] == "selftest MDM" and session2 != session, text)
    status, _, text = dep("GET", "/account", "nope")
    check("appledep: an unknown session gets 401 UNAUTHORIZED", status == 401 and text == "UNAUTHORIZED", text)
    status, session, text = dep("POST", "/server/devices", session2, {"limit": 1})
    page = json.loads(text)
    check("appledep: fetch pages by limit", status == 200 and len(page["devices"]) == 1 and page["more_to_follow"], text)
    status, session, text = dep("POST", "/server/devices", session, {"limit": 1, "cursor": page["cursor"]})
    last = json.loads(text)
    check("appledep: the last fetch page ends the list",
          [d["serial_number"] for d in last["devices"]] == ["SELFTEST0002"] and not last["more_to_follow"], text)
    status, session, text = dep("POST", "/devices/sync", session, {"limit": 100})
    check("appledep: sync without cursor gets CURSOR_REQUIRED", status == 400 and text == "CURSOR_REQUIRED", text)
    status, session, text = dep("POST", "/devices/sync", session, {"limit": 100, "cursor": "bogus"})
    check("appledep: a foreign cursor gets INVALID_CURSOR", status == 400 and text == "INVALID_CURSOR", text)
    profile = {"profile_name": "selftest", "url": "https://smc.test/enroll", "is_supervised": True,
               "devices": ["SELFTEST0001", "UNKNOWN0001"]}
    status, session, text = dep("POST", "/profile", session, profile)
    defined = json.loads(text)
    check("appledep: define assigns the profile to known devices",
          status == 200 and defined["devices"] == {"SELFTEST0001": "SUCCESS", "UNKNOWN0001": "NOT_ACCESSIBLE"}, text)
    status, session, text = dep("GET", "/profile?profile_uuid=" + defined["profile_uuid"], session)
    check("appledep: a defined profile can be fetched", status == 200 and json.loads(text)["profile_name"] == "selftest", text)
    status, session, text = dep("POST", "/devices", session, {"devices": ["SELFTEST0001", "UNKNOWN0001"]})
    details = json.loads(text)["devices"]
    check("appledep: details carry the profile and NOT_FOUND for unknown serials",
          details["SELFTEST0001"]["profile_uuid"] == defined["profile_uuid"]
          and details["SELFTEST0001"]["device_family"] == "iPhone"
          and details["UNKNOWN0001"]["response_status"] == "NOT_FOUND", text)
    status, session, text = dep("POST", "/devices/sync", session, {"limit": 100, "cursor": last["cursor"]})
    synced = json.loads(text)["devices"]
    check("appledep: sync from the fetch cursor shows the assignment as modified",
          [(d["serial_number"], d["op_type"]) for d in synced] == [("SELFTEST0001", "modified")], text)
    status, session, text = dep("DELETE", "/profile/devices", session, {"devices": ["SELFTEST0001"]})
    check("appledep: remove the profile", status == 200 and json.loads(text)["devices"] == {"SELFTEST0001": "SUCCESS"}, text)
    status, session, text = dep("PUT", "/profile/devices", session, {"profile_uuid": "NOPE", "devices": ["SELFTEST0001"]})
    check("appledep: assigning an unknown profile fails", status == 400, text)


def test_itunes():
    with open(os.path.join(STATE, "itunes", "catalog.json"), "w") as f:
        json.dump([{"trackId": 1000000001, "trackName": "Selftest Notes", "bundleId": "test.smc.notes",
                    "artistName": "SMC", "primaryGenreName": "Productivity", "supportedDevices": ["iPhone14-iPhone14"],
                    "countries": ["de", "us"], "prices": {"de": [0.99, "EUR"]}}], f)
    base = "https://127.0.0.1:19462"
    status, _, text = call(base + "/search?media=software&entity=software&attribute=allTrackTerm&term=selftest+notes&country=de")
    answer = json.loads(text)
    check("itunes: a search finds the app by its name, with the storefront's price",
          answer["resultCount"] == 1 and answer["results"][0]["price"] == 0.99 and answer["results"][0]["currency"] == "EUR",
          text)
    status, _, text = call(base + "/search?media=software&entity=software&term=selftest&country=fr")
    check("itunes: an app is not found outside its storefronts", json.loads(text)["resultCount"] == 0, text)
    status, _, text = call(base + "/lookup?id=1000000001&country=us")
    check("itunes: a lookup by id finds one app", json.loads(text)["resultCount"] == 1, text)
    check("itunes: an unknown country gets 400", call(base + "/lookup?id=1&country=zz")[0] == 400)


def test_vendor():
    base = "https://127.0.0.1:19463"
    headers = {"Content-Type": "application/json", "X-Dalvavio-MC-Server": "smc.test", "X-Dalvavio-MC-Server-Version": "5"}
    report = {"serverFqdn": "smc.test", "uniqueId": str(uuid.uuid4()), "managementTypeDevices": {},
              "modules": [{"name": "SMC", "devices": 3, "trial": False}]}
    check("vendor: a usage report is taken", call(base + "/usage", "POST", json.dumps(report), headers)[0] == 200)
    check("vendor: a report without modules gets 400",
          call(base + "/usage", "POST", json.dumps(dict(report, modules=[])), headers)[0] == 400)
    with open(os.path.join(STATE, "vendor", "models.json"), "w") as f:
        json.dump([{"platform": "android", "manufacturer": "samsung", "model": "SM-G991B", "displayName": "Galaxy S21",
                    "manufacturerName": "Samsung"}], f)
    unresolved = {"unresolved": [{"platform": "android", "manufacturer": "samsung", "model": "SM-G991B"},
                                 {"platform": "android", "manufacturer": "acme", "model": "X1"}]}
    status, _, text = call(base + "/modelmapping", "POST", json.dumps(unresolved), headers)
    check("vendor: known models are mapped",
          status == 200 and json.loads(text)["mappings"][0]["displayName"] == "Galaxy S21", text)
    status, _, _ = call(base + "/modelmapping", "POST", json.dumps({"unresolved": unresolved["unresolved"][1:]}), headers)
    check("vendor: no known model gives 204", status == 204, status)
    status, _, store = call(base + "/apple/truststore")
    status2, _, checksum = call(base + "/apple/truststore.sha256")
    check("vendor: the trust store and its checksum agree",
          status == status2 == 200 and hashlib.sha256(base64.b64decode(store)).hexdigest() == checksum, checksum)


def test_teamviewer():
    base = "https://127.0.0.1:19464"
    redirect = "https://smc.test/admin/teamviewer/callback"
    status, headers, _ = call(base + "/oauth2/authorize?response_type=code&client_id=smc-test-teamviewer-client"
                              "&redirect_uri=" + urllib.parse.quote(redirect, safe="") + "&state=s1")
    location = urllib.parse.urlsplit(headers.get("Location", ""))
    code = urllib.parse.parse_qs(location.query).get("code", [""])[0]
    check("teamviewer: consent redirects with a code and the state",
          status == 302 and "state=s1" in location.query and code, headers.get("Location"))
    form = {"grant_type": "authorization_code", "code": code, "redirect_uri": redirect,
            "client_id": "smc-test-teamviewer-client", "client_secret": "smc-test-teamviewer-secret"}
    form_headers = {"Content-Type": "application/x-www-form-urlencoded"}
    status, _, text = call(base + "/api/v1/oauth2/token", "POST", urllib.parse.urlencode(form), form_headers)
    tokens = json.loads(text)
    check("teamviewer: the code buys tokens", status == 200 and "-" in tokens.get("access_token", ""), text)
    status, _, text = call(base + "/api/v1/oauth2/token", "POST", urllib.parse.urlencode(form), form_headers)
    check("teamviewer: a code is good once", status == 400 and json.loads(text)["error"] == "invalid_request", text)
    bearer = {"Authorization": "Bearer " + tokens["access_token"], "Content-Type": "application/json"}
    status, _, text = call(base + "/api/v1/sessions", "POST", json.dumps({"groupname": "SMC", "waiting_message": "hi"}),
                           bearer)
    check("teamviewer: a session is created", status == 200 and json.loads(text)["code"].startswith("s"), text)
    refresh = {"grant_type": "refresh_token", "refresh_token": tokens["refresh_token"],
               "client_id": "smc-test-teamviewer-client", "client_secret": "smc-test-teamviewer-secret"}
    status, _, text = call(base + "/api/v1/oauth2/token", "POST", urllib.parse.urlencode(refresh), form_headers)
    check("teamviewer: a refresh gives a new token",
          status == 200 and json.loads(text)["access_token"] != tokens["access_token"], text)
    status, _, text = call(base + "/api/v1/sessions", "POST", json.dumps({"groupname": "SMC"}), bearer)
    check("teamviewer: the replaced token is refused with invalid_token",
          status == 401 and json.loads(text)["error"] == "invalid_token", text)
    status, _, _ = call(base + "/api/v1/integrations/register", "POST", "CustomerAccessTokenId=123&IntegrationOwner=Dalvavio",
                        dict(form_headers, Authorization="Bearer smc-test-teamviewer-script-token"))
    check("teamviewer: the script token registers an integration", status == 200, status)


def test_applevpp():
    base = "https://127.0.0.1:19465"
    status, _, text = call(base + "/VPPServiceConfigSrv", headers={"accept": "application/json"})
    config = json.loads(text)
    check("applevpp: the service config names the services",
          status == 200 and config["getLicensesSrvUrl"].startswith(base), text)
    s_token = base64.b64encode(json.dumps({"token": "smc-test-vpp-token", "expDate": "2036-01-01T00:00:00+0000",
                                           "orgName": "SMC"}).encode()).decode()
    headers = {"accept": "application/json", "Content-Type": "application/json"}
    status, _, text = call(config["getLicensesSrvUrl"], "POST", json.dumps({"sToken": s_token}), headers)
    check("applevpp: there are no licences", json.loads(text).get("licenses") == [] and json.loads(text)["status"] == 0, text)
    status, _, text = call(config["getVPPAssetsSrvUrl"], "POST", json.dumps({"sToken": s_token}), headers)
    check("applevpp: there are no assets", json.loads(text).get("assets") == [], text)
    status, _, text = call(config["manageVPPLicensesByAdamIdSrvUrl"], "POST",
                           json.dumps({"sToken": s_token, "adamIdStr": "1000000001", "associateSerialNumbers": ["X"]}),
                           headers)
    check("applevpp: no licence can be assigned", json.loads(text)["status"] == -1, text)
    other = base64.b64encode(json.dumps({"token": "other", "expDate": "2036-01-01T00:00:00+0000"}).encode()).decode()
    status, _, text = call(config["getVPPAssetsSrvUrl"], "POST", json.dumps({"sToken": other}), headers)
    check("applevpp: an unknown sToken gets error 9602", json.loads(text).get("errorNumber") == 9602, text)


def test_licence():
    request = ('<licenseInfoRequest><account>1</account><serverUrl>smc.test</serverUrl><module>smc</module>'
               '<token>ANY-KEY</token><nomanagedclients>5</nomanagedclients></licenseInfoRequest>')
    for url in ("https://127.0.0.1:19466/smc", "https://127.0.0.1:19466/smsec"):
        status, _, text = call(url, "POST", request, {"Content-Type": "text/xml"})
        check("licence: %s refuses the key" % url.rsplit("/", 1)[1],
              status == 200 and "<status>1</status>" in text and "INVALID TOKEN" in text and "licensesql" not in text, text)
    status, _, text = call("https://127.0.0.1:19466/trial", "POST", json.dumps({"url": "smc.test", "mac": "00", "mail": "a@b.c"}),
                           {"Content-Type": "application/json"})
    check("licence: the trial server refuses a trial", status == 403 and "=" not in text, text)


def test_azure():
    tenant, app = "11111111-2222-3333-4444-555555555555", "66666666-7777-8888-9999-000000000000"
    with open(os.path.join(STATE, "azure", "directory.json"), "w") as f:
        json.dump({tenant: {"users": [{"id": "u1", "displayName": "Jane O'Doe", "mail": "jane@smc.test",
                                       "givenName": "Jane", "surname": "Doe", "userPrincipalName": "jane@smc.test",
                                       "userType": "Member"}],
                            "groups": [{"id": "g1", "displayName": "MDM Users", "members": ["u1"]}]}}, f)
    url = "https://login.microsoftonline.com/%s/oauth2/token/" % tenant
    enc = lambda d: base64.urlsafe_b64encode(json.dumps(d).encode()).decode().rstrip("=")  # noqa: E731
    now = int(time.time())
    assertion = "%s.%s.%s" % (enc({"alg": "RS256", "typ": "JWT", "x5t": "abc"}),
                              enc({"iss": app, "sub": app, "aud": url, "nbf": now - 60, "exp": now + 600}), "c2ln")
    form = "grant_type=client_credentials&resource=https://graph.microsoft.com&client_id=%s&client_assertion=%s" \
           "&client_assertion_type=urn:ietf:params:oauth:client-assertion-type:jwt-bearer" % (app, assertion)
    form_headers = {"Content-Type": "application/x-www-form-urlencoded"}
    status, _, text = call(url, "POST", form, form_headers)
    check("azure: the app gets a token by client assertion", status == 200 and "access_token" in text, text)
    token = json.loads(text).get("access_token", "")
    status, _, text = call(url, "POST", form.replace(app, "00000000-0000-0000-0000-000000000000"), form_headers)
    check("azure: an unknown app is refused", status in (400, 401) and "invalid_client" in text, text)
    graph = {"Authorization": "Bearer " + token}
    status, _, text = call("https://graph.microsoft.com/v1.0/users?$select=id,displayName,mail&$filter="
                           "startswith(displayName,'Jane%20O%27%27D')%20or%20startswith(mail,'x')", headers=graph)
    check("azure: graph lists users by startswith filter", status == 200 and json.loads(text)["value"][0]["id"] == "u1", text)
    status, _, text = call("https://graph.microsoft.com/v1.0/users/u1/memberOf?$select=displayName,id", headers=graph)
    check("azure: graph lists a user's groups", json.loads(text)["value"][0]["displayName"] == "MDM Users", text)
    check("azure: graph refuses a call without token", call("https://graph.microsoft.com/v1.0/users/u1")[0] == 401)
    mam = "https://graph.microsoft.com/v1.0/deviceAppManagement/"
    json_graph = dict(graph, **{"Content-Type": "application/json"})
    status, _, text = call(mam + "iosManagedAppProtections/", "POST", json.dumps({"displayName": "MAM try"}), json_graph)
    policy = json.loads(text).get("id", "") if status == 201 else ""
    call(mam + "iosManagedAppProtections/" + policy, "PATCH", json.dumps({"pinRequired": True}), json_graph)
    call(mam + "iosManagedAppProtections/" + policy + "/assign", "POST",
         json.dumps({"assignments": [{"target": {"groupId": "g1"}}]}), json_graph)
    listed = json.loads(call(mam + "managedAppPolicies/?$filter=isof('x')", headers=graph)[2])["value"]
    assigned = json.loads(call(mam + "iosManagedAppProtections/" + policy + "/assignments", headers=graph)[2])["value"]
    check("azure: an app protection policy is created, changed, assigned and listed",
          policy and listed[0]["pinRequired"] is True and assigned[0]["target"]["groupId"] == "g1", (text, listed))
    status = call(mam + "managedAppPolicies/" + policy, "DELETE", headers=graph)[0]
    check("azure: a deleted policy is gone", status == 204 and call(mam + "iosManagedAppProtections/" + policy,
                                                                  headers=graph)[0] == 404)
    # the admin sign-in (MicrosoftAzureAuthenticationService, MicrosoftAzureSessionBean): code by form_post,
    # token by code, id token signed by a key of the JWKS and carrying the nonce
    callback, nonce = "https://smc.test/admin/azure/callback", uuid.uuid4().hex
    status, _, page = call("https://login.microsoftonline.com/%s/oauth2/v2.0/authorize?client_id=%s&response_type=code"
                           "&redirect_uri=%s&scope=openid&response_mode=form_post&state=st1&nonce=%s"
                           % (tenant, app, urllib.parse.quote(callback, safe=""), nonce))
    code = page.split('name="code" value="', 1)[-1].split('"', 1)[0]
    check("azure: sign-in posts a code and the state back", status == 200 and 'value="st1"' in page and code, page)
    v2 = "https://login.microsoftonline.com/%s/oauth2/v2.0/token" % tenant
    assertion = "%s.%s.%s" % (enc({"alg": "RS256", "typ": "JWT", "x5t": "abc"}),
                              enc({"iss": app, "sub": app, "aud": v2, "nbf": now - 60, "exp": now + 600}), "c2ln")
    status, _, text = call(v2, "POST", "client_id=%s&code=%s&redirect_uri=%s&grant_type=authorization_code&client_assertion=%s"
                           "&client_assertion_type=urn:ietf:params:oauth:client-assertion-type:jwt-bearer&scope=openid"
                           % (app, code, callback, assertion), form_headers)
    id_token = json.loads(text).get("id_token", "..")
    head, payload, signature = id_token.split(".")
    dec = lambda t: base64.urlsafe_b64decode(t + "=" * (-len(t) % 4))  # noqa: E731
    keys = json.loads(call("https://login.microsoftonline.com/common/discovery/v2.0/keys")[2])["keys"]
    key = next((k for k in keys if k["kid"] == json.loads(dec(head)).get("kid")), None)
    verified = False
    if key:
        from cryptography.hazmat.primitives import hashes
        from cryptography.hazmat.primitives.asymmetric import padding, rsa
        public = rsa.RSAPublicNumbers(int.from_bytes(dec(key["e"]), "big"), int.from_bytes(dec(key["n"]), "big")).public_key()
        try:
            public.verify(dec(signature), ("%s.%s" % (head, payload)).encode(), padding.PKCS1v15(), hashes.SHA256())
            verified = True
        except Exception:  # noqa: BLE001
            verified = False
    check("azure: the id token is signed by a JWKS key and carries the nonce",
          verified and json.loads(dec(payload)).get("nonce") == nonce, text)
    check("fixedhosts: another host name gets 421",
          call("https://login.microsoftonline.com/x", headers={"Host": "example.org"})[0] == 421)


def test_recaptcha():
    url = "https://www.google.com/recaptcha/api/siteverify"
    token = "selftest-" + uuid.uuid4().hex
    with open(os.path.join(STATE, "recaptcha", "tokens"), "a") as f:
        f.write("%s smc.test\n" % token)
    headers = {"Content-Type": "application/x-www-form-urlencoded"}
    body = "secret=smc-test-recaptcha-secret&response=" + token
    answer = json.loads(call(url, "POST", body, headers)[2])
    check("recaptcha: a token the test solved succeeds", answer["success"] and answer["hostname"] == "smc.test", answer)
    answer = json.loads(call(url, "POST", body, headers)[2])
    check("recaptcha: it succeeds only once", not answer["success"] and "timeout-or-duplicate" in answer["error-codes"],
          answer)
    answer = json.loads(call(url, "POST", "secret=smc-test-recaptcha-secret&response=guessed", headers)[2])
    check("recaptcha: any other token fails", not answer["success"], answer)


def _stub_module(folder, name):
    """A module of a stand-in's folder (the WBXML codec, the NTLM and SCEP helpers)."""
    import importlib
    for path in (os.path.join(os.path.dirname(os.path.abspath(__file__)), folder),
                 os.path.join(os.path.dirname(os.path.abspath(__file__)), "common")):
        if path not in sys.path:
            sys.path.insert(0, path)
    return importlib.import_module(name)


def test_exchange():
    wbxml = _stub_module("exchange", "wbxml")
    E = wbxml.E
    base = "https://127.0.0.1:19447/Microsoft-Server-ActiveSync"
    device = "SELFTEST%s" % uuid.uuid4().hex[:8].upper()
    auth = "Basic " + base64.b64encode(b"SMC\\jdoe:test").decode()

    def eas(command, root, policy_key=None, authorization=auth):
        headers = {"Authorization": authorization, "MS-ASProtocolVersion": "14.1", "User-Agent": "selftest",
                   "Content-Type": "application/vnd.ms-sync.wbxml"}
        if policy_key:
            headers["X-MS-PolicyKey"] = policy_key
        request = urllib.request.Request("%s?Cmd=%s&User=jdoe&DeviceId=%s&DeviceType=SmartPhone" % (base, command, device),
                                         data=wbxml.encode(root), headers=headers, method="POST")
        try:
            with urllib.request.urlopen(request, context=TLS) as response:
                return response.status, wbxml.decode(response.read())
        except urllib.error.HTTPError as e:
            return e.code, None

    request = urllib.request.Request(base, headers={"Authorization": auth}, method="OPTIONS")
    with urllib.request.urlopen(request, context=TLS) as response:
        check("exchange: OPTIONS names the versions and commands",
              "14.1" in response.headers.get("MS-ASProtocolVersions", "")
              and "FolderSync" in response.headers.get("MS-ASProtocolCommands", ""), dict(response.headers))
    folder_sync = E("FolderHierarchy", "FolderSync", E("FolderHierarchy", "SyncKey", "0"))
    status, _ = eas("FolderSync", folder_sync, authorization="Basic " + base64.b64encode(b"jdoe:wrong").decode())
    check("exchange: wrong credentials get 401", status == 401, status)
    status, _ = eas("FolderSync", folder_sync)
    check("exchange: a device without policy gets 449", status == 449, status)
    policy = E("Provision", "Policy", E("Provision", "PolicyType", "MS-EAS-Provisioning-WBXML"))
    _, answer = eas("Provision", E("Provision", "Provision", E("Provision", "Policies", policy)))
    temporary = answer.find("Policies").find("Policy").text("PolicyKey")
    policy.children += [E("Provision", "PolicyKey", temporary), E("Provision", "Status", "1")]
    _, answer = eas("Provision", E("Provision", "Provision", E("Provision", "Policies", policy)))
    key = answer.find("Policies").find("Policy").text("PolicyKey")
    check("exchange: the acknowledged policy gives a final key", key and key != temporary, key)
    status, answer = eas("FolderSync", folder_sync, key)
    folders = {a.text("DisplayName"): a.text("ServerId") for a in answer.find("Changes").find_all("Add")}
    check("exchange: FolderSync 0 sends the folder hierarchy", status == 200 and "Inbox" in folders, folders)
    status, answer = eas("FolderSync", E("FolderHierarchy", "FolderSync", E("FolderHierarchy", "SyncKey", "stale")), key)
    check("exchange: an unknown FolderSync key gets status 9", answer.text("Status") == "9", answer.text("Status"))

    def sync(sync_key, *commands):
        collection = E("AirSync", "Collection", E("AirSync", "SyncKey", sync_key),
                       E("AirSync", "CollectionId", folders["Inbox"]),
                       E("AirSync", "Commands", *commands) if commands else None)
        _, answer = eas("Sync", E("AirSync", "Sync", E("AirSync", "Collections", collection)), key)
        return answer.find("Collections").find("Collection")

    first = sync("0")
    subject = "selftest %s" % uuid.uuid4()
    added = sync(first.text("SyncKey"), E("AirSync", "Add", E("AirSync", "ClientId", "c1"),
                                          E("AirSync", "ApplicationData", E("Email", "Subject", subject))))
    response = added.find("Responses").find("Add")
    check("exchange: a Sync Add gets a server id", response.text("Status") == "1" and response.text("ServerId"),
          response.to_json())
    stale = sync(first.text("SyncKey"))
    check("exchange: a used Sync key gets status 3", stale.text("Status") == "3", stale.to_json())
    _, ping = eas("Ping", E("Ping", "Ping", E("Ping", "HeartbeatInterval", "480"), E("Ping", "Folders", E(
        "Ping", "Folder", E("Ping", "Id", folders["Inbox"]), E("Ping", "Class", "Email")))), key)
    check("exchange: Ping without change answers status 1", ping.text("Status") == "1", ping.to_json())
    envelope = ('<?xml version="1.0" encoding="utf-8"?><soap:Envelope xmlns:soap="http://schemas.xmlsoap.org/soap/'
                'envelope/" xmlns:t="http://schemas.microsoft.com/exchange/services/2006/types" xmlns:m="http://'
                'schemas.microsoft.com/exchange/services/2006/messages"><soap:Body>%s</soap:Body></soap:Envelope>')
    find = ('<m:FindItem Traversal="Shallow"><m:ItemShape><t:BaseShape>IdOnly</t:BaseShape></m:ItemShape>'
            '<m:ParentFolderIds><t:DistinguishedFolderId Id="inbox"/></m:ParentFolderIds></m:FindItem>')
    headers = {"Authorization": auth, "Content-Type": "text/xml; charset=utf-8"}
    status, _, body = post("https://127.0.0.1:19447/EWS/Exchange.asmx", envelope % find, headers)
    check("ews: FindItem lists the item that ActiveSync added", status == 200 and subject in body, body[:300])
    status, _, body = post("https://127.0.0.1:19447/EWS/Exchange.asmx", envelope % find.replace('"inbox"', '"junk"'),
                           headers)
    check("ews: an unknown folder gets ErrorFolderNotFound", "ErrorFolderNotFound" in body, body[:300])
    status, _, body = post("https://127.0.0.1:19447/EWS/Exchange.asmx", envelope % "<m:CreateItem/>", headers)
    check("ews: an operation it does not serve gets a SOAP fault", status == 500 and "ErrorInvalidOperation" in body,
          (status, body[:300]))


def _ntlm_get(url, domain, user, password):
    """GET with NTLMv2 authentication on one connection, as Apache HttpClient's NTCredentials do."""
    import hashlib
    import hmac
    import http.client
    import struct
    ntlm = _stub_module("scep", "ntlm")
    target = urllib.parse.urlparse(url)
    connection = http.client.HTTPSConnection(target.hostname, target.port, context=TLS)
    negotiate = b"NTLMSSP\0" + struct.pack("<II", 1, 0xA2088201) + b"\0" * 16
    connection.request("GET", target.path, headers={"Authorization": "NTLM " + base64.b64encode(negotiate).decode()})
    response = connection.getresponse()
    response.read()
    challenge_header = response.headers.get("WWW-Authenticate", "")
    if not challenge_header.startswith("NTLM "):
        return response.status, b""
    challenge = base64.b64decode(challenge_header[5:])
    server_challenge = challenge[24:32]
    info_length, _, info_offset = struct.unpack_from("<HHI", challenge, 40)
    info = challenge[info_offset:info_offset + info_length]
    key = hmac.new(ntlm.md4(password.encode("utf-16-le")), (user.upper() + domain).encode("utf-16-le"),
                   hashlib.md5).digest()
    blob = b"\x01\x01\0\0\0\0\0\0" + struct.pack("<Q", int(time.time() * 10000000) + 116444736000000000) \
        + os.urandom(8) + b"\0" * 4 + info + b"\0" * 4
    nt_response = hmac.new(key, server_challenge + blob, hashlib.md5).digest() + blob
    fields = [b"\0" * 24, nt_response, domain.encode("utf-16-le"), user.encode("utf-16-le"), "HOST".encode("utf-16-le"),
              b""]
    offset, header, payload = 64, b"", b""
    for field in fields:
        header += struct.pack("<HHI", len(field), len(field), offset + len(payload))
        payload += field
    authenticate = b"NTLMSSP\0" + struct.pack("<I", 3) + header + struct.pack("<I", 0xA2088201) + payload
    connection.request("GET", target.path, headers={"Authorization": "NTLM " + base64.b64encode(authenticate).decode()})
    response = connection.getresponse()
    body = response.read()
    connection.close()
    return response.status, body


def test_scep():
    import datetime
    import re
    scep = _stub_module("scep", "scep_server")
    from asn1crypto import cms
    from cryptography import x509
    from cryptography.hazmat.primitives import hashes, serialization
    from cryptography.hazmat.primitives.asymmetric import rsa
    from cryptography.x509.oid import AttributeOID, NameOID
    page = "https://127.0.0.1:19448/certsrv/mscep_admin/"
    status, body = _ntlm_get(page, "SMC", "ndes-reader", "Secret-1")
    found = re.findall("[0-9A-F]{16}", body.decode("utf-16-le", "replace"))
    check("scep: the NTLM account reads one challenge from the UTF-16LE admin page", status == 200 and len(found) == 1,
          (status, found))
    status, _ = _ntlm_get(page, "SMC", "ndes-reader", "wrong")
    check("scep: a wrong NTLM password gets 401", status == 401, status)
    url = "https://127.0.0.1:19448/certsrv/mscep/mscep.dll"
    with urllib.request.urlopen(url + "?operation=GetCACert&message=smc", context=TLS) as response:
        ca = x509.load_der_x509_certificate(response.read())
    key = rsa.generate_private_key(public_exponent=65537, key_size=2048)
    name = x509.Name([x509.NameAttribute(NameOID.COMMON_NAME, "selftest-device")])
    now = datetime.datetime.utcnow()
    signer = (x509.CertificateBuilder().subject_name(name).issuer_name(name).public_key(key.public_key())
              .serial_number(x509.random_serial_number()).not_valid_before(now)
              .not_valid_after(now + datetime.timedelta(days=1)).sign(key, hashes.SHA256()))

    def pki_operation(challenge):
        csr = (x509.CertificateSigningRequestBuilder().subject_name(name)
               .add_attribute(AttributeOID.CHALLENGE_PASSWORD, challenge.encode()).sign(key, hashes.SHA256()))
        enveloped = scep.envelope(csr.public_bytes(serialization.Encoding.DER), ca, "tripledes_3key").dump()
        nonce = os.urandom(16)
        message = scep.signed_rep(key, signer, "sha256", [("message_type", "19"), ("transaction_id", "selftest"),
                                                         ("sender_nonce", nonce)], enveloped)
        query = urllib.parse.urlencode({"operation": "PKIOperation", "message": base64.b64encode(message).decode()})
        with urllib.request.urlopen(url + "?" + query, context=TLS) as response:
            signed = cms.ContentInfo.load(response.read())["content"]
        attrs = signed["signer_infos"][0]["signed_attrs"]
        return signed, scep.attribute(attrs, "pki_status"), scep.attribute(attrs, "recipient_nonce") == nonce

    signed, status, nonce_ok = pki_operation(found[0] if found else "")
    issued = None
    if status == "0":
        inner = cms.ContentInfo.load(signed["encap_content_info"]["content"].native)["content"]
        certificates = cms.ContentInfo.load(scep.decrypt_envelope(inner, key))["content"]["certificates"]
        issued = x509.load_der_x509_certificate(certificates[0].chosen.dump())
    check("scep: a PKCSReq with the challenge gets a certificate of the CA",
          nonce_ok and issued is not None and issued.issuer == ca.subject and issued.subject == name, status)
    _, status, _ = pki_operation(found[0] if found else "")
    check("scep: a used challenge gets pkiStatus FAILURE", status == "2", status)


def test_afw():
    import datetime
    from cryptography import x509
    from cryptography.hazmat.primitives import hashes, serialization
    from cryptography.hazmat.primitives.asymmetric import padding, rsa
    from cryptography.x509.oid import NameOID
    relay = "https://127.0.0.1:19449/afw"
    key = rsa.generate_private_key(public_exponent=65537, key_size=2048)
    name = x509.Name([x509.NameAttribute(NameOID.COMMON_NAME, "smc_signature")])
    now = datetime.datetime.utcnow()
    certificate = (x509.CertificateBuilder().subject_name(name).issuer_name(name).public_key(key.public_key())
                   .serial_number(x509.random_serial_number()).not_valid_before(now)
                   .not_valid_after(now + datetime.timedelta(days=1)).sign(key, hashes.SHA256()))
    public = base64.b64encode(certificate.public_bytes(serialization.Encoding.DER)).decode()

    def signed(path, request, signer=key):
        body = json.dumps(dict(request, customerId=17, serverFqdn="smc.test",
                               timeStamp=int(time.time() * 1000))).encode()
        signature = base64.b64encode(signer.sign(body, padding.PKCS1v15(), hashes.SHA256())).decode()
        _, _, answer = post(relay + path, body, {"Content-Type": "application/json", "x-mdm-signature": signature})
        return json.loads(answer)

    callback = "https://smc.test/admin/afwcallback?customer=17"
    answer = signed("/signUp", {"publicKey": public, "customerName": "Customer 17", "callbackUrl": callback})
    check("afw relay: signUp gives a redirect URL and completion token",
          answer["status"] == 0 and answer.get("completionToken"), answer)
    bad = signed("/signUp", {"publicKey": public, "customerName": "Customer 17", "callbackUrl": callback},
                 rsa.generate_private_key(public_exponent=65537, key_size=2048))
    check("afw relay: a wrong signature gets status -1", bad["status"] == -1, bad)

    class NoRedirect(urllib.request.HTTPRedirectHandler):
        def redirect_request(self, *args):
            return None
    opener = urllib.request.build_opener(NoRedirect, urllib.request.HTTPSHandler(context=TLS))
    try:
        opener.open(answer["signUpRedirectUrl"])
        location = ""
    except urllib.error.HTTPError as e:
        location = e.headers.get("Location", "")
    enterprise_token = urllib.parse.parse_qs(urllib.parse.urlparse(location).query).get("enterpriseToken", [""])[0]
    check("afw relay: the sign-up page returns to the callback with an enterprise token",
          location.startswith(callback) and enterprise_token, location)
    complete = signed("/completeSignUp", {"publicKey": public, "customerName": "Customer 17",
                                          "completionToken": answer["completionToken"],
                                          "enterpriseToken": enterprise_token})
    check("afw relay: completeSignUp binds an enterprise", complete["status"] == 0 and complete.get("enterpriseId"),
          complete)
    enterprise = complete["enterpriseId"]
    account = json.loads(base64.b64decode(complete["esaData"]))
    account_key = serialization.load_pem_private_key(account["private_key"].encode(), None)

    def b64(data):
        return base64.urlsafe_b64encode(data).rstrip(b"=").decode()
    header = b64(json.dumps({"alg": "RS256", "typ": "JWT", "kid": account["private_key_id"]}).encode())
    claims = b64(json.dumps({"iss": account["client_email"], "scope": "https://www.googleapis.com/auth/androidenterprise",
                             "aud": "https://oauth2.googleapis.com/token", "iat": int(time.time()),
                             "exp": int(time.time()) + 3600}).encode())
    jwt = "%s.%s.%s" % (header, claims, b64(account_key.sign((header + "." + claims).encode(), padding.PKCS1v15(),
                                                             hashes.SHA256())))
    form = urllib.parse.urlencode({"grant_type": "urn:ietf:params:oauth:grant-type:jwt-bearer", "assertion": jwt})
    status, _, body = post("https://127.0.0.1:19449/token", form, {"Content-Type": "application/x-www-form-urlencoded"})
    token = json.loads(body).get("access_token")
    check("afw google: the service account's JWT gives an access token", status == 200 and token, body)
    api = "https://127.0.0.1:19449/androidenterprise/v1/enterprises/%s/" % enterprise
    bearer = {"Authorization": "Bearer %s" % token, "Content-Type": "application/json"}
    status, _, body = post(api + "users", json.dumps({"accountIdentifier": "jdoe", "accountType": "userAccount"}),
                           bearer)
    user = json.loads(body)
    check("afw google: users.insert gives the user an id", status == 200 and user.get("id"), body)
    status, _, body = post(api + "users/%s/authenticationToken" % user.get("id"), b"", bearer)
    check("afw google: a user gets an authentication token", status == 200 and json.loads(body).get("token"), body)
    status, _, body = post(api + "users/nobody/authenticationToken", b"", bearer)
    check("afw google: an unknown user gets 404", status == 404, status)
    status, _, body = post(api + "users", "{}", dict(bearer, Authorization="Bearer stale"))
    check("afw google: an unknown token gets 401", status == 401, status)
    status, _, body = post(api + "serviceAccountKeys", json.dumps({"type": "googleCredentials"}), bearer)
    new_key = json.loads(body).get("id")
    part = ("--b1\r\nContent-Type: application/http\r\nContent-Transfer-Encoding: binary\r\n\r\n"
            "DELETE %sserviceAccountKeys/%s HTTP/1.1\r\n\r\n\r\n--b1--" % (api, new_key))
    status, headers, body = post("https://127.0.0.1:19449/batch/androidenterprise/v1", part,
                                 dict(bearer, **{"Content-Type": "multipart/mixed; boundary=b1"}))
    request = urllib.request.Request(api + "serviceAccountKeys", headers=bearer)
    with urllib.request.urlopen(request, context=TLS) as response:
        keys = [k["id"] for k in json.loads(response.read()).get("serviceAccountKey", [])]
    check("afw google: a batch deletes a service account key", status == 200 and "HTTP/1.1 204" in body
          and new_key and new_key not in keys, (status, body[:200], keys))
    unenroll = signed("/unenrollV2", {"enterpriseId": enterprise})
    status, _, _ = post(api + "users", "{}", bearer)
    check("afw relay: unenrollV2 unbinds the enterprise", unenroll["status"] == 0 and status == 404, (unenroll, status))

def test_sgn():
    url = "https://127.0.0.1:19467/SGNSRV/Service.asmx"
    headers = {"Content-Type": "text/xml; charset=utf-8", "SOAPAction": "http://tempuri.org/ExecCommand"}
    signature = base64.b64encode(b"signature").decode()

    def request(guid):
        cmd = ("<TransRef><Cmd>GetKeyRing</Cmd><SessionID>1</SessionID><MACHINE><Name>1-1500000000000</Name>"
               "<Time>2026-01-01T00:00:00Z</Time></MACHINE><SIGNATURE>%s</SIGNATURE></TransRef>" % signature)
        data = ("<DataRoot><KeyRequest><Requestor><USER><ADGUID>%s</ADGUID></USER></Requestor><CERT><P7>%s</P7>"
                "</CERT></KeyRequest></DataRoot>" % (guid, base64.b64encode(b"certificate").decode()))
        esc = lambda t: t.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
        return ('<SOAP-ENV:Envelope xmlns:SOAP-ENV="http://schemas.xmlsoap.org/soap/envelope/"><SOAP-ENV:Body>'
                '<ExecCommand xmlns="http://tempuri.org/"><Cmd>%s</Cmd><xmlRequest>%s</xmlRequest></ExecCommand>'
                '</SOAP-ENV:Body></SOAP-ENV:Envelope>' % (esc(cmd), esc(data)))

    def response(text):
        body = ET.fromstring(text).find("{http://schemas.xmlsoap.org/soap/envelope/}Body")
        return list(body)[0]
    guid = "0x" + uuid.uuid4().hex.upper()
    status, _, first = post(url, request(guid), headers)
    result = response(first)
    check("sgn: a key ring comes back for a user",
          status == 200 and result.findtext("{http://tempuri.org/}err") == "0"
          and guid in (result.findtext("{http://tempuri.org/}ExecCommandResult") or ""), first)
    _, _, again = post(url, request(guid), headers)
    keys = lambda text: ET.fromstring(response(text).findtext("{http://tempuri.org/}ExecCommandResult")).findall("KEY/VALUE")
    check("sgn: the same user gets the same keys", [k.text for k in keys(first)] == [k.text for k in keys(again)])
    state_file("sgn", "unknown_users", ["0xDEAD"])
    _, _, unknown = post(url, request("0xDEAD"), headers)
    check("sgn: an unknown user gets 0x30000005", response(unknown).findtext("{http://tempuri.org/}err") == str(0x30000005), unknown)
    status, _, _ = post(url, request(guid), dict(headers, SOAPAction="http://tempuri.org/Other"))
    check("sgn: another SOAP action gets a fault", status == 500, status)


def test_apnscsr():
    from cryptography import x509
    from cryptography.hazmat.primitives import hashes, serialization
    from cryptography.hazmat.primitives.asymmetric import rsa
    import plistlib
    key = rsa.generate_private_key(public_exponent=65537, key_size=2048)
    csr = x509.CertificateSigningRequestBuilder().subject_name(x509.Name([x509.NameAttribute(x509.NameOID.COMMON_NAME, "1")])) \
        .sign(key, hashes.SHA256())
    pem = csr.public_bytes(serialization.Encoding.PEM)
    status, _, text = call("https://127.0.0.1:19468/sign", "POST", pem, {"Content-Type": "text/plain"})
    signed = plistlib.loads(base64.b64decode(text)) if status == 200 else {}
    check("apnscsr: the request comes back signed as the vendor's",
          base64.b64decode(signed.get("PushCertRequestCSR", "")) == csr.public_bytes(serialization.Encoding.DER)
          and signed.get("PushCertSignature"), text)
    check("apnscsr: a body that is no request gets 400",
          call("https://127.0.0.1:19468/sign", "POST", b"nonsense", {"Content-Type": "text/plain"})[0] == 400)


if __name__ == "__main__":
    for test in (test_fcm, test_baidu, test_apppush, test_mpns, test_wns, test_apns, test_smtp, test_ldap, test_appledep,
                 test_itunes, test_vendor, test_teamviewer, test_applevpp, test_licence, test_azure, test_recaptcha,
                 test_exchange, test_scep, test_afw, test_sgn, test_apnscsr):
        try:
            test()
        except Exception as e:  # a stand-in that is down fails its part, the others still run
            check(test.__name__, False, repr(e))
    print("%d passed, %d failed" % (results["passed"], results["failed"]))
    sys.exit(1 if results["failed"] else 0)
