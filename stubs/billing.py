"""Stand-in for the billing/licence server the app reaches through BillingApiClient (POST JSON
under the billing base URL), written for this project.

Activation, heartbeat and seat release are the licence check: this stand-in ALWAYS refuses them,
whatever the request holds (there is no code, key, setting or date that passes). The other
endpoints do their real work: user data kept per activation code in memory (seeded from
billing-data.json), ratings from billing-data.json, and the actor/director filters over the VOD
items of portal-data.json. Start: start(port) -> server with .url, or `python3 stubs/run.py`."""
import copy
import math
import threading
import time

import portal
from common import Handler, load, start as start_server, to_int

DATA = load("billing-data.json")
KINDS = ("settings", "playbackPositions", "vodFavorites", "channelFavorites", "watchedEpisodes", "watchedSeasons")
# Refused with the status and error the app maps to its "invalid code" page:
# PerformActivation reads error "invalid_code"; HeartbeatScheduler routes a 404 there.
REFUSED = {"api/v1/activate.php": 403, "api/v1/heartbeat.php": 404, "api/v1/session_logout.php": 403}
# Keyed change types: the list they live in, the data keys naming one entry, and their time stamp.
KEYED = {"vodFavorite": ("vodFavorites", ("vodId",), "addedAt"),
         "watchedEpisode": ("watchedEpisodes", ("seriesId", "episodeId"), "watchedAt"),
         "playbackPosition": ("playbackPositions", ("videoUrlHash",), "savedAt")}
MAX_CHANGES = 100


def now_ms():
    return int(time.time() * 1000)


def seed():
    """activation code -> {"data": user data, "lastModified": per-kind times}."""
    users = {}
    for code, data in DATA["codes"].items():
        user = {k: copy.deepcopy(data.get(k, {} if k == "settings" else [])) for k in KINDS}
        users[code.upper()] = {"data": user, "lastModified": {k: None for k in KINDS}}
    return users


def apply(user, change, now):
    """Applies one SyncChange to user; returns None or the error text."""
    kind, action, data = change.get("type"), change.get("action"), change.get("data")
    if not isinstance(data, dict):
        return "missing data"
    stamp = to_int(change.get("timestamp")) or now
    store = user["data"]
    if kind == "settings" and action == "set":
        field = "settings"
        store[field].update(data)
    elif kind in ("channelFavorite", "watchedSeason"):
        field = kind + "s"
        parts = [data.get("channelId")] if kind == "channelFavorite" else [data.get("seriesId"), data.get("seasonId")]
        if any(v in (None, "") for v in parts) or action not in ("add", "remove"):
            return "invalid change"
        value = "_".join(str(v) for v in parts)
        store[field] = [v for v in store[field] if v != value] + ([value] if action == "add" else [])
    elif kind in KEYED:
        field, keys, stamp_key = KEYED[kind]
        if any(data.get(k) in (None, "") for k in keys) or action not in ("add", "set", "remove"):
            return "invalid change"
        kept = [e for e in store[field] if any(str(e.get(k)) != str(data[k]) for k in keys)]
        store[field] = kept + ([dict(data, **{stamp_key: stamp})] if action != "remove" else [])
    else:
        return "unknown type or action"
    user["lastModified"][field] = now
    return None


def sync_error(code, message, status):
    return status, {"success": False, "data": None, "error": {"code": code, "message": message, "retryAfter": None},
                    "serverTimestamp": now_ms()}


class Billing(Handler):
    users = seed()
    lock = threading.Lock()

    def route(self):
        path = self.path_only.lstrip("/")
        request = self.json_body()
        refused = next((s for p, s in REFUSED.items() if path.endswith(p)), None)
        if refused:
            return self.send_json({"success": False, "error": "invalid_code",
                                   "message": "This activation code is not valid."}, refused)
        handler = next((h for p, h in self.ROUTES if path.endswith(p)), None)
        if handler is None:
            return self.send_json({"success": False, "error": "not_found", "message": "Unknown endpoint."}, 404)
        if self.command != "POST" or request is None:
            return self.send_json({"success": False, "error": "invalid_request",
                                   "message": "POST a JSON object."}, 400)
        status, reply = handler(self, request)
        self.send_json(reply, status)

    def user(self, request):
        return self.users.get(str(request.get("activation_code", "")).strip().upper())

    def fetch(self, request):
        user = self.user(request)
        if user is None:
            return sync_error("INVALID_ACTIVATION_CODE", "Unknown activation code.", 200)
        with self.lock:
            return 200, {"success": True, "data": copy.deepcopy(user["data"]),
                         "lastModified": dict(user["lastModified"]), "error": None, "serverTimestamp": now_ms()}

    def push(self, request):
        user, changes = self.user(request), request.get("changes")
        if not isinstance(changes, list) or not all(isinstance(c, dict) for c in changes):
            return sync_error("INVALID_REQUEST", "changes must be a list of objects.", 400)
        if len(changes) > MAX_CHANGES:
            return sync_error("TOO_MANY_CHANGES", "At most %d changes per push." % MAX_CHANGES, 400)
        if user is None:
            return sync_error("INVALID_ACTIVATION_CODE", "Unknown activation code.", 200)
        now = now_ms()
        with self.lock:
            errors = [apply(user, c, now) for c in changes]
        results = [{"type": c.get("type", ""), "action": c.get("action", ""), "success": e is None, "error": e}
                   for c, e in zip(changes, errors)]
        return 200, {"success": True, "data": {"processedCount": errors.count(None), "results": results},
                     "error": None, "serverTimestamp": now}

    def ratings(self, request):
        ids = request.get("vod_ids")
        if not isinstance(ids, list):
            return 400, {"success": False, "error": "invalid_request", "message": "vod_ids must be a list."}
        found = {str(i): DATA["ratings"][str(i)] for i in ids if str(i) in DATA["ratings"]}
        return 200, {"success": True, "data": {"ratings": found}}

    def by_field(self, request, key, field):
        name = str(request.get(key) or "").strip().lower()
        if not name:
            return 400, {"success": False, "error": "invalid_request", "message": key + " is required."}
        page, limit = max(to_int(request.get("page"), 1), 1), max(to_int(request.get("limit"), 500), 1)
        items = [portal.vod_item(v) for v in portal.DATA["vod"] if name in v[field].lower()]
        return 200, {"success": True, "data": {"items": items[(page - 1) * limit:page * limit],
                                               "totalCount": len(items), "page": page,
                                               "totalPages": max(math.ceil(len(items) / limit), 1)}}

    ROUTES = (("api/v1/user_data/fetch.php", fetch), ("api/v1/user_data/push.php", push),
              ("api/v1/ratings/batch.php", ratings),
              ("api/v1/filter/actor.php", lambda self, r: self.by_field(r, "actorName", "actors")),
              ("api/v1/filter/director.php", lambda self, r: self.by_field(r, "directorName", "director")))


def start(port=8082):
    return start_server(Billing, port)
