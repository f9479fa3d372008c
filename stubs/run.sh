#!/usr/bin/env bash
# Starts the stand-ins in stubs/server (ApiServer: the app's API on port 80; DoorServer: a Wi-Fi door on
# UDP), runs Maven with the given arguments against them, then stops them.
#   stubs/run.sh test                      build and run the tests
#   STUB_IP=127.0.0.2 stubs/run.sh test    the stand-ins on another loopback address (hosts file to match)
set -u
root=$(cd "$(dirname "$0")/.." && pwd)
ip=${STUB_IP:-127.0.0.1}
door_port=${DOOR_PORT:-2626}
out=$(mktemp -d)
javac -encoding UTF-8 -d "$out" "$root"/stubs/server/*.java || exit 1
sed "s/^127\.0\.0\.1 /$ip /" "$root/stubs/hosts" > "$out/hosts"
java -cp "$out" ApiServer "$ip" 80 "$root/stubs/server/data.tsv" & api=$!
java -cp "$out" DoorServer "$ip" "$door_port" "$root/stubs/server/data.tsv" & door=$!
trap 'kill $api $door 2>/dev/null; wait $api $door 2>/dev/null; rm -rf "$out"' EXIT
for i in $(seq 50); do (exec 3<>"/dev/tcp/$ip/80") 2>/dev/null && break; sleep 0.2; done
cd "$root" && mvn -B "$@" -Dhosts.file="$out/hosts" -Ddoor.host="$ip" -Ddoor.port="$door_port"
