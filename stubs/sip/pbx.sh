#!/usr/bin/env bash
# Starts and stops the stand-ins for the company PBX (kamailio as registrar/proxy, kamailio.cfg)
# and for the far party of a call (sipp scenarios under scenarios/), on 127.0.0.1 only, for the
# calling tests and .ci/run. Runs as root or not; everything lives in a run directory under
# $TMPDIR (no system service).
#
#   pbx.sh start [PORT]     kamailio on PORT (UDP+TCP; default 5060, 0 = pick free ports) and the
#                           far parties on PORT+1..PORT+7, PORT+11; prints NAME=VALUE lines (also in
#                           $PBX_RUN_DIR/ports.env)
#   pbx.sh stop [PORT]      stops all that start (and call) started for PORT
#   pbx.sh status [PORT]    prints the NAME=VALUE lines if the PBX runs, else exits 1
#   pbx.sh call SCENARIO [USER] [CALLER] [PORT]
#                           the far party calls USER (default 1001) from number CALLER
#                           (default 0312345678) with scenarios/SCENARIO.xml (uac, uac_rejected,
#                           uac_cancel); in the foreground, exit code 0 when the scenario passed
# Environment: PBX_RUN_DIR (run directory), PBX_CALL_AUTH=1 (new calls from the accounts must
# authenticate too, 407), PBX_HANGUP_MS (when the far party hangs up or cancels, default 3000).
set -u
HERE="$(cd "$(dirname "$0")" && pwd)"
HOST=127.0.0.1
# far parties: name, scenario, port offset, media port offset (sipp uses mp and mp+2); RECORD
# answers as uas does, with its media on rtp_record.py at mp+1 (which logs the keys it gets)
FARS="ANSWER:uas:1:20 BUSY:uas_busy:2:24 NOANSWER:uas_noanswer:3:28 BYE:uas_bye:4:32 HOLD:uas_hold:5:36 DTMF:uas_dtmf:6:40 RECORD:uas_record:7:8 NORESUME:uas_noresume:11:12"

run_dir() { echo "${PBX_RUN_DIR:-${TMPDIR:-/tmp}/sip-pbx-$(id -u)-$1}"; }

in_use() { ss -Hlntu 2>/dev/null | awk '{print $5}' | grep -q "[:.]$1\$"; }

alive() { [ -f "$1" ] && kill -0 "$(cat "$1")" 2>/dev/null; }

# starts a command in its own process group, its pid (= group id) in the file $1
spawn() {
	local pidfile="$1" log="$2"; shift 2
	setsid "$@" </dev/null >"$log" 2>&1 &
	echo $! >"$pidfile"
}

