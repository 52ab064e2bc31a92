#!/usr/bin/python3
# Stands in for the maker's APNs CSR-signing service (config.core.dalvavioApnsCsrSigningUrl), which
# server/commons/apns/ApnsService.sendCsr calls for the APNs wizard's "create with PEM from Apple": it signs a
# customer's certificate request as the MDM vendor, so that Apple's push certificates portal takes it.
#   POST /sign   body: the PEM certificate request (Content-Type text/plain) -> 200 text/plain: the push certificate
#                request that the admin downloads as apple.csr, the base64 of a plist with PushCertRequestCSR
#                (base64 of the request's DER), PushCertCertificateChain (the vendor certificate, PEM) and
#                PushCertSignature (base64 of the SHA256withRSA signature of that DER with the vendor key);
#                400 for a body that is no certificate request or whose signature does not verify
# The vendor key and certificate are made once in <state>/vendor.key and vendor.pem.
# Every request is recorded in <state>/requests.jsonl.
import base64
import datetime
import os
import plistlib
import sys
import urllib.parse

from cryptography import x509
from cryptography.hazmat.primitives import hashes, serialization
from cryptography.hazmat.primitives.asymmetric import padding, rsa
from cryptography.x509.oid import NameOID

sys.path.insert(0, os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "webstub"))
import webstub  # noqa: E402

TEXT = {"Content-Type": "text/plain; charset=UTF-8"}


class ApnsCsrService(webstub.Service):

    def __init__(self, state_dir):
        super().__init__(state_dir)
        key_file, cert_file = os.path.join(state_dir, "vendor.key"), os.path.join(state_dir, "vendor.pem")
        if not os.path.exists(cert_file):
            key = rsa.generate_private_key(public_exponent=65537, key_size=2048)
            name = x509.Name([x509.NameAttribute(NameOID.COMMON_NAME, "MDM Vendor: SMC test vendor")])
            now = datetime.datetime.now(datetime.timezone.utc)
            cert = x509.CertificateBuilder().subject_name(name).issuer_name(name).public_key(key.public_key()) \
                .serial_number(x509.random_serial_number()).not_valid_before(now) \
                .not_valid_after(now + datetime.timedelta(days=3650)).sign(key, hashes.SHA256())
            with open(key_file, "wb") as f:
                f.write(key.private_bytes(serialization.Encoding.PEM, serialization.PrivateFormat.PKCS8,
                                          serialization.NoEncryption()))
            with open(cert_file, "wb") as f:
                f.write(cert.public_bytes(serialization.Encoding.PEM))
        with open(key_file, "rb") as f:
            self.key = serialization.load_pem_private_key(f.read(), None)
        with open(cert_file, "rb") as f:
            self.chain = f.read().decode()

    def handle(self, method, path, headers, body):
        if method != "POST" or urllib.parse.urlsplit(path).path.rstrip("/") != "/sign":
            return 404, TEXT, "Not Found"
        try:
            csr = x509.load_pem_x509_csr(body)
        except ValueError:
            return 400, TEXT, "not a PEM certificate request"
        if not csr.is_signature_valid:
            return 400, TEXT, "the certificate request's signature does not verify"
        der = csr.public_bytes(serialization.Encoding.DER)
        signature = self.key.sign(der, padding.PKCS1v15(), hashes.SHA256())
        request = plistlib.dumps({"PushCertRequestCSR": base64.b64encode(der).decode(),
                                  "PushCertCertificateChain": self.chain,
                                  "PushCertSignature": base64.b64encode(signature).decode()})
        return 200, TEXT, base64.b64encode(request).decode()


if __name__ == "__main__":
    webstub.serve_service(ApnsCsrService, webstub.parse_args("maker's APNs CSR-signing service stand-in", 19468))
