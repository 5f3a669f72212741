#!/usr/bin/env python3
"""Stand-in for the channel server that the app's ApiService talks to, which can't be had here.

It serves the channels of channels.json (beside this file) at /api/channels as
{"success": true, "data": [...]} to requests whose api_key is the server's key; any other key
gets {"success": false, "data": []}. Paths in the data are made absolute on this server.
Each stream it has (the "streams" list) is answered at /streams/NAME.m3u8 and
/play.php?stream=NAME with a live HLS playlist that has no segments yet: no video is decoded on
the host, the player's renderer and decoder are the device's part. An unknown stream gets 404.
Every logo URL is answered with the one placeholder image logo.png. Each request is printed.

    python3 stubs/channel_server.py [--port 8080] [--key YOUR_API_KEY]
"""
import argparse
import json
import os
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
PLAYLIST = "#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n#EXT-X-MEDIA-SEQUENCE:0\n"


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        query = parse_qs(url.query)
        with open(os.path.join(HERE, "channels.json")) as f:
            catalog = json.load(f)
        if url.path == "/api/channels":
            if query.get("api_key") == [self.server.api_key]:
                base = "http://" + self.headers.get("Host", "localhost")
                for channel in catalog["channels"]:
                    for field in ("logo", "stream_url"):
                        if channel[field]:
                            channel[field] = base + channel[field]
                body = {"success": True, "data": catalog["channels"]}
            else:
                body = {"success": False, "data": []}
            self.answer(200, "application/json", json.dumps(body).encode())
        elif url.path.startswith("/logos/"):
            with open(os.path.join(HERE, "logo.png"), "rb") as f:
                self.answer(200, "image/png", f.read())
        else:
            if url.path == "/play.php":
                name = query.get("stream", [""])[0]
            elif url.path.startswith("/streams/") and url.path.endswith(".m3u8"):
                name = url.path[len("/streams/"):-len(".m3u8")]
            else:
                name = None
            if name in catalog["streams"]:
                self.answer(200, "application/vnd.apple.mpegurl", PLAYLIST.encode())
            else:
                self.answer(404, "text/plain", b"no such stream\n")

    def answer(self, status, content_type, body):
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def log_message(self, fmt, *args):
        print("%s %s" % (self.address_string(), fmt % args), flush=True)


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=8080)
    parser.add_argument("--key", default="YOUR_API_KEY")
    args = parser.parse_args()
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    server.api_key = args.key
    print("channel server on port %d" % args.port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
