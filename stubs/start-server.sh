#!/usr/bin/env bash
# Starts the stand-in data server (stubs/DataServer.java) on 127.0.0.1:443 in the foreground.
# Usage: stubs/start-server.sh [DATA_FOLDER] (default: stubs/data, the example data).
# On its first start it makes a key and a certificate for the four host names, and a trust store
# holding that certificate, in target/stub/ (never committed). The app's JVM reaches the server
# with -Djdk.net.hosts.file=stubs/hosts -Djavax.net.ssl.trustStore=target/stub/truststore.jks
# -Djavax.net.ssl.trustStorePassword=changeit (pom.xml sets these for the tests).
set -e
here=$(cd "$(dirname "$0")" && pwd)
data=${1:-$here/data}
keys=$here/../target/stub
mkdir -p "$keys"
if [ ! -f "$keys/truststore.jks" ]; then
  rm -f "$keys/server.p12" "$keys/server.crt"
  keytool -genkeypair -noprompt -keystore "$keys/server.p12" -storetype PKCS12 -storepass changeit \
    -alias server -keyalg RSA -keysize 2048 -validity 365 -dname "CN=stand-in data server" \
    -ext "SAN=dns:www.surfnewsnetwork.com,dns:www.weather.gov,dns:www.ndbc.noaa.gov,dns:tidesandcurrents.noaa.gov" 2>/dev/null
  keytool -exportcert -keystore "$keys/server.p12" -storepass changeit -alias server -rfc -file "$keys/server.crt" 2>/dev/null
  keytool -importcert -noprompt -keystore "$keys/truststore.jks.tmp" -storetype JKS -storepass changeit \
    -alias server -rfc -file "$keys/server.crt" 2>/dev/null
  mv "$keys/truststore.jks.tmp" "$keys/truststore.jks"
fi
exec java "$here/DataServer.java" "$data" 443 "$keys/server.p12" changeit
