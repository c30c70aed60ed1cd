"""Stand-in for the Stalker/Ministra-style IPTV portal the app talks to through
MinistraApiService (GET|POST .../stalker_portal/server/load.php), written for this project.

Serves from portal-data.json: registered MACs, TV genres and channels, VOD categories, genres,
movies and series, radio, karaoke and the audio club (type "beldatix"). Paging, search and
filters are computed from the data. create_link answers point at /media/<kind>_<id>.<ext>, which
this server serves itself: .ts media are MPEG-TS programmes (mpegts.py), a channel's without end;
logos, posters and covers (any path ending in .png) are plain
placeholder images. Start: start(port) -> server with .url, or `python3 stubs/run.py`."""
import re
import secrets
import time
from urllib.parse import unquote

from common import Handler, load, png, start as start_server, to_int
from mpegts import CHUNK_SECONDS, FRAME, Writer

DATA = load("portal-data.json")
PAGE = 14
VOD_CHUNKS = 58  # about 60 s of MPEG-TS for a movie, an episode or a karaoke song
LIVE_BURST = 8  # chunks of a live channel sent at once, as IPTV servers fill a player's buffer
MEDIA_TYPES = {"ts": "video/mp2t", "mp3": "audio/mpeg", "srt": "text/plain; charset=utf-8"}


def find(rows, row_id):
    return next((r for r in rows if r["id"] == row_id), None)


def index_files():
    """Turns each movie's and episode's "files" (a quality such as "HD", or "sub:<lang>" for a
    subtitle) into file records with the id <owner id><2-digit position>, e.g. 101, 141102.
    Returns file id -> (file, owner name, the files it sits with)."""
    files = {}
    owners = [v for v in DATA["vod"] if "files" in v]
    owners += [e for v in DATA["vod"] for s in v.get("seasons", []) for e in s["episodes"]]
    for owner in owners:
        owner["files"] = [{"id": "%s%02d" % (owner["id"], n), "lang": f[4:]} if f.startswith("sub:")
                          else {"id": "%s%02d" % (owner["id"], n), "quality": f}
                          for n, f in enumerate(owner["files"], 1)]
        files.update({f["id"]: (f, owner["name"], owner["files"]) for f in owner["files"]})
    return files


FILES = index_files()
MEDIA = {"ch_%s.ts" % c["id"] for c in DATA["channels"]} | {"radio_%s.mp3" % r["id"] for r in DATA["radio"]}
MEDIA |= {"karaoke_%s.ts" % k["id"] for k in DATA["karaoke"]}
MEDIA |= {"track_%s.mp3" % t["id"] for a in DATA["albums"] for t in a["tracks"]}
MEDIA |= {"file_%s.%s" % (i, "srt" if "lang" in f else "ts") for i, (f, _, _) in FILES.items()}


def paged(items, p, size=PAGE, total_as_text=False):
    """One page of items (p is 1-based) in the js shape of the list models."""
    page = max(to_int(p, 1), 1)
    total = len(items)
    return {"total_items": str(total) if total_as_text else total, "max_page_items": size,
            "selected_item": 0, "cur_page": page, "data": items[(page - 1) * size:page * size]}


def with_all(rows, key="title"):
    """A genre/category list headed by the portal's "*" (All) entry."""
    return [{"id": "*", key: "All", "alias": "*"}] + [dict(r, alias=r[key].lower()) for r in rows]


def file_cmd(file_id):
    return "/media/file_%s.mpg" % file_id


def vod_item(vod):
    """A VodItem as the app's model reads it."""
    names = {g["id"]: g["title"] for g in DATA["vod_genres"]}
    ids = (vod["genres"] + ["0"] * 4)[:4]
    videos = [f for f in vod.get("files", []) if "lang" not in f]
    pic = "/stalker_portal/screenshots/vod_%s.png" % vod["id"]
    item = {key: vod[key] for key in ("id", "name", "description", "director", "actors", "year", "country",
                                      "time", "added")}
    item.update(o_name=vod["name"], pic=pic, screenshot_uri=pic, category_id=vod["category"], genre_id=ids[0],
                genres_str=", ".join(names[g] for g in vod["genres"]), rating_imdb=vod["rating"],
                hd=str(vod["hd"]), is_series="1" if "seasons" in vod else "0",
                cmd=file_cmd(videos[0]["id"]) if videos else "")
    item.update(("cat_genre_id_%d" % n, g) for n, g in enumerate(ids, 1))
    return item


