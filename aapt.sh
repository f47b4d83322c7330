#!/bin/bash
# The Android build steps Maven can't do. Run by exec-maven-plugin in generate-sources, after
# maven-dependency-plugin copied every AAR to target/aar/{main,test}/<groupId>.<artifactId>-<version>.aar
#  1. unzips each AAR; its classes.jar (+ libs/*.jar) go into target/classes (test AARs: target/test-classes)
#  2. aapt: app res + every library's res as overlays -> R.java for the app and each library package,
#     and target/resources.ap_ (binary manifest, resources.arsc, assets) for Robolectric
#  3. writes com/android/tools/test_config.properties, which points Robolectric at resources.ap_
# Needs: apt-get install -y aapt android-framework-res unzip
set -euo pipefail
shopt -s nullglob
BASE=$(cd "${1:-.}" && pwd)
T=$BASE/target
FW=/usr/share/android-framework-res/framework-res.apk
PKG=com.ixnonor.beautyvideos
command -v aapt >/dev/null && [ -f "$FW" ] || { echo "aapt.sh: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }

# 1. classes
for a in "$T"/aar/*/*.aar; do rm -rf "${a%.aar}"; unzip -qo "$a" -d "${a%.aar}"; done
MAIN=("$T"/aar/main/*/) TEST=("$T"/aar/test/*/)
mkdir -p "$T/classes" "$T/test-classes"
for d in "${MAIN[@]}"; do for j in "$d"classes.jar "$d"libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/classes"; done; done
for d in "${TEST[@]}"; do for j in "$d"classes.jar "$d"libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$T/test-classes"; done; done
rm -f "$T/classes/module-info.class" "$T/test-classes/module-info.class"

# 2. resources
# An AndroidX AAR (from flexbox, Firebase, GMS) whose resources all exist already in a non-AndroidX AAR
# is a renamed support-28 library (androidx.core 1.0.0 = support-compat 28, ...), and aapt refuses an
# enum attr defined twice: take only its classes; its R class is still generated from the merged table.
syms() { [ -f "$1/R.txt" ] && awk '{print $2, $3}' "$1/R.txt" | sort -u; true; } # "type name" lines
S=() A=() P=() ANDROIDX=() CLASSES_ONLY=()
: > "$T/library-symbols.txt"
for d in "${MAIN[@]}"; do
  d=${d%/}
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    P+=("$(grep -o '[[:space:]]package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    case "${d##*/}" in
      androidx.*) ANDROIDX+=("$d");;
      *) S+=(-S "$d/res"); syms "$d" >> "$T/library-symbols.txt";;
    esac
  fi
  if [ -d "$d/assets" ] && [ -n "$(ls -A "$d/assets")" ]; then A+=(-A "$d/assets"); fi
done
sort -u -o "$T/library-symbols.txt" "$T/library-symbols.txt"
for d in "${ANDROIDX[@]}"; do
  if [ -n "$(comm -23 <(syms "$d") "$T/library-symbols.txt")" ]; then S+=(-S "$d/res"); else CLASSES_ONLY+=("$d"); fi
done
[ -d "$BASE/src/main/assets" ] && A=(-A "$BASE/src/main/assets" "${A[@]}")
EXTRA=$(printf '%s\n' "${P[@]}" | grep -vx "$PKG" | sort -u | paste -sd:)
echo "aapt.sh: R classes for $PKG:$EXTRA; classes only: ${CLASSES_ONLY[*]##*/}"
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors --no-crunch \
  -M "$BASE/src/main/AndroidManifest.xml" -S "$BASE/src/main/res" "${S[@]}" "${A[@]}" \
  -I "$FW" -J "$T/generated-sources/r" --extra-packages "$EXTRA" --output-text-symbols "$T" \
  -F "$T/resources.ap_"
for d in "${CLASSES_ONLY[@]}"; do # every symbol their code can ask for must be in the merged table
  missing=$(comm -23 <(syms "$d") <(awk '{print $2, $3}' "$T/R.txt" | sort -u))
  [ -z "$missing" ] || { echo "aapt.sh: ${d##*/}: not in the merged resources:" $missing >&2; exit 1; }
done

# 3. Robolectric (binary resources) finds this on the test class path; it needs only the .ap_
mkdir -p "$T/test-classes/com/android/tools"
echo "android_resource_apk=$T/resources.ap_" > "$T/test-classes/com/android/tools/test_config.properties"
