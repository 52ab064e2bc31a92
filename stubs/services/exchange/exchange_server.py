#!/usr/bin/python3
# Stands in for the customer's Exchange server behind the program's two proxies:
# - Exchange ActiveSync at <config.eas.exchangeUrl> (path /Microsoft-Server-ActiveSync), to which
#   easproxy/easproxyservlet/ProxyServlet forwards the device's request (method, query, headers, body):
#   OPTIONS answers the protocol versions and commands; POST ?Cmd=<command>&User=&DeviceId=&DeviceType=
#   (or the base64 query of [MS-ASHTTP]) with a WBXML body serves Provision, FolderSync, Sync, Ping,
#   and Settings on a mailbox kept in the state folder, as Exchange does: 401 without
#   valid Basic credentials, 449 for a device that has not acknowledged the policy (protocol 12.0 and
#   up), 400 for a body that is no WBXML, 501 for the other commands, status codes of [MS-ASCMD] in the answer (e.g. 9 for an
#   unknown FolderSync key, 3 for an unknown Sync key).
# - Exchange Web Services at <scheme>://<host of config.eas.exchangeUrl><config.eas.ewsUri> (path
#   /EWS/Exchange.asmx), to which server/ewsproxy/EasEwsProxyServlet forwards the device's SOAP POST:
#   GetFolder, FindFolder, SyncFolderHierarchy, FindItem, GetItem and ResolveNames on the same
#   mailbox; other operations get the SOAP fault ErrorInvalidOperation, a body that is no SOAP 400.
# State folder: users ("<user> <password>" a line: the mailboxes), mailboxes/<user>.json (folders and
# items; items are added by Sync Add of a device or by hand), devices/<user>_<device>.json (sync keys,
# policy key, the items each collection has sent). Every request is recorded in <state>/requests.jsonl.
import base64
import json
import os
import secrets
import sys
import threading
import time
import urllib.parse
import uuid

sys.path.insert(0, os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "common"))
sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
import ews  # noqa: E402
import stubhttp  # noqa: E402
import wbxml  # noqa: E402
from wbxml import E  # noqa: E402

PROTOCOL_VERSIONS = ["2.5", "12.0", "12.1", "14.0", "14.1"]
COMMANDS = ["Sync", "SendMail", "SmartForward", "SmartReply", "GetAttachment", "GetHierarchy", "CreateCollection",
            "DeleteCollection", "MoveCollection", "FolderSync", "FolderCreate", "FolderDelete", "FolderUpdate",
            "MoveItems", "GetItemEstimate", "MeetingResponse", "Search", "Settings", "Ping", "ItemOperations",
            "Provision", "ResolveRecipients", "ValidateCert"]
SERVED = {"Provision", "FolderSync", "Sync", "Ping", "Settings"}
# the default folders of a new mailbox: server id, parent, name, [MS-ASCMD] folder type, class
DEFAULT_FOLDERS = [("1", "0", "Inbox", 2, "Email"), ("2", "0", "Drafts", 3, "Email"),
                   ("3", "0", "Deleted Items", 4, "Email"), ("4", "0", "Sent Items", 5, "Email"),
                   ("5", "0", "Outbox", 6, "Email"), ("6", "0", "Calendar", 8, "Calendar"),
                   ("7", "0", "Contacts", 9, "Contacts"), ("8", "0", "Tasks", 7, "Tasks"),
                   ("9", "0", "Notes", 10, "Notes")]
POLICY_TYPES = {"MS-EAS-Provisioning-WBXML", "MS-WAP-Provisioning-XML"}
LOCK = threading.RLock()
WBXML_TYPE = "application/vnd.ms-sync.wbxml"


def state_path(state_dir, *parts):
    path = os.path.join(state_dir, *parts)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    return path


def load(path, default):
    try:
        with open(path, encoding="utf-8") as f:
            return json.load(f)
    except FileNotFoundError:
        return default


