#!/usr/bin/env bash
# The start command: starts the chat server stand-in (prosody), then runs the app under Robolectric from its
# launcher with the backend stand-in in-process, printing each screen reached.
#   bash start.sh              a first start: splash, intro, main screen
#   bash start.sh --logged-in  a user who logged in before: the splash checks their access id through user/view
set -euo pipefail
cd "$(dirname "$0")"
bash stubs/prosody/start.sh
logged_in=false
[ "${1:-}" = "--logged-in" ] && logged_in=true
mvn -B -q -ntp test -Dtest=StartApp -Dstart.loggedIn=$logged_in 2>&1 | grep -v 'Invalid ID'
