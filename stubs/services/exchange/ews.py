# The EWS SOAP operations of the Exchange stand-in (see exchange_server.py) on a user's mailbox:
# GetFolder, FindFolder, SyncFolderHierarchy, FindItem, GetItem, ResolveNames. Answers are SOAP 1.1
# envelopes as Exchange 2010 SP2 writes them; ResponseCode ErrorFolderNotFound / ErrorItemNotFound for
# unknown ids; other operations get a SOAP fault ErrorInvalidOperation (HTTP 500), as Exchange does.
import xml.etree.ElementTree as ET
from xml.sax.saxutils import escape

SOAP = "http://schemas.xmlsoap.org/soap/envelope/"
SOAP12 = "http://www.w3.org/2003/05/soap-envelope"
M = "http://schemas.microsoft.com/exchange/services/2006/messages"
T = "http://schemas.microsoft.com/exchange/services/2006/types"
EWS_DISTINGUISHED = {"inbox": "1", "drafts": "2", "deleteditems": "3", "sentitems": "4", "outbox": "5",
                     "calendar": "6", "contacts": "7", "tasks": "8", "notes": "9", "msgfolderroot": "0", "root": "0"}
FOLDER_CLASS = {"Email": ("IPF.Note", "Folder"), "Calendar": ("IPF.Appointment", "CalendarFolder"),
                "Contacts": ("IPF.Contact", "ContactsFolder"), "Tasks": ("IPF.Task", "TasksFolder"),
                "Notes": ("IPF.StickyNote", "Folder")}


def envelope(body):
    return ('<?xml version="1.0" encoding="utf-8"?>'
            '<s:Envelope xmlns:s="%s"><s:Header><h:ServerVersionInfo MajorVersion="14" MinorVersion="2" '
            'MajorBuildNumber="247" MinorBuildNumber="5" Version="Exchange2010_SP2" xmlns:h="%s" '
            'xmlns="%s" xmlns:xsd="http://www.w3.org/2001/XMLSchema" '
            'xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance"/></s:Header>'
            '<s:Body xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" '
            'xmlns:xsd="http://www.w3.org/2001/XMLSchema">%s</s:Body></s:Envelope>' % (SOAP, T, T, body))


def fault(code, text):
    return 500, envelope('<s:Fault><faultcode xmlns:a="%s">a:%s</faultcode><faultstring xml:lang="en-US">%s'
                         '</faultstring><detail><e:ResponseCode xmlns:e="%s">%s</e:ResponseCode></detail></s:Fault>'
                         % (T, code, escape(text), "http://schemas.microsoft.com/exchange/services/2006/errors", code))


def response(operation, messages):
    return 200, envelope('<m:%sResponse xmlns:m="%s" xmlns:t="%s"><m:ResponseMessages>%s</m:ResponseMessages>'
                         '</m:%sResponse>' % (operation, M, T, "".join(messages), operation))


def message(operation, inner="", error=None):
    name = operation + "ResponseMessage"
    if error:
        return ('<m:%s ResponseClass="Error"><m:MessageText>%s</m:MessageText><m:ResponseCode>%s</m:ResponseCode>'
                '<m:DescriptiveLinkKey>0</m:DescriptiveLinkKey></m:%s>' % (name, escape(error[1]), error[0], name))
    return '<m:%s ResponseClass="Success"><m:ResponseCode>NoError</m:ResponseCode>%s</m:%s>' % (name, inner, name)


def child(element, name):
    """The messages-namespace child of element, or an empty element when it has none."""
    found = element.find("{%s}%s" % (M, name))
    return found if found is not None else ET.Element(name)


def folder_ids(element):
    """The mailbox folder ids named by the FolderId / DistinguishedFolderId children of element."""
    ids = []
    for child in element:
        if child.tag == "{%s}DistinguishedFolderId" % T:
            ids.append(EWS_DISTINGUISHED.get(child.get("Id", "").lower(), "?" + child.get("Id", "")))
        elif child.tag == "{%s}FolderId" % T:
            ids.append(child.get("Id", ""))
    return ids


def folder_xml(mailbox, folder):
    if folder["id"] == "0":
        return ('<t:Folder><t:FolderId Id="0" ChangeKey="0"/><t:DisplayName>Top of Information Store'
                '</t:DisplayName><t:TotalCount>0</t:TotalCount><t:ChildFolderCount>%d</t:ChildFolderCount>'
                '<t:UnreadCount>0</t:UnreadCount></t:Folder>' % len(mailbox.data["folders"]))
    folder_class, element = FOLDER_CLASS.get(folder["class"], ("IPF.Note", "Folder"))
    children = len([f for f in mailbox.data["folders"] if f["parent"] == folder["id"]])
    total = len(mailbox.items(folder["id"]))
    unread = "<t:UnreadCount>%d</t:UnreadCount>" % total if element == "Folder" else ""
    return ('<t:%s><t:FolderId Id="%s" ChangeKey="1"/><t:ParentFolderId Id="%s" ChangeKey="0"/>'
            '<t:FolderClass>%s</t:FolderClass><t:DisplayName>%s</t:DisplayName><t:TotalCount>%d</t:TotalCount>'
            '<t:ChildFolderCount>%d</t:ChildFolderCount>%s</t:%s>'
            % (element, folder["id"], folder["parent"], folder_class, escape(folder["name"]), total, children,
               unread, element))


def lookup_folder(mailbox, folder_id):
    if folder_id == "0":
        return {"id": "0"}
    return mailbox.folder(folder_id)