def save(path, data):
    with open(path + ".tmp", "w", encoding="utf-8") as f:
        json.dump(data, f, indent=1)
    os.replace(path + ".tmp", path)


def safe(name):
    return "".join(c if c.isalnum() or c in "-_.@" else "_" for c in name)


class Mailbox:
    """A user's folders and items, in <state>/mailboxes/<user>.json."""

    def __init__(self, state_dir, user):
        self.path = state_path(state_dir, "mailboxes", safe(user) + ".json")
        self.data = load(self.path, None)
        if self.data is None:
            self.data = {"folders": [{"id": i, "parent": p, "name": n, "type": t, "class": c}
                                     for i, p, n, t, c in DEFAULT_FOLDERS],
                         "items": {}, "next_item": 1}
            self.save()

    def save(self):
        save(self.path, self.data)

    def folder(self, folder_id):
        return next((f for f in self.data["folders"] if f["id"] == folder_id), None)

    def items(self, folder_id):
        return self.data["items"].setdefault(folder_id, {})

    def add_item(self, folder_id, application_data):
        item_id = "%s:%d" % (folder_id, self.data["next_item"])
        self.data["next_item"] += 1
        self.items(folder_id)[item_id] = application_data
        return item_id


class Device:
    """What one device of a user has synchronised, in <state>/devices/<user>_<device>.json."""

    def __init__(self, state_dir, user, device_id):
        self.path = state_path(state_dir, "devices", safe(user) + "_" + safe(device_id) + ".json")
        self.data = load(self.path, {"folder_sync_key": None, "folders_sent": [], "policy_key": None,
                                     "pending_policy_key": None, "collections": {}})

    def save(self):
        save(self.path, self.data)


def new_sync_key():
    return "{%s}%d" % (uuid.uuid4(), int(time.time()))


def basic_user(headers, state_dir):
    """The mailbox user of valid Basic credentials ("DOMAIN\\user" counts as user), else None."""
    value = headers.get("Authorization") or ""
    if not value.startswith("Basic "):
        return None
    try:
        user, password = base64.b64decode(value[6:].strip()).decode("utf-8").split(":", 1)
    except (ValueError, UnicodeDecodeError):
        return None
    user = user.split("\\")[-1]
    for line in stubhttp.read_lines(state_dir, "users"):
        known, _, secret = line.partition(" ")
        if known.lower() == user.lower() and secret == password:
            return known
    return None


