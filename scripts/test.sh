#!/usr/bin/env bash
# Installs what is missing (Debian's aapt, framework resources, unzip and PostgreSQL; the npm
# packages), starts the local Parse server, then builds the app and runs all its tests.
set -euo pipefail
cd "$(dirname "$0")/.."
need=()
command -v aapt > /dev/null || need+=(aapt)
[ -f /usr/share/android-framework-res/framework-res.apk ] || need+=(android-framework-res)
command -v unzip > /dev/null || need+=(unzip)
command -v curl > /dev/null || need+=(curl)
[ -x /usr/lib/postgresql/15/bin/postgres ] || need+=(postgresql)
if [ ${#need[@]} -gt 0 ]; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y "${need[@]}"
fi
[ -x node_modules/.bin/parse-server ] && [ -d node_modules/@parse/fs-files-adapter ] || npm ci --no-audit --no-fund
bash scripts/start-server.sh
mvn -B test
