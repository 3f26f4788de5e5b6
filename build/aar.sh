#!/usr/bin/env bash
# Maven puts no AAR on a class path: this unpacks each AAR and puts its classes into target/classes, then
# links the app's resources with the AARs' through Debian's aapt into R (the app's and each AAR
# package's) and the resource package that Robolectric reads (test_config.properties).
set -euo pipefail
t=$PWD/target
rm -rf "$t/aar" "$t/res-aar" "$t/generated-sources/r"
mkdir -p "$t/classes" "$t/res-aar" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=() pkgs=()
for a in "$t"/aars/*.aar; do
  n=$(basename "$a" .aar) d=$t/aar/$n
  mkdir -p "$d" && unzip -qo "$a" -d "$d"
  if [ -f "$d/classes.jar" ]; then (cd "$t/classes" && unzip -qo "$d/classes.jar"); fi
  if [ -d "$d/res" ]; then
    cp -r "$d/res" "$t/res-aar/$n"
    # two forms this aapt (Android 10) cannot read
    find "$t/res-aar/$n" -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e '/<attr name="android:lStar"[[:space:]]*\/>/d' {} +
    res+=(-S "$t/res-aar/$n")
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done
aapt package -f -m --auto-add-overlay -J "$t/generated-sources/r" -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$t/app.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/app.ap_
android_custom_package=com.evterel.dms
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
PROPS
