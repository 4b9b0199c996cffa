#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the unpacked AARs' classes on the class paths,
# makes R and the resource package with Debian's aapt, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p "$T/aar" "$T/r-new" "$T/classes" "$T/aar-test-classes/com/android/tools" "$T/generated-sources/r"
res=() pkgs=()
for f in "$T"/aar-files/*.aar; do
  n=$(basename "$f" .aar); [ -d "$T/aar/$n" ] || unzip -qo "$f" -d "$T/aar/$n"
done
for d in "$T"/aar/*/; do
  d=${d%/}
  case "${d##*/}" in androidx.test*|monitor*|espresso*) out="$T/aar-test-classes" ;; *) out="$T/classes" ;; esac
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$out"
  done
  [ "$out" = "$T/classes" ] || continue
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"); fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$T/r-new" -F "$T/app.ap_" \
  "${assets[@]}" --extra-packages "$extra"
# R's ids are inlined into the classes that use them: when R changes, compile everything again.
if ! diff -rq "$T/r-new" "$T/generated-sources/r" >/dev/null 2>&1; then
  rm -rf "$T/generated-sources/r" "$T/classes/cn" "$T/test-classes"
  cp -r "$T/r-new" "$T/generated-sources/r"
fi
here=$(pwd)
cat > "$T/aar-test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$here/$T/app.ap_
android_merged_manifest=$here/src/main/AndroidManifest.xml
android_merged_assets=$here/src/main/assets
android_custom_package=cn.zalsazo.maibaoxian
PROPS
