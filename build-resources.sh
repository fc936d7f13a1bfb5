#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs that target/aar/ holds (their classes into
# target/classes, test-only ones into target/aar-test/classes), the viewpagerindicator apklib's
# sources into target/apklib/src, then lets aapt write R for the app and the libraries and pack
# the resources into target/resources.ap_.
set -euo pipefail
framework_res=$1
cd "$(dirname "$0")"
target=${2:-target}
rm -rf "$target/aar-unpacked" "$target/apklib"
mkdir -p "$target/classes" "$target/aar-test/classes" "$target/aar-unpacked" "$target/generated-sources/r"
res_args=()
packages=()
for aar in "$target"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$target/aar-unpacked/$name"
  unzip -q -o "$aar" -d "$dir"
  classes="$target/classes"
  case "$name" in androidx.test*) classes="$target/aar-test/classes" ;; esac
  if [ -f "$dir/classes.jar" ]; then
    unzip -q -o "$dir/classes.jar" -d "$classes" -x "META-INF/*" || [ $? = 11 ]
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
for apklib in "$target"/aar/*.apklib; do
  [ -f "$apklib" ] || continue
  unzip -q -o "$apklib" -d "$target/apklib"
  # The app uses CirclePageIndicator alone; the tab indicators' IcsLinearLayout clashes with SDK 35.
  rm -f "$target"/apklib/src/com/viewpagerindicator/{IcsLinearLayout,IconPageIndicator,TabPageIndicator}.java
  res_args+=(-S "$target/apklib/res")
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$target/apklib/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" -A src/main/assets \
  -I "$framework_res" -J "$target/generated-sources/r" -F "$target/resources.ap_" \
  --extra-packages "$extra"
