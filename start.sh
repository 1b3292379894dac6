#!/usr/bin/env bash
# Starts the app under Robolectric (its host here) against the stand-ins of stubs/, from the
# manifest's launcher activity; prints the screen it ends on and saves target/start.png.
# Usage: bash start.sh [seconds of app time, default 15]
set -euo pipefail
cd "$(dirname "$0")"
bash tools/with-stubs.sh mvn -q -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false \
  -Dunitv.start.seconds="${1:-15}" -DtrimStackTrace=false
