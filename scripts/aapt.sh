#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to $1/aar, their classes into $1/classes (Maven puts no AAR on a class path), makes R ($1/generated-sources/r) and $1/resources.ap_ with
# Debian's aapt from src/main/res, src/main/assets and each AAR's res.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
build=$1
out=$build/generated-sources/r
res=$build/aar-res
rm -rf "$res" "$out" && mkdir -p "$res" "$out"
args=() packages=()
for file in "$build"/aar/*.aar; do
  name=$(basename "$file" .aar)
  dir=$build/aar/$name
  [ "$dir" -nt "$file" ] || { rm -rf "$dir"; unzip -q -o "$file" -d "$dir"; }
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$build/classes"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    cp -r "$dir/res" "$res/$name"
    # aapt1 reads no <id name="x"/> in values files
    find "$res/$name" -path '*/values*' -name '*.xml' -exec sed -i -E 's/<id name="([^"]*)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
    args+=(-S "$res/$name")
  fi
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  # the first commit holds androidx.lifecycle.viewmodel.savedstate.R itself
  if [ -n "$pkg" ] && [ "$pkg" != androidx.lifecycle.viewmodel.savedstate ]; then packages+=("$pkg"); fi
done
packages+=(com.syleza.qg)
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${args[@]}" \
  "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk -J "$out" -F "$build/resources.ap_" \
  --extra-packages "$(IFS=:; echo "${packages[*]}")"
