#!/bin/sh
# Compiles the manifest and src/main/res with the served libraries' res/ into R classes and the
# resource package that Robolectric loads, with Debian's aapt, and writes the app's BuildConfig.
# Run by the build: resources.sh TARGET
set -e
root=$(cd "$(dirname "$0")/.." && pwd)
target=$1
libs=$root/android-libs/target
r_packages=$(cat "$root/app/r-packages.txt" "$libs/aar-packages.txt" | sort -u | paste -sd: -)
set --
[ -d "$root/src/main/assets" ] && set -- -A "$root/src/main/assets"
for res in "$libs"/aar/*/res; do
  [ -n "$(ls "$res")" ] && set -- "$@" -S "$res"
done
rm -rf "$target/generated-sources/r"
mkdir -p "$target/generated-sources/r" "$target/classes/com/android/tools"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "$@" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$r_packages" -J "$target/generated-sources/r" -F "$target/resources.ap_"
cat > "$target/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.zallerex.mobikeapp
PROPS
# The app's BuildConfig, as Android's build makes it beside R: a debug build, the manifest's
# version, the build time and the checkout's git revision and its time (none without git).
manifest=$root/src/main/AndroidManifest.xml
rev=$(git -C "$root" rev-parse --short HEAD 2>/dev/null || true)
rev_time=$(git -C "$root" log -1 --format=%ct 2>/dev/null || echo 0)
cat > "$target/generated-sources/r/com/zallerex/mobikeapp/BuildConfig.java" <<JAVA
package com.zallerex.mobikeapp;

public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final int VERSION_CODE = $(sed -n 's/.*android:versionCode="\([0-9]*\)".*/\1/p' "$manifest");
    public static final String VERSION_NAME = "$(sed -n 's/.*android:versionName="\([^"]*\)".*/\1/p' "$manifest")";
    public static final long TS_COMPILE = $(($(date +%s) * 1000))L;
    public static final long TS_REVISION = $((rev_time * 1000))L;
    public static final String GIT_VERSION = "$rev";
}
JAVA