stop_dir() {
	local dir="$1" f pid n
	for f in "$dir"/*.pid; do
		[ -f "$f" ] || continue
		pid="$(cat "$f")"
		kill -TERM -- "-$pid" 2>/dev/null || kill -TERM "$pid" 2>/dev/null
	done
	for f in "$dir"/*.pid; do
		[ -f "$f" ] || continue
		pid="$(cat "$f")"
		for n in $(seq 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
		kill -KILL -- "-$pid" 2>/dev/null || kill -KILL "$pid" 2>/dev/null
		rm -f "$f"
	done
	[ -n "${PBX_KEEP_LOGS:-}" ] || rm -rf "$dir"
}

start_at() {
	local port="$1" dir p name scen off moff
	for f in "x:x:0:0" $FARS; do
		IFS=: read -r name scen off moff <<<"$f"
		for p in $((port + off)) $((port + moff)) $((port + moff + 1)) $((port + moff + 2)); do
			in_use "$p" && return 2
		done
	done
	dir="$(run_dir "$port")"
	mkdir -p "$dir/db" && chmod 700 "$dir" || return 1
	cp "$HERE"/db/* "$dir/db/"
	local defs=(-A "DBURL=\"text://$dir/db\"" -A "CTLSOCK=\"unix:$dir/kamailio_ctl\"")
	[ "${PBX_CALL_AUTH:-0}" = 1 ] && defs+=(-A WITH_CALL_AUTH)
	{
		echo "PBX_HOST=$HOST"
		echo "PBX_PORT=$port"
		echo "PBX_DOMAIN=$HOST"
		echo "PBX_RUN_DIR=$dir"
	} >"$dir/ports.env"
	sed "s/\[media_port\]/$((port + 9))/" "$HERE/scenarios/uas.xml" >"$dir/uas_record.xml"
	spawn "$dir/far-uas_record-rtp.pid" "$dir/far-uas_record.rtp.log" python3 -u "$HERE/rtp_record.py" "$HOST" $((port + 9))
	for f in $FARS; do
		IFS=: read -r name scen off moff <<<"$f"
		sf="$HERE/scenarios/$scen.xml"
		[ -f "$sf" ] || sf="$dir/$scen.xml"
		defs+=(-A "FAR_$name=\"sip:$HOST:$((port + off))\"")
		echo "FAR_${name}_PORT=$((port + off))" >>"$dir/ports.env"
		spawn "$dir/far-$scen.pid" "$dir/far-$scen.out" \
			sipp -sf "$sf" -i "$HOST" -p $((port + off)) -mp $((port + moff)) \
			-rtp_echo -nostdin -d "${PBX_HANGUP_MS:-3000}" \
			-trace_msg -message_file "$dir/far-$scen.msg.log" -trace_err -error_file "$dir/far-$scen.err.log"
	done
	spawn "$dir/kamailio.pid" "$dir/kamailio.log" \
		kamailio -f "$HERE/kamailio.cfg" -DD -E -m 32 -M 4 -Y "$dir" \
		-l "udp:$HOST:$port" -l "tcp:$HOST:$port" "${defs[@]}"
	for p in $(seq 50); do in_use "$port" && break; sleep 0.1; done
	sleep 0.3
	for p in "$dir"/*.pid; do
		if ! alive "$p"; then
			echo "pbx.sh: $(basename "$p" .pid) did not start:" >&2
			tail -5 "${p%.pid}".{log,out} 2>/dev/null >&2
			PBX_KEEP_LOGS= stop_dir "$dir"
			return 1
		fi
	done
	cat "$dir/ports.env"
}

cmd="${1:-}"
case "$cmd" in
start)
	port="${2:-5060}"
	if [ "$port" = 0 ]; then
		for try in 1 2 3 4 5 6 7 8; do
			start_at $((20000 + RANDOM % 30000)); rc=$?
			[ $rc = 2 ] || exit $rc
		done
		echo "pbx.sh: no free ports found" >&2; exit 1
	fi
	dir="$(run_dir "$port")"
	if alive "$dir/kamailio.pid"; then cat "$dir/ports.env"; exit 0; fi
	start_at "$port"; rc=$?
	[ $rc = 2 ] && echo "pbx.sh: a port of $port..$((port + 42)) is in use" >&2
	exit $rc
	;;
stop)
	dir="$(run_dir "${2:-5060}")"
	[ -d "$dir" ] && stop_dir "$dir"
	exit 0
	;;
status)
	dir="$(run_dir "${2:-5060}")"
	alive "$dir/kamailio.pid" && cat "$dir/ports.env"
	;;
call)
	scen="${2:?scenario}"; user="${3:-1001}"; caller="${4:-0312345678}"; port="${5:-${PBX_PORT:-5060}}"
	dir="$(run_dir "$port")"
	alive "$dir/kamailio.pid" || { echo "pbx.sh: the PBX on port $port is not running" >&2; exit 1; }
	# a media port of its own for each call that runs at the same time
	for mp in $(seq $((port + 44)) 4 $((port + 80))); do
		(set -o noclobber; echo $$ >"$dir/call-$mp.pid") 2>/dev/null && break
	done
	setsid sipp -sf "$HERE/scenarios/$scen.xml" "$HOST:$port" -i "$HOST" -p $((mp + 3)) -mp "$mp" -rtp_echo -nostdin \
		-s "$user" -key caller "$caller" -m 1 -d "${PBX_HANGUP_MS:-3000}" -timeout 120s -timeout_error \
		-trace_msg -message_file "$dir/call-$mp.msg.log" -trace_err -error_file "$dir/call-$mp.err.log" \
		</dev/null >"$dir/call-$mp.out" 2>&1 &
	echo $! >"$dir/call-$mp.pid"
	wait $!; rc=$?
	rm -f "$dir/call-$mp.pid"
	exit $rc
	;;
*)
	sed -n '2,20p' "$0" >&2
	exit 2
	;;
esac
