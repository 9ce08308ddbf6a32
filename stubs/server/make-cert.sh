#!/bin/bash
# Makes the stand-in server's self-signed certificate (run by the build at generate-test-resources):
#   target/standin/server.p12      key + certificate naming every host in stubs/server/hosts (and 127.0.0.1)
#   target/standin/truststore.p12  that certificate as a trusted entry (-Djavax.net.ssl.trustStore)
#   target/standin/server.pem      the same certificate for curl --cacert
# Store password: standin. Nothing is made again while server.p12 is newer than the hosts file.
set -e
cd "$(dirname "$0")/../.."
out=target/standin; pw=standin
[ stubs/server/hosts -ot $out/server.p12 ] && [ -f $out/truststore.p12 ] && exit 0
mkdir -p $out && rm -f $out/server.p12 $out/truststore.p12 $out/server.pem
san=$(sed 's/#.*//' stubs/server/hosts | awk '{for (i = 2; i <= NF; i++) print "dns:" $i}' | sort -u | paste -sd, -)
keytool -genkeypair -keystore $out/server.p12 -storetype PKCS12 -storepass $pw -alias standin \
    -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=stand-in server" -ext "san=$san,ip:127.0.0.1"
keytool -exportcert -rfc -keystore $out/server.p12 -storepass $pw -alias standin -file $out/server.pem
keytool -importcert -noprompt -keystore $out/truststore.p12 -storetype PKCS12 -storepass $pw \
    -alias standin -file $out/server.pem
