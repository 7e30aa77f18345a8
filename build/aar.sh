#!/bin/bash
# Run by Maven at generate-sources: unpacks each AAR into target/classes, makes R with
# Debian's aapt from src/main/res and the AARs' res, tells Robolectric where the resources
# are, and builds the native engine stand-in (stubs/native) into target/native.
set -e
cd "$(dirname "$0")/.."
T=target
rm -rf $T/aar-x && mkdir -p $T/aar-x $T/classes $T/generated-sources/r $T/native
res=() pkgs=com.taltabex.studio
for a in $T/aar/*.aar; do
    d=$T/aar-x/$(basename "$a" .aar)
    unzip -qo "$a" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d $T/classes -x 'META-INF/*' > /dev/null 2>&1 || true
    done
    [ -d "$d/res" ] && res+=(-S "$d/res")
    pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
done
aapt package -f -m -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -A src/main/assets --auto-add-overlay --extra-packages "$pkgs" \
    -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
mkdir -p $T/classes/com/android/tools
cat > $T/classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
PROPS
# Every library DiapasonApp.LoadLibraries loads on SDK 35. ntrackjc.c holds what is called
# before the others load; every other stubs/native/*.c goes into ntrack_native_app; the rest
# are empty.
jdk=$(dirname "$(dirname "$(readlink -f "$(which javac)")")")
cc() { gcc -shared -fPIC -O1 -I"$jdk/include" -I"$jdk/include/linux" -o $T/native/lib$1.so "${@:2}"; }
for lib in c++_shared minizip ntrackusb nTrackFramework nTrackWinOnMac nTrackDSPDll \
        nTrackNativeControls audiomodule nTrackEngine avutil avcodec avformat; do
    cc $lib -x c /dev/null
done
cc ntrackjc stubs/native/ntrackjc.c
cc ntrack_native_app $(ls stubs/native/*.c | grep -v /ntrackjc.c) -lm
