#!/usr/bin/env bash
# The start command: builds, starts the stub API server as its own process, then runs the app
# under Robolectric from its launcher activity and writes a PNG of each screen to target/screens.
set -euo pipefail
cd "$(dirname "$0")/.."
port=${PORT:-8090}
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test
java -cp "target/test-classes:target/classes:$(cat target/cp.txt)" muse.stub.StubServer "$port" &
trap 'kill $!' EXIT
sleep 2
mvn -B surefire:test -Dtest=StartApp -Dmuse.api.host="http://127.0.0.1:$port"
ls target/screens
