"""Stand-in for the game's Parse server, not rebuilt: answers class queries from rows.json on 127.0.0.1:1337."""
import json
import os
from http.server import BaseHTTPRequestHandler, HTTPServer

ROWS = json.load(open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "rows.json")))
OPS = {"$gte": lambda a, b: a >= b, "$lte": lambda a, b: a <= b}


def holds(row, key, cond):
    if key not in row:
        return False
    if isinstance(cond, dict):
        return all(OPS[op](row[key], value) for op, value in cond.items())
    return row[key] == cond


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        body = json.loads(self.rfile.read(int(self.headers["Content-Length"])))
        where = json.loads(body.get("where", "{}"))
        rows = [r for r in ROWS.get(self.path.rsplit("/", 1)[-1], [])
                if all(holds(r, k, c) for k, c in where.items())]
        data = json.dumps({"results": rows[:int(body.get("limit", len(rows)))]}).encode()
        self.send_response(200)
        self.end_headers()
        self.wfile.write(data)


HTTPServer(("127.0.0.1", 1337), Handler).serve_forever()
