#!/usr/bin/env bash
# Runs from Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied, puts
# their classes on the class paths, and links the app's and the AARs' resources with Debian's
# aapt2 into R.java (target/generated-sources/r) and a resources apk (target/resources.ap_).
set -euo pipefail
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
framework=/usr/share/android-framework-res/framework-res.apk
flat=$target/flat
rm -rf "$target/aar/unpacked" "$flat" "$target/generated-sources/r"
mkdir -p "$target/aar/unpacked" "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$flat"

# unpack AAR $1 and its jars into class folder $2
unpack() {
    local dir=$target/aar/unpacked/$(basename "$1" .aar)
    unzip -q -o "$1" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
    done
}

overlays=()
packages=()
for aar in "$target"/aar/main/*.aar; do
    unpack "$aar" "$target/classes"
    dir=$target/aar/unpacked/$(basename "$aar" .aar)
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        aapt2 compile --dir "$dir/res" -o "$flat/$(basename "$dir").zip"
        overlays+=(-R "$flat/$(basename "$dir").zip")
        package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        # androidx.cardview's R is the project's own file (src/main/java/androidx/cardview)
        if [ "$package" != androidx.cardview ]; then packages+=("$package"); fi
    fi
done
for aar in "$target"/aar/test/*.aar; do
    unpack "$aar" "$target/test-classes"
done

# The resource ids that src/main/java/androidx/cardview/R.java names keep their values.
awk '/class [a-z]+ \{/ { type = $5 }
     /public static final int [A-Za-z_]+ = 0x/ && type != "styleable" {
         name = $5; if (type == "style") gsub("_", ".", name)
         sub(";", "", $7); print "telvirel.pcm_pro:" type "/" name " = " $7 }' \
    "$base/src/main/java/androidx/cardview/R.java" > "$flat/stable-ids.txt"

aapt2 compile --dir "$base/src/main/res" -o "$flat/app.zip"
aapt2 link -I "$framework" --manifest "$base/src/main/AndroidManifest.xml" \
    --auto-add-overlay "${overlays[@]}" -R "$flat/app.zip" \
    --stable-ids "$flat/stable-ids.txt" \
    --java "$target/generated-sources/r" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -o "$target/resources.ap_"
