#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the classes of the AARs that Maven resolved
# into target/classes, unpacks the PullToRefresh apklib (its sources beside the app's, its res/ for
# aapt), then has Debian's aapt make R (app and library packages) and the resource apk that
# Robolectric reads through com/android/tools/test_config.properties.
set -euo pipefail
t=$1
base=$(cd "$(dirname "$0")/../.." && pwd)
cd "$t"
mkdir -p classes test-classes/com/android/tools generated-sources/r generated-sources/apklib apklib
for a in aar/*.aar; do
  n=$(basename "$a" .aar)
  mkdir -p "aar/$n"
  (cd "aar/$n" && jar xf "../$n.aar" classes.jar)
  if [ -f "aar/$n/classes.jar" ]; then (cd classes && jar xf "$t/aar/$n/classes.jar"); fi
done
rm -rf classes/META-INF
(cd apklib && jar xf ../aar/library-2.1.1.apklib src res)
cp -r apklib/src/. generated-sources/apklib/
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" -S apklib/res -A "$base/src/main/assets" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages com.handmark.pulltorefresh.library \
  -J generated-sources/r -F resources.ap_
# The project keeps its own Manifest.java (the permission that the manifest declares).
rm -f generated-sources/r/jp/belsafen/pushapp/nahfkenn/Manifest.java
cat > test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=jp.belsafen.pushapp.nahfkenn
PROPS
