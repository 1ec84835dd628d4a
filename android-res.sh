#!/usr/bin/env bash
# Run by Maven in generate-sources (see pom.xml). Maven has already copied the resolved AARs
# (with their transitive AARs) to target/aar-files/{main,test}. This script:
#  1. unzips each AAR to target/aar/<name>/ and its classes.jar (and libs/*.jar) into
#     target/classes (main AARs) or target/test-classes (test-only AARs);
#  2. runs aapt once over the app's res plus every AAR's res: R.java for the app package, every
#     library package and the project packages that read their own R, plus the binary resource
#     apk that Robolectric loads;
#  3. writes com/android/tools/test_config.properties for Robolectric;
#  4. builds each native stand-in (stubs/native/<lib>.c) into target/native/lib<lib>.so.
# usage: android-res.sh <basedir> <build-dir> <app-package> <r-packages a:b:c>
set -euo pipefail
shopt -s nullglob
base=$1 out=$2 pkg=$3 rpkgs=$4
fw=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

rm -rf "$out/aar" "$out/generated-sources/r"
mkdir -p "$out/aar" "$out/generated-sources/r" "$out/classes" "$out/test-classes/com/android/tools"
res=() pkgs=()
for scope in main test; do
  dest=$out/classes; [ "$scope" = test ] && dest=$out/test-classes
  for f in "$out/aar-files/$scope"/*.aar; do
    d=$out/aar/$(basename "$f" .aar)
    unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -qo "$j" -d "$dest"; fi
    done
    if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
    if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)"); fi
  done
done
# Make the AARs' res digestible for aapt (1) and the API-29 framework-res.apk:
#  - aapt2's <id name="x"/> short form -> <item type="id" name="x"/>
#  - framework attributes newer than API 29 (e.g. android:lStar): a styleable entry becomes a local
#    attr "android_X" (keeps the R.styleable field the library reads); items that set it are dropped.
fwattrs=$out/framework-attrs.txt
aapt dump resources "$fw" | sed -n 's#.* android:attr/\([A-Za-z0-9_]*\):.*#\1#p' | sort -u > "$fwattrs"
aarres=("$out"/aar/*/res) missing=
if [ ${#aarres[@]} -gt 0 ]; then
  find "${aarres[@]}" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)" */>#<item type="id" name="\1"/>#g' {} +
  missing=$( { grep -rhoE '(name="|\s)android:[A-Za-z0-9_]+("|=)' "${aarres[@]}" || true; } \
    | sed -E 's/.*android:([A-Za-z0-9_]+).*/\1/' | sort -u | comm -23 - "$fwattrs" | paste -sd'|' -)
fi
if [ -n "$missing" ]; then
  find "${aarres[@]}" -name '*.xml' -exec sed -i -E \
    -e "s#<attr name=\"android:($missing)\" */>#<attr name=\"android_\\1\" format=\"reference|string|integer|float|boolean|color|dimension|fraction\"/>#g" \
    -e "/<item name=\"android:($missing)\"/d" \
    -e "s# android:($missing)=\"[^\"]*\"##g" {} +
fi
assets=(); [ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
# -S order = precedence: the app's res first, then the libraries'
aapt package -f -m --auto-add-overlay --no-crunch \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" "${assets[@]}" \
  -I "$fw" -J "$out/generated-sources/r" -F "$out/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}"):$rpkgs"
cat > "$out/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_merged_assets=$base/src/main/assets
android_resource_apk=$out/resources.ap_
android_custom_package=$pkg
PROPS

mkdir -p "$out/native"
jdk=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
for c in "$base"/stubs/native/*.c; do
  gcc -shared -fPIC -O2 -I"$jdk/include" -I"$jdk/include/linux" -o "$out/native/lib$(basename "$c" .c).so" "$c"
done
