#!/usr/bin/env python3
"""Stand-in for the app's two remote APIs, for local runs only.

It answers on 127.0.0.1 for both:
  - the gateway API:  GET image/free  (plus the images it points at, GET /images/<file>)
  - the memo API:     POST user/register, POST log/write
Reports are appended as JSON lines to users.jsonl and logs.jsonl in the data folder
(stubs/data/ unless BMI_STUB_DATA names another). GET /health answers "ok".

Usage: python3 stubs/server.py [port]   (or env BMI_STUB_PORT; default 8765)
"""
import json
import os
import random
import sys
import threading
import time
import uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HOST = "127.0.0.1"
HERE = os.path.dirname(os.path.abspath(__file__))
IMAGES_DIR = os.path.join(HERE, "images")
DATA_DIR = os.environ.get("BMI_STUB_DATA") or os.path.join(HERE, "data")
USER_HEADERS = ("App", "X-Device-Id", "Ad-Id", "App-Channel", "App-Version", "Memo-Access-Token")
WRITE_LOCK = threading.Lock()


def append_line(name, record):
    with WRITE_LOCK:
        os.makedirs(DATA_DIR, exist_ok=True)
        with open(os.path.join(DATA_DIR, name), "a", encoding="utf-8") as f:
            f.write(json.dumps(record, ensure_ascii=False) + "\n")


def image_names():
    if not os.path.isdir(IMAGES_DIR):
        return []
    return sorted(n for n in os.listdir(IMAGES_DIR) if n.endswith(".png"))


class Handler(BaseHTTPRequestHandler):
    server_version = "BmiStub/1"

    def send_body(self, status, body, content_type):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    def send_json(self, status, code, message, data):
        body = json.dumps({"code": code, "message": message, "data": data}).encode("utf-8")
        self.send_body(status, body, "application/json; charset=utf-8")

    def not_found(self):
        self.send_json(404, 404, "not found", None)

    def bad_request(self, message="bad request"):
        self.send_json(400, 400, message, None)

    def read_body(self):
        length = int(self.headers.get("Content-Length") or 0)
        return self.rfile.read(length) if length > 0 else b""

    def route(self):
        # Both base URLs may carry a path prefix; only the last segments matter.
        return urlsplit(self.path).path.rstrip("/")

    def do_GET(self):
        path = self.route()
        if path == "/health":
            self.send_body(200, b"ok", "text/plain; charset=utf-8")
        elif path.endswith("/image/free"):
            names = image_names()
            if not names:
                self.send_json(200, 1, "no image", None)
                return
            host = self.headers.get("Host") or "%s:%d" % (HOST, self.server.server_address[1])
            url = "http://%s/images/%s" % (host, random.choice(names))
            self.send_json(200, 0, "ok", {"imageUrl": url})
        elif path.startswith("/images/"):
            name = path[len("/images/"):]
            if name not in image_names():
                self.not_found()
                return
            with open(os.path.join(IMAGES_DIR, name), "rb") as f:
                self.send_body(200, f.read(), "image/png")
        else:
            self.not_found()

    do_HEAD = do_GET

    def do_POST(self):
        path = self.route()
        if path.endswith("/user/register"):
            self.register()
        elif path.endswith("/log/write"):
            self.write_log()
        else:
            self.not_found()

    def register(self):
        try:
            body = json.loads(self.read_body().decode("utf-8"))
        except (UnicodeDecodeError, ValueError):
            self.bad_request("malformed json")
            return
        if not isinstance(body, dict):
            self.bad_request("json object expected")
            return
        user_id = uuid.uuid4().hex
        headers = {h: self.headers.get(h) for h in USER_HEADERS if self.headers.get(h) is not None}
        append_line("users.jsonl", {"id": user_id, "time": time.time(), "headers": headers, "body": body})
        self.send_json(200, 0, "ok", user_id)

    def write_log(self):
        try:
            fields = parse_qs(self.read_body().decode("utf-8"), keep_blank_values=True, strict_parsing=False)
        except UnicodeDecodeError:
            self.bad_request("malformed form")
            return
        if "type" not in fields and "msg" not in fields:
            self.bad_request("type and msg expected")
            return
        record = {
            "time": time.time(),
            "type": fields.get("type", [""])[0],
            "msg": fields.get("msg", [""])[0],
        }
        append_line("logs.jsonl", record)
        self.send_json(200, 0, "ok", "ok")

    def log_message(self, fmt, *args):
        sys.stderr.write("%s %s\n" % (self.log_date_time_string(), fmt % args))


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else int(os.environ.get("BMI_STUB_PORT") or 8765)
    os.makedirs(DATA_DIR, exist_ok=True)
    server = ThreadingHTTPServer((HOST, port), Handler)
    print("stub server ready on http://%s:%d/ (data in %s)" % (HOST, server.server_address[1], DATA_DIR), flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        server.server_close()


if __name__ == "__main__":
    main()
