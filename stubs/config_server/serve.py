#!/usr/bin/env python3
"""Replacement for the dictionary's remote config server: serves the files of a folder on this
machine over HTTP on 127.0.0.1, such as sf3/com_eltefen_km.zip (gzip'd JSON with minversion and
the ad settings). Point the app at it with the KEY_CONFIG_URL setting, e.g.
http://127.0.0.1:PORT/sf3/%s.zip.

Usage: serve.py FOLDER PORT (PORT 0 picks a free one; the port is printed on the first line).
"""
import functools
import http.server
import sys

folder, port = sys.argv[1], int(sys.argv[2])
handler = functools.partial(http.server.SimpleHTTPRequestHandler, directory=folder)
with http.server.ThreadingHTTPServer(("127.0.0.1", port), handler) as server:
    print(server.server_address[1], flush=True)
    server.serve_forever()
