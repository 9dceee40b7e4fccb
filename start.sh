#!/usr/bin/env bash
# Starts the account server stand-in, then the app (Kqczrauv) under Robolectric, which prints
# what it did.
set -euo pipefail
cd "$(dirname "$0")"
java stubs/server/stubserver/AccountServer.java 18080 &
server=$!
trap 'kill $server' EXIT
for _ in $(seq 50); do
  (exec 3<>/dev/tcp/localhost/18080) 2>/dev/null && break
  sleep 0.2
done
mvn -B -q test -Dtest=Launcher -Dsurefire.failIfNoSpecifiedTests=false
