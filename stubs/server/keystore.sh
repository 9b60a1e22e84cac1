#!/bin/bash
# Stand-in's TLS: a key for the backend stand-in (every host of stubs/hosts as a SAN) and a trust store with its
# certificate, made with keytool once per build directory and again when stubs/hosts changes (run by Maven in
# generate-test-resources).
set -e
dir=${1:?build directory}
hosts=$(dirname "$0")/../hosts
[ "$dir/stub-key.p12" -nt "$hosts" ] && [ -f "$dir/stub-trust.p12" ] && exit 0
mkdir -p "$dir"
rm -f "$dir/stub-key.p12" "$dir/stub-trust.p12" "$dir/stub.crt"
san=$(sed 's/#.*//' "$hosts" | awk '{for (i = 2; i <= NF; i++) printf "dns:%s,", $i}')ip:127.0.0.1
keytool -genkeypair -keystore "$dir/stub-key.p12" -storetype PKCS12 -storepass changeit -alias stub -keyalg RSA \
  -keysize 2048 -validity 3650 -dname CN=stand-in -ext "san=$san"
keytool -exportcert -keystore "$dir/stub-key.p12" -storepass changeit -alias stub -rfc -file "$dir/stub.crt"
keytool -importcert -noprompt -keystore "$dir/stub-trust.p12" -storetype PKCS12 -storepass changeit -alias stub \
  -file "$dir/stub.crt"
