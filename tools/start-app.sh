#!/usr/bin/env bash
# Starts the app under Robolectric: the stub API server first (stubs/server.py), then MyApplication
# and MainActivity (src/test/java/com/sollator/app/bmi/AppSession.java), which prints the screen's
# texts and writes target/screenshots/main.png. usage: bash tools/start-app.sh [port]
set -euo pipefail
cd "$(dirname "$0")/.."
PORT=${1:-8765}
python3 stubs/server.py "$PORT" &
SERVER=$!
trap 'kill $SERVER 2>/dev/null || true' EXIT
for _ in $(seq 50); do curl -sf "http://127.0.0.1:$PORT/health" >/dev/null && break; sleep 0.2; done
mvn -B -q test-compile exec:exec@run-app \
  -Dbmi.gateway.url="http://127.0.0.1:$PORT/" -Dbmi.memo.url="http://127.0.0.1:$PORT/"