def parse_query(query):
    """Command, device id, device type and policy key of a plain or base64 ActiveSync query."""
    params = urllib.parse.parse_qs(query, keep_blank_values=True)
    if "Cmd" in params:
        return {"cmd": params["Cmd"][0], "device": params.get("DeviceId", [""])[0],
                "type": params.get("DeviceType", [""])[0], "policy_key": None, "version": None}
    if not query:
        return {}
    raw = base64.b64decode(urllib.parse.unquote(query) + "=" * (-len(urllib.parse.unquote(query)) % 4))
    # [MS-ASHTTP] 2.2.1.1.1.1: version, command code, locale, device id, policy key, device type, params
    commands = {0: "Sync", 1: "SendMail", 2: "SmartForward", 3: "SmartReply", 4: "GetAttachment", 9: "FolderSync",
                10: "FolderCreate", 11: "FolderDelete", 12: "FolderUpdate", 13: "MoveItems", 14: "GetItemEstimate",
                15: "MeetingResponse", 16: "Search", 17: "Settings", 18: "Ping", 19: "ItemOperations",
                20: "Provision", 21: "ResolveRecipients", 22: "ValidateCert"}
    version = "%d.%d" % (raw[0] // 10, raw[0] % 10)
    pos = 4
    device = raw[pos + 1:pos + 1 + raw[pos]]
    pos += 1 + raw[pos]
    policy_key = None
    if raw[pos] == 4:
        policy_key = str(int.from_bytes(raw[pos + 1:pos + 5], "little"))
    pos += 1 + raw[pos]
    device_type = raw[pos + 1:pos + 1 + raw[pos]].decode("ascii", "replace")
    return {"cmd": commands.get(raw[1], "Unknown%d" % raw[1]), "device": device.hex().upper(), "type": device_type,
            "policy_key": policy_key, "version": version}


def wbxml_answer(root):
    return 200, {"Content-Type": WBXML_TYPE, "MS-Server-ActiveSync": "14.1"}, wbxml.encode(root)


class ActiveSync:
    """The commands of one request on a user's mailbox from one device."""

    def __init__(self, state_dir, user, device_id, version):
        self.mailbox = Mailbox(state_dir, user)
        self.device = Device(state_dir, user, device_id)
        self.version = version

    def provision(self, request):
        policies = request.find("Policies")
        policy = policies.find("Policy") if policies is not None else None
        remote_wipe = request.find("RemoteWipe")
        if remote_wipe is not None:
            return E("Provision", "Provision", E("Provision", "Status", "1"), E("Provision", "RemoteWipe", E(
                "Provision", "Status", "1")))
        if policy is None:
            return E("Provision", "Provision", E("Provision", "Status", "2"))
        policy_type = policy.text("PolicyType")
        if policy_type not in POLICY_TYPES:
            return E("Provision", "Provision", E("Provision", "Status", "1"), E("Provision", "Policies", E(
                "Provision", "Policy", E("Provision", "PolicyType", policy_type or ""), E("Provision", "Status", "3"))))
        acknowledged = policy.text("PolicyKey")
        if acknowledged is None:
            # phase 1: the policy and a temporary key
            key = str(secrets.randbelow(2 ** 31 - 2) + 1)
            self.device.data["pending_policy_key"] = key
            self.device.save()
            document = E("Provision", "EASProvisionDoc", E("Provision", "DevicePasswordEnabled", "1"),
                         E("Provision", "AlphanumericDevicePasswordRequired", "0"),
                         E("Provision", "PasswordRecoveryEnabled", "0"), E("Provision", "AttachmentsEnabled", "1"),
                         E("Provision", "MinDevicePasswordLength", "4"),
                         E("Provision", "MaxInactivityTimeDeviceLock", "900"),
                         E("Provision", "MaxDevicePasswordFailedAttempts", "8"))
            return E("Provision", "Provision", E("Provision", "Status", "1"), E("Provision", "Policies", E(
                "Provision", "Policy", E("Provision", "PolicyType", policy_type), E("Provision", "Status", "1"),
                E("Provision", "PolicyKey", key), E("Provision", "Data", document))))
        # phase 2: the device acknowledges the temporary key and gets the final one
        if acknowledged != self.device.data.get("pending_policy_key"):
            return E("Provision", "Provision", E("Provision", "Status", "1"), E("Provision", "Policies", E(
                "Provision", "Policy", E("Provision", "PolicyType", policy_type), E("Provision", "Status", "5"))))
        key = str(secrets.randbelow(2 ** 31 - 2) + 1)
        self.device.data.update(policy_key=key, pending_policy_key=None)
        self.device.save()
        return E("Provision", "Provision", E("Provision", "Status", "1"), E("Provision", "Policies", E(
            "Provision", "Policy", E("Provision", "PolicyType", policy_type), E("Provision", "Status", "1"),
            E("Provision", "PolicyKey", key))))

    def folder_sync(self, request):
        key = request.text("SyncKey")
        if key is None:
            return E("FolderHierarchy", "FolderSync", E("FolderHierarchy", "Status", "10"))
        if key != "0" and key != self.device.data["folder_sync_key"]:
            return E("FolderHierarchy", "FolderSync", E("FolderHierarchy", "Status", "9"))
        sent = set() if key == "0" else set(self.device.data["folders_sent"])
        folders = self.mailbox.data["folders"]
        adds = [f for f in folders if f["id"] not in sent]
        deletes = sorted(sent - {f["id"] for f in folders})
        new_key = new_sync_key()
        self.device.data.update(folder_sync_key=new_key, folders_sent=[f["id"] for f in folders])
        if key == "0":
            self.device.data["collections"] = {}
        self.device.save()
        changes = [E("FolderHierarchy", "Count", str(len(adds) + len(deletes)))]
        changes += [E("FolderHierarchy", "Add", E("FolderHierarchy", "ServerId", f["id"]),
                      E("FolderHierarchy", "ParentId", f["parent"]), E("FolderHierarchy", "DisplayName", f["name"]),
                      E("FolderHierarchy", "Type", str(f["type"]))) for f in adds]
        changes += [E("FolderHierarchy", "Delete", E("FolderHierarchy", "ServerId", i)) for i in deletes]
        return E("FolderHierarchy", "FolderSync", E("FolderHierarchy", "Status", "1"),
                 E("FolderHierarchy", "SyncKey", new_key), E("FolderHierarchy", "Changes", *changes))

    def sync_collection(self, collection):
        folder_id = collection.text("CollectionId")
        key = collection.text("SyncKey")
        folder = self.mailbox.folder(folder_id) if folder_id else None
        head = [E("AirSync", "Class", folder["class"])] if folder and self.version < (12, 1) else []
        if folder is None:
            return E("AirSync", "Collection", *head, E("AirSync", "SyncKey", key or "0"),
                     E("AirSync", "CollectionId", folder_id or ""), E("AirSync", "Status", "8"))
        state = self.device.data["collections"].get(folder_id)
        if key != "0" and (state is None or state["key"] != key):
            return E("AirSync", "Collection", *head, E("AirSync", "SyncKey", "0"),
                     E("AirSync", "CollectionId", folder_id), E("AirSync", "Status", "3"))
        if key == "0":
            state = {"key": None, "sent": []}
        items = self.mailbox.items(folder_id)
        responses = []
        commands = collection.find("Commands")
        for command in (commands.children if commands is not None else []) if key != "0" else []:
            if command.tag == "Add":
                data = command.find("ApplicationData")
                item_id = self.mailbox.add_item(folder_id, data.to_json() if data is not None else None)
                state["sent"].append(item_id)
                responses.append(E("AirSync", "Add", E("AirSync", "ClientId", command.text("ClientId", "")),
                                   E("AirSync", "ServerId", item_id), E("AirSync", "Status", "1")))
            elif command.tag in ("Change", "Delete", "Fetch"):
                item_id = command.text("ServerId", "")
                if item_id not in items:
                    responses.append(E("AirSync", command.tag, E("AirSync", "ServerId", item_id),
                                       E("AirSync", "Status", "8")))
                elif command.tag == "Change":
                    data = command.find("ApplicationData")
                    items[item_id] = data.to_json() if data is not None else items[item_id]
                elif command.tag == "Delete":
                    del items[item_id]
                    state["sent"] = [i for i in state["sent"] if i != item_id]
                else:
                    responses.append(E("AirSync", "Fetch", E("AirSync", "ServerId", item_id),
                                       E("AirSync", "Status", "1"), self.application_data(items[item_id])))
        changes = []
        get_changes = collection.find("GetChanges")
        if key != "0" and (get_changes is None or get_changes.value != "0"):
            window = int(collection.text("WindowSize", "100") or 100)
            sent = set(state["sent"])
            for item_id in sorted(set(items) - sent)[:window]:
                changes.append(E("AirSync", "Add", E("AirSync", "ServerId", item_id),
                                 self.application_data(items[item_id])))
                state["sent"].append(item_id)
            for item_id in sorted(sent - set(items)):
                changes.append(E("AirSync", "Delete", E("AirSync", "ServerId", item_id)))
                state["sent"].remove(item_id)
            more = len(set(items) - set(state["sent"])) > 0
        else:
            more = False
        state["key"] = new_sync_key()
        self.device.data["collections"][folder_id] = state
        return E("AirSync", "Collection", *head, E("AirSync", "SyncKey", state["key"]),
                 E("AirSync", "CollectionId", folder_id), E("AirSync", "Status", "1"),
                 E("AirSync", "MoreAvailable") if more else None,
                 E("AirSync", "Responses", *responses) if responses else None,
                 E("AirSync", "Commands", *changes) if changes else None)

    @staticmethod
    def application_data(stored):
        if stored is None:
            return E("AirSync", "ApplicationData")
        return wbxml.Node.from_json(stored)

    def sync(self, request):
        collections = request.find("Collections") if request is not None else None
        if collections is None or not collections.find_all("Collection"):
            # an empty Sync asks to repeat the last one; the stand-in keeps none, as after a restart
            return E("AirSync", "Sync", E("AirSync", "Status", "13"))
        if self.device.data["folder_sync_key"] is None:
            return E("AirSync", "Sync", E("AirSync", "Status", "12"))
        answers = [self.sync_collection(c) for c in collections.find_all("Collection")]
        self.mailbox.save()
        self.device.save()
        return E("AirSync", "Sync", E("AirSync", "Collections", *answers))

    def ping(self, request):
        folders = request.find("Folders") if request is not None else None
        ids = [f.text("Id") for f in folders.find_all("Folder")] if folders is not None else []
        heartbeat = request.text("HeartbeatInterval") if request is not None else None
        if heartbeat is not None and not 60 <= int(heartbeat) <= 3540:
            return E("Ping", "Ping", E("Ping", "Status", "5"), E("Ping", "HeartbeatInterval",
                                                                  "60" if int(heartbeat) < 60 else "3540"))
        if not ids:
            return E("Ping", "Ping", E("Ping", "Status", "3"))
        if any(self.mailbox.folder(i) is None for i in ids) or self.device.data["folder_sync_key"] is None:
            return E("Ping", "Ping", E("Ping", "Status", "7"))
        changed = []
        for folder_id in ids:
            state = self.device.data["collections"].get(folder_id)
            sent = set(state["sent"]) if state else set()
            if state and set(self.mailbox.items(folder_id)) != sent:
                changed.append(folder_id)
        if changed:
            return E("Ping", "Ping", E("Ping", "Status", "2"),
                     E("Ping", "Folders", *[E("Ping", "Folder", i) for i in changed]))
        # no change: the heartbeat would expire without one, which the stand-in answers at once
        return E("Ping", "Ping", E("Ping", "Status", "1"))

    def settings(self, request, user):
        answer = [E("Settings", "Status", "1")]
        if request.find("DeviceInformation") is not None:
            answer.append(E("Settings", "DeviceInformation", E("Settings", "Status", "1")))
        info = request.find("UserInformation")
        if info is not None and info.find("Get") is not None:
            answer.append(E("Settings", "UserInformation", E("Settings", "Status", "1"), E(
                "Settings", "Get", E("Settings", "EmailAddresses", E("Settings", "SMTPAddress", user + "@smc.test")))))
        return E("Settings", "Settings", *answer)


class ExchangeHandler(stubhttp.Handler):

    do_OPTIONS = stubhttp.Handler._dispatch

    def handle_request(self, method, path, headers, body):
        url = urllib.parse.urlparse(path)
        route = url.path.rstrip("/").lower()
        if route == "/microsoft-server-activesync":
            return self.activesync(method, url.query, headers, body)
        if route == "/ews/exchange.asmx":
            return self.ews(method, headers, body)
        return 404, {"Content-Type": "text/plain"}, "Not Found"

    def activesync(self, method, query, headers, body):
        user = basic_user(headers, self.state_dir)
        if user is None:
            return 401, {"WWW-Authenticate": 'Basic realm="smc.test"', "Content-Type": "text/plain"}, "Unauthorized"
        if method == "OPTIONS":
            return 200, {"Allow": "OPTIONS,POST", "MS-Server-ActiveSync": "14.1",
                         "MS-ASProtocolVersions": ",".join(PROTOCOL_VERSIONS),
                         "MS-ASProtocolCommands": ",".join(COMMANDS), "Public": "OPTIONS,POST"}, b""
        if method != "POST":
            return 405, {"Allow": "OPTIONS,POST", "Content-Type": "text/plain"}, "Method Not Allowed"
        try:
            request = parse_query(query)
        except (ValueError, IndexError):
            return 400, {"Content-Type": "text/plain"}, "Bad Request: query is invalid"
        if not request.get("cmd") or not request.get("device"):
            return 400, {"Content-Type": "text/plain"}, "Bad Request: Cmd and DeviceId are required"
        version = request.get("version") or headers.get("MS-ASProtocolVersion") or ""
        if version not in PROTOCOL_VERSIONS:
            return 400, {"Content-Type": "text/plain"}, "Bad Request: MS-ASProtocolVersion is missing or unsupported"
        command = request["cmd"]
        if command not in COMMANDS:
            return 400, {"Content-Type": "text/plain"}, "Bad Request: unknown command"
        if command not in SERVED:
            return 501, {"Content-Type": "text/plain"}, "Not Implemented by the stand-in: " + command
        root = None
        if body:
            try:
                root = wbxml.decode(body)
            except (ValueError, IndexError, UnicodeDecodeError) as e:
                return 400, {"Content-Type": "text/plain"}, "Bad Request: body is no WBXML (%s)" % e
        elif command not in ("Sync", "Ping"):
            return 400, {"Content-Type": "text/plain"}, "Bad Request: %s needs a body" % command
        with LOCK:
            session = ActiveSync(self.state_dir, user, request["device"], tuple(int(p) for p in version.split(".")))
            policy_key = request.get("policy_key") or headers.get("X-MS-PolicyKey")
            if command != "Provision" and version != "2.5" \
                    and (not policy_key or policy_key != session.device.data.get("policy_key")):
                return 449, {"Content-Type": "text/plain", "MS-Server-ActiveSync": "14.1"}, "Retry after Provision"
            expected = {"Provision": "Provision", "FolderSync": "FolderSync", "Sync": "Sync", "Ping": "Ping",
                        "Settings": "Settings"}.get(command)
            if root is not None and expected and root.tag != expected:
                return 400, {"Content-Type": "text/plain"}, "Bad Request: %s body for %s" % (root.tag, command)
            if command == "Provision":
                return wbxml_answer(session.provision(root))
            if command == "FolderSync":
                return wbxml_answer(session.folder_sync(root))
            if command == "Sync":
                return wbxml_answer(session.sync(root))
            if command == "Ping":
                return wbxml_answer(session.ping(root))
            if command == "Settings":
                return wbxml_answer(session.settings(root, user))
            return 501, {"Content-Type": "text/plain"}, "Not Implemented by the stand-in: " + command

    def ews(self, method, headers, body):
        user = basic_user(headers, self.state_dir)
        if user is None:
            return 401, {"WWW-Authenticate": 'Basic realm="smc.test"', "Content-Type": "text/plain"}, "Unauthorized"
        if method != "POST":
            return 405, {"Allow": "POST", "Content-Type": "text/plain"}, "Method Not Allowed"
        with LOCK:
            mailbox = Mailbox(self.state_dir, user)
            status, answer = ews.handle(mailbox, user, body)
        return status, {"Content-Type": "text/xml; charset=utf-8"}, answer


if __name__ == "__main__":
    stubhttp.serve(ExchangeHandler, stubhttp.parse_args("Exchange ActiveSync and EWS stand-in", 19447))
