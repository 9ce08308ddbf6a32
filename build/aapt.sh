#!/bin/bash
# Makes R.java and the resource apk from src/main/res and the res of each unpacked AAR.
set -e
cd target
mkdir -p classes test-classes generated-sources/r
res=() pkgs=()
for f in aar/*.aar; do d=${f%.aar}; [ -d "$d" ] || unzip -qo "$f" -d "$d"; done
for d in aar/*/; do
  if [ -f "$d/classes.jar" ]; then
    case "$d" in aar/androidx.test*) (cd test-classes && unzip -qo "../$d/classes.jar" -x 'META-INF/*' || [ $? = 11 ]);; *) (cd classes && unzip -qo "../$d/classes.jar" -x 'META-INF/*' || [ $? = 11 ]);; esac
  fi
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")"); fi
done
pkgs+=(com.belretia.library)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages $extra} -M ../src/main/AndroidManifest.xml -S ../src/main/res -A ../src/main/assets "${res[@]}" -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.ap_
