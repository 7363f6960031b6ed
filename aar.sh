#!/bin/sh
# Run by Maven before compiling: puts the AARs' classes in target/classes, and has Debian's aapt
# build the resource apk (the app's resources over the AARs') and the AARs' R classes.
set -e
cd target/classes
for aar in ../aar/*.aar; do
  jar xf "$aar" classes.jar && jar xf classes.jar && rm classes.jar
done
cd ../..
res=
packages=
for aar in target/aar/*.aar; do
  dir=${aar%.aar}
  rm -rf "$dir"
  unzip -q "$aar" 'res/*' -d "$dir" 2>/dev/null || continue
  res="$res -S $dir/res"
  packages="$packages:$(unzip -p "$aar" AndroidManifest.xml | sed -n 's/.*package="\([^"]*\)".*/\1/p')"
done
# Debian's aapt knows neither API 31's attribute nor the <id> tag.
sed -i -e '/android:lStar/d' -e 's/<id name="\([^"]*\)"\/>/<item name="\1" type="id"\/>/' target/aar/*/res/values/values.xml
mkdir -p target/generated-sources/aapt
aapt package -f -m -J target/generated-sources/aapt -M src/main/AndroidManifest.xml -S src/main/res $res \
  --auto-add-overlay --extra-packages "${packages#:}" \
  -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_
# src/main/java/com/obnonix/R.java stands for the app's own package.
rm -r target/generated-sources/aapt/com/obnonix
