#!/usr/bin/python3
# Stands in for the customer's SCEP CA with its NDES-like challenge page, as the program calls them:
# - GET /certsrv/mscep_admin/ (customer property scep.serverChallengeURL), read by
#   server/commons/tools/ScepCaChallengeTools.retrieveCaChallenge with NTLM credentials
#   (scep.challengeUsr "DOMAIN\user", scep.challengePwd): NTLM handshake (401 "WWW-Authenticate: NTLM"),
#   then, for a listed account, 200 with an NDES admin page in UTF-16LE carrying a new one-time
#   challenge of 16 upper-case hex characters (valid for one enrolment within 60 minutes); 401 otherwise.
# - GET /certsrv/mscep/mscep.dll?operation=GetCACaps | GetCACert | PKIOperation&message=<base64>, and POST
#   ?operation=PKIOperation (the CA behind server/scep/ScepServlet, which forwards the device's SCEP
#   requests, a POSTed PKIOperation as GET with message=): the capabilities, the CA certificate (DER),
#   (a GET without operation: 200 with NDES's own page, as the settings' connection check expects),
#   and a CertRep for a PKCSReq ([RFC 8894]): the request is decrypted with the CA key, its CSR's
#   challengePassword must be an unused challenge of the page above, then the certificate is issued
#   (subject, key and requested extensions of the CSR, one year) and returned enveloped for the
#   requester's certificate and signed by the CA; pkiStatus FAILURE with failInfo badRequest for a bad
#   or used challenge, badMessageCheck for a request whose signature does not verify. 400 for a message
#   that is no SCEP request.
# State folder: accounts ("<DOMAIN\user> <password>" a line), ca.key / ca.pem (the CA, made on first
# start), challenges.json (issued challenges), issued/<serial>.pem. Every request is recorded in
# <state>/requests.jsonl.
import base64
import datetime
import json
import os
import secrets
import sys
import threading
import time
import urllib.parse

from asn1crypto import cms, core, x509 as asn1_x509
from cryptography import x509
from cryptography.hazmat.primitives import hashes, serialization
from cryptography.hazmat.primitives.asymmetric import padding, rsa
from cryptography.hazmat.primitives.ciphers import Cipher, algorithms, modes
from cryptography.x509.oid import NameOID

sys.path.insert(0, os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "common"))
sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
import ntlm  # noqa: E402
import stubhttp  # noqa: E402

DOMAIN, SERVER = "SMC", "NDES"
CHALLENGE_LIFETIME = 3600
CAPS = "POSTPKIOperation\nSHA-256\nSHA-1\nAES\nDES3\nRenewal\n"
# the SCEP attributes of RFC 8894, registered with asn1crypto's CMS attribute types
SCEP_ATTRIBUTES = {"2.16.840.1.113733.1.9.2": ("message_type", core.SetOf, core.PrintableString),
                   "2.16.840.1.113733.1.9.3": ("pki_status", core.SetOf, core.PrintableString),
                   "2.16.840.1.113733.1.9.4": ("fail_info", core.SetOf, core.PrintableString),
                   "2.16.840.1.113733.1.9.5": ("sender_nonce", core.SetOf, core.OctetString),
                   "2.16.840.1.113733.1.9.6": ("recipient_nonce", core.SetOf, core.OctetString),
                   "2.16.840.1.113733.1.9.7": ("transaction_id", core.SetOf, core.PrintableString)}
for _oid, (_name, _set, _type) in SCEP_ATTRIBUTES.items():
    cms.CMSAttributeType._map[_oid] = _name
    cms.CMSAttribute._oid_specs[_name] = type("SetOf" + _type.__name__, (_set,), {"_child_spec": _type})
PKCS_REQ, CERT_REP = "19", "3"
FAIL_BAD_MESSAGE_CHECK, FAIL_BAD_REQUEST = "1", "2"
CIPHERS = {"tripledes_3key": (algorithms.TripleDES, 24), "aes128_cbc": (algorithms.AES, 16),
           "aes192_cbc": (algorithms.AES, 24), "aes256_cbc": (algorithms.AES, 32)}
