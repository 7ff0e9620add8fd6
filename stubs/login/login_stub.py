#!/usr/bin/env python3
"""Stand-in for QuariRex's sign-in service (LoginService posts to <address>/prod/login).

POST /prod/login with JSON {"username", "password", "mac"}: the user and password are checked
against the accounts file (CSV: user,password,active). A known account gets 200 with its
"active" flag and the cloud-database settings of the settings file (JSON); anything else gets 401.

    python3 stubs/login/login_stub.py --port 18081 [--accounts FILE] [--settings FILE]
"""
import argparse
import csv
import json
import os
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer

HERE = os.path.dirname(os.path.abspath(__file__))


def read_accounts(path):
    with open(path, newline="") as handle:
        return {row["user"]: row for row in csv.DictReader(handle)}


class LoginHandler(BaseHTTPRequestHandler):
    def do_POST(self):
        if self.path != "/prod/login":
            self.send_error(404)
            return
        try:
            request = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))))
        except ValueError:
            self.send_error(400)
            return
        account = read_accounts(self.server.accounts).get(request.get("username"))
        if account is None or account["password"] != request.get("password"):
            self.send_error(401)
            return
        with open(self.server.settings) as handle:
            database = json.load(handle)
        body = json.dumps({"active": account["active"], "database": database}).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


def main():
    parser = argparse.ArgumentParser()
    parser.add_argument("--port", type=int, required=True)
    parser.add_argument("--accounts", default=os.path.join(HERE, "accounts.csv"))
    parser.add_argument("--settings", default=os.path.join(HERE, "settings.json"))
    args = parser.parse_args()
    server = ThreadingHTTPServer(("127.0.0.1", args.port), LoginHandler)
    server.accounts = args.accounts
    server.settings = args.settings
    server.serve_forever()


if __name__ == "__main__":
    main()
