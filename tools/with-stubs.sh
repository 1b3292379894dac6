#!/usr/bin/env bash
# Runs a command with the stand-ins of stubs/ serving on 127.0.0.1:8090, then stops them.
# Usage: bash tools/with-stubs.sh mvn -B test
set -euo pipefail
cd "$(dirname "$0")/.."
mkdir -p target
java stubs/StubServer.java 8090 > target/stubs.log 2>&1 &
stub=$!
trap 'kill $stub 2>/dev/null || true' EXIT
for _ in $(seq 1 100); do
  (exec 3<>/dev/tcp/127.0.0.1/8090) 2>/dev/null && break
  kill -0 $stub 2>/dev/null || { cat target/stubs.log; exit 1; }
  sleep 0.2
done
"$@"
