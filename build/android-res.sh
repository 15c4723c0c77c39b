#!/bin/bash
# Unpacks the AAR dependencies (classes into the build's classes folder, res for linking) and
# makes R for the app and every AAR package with Debian's aapt, plus Robolectric's test config.
set -e
out="$1"; framework="$2"; root="$(cd "$(dirname "$0")/.." && pwd)"
mkdir -p "$out/aar-x" "$out/classes" "$out/generated-sources/r" "$out/generated-test-config/com/android/tools"
res_args=(); packages=()
for aar in "$out"/aar/*.aar; do
    [ -e "$aar" ] || continue
    name="$(basename "$aar" .aar)"; dir="$out/aar-x/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -qqo "$aar" classes.jar 'res/*' AndroidManifest.xml -d "$dir" || [ $? -eq 11 ]
        [ -f "$dir/classes.jar" ] && unzip -qqo "$dir/classes.jar" -d "$out/classes" -x 'META-INF/*'
        # aapt v1 wants <item type="id"> where AARs write <id>
        [ -d "$dir/res" ] && find "$dir/res" -path '*/values*/*.xml' -exec \
            sed -i -E 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g; s#<id name="([^"]*)"[[:space:]]*>[[:space:]]*</id>#<item type="id" name="\1"/>#g' {} +
    fi
    if [ -d "$dir/res" ]; then res_args+=(-S "$dir/res"); fi
    pkg="$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"
    [ -n "$pkg" ] && packages+=("$pkg")
done
assets=(); [ -d "$root/src/main/assets" ] && assets=(-A "$root/src/main/assets")
extra="$(IFS=:; echo "${packages[*]}")"
aapt package -f -m -M "$root/src/main/AndroidManifest.xml" -S "$root/src/main/res" "${res_args[@]}" \
    "${assets[@]}" --auto-add-overlay -I "$framework" -J "$out/generated-sources/r" \
    -F "$out/resources.ap_" ${extra:+--extra-packages "$extra"}
cat > "$out/generated-test-config/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$out/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.dorvizo.employee
PROPS
