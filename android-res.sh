#!/bin/bash
# Called by maven-antrun-plugin (generate-sources) from the project root.
# Unpacks every AAR (list in target/aars.properties), puts its classes.jar into target/classes,
# links app + AAR resources with aapt1 into target/res.apk, compiles R for the app and every
# library package into target/classes, and points Robolectric at the apk.
set -euo pipefail
T=target
rm -rf $T/aar $T/r && mkdir -p $T/aar $T/r $T/classes/com/android/tools
S=() P=()
for f in $(sed -n 's/^[^=]*:aar=//p' $T/aars.properties); do
  d=$T/aar/$(basename "$f" .aar)
  unzip -qo "$f" -d "$d" && unzip -qo "$d/classes.jar" -d $T/classes
  [ -d "$d/res" ] && S+=(-S "$d/res")
  [ -s "$d/R.txt" ] && P+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${S[@]}" \
  --extra-packages "$(IFS=:; echo "${P[*]}")" -J $T/r -F $T/res.apk
javac -nowarn -d $T/classes $(find $T/r -name R.java)
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$PWD/$T/res.apk" "$PWD/src/main/AndroidManifest.xml" \
  > $T/classes/com/android/tools/test_config.properties
