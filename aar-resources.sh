#!/usr/bin/env bash
# Run by the build in target/: puts the jars of each AAR (copied to target/aars) into
# target/classes, and has Debian's aapt write R for the app and for each library with resources
# (target/gen) and the resource package that Robolectric reads (target/resources.ap_).
set -e
rm -rf aar gen
mkdir -p aar gen classes
res=()
pkgs=()
for f in aars/*.aar; do
    d=aar/$(basename "$f" .aar)
    unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -qo "$j" -d classes; fi
    done
    if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
        res+=(-S "$d/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -I "$1" -J gen --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F resources.ap_
