#!/usr/bin/env bash
# Unpacks every AAR on the class path (target/aars.txt, written by maven-dependency-plugin) into
# target/aars/NN-name, puts its classes into target/classes, and links the app's resources with
# theirs through aapt: R classes in target/generated-sources/aapt, resources in target/resources.ap_.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target=$base/target
stamp=$target/aapt.stamp
framework=/usr/share/android-framework-res/framework-res.apk
cd "$base"

if [ -f "$stamp" ] && [ -z "$(find src/main/AndroidManifest.xml src/main/res src/main/assets tools/aapt.sh "$target/aars.txt" -newer "$stamp" 2>/dev/null | head -1)" ]; then
    echo "aapt: up to date"
    exit 0
fi

rm -rf "$target/aars" "$target/generated-sources/aapt"
mkdir -p "$target/aars" "$target/classes" "$target/generated-sources/aapt"
res_args=(-S src/main/res)
packages=()
i=0
IFS=: read -r -a aars < "$target/aars.txt" || true
for aar in "${aars[@]}"; do
    [ -n "$aar" ] || continue
    i=$((i + 1))
    dir=$target/aars/$(printf '%02d' $i)-$(basename "$aar" .aar)
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then
            unzip -q -o "$jar" -d "$target/classes"
        fi
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
    fi
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
rm -f "$target/classes/META-INF/MANIFEST.MF"

asset_args=()
[ -d src/main/assets ] && asset_args=(-A src/main/assets)
extra=$(IFS=':'; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -I "$framework" \
    --rename-manifest-package com.example.newsapp \
    "${res_args[@]}" "${asset_args[@]}" \
    -J "$target/generated-sources/aapt" --extra-packages "$extra" \
    -F "$target/resources.ap_"
touch "$stamp"
echo "aapt: linked $i AARs"
