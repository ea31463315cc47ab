#!/usr/bin/env python3
# Stand-in for the media side of a far party that listens to the keys pressed to it (a voice mail
# centre, a PBX that takes transfer codes): started by pbx.sh for the RECORD far party, whose SDP
# names this port. Echoes every RTP packet to its sender (as sipp -rtp_echo does) and prints each
# telephone-event (RFC 4733) it receives once, when the event ends: "DTMF <key> <sender port>".
#
#   rtp_record.py HOST PORT
import socket
import sys

KEYS = "0123456789*#ABCD"

sock = socket.socket(socket.AF_INET, socket.SOCK_DGRAM)
sock.bind((sys.argv[1], int(sys.argv[2])))
ended = set()
while True:
    data, sender = sock.recvfrom(2048)
    sock.sendto(data, sender)
    if len(data) < 16 or data[0] >> 6 != 2:
        continue
    start = 12 + 4 * (data[0] & 0x0f)
    payload = data[start:]
    # an event payload: 4 bytes of event, end bit, volume and duration; the audio payload types
    # the far party offers (0, 8) are never 4 bytes long
    if (data[1] & 0x7f) < 96 or len(payload) != 4 or not payload[1] & 0x80 or payload[0] >= len(KEYS):
        continue
    event = (sender, data[4:8])  # one event: its sender and the timestamp of its start
    if event not in ended:
        ended.add(event)
        print("DTMF %s %d" % (KEYS[payload[0]], sender[1]), flush=True)
