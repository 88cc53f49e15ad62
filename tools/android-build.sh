#!/usr/bin/env bash
# Android build steps that Maven has no plugin for, run from the pom (maven-antrun-plugin):
#   main FRAMEWORK_RES: unpacks the runtime AARs' classes into target/classes and links the app's and
#                       the AARs' resources with Debian's aapt 1 into R classes and target/resources.ap_
#   test ANDROID_ALL:   unpacks the test AARs' classes into target/test-classes and writes Robolectric's
#                       test_config.properties and robolectric-deps.properties
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)

unpack() { # unpack AARS_DIR CLASSES_DIR: echoes the -S option of each AAR that has resources
  local aar dir jar
  mkdir -p "$2"
  for aar in "$1"/*/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$2" -x 'META-INF/*'
    done
    if [ -d "$dir/res" ]; then
      # aapt 1 reads no aapt2-era syntax: rewrite the unpacked copies.
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's/<id name=/<item type="id" name=/g' \
        -e 's/(<attr name="android:[A-Za-z]+") format="[a-z|]+"/\1/g' \
        -e 's/<attr format="[a-z|]+" (name="android:)/<attr \1/g' {} +
      find "$dir/res" -name '*.xml' -not -path '*/values*' -exec sed -i 's/"@id\//"@+id\//g' {} +
      echo "-S $dir/res"
    fi
  done
}

case "$1" in
  main)
    res=$(unpack target/aar target/classes)
    mkdir -p target/generated-sources/r
    # shellcheck disable=SC2086
    aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$2" \
      -S src/main/res $res \
      --extra-packages androidx.appcompat:androidx.appcompat.resources:androidx.constraintlayout.widget:androidx.coordinatorlayout:androidx.core:androidx.recyclerview:androidx.transition:androidx.viewpager2:com.google.android.material \
      -J target/generated-sources/r -F target/resources.ap_
    ;;
  test)
    unpack target/aar-test target/test-classes > /dev/null
    mkdir -p target/test-classes/com/android/tools
    printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.velvomex\n' \
      "$root/src/main/AndroidManifest.xml" "$root/target/resources.ap_" \
      > target/test-classes/com/android/tools/test_config.properties
    printf 'org.robolectric\\:android-all\\:%s=%s\n' "$(basename "$2" .jar | sed 's/^android-all-//')" "$2" \
      > target/test-classes/robolectric-deps.properties
    ;;
esac
