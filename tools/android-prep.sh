#!/bin/bash
# Maven puts no AAR on a class path. This script (run by maven-antrun-plugin before kapt):
#  1. unzips every AAR that maven-dependency-plugin copied to target/aar/{main,test}/*.aar,
#  2. extracts each classes.jar (and libs/*.jar) into target/classes (main) or target/test-classes (test),
#     which are on every compile and test class path,
#  3. writes target/generated-res/values/public.xml from the committed R.java files (tools/public-xml-from-r.py),
#  4. runs Debian's aapt over src/main/res + generated-res + all AAR res/ dirs (made aapt-v1-safe by
#     tools/aapt-compat.py): target/resources.ap_ (read by Robolectric's
#     binary resource mode) and R.java for every library package in target/generated-sources/aapt
#     (an R class that is committed under src/main/java is not generated again).
# usage: android-prep.sh <basedir> <builddir>
set -euo pipefail
BASE=$1; OUT=$2
FRAMEWORK=${AAPT_FRAMEWORK:-/usr/share/android-framework-res/framework-res.apk}
mkdir -p "$OUT/classes" "$OUT/test-classes"
for scope in main test; do
  dest="$OUT/classes"; [ $scope = test ] && dest="$OUT/test-classes"
  for aar in "$OUT/aar/$scope"/*.aar; do
    [ -f "$aar" ] || continue
    d="${aar%.aar}"
    if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
      rm -rf "$d"; mkdir -p "$d"
      unzip -q -o "$aar" 'classes.jar' 'libs/*' 'res/*' 'AndroidManifest.xml' 'R.txt' -d "$d" 2>/dev/null || true
      # aapt (v1) + API 29 framework: rewrite what it cannot read
      if [ -d "$d/res" ]; then python3 "$BASE/tools/aapt-compat.py" "$FRAMEWORK" "$d/res" >/dev/null; fi
      touch "$d"
    fi
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
      if [ -f "$j" ]; then unzip -q -o "$j" -d "$dest"; fi
    done
  done
done

GEN="$OUT/generated-sources/aapt"
RAW="$OUT/aapt-raw"
rm -rf "$GEN" "$RAW" "$OUT/generated-res"; mkdir -p "$GEN" "$RAW"
# ids of the committed R.java files are pinned through a generated public.xml (aapt v1 honours <public>)
python3 "$BASE/tools/public-xml-from-r.py" "$BASE/src/main/AndroidManifest.xml" "$BASE/src/main/java" "$OUT/generated-res/values/public.xml"
RES_ARGS=(-S "$BASE/src/main/res" -S "$OUT/generated-res")
PKGS=()
for d in "$OUT"/aar/main/*/ "$OUT"/aar/test/*/; do
  [ -d "$d" ] || continue
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then RES_ARGS+=(-S "$d/res"); fi
  if [ -f "$d/AndroidManifest.xml" ] && [ -f "$d/R.txt" ]; then
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && PKGS+=("$pkg")
  fi
done
# the app manifest as aapt (API 29 framework) can read it: attributes it does not know dropped (Robolectric reads the
# full manifest from src/main)
MAN="$OUT/aapt-manifest/m"; mkdir -p "$MAN"; cp "$BASE/src/main/AndroidManifest.xml" "$MAN/"
python3 "$BASE/tools/aapt-compat.py" "$FRAMEWORK" "$MAN" >/dev/null
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M "$MAN/AndroidManifest.xml" "${RES_ARGS[@]}" -I "$FRAMEWORK" \
  -J "$RAW" -F "$OUT/resources.ap_" ${EXTRA:+--extra-packages "$EXTRA"}
(cd "$RAW" && find . -name R.java) | while read -r f; do
  if [ ! -f "$BASE/src/main/java/$f" ]; then mkdir -p "$GEN/$(dirname "$f")"; cp "$RAW/$f" "$GEN/$f"; fi
done
echo "android-prep: $(ls "$OUT"/aar/main/*.aar 2>/dev/null | wc -l) main AARs, $(ls "$OUT"/aar/test/*.aar 2>/dev/null | wc -l) test AARs, $(printf '%s\n' "${PKGS[@]}" | sort -u | wc -l) library R packages"
