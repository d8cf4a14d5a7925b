#!/usr/bin/env bash
# Android steps that Maven has no plugin for: run by exec-maven-plugin at generate-sources.
# 1. the classes.jar of each copied AAR onto the main or test class path;
# 2. Debian's aidl makes Java from src/main/aidl;
# 3. Debian's aapt packages res/ and assets into target/resources.ap_ and writes R for the
#    app and its two libraries, with each name of the first commit's R.java pinned to its id;
# 4. the update package that stubs/backend serves;
# 5. Robolectric's test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
MANIFEST=src/main/AndroidManifest.xml

unpack() { # aar-dir class-dir
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    rm -rf "$T/aar/x" && mkdir -p "$T/aar/x"
    unzip -q -o "$aar" classes.jar -d "$T/aar/x" 2>/dev/null || continue
    unzip -q -o "$T/aar/x/classes.jar" -d "$2"
  done
}
unpack "$T/aar/main" "$T/classes"
unpack "$T/aar/test" "$T/test-classes"

rm -rf "$T/generated-sources/aidl" && mkdir -p "$T/generated-sources/aidl"
if [ -d src/main/aidl ]; then
  find src/main/aidl -name '*.aidl' | while read -r f; do
    aidl -Isrc/main/aidl -o"$T/generated-sources/aidl" "$f"
  done
fi

RES=(-S src/main/res)
ASSETS=()
[ -d src/main/assets ] && ASSETS=(-A src/main/assets)
rm -rf "$T/aapt" "$T/generated-sources/r" && mkdir -p "$T/aapt/names" "$T/aapt/pinned/values" "$T/generated-sources/r"
# pass 1: the names that res/ defines
aapt package -f -m --auto-add-overlay -M "$MANIFEST" "${RES[@]}" -I "$FRAMEWORK" \
  -J "$T/aapt/names" --output-text-symbols "$T/aapt/names"
# values/public.xml pinning those names to the first commit's ids
python3 build/pin_ids.py public "$T/aapt/names/R.txt" "$T/aapt/pinned/values/public.xml"
# pass 2: resource APK and R for the three packages
aapt package -f -m --auto-add-overlay -M "$MANIFEST" -S "$T/aapt/pinned" "${RES[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" --output-text-symbols "$T/aapt" \
  --extra-packages com.seldavex.filebrowserview.lib:com.melsarel.base -F "$T/resources.ap_"
python3 build/pin_ids.py check "$T/aapt/R.txt"
# the update package that the backend replacement serves: a compiled manifest of this package
# under the newest release that stubs/backend/data.json names
NEWEST=$(python3 -c 'import json; print(json.load(open("stubs/backend/data.json"))["upgrade"]["version_code"])')
mkdir -p "$T/update" "$T/classes/backend"
echo '<manifest xmlns:android="http://schemas.android.com/apk/res/android" package="com.garralia.txtw"/>' \
  > "$T/update/AndroidManifest.xml"
aapt package -f -M "$T/update/AndroidManifest.xml" -I "$FRAMEWORK" --version-name "$NEWEST" \
  --version-code "${NEWEST//./}" -F "$T/classes/backend/update.apk"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/$MANIFEST
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.garralia.txtw
PROPS
