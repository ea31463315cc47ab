#!/usr/bin/env python3
# Stands in for the app's web phonebook (WPB) server: login, caller-name search, contact photos,
# call-history upload and the history page, in the forms the requesters and parsers of
# com.garrebex.voip.android.smartpbx.server expect (WebD / Renrakutorerukun "spbx" / moconavi
# paths). Accounts and phonebook come from data/wpb.json; uploaded call history is kept in memory
# and appended to <state-dir>/wpb-history.jsonl (read back at start).
# Usage: wpb_server.py PORT [--data FILE] [--state-dir DIR]
import datetime
import html
import json
import os
import re
import secrets
import threading
from http.cookies import SimpleCookie
from urllib.parse import urlsplit
from xml.sax.saxutils import escape, quoteattr

import serverbase

XML_TYPE = "text/xml; charset=UTF-8"
COOKIE_NAME = "WPBSESSION"
DATE_TIME = re.compile(r"^(\d{4})-(\d{2})-(\d{2}) (\d{2}):(\d{2}):(\d{2})$")


def xml(body):
    return '<?xml version="1.0" encoding="UTF-8"?>\n' + body + "\n"


def digits(number):
    return re.sub(r"[^0-9]", "", number or "")


def valid_date_time(value):
    # The app formats "yyyy-MM-dd kk:mm:ss"; Android gives kk as 0-23, the 1-24 reading of kk gives
    # 24 for midnight, so both are taken.
    m = DATE_TIME.match(value) if isinstance(value, str) else None
    if not m:
        return False
    year, month, day, hour, minute, second = (int(g) for g in m.groups())
    try:
        datetime.date(year, month, day)
    except ValueError:
        return False
    return hour <= 24 and minute < 60 and second < 60


def valid_record(rec):
    return (isinstance(rec, dict)
            and isinstance(rec.get("id"), int)
            and rec.get("category") in (1, 2, 3, 4, 5)
            and isinstance(rec.get("phoneNumber"), str)
            and valid_date_time(rec.get("dateTime"))
            and isinstance(rec.get("duration"), int) and rec["duration"] >= 0)


