"""Shared helpers of the stand-in servers in stubs/, written for this project: a threaded HTTP
server started in the background, request parsing, JSON replies and placeholder PNG images.
Python 3 standard library only."""
import hashlib
import json
import os
import struct
import threading
import zlib
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from pathlib import Path
from urllib.parse import parse_qs, urlsplit

HERE = Path(__file__).resolve().parent
HOST = "127.0.0.1"


def load(name):
    """Reads one of the data files beside this module."""
    return json.loads((HERE / name).read_text(encoding="utf-8"))


def to_int(value, default=0):
    try:
        return int(value)
    except (TypeError, ValueError):
        return default


def png(name, width=32, height=32):
    """A solid-colour PNG; the colour comes from the name, so each image keeps its own."""
    r, g, b = hashlib.md5(name.encode()).digest()[:3]
    rows = (b"\x00" + bytes((r, g, b)) * width) * height

    def chunk(kind, body):
        return struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body))

    header = struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0)
    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", header) + chunk(b"IDAT", zlib.compress(rows))
            + chunk(b"IEND", b""))


class Handler(BaseHTTPRequestHandler):
    """Base handler: every method goes to route(); subclasses read self.path_only and params()."""
    protocol_version = "HTTP/1.1"

    def do_GET(self):
        self.route()

    def do_POST(self):
        self.route()

    def do_HEAD(self):
        self.route()

    def route(self):
        raise NotImplementedError

    @property
    def path_only(self):
        return urlsplit(self.path).path

    def body(self):
        length = to_int(self.headers.get("Content-Length"))
        return self.rfile.read(length) if length > 0 else b""

    def params(self):
        """Query values and url-encoded form values, one value per name (form wins)."""
        values = {k: v[0] for k, v in parse_qs(urlsplit(self.path).query, keep_blank_values=True).items()}
        if "form-urlencoded" in self.headers.get("Content-Type", ""):
            form = parse_qs(self.body().decode("utf-8", "replace"), keep_blank_values=True)
            values.update({k: v[0] for k, v in form.items()})
        return values

    def json_body(self):
        try:
            value = json.loads(self.body() or b"null")
        except ValueError:
            return None
        return value if isinstance(value, dict) else None

    def base_url(self):
        return "http://" + self.headers.get("Host", "%s:%d" % self.server.server_address[:2])

    def send(self, status, data, content_type, headers=()):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        for name, value in headers:
            self.send_header(name, value)
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(data)

    def send_json(self, value, status=200):
        self.send(status, json.dumps(value).encode(), "application/json; charset=utf-8")

    def log_message(self, fmt, *args):
        if os.environ.get("STUB_LOG"):
            super().log_message(fmt, *args)


def start(handler, port, ssl_context=None, scheme="http"):
    """Starts a server for handler on 127.0.0.1:port (0 picks a free port) in a daemon thread.
    The returned server has .url; call .shutdown() to stop it."""
    server = ThreadingHTTPServer((HOST, port), handler)
    server.daemon_threads = True
    if ssl_context is not None:
        server.socket = ssl_context.wrap_socket(server.socket, server_side=True)
    server.url = "%s://%s:%d" % (scheme, HOST, server.server_address[1])
    threading.Thread(target=server.serve_forever, daemon=True).start()
    return server
