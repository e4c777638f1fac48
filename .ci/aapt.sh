#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied into target/aar (their classes into
# target/classes, for javac and Robolectric) and runs Debian's aapt once over the app's and
# the AARs' resources and the assets (target/assets: src/main/assets plus a database
# data/<name>.jet built from each src/main/sql/<name>.sql): R.java into
# target/generated-sources/r, the resource table into target/classes/resources.ap_.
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
# Assets: src/main/assets plus each src/main/sql/<name>.sql built into data/<name>.jet (SQLite)
rm -rf $t/assets
mkdir -p $t/assets/data
[ -d src/main/assets ] && cp -R src/main/assets/. $t/assets/
for sql in src/main/sql/*.sql; do
  [ -e "$sql" ] || continue
  python3 -c 'import sqlite3, sys
db = sqlite3.connect(sys.argv[2])
db.execute("PRAGMA page_size = 1024")  # small pages: many small tables
db.executescript(open(sys.argv[1], encoding="utf-8").read())
db.commit()
db.close()' "$sql" "$t/assets/data/$(basename "$sql" .sql).jet"
done
assets=(-A $t/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --custom-package com.norbera.common \
  --extra-packages "$extra" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r -F $t/classes/resources.ap_
