#!/usr/bin/env bash
# Android part of the Maven build (generate-sources): Maven puts no AAR on a class path, so this unpacks each
# AAR's classes.jar into target/classes (target/test-classes for test AARs), then links src/main/res with the
# AARs' res/ through Debian's aapt, writing R for the app, every library and every package named in $3
# (and R2 in the packages named in $4), and target/resources.ap_ for Robolectric.
set -euo pipefail
target=$1 app=$2 rpackages=$3 r2packages=$4
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk

unpack() { # unpack <aar dir> <classes dir>
  local aar name out
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    out="$target/aar-x/$name"
    if [ ! -d "$out" ] || [ "$aar" -nt "$out" ]; then
      rm -rf "$out" && mkdir -p "$out"
      unzip -qo "$aar" -d "$out" 'classes.jar' 'res/*' 'AndroidManifest.xml' 'libs/*' 2>/dev/null || true
    fi
    mkdir -p "$2"
    for jar in "$out"/classes.jar "$out"/libs/*.jar; do
      if [ -e "$jar" ]; then unzip -qo "$jar" -d "$2" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; fi
    done
  done
}
unpack "$target/aar" "$target/classes"
unpack "$target/aar-test" "$target/test-classes"

resources=(-S "$base/src/main/res")
packages=$rpackages
for out in "$target"/aar-x/*; do
  [ -f "$out/AndroidManifest.xml" ] || continue
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -n 1)
  if [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then
    resources+=(-S "$out/res")
  fi
  [ -n "$package" ] && packages="$packages:$package"
done

assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")

gen="$target/generated-sources/r"
rm -rf "$gen" && mkdir -p "$gen"
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" "${resources[@]}" "${assets[@]}" \
  -I "$framework" -J "$gen" -F "$target/resources.ap_" \
  --custom-package "$app" --extra-packages "$packages"

for package in $r2packages; do
  dir="$gen/${package//.//}"
  sed 's/^public final class R {/public final class R2 {/' "$dir/R.java" > "$dir/R2.java"
done
