#!/usr/bin/env bash
# Android resources and AARs for a Maven build; run by exec-maven-plugin in generate-sources.
#   $1 basedir   $2 build directory (target)   $3 the JDK's jar tool (fallback unzipper)   $4 framework-res.apk
# Before it, maven-dependency-plugin (copy-dependencies, includeTypes=aar, useSubDirectoryPerScope)
# copied every AAR of the dependency tree to target/aar-files/<scope>/<groupId>.<artifactId>.aar.
# This script:
#   - unpacks each AAR to target/aar/<groupId>.<artifactId>/
#   - extracts its classes.jar (and libs/*.jar) into target/classes (test-scope AARs such as
#     androidx.test:monitor into target/test-classes): Maven puts no AAR on a class path, and
#     target/classes is the one folder kotlinc, javac and surefire all read
#   - runs aapt once: R.java for the app package and for every AAR's package (--extra-packages),
#     from src/main/res plus each non-test AAR's res/, linked against Debian's framework-res.apk,
#     and the resources APK that Robolectric loads (target/resources.ap_, named in
#     com/android/tools/test_config.properties)
set -euo pipefail
base=$1; target=$2; jar=$3; framework=$4

command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$framework" ] || { echo "$framework missing: apt-get install -y android-framework-res" >&2; exit 1; }

extract() {  # archive $1 into directory $2; unzip is much faster than a JVM per archive
  if command -v unzip >/dev/null; then unzip -q -o "$1" -d "$2"; else (cd "$2" && "$jar" xf "$1"); fi
}

gen=$target/generated-sources/aapt
rm -rf "$target/aar" "$gen"
mkdir -p "$target/aar" "$gen" "$target/classes" "$target/test-classes"

res_args=()
packages=()
shopt -s nullglob
for scope_dir in "$target"/aar-files/*/; do
  scope=$(basename "$scope_dir")
  if [ "$scope" = test ]; then classes=$target/test-classes; else classes=$target/classes; fi
  for aar in "$scope_dir"*.aar; do
    dir=$target/aar/$(basename "$aar" .aar)
    mkdir -p "$dir"
    extract "$aar" "$dir"
    for j in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$j" ] && extract "$j" "$classes"
    done
    rm -f "$classes/META-INF/MANIFEST.MF"
    [ "$scope" = test ] && continue          # test-only AARs: classes only, no resources
    if [ -d "$dir/res" ]; then
      # aapt2-only syntax that Debian's aapt (v1) rejects ("Found tag id where item is expected"):
      # <id name="x"/> -> <item type="id" name="x"/>
      find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E \
        -e 's#<id([[:space:]][^>]*[^/])/>#<item type="id"\1/>#g' \
        -e 's#<id([[:space:]][^>]*)></id>#<item type="id"\1/>#g' {} +
      res_args+=(-S "$dir/res")
    fi
    pkg=$(sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    [ -n "$pkg" ] && packages+=("$pkg")
  done
done

cmd=(aapt package -f -m --auto-add-overlay --no-crunch
     -M "$base/src/main/AndroidManifest.xml"
     -S "$base/src/main/res" "${res_args[@]}"
     -I "$framework"
     -J "$gen"
     -F "$target/resources.ap_")
[ -d "$base/src/main/assets" ] && cmd+=(-A "$base/src/main/assets")
[ ${#packages[@]} -gt 0 ] && cmd+=(--extra-packages "$(IFS=:; echo "${packages[*]}")")
"${cmd[@]}" || { echo "aapt failed: ${cmd[*]}" >&2; exit 1; }
