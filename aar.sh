#!/bin/bash
# Takes the AARs and jars of aars.txt with no transitives, puts their classes on the class paths
# (target/classes, test-only ones in target/test-classes) and makes R with Debian's aapt.
set -e
cd "$(dirname "$0")"
F=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f $F ] || { apt-get update -qq && apt-get install -y -qq aapt android-framework-res >/dev/null; }
T=$PWD/target A=$PWD/target/aar
mkdir -p $T/classes $T/test-classes/com/android/tools $T/assets $T/generated-sources/r
if [ ! -f $A/done ] || [ aars.txt -nt $A/done ]; then
  rm -rf $A && mkdir -p $A/lib $A/x
  { echo '<project><modelVersion>4.0.0</modelVersion><groupId>x</groupId><artifactId>x</artifactId><version>1</version><dependencies>'
    while IFS=: read -r g a v t s; do
      echo "<dependency><groupId>$g</groupId><artifactId>$a</artifactId><version>$v</version><type>$t</type><exclusions><exclusion><groupId>*</groupId><artifactId>*</artifactId></exclusion></exclusions></dependency>"
    done < aars.txt
    echo '</dependencies></project>'; } > $A/pom.xml
  mvn -q -B -f $A/pom.xml org.apache.maven.plugins:maven-dependency-plugin:3.6.1:copy-dependencies -DoutputDirectory=$A/lib -Dmdep.prependGroupId=true
  while IFS=: read -r g a v t s; do
    f=$A/lib/$g.$a-$v.$t; out=$T/classes; [ "$s" = test ] && out=$T/test-classes
    if [ $t = jar ]; then (cd $out && jar xf $f); continue; fi
    d=$A/x/$g.$a; mkdir -p $d && (cd $d && jar xf $f)
    for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && (cd $out && jar xf $j); done
    if [ -d $d/res ]; then
      sed -i -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
        -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' $d/res/values*/*.xml 2>/dev/null || true
    fi
  done < aars.txt
  rm -f $T/classes/META-INF/MANIFEST.MF $T/test-classes/META-INF/MANIFEST.MF
  touch $A/done
fi
S="" P=""
for d in $A/x/*; do
  [ -d $d/res ] && S="$S -S $d/res"
  [ -s $d/R.txt ] && P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"
done
rm -rf $T/generated-sources/r/*
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $F \
  -S src/main/res $S -A $T/assets -J $T/generated-sources/r --extra-packages ${P#:} -F $T/resources.ap_
javac -nowarn --release 17 -d $T/classes $(find $T/generated-sources/r -name R.java)
cp src/main/AndroidManifest.xml $T/AndroidManifest.xml
printf 'android_merged_manifest=%s\nandroid_merged_assets=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.belrofen.vncenterid\n' \
  $T/AndroidManifest.xml $T/assets $T/resources.ap_ > $T/test-classes/com/android/tools/test_config.properties
