#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the classes of the AARs on the class paths,
# links the app's and the libraries' resources with Debian's aapt into R.java and a resources apk,
# and writes the config that tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-res" "$T/aar-test-classes" "$T/generated-sources/r"
mkdir -p "$T/classes" "$T/aar-res" "$T/aar-test-classes" "$T/generated-sources/r" "$T/r-txt"

packages=()
res_args=()
for aar in "$T"/aars/main/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar-res/$name"
  mkdir -p "$dir"
  unzip -qo "$aar" 'classes.jar' 'libs/*' 'res/*' 'R.txt' 'AndroidManifest.xml' -d "$dir" 2>/dev/null || true
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$T/classes"
  for jar in "$dir"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes"; done
  if [ -d "$dir/res" ]; then
    # aapt 1 links against API 29: folders for newer APIs are left out.
    for sub in "$dir"/res/*; do
      if [[ "$(basename "$sub")" =~ -v([0-9]+)$ ]] && [ "${BASH_REMATCH[1]}" -gt 29 ]; then rm -rf "$sub"; fi
    done
    # Forms aapt 1 rejects in library values, and the API 31 attribute android:lStar.
    find "$dir/res" -path '*/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
      -e 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
      -e '/<attr name="android:lStar"\s*\/>/d'
    res_args+=(-S "$dir/res")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
for aar in "$T"/aars/test/*.aar; do
  tmp=$(mktemp -d)
  unzip -qo "$aar" classes.jar -d "$tmp" 2>/dev/null && unzip -qo "$tmp/classes.jar" -d "$T/aar-test-classes"
  rm -rf "$tmp"
done

extra=$(IFS=:; echo "${packages[*]}")
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" "${assets[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" --extra-packages "$extra" \
  --output-text-symbols "$T/r-txt" -F "$T/resources.ap_"

# android:lStar is not in API 29: its styleable index is the one of the library's own lStar.
find "$T/generated-sources/r" -name R.java -print0 | xargs -0 -r perl -0pi -e \
  's/(public static (?:final )?int (\w+)_lStar\s*=\s*(\d+);)/$1\n        public static final int $2_android_lStar = $3;/g'

mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.example.unitv
EOF
