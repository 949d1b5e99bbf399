#!/usr/bin/env bash
# Start command: runs the backend stand-in (stubs/server) on 127.0.0.1 at the port of the address the
# app's an_player_api names (8080), then the app under Robolectric (src/test/java/.../AppLauncher.java), which
# prints what each screen shows and writes a PNG of it; stops the server at the end.
#
# Usage: tools/start.sh [--data DIR] [--deeplink URI] [--out DIR] [--log]
#   --data DIR      application data folder for the server (default stubs/server/data)
#   --deeplink URI  start SplashActivity from this VIEW data, e.g.
#                   'http://app.player.example/demo?stationId=s2&streamId=st-s2-live'
#                   (query names: stationId, streamId, sourceId, articleId)
#   --out DIR       folder of the PNGs (default target/screens)
#   --log           also print the app's log
set -euo pipefail
cd "$(dirname "$0")/.."

data=stubs/server/data
link=
out=target/screens
log=false
while [ $# -gt 0 ]; do
    case "$1" in
        --data) data=$2; shift 2 ;;
        --deeplink) link=$2; shift 2 ;;
        --out) out=$2; shift 2 ;;
        --log) log=true; shift ;;
        *) sed -n '6,13p' "$0" >&2; exit 2 ;;
    esac
done
mkdir -p "$out"
out=$(cd "$out" && pwd)
port=$(sed -n 's|.*name="an_player_api">http://127.0.0.1:\([0-9]*\)/<.*|\1|p' src/main/res/values/strings.xml)
export port

answers() {
    python3 - <<'EOF'
import os, sys, urllib.request
try:
    urllib.request.urlopen("http://127.0.0.1:%s/swagger" % os.environ["port"], timeout=1)
except Exception:
    sys.exit(1)
EOF
}

if answers; then
    echo "port $port is already in use; stop what listens there first" >&2
    exit 1
fi

python3 stubs/server/server.py --port "$port" --data "$data" --quiet &
server=$!
trap 'kill $server 2>/dev/null; wait $server 2>/dev/null || true' EXIT
for _ in $(seq 100); do
    answers && break
    sleep 0.1
done
answers || { echo "stubs/server did not start" >&2; exit 1; }

mvn -q -B test -Dtest=AppLauncher -Dsurefire.failIfNoSpecifiedTests=false \
    -Dapp.deeplink="$link" -Dapp.out="$out" -Dapp.log="$log"

echo "PNGs: $out"
