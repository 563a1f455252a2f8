#!/usr/bin/env bash
# Build step run by Maven (initialize): puts the unpacked AARs' classes on the class paths, packages
# the resources with Debian's aapt for Robolectric, and makes the stand-in server's certificate.
# $1 = target directory, $2 = java.home
set -euo pipefail
target=$1
keytool=$2/bin/keytool
aars=$target/aar
mkdir -p "$target/classes" "$aars/test-classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"

res_args=()
packages=()
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$aars/$name
  rm -rf "$dir" && mkdir -p "$dir" && (cd "$dir" && unzip -qo "$aar")
  if [ -f "$dir/classes.jar" ]; then
    case "$name" in
      androidx.test*) dest=$aars/test-classes ;;
      *) dest=$target/classes ;;
    esac
    (cd "$dest" && unzip -qo "$dir/classes.jar" -x 'META-INF/*' || [ $? -eq 11 ]) 2>/dev/null
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=net.melvanor.google
PROPS

# The stand-in server's self-signed certificate for the SDK's https host names, and a trust store.
if [ ! -f "$target/stub-trust.p12" ]; then
  hosts=$(awk '{for (i = 2; i <= NF; i++) printf "%sdns:%s", (n++ ? "," : ""), $i}' stubs/server/hosts)
  rm -f "$target/stub-server.p12" "$target/stub-server.cer"
  "$keytool" -genkeypair -alias stub -keyalg RSA -keysize 2048 -validity 3650 -dname CN=stub-server \
    -ext "SAN=$hosts" -keystore "$target/stub-server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
  "$keytool" -exportcert -alias stub -keystore "$target/stub-server.p12" -storepass changeit -file "$target/stub-server.cer"
  "$keytool" -importcert -noprompt -alias stub -file "$target/stub-server.cer" \
    -keystore "$target/stub-trust.p12" -storetype PKCS12 -storepass changeit
fi
