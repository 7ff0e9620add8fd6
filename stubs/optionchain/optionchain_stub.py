#!/usr/bin/env python3
"""Stand-in for the exchange's option-chain page that MarketHours.fetchOptionChain reads.

GET /live_market/dynaContent/live_watch/option_chain/optionKeys.jsp?symbol=NIFTY&date=17DEC2026
renders, from the quotes CSV file, a table whose first row holds the underlying index and the
quote time (when the quotes file last changed, in IST), followed by one 23-cell row a strike:
cells 1-6 the call's OI, change in OI, volume, IV, LTP and net change, cell 11 the strike,
cells 16-21 the put's net change, LTP, IV, volume, change in OI and OI; "-" where a value is empty.

    python3 stubs/optionchain/optionchain_stub.py --port 18082 [--quotes FILE]
"""
import argparse
import csv
import datetime
import html
import os
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))
PAGE_PATH = "/live_market/dynaContent/live_watch/option_chain/optionKeys.jsp"
IST = datetime.timezone(datetime.timedelta(hours=5, minutes=30))
CALL_COLUMNS = ["call_oi", "call_chg_oi", "call_volume", "call_iv", "call_ltp", "call_net_chg"]
PUT_COLUMNS = ["put_net_chg", "put_ltp", "put_iv", "put_volume", "put_chg_oi", "put_oi"]


def cell(value, whole):
    if value == "":
        return "-"
    return "{:,}".format(int(value)) if whole else "{:,.2f}".format(float(value))


def render(quotes, symbol, expiry):
    with open(quotes, newline="") as handle:
        lines = [row for row in csv.DictReader(handle)
                 if row["symbol"] == symbol and row["expiry"] == expiry]
    quoted = datetime.datetime.fromtimestamp(os.path.getmtime(quotes), IST)
    underlying = lines[0]["underlying"] if lines else "0"
    rows = ["<tr><td>&nbsp;</td><td>Underlying Index: %s %s As on %s IST</td></tr>"
            % (html.escape(symbol), underlying, quoted.strftime("%b %d, %Y %H:%M:%S"))]
    for line in sorted(lines, key=lambda row: float(row["strike"])):
        cells = ["-"] * 23
        for index, column in enumerate(CALL_COLUMNS):
            cells[1 + index] = cell(line[column], column.endswith(("oi", "volume")))
        cells[11] = "%.2f" % float(line["strike"])
        for index, column in enumerate(PUT_COLUMNS):
            cells[16 + index] = cell(line[column], column.endswith(("oi", "volume")))
        rows.append("<tr>" + "".join("<td>%s</td>" % value for value in cells) + "</tr>")
    return "<html><body><table>\n%s\n</table></body></html>" % "\n".join(rows)


class OptionChainHandler(BaseHTTPRequestHandler):
    def do_GET(self):
        url = urlparse(self.path)
        if url.path != PAGE_PATH:
            self.send_error(404)
            return
        query = parse_qs(url.query)
        try:
            expiry = datetime.datetime.strptime(query["date"][0], "%d%b%Y").date().isoformat()
            symbol = query["symbol"][0]
        except (KeyError, ValueError):
            self.send_error(400)
            return
        body = render(self.server.quotes, symbol, expiry).encode()
        self.send_response(200)
        self.send_header("Content-Type", "text/html; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


def main():
    parser = argparse.ArgumentParser()
    parser.add_argument("--port", type=int, required=True)
    parser.add_argument("--quotes", default=os.path.join(HERE, "quotes.csv"))
    args = parser.parse_args()
    server = ThreadingHTTPServer(("127.0.0.1", args.port), OptionChainHandler)
    server.quotes = args.quotes
    server.serve_forever()


if __name__ == "__main__":
    main()
