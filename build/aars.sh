#!/usr/bin/env bash
# Android build step for Maven, run by exec-maven-plugin at generate-sources.
# Maven puts no AAR on a class path, so this unpacks each AAR that copy-dependencies left in
# target/aars (target/aars-test for test scope): classes.jar and libs/*.jar go into the class
# output, res/ is staged for aapt. Debian's aapt then generates R for the app and every library and
# packs the resources APK (with the assets) that Robolectric reads through test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

rm -rf "$T/aar-res" "$T/generated-sources/r"
mkdir -p "$T/aar-res" "$T/generated-sources/r" "$T/classes/com/android/tools" "$T/test-classes"

packages=()
res_dirs=()
unpack() { # $1 = aar, $2 = class output
  local aar=$1 out=$2 name tmp
  name=$(basename "$aar" .aar)
  tmp=$(mktemp -d)
  unzip -q -o "$aar" -d "$tmp"
  for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
    # Exit code 11 only says that an excluded name was not in the jar.
    [ ! -f "$jar" ] || unzip -qq -o "$jar" -d "$out" -x 'META-INF/versions/*' 'META-INF/MANIFEST.MF' \
      'module-info.class' 2>/dev/null || [ $? -eq 11 ]
  done
  if [ -d "$tmp/res" ] && [ "$out" = "$T/classes" ]; then
    cp -r "$tmp/res" "$T/aar-res/$name"
    res_dirs+=(-S "$T/aar-res/$name")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$tmp/AndroidManifest.xml" | head -1)")
  fi
  rm -rf "$tmp"
}
for aar in "$T"/aars/*.aar; do unpack "$aar" "$T/classes"; done
for aar in "$T"/aars-test/*.aar; do
  [ -f "$T/aars/$(basename "$aar")" ] || unpack "$aar" "$T/test-classes"
done

# Mends for aapt 1, which knows the API 29 framework only.
find "$T/aar-res" -name '*.xml' -print0 | xargs -0 sed -i -E \
  -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#' \
  -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g'
find "$T/aar-res" -path '*constraintlayout*' -name '*.xml' -print0 | xargs -0 sed -i -E \
  -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g'
find "$T/aar-res" -path '*material*' -name 'material_*.xml' -print0 | xargs -0 sed -i -E \
  -e 's#"@id/#"@+id/#g'

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  -S src/main/res "${res_dirs[@]}" -A src/main/assets \
  --custom-package com.eldelin.cubalive --extra-packages "$extra" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"

cat > "$T/classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.eldelin.cubalive
PROPS
