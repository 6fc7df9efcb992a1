#!/bin/sh
# Starts Debian's prosody on 127.0.0.1:5222 as the app's XMPP server for runs on this machine
# (config: prosody.cfg.lua beside this script, group chats on conference.im.example).
# Data dir: $PROSODY_DATA, else /tmp/brivanix-prosody. Give the same dir to the local API server
# (-Dapiserver.prosody.data=DIR) so that the users it registers can sign in.
# Runs in the foreground; "start.sh --background" returns once port 5222 answers, after waiting
# for the prosody of an earlier background start, if one still runs.
set -e
here=$(cd "$(dirname "$0")" && pwd)
export PROSODY_MODULES="$here"
export PROSODY_DATA="${PROSODY_DATA:-/tmp/brivanix-prosody}"
mkdir -p "$PROSODY_DATA"
if ! command -v prosody >/dev/null 2>&1; then
	echo "prosody is not installed (apt-get install prosody)" >&2
	exit 1
fi
if [ ! -f "$PROSODY_DATA/localhost.crt" ]; then
	openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=localhost" \
		-addext "subjectAltName=DNS:localhost" \
		-keyout "$PROSODY_DATA/localhost.key" -out "$PROSODY_DATA/localhost.crt" 2>/dev/null
fi
rm -f "$PROSODY_DATA/prosody.log"
if [ "$1" = "--background" ]; then
	# One prosody at a time on port 5222: a run (such as a test in another JVM) waits for the one
	# before to end, since the lock goes with the prosody process.
	( flock -w 600 9 && exec prosody --config "$here/prosody.cfg.lua" ) \
		9>"${TMPDIR:-/tmp}/brivanix-prosody-5222.lock" >"$PROSODY_DATA/stdout.log" 2>&1 &
	echo $! >"$PROSODY_DATA/prosody.wrapper.pid"
	i=0
	while [ $i -lt 3000 ] && kill -0 $! 2>/dev/null; do
		if grep -q "Activated service 'c2s' on" "$PROSODY_DATA/prosody.log" 2>/dev/null; then exit 0; fi
		sleep 0.2; i=$((i+1))
	done
	echo "prosody did not start; see $PROSODY_DATA/prosody.log" >&2
	exit 1
fi
exec prosody --config "$here/prosody.cfg.lua"
