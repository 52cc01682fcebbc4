#!/usr/bin/env bash
# Unpacks the AAR dependencies, puts their classes on the class path, and makes every R class and
# the resource apk with Debian's aapt; then tells Robolectric where the manifest and the apk are.
set -euo pipefail
t=target
rm -rf "$t/aar" && mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"
for a in "$t"/aars/*.aar; do
    d="$t/aar/$(basename "$a" .aar)" && mkdir -p "$d" && unzip -qo "$a" -d "$d"
done
# aapt1 reads neither <id name=".."/> nor a format on an android: attribute in a values file.
find "$t/aar" -path '*/res/values*' -name '*.xml' -exec sed -i -E \
    -e 's/<id name=/<item type="id" name=/g' \
    -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' {} +
for j in "$t"/aar/*/classes.jar "$t"/aar/*/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$t/classes"
done
res=() packages=xm.lucky.luckysdk
for d in "$t"/aar/*; do
    [ -d "$d/res" ] && res+=(-S "$d/res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
done
aapt package -f -m --auto-add-overlay --extra-packages "$packages" -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\n' \
    "$PWD/src/main/AndroidManifest.xml" "$PWD/$t/resources.ap_" > "$t/test-classes/com/android/tools/test_config.properties"
