#!/usr/bin/env bash
# Build step (generate-sources): opens each AAR that maven-dependency-plugin copied to target/aars, puts its
# classes on the main class path (target/classes) or, for androidx.test:monitor, on the test class path,
# then runs Debian's aapt over the manifest, src/main/res and the res/ of the AARs, writing the R classes
# and the resource apk that Robolectric reads (src/test/resources/com/android/tools/test_config.properties).
set -euo pipefail
base=$1 target=$2
aars=$target/aars unpacked=$target/aar-unpacked gen=$target/generated-sources/r
mkdir -p "$unpacked" "$gen" "$target/classes" "$target/test-libs" "$target/tmp"
res_args=() packages=com.qiniu.android
for aar in "$aars"/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$unpacked/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
  fi
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qqo "$jar" -d "$target/classes"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    [ -n "$pkg" ] && packages=$packages:$pkg
  fi
done
rm -rf "$target/classes/META-INF"
# androidx.test:monitor, which Robolectric needs, goes on the test class path only (surefire adds it)
unzip -qo -j "$target/test-aars/monitor.aar" classes.jar -d "$target/test-libs"
mv "$target/test-libs/classes.jar" "$target/test-libs/androidx-test-monitor.jar"
aapt package -f -m -J "$gen" -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res_args[@]}" \
  --auto-add-overlay --extra-packages "$packages" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_"
# the app's Manifest class is its own source (src/main/java/com/renvenia/russula), not aapt's
rm -f "$gen/com/renvenia/russula/Manifest.java"
# The hosts file the tests and the start command give the JVM (-Djdk.net.hosts.file): the app's domains
# (stubs/hosts) on this machine, plus this machine's own name, which InetAddress.getLocalHost() looks up.
{ cat "$base/stubs/hosts"; echo "127.0.0.1 $(hostname)"; } > "$target/hosts"
