#!/usr/bin/env bash
# The full compile (developers only; CI does not run it): every file of src/main/java and stubs/
# but those the README names under "Files that stay out of the build", Kotlin then Java, with the
# libraries and R of the Maven build. Prints the errors counted by file; fails until all compile.
# Run after `mvn -q -DskipTests generate-sources` (any build leaves the unpacked libraries in
# target/). It makes its own R in $T/r, so several can run at once with FULL_DIR set apart.
set -uo pipefail
cd "$(dirname "$0")/../.."
T=${FULL_DIR:-target/full}
rm -rf "$T" && mkdir -p "$T/src" "$T/kt" "$T/java"
cp -r src/main/java/. "$T/src"/
if [ -d stubs ]; then cp -r stubs/. "$T/src"/; fi
for f in $(sed -n '/^## Files that stay out of the build/,/^## /p' README.md | grep -o '`[^`]*\.\(java\|kt\)`' | tr -d '`'); do
  rm -f "$T/src/${f#src/main/java/}" "$T/src/${f#stubs/}"
done
R_ONLY=1 GEN="$T/r" APK="$T/resources.ap_" SRC="$T/src" bash src/build/android-resources.sh > "$T/aapt.log" 2>&1 \
  || { cat "$T/aapt.log"; exit 1; }
mvn -q dependency:build-classpath -Dmdep.outputFile="$T/cp.txt" > /dev/null
CP=target/classes:$(cat "$T/cp.txt")
KV=$(sed -n 's:.*<kotlin.version>\(.*\)</kotlin.version>.*:\1:p' pom.xml)
M=~/.m2/repository/org/jetbrains
KC=$M/kotlin/kotlin-compiler-embeddable/$KV/kotlin-compiler-embeddable-$KV.jar:$M/kotlin/kotlin-stdlib/$KV/kotlin-stdlib-$KV.jar
KC=$KC:$M/kotlin/kotlin-script-runtime/$KV/kotlin-script-runtime-$KV.jar:$M/kotlin/kotlin-daemon-embeddable/$KV/kotlin-daemon-embeddable-$KV.jar
KC=$KC:$(ls $M/kotlin/kotlin-reflect/*/kotlin-reflect-*.jar | head -1):$(ls $M/kotlinx/kotlinx-coroutines-core-jvm/*/kotlinx-coroutines-core-jvm-*.jar | tail -1)
KC=$KC:$(ls $M/annotations/13.0/annotations-13.0.jar)
java -cp "$KC" org.jetbrains.kotlin.cli.jvm.K2JVMCompiler -no-stdlib -no-reflect -jvm-target 17 \
  -cp "$CP" -d "$T/kt" "$T/src" "$T/r" > "$T/kotlin.log" 2>&1
find "$T/src" "$T/r" -name '*.java' > "$T/java-files.txt"
javac -proc:none -nowarn -Xmaxerrs 100000 -encoding UTF-8 -d "$T/java" -cp "$T/kt:$CP" @"$T/java-files.txt" > "$T/javac.log" 2>&1
{ grep -oE '^[^ ]*\.kt:[0-9]+:[0-9]+: error' "$T/kotlin.log" | sed 's#:[0-9]*:[0-9]*: error##; s#.*target/full/src/##'
  grep -oE '^[^ ]*\.java:[0-9]+: error' "$T/javac.log" | sed 's#:[0-9]*: error##; s#.*target/full/src/##'; } \
  | sort | uniq -c | sort -rn > "$T/errors-by-file.txt"
cat "$T/errors-by-file.txt"
N=$(awk '{s+=$1} END {print s+0}' "$T/errors-by-file.txt")
echo "full compile: $N errors in $(wc -l < "$T/errors-by-file.txt") files (logs: $T/kotlin.log, $T/javac.log)"
[ "$N" -eq 0 ]
