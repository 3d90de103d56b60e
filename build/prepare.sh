#!/bin/bash
# Unpacks the AAR dependencies (copied to target/aars) onto the class path, links their res/
# with src/main/res by Debian's aapt (R classes and the resources apk), and tells Robolectric
# where both are.
set -e
FRAMEWORK="$1"
T=target
rm -rf $T/aar $T/classes $T/kapt-classes $T/generated-sources/r $T/generated-sources/hilt $T/generated-sources/kapt
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/generated-sources/hilt
RES_ARGS=()
PACKAGES=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  unzip -q -o "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $T/classes -x 'META-INF/*.SF' 'META-INF/*.RSA'
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -q -o "$jar" -d $T/classes; done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    # aapt v1 cannot read some forms that aapt2 writes
    find "$dir/res" -path '*values*' -name '*.xml' -exec perl -0pi -e \
      's#<id name="([^"]+)"\s*/>#<item type="id" name="$1"/>#g; s#(<attr name="android:[^"]+")\s+format="[^"]*"#$1#g; s#<attr format="[^"]*" (name="android:[^"]+")#<attr $1#g' {} +
    find "$dir/res" -path '*layout*' -name '*.xml' -exec perl -0pi -e 's#"\@id/#"\@+id/#g' {} +
    RES_ARGS+=(-S "$dir/res")
  fi
  pkg=$(perl -ne 'print $1 if /package="([^"]+)"/' "$dir/AndroidManifest.xml")
  [ -n "$pkg" ] && PACKAGES+=("$pkg")
done
EXTRA=$(IFS=:; echo "${PACKAGES[*]}")
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml \
  -S src/main/res "${RES_ARGS[@]}" --extra-packages "$EXTRA" -I "$FRAMEWORK" -F $T/resources.ap_
mkdir -p $T/classes/com/android/tools
cat > $T/classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.tormerio.billieeilishfakevideocall
PROPS
