#!/usr/bin/env bash
# Hosts of the mail, replication and user-message part (app/mailqdds.qcon), all on loopback:
#   - site2/: the second Q-DDS site, a copy of app/ with its own database (<db>_site2) and
#     toraga.cfg/qsdds/qdds.txt saying unit 2, code BBB; both sites' QDDS_FILTER send QDDS_NOTES
#     changes to the other one;
#   - GreenMail (Maven Central, test scope): SMTP on 25, POP3 on 110, mailbox kpir / kpir;
#   - the exchange server stand-in (stubs/fileex) on 80: units AAA/a1, BBB/b1, files in target/fileex;
#   - the RMI lock peer stand-in (stubs/rmipeer) on 1099, locks written to each site's database.
#   ./mailqdds.sh            prepare site2/ and both databases' filter rows, start the servers
#   ./mailqdds.sh --prepare  only site2/ and the databases
set -euo pipefail
top=$(cd "$(dirname "$0")" && pwd)
db=$(sed -n 's/.*databaseName *= *"\([^"]*\)".*/\1/p' "$top/app/qline.txt")
pg() { runuser -u postgres -- psql -qAtX "$@"; }
# site A's database first (PostgreSQL, the role, the database and its schema)
"$top/start.sh" --prepare
mkdir -p "$top/site2"
tar -C "$top/app" --exclude out.txt --exclude loader.txt --exclude logs --exclude fileExRecv \
  --exclude fileExDump -cf - . | tar -C "$top/site2" -xf -
sed -i "s/databaseName = \"$db\";/databaseName = \"${db}_site2\";/" "$top/site2/qline.txt"
sed -i 's/unitId = 1; unitCode = "AAA"; unitPass = "a1";/unitId = 2; unitCode = "BBB"; unitPass = "b1";/' \
  "$top/site2/toraga.cfg/qsdds/qdds.txt"
[ "$(pg -c "SELECT 1 FROM pg_database WHERE datname='${db}_site2'")" = 1 ] ||
  pg -c "CREATE DATABASE ${db}_site2 OWNER kpir ENCODING 'UTF8' LC_COLLATE 'C' LC_CTYPE 'C' TEMPLATE template0"
sed '/^DROP /d' "$top/app/struct.pgsql" | PGPASSWORD=kpir psql -qX -h localhost -U kpir "${db}_site2" >/dev/null 2>&1 || true
for site in "$db:BBB" "${db}_site2:AAA"; do
  PGPASSWORD=kpir psql -qX -h localhost -U kpir "${site%%:*}" -c "INSERT INTO QDDS_FILTER
    SELECT NEXTVAL('QDDS_FILTER_SEQUENCE'), 'QDDS_NOTES', '', '${site##*:}', 0
    WHERE NOT EXISTS (SELECT 1 FROM QDDS_FILTER)" >/dev/null
done
[ "${1:-}" = --prepare ] && exit 0
[ -f "$top/target/classpath.txt" ] || (cd "$top" && mvn -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt >/dev/null)
cp="$top/target/classes:$(cat "$top/target/classpath.txt")"
java -Dgreenmail.smtp.hostname=127.0.0.1 -Dgreenmail.smtp.port=25 -Dgreenmail.pop3.hostname=127.0.0.1 -Dgreenmail.pop3.port=110 \
  -Dgreenmail.users=kpir:kpir@localhost -cp "$cp" com.icegreen.greenmail.standalone.GreenMailStandaloneRunner &
java -cp "$cp" fileex.FileExServer -port 80 -dir "$top/target/fileex" AAA:a1 BBB:b1 &
java -cp "$cp" rmipeer.RmiPeer 1099 "A=jdbc:postgresql://localhost/$db" "B=jdbc:postgresql://localhost/${db}_site2" &
wait
