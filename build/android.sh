#!/bin/bash
# Unpacks the AARs that Maven copied (target/aars/main, target/aars/test), puts their classes on
# the class path (target/classes, target/test-classes), then makes R and the resource apk that
# Robolectric loads with Debian's aapt. Run by maven-antrun-plugin from the project's folder.
set -e
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r
RES=() PKGS=()
for kind in main test; do
  out=$T/classes; [ $kind = test ] && out=$T/test-classes
  for aar in $T/aars/$kind/*.aar; do
    [ -e "$aar" ] || continue
    d=$T/aars/x/$(basename "$aar" .aar)
    rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -e "$jar" ] && unzip -qo "$jar" -d $out
    done
    if [ $kind = main ] && [ -d "$d/res" ]; then
      RES+=(-S "$d/res")
      PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
done
# The app ships no assets; the test assets (test data) go into the apk that Robolectric reads.
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${RES[@]}" \
  --extra-packages "$(IFS=:; echo "${PKGS[*]}")" -J $T/generated-sources/r \
  -A src/test/assets -0 ogg -0 wav -F $T/resources.ap_
