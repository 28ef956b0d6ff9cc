#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (see pom.xml). It makes:
#  - target/included-src: src/main/java less the files build/excluded-sources.txt lists;
#  - target/classes: the classes of every AAR (Maven puts no AAR on a class path);
#  - target/generated-sources/r and target/resources.ap_: the R classes and the resources, by
#    Debian's aapt against its framework-res.apk;
#  - target/test-classes/com/android/tools/test_config.properties: where Robolectric finds them.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
T=$root/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
# R packages that the code names beside the app's own and the libraries'.
EXTRA_R=com.veltavo.luna.tv:com.veltavo.player:com.ralranex.adtech.ad.ui:com.comscore

# The sources that compile: every file under src/main/java that the list does not name.
rm -rf "$T/included-src"
mkdir -p "$T/included-src"
sed -e 's/#.*//' -e 's/[[:space:]]*$//' -e '/^$/d' build/excluded-sources.txt | sort -u > "$T/excluded.txt"
(cd src/main/java && find . -type f \( -name '*.kt' -o -name '*.java' \) | sed 's|^\./|src/main/java/|' | sort) > "$T/all-sources.txt"
missing=$(comm -13 "$T/all-sources.txt" "$T/excluded.txt")
[ -z "$missing" ] || { echo "build/excluded-sources.txt names files that do not exist:"; echo "$missing"; exit 1; }
comm -23 "$T/all-sources.txt" "$T/excluded.txt" | while read -r f; do
    rel=${f#src/main/java/}
    mkdir -p "$T/included-src/$(dirname "$rel")"
    ln -s "$root/$f" "$T/included-src/$rel"
done

# The AARs' classes, and a copy of their resources rewritten for aapt v1.
mkdir -p "$T/classes" "$T/aar-res"
packages=$EXTRA_R
res_args=()
for file in "$T"/aar-files/*.aar; do
    name=$(basename "$file" .aar)
    aar=$T/aars/$name
    if [ ! -d "$aar" ] || [ "$file" -nt "$aar" ]; then
        rm -rf "$aar"
        mkdir -p "$aar"
        unzip -qo "$file" -d "$aar"
    fi
    [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$T/classes"
    for jar in "$aar"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes"; done
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages="$packages:$pkg"
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        rm -rf "$T/aar-res/$name"
        cp -r "$aar/res" "$T/aar-res/$name"
        find "$T/aar-res/$name" -path '*/values*/*.xml' -print0 | xargs -0 -r sed -i \
            -e 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' \
            -e 's/<attr name="android:lStar"\s*\/>/<attr name="android_lStar" format="float"\/>/g' \
            -e 's/<attr format="[^"]*" name="\(android:[^"]*\)"/<attr name="\1"/g' \
            -e 's/<attr name="\(android:[^"]*\)" format="[^"]*"/<attr name="\1"/g' \
            -e 's/<dimen name="\([^"]*\)">\([0-9.]*\)<\/dimen>/<item name="\1" type="dimen" format="float">\2<\/item>/g'
        # aapt v1 takes an id that a layout names before declaring it only as "@+id/".
        find "$T/aar-res/$name" -path '*/layout*/*.xml' -print0 | xargs -0 -r sed -i 's/"@id\//"@+id\//g'
        res_args+=(-S "$T/aar-res/$name")
    fi
done

rm -rf "$T/generated-sources/r"
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
    -S src/main/res "${res_args[@]}" $( [ -d src/main/assets ] && echo -A src/main/assets ) --extra-packages "$packages" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.travelchannel.watcher
PROPS
