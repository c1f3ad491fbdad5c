#!/usr/bin/env bash
# MariaDB (Debian's) for the generic JDBC node (Database.JDBC10 in app/qline.txt): starts the
# server when it is not running, creates the user kpir and the database kpir, and the tables,
# sequences and indexes of app/struct.pgsql that are missing, with the generic JDBC types
# (NUMERIC(n) stored as CHAR(n+1), CHAR over 255 as VARCHAR) and ANSI quotes.
set -euo pipefail
top=$(cd "$(dirname "$0")" && pwd)
command -v mariadbd >/dev/null || { apt-get update -qq; DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server >/dev/null; }
pgrep -x mariadbd >/dev/null || (mysqld_safe >/dev/null 2>&1 &)
for i in $(seq 30); do mariadb -e "SELECT 1" >/dev/null 2>&1 && break; sleep 1; done
mariadb -e "CREATE DATABASE IF NOT EXISTS kpir; CREATE USER IF NOT EXISTS kpir@localhost IDENTIFIED BY 'kpir';
  GRANT ALL ON kpir.* TO kpir@localhost"
{ echo "SET sql_mode = 'ANSI_QUOTES';"
  sed '/^DROP /d' "$top/app/struct.pgsql" | perl -pe 's/NUMERIC\((\d+)\)/"CHAR(".($1+1).")"/ge;
    s/\bCHAR\((\d+)\)/$1 > 255 ? "VARCHAR($1)" : "CHAR($1)"/ge; s/MAXVALUE 9223372036854775807/MAXVALUE 9223372036854775806/'
} | mariadb --force kpir >/dev/null 2>&1 || true
