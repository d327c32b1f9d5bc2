#!/bin/sh
# Builds the MIDlet suite when needed, starts the stand-in for the station pages (stubs/) and opens
# the suite in MicroEmulator's phone window. The stand-in stops when the window closes.
set -e
cd "$(dirname "$0")"
PORT=${PORT:-8089}
JAR=target/great-lakes-wind.jar
if [ ! -f "$JAR" ] || [ -n "$(find src/main pom.xml -newer "$JAR")" ]; then
  mvn -q -B package -DskipTests
fi
if [ ! -f target/emulator.classpath ]; then
  mvn -q -B org.apache.maven.plugins:maven-dependency-plugin:3.6.1:build-classpath \
    -Dmdep.includeScope=test -Dmdep.outputFile=target/emulator.classpath
fi
java stubs/StationPages.java "$PORT" &
STAND_IN=$!
trap 'kill $STAND_IN' EXIT
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="$PORT" -cp "$(cat target/emulator.classpath)" \
  org.microemu.app.Main "$JAR"
