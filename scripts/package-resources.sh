#!/bin/bash
# Packages the app's resources with Debian's aapt (apt-get install aapt android-framework-res):
#   src/main/res + src/main/AndroidManifest.xml + the res/ of every library aar (overlays)
#   -> OUT/resources.ap_ (what Robolectric loads), OUT/r-src (R.java of each library package; the app's
#   own R.java is src/main/java/com/zenvaria/tv/R.java, whose ids values/public.xml pins), and
#   OUT/test-config/com/android/tools/test_config.properties (where Robolectric finds them).
# Usage: package-resources.sh <project root> <dir of unpacked aars> <out dir>
set -euo pipefail
ROOT=$(cd "$1" && pwd)
AARS=$(cd "$2" && pwd)
OUT=$3
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$FRAMEWORK" ] || {
    echo "package-resources: needs aapt and $FRAMEWORK (apt-get install -y aapt android-framework-res)" >&2; exit 1; }

rm -rf "$OUT/lib-res" "$OUT/r-src" "$OUT/gen"
mkdir -p "$OUT/lib-res" "$OUT/r-src" "$OUT/gen" "$OUT/test-config/com/android/tools"
OUT=$(cd "$OUT" && pwd)

# Debian's framework-res is API 29: a library's resources for API 30 and up name attributes and
# resources it lacks, so those qualifier folders stay out (the unversioned ones stand in for them).
res_args=()
for aar in "$AARS"/*/; do
    name=$(basename "$aar")
    if [ -d "$aar/res" ] && [ -n "$(ls -A "$aar/res")" ]; then
        mkdir -p "$OUT/lib-res/$name"
        for d in "$aar"/res/*/; do
            q=$(basename "$d")
            v=$(sed -n 's/.*-v\([0-9][0-9]*\)$/\1/p' <<<"$q")
            if [ -n "$v" ] && [ "$v" -gt 29 ]; then continue; fi
            cp -r "$d" "$OUT/lib-res/$name/$q"
        done
        res_args+=(-S "$OUT/lib-res/$name")
    fi
done
# aapt2's short form <id name=".."/> is <item type="id" name=".."/> to aapt.
grep -rlZ '<id name=' "$OUT/lib-res" | xargs -0 -r sed -i 's/<id name=/<item type="id" name=/g; s#</id>#</item>#g'
# Attributes newer than API 29 inside unversioned library files: android:lStar of colour lists (core).
grep -rlZ 'android:lStar' "$OUT/lib-res" | xargs -0 -r sed -i 's/ android:lStar="[^"]*"//g; /<attr name="android:lStar"\/>/d'

aapt package -f -m --auto-add-overlay --non-constant-id --no-version-vectors \
    -M "$ROOT/src/main/AndroidManifest.xml" \
    -I "$FRAMEWORK" \
    -S "$ROOT/src/main/res" "${res_args[@]}" \
    -J "$OUT/gen" --output-text-symbols "$OUT/gen" \
    -F "$OUT/resources.ap_"

# aapt's R.java of the app goes unused: the app's R is the given src/main/java/com/zenvaria/tv/R.java.
# Library code reads its own R class, which its classes.jar lacks: one per library package, with the
# symbols of its aars' R.txt and the ids given above.
python3 "$(dirname "$0")/library-r.py" "$OUT/gen/R.txt" "$AARS" "$OUT/r-src"

cat > "$OUT/test-config/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$OUT/resources.ap_
android_merged_resources=$OUT/resources.ap_
android_merged_assets=$ROOT/src/main/assets
android_custom_package=com.zenvaria.tv
EOF
echo "package-resources: $OUT/resources.ap_"