DIGESTS = {"sha1": hashes.SHA1, "sha256": hashes.SHA256, "sha384": hashes.SHA384, "sha512": hashes.SHA512}
LOCK = threading.Lock()


class ScepError(Exception):
    pass


def load_ca(state_dir):
    key_path, cert_path = os.path.join(state_dir, "ca.key"), os.path.join(state_dir, "ca.pem")
    with LOCK:
        if not os.path.exists(cert_path):
            key = rsa.generate_private_key(public_exponent=65537, key_size=2048)
            name = x509.Name([x509.NameAttribute(NameOID.COMMON_NAME, "SMC test SCEP CA"),
                              x509.NameAttribute(NameOID.ORGANIZATION_NAME, "smc.test")])
            now = datetime.datetime.utcnow()
            cert = (x509.CertificateBuilder().subject_name(name).issuer_name(name).public_key(key.public_key())
                    .serial_number(x509.random_serial_number()).not_valid_before(now - datetime.timedelta(days=1))
                    .not_valid_after(now + datetime.timedelta(days=3650))
                    .add_extension(x509.BasicConstraints(ca=True, path_length=0), critical=True)
                    .add_extension(x509.KeyUsage(True, False, True, False, False, True, True, False, False), True)
                    .sign(key, hashes.SHA256()))
            with open(key_path, "wb") as f:
                f.write(key.private_bytes(serialization.Encoding.PEM, serialization.PrivateFormat.PKCS8,
                                          serialization.NoEncryption()))
            os.chmod(key_path, 0o600)
            with open(cert_path, "wb") as f:
                f.write(cert.public_bytes(serialization.Encoding.PEM))
    with open(key_path, "rb") as f:
        key = serialization.load_pem_private_key(f.read(), None)
    with open(cert_path, "rb") as f:
        cert = x509.load_pem_x509_certificate(f.read())
    return key, cert


class Challenges:
    """The one-time challenges the admin page issued, in <state>/challenges.json."""

    def __init__(self, state_dir):
        self.path = os.path.join(state_dir, "challenges.json")

    def _load(self):
        try:
            with open(self.path) as f:
                return json.load(f)
        except FileNotFoundError:
            return {}

    def _save(self, data):
        with open(self.path, "w") as f:
            json.dump(data, f)

    def issue(self, account):
        with LOCK:
            data = {c: v for c, v in self._load().items() if v["expires"] > time.time()}
            challenge = secrets.token_hex(8).upper()
            data[challenge] = {"account": account, "expires": time.time() + CHALLENGE_LIFETIME}
            self._save(data)
            return challenge

    def use(self, challenge):
        with LOCK:
            data = self._load()
            entry = data.pop(challenge, None)
            self._save(data)
            return entry is not None and entry["expires"] > time.time()


def admin_page(challenge):
    html = ("<HTML><Head><Meta HTTP-Equiv=\"Content-Type\" Content=\"text/html; charset=UTF-16\">"
            "<Title>Network Device Enrollment Service</Title></Head><Body BgColor=#FFFFFF><Font ID=locPageFont "
            "Face=\"Arial\"><Table Border=0 CellSpacing=0 CellPadding=4 Width=100%% BgColor=#008080><TR><TD>"
            "<Font ID=locPageTitleFont Face=\"Arial\" Size=-1 Color=#FFFFFF><LocID ID=locMSCertSrv>Network Device "
            "Enrollment Service</LocID></Font></TD></TR></Table><P> Network Device Enrollment Service allows you "
            "to obtain certificates for routers or other network devices using the Simple Certificate "
            "Enrollment Protocol (SCEP). <P> To complete certificate enrollment for your network device you "
            "will need the following information: <P> The thumbprint (hash value) for the CA certificate is: "
            "<B> %s </B> <P> The enrollment challenge password is: <B> %s </B> <P> This password can be used "
            "only once and will expire within 60 minutes. <P> Each enrollment requires a new challenge "
            "password. You can refresh this web page to obtain a new challenge password. </Font></Body></HTML>")
    return "\ufeff".encode("utf-16-le") + (html % ("-" * 8, challenge)).encode("utf-16-le")


def attribute(attrs, name):
    for attr in attrs or []:
        if attr["type"].native == name:
            return attr["values"][0].native
    return None


