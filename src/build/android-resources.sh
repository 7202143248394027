#!/bin/sh
# Unpacks the AARs that Maven copied, puts their classes on the class paths (target/classes for
# the main ones, target/test-classes for the test ones) and runs aapt once: R.java for the app and
# for every library package whose R classes the libraries' bytecode reads, plus the resource apk
# (resources and assets) that Robolectric loads. Called by exec-maven-plugin in generate-sources.
set -e
: "${BASEDIR:?}" "${TARGET:?}" "${AAR_DIR:?}" "${R_GEN:?}" "${RES_APK:?}"
AAPT=${AAPT:-aapt}
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
JAR=${JAR:-jar}

command -v "$AAPT" >/dev/null 2>&1 || { echo "android-resources.sh: '$AAPT' not found: apt-get install aapt" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "android-resources.sh: '$FRAMEWORK_RES' not found: apt-get install android-framework-res" >&2; exit 1; }

extract() { # archive folder
    mkdir -p "$2"
    if command -v unzip >/dev/null 2>&1; then
        unzip -q -o "$1" -d "$2"
    else
        (cd "$2" && "$JAR" xf "$1")
    fi
}

unpack() { # scope classes-dir
    [ -d "$AAR_DIR/$1" ] || return 0
    find "$AAR_DIR/$1" -name '*.aar' | sort | while read -r aar; do
        dir=${aar%.aar}
        if [ ! -f "$dir/.unpacked" ]; then
            rm -rf "$dir"
            extract "$aar" "$dir"
            for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
                [ -f "$jar" ] && extract "$jar" "$dir/classes"
            done
            touch "$dir/.unpacked"
        fi
        if [ -d "$dir/classes" ]; then
            mkdir -p "$2"
            cp -R -p "$dir/classes/." "$2/"
            rm -rf "$2/META-INF"
        fi
    done
}

unpack main "$TARGET/classes"
unpack test "$TARGET/test-classes"

# -S list: the app first, then the stand-ins' resources (stubs/res), then the libraries by R.txt
# size, biggest first (dependents first).
order="$TARGET/aar-order.txt"
: > "$order"
for dir in $(find "$AAR_DIR/main" -name .unpacked | sed 's#/.unpacked$##' | sort); do
    if [ -d "$dir/res" ] && [ -n "$(find "$dir/res" -type f | head -1)" ]; then
        size=$(wc -c < "$dir/R.txt" 2>/dev/null || echo 0)
        echo "$size $dir" >> "$order"
    fi
done
sort -rn "$order" -o "$order"
set -- -S "$BASEDIR/src/main/res"
[ -d "$BASEDIR/stubs/res" ] && set -- "$@" -S "$BASEDIR/stubs/res"
for dir in $(cut -d' ' -f2 "$order"); do
    set -- "$@" -S "$dir/res"
done

# --extra-packages: each library package whose R classes some library class refers to.
extra=""
for manifest in $(find "$AAR_DIR/main" -name AndroidManifest.xml | sort); do
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$manifest" | head -1)
    [ -n "$pkg" ] || continue
    path=$(echo "$pkg" | tr . /)
    if grep -rqa "$path/R\\$" "$AAR_DIR/main" --include='*.class' 2>/dev/null; then
        case ":$extra:" in *":$pkg:"*) ;; *) extra="${extra:+$extra:}$pkg" ;; esac
    fi
done

assets=""
[ -d "$BASEDIR/src/main/assets" ] && assets="-A $BASEDIR/src/main/assets"

tmp="$TARGET/aapt-r.tmp"
rm -rf "$tmp"
mkdir -p "$tmp" "$R_GEN"
echo "$AAPT package -f -m --auto-add-overlay -M $BASEDIR/src/main/AndroidManifest.xml -I $FRAMEWORK_RES --extra-packages $extra $* $assets -J $tmp -F $RES_APK" > "$TARGET/aapt-command.txt"
# shellcheck disable=SC2086
"$AAPT" package -f -m --auto-add-overlay -M "$BASEDIR/src/main/AndroidManifest.xml" \
    -I "$FRAMEWORK_RES" ${extra:+--extra-packages "$extra"} "$@" $assets -J "$tmp" -F "$RES_APK"

# Replace only the R.java files that changed, so an unchanged build compiles nothing.
(cd "$tmp" && find . -name R.java) | while read -r f; do
    if ! cmp -s "$tmp/$f" "$R_GEN/$f"; then
        mkdir -p "$(dirname "$R_GEN/$f")"
        cp "$tmp/$f" "$R_GEN/$f"
    fi
done
rm -rf "$tmp"
