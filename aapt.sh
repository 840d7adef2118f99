#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (their classes into the class folders) and
# runs aapt over the app's and the AARs' resources: R classes and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")"
T=target
rm -rf $T/generated-sources/r $T/aar/x
mkdir -p $T/generated-sources/r $T/classes $T/test-classes
res=() packages=()
for aar in $T/aar/main/*.aar $T/aar/test/*.aar; do
  name=$(basename "$aar" .aar) dir=$T/aar/x/$name classes=$T/classes
  if [[ $aar == $T/aar/test/* ]]; then
    [ -e $T/aar/main/$name.aar ] && continue
    classes=$T/test-classes
  fi
  mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $classes
  [ $classes = $T/classes ] || continue
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -J $T/generated-sources/r -F $T/resources.ap_
