#!/usr/bin/env bash
# Runs a command with the market-data stand-in (MarketServer.java) serving on port 443 of this
# machine, then stops it. It makes, in target/market, the server's self-signed certificate for the
# hosts the app calls, the trust store and the hosts file that the test JVM is given (pom.xml's
# argLine), so the app's own https URLs reach the stand-in unchanged.
#   bash stubs/market/with-market.sh mvn test
# MARKET_DATA names another data folder (default: stubs/market/data).
set -euo pipefail
cd "$(dirname "$0")/../.."
dir=target/market
hosts="www.nseindia.com www1.nseindia.com in.finance.yahoo.com raw.githubusercontent.com"
mkdir -p "$dir"

if [ ! -f "$dir/truststore.p12" ]; then
  san="dns:localhost,ip:127.0.0.1"
  for h in $hosts; do san="$san,dns:$h"; done
  keytool -genkeypair -alias market -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=market stand-in" \
    -ext "SAN=$san" -keystore "$dir/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null
  keytool -exportcert -alias market -keystore "$dir/server.p12" -storepass changeit -file "$dir/server.cer" >/dev/null
  keytool -importcert -noprompt -alias market -file "$dir/server.cer" -keystore "$dir/truststore.p12" \
    -storetype PKCS12 -storepass changeit >/dev/null
fi
printf '127.0.0.1 localhost %s %s\n::1 localhost\n' "$hosts" "$(hostname)" > "$dir/hosts"

java stubs/market/MarketServer.java "${MARKET_DATA:-stubs/market/data}" "$dir/server.p12" > "$dir/server.log" 2>&1 &
server=$!
trap 'kill $server 2>/dev/null || true' EXIT
for _ in $(seq 1 100); do
  grep -q "market stand-in on port" "$dir/server.log" && break
  kill -0 $server 2>/dev/null || { cat "$dir/server.log"; exit 1; }
  sleep 0.2
done
"$@"
