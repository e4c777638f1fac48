#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied into target/aar (their classes into
# target/classes, for javac and Robolectric) and runs Debian's aapt once over the app's and
# the AARs' resources: R.java into target/generated-sources/r, the resource table into
# target/classes/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/generated-sources/r
res=() pkgs=()
for aar in $t/aar/*.aar; do
  name=$(basename "$aar" .aar); name=${name%-[0-9]*}
  dir=$t/aar/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
  fi
  [ -f "$dir/classes.jar" ] && [ "$name" != monitor ] && unzip -qo "$dir/classes.jar" -d $t/classes -x 'META-INF/*'
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --custom-package com.norbera.common \
  --extra-packages "$extra" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r -F $t/classes/resources.ap_
