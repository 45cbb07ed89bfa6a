#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied to $1/aar/{main,test} and builds the resources with aapt.
set -euo pipefail
t=$1 m=$PWD/src/main/AndroidManifest.xml
gen=$t/generated-sources/r x=$t/aar/x
rm -rf "$gen" "$x"
mkdir -p "$gen" "$x" "$t/classes" "$t/test-classes/com/android/tools"
res=() pk=()
for a in "$t"/aar/main/*.aar "$t"/aar/test/*.aar; do
  [ -f "$a" ] || continue
  d=$x/$(basename "$a" .aar) out=$t/classes
  [[ $a == */test/* ]] && out=$t/test-classes
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d "$out"; fi; done
  if [[ $a == */main/* && -d $d/res ]]; then
    sed -i 's/<id name=/<item type="id" name=/' "$d"/res/values*/*.xml 2>/dev/null || true
    res+=(-S "$d/res")
    pk+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay -M "$m" -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" \
  --extra-packages "$(IFS=:; echo "${pk[*]}")" -F "$t/resources.apk"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=belmenex.ddayfantasy\n' \
  "$t/resources.apk" "$m" > "$t/test-classes/com/android/tools/test_config.properties"
