set -e
p='aapt android-framework-res libjarjar-java';dpkg -s $p>/dev/null||{ apt-get update&&apt-get install -y $p;}
mvn -q dependency:copy-dependencies -DincludeTypes=aar -DoutputDirectory=target dependency:copy -Dartifact=org.jetbrains.kotlin:kotlin-android-extensions:1.7.21
cd target
echo rule **.kotlin.com.** com.@2|java -jar /usr/share/java/jarjar.jar process /dev/stdin k*.jar ae.jar
for a in *.aar;do unzip -qo $a -d $a-;unzip -qo $a-/classes.jar -d classes;done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml $(printf ' -S %s' ../src/main/res *-/res) -I /usr/share/android-framework-res/framework-res.apk -J . --extra-packages $(grep -ho 'package="[^"]*' *-/A*|cut -c10-|paste -sd:) -F r.ap_
javac -d classes $(find -name R.java)
cd ..
mvn test "$@"
