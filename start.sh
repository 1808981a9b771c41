#!/usr/bin/env bash
# Starts the stand-in servers (stubs/servers), then the app: its launcher activity under
# Robolectric (StartApp does the host's part). Extra arguments go to Maven, e.g. -Dstart.seconds=20.
# Run as root: the stand-ins take ports 80 and 443, as the app's fixed URLs need.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test-compile
# While this runs, the stand-ins take console commands written to target/standins/console
# (e.g. `echo "job 7" > target/standins/console`); the console closes when this script ends.
mkdir -p target/standins && rm -f target/standins/console && mkfifo target/standins/console
java -cp target/test-classes standins.StandIns < target/standins/console &
exec 3> target/standins/console
sleep 2
mvn -B -q surefire:test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false "$@"
# The run's output (the app's log, then the screen's texts) is kept in the surefire report.
sed -n '/^== Screen texts ==$/,$p' target/surefire-reports/com.zalrorix.rms.StartApp-output.txt
echo "What the dispatch stand-in received: target/standins/dispatch.log"
