#!/usr/bin/env python3
# Stands in for the app's push-call server (the JSON POST of
# com.garrebex.voip.android.client.push.call.PushCallHttpClient, on whatever path the push server
# setting names). Method "register" stores the device's registration (push id, push flag, vmnotify
# ...) and answers regstatus "nothing" (accepted, nothing pending); method "get" answers the stored
# push flag ("on"/"off"), or "nothing" when the device has none. Registrations are kept per device
# (uuid; an "off" registration carries push id "nothing"), one device per push id, and written to
# <state-dir>/push-registrations.json (read back at start).
# Usage: push_server.py PORT [--state-dir DIR]
import datetime
import json
import os
import threading

import serverbase

FIELDS = ("method", "pushid", "osid", "aplid", "sipinfo", "uuid", "fqdn", "ifver", "pushflag")


def answer(method, code, regstatus):
    return {"method": method, "code": code, "regstatus": regstatus}


class PushHandler(serverbase.Handler):

    def do_POST(self):
        try:
            req = json.loads(self.read_body().decode("utf-8"))
            if not isinstance(req, dict):
                raise ValueError("not a JSON object")
        except ValueError as e:
            serverbase.log("bad body:", e)
            return self.reply_json(400, answer(None, 400, "error"))
        serverbase.log("push request:", json.dumps(req, ensure_ascii=False))
        method = req.get("method")
        missing = [f for f in FIELDS if not isinstance(req.get(f), str)]
        if missing or method not in ("register", "get") or req["pushflag"] not in ("on", "off"):
            serverbase.log("refused: missing %s, method %s, pushflag %s" % (missing, method, req.get("pushflag")))
            return self.reply_json(200, answer(method, 400, "error"))
        with self.server.lock:
            if method == "register":
                result = self.register(req)
            else:
                result = self.get(req)
        self.reply_json(200, result)

    def register(self, req):
        regs = self.server.registrations
        if req["pushflag"] == "on" and req["pushid"] == "nothing":
            # Push on without a push id: nothing could be sent to this device.
            return answer("register", 200, "error")
        if not req["sipinfo"]:
            return answer("register", 200, "errorauth")
        if req["pushid"] != "nothing":
            # A push id belongs to one device: drop it from any other registration.
            for uuid in [u for u, r in regs.items() if r["pushid"] == req["pushid"] and u != req["uuid"]]:
                del regs[uuid]
        regs[req["uuid"]] = {k: req.get(k) for k in FIELDS[1:] + ("vmnotify",)}
        regs[req["uuid"]]["updated"] = datetime.datetime.now().isoformat(timespec="seconds")
        self.save()
        return answer("register", 200, "nothing")

    def get(self, req):
        reg = self.server.registrations.get(req["uuid"])
        if reg is None:
            return answer("get", 200, "nothing")
        if reg["sipinfo"] != req["sipinfo"]:
            return answer("get", 200, "errorauth")
        return answer("get", 200, reg["pushflag"])

    def save(self):
        tmp = self.server.state_file + ".tmp"
        with open(tmp, "w", encoding="utf-8") as f:
            json.dump(self.server.registrations, f, ensure_ascii=False, indent=1)
        os.replace(tmp, self.server.state_file)


def main():
    args = serverbase.parse_args("Push-call server stand-in", state_dir=True)
    state_file = os.path.join(args.state_dir, "push-registrations.json")
    registrations = serverbase.load_json(state_file) if os.path.exists(state_file) else {}
    serverbase.serve(PushHandler, args.port, lock=threading.Lock(), registrations=registrations,
                     state_file=state_file)


if __name__ == "__main__":
    main()
