#!/usr/bin/env bash
# Called by exec-maven-plugin in generate-sources (see pom.xml).
#   $1 = ${project.basedir}  $2 = ${project.build.directory}  $3 = our R package
# Expects maven-dependency-plugin (copy-dependencies) to have copied every AAR file into
#   target/aars/main/*.aar   (compile+runtime scope)
#   target/aars/test/*.aar   (test scope only, e.g. androidx.test:monitor)
# Does:
#   1. classes.jar (+ libs/*.jar) of main AARs -> target/classes, of test AARs -> target/test-classes
#   2. one aapt run over our res + every AAR's res -> R.java for us and for every AAR package
#      (target/generated-sources/r) + binary resource apk (target/android/resources.ap_)
#   3. target/test-classes/com/android/tools/test_config.properties for Robolectric
set -euo pipefail
BASE=$1; OUT=$2; PKG=$3
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
MANIFEST=$BASE/src/main/AndroidManifest.xml
GEN=$OUT/generated-sources/r
APK=$OUT/android/resources.ap_
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }
rm -rf "$GEN" "$OUT/android"; mkdir -p "$GEN" "$OUT/android" "$OUT/classes" "$OUT/test-classes/com/android/tools"

unpack_aar() { # $1 = x.aar -> prints the directory it was unpacked into (x/)
  local dir=${1%.aar}
  rm -rf "$dir"; mkdir -p "$dir"
  unzip -qo "$1" -d "$dir" 'classes.jar' 'libs/*' 'res/*' 'assets/*' 'AndroidManifest.xml' 'R.txt' 2>/dev/null || true
  # AAPT2-era AARs write <id name="x"/> in values; aapt (v1) only knows <item type="id" name="x"/>
  if [ -d "$dir/res" ]; then
    find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} +
  fi
  echo "$dir"
}

extract_classes() { # $1 = unpacked aar dir, $2 = destination
  local j
  for j in "$1/classes.jar" "$1"/libs/*.jar; do
    [ -f "$j" ] || continue
    unzip -qo "$j" -x 'META-INF/*' -d "$2" 2>/dev/null || [ $? -eq 11 ] # 11: nothing under META-INF to exclude
    unzip -qo "$j" 'META-INF/*.kotlin_module' -d "$2" 2>/dev/null || true # kotlinc finds top-level functions (bundleOf) through these
  done
  return 0
}

RES_ARGS=(-S "$BASE/src/main/res")
PKGS=()
shopt -s nullglob
for a in "$OUT"/aars/main/*.aar; do
  d=$(unpack_aar "$a")
  extract_classes "$d" "$OUT/classes"
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); fi
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
  [ -n "$p" ] && [ "$p" != "$PKG" ] && PKGS+=("$p")
done
for a in "$OUT"/aars/test/*.aar; do extract_classes "$(unpack_aar "$a")" "$OUT/test-classes"; done

EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
ASSETS=()
[ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
set -x
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M "$MANIFEST" "${RES_ARGS[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK_RES" \
  -J "$GEN" --custom-package "$PKG" --extra-packages "$EXTRA" \
  -F "$APK"
{ set +x; } 2>/dev/null
cat > "$OUT/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$APK
android_custom_package=$PKG
PROPS
[ -d "$BASE/src/main/assets" ] && echo "android_merged_assets=$BASE/src/main/assets" >> "$OUT/test-classes/com/android/tools/test_config.properties"
echo "android-res: $(find "$GEN" -name R.java | wc -l) R.java files, apk $(stat -c %s "$APK") bytes"
