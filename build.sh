#!/bin/sh
# Builds the Android libraries jar, then the app (aapt, kapt, Kotlin, Java) and runs its Robolectric tests.
# Extra arguments go to the second Maven run (e.g. -Dtest=SplashTest, -Dbuild.dir=/tmp/other-target).
set -e
cd "$(dirname "$0")"
[ -f ~/.m2/repository/com/evvinix/camera/android-libs/1.0/android-libs-1.0.jar ] && [ android-libs/target/aar -nt android-libs/pom.xml ] ||
  mvn -q -B -f android-libs/pom.xml install
mvn -B test "$@"
