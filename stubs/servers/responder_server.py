#!/usr/bin/env python3
# Stands in for the app's incoming-responder server: the JSON POST of
# com.garrebex.voip.android.smartpbx.client.http.IncomeResponderResolver
# ({"Call-Identifier":[...],"sipinfo","osid","uuid"}, on whatever path the responder server setting
# names), answered with the parallel arrays "Call-Identifier", "code", "result", "responder" from
# data/responders.json (per call identifier). Unknown identifiers get code 404 / result 6, a request
# without sipinfo, osid or uuid code 400 / result 5. --fail-first N answers HTTP 503 to the first N
# requests, so the app's retry can be seen.
# Usage: responder_server.py PORT [--data FILE] [--fail-first N]
import json
import threading

import serverbase


class ResponderHandler(serverbase.Handler):

    def do_POST(self):
        body = self.read_body()
        with self.server.lock:
            self.server.requests += 1
            count = self.server.requests
        if count <= self.server.fail_first:
            serverbase.log("request %d answered 503 (--fail-first %d)" % (count, self.server.fail_first))
            return self.reply(503, "text/plain; charset=UTF-8", "service unavailable\n")
        try:
            req = json.loads(body.decode("utf-8"))
            ids = req["Call-Identifier"]
            if not isinstance(ids, list):
                raise ValueError("Call-Identifier is not a list")
        except (ValueError, KeyError, TypeError) as e:
            serverbase.log("bad body:", e)
            return self.reply_json(400, {"error": str(e)})
        serverbase.log("responder request:", json.dumps(req, ensure_ascii=False))
        complete = all(isinstance(req.get(f), str) and req[f] for f in ("sipinfo", "osid", "uuid"))
        data = serverbase.load_json(self.server.data_file)
        codes, results, responders = [], [], []
        for call_id in ids:
            entry = data.get(call_id) if isinstance(call_id, str) and not call_id.startswith("_") else None
            if not complete:
                code, result, responder = 400, 5, None
            elif entry is None:
                code, result, responder = 404, 6, None
            else:
                with self.server.lock:
                    asked = self.server.asks.get(call_id, 0)
                    self.server.asks[call_id] = asked + 1
                if asked < entry.get("pendingAsks", 0):
                    code, result, responder = 200, 4, None
                else:
                    code, result, responder = entry.get("code", 200), entry.get("result"), entry.get("responder")
            codes.append(code)
            results.append(result)
            responders.append(responder)
        self.reply_json(200, {"Call-Identifier": ids, "code": codes, "result": results, "responder": responders})


def main():
    args = serverbase.parse_args(
        "Incoming-responder server stand-in", "responders.json",
        extra=lambda p: p.add_argument("--fail-first", type=int, default=0, metavar="N",
                                       help="answer HTTP 503 to the first N requests"))
    serverbase.load_json(args.data)
    serverbase.serve(ResponderHandler, args.port, data_file=args.data, fail_first=args.fail_first,
                     lock=threading.Lock(), requests=0, asks={})


if __name__ == "__main__":
    main()
