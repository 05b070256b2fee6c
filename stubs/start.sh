#!/bin/bash
# Starts InMap with what it needs from stubs/: the local MariaDB server (installed and started if needed),
# the sample project made by the analysis stand-in (only when missing), the export server stand-in (in the background, stopped
# when the program ends), and the user "demo" (API key 0123456789abcdef0123456789abcdef,
# login file target/demo.ild, password demo, all rights; made only when missing).
set -e
cd "$(dirname "$0")/.."
bash stubs/mariadb.sh
mvn -q -B compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
CP="target/classes:$(cat target/classpath.txt)"
SQL=(mariadb --protocol=socket -u root -N -e)
if [ -z "$("${SQL[@]}" "SHOW DATABASES LIKE 'sample'")" ]; then
	java -cp "$CP" standin.AnalysisBackend project sample stubs/data/sample-reviews.tsv stubs/data/sample-lexicon.tsv
fi
if [ -z "$("${SQL[@]}" "SELECT 1 FROM mysql.user WHERE user = 'demo' LIMIT 1")" ] || [ ! -f target/demo.ild ]; then
	java -cp "$CP" standin.AnalysisBackend user demo 0123456789abcdef0123456789abcdef demo target/demo.ild
fi
java -Dlog4j2.loggerContextFactory=org.apache.logging.log4j.simple.SimpleLoggerContextFactory -cp "$CP" standin.ExportServer &
EXPORT_PID=$!
trap 'kill $EXPORT_PID 2>/dev/null' EXIT
RUN=(java)
if [ -z "${DISPLAY:-}" ]; then
	RUN=(xvfb-run -a -s "-screen 0 1280x1024x24" java)
fi
"${RUN[@]}" -Djdk.gtk.version=3 -cp "$CP" client.InMapClient