def pick(p):
    """The VOD items that match the list/search form's filters, sorted as asked."""
    items = DATA["vod"]
    abc, years, search = p.get("abc") or "*", p.get("years") or "*", (p.get("search") or "").lower()
    if to_int(p.get("movie_id")):
        items = [v for v in items if v["id"] == p["movie_id"]]
    if p.get("category", "*") not in ("*", ""):
        items = [v for v in items if v["category"] == p["category"]]
    if p.get("genre", "*") not in ("*", ""):
        items = [v for v in items if p["genre"] in v["genres"]]
    if abc == "#":
        items = [v for v in items if not v["name"][:1].isalpha()]
    elif abc != "*":
        items = [v for v in items if v["name"][:1].upper() == abc.upper()]
    if years != "*":
        items = [v for v in items if v["year"] == years]
    if p.get("hd") == "1":
        items = [v for v in items if v["hd"]]
    if p.get("not_ended") == "1":
        items = [v for v in items if "seasons" in v and not v["ended"]]
    if search:
        items = [v for v in items if search in v["name"].lower()]
    if p.get("sortby") == "name":
        return sorted(items, key=lambda v: v["name"].lower())
    if p.get("sortby") in ("rating", "top"):
        return sorted(items, key=lambda v: -float(v["rating"]))
    return sorted(items, key=lambda v: v["added"], reverse=True)


