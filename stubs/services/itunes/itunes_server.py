#!/usr/bin/python3
# Stands in for Apple's iTunes Search API as called by server/commons/appsearch/IosAppSearch:
#   GET /search?media=software&entity=software[&attribute=allTrackTerm]&term=<name>&country=<cc>
#       (config.core.itunesAppSearchUrl is "https://127.0.0.1:19462/search?media=software&entity=software")
#   GET /lookup?id=<track id>[&country=<cc>]   (config.core.itunesStoreLookupUrl ends with "lookup?id=")
# Answers {"resultCount", "results": [{"trackId", "trackName", "bundleId", "artistName", "price", "currency",
# "artworkUrl60", "trackViewUrl", "primaryGenreName", "features", "supportedDevices"}]} as the service does:
# a search matches every word of the term (case-insensitive) in the track name (attribute=allTrackTerm) or
# in name, artist, bundle id or genre (no attribute); a lookup finds the one app with that id; an app is
# found only in the storefronts ("countries") it is sold in; an unknown country gets 400 with
# {"errorMessage"}; the price and currency are those of the storefront (prices per country, USD when none).
# The catalogue is <state>/catalog.json, which the test writes: [{"trackId": 1234, "trackName", "bundleId",
# "artistName", "primaryGenreName", "features", "supportedDevices", "countries": ["us", "de"] (all when
# absent), "prices": {"us": [0.0, "USD"], "de": [0.99, "EUR"]}}]. The artwork is served at /artwork/<id>.png.
# Every request is recorded in <state>/requests.jsonl.
import base64
import os
import re
import sys
import urllib.parse

sys.path.insert(0, os.path.join(os.path.dirname(os.path.abspath(__file__)), "..", "webstub"))
import webstub  # noqa: E402

# the storefronts the service knows (ISO 3166-1 alpha-2, lower case)
COUNTRIES = set("ad ae af ag ai al am ao ar at au az ba bb bd be bf bg bh bj bm bn bo br bs bt bw by bz ca cd cg "
                "ch ci cl cm cn co cr cv cy cz de dk dm do dz ec ee eg es fi fj fm fr ga gb gd ge gh gm gr gt gw gy "
                "hk hn hr hu id ie il in iq is it jm jo jp ke kg kh kn kr kw ky kz la lb lc lk lr lt lu lv ly ma md "
                "me mg mk ml mm mn mo mr ms mt mu mv mw mx my mz na ne ng ni nl no np nr nz om pa pe pg ph pk pl pt "
                "pw py qa ro rs ru rw sa sb sc se sg si sk sl sn sr st sv sz tc td th tj tm tn to tr tt tw tz ua ug "
                "us uy uz vc ve vg vn vu xk ye za zm zw".split())
# a 1x1 PNG
ARTWORK = base64.b64decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==")
SEARCH_LIMIT = 50


def slug(name):
    return re.sub(r"[^a-z0-9]+", "-", name.lower()).strip("-") or "app"


class ItunesService(webstub.Service):

    def handle(self, method, path, headers, body):
        route = urllib.parse.urlsplit(path).path.rstrip("/")
        if method != "GET":
            return 405, {"Content-Type": "text/plain"}, "Method Not Allowed"
        match = re.fullmatch(r"/artwork/(\d+)\.png", route)
        if match:
            return 200, {"Content-Type": "image/png"}, ARTWORK
        params = webstub.query(path)
        country = (params.get("country") or "us").lower()
        if country not in COUNTRIES:
            return 400, {}, {"errorMessage": "Invalid value(s) for key(s): [country]",
                             "queryParameters": {"country": params.get("country")}}
        catalog = webstub.load_json(self.state_dir, "catalog.json", [])
        if route == "/search":
            return self.search(params, country, catalog, headers)
        if route == "/lookup":
            return self.lookup(params, country, catalog, headers)
        return 404, {"Content-Type": "text/plain"}, "Not Found"

    def search(self, params, country, catalog, headers):
        if params.get("media", "software") != "software":
            return 200, {}, {"resultCount": 0, "results": []}
        words = [w for w in (params.get("term") or "").lower().replace("+", " ").split() if w]
        if not words:
            return 200, {}, {"resultCount": 0, "results": []}
        found = []
        for app in catalog:
            if not self.sold_in(app, country):
                continue
            if params.get("attribute") == "allTrackTerm":
                text = str(app.get("trackName", "")).lower()
            else:
                text = " ".join(str(app.get(k, "")) for k in ("trackName", "artistName", "bundleId",
                                                              "primaryGenreName")).lower()
            if all(w in text for w in words):
                found.append(self.result(app, country, headers))
        try:
            limit = min(int(params.get("limit") or SEARCH_LIMIT), 200)
        except ValueError:
            limit = SEARCH_LIMIT
        found = found[:limit]
        return 200, {}, {"resultCount": len(found), "results": found}

    def lookup(self, params, country, catalog, headers):
        ids = [i for i in (params.get("id") or "").split(",") if i]
        if not ids or not all(i.isdigit() for i in ids):
            return 400, {}, {"errorMessage": "Invalid value(s) for key(s): [id]", "queryParameters": {"id": params.get("id")}}
        found = [self.result(app, country, headers) for app in catalog
                 if str(app.get("trackId")) in ids and self.sold_in(app, country)]
        return 200, {}, {"resultCount": len(found), "results": found}

    @staticmethod
    def sold_in(app, country):
        countries = app.get("countries")
        return countries is None or country in [c.lower() for c in countries]

    @staticmethod
    def result(app, country, headers):
        price, currency = (app.get("prices") or {}).get(country, [0.0, "USD"])
        host = headers.get("Host") or "127.0.0.1"
        track_id = int(app["trackId"])
        return {"trackId": track_id, "trackName": app.get("trackName"), "bundleId": app.get("bundleId"),
                "artistName": app.get("artistName"), "price": price, "currency": currency,
                "artworkUrl60": "https://%s/artwork/%d.png" % (host, track_id),
                "trackViewUrl": "https://apps.apple.com/%s/app/%s/id%d?uo=4" % (country, slug(app.get("trackName", "")),
                                                                             track_id),
                "primaryGenreName": app.get("primaryGenreName"), "features": app.get("features") or [],
                "supportedDevices": app.get("supportedDevices") or []}


if __name__ == "__main__":
    webstub.serve_service(ItunesService, webstub.parse_args("iTunes search stand-in", 19462))
