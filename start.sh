#!/usr/bin/env bash
# Starts the app: builds it, starts the stand-in API server unless one is running, and runs the launcher
# (LoginActivity) under Robolectric, driven from the console (see README).
set -euo pipefail
cd "$(dirname "$0")"
mvn -q -B -DskipTests test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt
CP="target/test-classes:target/classes:target/monitor/classes.jar:$(cat target/cp.txt)"
if ! (exec 3<>/dev/tcp/127.0.0.1/80) 2>/dev/null; then
  java -cp "$CP" standin.ApiServer > target/stand-in-server.log &  # its SMS codes show here, on stderr
  trap 'kill $!' EXIT
fi
java -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED -Djdk.net.hosts.file=stubs/hosts \
  -Djavax.net.ssl.trustStore=stubs/server.p12 -Djavax.net.ssl.trustStorePassword=changeit \
  -Djavax.net.ssl.trustStoreType=PKCS12 -cp "$CP" org.junit.runner.JUnitCore com.dalbelia.AppStart