class WpbHandler(serverbase.Handler):

    # ---- data and state ----
    def data(self):
        return serverbase.load_json(self.server.data_file)

    def check_account(self, login_id, password):
        return any(a.get("id") == login_id and a.get("password") == password
                   for a in self.data().get("accounts", []))

    def session_login(self):
        cookie = SimpleCookie(self.headers.get("Cookie") or "")
        morsel = cookie.get(COOKIE_NAME)
        with self.server.lock:
            return self.server.sessions.get(morsel.value) if morsel else None

    def authenticated(self):
        """Login id from the Application-Loginid/-Password headers or from a logged-in session."""
        login_id = self.headers.get("Application-Loginid")
        if login_id is not None and self.check_account(login_id, self.headers.get("Application-Password")):
            return login_id
        return self.session_login()

    def new_session(self, login_id):
        sid = secrets.token_hex(16)
        with self.server.lock:
            self.server.sessions[sid] = login_id
        return ("Set-Cookie", "%s=%s; Path=/; HttpOnly" % (COOKIE_NAME, sid))

    def reply_xml(self, body, login_id=None):
        self.reply(200, XML_TYPE, xml(body), [self.new_session(login_id)])

    # ---- routing ----
    def do_GET(self):
        path = urlsplit(self.path).path
        m = re.match(r"^/img/([A-Za-z0-9_-]+\.(png|jpg))$", path)
        if m:
            return self.photo(m.group(1), m.group(2))
        self.reply(404, "text/plain; charset=UTF-8", "not found: %s\n" % path)

    def do_POST(self):
        path = urlsplit(self.path).path
        moconavi = self.data().get("moconavi", {})
        if path == "/api/login.do":
            return self.login(self.read_form(), "loginId")
        if path in ("/api/spbx/v1/login/", moconavi.get("authPath")):
            return self.login(self.read_form(), "accountId")
        if path == "/api/getDirectory.do":
            return self.search("png")
        if path in ("/api/spbx/v1/called/search", moconavi.get("searchPath")):
            return self.search("jpg")
        if path in ("/api/050pfB/addHistory.do", "/api/spbx/v1/callhistory", moconavi.get("callHistoryPath")):
            return self.add_history(path)
        if path == "/050pfB/listHistory.do":
            return self.list_history(self.read_form())
        self.read_body()
        self.reply(404, "text/plain; charset=UTF-8", "not found: %s\n" % path)

    # ---- login: <response><result>OK|NG</result></response>, <error> on a malformed request ----
    def login(self, form, id_field):
        login_id, password = form.get(id_field), form.get("password")
        serverbase.log("login %s=%s" % (id_field, login_id))
        if not login_id or password is None:
            return self.reply_xml("<error><message>%s and password are required</message></error>" % id_field)
        ok = self.check_account(login_id, password)
        self.reply_xml("<response>\n<result>%s</result>\n</response>" % ("OK" if ok else "NG"),
                       login_id if ok else None)

    # ---- caller name: <response><entity><name/><image/></entity></response> ----
    def search(self, image_ext):
        number = self.read_form().get("phoneNumber")
        login_id = self.authenticated()
        serverbase.log("search phoneNumber=%s login=%s" % (number, login_id))
        if login_id is None:
            return self.reply_xml("<notLogin>true</notLogin>")
        if not number:
            return self.reply_xml("<error><message>phoneNumber is required</message></error>", login_id)
        match = next((e for e in self.data().get("phonebook", [])
                      if digits(e.get("phoneNumber")) == digits(number)), None)
        if match is None:
            return self.reply_xml("<response>\n<entity></entity>\n</response>", login_id)
        image = "/img/%s.%s" % (match["photo"], image_ext) if match.get("photo") else ""
        self.reply_xml("<response>\n<entity>\n<name>%s</name>\n<image>%s</image>\n</entity>\n</response>"
                       % (escape(match.get("name", "")), escape(image)), login_id)

    # ---- photo: the image file from the data folder, for a logged-in caller ----
    def photo(self, name, ext):
        if self.authenticated() is None:
            return self.reply(403, "text/plain; charset=UTF-8", "not logged in\n")
        folders = (os.path.dirname(os.path.abspath(self.server.data_file)), serverbase.DATA_DIR)
        path = next((p for p in (os.path.join(d, name) for d in folders) if os.path.isfile(p)), None)
        if path is None:
            return self.reply(404, "text/plain; charset=UTF-8", "no such image: %s\n" % name)
        with open(path, "rb") as f:
            body = f.read()
        self.reply(200, "image/png" if ext == "png" else "image/jpeg", body)

    # ---- call-history upload: json={"data":[...]} -> <response><records><record id result/>... ----
    def add_history(self, path):
        form = self.read_form()
        login_id = self.authenticated()
        if login_id is None:
            return self.reply_xml("<notLogin>true</notLogin>")
        try:
            records = json.loads(form["json"])["data"]
            if not isinstance(records, list):
                raise ValueError("data is not a list")
        except (KeyError, ValueError, TypeError) as e:
            return self.reply_xml("<error><message>%s</message></error>" % escape("bad json field: %s" % e), login_id)
        lines = []
        stored = []
        received = datetime.datetime.now().isoformat(timespec="seconds")
        for rec in records:
            ok = valid_record(rec)
            rec_id = rec.get("id") if isinstance(rec, dict) else None
            lines.append("<record id=%s result=%s/>" % (quoteattr(str(rec_id)), quoteattr("OK" if ok else "NG")))
            if ok:
                stored.append(dict(rec, loginId=login_id, path=path, receivedAt=received))
        with self.server.lock:
            self.server.history.extend(stored)
            with open(self.server.history_file, "a", encoding="utf-8") as f:
                for rec in stored:
                    f.write(json.dumps(rec, ensure_ascii=False) + "\n")
        serverbase.log("addHistory login=%s received=%d accepted=%d" % (login_id, len(records), len(stored)))
        self.reply_xml("<response>\n<records>\n%s\n</records>\n</response>" % "\n".join(lines), login_id)

    # ---- history page (WebView): the uploaded history of the login, as HTML ----
    def list_history(self, form):
        login_id, kind = form.get("loginId"), form.get("type")
        if not self.check_account(login_id, form.get("password")):
            return self.reply(403, "text/html; charset=UTF-8",
                              page("Call history", "<p>Login failed. Check the login ID and password.</p>"))
        data = self.data()
        categories = data.get("historyTypes", {}).get(kind)
        if categories is None:
            return self.reply(400, "text/html; charset=UTF-8", page("Call history", "<p>Unknown type.</p>"))
        try:
            offset = int(form.get("offset") or 0)
            limit = int(form["limit"]) if form.get("limit") else None
        except ValueError:
            return self.reply(400, "text/html; charset=UTF-8", page("Call history", "<p>Bad limit or offset.</p>"))
        with self.server.lock:
            rows = [r for r in self.server.history if r["loginId"] == login_id and r["category"] in categories]
        # Hour 24 (the 1-24 reading of kk) is midnight, the start of that day.
        rows.sort(key=lambda r: r["dateTime"][:11] + re.sub(r"^24", "00", r["dateTime"][11:]), reverse=True)
        rows = rows[offset:] if limit is None else rows[offset:offset + limit]
        names = {digits(e.get("phoneNumber")): e.get("name") for e in data.get("phonebook", [])}
        cells = "".join("<tr><td>%s</td><td>%s</td><td>%s</td><td>%d s</td></tr>\n" % (
            html.escape(r["dateTime"]), html.escape(r["phoneNumber"] or "-"),
            html.escape(names.get(digits(r["phoneNumber"])) or ""), r["duration"]) for r in rows)
        title = "Outgoing calls" if kind == "to" else "Incoming calls"
        body = ("<table>\n<tr><th>Date</th><th>Number</th><th>Name</th><th>Duration</th></tr>\n%s</table>" % cells
                if rows else "<p>No calls.</p>")
        self.reply(200, "text/html; charset=UTF-8", page(title, body))


def page(title, body):
    return ('<!DOCTYPE html>\n<html><head><meta charset="UTF-8"><title>%s</title></head>\n'
            "<body><h1>%s</h1>\n%s\n</body></html>\n" % (html.escape(title), html.escape(title), body))


def load_history(path):
    history = []
    if os.path.exists(path):
        with open(path, encoding="utf-8") as f:
            history = [json.loads(line) for line in f if line.strip()]
    return history


def main():
    args = serverbase.parse_args("Web phonebook (WPB) server stand-in", "wpb.json", state_dir=True)
    serverbase.load_json(args.data)
    history_file = os.path.join(args.state_dir, "wpb-history.jsonl")
    serverbase.serve(WpbHandler, args.port, data_file=args.data, lock=threading.Lock(), sessions={},
                     history_file=history_file, history=load_history(history_file))


if __name__ == "__main__":
    main()
