#!/usr/bin/env bash
# What the Android Gradle plugin would do, run by Maven before compiling: unpacks the AARs that
# Maven copied to target/aar, puts their classes into target/classes, links their res/ and the
# app's with Debian's aapt2 against Debian's framework-res.apk into R classes and a resource apk,
# and tells Robolectric where the manifest and that apk are.
set -euo pipefail
cd "$(dirname "$0")"
rm -rf target/aar-x target/generated-sources/r
mkdir -p target/aar-x target/classes target/generated-sources/r target/test-classes/com/android/tools
resources=()
packages=()
for aar in target/aar/*.aar; do
    dir=target/aar-x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d target/classes
    done
    if [ -d "$dir/res" ]; then
        aapt2 compile --dir "$dir/res" -o "$dir/res.zip"
        resources+=(-R "$dir/res.zip")
        packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
    fi
done
aapt2 compile --dir src/main/res -o target/app-res.zip
aapt2 link -I /usr/share/android-framework-res/framework-res.apk --auto-add-overlay \
    --manifest src/main/AndroidManifest.xml --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    "${resources[@]}" -R target/app-res.zip --java target/generated-sources/r -o target/app-res.apk
cat > target/test-classes/com/android/tools/test_config.properties <<PROPERTIES
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/app-res.apk
android_custom_package=com.ll.chuangxinuu
PROPERTIES
