#!/bin/bash
# Makes the PKCS12 key store (self-signed certificate for 127.0.0.1/localhost, password
# "changeit") that the SOAP RegistratorService stand-in (stubs/soap/SoapServer.java) serves with.
# The same file is the app JVM's trust store: -Djavax.net.ssl.trustStore=<file>
#   -Djavax.net.ssl.trustStorePassword=changeit -Djavax.net.ssl.trustStoreType=PKCS12
# Usage: bash stubs/soap/make-keystore.sh <file>   (does nothing when <file> exists)
set -e
out="$1"
[ -f "$out" ] && exit 0
mkdir -p "$(dirname "$out")"
keytool -genkeypair -alias soap -keyalg RSA -keysize 2048 -dname CN=127.0.0.1 \
  -ext SAN=ip:127.0.0.1,dns:localhost -validity 3650 -storetype PKCS12 \
  -keystore "$out" -storepass changeit -keypass changeit >/dev/null 2>&1
