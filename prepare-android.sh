#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, phase generate-sources) right after
# dependency:copy-dependencies has copied every AAR dependency to target/aars/.
#  1. unpacks each AAR; its classes.jar and libs/*.jar are unzipped into target/classes;
#  2. links src/main/res + every AAR's res/ with Debian's aapt into target/resources.ap_
#     (loaded by Robolectric, see test_config.properties) and R.java for the manifest
#     package, APP_EXTRA_PACKAGES and every AAR package;
#  3. compiles those R.java files into target/classes.
set -euo pipefail
cd "$(dirname "$0")"
APP_EXTRA_PACKAGES=com.dradario.gdpr.android:promo.sdk.core
# AARs whose resources serve only screens of their own that the app never opens: Amplitude's
# event explorer, whose layouts this aapt can't link
RES_UNUSED=android-sdk
command -v aapt >/dev/null || { echo "needs: apt-get install -y aapt android-framework-res" >&2; exit 1; }
rm -rf target/aar target/generated-sources/r
mkdir -p target/classes target/generated-sources/r
res=(-S src/main/res) pkgs=(${APP_EXTRA_PACKAGES//:/ })
for aar in target/aars/*.aar; do
  d=target/aar/$(basename "$aar" .aar)
  mkdir -p "$d" && unzip -qo "$aar" -d "$d"
  for jar in "$d/classes.jar" "$d"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d target/classes
  done
  if [ -d "$d/res" ] && [[ $(basename "$d") != $RES_UNUSED-* ]]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
  fi
done
rm -rf target/aars
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -J target/generated-sources/r -F target/resources.ap_
"$JAVA_HOME/bin/javac" -nowarn -d target/classes $(find target/generated-sources/r -name R.java)
