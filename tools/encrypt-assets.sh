#!/usr/bin/env bash
# Encrypts every plain asset listed in tools/assets-src/keys.txt ("<asset path> <key>", "-" = Crypto's built-in key)
# from tools/assets-src/<asset path> into src/main/assets/<asset path>, with the app's own Crypto.
set -euo pipefail
cd "$(dirname "$0")/.."
ALL=$(find ~/.m2/repository/org/robolectric/android-all -name 'android-all-15-robolectric-14663667-2.jar' | head -1)
OUT=$(mktemp -d)
javac -nowarn -d "$OUT" -cp "$ALL" src/main/java/com/qualera/gen/Crypto.java tools/EncryptAsset.java
grep -v '^\s*#' tools/assets-src/keys.txt | while read -r path key; do
  [ -n "$path" ] || continue
  java -cp "$OUT:$ALL" EncryptAsset "$key" "tools/assets-src/$path" "src/main/assets/$path"
done
rm -rf "$OUT"
