#!/bin/sh
# Unpacks the served AARs (copied to target/aar in initialize) into target/classes, then runs
# Debian's aapt over the app's resources and the AARs' to make R and target/resources.ap_,
# and writes the test_config.properties that points Robolectric at them.
set -e
T=target
mkdir -p $T/classes $T/test-classes $T/unpacked $T/generated-sources/r $T/test-classes/com/android/tools
pkgs=""
resargs=""
for a in $T/aar/*.aar; do
    n=$(basename "$a" .aar)
    d=$T/unpacked/$n
    out=$T/classes
    # the test runner's own AARs (androidx.test, brought by Robolectric) go on the test class path
    case $n in androidx.test.*) out=$T/test-classes ;; esac
    if [ ! -f "$d/.done" ]; then
        mkdir -p "$d"
        unzip -qo "$a" -d "$d"
        if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d $out -x "META-INF/*" || true; fi
        for j in "$d"/libs/*.jar; do
            if [ -f "$j" ]; then unzip -qo "$j" -d $out -x 'META-INF/*'; fi
        done
        touch "$d/.done"
    fi
    if [ $out = $T/classes ] && [ -d "$d/res" ] && [ -n "$(ls "$d/res")" ]; then
        resargs="$resargs -S $d/res"
        pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
    fi
done
assets=""
if [ -d src/main/assets ]; then assets="-A src/main/assets"; fi
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $resargs $assets \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "${pkgs#:}"
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$(pwd)/$T/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=com.gartador.doctor
PROPS
