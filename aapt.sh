#!/usr/bin/env bash
# Makes R (for the app and every AAR's package) and the resource package Robolectric reads.
# Run by Maven in generate-sources, after copy-dependencies has put the AARs under target/aar.
set -euo pipefail
base=$(cd "$(dirname "$0")" && pwd)
out=$base/target
res=(-S "$base/src/main/res")
pkgs=()
for f in "$out"/aar/*.aar; do
  d=${f%.aar}
  [ -d "$d" ] || { mkdir -p "$d"; unzip -qo "$f" -d "$d"; }
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
  [ -n "$p" ] && pkgs+=("$p")
done
for f in "$out"/aar-classes/*.aar; do [ -e "$f" ] || continue; unzip -p "$f" classes.jar > "${f%.aar}.jar"; done
extra=$(IFS=:; echo "${pkgs[*]}")
mkdir -p "$out/generated-sources/r" "$out/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$base/src/main/AndroidManifest.xml" "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$out/generated-sources/r" \
  --extra-packages "$extra" -F "$out/resources.ap_"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=com.selnovan.newplayer
PROPS
