#!/bin/bash
# Called by the build (pom.xml) with the target folder and Debian's framework-res.apk: puts the
# classes of the AARs that Maven copied into target/aar on the class path (androidx.test's monitor
# in target/test-libs, which the tests add), makes R and the resource APK with aapt, and tells
# Robolectric where they are.
set -e
target=$1 framework=$2 root=$(pwd)
mkdir -p "$target/classes" "$target/test-libs" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
cd "$target/aar"
for a in *.aar; do
  n=${a%.aar}
  rm -rf "$n" && unzip -qo "$a" -d "$n"
  out=$target/classes
  [ "$n" = androidx.test.monitor ] && out=$target/test-libs
  unzip -qo "$n/classes.jar" -d "$out" -x 'META-INF/*'
done
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" \
  -S com.android.support.appcompat-v7/res -S com.android.support.support-compat/res \
  --extra-packages android.support.v7.appcompat:android.support.compat \
  -I "$framework" -J "$target/generated-sources/r" -F "$target/resources.ap_"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=quavero.videospycamera\n' \
  "$target/resources.ap_" "$root/src/main/AndroidManifest.xml" \
  > "$target/test-classes/com/android/tools/test_config.properties"
