#!/bin/bash
# Android resources and AARs for a plain-Maven build, with Debian's aapt (v1).
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin has copied
# every AAR dependency into target/aar (compile scope) and target/aar-test (test scope).
#   $1 = ${project.basedir}   $2 = ${project.build.directory}
# Produces:
#   target/aar-unpacked/<groupId>.<artifactId>-<version>/  each AAR unpacked
#   target/classes/**        classes.jar (+ libs/*.jar) of compile-scope AARs
#   target/test-classes/**   classes.jar (+ libs/*.jar) of test-scope AARs (androidx.test:monitor)
#   target/generated-sources/aapt/**/R.java   R of the app + of every AAR with resources
#   target/resources.ap_     binary resources (resources.arsc, compiled xml, manifest,
#                            assets of the app and of the AARs)
# Needs: apt-get install -y aapt android-framework-res unzip
set -euo pipefail
BASE=${1:?basedir}
OUT=${2:?build dir}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}

command -v "$AAPT" >/dev/null || { echo "android-res.sh: $AAPT not found (apt-get install -y aapt android-framework-res)" >&2; exit 1; }
command -v unzip >/dev/null || { echo "android-res.sh: unzip not found (apt-get install -y unzip)" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "android-res.sh: $FRAMEWORK missing (apt-get install -y android-framework-res)" >&2; exit 1; }

GEN="$OUT/generated-sources/aapt"
rm -rf "$GEN" "$OUT/aar-unpacked"
mkdir -p "$GEN" "$OUT/classes" "$OUT/test-classes"

res_args=()   # -S <aar>/res for every AAR with resources (overlays, after the app's res)
asset_args=() # -A <aar>/assets (after the app's assets: the first one found wins)
pkgs=()       # packages that get their own R class (aapt --extra-packages)

add_aar() {   # $1 = unpacked AAR folder, $2 = folder its classes go to
  local d=$1 dest=$2 pkg jar has_res=
  if [ -f "$d/classes.jar" ]; then (cd "$dest" && unzip -qo "$d/classes.jar"); fi
  for jar in "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then (cd "$dest" && unzip -qo "$jar"); fi
  done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res"); has_res=1
  fi
  if [ -d "$d/assets" ] && [ -n "$(ls -A "$d/assets")" ]; then
    asset_args+=(-A "$d/assets")
  fi
  # like AGP: every library with resources (or a non-empty R.txt) gets an R in its package
  if [ -n "$has_res" ] || [ -s "$d/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
    if [ -n "$pkg" ]; then pkgs+=("$pkg"); fi
  fi
}

for pair in aar:classes aar-test:test-classes; do
  dir="$OUT/${pair%%:*}"
  [ -d "$dir" ] || continue
  while IFS= read -r aar; do
    x="$OUT/aar-unpacked/$(basename "$aar" .aar)"   # groupId prepended: no name clashes
    mkdir -p "$x"
    (cd "$x" && unzip -qo "$aar")
    add_aar "$x" "$OUT/${pair##*:}"
  done < <(find "$dir" -maxdepth 1 -name '*.aar' | LC_ALL=C sort)
done

extra=$(printf '%s\n' "${pkgs[@]}" | LC_ALL=C sort -u | paste -sd: -)
if [ -d "$BASE/src/main/assets" ]; then asset_args=(-A "$BASE/src/main/assets" "${asset_args[@]}"); fi

set -x
"$AAPT" package -f -m --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${res_args[@]}" \
  "${asset_args[@]}" \
  -I "$FRAMEWORK" \
  -J "$GEN" \
  ${extra:+--extra-packages "$extra"} \
  -F "$OUT/resources.ap_"
