#!/usr/bin/env bash
# Self-signed TLS key + certificate for the course-server stand-in: one PKCS12 file that the test server uses as its
# key store and the test JVM uses as its trust store (-Djavax.net.ssl.trustStore). Made only when missing.
# Usage: make-test-cert.sh OUT.p12     env: KEYTOOL (default: keytool)
set -euo pipefail
OUT=$1
KEYTOOL=${KEYTOOL:-keytool}
[ -s "$OUT" ] && exit 0
mkdir -p "$(dirname "$OUT")"
rm -f "$OUT"
"$KEYTOOL" -genkeypair -noprompt -alias portal \
  -keyalg EC -groupname secp256r1 -sigalg SHA256withECDSA \
  -dname "CN=www.exam-portal.example" \
  -ext "SAN=dns:www.exam-portal.example,dns:exam-portal.example" \
  -validity 3650 -storetype PKCS12 -keystore "$OUT" -storepass changeit -keypass changeit
echo "make-test-cert: wrote $OUT"
