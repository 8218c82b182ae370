#!/usr/bin/env bash
# Links src/main/java into TARGET/src, leaving out the files that the list names (paths under
# src/main/java): those not yet in the build. `mvn -Pall` passes an empty list.
set -euo pipefail
java=$1 list=$2 out=$3/src
rm -rf "$out" && mkdir -p "$out" && cp -rs "$java"/. "$out"
{ grep -v '^\s*$' "$list" || true; } | while read -r f; do rm -f "$out/$f"; done
