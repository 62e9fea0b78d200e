#!/bin/bash
# Unpacks the AAR dependencies that Maven copied into the build folder ($1, else target/): classes
# onto the class path folders, res for aapt. Then runs aapt over the app's and the AARs' resources: R for the app and each
# library package, and the resource APK (with the assets) that Robolectric loads.
set -e
cd "$(dirname "$0")"
T=${1:-target}
rm -rf $T/aar $T/aar-classes $T/aar-test-classes $T/generated-sources/aapt $T/aapt $T/test-config
mkdir -p $T/aar $T/aar-classes $T/aar-test-classes $T/generated-sources/aapt $T/aapt \
    $T/test-config/com/android/tools

unpack() { # aar, classes folder
    local name dir
    name=$(basename "$1" .aar)
    dir=$T/aar/$name
    [ -d "$dir" ] && return 0
    mkdir -p "$dir"
    unzip -q -o "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$2"
    done
    return 0
}

for aar in $T/aar-deps/*.aar; do unpack "$aar" $T/aar-classes; done
for aar in $T/aar-test-deps/*.aar; do unpack "$aar" $T/aar-test-classes; done

res=() pkgs=()
for aar in $T/aar-deps/*.aar; do
    dir=$T/aar/$(basename "$aar" .aar)
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    # databinding's R is a file of the app's own sources.
    [ -n "$pkg" ] && [ "$pkg" != com.android.databinding.library ] && pkgs+=("$pkg")
done
extra=$(IFS=:; echo "${pkgs[*]}")

aapt package -f -m --auto-add-overlay --min-sdk-version 19 \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" -A src/main/assets \
    -J $T/generated-sources/aapt --extra-packages "$extra" \
    -F $T/aapt/resources.ap_

cat > $T/test-config/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd $T && pwd)/aapt/resources.ap_
android_custom_package=com.belvorio.sogood
PROPS
