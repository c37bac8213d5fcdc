#!/usr/bin/env bash
# Makes the stand-in data server's key and certificate for the four host names, and a trust store
# holding that certificate, in target/stub/ (never committed), unless the trust store is there.
# The build runs it before the tests (pom.xml), so the app's JVM always starts with its trust
# store; stubs/start-server.sh runs it too.
set -e
keys=$(cd "$(dirname "$0")" && pwd)/../target/stub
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
