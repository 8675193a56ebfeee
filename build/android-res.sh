#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied to $AAR_DIR/{main,test}/ and compiles the Android
# resources with Debian's aapt (apt-get install aapt android-framework-res unzip):
#   classes.jar + libs/*.jar of main AARs -> target/classes, of test-only AARs -> target/test-classes
#   R.java of the app and of every library package -> target/generated-sources/r
#   target/aapt/resources.ap_ (resources.arsc + res/ + manifest) for Robolectric
set -euo pipefail
cd "$(dirname "$0")/.."
: "${AAPT:=aapt}" "${FRAMEWORK_RES:=/usr/share/android-framework-res/framework-res.apk}"
: "${TARGET:=target}" "${AAR_DIR:=$TARGET/aar}"

unpack() { # $1 = main|test, $2 = classes dir
  for aar in "$AAR_DIR/$1"/*.aar; do
    [ -e "$aar" ] || continue
    local d="${aar%.aar}"
    [ "$d/.done" -nt "$aar" ] && continue
    rm -rf "$d"; mkdir -p "$d" "$2"
    unzip -qqo "$aar" -d "$d" -x lint.jar annotations.zip 'aidl/*' 'jni/*' 2>/dev/null
    # aapt (v1) reads neither <id name=".."/>, nor a format on a redeclared android: attr, nor forward @id/ refs
    find "$d" -path '*/res/values*' -name '*.xml' -exec perl -pi -e \
      's/<id name=/<item type="id" name=/g; s/(<attr (?=[^>]*name="android:))([^>]*?)\s*format="[^"]*"/$1$2/g' {} +
    find "$d" -path '*/res/layout*' -name '*.xml' -exec perl -pi -e 's/"\@id\//"\@+id\//g' {} +
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qqo "$jar" -d "$2" -x META-INF/MANIFEST.MF 2>/dev/null
    done
    touch "$d/.done"
  done
}
unpack main "$TARGET/classes"
unpack test "$TARGET/test-classes"

ap="$TARGET/aapt/resources.ap_"
if [ -f "$ap" ] && [ -z "$(find src/main/AndroidManifest.xml src/main/res "$AAR_DIR" $(ls -d src/main/assets 2>/dev/null) -newer "$ap" -print -quit)" ]; then
  exit 0  # resources unchanged: keep R.java as is, so javac has nothing to redo
fi
res=(-S src/main/res) pkgs=()
for d in "$AAR_DIR"/main/*/; do
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
mkdir -p "$TARGET/generated-sources/r" "$TARGET/aapt"
"$AAPT" package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -I "$FRAMEWORK_RES" "${res[@]}" "${assets[@]}" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)" \
  -J "$TARGET/generated-sources/r" -F "$ap"
