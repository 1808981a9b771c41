#!/usr/bin/env bash
# Starts the app: launches its launcher activity under Robolectric (StartApp does the host's part).
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false "$@"
