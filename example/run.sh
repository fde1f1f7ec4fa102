#!/usr/bin/env bash
# Starts the stand-in pet store (stubs/) on a free loopback port, runs the example against it, and stops the stand-in.
set -euo pipefail
cd "$(dirname "$0")/.."
# Maven's quiet output carries stray colour codes, dropped here.
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt 2>&1 | sed 's/\x1b\[[0-9;]*m//g'
classpath="target/classes:target/test-classes:$(cat target/classpath.txt)"
rm -f target/petstore.address
java -cp "$classpath" petstore.PetStoreService 0 > target/petstore.address &
service=$!
trap 'kill $service' EXIT
for attempt in $(seq 50); do
	[ -s target/petstore.address ] && break
	sleep 0.2
done
java -cp "$classpath" petstore.PetStoreExample "$(cat target/petstore.address)"
