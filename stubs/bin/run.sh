#!/bin/sh
# Stand-in for JBoss AS 4's bin/run.sh (JBOSS_HOME is stubs/): runs the app server stand-in
# (stubs/src/appserver/AppServer.java) on this machine, bound to the host that the stand-in ssh
# ran this as, else 127.0.0.1. Settings such as -Dcosmos.url=... come in $JAVA_OPTS.
stubs=$(cd "$(dirname "$0")/.." && pwd)
root=$(dirname "$stubs")
exec java $JAVA_OPTS -Djboss.bind.address="${JBOSS_BIND_ADDRESS:-127.0.0.1}" -Dssh.path="$stubs/ssh" \
    -cp "$root/target/classes:$root/target/lib/*" appserver.AppServer 2>&1
