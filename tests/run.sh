#!/bin/sh
# Builds the plugin and sample/, then checks the output.
cd "$(dirname "$0")/.." && mvn -q install || exit 1
t=$(mktemp -d) passed=0 failed=0
check() { if eval "$2" >/dev/null 2>&1; then passed=$((passed+1)); else failed=$((failed+1)); echo "FAIL: $1"; fi; }
cp -r sample $t && sed -i /com.android.application/d $t/sample/build.gradle
check refuse "gradle -p $t/sample help 2>&1 | grep '> Android Application plugin is required.'"
check config "gradle -p sample clean assembleDebug | grep 'APMPlugin-2.1.1-226 apply start!' &&
  unzip -p sample/build/outputs/apk/*.apk assets/apm-sdk-config.json | cmp - sample/apm-sdk-config.json"
javap -c -p $(find sample/build -path '*apmTrace*' -name '[MRB]*.class') >$t/main
check traffic "grep 'invokestatic.*TrafficAssistant.openConnection:(Ljava/net/URL;)' $t/main && ! grep URL.openConnection $t/main"
check trace '[ "$(grep -oE "int [0-9]+|MethodAssistant\.[a-z]+" $t/main | sed "s/.*[ .]//" | paste -sd" ")" = "1 enter 1 exit 2 enter at 2 exit 3 enter 3 exit" ]'
rm -rf $t
echo "$passed passed, $failed failed"
[ $failed = 0 ]
