#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that the dependency plugin copied into
# target/aar, puts their classes on the class path, and has aapt make R from src/main/res.
set -euo pipefail
cd "$(dirname "$0")"
framework=$1
t=target
mkdir -p $t/classes $t/test-classes $t/generated-sources/r
for aar in $t/aar/*.aar $t/aar-test/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir"
    (cd "$dir" && jar xf "../$(basename "$aar")")
    case $aar in */aar-test/*) out=$t/test-classes ;; *) out=$t/classes ;; esac
    (cd $out && jar xf "../../$dir/classes.jar" && rm -rf META-INF)
done
# Debian's framework-res (Android 10) lacks android:lStar, which androidx.core's ColorStateListItem names.
sed -i '/name="android:lStar"/d' $t/aar/core/res/values/values.xml
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -S src/main/res -S $t/aar/core/res -S $t/aar/cardview/res \
    --extra-packages androidx.core:androidx.cardview \
    -I "$framework" -J $t/generated-sources/r -F $t/resources.ap_
