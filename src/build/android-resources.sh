#!/usr/bin/env bash
# Run by exec-maven-plugin (generate-sources) from ${project.basedir}.
# Arg: the exclude list of the pom (paths under src/main/java or stubs/, white space between).
# In:  target/aars/*.aar (copied there by dependency:copy-dependencies), src/main/res, src/main/AndroidManifest.xml
# Out: target/aar/<name>/ (unpacked AARs), AAR classes in target/classes, R.java files in
#      target/generated-sources/r, resource APK target/resources.ap_
set -euo pipefail
T=target
LIB=$T/aar
GEN=$T/generated-sources/r
APK=$T/resources.ap_
SRC=$T/included
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}

rm -rf "$GEN" "$LIB" && mkdir -p "$GEN" "$LIB" "$T/classes"

# 0. the sources that kotlinc and javac compile: src/main/java and stubs/, less the exclude list.
rm -rf "$SRC" && mkdir -p "$SRC"
cp -r src/main/java/. "$SRC"/
if [ -d stubs ]; then cp -r stubs/. "$SRC"/; fi
for f in ${1:-}; do
  case "$f" in
    src/main/java/*) rm -f "$SRC/${f#src/main/java/}" ;;
    stubs/*) rm -f "$SRC/${f#stubs/}" ;;
  esac
done

# 1. unpack every AAR; its classes.jar (and libs/*.jar) go straight into target/classes,
#    which javac, kotlinc and surefire all have on their class path.
for aar in "$T"/aars/*.aar; do
  d=$LIB/$(basename "$aar" .aar)
  unzip -q -o "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$T/classes"; fi
  done
done

# 2. make AAPT2-era library resources digestible for aapt 1 with the API 29 framework.
find "$LIB" -path '*/res/values*' -name '*.xml' -exec sed -nE \
  's#.*<macro name="([^"]+)">([^<]*)</macro>.*#s|@macro/\1([^A-Za-z0-9_])|\2\\1|g#p' {} + > "$T/macros.sed"
find "$LIB" -path '*/res/*' -name '*.xml' -print0 | xargs -0 -r sed -i -E -f "$T/macros.sed" \
  -e 's#<macro name="[^"]+">[^<]*</macro>##g' \
  -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
  -e 's#<attr name="android:lStar"[[:space:]]*/>##g' \
  -e 's#<dimen name="([^"]+)">([^<]*%)</dimen>#<item name="\1" type="dimen">\2</item>#g'
find "$LIB" -path '*/res/*' -not -path '*/res/values*' -name '*.xml' -print0 \
  | xargs -0 -r sed -i 's#"@id/#"@+id/#g'

# 3. one aapt run: app res first (wins), then every library res folder as auto-added overlay;
#    R.java for the app and for every library package that has an R.txt with symbols.
S=(); PKGS=()
for d in "$LIB"/*; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then S+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    PKGS+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
set -x
ASSETS=(); if [ -d src/main/assets ]; then ASSETS=(-A src/main/assets); fi
aapt package -f -m --auto-add-overlay --max-res-version 29 \
  -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK" --extra-packages "$EXTRA" \
  -J "$GEN" -F "$APK"
{ set +x; } 2>/dev/null

# 4. a hand-written top-level class src/main/java/<pkg>/R$<type>.java has the binary name of
#    aapt's nested class R.<type> in <pkg>: drop that nested class from the generated R.java.
for f in $(find "$SRC" -name 'R$*.java'); do
  rel=${f#$SRC/}; type=$(basename "$f" .java); type=${type#R\$}
  r=$GEN/$(dirname "$rel")/R.java
  if [ -f "$r" ]; then sed -i "/^    public static final class $type {/,/^    }/d" "$r"; fi
done
# 5. the styleable attr android:lStar (API 31) was dropped above, but androidx.core's code still reads
#    R.styleable.ColorStateListItem_android_lStar: give every <S>_android_lStar the index of <S>_lStar.
find "$GEN" -name R.java -print0 | xargs -0 -r sed -i -E \
  's/^( *)public static final int ([A-Za-z0-9_]+)_lStar = ([0-9]+);/&\n\1public static final int \2_android_lStar = \3;/'
exit 0