def decrypt_envelope(enveloped, ca_key):
    info = enveloped["recipient_infos"][0]
    if info.name != "ktri":
        raise ScepError("recipient info %s is not key transport" % info.name)
    content_key = ca_key.decrypt(info.chosen["encrypted_key"].native, padding.PKCS1v15())
    content = enveloped["encrypted_content_info"]
    algorithm = content["content_encryption_algorithm"]
    if algorithm["algorithm"].native not in CIPHERS:
        raise ScepError("content encryption %s is not offered" % algorithm["algorithm"].native)
    cipher = CIPHERS[algorithm["algorithm"].native][0](content_key)
    decryptor = Cipher(cipher, modes.CBC(algorithm["parameters"].native)).decryptor()
    padded = decryptor.update(content["encrypted_content"].native) + decryptor.finalize()
    return padded[:-padded[-1]]


def envelope(data, recipient, algorithm_name):
    cipher_class, key_size = CIPHERS[algorithm_name]
    key = os.urandom(key_size)
    iv = os.urandom(8 if cipher_class is algorithms.TripleDES else 16)
    block = len(iv)
    padded = data + bytes([block - len(data) % block]) * (block - len(data) % block)
    encryptor = Cipher(cipher_class(key), modes.CBC(iv)).encryptor()
    encrypted = encryptor.update(padded) + encryptor.finalize()
    recipient_cert = asn1_x509.Certificate.load(recipient.public_bytes(serialization.Encoding.DER))
    return cms.ContentInfo({"content_type": "enveloped_data", "content": cms.EnvelopedData({
        "version": "v0",
        "recipient_infos": [cms.RecipientInfo(name="ktri", value=cms.KeyTransRecipientInfo({
            "version": "v0",
            "rid": cms.RecipientIdentifier(name="issuer_and_serial_number", value=cms.IssuerAndSerialNumber({
                "issuer": recipient_cert.issuer, "serial_number": recipient_cert.serial_number})),
            "key_encryption_algorithm": {"algorithm": "rsaes_pkcs1v15"},
            "encrypted_key": recipient.public_key().encrypt(key, padding.PKCS1v15())}))],
        "encrypted_content_info": {"content_type": "data", "content_encryption_algorithm": {
            "algorithm": algorithm_name, "parameters": core.OctetString(iv)}, "encrypted_content": encrypted}})})


def signed_rep(ca_key, ca_cert, digest_name, attributes, content):
    """A SignedData of the CA over content (None for none) with the SCEP attributes."""
    digest = hashes.Hash(DIGESTS[digest_name]())
    digest.update(content or b"")
    entries = [cms.CMSAttribute({"type": "content_type", "values": ["data"]}),
               cms.CMSAttribute({"type": "message_digest", "values": [digest.finalize()]}),
               cms.CMSAttribute({"type": "signing_time", "values": [cms.Time(
                   name="utc_time", value=datetime.datetime.now(datetime.timezone.utc))]})]
    entries += [cms.CMSAttribute({"type": name, "values": [value]}) for name, value in attributes]
    # DER orders a SET OF by encoding; verifiers re-encode the attributes in DER before checking
    signed_attrs = cms.CMSAttributes(sorted(entries, key=lambda entry: entry.dump()))
    signature = ca_key.sign(signed_attrs.dump(), padding.PKCS1v15(), DIGESTS[digest_name]())
    ca = asn1_x509.Certificate.load(ca_cert.public_bytes(serialization.Encoding.DER))
    encap = {"content_type": "data"}
    if content is not None:
        encap["content"] = content
    return cms.ContentInfo({"content_type": "signed_data", "content": cms.SignedData({
        "version": "v1", "digest_algorithms": [{"algorithm": digest_name}], "encap_content_info": encap,
        "certificates": [ca], "signer_infos": [{
            "version": "v1",
            "sid": cms.SignerIdentifier(name="issuer_and_serial_number", value=cms.IssuerAndSerialNumber({
                "issuer": ca.issuer, "serial_number": ca.serial_number})),
            "digest_algorithm": {"algorithm": digest_name}, "signed_attrs": signed_attrs,
            "signature_algorithm": {"algorithm": "rsassa_pkcs1v15"}, "signature": signature}]})}).dump()


