#!/bin/sh
# Compiles the manifest and src/main/res with the served libraries' res/ into R classes and the
# resource package that Robolectric loads, with Debian's aapt. Run by the build: resources.sh TARGET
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
