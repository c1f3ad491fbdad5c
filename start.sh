#!/usr/bin/env bash
# Starts the program: PostgreSQL (Debian's) with the project's role, database and schema, a
# display (Xvfb when there is none), then Main in app/, the working directory.
#   ./start.sh            build if needed and start
#   ./start.sh --prepare  only PostgreSQL, the role, the database and the schema (.ci/run)
#   ./start.sh --blob-server  only those and the blob server (.ci/run)
set -euo pipefail
top=$(cd "$(dirname "$0")" && pwd)
# the database that app/qline.txt names
db=$(sed -n 's/.*databaseName *= *"\([^"]*\)".*/\1/p' "$top/app/qline.txt")

command -v pg_ctlcluster >/dev/null || apt-get install -y postgresql >/dev/null
command -v Xvfb >/dev/null || apt-get install -y xvfb >/dev/null
# the PDF viewer named in app/qline.txt (DefaultPdfViewer)
command -v xpdf >/dev/null || apt-get install -y xpdf >/dev/null
# the spreadsheet program named in app/qline.txt (ExcelPath)
command -v gnumeric >/dev/null || apt-get install -y gnumeric >/dev/null
# the HTML viewer named in app/qline.txt (DefaultHtmlViewer)
command -v dillo >/dev/null || apt-get install -y dillo >/dev/null
ver=$(ls /etc/postgresql | sort -n | tail -1)
pg_lsclusters -h | grep -q "^$ver main .* online" || pg_ctlcluster "$ver" main start
pg() { runuser -u postgres -- psql -qAtX "$@"; }
[ "$(pg -c "SELECT 1 FROM pg_roles WHERE rolname='kpir'")" = 1 ] || pg -c "CREATE ROLE kpir LOGIN PASSWORD 'kpir'"
pg -c "GRANT SET ON PARAMETER log_min_error_statement TO kpir" 2>/dev/null || true
if [ "$(pg -c "SELECT 1 FROM pg_database WHERE datname='$db'")" != 1 ]; then
  # C collation: the parameter tables order keys by their bytes
  pg -c "CREATE DATABASE $db OWNER kpir ENCODING 'UTF8' LC_COLLATE 'C' LC_CTYPE 'C' TEMPLATE template0"
fi
# the schema the program writes (struct.pgsql): tables, sequences and indexes that are missing
sed '/^DROP /d' "$top/app/struct.pgsql" | PGPASSWORD=kpir psql -qX -h localhost -U kpir "$db" >/dev/null 2>&1 || true

[ "${1:-}" = --prepare ] && exit 0

if [ -z "${DISPLAY:-}" ]; then
  Xvfb :77 -screen 0 1280x1024x24 >/dev/null 2>&1 &
  export DISPLAY=:77
  sleep 1
fi
[ -d "$top/target/classes" ] || (cd "$top" && mvn -q -DskipTests compile)
[ -f "$top/target/classpath.txt" ] || (cd "$top" && mvn -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >/dev/null)
cd "$top/app"
java=(java --add-exports java.desktop/sun.print=ALL-UNNAMED -cp "$top/target/classes:$(cat "$top/target/classpath.txt")")
# the blob server that qline.txt names (BlobServer: Port, Path, StateFile), in the background
# unless its port answers already; its first state file holds the number 0
port=$(sed -n 's/^ *BlobServer = record { Port = \([0-9]*\);.*/\1/p' qline.txt)
state=$(sed -n 's/^ *BlobServer = .*StateFile = "\([^"]*\)".*/\1/p' qline.txt)
answers() { (: </dev/tcp/localhost/"$port") 2>/dev/null; }
if [ -n "$port" ] && ! answers; then
  mkdir -p "$(dirname "$state")"
  [ -f "$state" ] || head -c 8 /dev/zero >"$state"
  "${java[@]}" qline.sep.blob.BlobServer >"$state.out" 2>&1 &
  for i in $(seq 60); do answers && break; sleep 1; done
fi
[ "${1:-}" = --blob-server ] && exit 0
exec "${java[@]}" Main ./
