#!/usr/bin/env bash
# Puts each AAR's classes on the class path, then runs aapt over the app's and the AARs' resources:
# it writes both R classes the code imports and the resource APK that Robolectric loads.
# Usage: aapt.sh TARGET_DIR FRAMEWORK_RES_APK (maven-antrun runs it in generate-sources)
set -e
target=$1 framework=$2
unpack() {
  for a in "$1"/*.aar; do
    [ -f "$a" ] || continue
    d=${a%.aar}; mkdir -p "$d" "$2"; unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && { unzip -qo "$j" -d "$2" -x 'META-INF/*' || [ $? = 11 ]; }; done  # 11: only META-INF
  done
  return 0
}
unpack "$target/aar/main" "$target/classes"
unpack "$target/aar/test" "$target/test-classes"
res= pkgs=com.callevex.playgame
for d in "$target"/aar/main/*/; do
  [ -d "$d/res" ] || continue
  res="$res -S $d/res"
  pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  --extra-packages "$pkgs" -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_"
cfg=$target/test-classes/com/android/tools
mkdir -p "$cfg"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.callevex.x6game\n' \
  "$PWD/src/main/AndroidManifest.xml" "$target/resources.ap_" > "$cfg/test_config.properties"
