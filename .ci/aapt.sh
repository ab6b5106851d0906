#!/bin/bash
# Run by Maven in generate-sources: unpacks the AARs that copy-dependencies put in target/aars and
# target/test-aars, puts their classes beside the project's, and makes R and the resource table
# (target/resources.ap_) with Debian's aapt.
set -e
T=$1
mkdir -p "$T/classes" "$T/test-classes" "$T/generated-sources/r"
res=()
pkgs=()
for kind in aars test-aars; do
	out=$T/classes
	[ "$kind" = test-aars ] && out=$T/test-classes
	for aar in "$T/$kind"/*.aar; do
		[ -e "$aar" ] || continue
		d=${aar%.aar}
		rm -rf "$d"
		mkdir -p "$d"
		unzip -q -o "$aar" -d "$d"
		[ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$out" -x 'META-INF/*'
		if [ "$kind" = aars ] && [ -n "$(ls "$d/res" 2>/dev/null)" ]; then
			res+=(-S "$d/res")
			pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
		fi
	done
done
# an apklib brings sources and res: of com.viewpagerindicator only the circle indicator is used
for apklib in "$T/aars"/*.apklib; do
	[ -e "$apklib" ] || continue
	d=${apklib%.apklib}
	rm -rf "$d"
	mkdir -p "$d" "$T/generated-sources/r/com/viewpagerindicator"
	unzip -q -o "$apklib" -d "$d"
	cp "$d"/src/com/viewpagerindicator/{CirclePageIndicator,PageIndicator}.java "$T/generated-sources/r/com/viewpagerindicator/"
	res+=(-S "$d/res")
	pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages "$extra"} \
	-M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
	-I /usr/share/android-framework-res/framework-res.apk \
	-J "$T/generated-sources/r" -F "$T/resources.ap_"
# the first commit holds the app's Manifest class
rm -f "$T/generated-sources/r/com/norvatec/fileshare/Manifest.java"
