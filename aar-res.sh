#!/usr/bin/env bash
# Puts the AARs' classes on the class path and makes R with aapt (run by Maven at generate-sources).
set -euo pipefail
t=target
mkdir -p $t/classes $t/test-classes $t/generated-sources/r
res=() pkgs=()
for aar in $t/aar/*/*.aar; do
    scope=$(basename "$(dirname "$aar")") x=$t/aar/x/$(basename "$aar" .aar)
    rm -rf "$x" && mkdir -p "$x" && unzip -qo "$aar" -d "$x"
    classes=$t/classes
    [ "$scope" = test ] && classes=$t/test-classes
    [ -f "$x/classes.jar" ] && unzip -qo "$x/classes.jar" -d "$classes"
    if [ -n "$(ls -A "$x/res" 2>/dev/null)" ]; then
        res+=(-S "$x/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -1)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -I /usr/share/android-framework-res/framework-res.apk \
    -J $t/generated-sources/r -F $t/app.apk
mkdir -p $t/test-classes/com/android/tools
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/app.apk
android_custom_package=com.talroria.aisotp
PROPS