def issue(csr, ca_key, ca_cert, state_dir):
    now = datetime.datetime.utcnow()
    builder = (x509.CertificateBuilder().subject_name(csr.subject).issuer_name(ca_cert.subject)
               .public_key(csr.public_key()).serial_number(x509.random_serial_number())
               .not_valid_before(now - datetime.timedelta(minutes=5)).not_valid_after(now + datetime.timedelta(days=365)))
    added = False
    for extension in csr.extensions:
        builder = builder.add_extension(extension.value, extension.critical)
        added = True
    if not added:
        builder = builder.add_extension(x509.KeyUsage(True, False, True, False, False, False, False, False, False),
                                        True)
    cert = builder.sign(ca_key, hashes.SHA256())
    os.makedirs(os.path.join(state_dir, "issued"), exist_ok=True)
    with open(os.path.join(state_dir, "issued", "%x.pem" % cert.serial_number), "wb") as f:
        f.write(cert.public_bytes(serialization.Encoding.PEM))
    return cert


def pki_operation(message, state_dir, challenges):
    """The DER CertRep for a DER SCEP request; ScepError when it is none."""
    ca_key, ca_cert = load_ca(state_dir)
    try:
        info = cms.ContentInfo.load(message)
        if info["content_type"].native != "signed_data":
            raise ScepError("message is no SignedData")
        signed = info["content"]
        signer = signed["signer_infos"][0]
        attrs = signer["signed_attrs"]
        message_type = attribute(attrs, "message_type")
        transaction = attribute(attrs, "transaction_id")
        sender_nonce = attribute(attrs, "sender_nonce")
        digest_name = signer["digest_algorithm"]["algorithm"].native
        content = signed["encap_content_info"]["content"].native
        certs = [c.chosen for c in signed["certificates"]] if signed["certificates"].native else []
    except (ValueError, TypeError, KeyError) as e:
        raise ScepError("message is no SCEP request: %s" % e)
    if not message_type or not transaction or sender_nonce is None or content is None or not certs:
        raise ScepError("SCEP attributes, content or signer certificate missing")
    requester = x509.load_der_x509_certificate(certs[0].dump())
    if digest_name not in DIGESTS:
        digest_name = "sha256"
    answer_attrs = [("message_type", CERT_REP), ("transaction_id", transaction),
                    ("sender_nonce", os.urandom(16)), ("recipient_nonce", sender_nonce)]

    def failure(fail_info):
        return signed_rep(ca_key, ca_cert, digest_name, answer_attrs + [("pki_status", "2"),
                                                                       ("fail_info", fail_info)], None)

    # the requester's signature over the signed attributes
    try:
        digest = hashes.Hash(DIGESTS[digest_name]())
        digest.update(content)
        if attribute(attrs, "message_digest") != digest.finalize():
            return failure(FAIL_BAD_MESSAGE_CHECK)
        requester.public_key().verify(signer["signature"].native, b"\x31" + attrs.dump()[1:], padding.PKCS1v15(),
                                      DIGESTS[digest_name]())
    except Exception:   # noqa: BLE001 - any verification failure is badMessageCheck
        return failure(FAIL_BAD_MESSAGE_CHECK)
    if message_type != PKCS_REQ:
        return failure(FAIL_BAD_REQUEST)
    try:
        enveloped = cms.ContentInfo.load(content)
        request_der = decrypt_envelope(enveloped["content"], ca_key)
        algorithm_name = enveloped["content"]["encrypted_content_info"]["content_encryption_algorithm"][
            "algorithm"].native
        csr = x509.load_der_x509_csr(request_der)
    except (ValueError, ScepError, KeyError):
        return failure(FAIL_BAD_REQUEST)
    try:
        password = csr.attributes.get_attribute_for_oid(x509.ObjectIdentifier("1.2.840.113549.1.9.7")).value
        password = password.decode() if isinstance(password, bytes) else password
    except (x509.AttributeNotFound, ValueError):
        password = None
    if not password or not csr.is_signature_valid or not challenges.use(password.strip()):
        return failure(FAIL_BAD_REQUEST)
    cert = issue(csr, ca_key, ca_cert, state_dir)
    degenerate = cms.ContentInfo({"content_type": "signed_data", "content": cms.SignedData({
        "version": "v1", "digest_algorithms": [], "encap_content_info": {"content_type": "data"},
        "certificates": [asn1_x509.Certificate.load(cert.public_bytes(serialization.Encoding.DER))],
        "signer_infos": []})}).dump()
    payload = envelope(degenerate, requester, algorithm_name).dump()
    return signed_rep(ca_key, ca_cert, digest_name, answer_attrs + [("pki_status", "0")], payload)


