#!/usr/bin/env bash
# Unzips each AAR copied to TARGET/aars into TARGET/aar/NAME, and its classes.jar (and libs/*.jar)
# into TARGET/classes, so that modules depending on this one get the classes on their class path.
# aapt v1 rejects three forms in some AARs' resources; they are rewritten here in the copy:
# <id name="x"/> in values, android: attrs with a format inside declare-styleable, and @id/x used
# in a layout before @+id/x declares it.
set -euo pipefail
target=$1
mkdir -p "$target/aar" "$target/classes"
for aar in "$target"/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar/$name"
  [ -f "$dir/.done" ] && continue
  rm -rf "$dir" && mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$target/classes"
  done
  if [ -d "$dir/res" ]; then
    find "$dir/res" -path '*/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr[^>]*name="android:[^"]+")[[:space:]]+format="[^"]*"#\1#g' \
      -e 's#(<attr)[[:space:]]+format="[^"]*"([^>]*name="android:[^"]+")#\1\2#g'
    find "$dir/res" -path '*/layout*/*.xml' -print0 | xargs -0 -r sed -i -E 's#"@id/#"@+id/#g'
  fi
  touch "$dir/.done"
done
# SmartRefreshLayout's kernel names the old support library: its classes get the AndroidX names.
if [ -d "$target/classes/com/scwang" ] && [ ! -f "$target/classes/com/scwang/.jetified" ]; then
  java "$(dirname "$0")/Jetify.java" "$target/classes/com/scwang"
  touch "$target/classes/com/scwang/.jetified"
fi
