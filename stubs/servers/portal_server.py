#!/usr/bin/env python3
# Stands in for the app's version-check and web-portal server:
#   GET /version          newest version code and name, "<code> <name>" (VersionCheckTask reads the
#                         first word; the version check URL setting points here)
#   GET /portal/?client=&versionname=&versioncode=
#                         the portal page (WebActivity; the portal URL settings point here), built
#                         from data/portal.html, offering the update when the app's code is older
#   GET /download/<file>  the update package named in data/version.json (WebActivity -> DownloadTask)
# All three ask for HTTP basic authentication when data/version.json has "auth" (the portal's
# user/password settings).
# Usage: portal_server.py PORT [--data FILE]
import html
import os
from string import Template
from urllib.parse import parse_qs, quote, urlsplit

import serverbase


class PortalHandler(serverbase.Handler):

    def do_GET(self):
        url = urlsplit(self.path)
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        data = serverbase.load_json(self.server.data_file)
        serverbase.log("%s %s User-Agent=%s" % (self.command, self.path, self.headers.get("User-Agent")))
        auth = data.get("auth")
        if auth and self.basic_auth() != (auth["user"], auth["password"]):
            return self.reply(401, "text/html; charset=UTF-8", "<html><body>Authentication required</body></html>\n",
                              [("WWW-Authenticate", 'Basic realm="%s"' % auth.get("realm", "portal"))])
        if url.path == "/version":
            return self.reply(200, "text/plain; charset=UTF-8", "%d %s\n" % (data["versionCode"], data["versionName"]))
        if url.path in ("/portal", "/portal/"):
            return self.portal(data, query)
        if url.path == "/download/" + data.get("apk", ""):
            return self.download(data["apk"])
        self.reply(404, "text/plain; charset=UTF-8", "not found: %s\n" % url.path)

    do_HEAD = do_GET

    def portal(self, data, query):
        try:
            installed = int(query.get("versioncode", ""))
        except ValueError:
            installed = None
        if installed is not None and installed < data["versionCode"]:
            status = ('<p>A new version is available.</p>\n<p><a href="/download/%s">Download version %s</a></p>'
                      % (quote(data["apk"]), html.escape(data["versionName"])))
        elif installed is not None:
            status = "<p>This app is up to date.</p>"
        else:
            status = "<p>The installed version is not known.</p>"
        with open(self.data_path(data["page"]), encoding="utf-8") as f:
            page = Template(f.read()).safe_substitute(
                client=html.escape(query.get("client", "")), versionname=html.escape(query.get("versionname", "")),
                versioncode=html.escape(query.get("versioncode", "")), latestname=html.escape(data["versionName"]),
                latestcode=data["versionCode"], status=status)
        self.reply(200, "text/html; charset=UTF-8", page)

    def download(self, name):
        with open(self.data_path(name), "rb") as f:
            body = f.read()
        self.reply(200, "application/vnd.android.package-archive", body,
                   [("Content-Disposition", 'attachment; filename="%s"' % name)])

    def data_path(self, name):
        return os.path.join(os.path.dirname(os.path.abspath(self.server.data_file)), os.path.basename(name))


def main():
    args = serverbase.parse_args("Version-check and web-portal server stand-in", "version.json")
    serverbase.load_json(args.data)
    serverbase.serve(PortalHandler, args.port, data_file=args.data)


if __name__ == "__main__":
    main()
