#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aar, puts their classes on the class path
# (target/classes, test-only ones in target/test-classes), and links the app's resources with
# Debian's aapt: R.java for the app and each library, and the resource table Robolectric loads.
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
unpack() { # folder of AARs, class output folder
  for aar in $(find "$1" -name '*.aar' 2>/dev/null | sort); do
    dir=${aar%.aar}
    [ -d "$dir/x" ] || { mkdir -p "$dir/x" && unzip -qo "$aar" -d "$dir/x"; }
    mkdir -p "$2"
    for jar in "$dir/x/classes.jar" "$dir"/x/libs/*.jar; do
      [ -f "$jar" ] && unzip -qqo "$jar" -d "$2"
    done
  done
  return 0
}
unpack "$target/aar/main" "$target/classes"
unpack "$target/aar/test" "$target/test-classes"

res_args=() packages=()
for dir in $(find "$target/aar/main" -type d -name x | sort); do
  case $dir in */facebook-*) continue ;; esac # their layouts need cardview; only their classes are used
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt 1 rejects two aapt2-only forms in library values
    find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' {} +
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
gen=$target/generated-sources/r
rm -rf "$gen" && mkdir -p "$gen" "$target/assets"
assets=$base/src/main/assets
[ -d "$assets" ] || assets=$target/assets
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
  -M "$base/src/main/AndroidManifest.xml" -I /usr/share/android-framework-res/framework-res.apk \
  -J "$gen" -F "$target/resources.ap_" -A "$assets" -S "$base/src/main/res" "${res_args[@]}"

config=$target/test-classes/com/android/tools
mkdir -p "$config"
cat > "$config/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.talrarel.mahjong.puzzle.tower
PROPS
