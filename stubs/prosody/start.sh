#!/usr/bin/env bash
# Starts the chat server stand-in (prosody, config beside this file) on 127.0.0.1:5222 unless it already answers there.
here=$(cd "$(dirname "$0")" && pwd)
up() { (exec 3<>/dev/tcp/127.0.0.1/5222) 2>/dev/null; }
up && exit 0
mkdir -p /tmp/travel-prosody
nohup prosody --config "$here/prosody.cfg.lua" > /tmp/travel-prosody/stdout.log 2>&1 &
for _ in $(seq 100); do up && exit 0; sleep 0.1; done
echo "prosody did not start: $(tail -5 /tmp/travel-prosody/stdout.log)" >&2
exit 1
