#!/usr/bin/env bash
# Does what Maven cannot do alone for this Android app, then runs Maven with the given arguments:
# fetches the AAR libraries named in aars.txt, merges their classes into build/android-libs.jar,
# and links src/main/res with every AAR's resources through Debian's aapt, which writes R for the
# app and for each library package (build/gen) and the resource package Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
B="$PWD/build"
FW=/usr/share/android-framework-res/framework-res.apk
if [ ! -f "$B/android-libs.jar" ] || [ aars.txt -nt "$B/android-libs.jar" ]; then
  rm -rf "$B/aars" "$B/classes" && mkdir -p "$B/aars" "$B/classes"
  {
    echo '<project><modelVersion>4.0.0</modelVersion><groupId>local</groupId><artifactId>aars</artifactId><version>1</version><dependencies>'
    while IFS=: read -r g a v; do echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>aar</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"; done < aars.txt
    echo '</dependencies></project>'
  } > "$B/aars-pom.xml"
  mvn -q -f "$B/aars-pom.xml" org.apache.maven.plugins:maven-dependency-plugin:3.6.1:copy-dependencies \
    -DexcludeTransitive=true -DoutputDirectory="$B/aars"
  for f in "$B"/aars/*.aar; do
    d="${f%.aar}"; mkdir -p "$d"; (cd "$d" && unzip -qo "$f")
    for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && (cd "$B/classes" && unzip -qo "$j" -x 'META-INF/MANIFEST.MF'); done
    if [ -d "$d/res" ]; then
      find "$d/res" -name '*.xml' -path '*values*' -exec perl -pi -e 's/<id name="([^"]+)"\s*\/>/<item type="id" name="$1"\/>/g; s/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="$1"/g' {} +
      find "$d/res" -name '*.xml' -path '*layout*' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
    fi
  done
  (cd "$B/classes" && jar cf "$B/android-libs.jar" .)
fi
res=(-S src/main/res); pkgs=com.seltetix.io.core
for d in "$B"/aars/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2); [ -n "$p" ] && pkgs="$pkgs:$p"
done
rm -rf "$B/gen" && mkdir -p "$B/gen" "$B/test-config/com/android/tools"
aapt package -f -m --auto-add-overlay -J "$B/gen" -M src/main/AndroidManifest.xml "${res[@]}" -I "$FW" \
  --extra-packages "$pkgs" -F "$B/app.ap_"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=com.seltetix.io\n' \
  "$B/app.ap_" "$PWD/src/main/AndroidManifest.xml" > "$B/test-config/com/android/tools/test_config.properties"
exec mvn "$@"
