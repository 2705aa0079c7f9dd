#!/usr/bin/env bash
# Build step run by Maven (pom.xml): unpacks the AARs that Maven copied to target/aar, puts their
# classes on the class path (androidx.test's, which Robolectric brings, on the test one only), and
# makes R and the resource package with Debian's aapt, for the app and the libraries that read R.
set -e
cd "$(dirname "$0")"
t=$PWD/target
res="-S src/main/res"
for a in "$t"/aar/*.aar; do
    d=${a%.aar}
    unzip -qo "$a" -d "$d"
    case ${a##*/} in androidx.*) out=$t/test-classes ;; *) out=$t/classes ;; esac
    if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$out"; fi
    if [ -d "$d/res" ]; then res="$res -S $d/res"; fi
done
mkdir -p "$t/generated-sources/r" "$t/test-classes/com/android/tools"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml $res \
    -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" -F "$t/resources.ap_" \
    --extra-packages android.support.v7.appcompat:android.support.v7.cardview:android.support.coordinatorlayout:android.support.design:android.support.v7.recyclerview:android.support.compat:android.support.transition
# Robolectric finds the app's manifest and resources through this file.
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.norsano.noteapp\n' \
    "$PWD/src/main/AndroidManifest.xml" "$t/resources.ap_" > "$t/test-classes/com/android/tools/test_config.properties"
