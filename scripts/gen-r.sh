# Unpacks the AAR dependencies (classes onto the class path, resources to aapt) and lets aapt
# build R and the resource package that Robolectric reads. Run by Maven at generate-sources.
set -e
mkdir -p target/generated-sources/r target/classes target/test-classes target/aar/x
RES=""; PKGS=""
for a in target/aar/*.aar; do
  n=$(basename "$a" .aar); d=target/aar/x/$n
  rm -rf "$d"; mkdir -p "$d"; (cd "$d" && unzip -q -o "../../$n.aar")
  case "$n" in monitor-*|espresso-*) out=target/test-classes;; *) out=target/classes;; esac
  [ -f "$d/classes.jar" ] && (cd "$out" && unzip -q -o "$OLDPWD/$d/classes.jar" -x 'META-INF/*')
  if [ -d "$d/res" ]; then RES="$RES -S $d/res"; PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"; fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r -F target/resources.ap_ \
  --extra-packages "com.peldadex.sdk:com.xiaomi.mgp.sdk$PKGS"
