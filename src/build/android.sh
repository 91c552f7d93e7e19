#!/usr/bin/env bash
# Android build step, run by Maven before compiling (usage: android.sh TARGET_DIR R_SOURCE_DIR).
# Unpacks the AARs that Maven copied to TARGET_DIR/aars, puts their classes on the class path
# (androidx.test's on the tests' alone), makes R.java and the resource apk with Debian's aapt from
# the app's and the AARs' resources, and tells Robolectric where the apk and the manifest are.
set -euo pipefail
target=$1
r=$2
res=()
packages=()
for aar in "$target"/aars/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    case $aar in
        */androidx.test.*) unzip -qo "$dir/classes.jar" -d "$target/test-classes"; continue ;;
    esac
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$target/classes"; fi
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done

mkdir -p "$r" "$target/test-classes/com/android/tools"
# The first -S wins, so the app's own resources override the libraries'.
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J "$r" -F "$target/resources.apk"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPERTIES
android_resource_apk=$target/resources.apk
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=ch.garsadex.timetables
PROPERTIES
