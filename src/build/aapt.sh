#!/usr/bin/env bash
# Unpacks the AARs that Maven copied, puts their classes on the class path and makes R and the resource
# package with aapt from the app's resources and theirs.
# Usage: aapt.sh <AAR folder> <classes folder> <R sources folder> <resource package> <framework-res.apk>
set -euo pipefail
aars=$1 classes=$2 rdir=$3 apk=$4 framework=$5
res=() pkgs=()
for aar in "$aars"/*.aar; do
	dir=${aar%.aar}
	rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
	[ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes" -x 'META-INF/*'
	[ -d "$dir/res" ] && res+=(-S "$dir/res")
	pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
mkdir -p "$rdir"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
	-I "$framework" -J "$rdir" -F "$apk" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
