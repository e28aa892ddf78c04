#!/usr/bin/env bash
# Builds the stand-in server and the plug-in, puts the plug-in jar into run/plugins/ and starts
# the stand-in server in run/, which reads its console lines from standard input.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q -f stubs/pom.xml install </dev/null >&2
mvn -B -q package -DskipTests </dev/null >&2
mkdir -p run/plugins
cp target/gates.jar run/plugins/
cd run
exec java -jar ../stubs/target/standin-server.jar