class Portal(Handler):
    tokens = {}  # token -> MAC it was given for ("" when the handshake named none)

    def route(self):
        path = self.path_only
        if path.endswith("/server/load.php"):
            self.load_php()
        elif path.startswith("/media/"):
            self.media(path[len("/media/"):])
        elif path.endswith(".png"):
            self.send(200, png(path.rsplit("/", 1)[-1]), "image/png")
        else:
            self.send_json({"error": "not_found"}, 404)

    def media_url(self, name):
        return "%s/media/%s" % (self.base_url(), name)

    def cookie_mac(self):
        match = re.search(r"(?:^|;\s*)mac=([^;]*)", self.headers.get("Cookie", ""))
        return unquote(match.group(1)).upper() if match else ""

    def load_php(self):
        p = self.params()
        action = "%s_%s" % (p.get("type"), p.get("action"))
        if action == "stb_handshake":
            return self.send_json({"js": self.handshake()})
        self.token = self.headers.get("Authorization", "")[len("Bearer "):].strip()
        method = getattr(self, "do_" + action, None) if self.token in self.tokens else None
        result = method(p) if method else False
        status, js = result if isinstance(result, tuple) else (200, result)
        self.send_json({"js": js}, status)

    def handshake(self):
        mac = self.cookie_mac()
        if mac and not any(m["mac"] == mac for m in DATA["macs"]):
            return {"token": "", "random": "", "not_valid": 1}
        token = secrets.token_hex(16)
        self.tokens[token] = mac
        return {"token": token, "random": secrets.token_hex(20), "not_valid": 0}

    def do_stb_get_profile(self, p):
        mac = (p.get("mac") or self.cookie_mac()).upper()
        account = next((m for m in DATA["macs"] if m["mac"] == mac), None)
        if account is None:
            return 404, False
        self.tokens[self.token] = mac
        return dict({k: v for k, v in account.items() if k != "mac"}, status=0)

    def do_watchdog_get_events(self, p):
        return {"data": {"msgs": 0, "additional_services_on": "1"}}

    # itv

    def do_itv_get_genres(self, p):
        return with_all(DATA["tv_genres"])

    def do_itv_get_all_channels(self, p):
        key = (lambda c: c["name"].lower()) if p.get("sortby") == "name" else (lambda c: c["number"])
        channels = [{"id": c["id"], "name": c["name"], "number": c["number"], "tv_genre_id": c["genre"],
                     "cmd": c["cmd"], "logo": c["logo"]} for c in sorted(DATA["channels"], key=key)]
        return {"total_items": len(channels), "max_page_items": len(channels), "data": channels}

    def do_itv_create_link(self, p):
        channel = next((c for c in DATA["channels"] if c["cmd"] == p.get("cmd")), None)
        if channel is None:
            return {"cmd": "", "error": "nothing_to_play"}
        return {"id": channel["id"], "cmd": self.media_url("ch_%s.ts" % channel["id"])}

    # vod

    def do_vod_get_categories(self, p):
        return with_all(DATA["vod_categories"])

    def do_vod_get_genres(self, p):
        return with_all(DATA["vod_genres"])

    def do_vod_get_ordered_list(self, p):
        """The list and search forms send abc/genre/years/search; the file-options form only movie_id."""
        if not {"abc", "genre", "years", "search"} & set(p) and to_int(p.get("movie_id")):
            return self.file_options(p)
        return paged([vod_item(v) for v in pick(p)], p.get("p"), to_int(p.get("cnt")) or PAGE)

    def file_options(self, p):
        """A movie's files; a series' seasons, a season's episodes, or an episode's files."""
        vod = find(DATA["vod"], p["movie_id"])
        if vod is None:
            return False
        season = find(vod.get("seasons", []), p.get("season_id"))
        episode = find(season["episodes"], p.get("episode_id")) if season else None
        if "seasons" not in vod or episode:
            rows = [self.file_option(f, vod["id"], season["id"] if season else "")
                    for f in (episode or vod)["files"]]
        elif season is None:
            rows = [{"id": s["id"], "video_id": vod["id"], "season_id": s["id"], "name": "Season %d" % s["number"],
                     "is_season": True, "season_number": str(s["number"])} for s in vod["seasons"]]
        else:
            rows = [{"id": e["id"], "video_id": vod["id"], "season_id": season["id"], "name": e["name"],
                     "is_episode": True, "season_number": str(season["number"]), "series_number": str(e["number"])}
                    for e in season["episodes"]]
        return paged(rows, p.get("p"))

    def file_option(self, f, video_id, season_id):
        row = {"id": f["id"], "video_id": video_id, "season_id": season_id, "protocol": "http"}
        owner = FILES[f["id"]][1]
        if "lang" in f:
            return dict(row, file_type="sub", name="%s/%s.srt" % (f["lang"], owner),
                        cmd=self.media_url("file_%s.srt" % f["id"]))
        return dict(row, file_type="video", name="%s/%s.ts" % (f["quality"], owner), quality=f["quality"],
                    is_hd="1" if f["quality"] == "HD" else "0", cmd=file_cmd(f["id"]))

    def do_vod_get_vod_info(self, p):
        vod = find(DATA["vod"], p.get("vod_id"))
        if vod is None:
            return False
        files = [{"id": f["id"], "name": "%s/%s.ts" % (f["quality"], vod["name"]), "video_id": vod["id"],
                  "protocol": "http", "quality": f["quality"], "stream_info": f["quality"], "cmd": file_cmd(f["id"])}
                 for f in vod.get("files", []) if "lang" not in f]
        series = [{"id": s["id"], "series_name": vod["name"], "season_number": s["number"],
                   "episodes": [{"id": e["id"], "name": e["name"], "episode_number": e["number"],
                                 "cmd": file_cmd(e["files"][0]["id"]), "added": vod["added"]}
                                for e in s["episodes"]]} for s in vod.get("seasons", [])]
        return {"info": vod_item(vod), "files": files, "series": series or None}

    def do_vod_create_link(self, p):
        match = re.search(r"file_(\d+)", p.get("cmd", ""))
        file, _, group = FILES.get(match.group(1) if match else "", (None, None, []))
        if file is None or "lang" in file:
            return {"cmd": "", "error": "nothing_to_play"}
        subtitles = [{"file": self.media_url("file_%s.srt" % f["id"]), "lang": f["lang"]} for f in group if "lang" in f]
        return {"id": file["id"], "cmd": self.media_url("file_%s.ts" % file["id"]), "error": "", "subtitles": subtitles}

    # radio, karaoke

    def do_radio_get_ordered_list(self, p):
        stations = [{"id": r["id"], "name": r["name"], "number": str(r["number"]), "fav": 0,
                     "cmd": self.media_url("radio_%s.mp3" % r["id"])}
                    for r in sorted(DATA["radio"], key=lambda r: r["number"])]
        return paged(stations, p.get("p"), total_as_text=True)

    def do_karaoke_get_abc(self, p):
        letters = sorted({k["singer"][0].upper() for k in DATA["karaoke"]})
        return [{"id": "*", "title": "All"}] + [{"id": c, "title": c} for c in letters]

    def do_karaoke_get_ordered_list(self, p):
        songs = DATA["karaoke"]
        if (p.get("letter") or "*") != "*":
            songs = [k for k in songs if k["singer"][:1].upper() == p["letter"].upper()]
        if p.get("fav") == "1":
            songs = [k for k in songs if k["fav"]]
        rows = [{"id": k["id"], "name": k["singer"].split(" - ")[-1], "singer": k["singer"], "fav": k["fav"],
                 "cmd": self.media_url("karaoke_%s.ts" % k["id"])} for k in songs]
        key = "name" if p.get("sortby") == "name" else "singer"
        return paged(sorted(rows, key=lambda r: r[key].lower()), p.get("p"), total_as_text=True)

    # audio club ("beldatix")

    def do_beldatix_get_ordered_list(self, p):
        if p.get("category") == "genres":
            return paged(DATA["audio_genres"], p.get("p"), total_as_text=True)
        albums = DATA["albums"]
        for key, field in (("performer_id", "performer_id"), ("genre_id", "genres"), ("year_id", "year")):
            wanted = p.get(key, "0")
            if wanted not in ("0", ""):
                albums = [a for a in albums if wanted in (a[field] if field == "genres" else [a[field]])]
        names = {g["id"]: g["name"] for g in DATA["audio_genres"]}
        rows = [{"id": a["id"], "performer_id": a["performer_id"], "name": a["name"], "year_id": a["year"],
                 "cover": a["cover"], "added": a["added"], "performer_name": a["performer"],
                 "album_year": a["year"], "album_country": a["country"],
                 "genres": ", ".join(names[g] for g in a["genres"]), "tracks": str(len(a["tracks"]))} for a in albums]
        return paged(rows, p.get("p"), total_as_text=True)

    def do_beldatix_get_track_list(self, p):
        album = find(DATA["albums"], p.get("album_id"))
        if album is None:
            return False
        tracks = [{"id": t["id"], "album_id": album["id"], "name": t["name"], "number": str(n),
                   "duration": t["duration"], "performer_name": album["performer"], "cover": album["cover"],
                   "url": self.media_url("track_%s.mp3" % t["id"])} for n, t in enumerate(album["tracks"], 1)]
        if p.get("as_playlist") == "1":
            return paged(tracks, 1, len(tracks), total_as_text=True)
        return paged(tracks, p.get("p"), total_as_text=True)

    def media(self, name):
        if name not in MEDIA:
            return self.send_json({"error": "not_found"}, 404)
        ext = name.rsplit(".", 1)[1]
        if name.startswith("ch_"):
            return self.live(name)
        if ext == "srt":
            body = ("1\n00:00:01,000 --> 00:00:04,000\nSubtitle of %s\n" % name).encode()
        elif ext == "mp3":  # one second of silent MPEG-1 Layer III frames (128 kbit/s, 44.1 kHz)
            body = FRAME * 38
        else:  # a programme of about a minute
            writer = Writer()
            body = b"".join(writer.chunk(n, name) for n in range(VOD_CHUNKS))
        self.send(200, body, MEDIA_TYPES[ext])

    def live(self, title):
        """A channel: an MPEG-TS programme with no end, a few seconds at once, then in real time,
        until the player lets go."""
        self.send_response(200)
        self.send_header("Content-Type", MEDIA_TYPES["ts"])
        self.send_header("Connection", "close")
        self.end_headers()
        self.close_connection = True
        if self.command == "HEAD":
            return
        writer, n, started = Writer(), 0, time.monotonic()
        try:
            while True:
                self.wfile.write(writer.chunk(n, title))
                n += 1
                time.sleep(max(0.0, (n - LIVE_BURST) * CHUNK_SECONDS - (time.monotonic() - started)))
        except (BrokenPipeError, ConnectionResetError):
            pass


def start(port=8081):
    return start_server(Portal, port)
