#!/bin/bash
# Run by maven-antrun-plugin in generate-sources (see pom.xml).
#   $1 = ${project.basedir}   $2 = ${project.build.directory}   $3 = framework-res.apk   $4 = app package
# maven-dependency-plugin (copy-dependencies) has copied every AAR to $2/aar/main/*.aar (compile/runtime scope)
# and $2/aar/test/*.aar (test scope). This unzips their classes onto the class paths, makes R.java and the
# resource apk with Debian's aapt, and tells Robolectric where they are.
set -euo pipefail
BASE=$1; T=$2; FRAMEWORK=$3; APP_PKG=$4
GEN=$T/generated-sources/r
rm -rf "$GEN"; mkdir -p "$GEN" "$T/classes" "$T/test-classes/com/android/tools"

for a in "$T"/aar/main/*.aar "$T"/aar/test/*.aar; do
  [ -f "$a" ] || continue
  rm -rf "${a%.aar}"; unzip -qo "$a" -d "${a%.aar}"
done

unpack_classes() {   # $1 = dir of unpacked AARs, $2 = destination
  [ -d "$1" ] || return 0
  for d in "$1"/*/; do
    for j in "$d"classes.jar "$d"libs/*.jar; do
      [ -f "$j" ] || continue
      unzip -qo "$j" -x 'META-INF/*' -d "$2" || [ $? -eq 11 ]   # 11 = nothing matched the -x pattern
    done
  done
  return 0
}
unpack_classes "$T/aar/main" "$T/classes"
unpack_classes "$T/aar/test" "$T/test-classes"

# app res first (highest priority), then each AAR's res as an overlay
RES_ARGS=(-S "$BASE/src/main/res")
ASSET_ARGS=()
[ -d "$BASE/src/main/assets" ] && ASSET_ARGS+=(-A "$BASE/src/main/assets")
PKGS=()
for d in "$T"/aar/main/*/; do
  if [ -d "${d}res" ] && [ -n "$(ls -A "${d}res")" ]; then RES_ARGS+=(-S "${d}res"); fi
  if [ -d "${d}assets" ] && [ -n "$(ls -A "${d}assets")" ]; then ASSET_ARGS+=(-A "${d}assets"); fi
  if [ -s "${d}R.txt" ]; then
    p=$(tr '\n' ' ' < "${d}AndroidManifest.xml" | sed -n 's/.*<manifest[^>]*package="\([^"]*\)".*/\1/p')
    [ -n "$p" ] && [ "$p" != "$APP_PKG" ] && PKGS+=("$p")
  fi
done
EXTRA=()
[ ${#PKGS[@]} -gt 0 ] && EXTRA=(--extra-packages "$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)")

aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" -I "$FRAMEWORK" \
  "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" "${EXTRA[@]}" \
  -J "$GEN" -F "$T/resources.ap_"

# Robolectric (binary resources mode) finds the app through this file on the test class path
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
PROPS
