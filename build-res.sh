# Run by Maven before compiling: unpacks the AARs, builds R and target/res.apk from their and the app's
# resources with aapt, and tells Robolectric where those are.
set -e
cd target
S= P=
for a in aar/*.aar; do
  d=${a%.aar}
  rm -rf $d; unzip -q $a -d $d
  [ ! -f $d/classes.jar ] || unzip -qo $d/classes.jar -d classes
  [ ! -d $d/res ] || S="$S -S $d/res"
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
rm -rf gen; mkdir -p gen classes/com/android/tools
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk -J gen -F res.apk --extra-packages ${P#:}
javac -nowarn -d classes $(find gen -name '*.java')
printf 'android_resource_apk=%s/res.apk\nandroid_merged_manifest=%s/../src/main/AndroidManifest.xml\n' $PWD $PWD > classes/com/android/tools/test_config.properties
