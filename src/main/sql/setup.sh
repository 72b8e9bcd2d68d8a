#!/bin/bash
# Creates the database DanielloLab on the local PostgreSQL, loads its schema and makes the server
# check passwords for it (scram-sha-256 ahead of the trust entries). Runs as a superuser through the socket.
# Like the lab's server, it reads dates as day/month/year: the app writes them so.
set -e
here=$(cd "$(dirname "$0")" && pwd)
[ "$(psql -d postgres -Atc "select count(*) from pg_database where datname = 'DanielloLab'")" = 1 ] \
  || psql -d postgres -qc 'CREATE DATABASE "DanielloLab"'
PGOPTIONS="-c client_min_messages=warning" psql -d DanielloLab -q -v ON_ERROR_STOP=1 -f "$here/DanielloLab.sql"
if [ "$(psql -d postgres -Atc 'show datestyle')" != "ISO, DMY" ]; then
  psql -d postgres -qc "ALTER SYSTEM SET datestyle = 'ISO, DMY'"
  psql -d postgres -Atc 'select pg_reload_conf()' > /dev/null
fi
hba=$(psql -d postgres -Atc 'show hba_file')
line='host DanielloLab all 127.0.0.1/32 scram-sha-256'
if ! grep -qxF "$line" "$hba"; then
  sed -i "0,\|^[^#[:space:]]|s||$line\n&|" "$hba"
  psql -d postgres -Atc 'select pg_reload_conf()' > /dev/null
fi
