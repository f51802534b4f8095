#!/usr/bin/env bash
# Puts the AARs' classes on the class paths and compiles the resources with aapt v1 (see README).
# Arguments: the framework-res.apk to link against, the class path that holds jarjar, the build folder.
set -euo pipefail
framework=$1
jarjar_cp=$2
t=${3:-target}
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/aar-x/main $t/aar-x/test
res=(-S src/main/res)
packages=()
for scope in main test; do
  into=$t/classes; [ $scope = test ] && into=$t/test-classes
  for aar in $t/aar/$scope/*.aar; do
    [ -e "$aar" ] || continue
    dir=$t/aar-x/$scope/$(basename "$aar" .aar)
    if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
      rm -rf "$dir"; unzip -qo "$aar" -d "$dir"
      # smarttablayout 2.0.0 and verticalseekbar 1.0.0 are built on AndroidX: the pager, view and seek bar classes
      # they use map one to one to the support library's
      if [[ $dir == *smarttablayout* || $dir == *verticalseekbar* ]]; then
        printf '%s\n' 'rule androidx.viewpager.widget.** android.support.v4.view.@1' 'rule androidx.core.view.** android.support.v4.view.@1' \
          'rule androidx.appcompat.widget.** android.support.v7.widget.@1' > $t/jarjar.rules
        java -cp "$jarjar_cp" org.pantsbuild.jarjar.Main process $t/jarjar.rules "$dir/classes.jar" "$dir/classes-support.jar"
        mv "$dir/classes-support.jar" "$dir/classes.jar"
      fi
    fi
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -e "$jar" ] && { unzip -qo "$jar" -x 'META-INF/*' -d $into || [ $? = 11 ]; }  # 11: only META-INF
    done
    if [ $scope = main ]; then
      [ -d "$dir/res" ] && res+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
done
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" "${res[@]}" "${assets[@]}" \
  --extra-packages "$extra" -J $t/generated-sources/r -F $t/musicana.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd $t && pwd)/musicana.ap_
android_custom_package=com.pelnotra.musicana.pro
PROPS