def item_subject(stored):
    """The Subject of an item kept as ActiveSync ApplicationData (see exchange_server.py)."""
    for child in (stored or {}).get("children", []):
        if child["tag"] == "Subject":
            return bytes.fromhex(child["value"]).decode() if child.get("opaque") else child.get("value") or ""
    return ""


def item_xml(folder_id, item_id, stored):
    return ('<t:Message><t:ItemId Id="%s" ChangeKey="1"/><t:ParentFolderId Id="%s" ChangeKey="1"/>'
            '<t:Subject>%s</t:Subject></t:Message>' % (escape(item_id), folder_id, escape(item_subject(stored))))


def handle(mailbox, user, body):
    """(HTTP status, SOAP answer) for a SOAP request on the mailbox."""
    try:
        root = ET.fromstring(body)
    except ET.ParseError:
        return 400, envelope("")
    if root.tag not in ("{%s}Envelope" % SOAP, "{%s}Envelope" % SOAP12):
        return 400, envelope("")
    soap_body = root.find("{%s}Body" % root.tag[1:root.tag.index("}")])
    if soap_body is None or len(soap_body) == 0:
        return fault("ErrorInvalidRequest", "The request is invalid: no operation")
    operation = soap_body[0]
    if not operation.tag.startswith("{%s}" % M):
        return fault("ErrorInvalidRequest", "The request is invalid: %s is no EWS operation" % operation.tag)
    name = operation.tag[len(M) + 2:]
    if name == "GetFolder":
        messages = []
        for folder_id in folder_ids(child(operation, "FolderIds")):
            folder = lookup_folder(mailbox, folder_id)
            messages.append(message(name, "<m:Folders>%s</m:Folders>" % folder_xml(mailbox, folder)) if folder else
                            message(name, error=("ErrorFolderNotFound", "The specified folder could not be found "
                                                                        "in the store.")))
        return response(name, messages)
    if name == "FindFolder":
        messages = []
        deep = operation.get("Traversal") == "Deep"
        for folder_id in folder_ids(child(operation, "ParentFolderIds")):
            if lookup_folder(mailbox, folder_id) is None:
                messages.append(message(name, error=("ErrorFolderNotFound", "The specified folder could not be "
                                                                            "found in the store.")))
                continue
            found, parents = [], {folder_id}
            for folder in mailbox.data["folders"]:
                if folder["parent"] in parents:
                    found.append(folder)
                    if deep:
                        parents.add(folder["id"])
            messages.append(message(name, '<m:RootFolder TotalItemsInView="%d" IncludesLastItemInRange="true">'
                                          '<t:Folders>%s</t:Folders></m:RootFolder>'
                                    % (len(found), "".join(folder_xml(mailbox, f) for f in found))))
        return response(name, messages)
    if name == "SyncFolderHierarchy":
        state = operation.findtext("{%s}SyncState" % M)
        known = set(state.split(",")) if state else set()
        current = [f["id"] for f in mailbox.data["folders"]]
        changes = "".join("<t:Create>%s</t:Create>" % folder_xml(mailbox, f)
                          for f in mailbox.data["folders"] if f["id"] not in known)
        changes += "".join('<t:Delete><t:FolderId Id="%s"/></t:Delete>' % i for i in sorted(known - set(current)))
        return response(name, [message(name, "<m:SyncState>%s</m:SyncState><m:IncludesLastFolderInRange>true"
                                             "</m:IncludesLastFolderInRange><m:Changes>%s</m:Changes>"
                                       % (",".join(current), changes))])
    if name == "FindItem":
        messages = []
        for folder_id in folder_ids(child(operation, "ParentFolderIds")):
            if mailbox.folder(folder_id) is None:
                messages.append(message(name, error=("ErrorFolderNotFound", "The specified folder could not be "
                                                                            "found in the store.")))
                continue
            items = mailbox.items(folder_id)
            messages.append(message(name, '<m:RootFolder TotalItemsInView="%d" IncludesLastItemInRange="true">'
                                          '<t:Items>%s</t:Items></m:RootFolder>'
                                    % (len(items), "".join(item_xml(folder_id, i, d) for i, d in sorted(items.items())))))
        return response(name, messages)
    if name == "GetItem":
        messages = []
        for item in operation.iter("{%s}ItemId" % T):
            item_id = item.get("Id", "")
            folder_id = item_id.split(":")[0]
            stored = mailbox.items(folder_id).get(item_id) if mailbox.folder(folder_id) else None
            messages.append(message(name, "<m:Items>%s</m:Items>" % item_xml(folder_id, item_id, stored))
                            if stored is not None or item_id in mailbox.items(folder_id) else
                            message(name, error=("ErrorItemNotFound", "The specified object was not found in the "
                                                                      "store.")))
        return response(name, messages)
    if name == "ResolveNames":
        entry = (operation.findtext("{%s}UnresolvedEntry" % M) or "").strip().lower()
        address = user + "@smc.test"
        if entry and (user.lower().startswith(entry) or address.startswith(entry)):
            return response(name, [message(name, '<m:ResolutionSet TotalItemsInView="1" '
                                                 'IncludesLastItemInRange="true"><t:Resolution><t:Mailbox>'
                                                 '<t:Name>%s</t:Name><t:EmailAddress>%s</t:EmailAddress>'
                                                 '<t:RoutingType>SMTP</t:RoutingType><t:MailboxType>Mailbox'
                                                 '</t:MailboxType></t:Mailbox></t:Resolution></m:ResolutionSet>'
                                           % (escape(user), escape(address)))])
        return response(name, [message(name, error=("ErrorNameResolutionNoResults", "No results were found."))])
    return fault("ErrorInvalidOperation", "The operation %s is not served by this server." % name)
