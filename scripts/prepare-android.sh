#!/usr/bin/env bash
# Build step run by Maven (exec-maven-plugin, generate-sources / generate-test-resources):
#  - unpacks the AARs that maven-dependency-plugin copied to target/aar, puts their jars' classes on the class path
#  - makes R for the app and every AAR package with aapt, and the resource apk Robolectric loads
#  - writes BuildConfig
#  - stages the sources that are in the build (src/main/java less the files listed in not-built.txt)
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FW=/usr/share/android-framework-res/framework-res.apk
mode=${1:-main}

unpack() { # $1 = folder of .aar files, $2 = class output folder
  local aar name dir
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    dir=$T/aar-unpacked/$name
    if [ ! -d "$dir" ]; then
      mkdir -p "$dir"
      unzip -q -o "$aar" -d "$dir"
    fi
    mkdir -p "$2"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && unzip -q -o "$jar" -d "$2"
    done
  done
  return 0
}

if [ "$mode" = test ]; then
  unpack "$T/aar-test" "$T/test-classes"
  mkdir -p "$T/test-classes/com/android/tools"
  cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.valvolio.app
PROPS
  exit 0
fi

unpack "$T/aar" "$T/classes"

# R for the app and every AAR package
res_args=() pkgs=()
for dir in "$T"/aar-unpacked/*/; do
  [ -f "$dir/AndroidManifest.xml" ] || continue
  [ -f "$T/aar/$(basename "$dir").aar" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  [ -n "$pkg" ] && pkgs+=("$pkg")
  # androidx AARs (CountryCodePicker's) repeat the support library's resources under the same names: their R
  # classes are made from the support ones
  case "$(basename "$dir")" in androidx.*) continue ;; esac
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
done
mkdir -p "$T/generated-sources/r" src/main/assets
# the app's assets and every AAR's (libphonenumber's metadata for CountryCodePicker)
rm -rf "$T/assets" && cp -r src/main/assets "$T/assets"
for a in "$T"/aar-unpacked/*/assets; do if [ -d "$a" ]; then cp -r "$a"/. "$T/assets"/; fi; done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -v '^com.valvolio.app$' | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FW" \
  -S src/main/res "${res_args[@]}" -A "$T/assets" \
  -J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/resources.ap_"

# BuildConfig
bc=$T/generated-sources/buildconfig/com/valvolio/app
mkdir -p "$bc"
cat > "$bc/BuildConfig.java" <<JAVA
package com.valvolio.app;

public final class BuildConfig {
  public static final boolean DEBUG = true;
  public static final String APPLICATION_ID = "com.valvolio.app";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "dev";
  public static final int VERSION_CODE = 14;
  public static final String VERSION_NAME = "1.0.14";
}
JAVA

# the sources that are in the build
rm -rf "$T/staged-src"
mkdir -p "$T/staged-src"
(cd src/main/java && find . -type f \( -name '*.kt' -o -name '*.java' \)) | sed 's|^\./||' | sort > "$T/all-sources.txt"
grep -v '^\s*\(#\|$\)' not-built.txt | sort -u > "$T/out-sources.txt" || true
comm -23 "$T/all-sources.txt" "$T/out-sources.txt" | while read -r f; do
  mkdir -p "$T/staged-src/$(dirname "$f")"
  cp "src/main/java/$f" "$T/staged-src/$f"
done
