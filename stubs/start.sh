#!/usr/bin/env bash
# Starts the app on the phone stand-in (stubs/launcher/ru/jalberen/phone/Phone.java) with the given commands.
# (GreenMail, on the same class path for the tests, registers its own POP3 classes: the app keeps javax.mail's.)
# Usage: bash stubs/start.sh [command ...]   e.g. bash stubs/start.sh shot:/tmp/main.png tap:buttonSettings
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test-classpath.txt >&2
exec java -Drobolectric.usePreinstrumentedJars=false --add-opens java.base/java.io=ALL-UNNAMED -Djava.library.path=target/native \
  -Djavax.net.ssl.trustStore=target/tls/trust.p12 -Djavax.net.ssl.trustStorePassword=changeit \
  -Dmail.pop3.class=com.sun.mail.pop3.POP3Store -Dmail.pop3s.class=com.sun.mail.pop3.POP3SSLStore \
  -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" ru.jalberen.phone.Phone "$@"
