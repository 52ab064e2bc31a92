# WBXML 1.3 coding of Exchange ActiveSync bodies ([MS-ASWBXML]) for the Exchange stand-in: the code
# pages of the commands it serves (AirSync, Email, FolderHierarchy, Ping, Provision, Settings). A tag of
# another page or token decodes as "P<page>:0x<token>" and encodes back to the same token.
PAGES = {
    0: ("AirSync", ["Sync", "Responses", "Add", "Change", "Delete", "Fetch", "SyncKey", "ClientId", "ServerId",
                    "Status", "Collection", "Class", None, "CollectionId", "GetChanges", "MoreAvailable",
                    "WindowSize", "Commands", "Options", "FilterType", None, None, "Conflict", "Collections",
                    "ApplicationData", "DeletesAsMoves", None, "Supported", "SoftDelete", "MIMESupport",
                    "MIMETruncation", "Wait", "Limit", "Partial", "ConversationMode", "MaxItems",
                    "HeartbeatInterval"]),
    2: ("Email", ["Attachment", "Attachments", "AttName", "AttSize", "Att0Id", "AttMethod", "AttRemoved", "Body",
                  "BodySize", "BodyTruncated", "DateReceived", "DisplayName", "DisplayTo", "Importance",
                  "MessageClass", "Subject", "Read", "To", "Cc", "From", "ReplyTo"]),
    7: ("FolderHierarchy", [None, None, "DisplayName", "ServerId", "ParentId", "Type", None, "Status", None,
                            "Changes", "Add", "Delete", "Update", "SyncKey", "FolderCreate", "FolderDelete",
                            "FolderUpdate", "FolderSync", "Count"]),
    13: ("Ping", ["Ping", "AutdState", "Status", "HeartbeatInterval", "Folders", "Folder", "Id", "Class",
                  "MaxFolders"]),
    14: ("Provision", ["Provision", "Policies", "Policy", "PolicyType", "PolicyKey", "Data", "Status",
                       "RemoteWipe", "EASProvisionDoc", "DevicePasswordEnabled",
                       "AlphanumericDevicePasswordRequired", "RequireStorageCardEncryption",
                       "PasswordRecoveryEnabled", None, "AttachmentsEnabled", "MinDevicePasswordLength",
                       "MaxInactivityTimeDeviceLock", "MaxDevicePasswordFailedAttempts"]),
    18: ("Settings", ["Settings", "Status", "Get", "Set", "Oof", "OofState", "StartTime", "EndTime",
                      "OofMessage", "AppliesToInternal", "AppliesToExternalKnown", "AppliesToExternalUnknown",
                      "Enabled", "ReplyMessage", "BodyType", "DevicePassword", "Password", "DeviceInformation",
                      "Model", "IMEI", "FriendlyName", "OS", "OSLanguage", "PhoneNumber", "UserInformation",
                      "EmailAddresses", "SMTPAddress", "UserAgent", "EnableOutboundSMS", "MobileOperator"]),
}
TOKENS = {}     # (page name, tag) -> (page, token)
NAMES = {}      # (page, token) -> (page name, tag)
for _page, (_name, _tags) in PAGES.items():
    for _index, _tag in enumerate(_tags):
        if _tag:
            TOKENS[(_name, _tag)] = (_page, 0x05 + _index)
            NAMES[(_page, 0x05 + _index)] = (_name, _tag)
PAGE_NUMBERS = {name: page for page, (name, _) in PAGES.items()}

SWITCH_PAGE, END, STR_I, OPAQUE = 0x00, 0x01, 0x03, 0xC3


