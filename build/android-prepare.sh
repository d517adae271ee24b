#!/usr/bin/env bash
# Prepares the Android parts of the JVM build (run by Maven in generate-resources):
# - unpacks each AAR's classes.jar into target/classes (Maven puts no AAR on a class path);
# - runs aapt over the app's res and the AARs' res into target/app.ap_ (Robolectric loads it), and compiles the
#   R classes of the libraries with the APK's ids (the app's own R.java is checked in; public.xml pins its ids);
# - writes Robolectric's test_config.properties;
# - writes the hosts file and key pair that let runs here reach the enterprise stand-in under the names the code uses.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
target="$base/target"
aars="$target/aars"
work="$target/aar-unpacked"
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$work"

res_args=()
packages=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$work/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    (cd "$dir" && unzip -q -o "$aar" classes.jar AndroidManifest.xml 'res/*' 2>/dev/null || true)
    # aapt (v1) reads ids only in the <item type="id"> form
    [ -d "$dir/res" ] && find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
  fi
  if [ -f "$dir/classes.jar" ] && [ ! -f "$dir/.unpacked" ]; then
    (cd "$target/classes" && unzip -q -o "$dir/classes.jar" -x 'META-INF/*')
    touch "$dir/.unpacked"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

gen="$target/generated-r"
rm -rf "$gen"; mkdir -p "$gen"
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$target/app.ap_" -J "$gen" \
  ${extra:+--extra-packages "$extra"} --non-constant-id
rm -rf "$gen/com/mirafen/pos"
find "$gen" -name R.java > "$target/generated-r.list"
if [ -s "$target/generated-r.list" ]; then
  javac -nowarn -d "$target/classes" @"$target/generated-r.list"
fi

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/app.ap_
android_custom_package=com.mirafen.pos
EOF

names="saas.vendor.example saas.example enterprise.example broker.example pos-logs.s3.amazonaws.com"
{ echo "127.0.0.1 localhost $names"; echo "::1 localhost"; } > "$target/stub-hosts"
if [ ! -f "$target/stub-tls.p12" ]; then
  san=$(for n in $names localhost; do printf 'dns:%s,' "$n"; done)ip:127.0.0.1
  keytool -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=enterprise stand-in" \
    -ext "SAN=$san" -keystore "$target/stub-tls.p12" -storetype PKCS12 -storepass changeit -keypass changeit >/dev/null 2>&1
fi
