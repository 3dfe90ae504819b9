#!/usr/bin/env bash
# Build step (Maven's generate-sources): unpacks the AARs that maven-dependency-plugin copied,
# puts their classes on the compile and test class paths, and runs Debian's aapt once to make
# R (for the app and every library package) and the resource apk that Robolectric reads.
# Usage: aapt.sh TARGET_DIR FRAMEWORK_RES_APK
set -euo pipefail
target=$1
framework=$2
base=$(cd "$(dirname "$0")" && pwd)

unpack() { # $1: folder of copied aars, $2: where their classes go, $3: aars already unpacked
    local aar dir
    mkdir -p "$2"
    for aar in $(find "$1" -name '*.aar' 2>/dev/null | sort); do
        [ -n "${3:-}" ] && [ -e "$3/$(basename "$(dirname "$aar")")" ] && continue
        dir="$target/aar/$(basename "$aar" .aar)"
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir"
            unzip -q -o "$aar" -d "$dir"
        fi
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d "$2" -x 'META-INF/*'
        done
        echo "$dir"
    done
}

res_args=()
packages=()
for dir in $(unpack "$target/aars/main" "$target/classes"); do
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
unpack "$target/aars/test" "$target/test-classes" "$target/aars/main" > /dev/null

mkdir -p "$target/generated-sources/r"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -S "$base/src/main/res" "${res_args[@]}" \
    -I "$framework" \
    --extra-packages "$extra" \
    -J "$target/generated-sources/r" \
    -F "$target/on9888.ap_"