class ScepHandler(stubhttp.Handler):

    ntlm_challenge = None   # per connection, as NTLM authenticates the connection

    def handle_request(self, method, path, headers, body):
        url = urllib.parse.urlparse(path)
        route = url.path.rstrip("/").lower()
        if route == "/certsrv/mscep_admin":
            return self.admin(method, headers)
        if route != "/certsrv/mscep/mscep.dll":
            return 404, {"Content-Type": "text/plain"}, "Not Found"
        params = urllib.parse.parse_qs(url.query)
        operation = params.get("operation", [""])[0]
        if operation == "GetCACaps":
            return 200, {"Content-Type": "text/plain"}, CAPS
        if operation == "GetCACert":
            _, ca_cert = load_ca(self.state_dir)
            return 200, {"Content-Type": "application/x-x509-ca-cert"}, ca_cert.public_bytes(
                serialization.Encoding.DER)
        if not operation and method == "GET":
            # NDES answers its own page to a plain GET (what a connection check or a browser sees)
            return 200, {"Content-Type": "text/html"}, ("<HTML><Head><Title>Network Device Enrollment Service"
                                                        "</Title></Head><Body>Network Device Enrollment Service "
                                                        "allows you to obtain certificates for routers or other "
                                                        "network devices using the Simple Certificate Enrollment "
                                                        "Protocol (SCEP).</Body></HTML>")
        if operation != "PKIOperation":
            return 400, {"Content-Type": "text/plain"}, "Bad Request: unknown operation"
        if method == "POST":
            message = body
        else:
            try:
                # a '+' of base64 that the client did not encode arrives as a space
                message = base64.b64decode(params.get("message", [""])[0].replace(" ", "+"), validate=False)
            except ValueError:
                return 400, {"Content-Type": "text/plain"}, "Bad Request: message is no base64"
        try:
            answer = pki_operation(message, self.state_dir, Challenges(self.state_dir))
        except ScepError as e:
            return 400, {"Content-Type": "text/plain"}, "Bad Request: %s" % e
        return 200, {"Content-Type": "application/x-pki-message"}, answer

    def admin(self, method, headers):
        if method != "GET":
            return 405, {"Allow": "GET", "Content-Type": "text/plain"}, "Method Not Allowed"
        unauthorized = 401, {"WWW-Authenticate": "NTLM", "Content-Type": "text/html"}, "<html>401 Unauthorized</html>"
        value = headers.get("Authorization") or ""
        if not value.startswith("NTLM "):
            return unauthorized
        try:
            message = base64.b64decode(value[5:].strip())
        except ValueError:
            return unauthorized
        kind = ntlm.message_type(message)
        if kind == 1:
            answer, self.ntlm_challenge = ntlm.challenge_message(DOMAIN, SERVER)
            return 401, {"WWW-Authenticate": "NTLM " + base64.b64encode(answer).decode(),
                         "Content-Type": "text/html"}, "<html>401 Unauthorized</html>"
        if kind != 3 or self.ntlm_challenge is None:
            return unauthorized
        accounts = {}
        for line in stubhttp.read_lines(self.state_dir, "accounts"):
            name, _, password = line.partition(" ")
            accounts[name] = password
        account = ntlm.authenticate(message, self.ntlm_challenge, accounts)
        self.ntlm_challenge = None
        if account is None:
            return unauthorized
        return 200, {"Content-Type": "text/html; charset=utf-16"}, admin_page(Challenges(self.state_dir).issue(account))


if __name__ == "__main__":
    args = stubhttp.parse_args("SCEP CA and NDES challenge page stand-in", 19448)
    load_ca(args.state)
    stubhttp.serve(ScepHandler, args)
