#!/bin/bash
# Unpacks the AAR dependencies and builds R.java and the resource package with aapt.
set -e
T=target; mkdir -p $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
S="-S src/main/res"; P=""; A=""; [ -d src/main/assets ] && A="-A src/main/assets"
for a in $T/aar/*.aar; do
  d=${a%.aar}; rm -rf $d; unzip -qo $a -d $d
  case $a in *monitor*|*espresso*) C=test-classes;; *) C=classes;; esac
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d $T/$C
  if [ -d $d/res ]; then
    grep -rl '<id name=' $d/res | xargs -r sed -i 's|<id name=|<item type="id" name=|'
    S="$S -S $d/res"
    P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay --extra-packages "${P#:}" -M src/main/AndroidManifest.xml $S $A \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.belrelin.rxdrone\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
