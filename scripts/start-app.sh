#!/usr/bin/env bash
# Starts the app: MainActivity, launched under Robolectric against the local Parse server,
# printing what its screen shows. Run scripts/test.sh once first, to install what it needs.
set -euo pipefail
cd "$(dirname "$0")/.."
bash scripts/start-server.sh
mvn -B -q process-test-classes dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
java -Drobolectric.usePreinstrumentedJars=false \
    -cp "target/test-classes:target/classes:target/aar-classes:$(cat target/classpath.txt)" \
    com.quatadex.shjchoirjo.Launcher
