#!/usr/bin/env bash
# Host-side build step, run by Maven in generate-sources (see pom.xml):
#  1. unpacks the AndroidX/Google AARs and puts their classes into target/classes;
#  2. rewrites the AARs' res/ for Debian's aapt 1 and generates R for the app and every library;
#  3. writes Robolectric's test_config.properties;
#  4. lays target/src-main, the source tree compiled: src/main/java less the files named as arguments.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

mkdir -p "$T/aar" "$T/classes" "$T/aapt" "$T/merged-assets" "$T/generated-sources/r" \
    "$T/generated-test-resources/config/com/android/tools"

# 1. AARs
for f in "$T"/aar-files/*.aar; do
    name=$(basename "$f" .aar)
    dir="$T/aar/$name"
    if [ ! -f "$dir/.done" ] || [ "$f" -nt "$dir/.done" ]; then
        rm -rf "$dir"; mkdir -p "$dir"
        unzip -qo "$f" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$T/classes"
        for j in "$dir"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"; done
        # aapt 1 needs ids declared as items, no formats on android: attrs, and @+id on first use
        if [ -d "$dir/res" ]; then
            find "$dir/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
                -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
                -e 's#<id name="([^"]*)">([^<]*)</id>#<item type="id" name="\1">\2</item>#g' \
                -e 's#(<attr[^>]*name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
                -e 's#(<attr)[[:space:]]+format="[^"]*"([^>]*name="android:[^"]*")#\1\2#g'
            find "$dir/res" -name '*.xml' ! -path '*/values*' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'
        fi
        touch "$dir/.done"
    fi
done

# 2. assets and R
rm -rf "$T/merged-assets"; mkdir -p "$T/merged-assets"
[ -d src/main/assets ] && cp -r src/main/assets/. "$T/merged-assets/"
res_args=()
packages=()
for dir in "$T"/aar/*/; do
    [ -d "$dir/assets" ] && cp -rn "$dir/assets/." "$T/merged-assets/"
    if [ -d "$dir/res" ] && [ -n "$(find "$dir/res" -type f | head -1)" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
extra=$(IFS=:; echo "${packages[*]}")
rm -rf "$T/generated-sources/r"; mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
    -A "$T/merged-assets" -I "$FRAMEWORK" \
    -J "$T/generated-sources/r" --extra-packages "$extra" \
    -F "$T/aapt/resources.ap_"

# 3. Robolectric's view of the app
base=$(pwd)
cat > "$T/generated-test-resources/config/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/$T/merged-assets
android_resource_apk=$base/$T/aapt/resources.ap_
android_custom_package=com.drarorio.singlepos
PROPS

# 4. the compiled source tree
rm -rf "$T/src-main"
cp -rs "$base/src/main/java" "$T/src-main"
for ex in "$@"; do rm -rf "$T/src-main/$ex"; done
