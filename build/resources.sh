#!/usr/bin/env bash
# Links src/main/res with the AARs' resources using Debian's aapt (v1), keeping the ids that
# src/main/java/.../R.java gives, and puts the AARs' classes into target/classes.
# Usage: build/resources.sh <framework-res.apk>   (run from the project root; Maven's exec step does)
set -euo pipefail
FRAMEWORK=$1
T=target
APP_R=src/main/java/zennotec/launcher/winlauncher11/R.java
mkdir -p $T/aar-x $T/classes $T/generated-sources/r $T/public-res/values

res_dirs=()
packages=()
for aar in $T/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar-x/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -q -o "$jar" -d $T/classes
        done
        if [ -d "$dir/res" ]; then
            # aapt v1 does not read three newer forms of the AARs' resources
            find "$dir/res" -path '*/values*' -name '*.xml' -exec perl -0pi -e \
                's/<id name="([^"]*)"\s*\/>/<item type="id" name="$1"\/>/g;
                 s/(<declare-styleable\b.*?<\/declare-styleable>)/my $s=$1; $s=~s{(<attr name="android:[^"]*")\s+format="[^"]*"}{$1}g; $s=~s{<attr format="[^"]*"\s+name="android:}{<attr name="android:}g; $s/gse' {} +
            find "$dir/res" -path '*/layout*' -name '*.xml' -exec sed -i 's/"@id\//"@+id\//g' {} +
        fi
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_dirs+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)

# Pass 1: which names of R.java does res/ define?
rm -rf $T/r-probe && mkdir -p $T/r-probe
: > $T/public-res/values/public.xml
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res_dirs[@]}" \
    -I "$FRAMEWORK" -J $T/r-probe
defined=$(find $T/r-probe -name R.java -path '*zennotec*')

# public declarations for those names, with R.java's ids
awk '
    FNR == NR { if ($0 ~ /static final class/) t = $5; else if ($0 ~ /static final int /) { n = $5; sub(/=.*/, "", n); have[t "/" n] = 1 } next }
    /static final class/ { t = $5; next }
    /static final int .* = 0x/ {
        n = $5; id = $7; sub(/;/, "", id)
        if (!have[t "/" n]) next
        if (t == "style") gsub(/_/, ".", n)
        if (t == "id") printf "    <item type=\"id\" name=\"%s\"/>\n", n
        printf "    <public type=\"%s\" name=\"%s\" id=\"%s\"/>\n", t, n, id
    }
    BEGIN { print "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>" }
    END { print "</resources>" }
' "$defined" $APP_R > $T/public-res/values/public.xml

# Pass 2: the resource table and the libraries' R classes (the app's R is R.java itself)
first=${packages[0]}
extra=$(IFS=:; echo "${packages[*]:1}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -S $T/public-res \
    "${res_dirs[@]}" "${assets[@]}" -I "$FRAMEWORK" -F $T/resources.ap_ -J $T/generated-sources/r \
    --custom-package "$first" --extra-packages "$extra"
