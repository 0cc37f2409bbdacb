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
mkdir -p "$T/aars" "$T/aar-classes" "$T/classes" "$T/generated-sources/r" "$T/test-classes/com/android/tools"
# ahbottomnavigation is built on the old support library: rewritten to AndroidX once
for file in "$T"/jetifier/*.aar; do
  [ -f "$T/aar-files/$(basename "$file")" ] || java -cp "$(ls "$T"/jetifier/*.jar | paste -sd:)" build/Jetify.java "$file" "$T/aar-files/$(basename "$file")"
done
for file in "$T"/aar-files/*.aar; do
  aar="$T/aars/$(basename "$file" .aar)/"
  [ -d "$aar" ] || unzip -qo "$file" -d "$aar"
  for jar in "$aar"classes.jar "$aar"libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$T/aar-classes" -x 'META-INF/*' 'module-info.class' > /dev/null 2>&1
  done
  if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then args+=(-S "${aar%/}/res"); fi
  if [ -s "$aar/R.txt" ] || [ -d "$aar/res" ]; then
    packages+=":$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)"
  fi
done
cp -r "$T/aar-classes/." "$T/classes/"
aapt package -f -m --auto-add-overlay "${args[@]}" -I "$FRAMEWORK" \
  -J "$T/generated-sources/r" --extra-packages "$packages" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.norralix.innova2019
PROPS

# ---- event server replacement (stubs/server): TLS key, trust store and hosts file ----
# The test JVM reads these through -Djdk.net.hosts.file, -Djavax.net.ssl.trustStore and
# -Djavax.net.ssl.trustStorePassword (see pom.xml). The host names come from the lists in
# stubs/server/java/stubs/server/EventServer.java; play.google.com is left out on purpose.
STUB="$T/stubserver"
mkdir -p "$STUB"
stub_hosts=$(sed -n '/_HOSTS = /,/));/p' stubs/server/java/stubs/server/EventServer.java | grep -o '"[^"]*"' | tr -d '"')
{ echo "127.0.0.1 localhost"; for h in $stub_hosts; do echo "127.0.0.1 $h"; done; } > "$STUB/hosts.new"
if [ ! -f "$STUB/server.p12" ] || [ ! -f "$STUB/truststore.p12" ] || ! cmp -s "$STUB/hosts.new" "$STUB/hosts"; then
  rm -f "$STUB/server.p12" "$STUB/truststore.p12" "$STUB/server.crt"
  san="dns:localhost,ip:127.0.0.1"
  for h in $stub_hosts; do san="$san,dns:$h"; done
  keytool -genkeypair -keystore "$STUB/server.p12" -storetype PKCS12 -storepass stubserver -keypass stubserver \
    -alias stubserver -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=events-api.example, O=Stub event server" \
    -ext "SAN=$san" -noprompt
  keytool -exportcert -keystore "$STUB/server.p12" -storetype PKCS12 -storepass stubserver -alias stubserver \
    -rfc -file "$STUB/server.crt"
  keytool -importcert -keystore "$STUB/truststore.p12" -storetype PKCS12 -storepass stubserver \
    -alias stubserver -file "$STUB/server.crt" -noprompt
fi
mv "$STUB/hosts.new" "$STUB/hosts"
