#!/bin/sh
# Starts the app as Android would, with Robolectric as the host: launches the manifest's launcher
# activity, follows the activities it starts, prints the texts on screen and saves target/screen.png.
# ./start.sh         a first start (the consent screen)
# ./start.sh later   a later start (consent given before)
set -e
cd "$(dirname "$0")"
firstUse=true
[ "$1" = later ] && firstUse=false
./build.sh -q -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false -DfirstUse=$firstUse
