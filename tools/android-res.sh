#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the classes of every AAR that
# copy-dependencies left in target/aars/<scope> on the class path (compile -> target/classes,
# test -> target/test-classes), then packs the app's and the AARs' resources with Debian's aapt
# into target/resources.apk for Robolectric. The libraries' R.java go to
# target/generated-sources/r; the app's own R.java is hand-written (src/main/java), so aapt's copy
# is only checked against its fixed ids and dropped.
set -euo pipefail
target=$1
framework=/usr/share/android-framework-res/framework-res.apk
work=$target/aar-unpacked
gen=$target/generated-sources/r
rm -rf "$work" "$gen" "$target/r-app"
mkdir -p "$work" "$gen" "$target/classes" "$target/test-classes"

res_args=()
packages=()
for scope in compile test; do
  case $scope in compile) dest=$target/classes ;; test) dest=$target/test-classes ;; esac
  [ -d "$target/aars/$scope" ] || continue
  for aar in "$target/aars/$scope"/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$work/$name
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$dest"
    for jar in "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      # aapt 1 wants <item type="id"> and knows no android:lStar (API 29 framework)
      find "$dir/res" -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' -e 's#<id name="([^"]*)">[^<]*</id>#<item type="id" name="\1"/>#g' \
        -e '/android:lStar/d' {} +
      res_args+=(-S "$dir/res")
      pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
      [ -n "$pkg" ] && packages+=("$pkg")
    fi
  done
done

for dest in "$target/classes" "$target/test-classes"; do
  rm -rf "$dest/META-INF/MANIFEST.MF" "$dest/META-INF/versions" "$dest/module-info.class"
done

extra=$(IFS=:; echo "${packages[*]}")
mkdir -p "$target/r-app"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I "$framework" -F "$target/resources.apk" -J "$target/r-app" --extra-packages "$extra"

app_r=$target/r-app/com/welnonex/android/R.java
for id in 'Theme_WelnonexAndroid=0x7f0a0008' 'ic_launcher=0x7f080000' 'ic_launcher_round=0x7f080001' 'app_name=0x7f090001'; do
  grep -q "${id%%=*}=${id#*=};" "$app_r" || { echo "resource id changed: $id" >&2; exit 1; }
done
rm "$app_r"
cp -r "$target/r-app/." "$gen/"
