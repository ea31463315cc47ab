# Shared part of the stand-ins for the app's own HTTP servers (wpb_server.py, push_server.py,
# responder_server.py, portal_server.py): plain HTTP on 127.0.0.1, the port from the command line
# (0 = a free one, announced as "PORT <n>" on stdout), requests logged to stderr.
import argparse
import base64
import json
import os
import sys
import tempfile
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

DATA_DIR = os.path.join(os.path.dirname(os.path.abspath(__file__)), "data")


def log(*args):
    print(*args, file=sys.stderr, flush=True)


def load_json(path):
    with open(path, encoding="utf-8") as f:
        return json.load(f)


def parse_args(description, default_data=None, state_dir=False, extra=None):
    parser = argparse.ArgumentParser(description=description)
    parser.add_argument("port", type=int, help="port on 127.0.0.1 (0 = pick a free one)")
    if default_data:
        parser.add_argument("--data", default=os.path.join(DATA_DIR, default_data),
                            help="data file (default: data/%s)" % default_data)
    if state_dir:
        parser.add_argument("--state-dir", help="folder for what the server keeps (default: a new temp folder)")
    if extra:
        extra(parser)
    args = parser.parse_args()
    if state_dir:
        if not args.state_dir:
            args.state_dir = tempfile.mkdtemp(prefix="stub-state-")
        os.makedirs(args.state_dir, exist_ok=True)
        log("state dir:", args.state_dir)
    return args


class Handler(BaseHTTPRequestHandler):
    """Request helpers; every reply carries a real Content-Length."""
    protocol_version = "HTTP/1.1"
    server_version = "StubServer/1.0"

    def read_body(self):
        length = int(self.headers.get("Content-Length") or 0)
        return self.rfile.read(length) if length > 0 else b""

    def read_form(self):
        body = self.read_body().decode("utf-8", "replace")
        return {k: v[0] for k, v in parse_qs(body, keep_blank_values=True).items()}

    def basic_auth(self):
        """(user, password) from an Authorization: Basic header, or None."""
        value = self.headers.get("Authorization") or ""
        if not value.startswith("Basic "):
            return None
        try:
            user, _, password = base64.b64decode(value[6:]).decode("utf-8").partition(":")
        except ValueError:
            return None
        return user, password

    def reply(self, status, content_type, body, headers=()):
        if isinstance(body, str):
            body = body.encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        for name, value in headers:
            self.send_header(name, value)
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def reply_json(self, status, obj):
        self.reply(status, "application/json; charset=UTF-8", json.dumps(obj, ensure_ascii=False))


def serve(handler_class, port, **attrs):
    """Serves on 127.0.0.1:port until killed; attrs become attributes of the server object."""
    server = ThreadingHTTPServer(("127.0.0.1", port), handler_class)
    server.daemon_threads = True
    for name, value in attrs.items():
        setattr(server, name, value)
    print("PORT %d" % server.server_address[1], flush=True)
    log("%s listening on 127.0.0.1:%d" % (handler_class.__name__, server.server_address[1]))
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()
