"""Stand-in for the https host that serves the app's update files (app_update.download_url),
written for this project.

Serves every file of one folder under /updates/<name> over https with HEAD (Content-Length,
Accept-Ranges: bytes) and GET with a single byte range (206 + Content-Range). GET /updates/
lists each file's size and SHA-256. The folder comes from STUB_UPDATES_DIR; without it a
generated sample file is served. The self-signed certificate (CN and SAN 127.0.0.1/localhost) is
made at start with the openssl CLI in a fresh temp folder; nothing is written to the repository.
Start: start(port, folder) -> server with .url, .cert and .files, or `python3 stubs/run.py`."""
import hashlib
import os
import re
import ssl
import subprocess
import tempfile
from pathlib import Path

from common import Handler, start as start_server


def make_certificate(folder):
    cert, key = Path(folder, "cert.pem"), Path(folder, "key.pem")
    subprocess.run(["openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "30",
                    "-keyout", str(key), "-out", str(cert), "-subj", "/CN=127.0.0.1",
                    "-addext", "subjectAltName=IP:127.0.0.1,DNS:localhost"],
                   check=True, capture_output=True)
    return cert, key


def sample_file(folder):
    """A 256 KiB file whose every 32-byte block differs, so a wrong range shows."""
    path = Path(folder, "sample-update.bin")
    path.write_bytes(b"".join(hashlib.sha256(i.to_bytes(4, "big")).digest() for i in range(8192)))
    return path.parent


def describe(folder):
    """name -> {"size", "sha256"} for each file of folder."""
    return {p.name: {"size": p.stat().st_size, "sha256": hashlib.sha256(p.read_bytes()).hexdigest()}
            for p in sorted(Path(folder).iterdir()) if p.is_file()}


def byte_range(header, size):
    """(start, end) for a single "bytes=a-b" / "a-" / "-n" range, or None when unsatisfiable."""
    match = re.fullmatch(r"bytes=(\d*)-(\d*)", header.strip())
    if not match or match.groups() == ("", ""):
        return None
    first, last = match.groups()
    if first == "":
        start, end = max(size - int(last), 0), size - 1
    else:
        start, end = int(first), min(int(last), size - 1) if last else size - 1
    return (start, end) if start <= end and start < size else None


class Updates(Handler):
    folder = None

    def route(self):
        path = self.path_only
        if path in ("/updates", "/updates/"):
            return self.send_json(describe(self.folder))
        name = path[len("/updates/"):] if path.startswith("/updates/") else ""
        file = Path(self.folder, name)
        if not name or "/" in name or name.startswith(".") or not file.is_file():
            return self.send_json({"error": "not_found"}, 404)
        size = file.stat().st_size
        kind = "application/vnd.android.package-archive" if name.endswith(".apk") else "application/octet-stream"
        headers = [("Accept-Ranges", "bytes")]
        start, end, status = 0, size - 1, 200
        if "Range" in self.headers and self.command == "GET":
            found = byte_range(self.headers["Range"], size)
            if found is None:
                return self.send(416, b"", kind, [("Content-Range", "bytes */%d" % size)])
            (start, end), status = found, 206
            headers.append(("Content-Range", "bytes %d-%d/%d" % (start, end, size)))
        with open(file, "rb") as f:
            f.seek(start)
            data = f.read(end - start + 1) if self.command == "GET" else b""
        if self.command == "HEAD":
            self.send_response(200)
            for key, value in headers + [("Content-Type", kind), ("Content-Length", str(size))]:
                self.send_header(key, value)
            return self.end_headers()
        self.send(status, data, kind, headers)


def start(port=8443, folder=None):
    tls = tempfile.mkdtemp(prefix="stubs-tls-")
    folder = folder or os.environ.get("STUB_UPDATES_DIR") or sample_file(tempfile.mkdtemp(prefix="stubs-updates-"))
    cert, key = make_certificate(tls)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(cert, key)
    handler = type("UpdatesHandler", (Updates,), {"folder": str(folder)})
    server = start_server(handler, port, context, "https")
    server.cert, server.folder, server.files = str(cert), str(folder), describe(folder)
    return server

