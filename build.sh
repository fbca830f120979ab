#!/usr/bin/env bash
# Installs Debian's aapt, android-framework-res and unzip where missing, then runs Maven.
#   bash build.sh test    builds and runs the tests
#   bash build.sh start   starts the stub server and the app (SplashActivity) under Robolectric
set -euo pipefail
cd "$(dirname "$0")"
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  export DEBIAN_FRONTEND=noninteractive
  apt-get update -qq
  apt-get install -y -qq aapt android-framework-res unzip >/dev/null
fi
case "${1:-test}" in
  test) mvn -B test ;;
  start) mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false ;;
esac
