# Server side of NTLM HTTP authentication ([MS-NLMP]) for the SCEP CA stand-in's challenge page: the
# CHALLENGE message answering a client's NEGOTIATE, and the check of the client's AUTHENTICATE message
# (NTLMv2 response, as Apache HttpClient's NTCredentials send when the challenge carries target info).
# MD4 is written out here because OpenSSL 3 no longer offers it to hashlib.
import hashlib
import hmac
import os
import struct

SIGNATURE = b"NTLMSSP\0"
FLAGS = (0x00000001      # NEGOTIATE_UNICODE
         | 0x00000004    # REQUEST_TARGET
         | 0x00000200    # NEGOTIATE_NTLM
         | 0x00008000    # NEGOTIATE_ALWAYS_SIGN
         | 0x00010000    # TARGET_TYPE_DOMAIN
         | 0x00080000    # NEGOTIATE_EXTENDED_SESSIONSECURITY
         | 0x00800000    # NEGOTIATE_TARGET_INFO
         | 0x20000000    # NEGOTIATE_128
         | 0x80000000)   # NEGOTIATE_56


def md4(data):
    def f(x, y, z): return (x & y) | (~x & z)
    def g(x, y, z): return (x & y) | (x & z) | (y & z)
    def h(x, y, z): return x ^ y ^ z
    def rotl(v, s): return ((v << s) | (v >> (32 - s))) & 0xFFFFFFFF
    message = data + b"\x80" + b"\0" * ((55 - len(data)) % 64) + struct.pack("<Q", len(data) * 8)
    state = [0x67452301, 0xEFCDAB89, 0x98BADCFE, 0x10325476]
    for offset in range(0, len(message), 64):
        x = struct.unpack("<16I", message[offset:offset + 64])
        a, b, c, d = state
        for i in range(16):
            k, s = i, (3, 7, 11, 19)[i % 4]
            a, b, c, d = d, rotl((a + f(b, c, d) + x[k]) & 0xFFFFFFFF, s), b, c
        for i in range(16):
            k, s = (i % 4) * 4 + i // 4, (3, 5, 9, 13)[i % 4]
            a, b, c, d = d, rotl((a + g(b, c, d) + x[k] + 0x5A827999) & 0xFFFFFFFF, s), b, c
        for i in range(16):
            k, s = (0, 8, 4, 12, 2, 10, 6, 14, 1, 9, 5, 13, 3, 11, 7, 15)[i], (3, 9, 11, 15)[i % 4]
            a, b, c, d = d, rotl((a + h(b, c, d) + x[k] + 0x6ED9EBA1) & 0xFFFFFFFF, s), b, c
        state = [(v + n) & 0xFFFFFFFF for v, n in zip(state, (a, b, c, d))]
    return struct.pack("<4I", *state)


def _field(message, offset):
    length, _, start = struct.unpack_from("<HHI", message, offset)
    return message[start:start + length]


def message_type(message):
    if len(message) < 12 or not message.startswith(SIGNATURE):
        return None
    return struct.unpack_from("<I", message, 8)[0]


def challenge_message(domain, server):
    """(CHALLENGE message, server challenge) for a NEGOTIATE."""
    server_challenge = os.urandom(8)
    target = domain.upper().encode("utf-16-le")

    def av(av_id, value):
        data = value.encode("utf-16-le")
        return struct.pack("<HH", av_id, len(data)) + data

    info = av(2, domain.upper()) + av(1, server.upper()) + av(4, domain.lower()) + av(3, server.lower()) \
        + struct.pack("<HH", 0, 0)
    header = 48
    message = SIGNATURE + struct.pack("<I", 2) + struct.pack("<HHI", len(target), len(target), header) \
        + struct.pack("<I", FLAGS) + server_challenge + b"\0" * 8 \
        + struct.pack("<HHI", len(info), len(info), header + len(target)) + target + info
    return message, server_challenge


def authenticate(message, server_challenge, accounts):
    """The account ("DOMAIN\\user" as listed) whose password the AUTHENTICATE message proves, else None.
    accounts maps "domain\\user" (lower case) or "user" to the password."""
    if message_type(message) != 3:
        return None
    nt_response = _field(message, 20)
    domain = _field(message, 28).decode("utf-16-le")
    user = _field(message, 36).decode("utf-16-le")
    if len(nt_response) <= 24:
        return None            # NTLMv1 responses are refused, as by a server with LmCompatibilityLevel 5
    proof, blob = nt_response[:16], nt_response[16:]
    for name, password in accounts.items():
        known_domain, _, known_user = name.rpartition("\\")
        if known_user.lower() != user.lower() or (known_domain and domain and known_domain.lower() != domain.lower()):
            continue
        nt_hash = md4(password.encode("utf-16-le"))
        for used_domain in {domain, domain.upper(), known_domain, known_domain.upper()}:
            key = hmac.new(nt_hash, (user.upper() + used_domain).encode("utf-16-le"), hashlib.md5).digest()
            if hmac.compare_digest(hmac.new(key, server_challenge + blob, hashlib.md5).digest(), proof):
                return name
    return None
