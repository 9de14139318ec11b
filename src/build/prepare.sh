#!/usr/bin/env bash
# Build step run by Maven in generate-sources: unpacks the AARs onto the class paths, links the app's resources with
# Debian's aapt (R.java + resources.ap_), writes the library R aliases, Robolectric's test config and the native stand-ins.
# Usage: prepare.sh <target dir> <java.home>
set -euo pipefail
target=$1; java_home=$2
base=$(pwd)
aar_dir=$target/aar; r_dir=$target/generated-sources/r
mkdir -p "$aar_dir" "$r_dir" "$target/classes" "$target/test-classes"

list() { tr ':' '\n' < "$1"; echo; }   # the list file has no final newline
mapfile -t main_aars < <(list "$target/aars-main.txt" | sed '/^$/d')
mapfile -t all_aars < <(list "$target/aars-all.txt" | sed '/^$/d')

res_dirs=(); packages=()
for aar in "${all_aars[@]}"; do
  name=$(basename "$aar" .aar); dir=$aar_dir/$name
  dest=$target/test-classes
  for m in "${main_aars[@]}"; do [[ $m == "$aar" ]] && dest=$target/classes; done
  if [[ ! -f $dir/.done ]]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [[ -f $jar ]] && unzip -q -o "$jar" -d "$dest" -x 'META-INF/MANIFEST.MF' >/dev/null
    done
    if [[ -d $dir/res ]]; then
      # aapt 10 rejects some things that aapt2 wrote: rewrite the unpacked copies
      rm -rf "$dir"/res/*-v3[0-9]* "$dir"/res/*-v[4-9][0-9]*
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
        -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
        -e 's#<attr format="[^"]*" (name="android:[^"]*")#<attr \1#g' \
        -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g' {} +
      find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    fi
    touch "$dir/.done"
  fi
  if [[ $dest == "$target/classes" ]]; then
    [[ -d $dir/res ]] && res_dirs+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [[ -n $pkg ]] && packages+=("$pkg")
  fi
done

# the app's resources first: the first -S wins on duplicates
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$r_dir" -F "$target/resources.ap_"
app_r=$r_dir/ru/jalberen/ECG/R.java
sed -i 's/public static final class/public static class/' "$app_r"

# library R classes: each inner class extends the app's, so AAR bytecode finds its fields through the superclass
for pkg in $(printf '%s\n' "${packages[@]}" | sort -u); do
  [[ $pkg == ru.jalberen.ECG ]] && continue
  out=$r_dir/${pkg//.//}/R.java; mkdir -p "$(dirname "$out")"
  {
    echo "package $pkg;"; echo "public final class R {"
    grep -o 'public static class [a-z_]*' "$app_r" | awk '{print $4}' | while read -r c; do
      echo "  public static class $c extends ru.jalberen.ECG.R.$c {}"
    done
    echo "}"
  } > "$out"
done

# Robolectric finds the manifest and resources here
mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_merged_assets=$base/src/main/assets
android_resource_apk=$target/resources.ap_
android_custom_package=ru.jalberen.ECG
PROPS

# TLS for the server stand-ins on this machine: their key, and a trust store holding its certificate for the app's JVM
tls=$target/tls
if [[ ! -f $tls/trust.p12 ]]; then
  mkdir -p "$tls"
  keytool -genkeypair -alias localhost -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
    -ext SAN=dns:localhost,ip:127.0.0.1 -keystore "$tls/server.p12" -storetype PKCS12 -storepass changeit -keypass changeit
  keytool -exportcert -alias localhost -keystore "$tls/server.p12" -storepass changeit -file "$tls/server.cer"
  keytool -importcert -noprompt -alias localhost -file "$tls/server.cer" -keystore "$tls/trust.p12" -storetype PKCS12 \
    -storepass changeit
fi

# the native libraries: C stand-ins of the missing engine
[[ -f stubs/native/build.sh ]] && JAVA_HOME=$java_home bash stubs/native/build.sh "$target/native"
exit 0
