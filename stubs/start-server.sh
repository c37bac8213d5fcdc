#!/usr/bin/env bash
# Starts the stand-in data server (stubs/DataServer.java) on 127.0.0.1:443 in the foreground.
# Usage: stubs/start-server.sh [DATA_FOLDER] (default: stubs/data, the example data).
# Its key, certificate and trust store are made by stubs/make-keys.sh in target/stub/. The app's JVM
# reaches the server with -Djdk.net.hosts.file=stubs/hosts -Djavax.net.ssl.trustStore=target/stub/truststore.jks
# -Djavax.net.ssl.trustStorePassword=changeit (pom.xml sets these for the tests).
set -e
here=$(cd "$(dirname "$0")" && pwd)
data=${1:-$here/data}
keys=$here/../target/stub
bash "$here/make-keys.sh"
exec java "$here/DataServer.java" "$data" 443 "$keys/server.p12" changeit