class Node:
    """An element: its code page name, tag, children and its text (str) or opaque data (bytes)."""

    def __init__(self, page, tag, children=None, value=None):
        self.page, self.tag, self.children, self.value = page, tag, list(children or []), value

    def find(self, tag):
        return next((c for c in self.children if c.tag == tag), None)

    def find_all(self, tag):
        return [c for c in self.children if c.tag == tag]

    def text(self, tag, default=None):
        child = self.find(tag)
        if child is None or child.value is None:
            return default
        return child.value.decode("utf-8", "replace") if isinstance(child.value, bytes) else child.value

    def to_json(self):
        value = self.value.hex() if isinstance(self.value, bytes) else self.value
        return {"page": self.page, "tag": self.tag, "value": value, "opaque": isinstance(self.value, bytes),
                "children": [c.to_json() for c in self.children]}

    @staticmethod
    def from_json(data):
        value = bytes.fromhex(data["value"]) if data.get("opaque") else data.get("value")
        return Node(data["page"], data["tag"], [Node.from_json(c) for c in data.get("children", [])], value)


def E(page, tag, *children, value=None):
    if len(children) == 1 and isinstance(children[0], (str, bytes, int)):
        return Node(page, tag, [], str(children[0]) if isinstance(children[0], int) else children[0])
    return Node(page, tag, [c for c in children if c is not None], value)


def _mb_uint(data, pos):
    value = 0
    while True:
        byte = data[pos]
        pos += 1
        value = (value << 7) | (byte & 0x7F)
        if not byte & 0x80:
            return value, pos


def _encode_mb_uint(value):
    out = [value & 0x7F]
    value >>= 7
    while value:
        out.insert(0, 0x80 | (value & 0x7F))
        value >>= 7
    return bytes(out)


def decode(data):
    """The root Node of a WBXML document; ValueError when it is none."""
    if len(data) < 4:
        raise ValueError("WBXML document too short")
    pos = 1
    _, pos = _mb_uint(data, pos)          # public id
    charset, pos = _mb_uint(data, pos)
    if charset != 0x6A:
        raise ValueError("charset %d is not UTF-8" % charset)
    strtbl, pos = _mb_uint(data, pos)
    pos += strtbl
    page = 0
    stack, root = [], None
    while pos < len(data):
        token = data[pos]
        pos += 1
        if token == SWITCH_PAGE:
            page = data[pos]
            pos += 1
        elif token == END:
            if not stack:
                raise ValueError("END without open element")
            stack.pop()
        elif token == STR_I:
            end = data.index(b"\0", pos)
            stack[-1].value = data[pos:end].decode("utf-8")
            pos = end + 1
        elif token == OPAQUE:
            length, pos = _mb_uint(data, pos)
            stack[-1].value = data[pos:pos + length]
            pos += length
        else:
            if token & 0x80:
                raise ValueError("attributes are not used by ActiveSync")
            name = NAMES.get((page, token & 0x3F), (PAGES.get(page, ("P%d" % page,))[0], "0x%02X" % (token & 0x3F)))
            node = Node(name[0], name[1])
            if stack:
                stack[-1].children.append(node)
            elif root is None:
                root = node
            else:
                raise ValueError("more than one root element")
            if token & 0x40:
                stack.append(node)
    if root is None or stack:
        raise ValueError("WBXML document is incomplete")
    return root


def _token(node):
    if (node.page, node.tag) in TOKENS:
        return TOKENS[(node.page, node.tag)]
    page = PAGE_NUMBERS.get(node.page, int(node.page[1:]) if node.page.startswith("P") else None)
    return page, int(node.tag, 16)


def encode(root):
    out = bytearray(b"\x03\x01\x6a\x00")
    page = [0]

    def put(node):
        number, token = _token(node)
        if number != page[0]:
            out.extend((SWITCH_PAGE, number))
            page[0] = number
        has_content = bool(node.children) or node.value is not None
        out.append(token | (0x40 if has_content else 0))
        if isinstance(node.value, bytes):
            out.append(OPAQUE)
            out.extend(_encode_mb_uint(len(node.value)))
            out.extend(node.value)
        elif node.value is not None:
            out.append(STR_I)
            out.extend(node.value.encode("utf-8") + b"\0")
        for child in node.children:
            put(child)
        if has_content:
            out.append(END)

    put(root)
    return bytes(out)

