#!/usr/bin/env bash
# Unpacks the AARs into target/classes, links all resources with aapt v1, writes app.R and the
# library R classes (subclasses of app.R's), and Robolectric's test_config.properties.
set -euo pipefail
A=target/aar C=target/classes R=target/r
rm -rf $R $A/*/ && mkdir -p $C $R target/test-classes/com/android/tools
for f in $A/*.jar; do unzip -qo $f -d $C; done
S=() P=(dev.fenlario.navigation)
for f in $A/*.aar; do
  d=${f%.aar}; unzip -qo $f -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ ! -f $j ] || unzip -qo $j -d $C; done
  P+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml))
  [ ! -d $d/res ] || S+=(-S $d/res)
done
# aapt v1 and the API-29 framework know no newer resources: drop -v30+ folders, rewrite the rest
find $A/*/res -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)' -exec rm -r {} +
find $A/*/res -name '*.xml' | M=$(ls $A/material-*/res/values/values.xml) xargs perl -pi -e '
  BEGIN { open F, $ENV{M}; %m = join("", <F>) =~ /<macro name="([^"]+)">([^<]*)</g }
  s/<macro .*?<\/macro>//g; s/\@macro\/([\w.]+)/$m{$1}/g;
  s/<id name=("[^"]*")\s*\/>/<item type="id" name=$1\/>/g;
  s/<attr format="[^"]*" name="android:/<attr name="android:/g;
  s/<attr name="android:lStar"\s*\/>/<attr format="float" name="android_lStar"\/>/g;
  s/ android:lStar="[^"]*"//g; s/"\@id\//"\@+id\//g;
  s/<dimen name="([^"]*)">([\d.]+%)<\/dimen>/<item format="fraction" name="$1" type="dimen">$2<\/item>/g'
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res -S stubs/res "${S[@]}" \
  -A src/main/assets -J $R -F target/resources.ap_ --rename-manifest-package app.robolectric
sed -i 's/static final class/static class/' $R/app/R.java
b=$(sed -n 's/.*static class \(\w*\).*/public static final class \1 extends app.R.\1 {}/p' $R/app/R.java)
for p in $(printf '%s\n' "${P[@]}" | sort -u); do
  mkdir -p $R/${p//.//} && echo "package $p; public final class R { $b }" > $R/${p//.//}/R.java
done
javac -nowarn -d $C $(find $R -name R.java)
printf 'android_%s\n' merged_manifest=src/main/AndroidManifest.xml \
  resource_apk=target/resources.ap_ custom_package=app > target/test-classes/com/android/tools/test_config.properties
