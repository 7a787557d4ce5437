#!/usr/bin/env bash
# Starts the local Parse server that the app's res/values/parse.xml names (app id shjchoirjo on
# http://localhost:1337/parse/), on a PostgreSQL database of this machine, unless it already
# answers. The master key is for the tests and for seeding only.
set -euo pipefail
cd "$(dirname "$0")/.."
APP_ID=shjchoirjo
MASTER_KEY=${PARSE_MASTER_KEY:-shjchoirjo-local-master-key}
URL=http://localhost:1337/parse

if curl -sf "$URL/health" > /dev/null; then exit 0; fi

pg_ctlcluster 15 main status > /dev/null 2>&1 || pg_ctlcluster 15 main start
as_postgres() { su postgres -c "psql -tAc \"$1\""; }
[ "$(as_postgres "SELECT 1 FROM pg_roles WHERE rolname='parse'")" = 1 ] ||
    as_postgres "CREATE ROLE parse LOGIN PASSWORD 'parse'"
[ "$(as_postgres "SELECT 1 FROM pg_database WHERE datname='shjchoirjo'")" = 1 ] ||
    as_postgres "CREATE DATABASE shjchoirjo OWNER parse"

mkdir -p target
nohup node_modules/.bin/parse-server --appId "$APP_ID" --masterKey "$MASTER_KEY" \
    --databaseURI postgres://parse:parse@localhost:5432/shjchoirjo \
    --serverURL "$URL" --port 1337 --allowClientClassCreation true \
    --filesAdapter @parse/fs-files-adapter --enforcePrivateUsers false --cloud cloud/main.js \
    > target/parse-server.log 2>&1 &
for _ in $(seq 1 60); do
    if curl -sf "$URL/health" > /dev/null; then exit 0; fi
    sleep 1
done
echo "The Parse server did not answer; see target/parse-server.log" >&2
exit 1
