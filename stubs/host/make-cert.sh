#!/bin/sh
# Stand-in for the logger web server, used by the start and the tests: makes its HTTPS key and certificate.
# Usage: make-cert.sh <keystore.p12>. Writes a PKCS12 keystore (password changeit) with a self-signed
# key for CN=logger-upload.example; the server loads it (-Dhost.keystore) and the test JVM trusts it
# (-Djavax.net.ssl.trustStore, same file). Does nothing when the keystore already holds the key.
set -eu
store=${1:?usage: make-cert.sh <keystore.p12>}
if [ -f "$store" ] && keytool -list -keystore "$store" -storetype PKCS12 -storepass changeit -alias logger-upload >/dev/null 2>&1; then
    exit 0
fi
rm -f "$store"
mkdir -p "$(dirname "$store")"
keytool -genkeypair -alias logger-upload -keyalg RSA -keysize 2048 -validity 3650 \
    -dname CN=logger-upload.example -ext SAN=dns:logger-upload.example \
    -storetype PKCS12 -keystore "$store" -storepass changeit -keypass changeit >/dev/null
