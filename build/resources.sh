#!/usr/bin/env bash
# Resource step of the build (run by Maven in generate-sources):
# links src/main/res with the res/ of every unpacked AAR through Debian's aapt, writes R.java for the app,
# its inner libraries and every AAR package, puts the AARs' classes on the class path (target/classes)
# and tells Robolectric where the linked resources and the manifest are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
args=(-M src/main/AndroidManifest.xml)
[ -d src/main/res ] && args+=(-S src/main/res)
[ -d src/main/assets ] && args+=(-A src/main/assets)
packages=com.quasatia.sdk:pelvovio.norralix.com.emptypage
mkdir -p "$T/aars" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
for file in "$T"/aar-files/*.aar; do
  aar="$T/aars/$(basename "$file" .aar)/"
  [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes" -x 'META-INF/*' 'module-info.class' > /dev/null 2>&1
  done
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then args+=(-S "${aar%/}/res"); fi
  if [ -s "$aar/R.txt" ] || [ -d "$aar/res" ]; then
    packages+=":$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay "${args[@]}" -I "$FRAMEWORK" \
  -J "$T/generated-sources/r" --extra-packages "$packages" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.norralix.innova2019
PROPS
