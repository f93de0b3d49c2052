#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AAR libraries that
# maven-dependency-plugin copied to target/aar, rewrites the library resource syntax that
# Debian's aapt v1 rejects, makes R and the resource package with one aapt run, puts the AAR
# classes on the class path (target/classes, test-only ones in target/test-classes) and writes
# Robolectric's test_config.properties. See ../shared/BUILD.md for the facts behind each step.
set -euo pipefail
cd "$(dirname "$0")/.."
root=$(pwd)
t=target
unpacked=$t/aar-unpacked
gen=$t/generated-sources/r
framework=/usr/share/android-framework-res/framework-res.apk
rm -rf "$unpacked" "$gen"
mkdir -p "$unpacked" "$gen" $t/classes $t/test-classes/com/android/tools

res_dirs=(-S src/main/res)
for aar in $t/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$unpacked/$name
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    case $name in
        monitor-*|espresso-idling-resource-*) dest=$t/test-classes ;;
        *) dest=$t/classes ;;
    esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        case $name in material-*) rm -rf "$dir"/res/*-v3[0-9]* ;; esac
        find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
            -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' \
            -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
        find "$dir/res" -name '*.xml' -path '*/layout*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
        [ "$dest" = $t/classes ] && res_dirs+=(-S "$dir/res")
    fi
done

packages=com.google.android.material:androidx.appcompat:androidx.appcompat.resources:androidx.core
packages=$packages:androidx.fragment:androidx.recyclerview:androidx.cardview:androidx.coordinatorlayout
packages=$packages:androidx.drawerlayout:androidx.constraintlayout.widget:androidx.transition
packages=$packages:androidx.viewpager2:androidx.savedstate:androidx.lifecycle.runtime
packages=$packages:androidx.lifecycle.viewmodel:me.dm7.barcodescanner.core

aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_dirs[@]}" \
    -I "$framework" -J "$gen" --extra-packages "$packages" -F $t/resources.ap_

# The compiler leaves out every androidx/cardview/R.java, so that the checked-in copy in
# src/main/java is not compiled; the generated one, whose ids match the package, is compiled here.
javac -nowarn -d $t/classes "$gen/androidx/cardview/R.java"

cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$root/$t/resources.ap_
PROPS
