#!/bin/sh -e
# Builds Capacitor and the resource package, then runs the tests on Robolectric.
npm ci
mvn -q dependency:build-classpath -Dmdep.outputFile=target/cp
cap=node_modules/@capacitor/android/capacitor/src/main
cp=$(cat target/cp)
mkdir -p target/aar target/gen
for aar in $(echo "$cp" | tr : '\n' | grep '\.aar$'); do
  d=target/aar/$(basename "$aar")
  unzip -qo "$aar" -d "$d"
  unzip -qo "$d/classes.jar" -d target/classes
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"
done
sed -i 's/<id /<item type="id" /g' target/aar/*/res/values/values.xml
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -S $cap/res $(printf ' -S %s' target/aar/*/res) \
  -A src/main/assets -A $cap/assets -I "$(echo "$cp" | tr : '\n' | grep android-all)" -F target/app.ap_ \
  -J target/gen --custom-package com.getcapacitor.android --extra-packages "${pkgs#:}"
javac -d target/classes -cp "target/classes:$cp" $(find target/gen $cap/java -name '*.java')
mvn test "$@"
