#!/bin/bash
# Run by exec-maven-plugin in generate-sources, after maven-dependency-plugin has copied every AAR to target/aar/.
# 1. unzip each AAR to target/aar/<name>/; its classes (classes.jar, libs/*.jar) -> target/classes (so they are on the compile and test class path)
# 2. aapt: R.java for the app and for every AAR package -> target/generated-sources/aapt,
#    and the binary resources APK -> target/android/resources.ap_
# 3. Robolectric's build-system config -> target/test-classes/com/android/tools/test_config.properties
set -euo pipefail
cd "$(dirname "$0")"
T=target FW=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && command -v unzip >/dev/null && [ -f $FW ] ||
  { echo "aapt.sh: run: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
rm -rf $T/generated-sources/aapt && mkdir -p $T/classes $T/generated-sources/aapt $T/android $T/test-classes/com/android/tools
res=() pkgs=()
for a in $T/aar/*.aar; do
  d=${a%.aar}/; rm -rf "$d"; unzip -qo "$a" -d "$d"
  for j in "$d"classes.jar "$d"libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d $T/classes; done
  [ -d "$d"res ] && res+=(-S "${d}res")
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d"AndroidManifest.xml | head -1)
  [ -n "$p" ] && pkgs+=("$p")
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay \
  --extra-packages "$(IFS=:; echo "com.belmedor.android.commonlib:com.garvidor.didi.openapi:${pkgs[*]}")" \
  -M src/main/AndroidManifest.xml -I $FW -S src/main/res "${res[@]}" "${assets[@]}" \
  -J $T/generated-sources/aapt -F $T/android/resources.ap_
pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' src/main/AndroidManifest.xml | head -1)
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/android/resources.ap_
android_custom_package=$pkg
PROPS
