#!/usr/bin/env bash
# Build step run by the pom (generate-sources): unpacks the AARs that maven-dependency-plugin copied
# to target/aars, puts their classes on the class path and runs Debian's aapt to make R (for the app
# and each AAR's package) and target/resources.ap_.
# Arguments: the build directory, framework-res.apk, and optionally where R and the .ap_ go
# (default: target/generated-sources/r and target/resources.ap_).
set -euo pipefail
target=$1
framework=$2
r_dir=${3:-$target/generated-sources/r}
apk=${4:-$target/resources.ap_}
base=$(cd "$target/.." && pwd)
unpacked=$target/aar-unpacked
mkdir -p "$unpacked" "$target/classes" "$target/test-classes" "$r_dir"

res_args=()
packages=()
for scope_dir in "$target"/aars/*; do
    [ -d "$scope_dir" ] || continue
    scope=$(basename "$scope_dir")
    if [ "$scope" = test ]; then classes=$target/test-classes; else classes=$target/classes; fi
    for aar in "$scope_dir"/*.aar; do
        [ -f "$aar" ] || continue
        dir=$unpacked/$scope/$(basename "$aar" .aar)
        if [ ! -d "$dir" ]; then
            mkdir -p "$dir"
            unzip -q -o "$aar" -d "$dir"
            for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
                # exit code 11: the jar holds nothing but META-INF
                [ -f "$jar" ] && { unzip -q -o "$jar" -d "$classes" -x 'META-INF/*' || [ $? -eq 11 ]; }
            done
        fi
        if [ "$scope" != test ]; then
            if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
                res_args+=(-S "$dir/res")
            fi
            package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
            [ -n "$package" ] && packages+=("$package")
        fi
    done
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -I "$framework" \
    -S "$base/src/main/res" "${res_args[@]}" \
    -A "$base/src/main/assets" \
    --extra-packages "$extra" \
    -J "$r_dir" \
    -F "$apk"
