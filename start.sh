#!/bin/bash
# Builds the bundles and starts Apache Felix (SCR, EventAdmin, Config Admin, File Install, Gogo)
# with the remote-access bundle and the stand-ins of stubs/. State lives in $RUN_DIR (default run/).
set -e
cd "$(dirname "$0")"
[ -n "$SKIP_BUILD" ] || mvn -q -DskipTests package
felix=$PWD/stubs/platform/target/felix
cp stubs/platform/target/platform-stubs-*.jar "$felix/bundle/"
run=$(realpath -m "${RUN_DIR:-run}")
mkdir -p "$run/load"
[ -f "$run/wanstatus" ] || echo 1 > "$run/wanstatus"
pid=com.welvera.osgi.fw.services.remoteaccess.RemoteAccessConfigurationService.pid
[ -f "$run/load/$pid.cfg" ] || printf 'DefaultLogin=support\nDefaultPassword=support\n' > "$run/load/$pid.cfg"
cd "$run"
exec java \
	-Dorg.osgi.framework.storage="$run/felix-cache" -Dorg.osgi.framework.storage.clean=onFirstInit \
	-Dfelix.auto.start.1="$(ls "$felix"/boot/*.jar | sed 's|^|file:|' | tr '\n' ' ')" \
	-Dfelix.auto.deploy.dir="$felix/bundle" -Dfelix.auto.deploy.action=install,start \
	-Dfelix.startlevel.bundle=2 -Dorg.osgi.framework.startlevel.beginning=2 \
	-Dfelix.fileinstall.dir="$run/load" -Dfelix.fileinstall.poll=1000 -Dfelix.fileinstall.noInitialDelay=true \
	-Dorg.slf4j.simpleLogger.log.com.welvera=debug \
	-Dplatform.serialnumber="${SERIAL:-WV0042AB}" -Dpersistence.file="$run/entities.ser" \
	-Dremoteaccess.tunnel.exec="$OLDPWD/stubs/tunnel-daemon.sh" -Dremoteaccess.tunnel.config="$run/tunnel.yml" \
	-Dremoteaccess.tunnel.authtoken="${AUTHTOKEN:-local-token}" \
	-Dremoteaccess.tunnel.domainname=Remote.Example.Test -Dremoteaccess.tunnel.publicdomainname=public.example.test \
	-Dremoteaccess.tunnel.expirationdelay.days="${EXPIRATION_DAYS:-30}" -Dremoteaccess.wanstatus.file="$run/wanstatus" \
	$JAVA_OPTS -jar "$felix/felix.jar"
