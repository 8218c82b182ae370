#!/usr/bin/env bash
# Runs Debian's aapt over the app's res/ and every AAR's res/: it writes the R classes (the app's,
# in com.cymezo.PrettyIdPhoto, and one per library package) under TARGET/generated-sources/aapt, the
# compiled resource table TARGET/resources.ap_, and the test_config.properties that points
# Robolectric at that table, the manifest and the assets.
set -euo pipefail
main=$1 aars=$2 target=$3
gen=$target/generated-sources/aapt
mkdir -p "$gen" "$target/test-classes/com/android/tools"
args=() pkgs=()
for dir in "$aars"/*/; do
  [ -d "$dir/res" ] && args+=(-S "$dir/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
pkgs+=(com.huantansheng.easyphotos) # R of the EasyPhotos sources kept in the app (ui/adapter)
assets=()
[ -d "$main/assets" ] && assets=(-A "$main/assets")
aapt package -f -m --auto-add-overlay -M "$main/AndroidManifest.xml" -S "$main/res" "${args[@]}" \
  "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk -J "$gen" \
  -F "$target/resources.ap_" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$main/AndroidManifest.xml
android_merged_assets=$main/assets
android_custom_package=com.cymezo.PrettyIdPhoto
PROPS
