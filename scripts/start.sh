#!/bin/bash
# Starts the program on this machine: MariaDB from Debian's packages, WildFly 26.1.3.Final (full
# profile) from Maven, configured for the program (src/main/deploy/server), the outside services'
# stand-ins (scripts/services.sh), and the EAR that `mvn package` builds. The server keeps running
# in the background.
#   scripts/start.sh          build, set up what is missing, start, and wait for the deployment
#   scripts/start.sh stop     stop WildFly and MariaDB
#   scripts/start.sh status   show the deployment's state
# SMC_RUN_DIR (default: .run in the project) holds the server; its log is $SMC_RUN_DIR/server.log.
set -euo pipefail
ROOT=$(cd "$(dirname "$0")/.." && pwd)
RUN=${SMC_RUN_DIR:-$ROOT/.run}
WF_VERSION=26.1.3.Final
MARIADB_DRIVER_VERSION=3.5.6
JBOSS_HOME=$RUN/wildfly-$WF_VERSION
DEPLOYMENTS=$JBOSS_HOME/standalone/deployments
NODE_NAME=smc1
DB_NAME=smc DB_USER=smc DB_PASSWORD=smc
SOCK=/run/mysqld/mysqld.sock

PIDFILE=$RUN/wildfly.pid
# the program is large: more heap and metaspace than WildFly's defaults
export JAVA_OPTS="-Xms1g -Xmx4g -XX:MetaspaceSize=256m -XX:MaxMetaspaceSize=1g -Djava.net.preferIPv4Stack=true -Djava.awt.headless=true -Djboss.modules.system.pkgs=org.jboss.byteman"

db_running() { mysqladmin --socket=$SOCK ping >/dev/null 2>&1; }

stop_server() {
    [ -f "$PIDFILE" ] || return 0
    local pid; pid=$(cat "$PIDFILE")
    if kill "$pid" 2>/dev/null; then
        for _ in $(seq 60); do kill -0 "$pid" 2>/dev/null || break; sleep 1; done
        kill -9 "$pid" 2>/dev/null || true
        echo "WildFly stopped"
    fi
    rm -f "$PIDFILE"
}

stop() {
    stop_server
    bash "$ROOT/scripts/services.sh" stop || true
    if db_running; then mysqladmin --socket=$SOCK shutdown && echo "MariaDB stopped"; fi
}

status() {
    ls "$DEPLOYMENTS" | grep '^smc\.ear\.' || echo "not deployed"
}

start_db() {
    if ! command -v mysqld >/dev/null || ! command -v unzip >/dev/null; then
        apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq mariadb-server unzip >/dev/null
    fi
    if ! db_running; then
        mkdir -p /run/mysqld && chown mysql:mysql /run/mysqld
        (mysqld_safe --user=mysql --socket=$SOCK --bind-address=127.0.0.1 >/dev/null 2>&1 &)
        for _ in $(seq 60); do db_running && break; sleep 1; done
    fi
    # the collation of the driver's connections, so that columns compare with the strings that
    # queries make (CAST(... AS string) in commons/managedobject/ManagedObject)
    mysql --socket=$SOCK -uroot <<SQL
CREATE DATABASE IF NOT EXISTS $DB_NAME CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci;
CREATE USER IF NOT EXISTS '$DB_USER'@'localhost' IDENTIFIED BY '$DB_PASSWORD';
CREATE USER IF NOT EXISTS '$DB_USER'@'127.0.0.1' IDENTIFIED BY '$DB_PASSWORD';
GRANT ALL PRIVILEGES ON $DB_NAME.* TO '$DB_USER'@'localhost';
GRANT ALL PRIVILEGES ON $DB_NAME.* TO '$DB_USER'@'127.0.0.1';
-- the database of the setup tool's job test (SetupJobTest)
GRANT ALL PRIVILEGES ON ${DB_NAME}_setuptest.* TO '$DB_USER'@'127.0.0.1';
SQL
    { echo "SET @node_name = '$NODE_NAME';"; cat "$ROOT/src/main/deploy/server/mdm_system.sql" \
        "$ROOT/src/main/deploy/server/mdm_rights.sql" "$ROOT/src/main/deploy/server/os.sql" "$ROOT/src/main/deploy/server/mta.sql" \
        "$ROOT/src/main/deploy/server/services.sql"; } | mysql --socket=$SOCK -uroot $DB_NAME
}

# The client key store of the program's HTTPS calls (commons/http/HttpConnectionFactory), installation
# data that nothing in the program writes: config.core.SSLKeyStore (base64 PKCS12, a key that the
# local CA of scripts/services.sh signs) and config.core.SSLKeyStorePassword (the SMC-01 form of
# commons/tools/aes/AES: "_SMC_01", IV, AES-256-CBC, under the system key of MdmSystemConfiguration).
write_client_keystore() {
    local sql="mysql --socket=$SOCK -uroot -N $DB_NAME -e" tls=$RUN/services/tls
    [ -n "$($sql "SELECT 1 FROM mdm_system WHERE paramkey='config.core.SSLKeyStore'")" ] && return
    local ts lic pw key iv store enc
    ts=$($sql "SELECT value FROM mdm_system WHERE paramkey='config.core.InitTimestamp'")
    lic=$($sql "SELECT value FROM mdm_system WHERE paramkey='config.core.LicenseId'")
    pw=$(openssl rand -hex 16)
    (cd "$tls" && openssl req -newkey rsa:2048 -nodes -subj "/CN=smc-server" -keyout client.key -out client.csr \
        && openssl x509 -req -in client.csr -CA ca.pem -CAkey ca.key -CAcreateserial -days 3650 -out client.crt \
        && openssl pkcs12 -export -inkey client.key -in client.crt -certfile ca.pem -name smc-client \
            -passout "pass:$pw" -out client.p12) >/dev/null 2>&1
    key=$(printf '%s%s' "$ts" "$(printf '%s' "$lic" | rev)" | sha256sum | cut -c1-64)
    iv=$(openssl rand -hex 16)
    enc=$({ printf '_SMC_01'; printf "$(sed 's/../\\x&/g' <<<"$iv")"; printf '%s' "$pw" | openssl enc -aes-256-cbc -K "$key" -iv "$iv"; } | base64 -w0)
    store=$(base64 -w0 "$tls/client.p12")
    mysql --socket=$SOCK -uroot $DB_NAME <<SQL
SET @store = '$store', @password = '$enc';
INSERT INTO mdm_system (tan, insertdate, insertedby, paramkey, value) VALUES
    (0, NOW(), 'setup', 'config.core.SSLKeyStore', @store), (0, NOW(), 'setup', 'config.core.SSLKeyStorePassword', @password);
SQL
}

install_server() {
    [ -e "$JBOSS_HOME/.configured" ] && return
    rm -rf "$JBOSS_HOME"
    mkdir -p "$RUN"
    cd "$ROOT"
    mvn -B -q dependency:copy -Dartifact=org.wildfly:wildfly-dist:$WF_VERSION:zip -DoutputDirectory="$RUN"
    mvn -B -q dependency:copy -Dartifact=org.mariadb.jdbc:mariadb-java-client:$MARIADB_DRIVER_VERSION -DoutputDirectory="$RUN"
    unzip -q "$RUN/wildfly-dist-$WF_VERSION.zip" -d "$RUN"
    # the key store of WildFly's HTTPS (applicationKS: application.keystore, password "password"), with the certificate
    # of the local CA of scripts/services.sh for localhost and 127.0.0.1 in place of the one that WildFly would make
    openssl pkcs12 -export -in "$RUN/services/tls/server.crt" -inkey "$RUN/services/tls/server.key" -name server \
        -passout pass:password -out "$JBOSS_HOME/standalone/configuration/application.keystore"
    cp "$ROOT/src/main/deploy/server/smc-jaas.config" "$JBOSS_HOME/standalone/configuration/"
    "$JBOSS_HOME/bin/jboss-cli.sh" --resolve-parameter-values --file="$ROOT/src/main/deploy/server/configure.cli" \
        -Ddriver.jar="$RUN/mariadb-java-client-$MARIADB_DRIVER_VERSION.jar" -Djaas.config="$JBOSS_HOME/standalone/configuration/smc-jaas.config" -Djaas.jar="$ROOT/target/smc-jaas.jar" \
        -Ddb.url="jdbc:mariadb://127.0.0.1:3306/$DB_NAME" -Ddb.user=$DB_USER -Ddb.password=$DB_PASSWORD >"$RUN/configure.log" 2>&1 \
        || { echo "configuring WildFly failed: see $RUN/configure.log"; exit 1; }
    touch "$JBOSS_HOME/.configured"
}

start() {
    start_db
    bash "$ROOT/scripts/services.sh" start
    write_client_keystore
    (cd "$ROOT" && mvn -B -q package -DskipTests)
    install_server
    cp "$ROOT/src/main/deploy/server/smc.properties" "$ROOT/src/main/deploy/server/smc-jaas.config" "$JBOSS_HOME/standalone/configuration/"
    # the images that commons/tools/CommonResourceProvider serves from $JBOSS_HOME/resources
    cp -r "$ROOT/src/main/deploy/server/resources" "$JBOSS_HOME/"
    stop_server
    rm -f "$DEPLOYMENTS"/smc.ear*
    cp "$ROOT/target/smc.ear" "$DEPLOYMENTS/smc.ear"
    (cd "$RUN" && JBOSS_PIDFILE="$PIDFILE" LAUNCH_JBOSS_IN_BACKGROUND=1 nohup "$JBOSS_HOME/bin/standalone.sh" -c standalone-full.xml -Djboss.node.name=$NODE_NAME \
        -b 127.0.0.1 >"$RUN/server.out" 2>&1 &)
    ln -sf "$JBOSS_HOME/standalone/log/server.log" "$RUN/server.log"
    for _ in $(seq 600); do
        if [ -e "$DEPLOYMENTS/smc.ear.deployed" ]; then
            # device property values hold client certificates, longer than an index key may be: the index
            # that commons/device/DeviceProperty names on (propertykey, value) stands on a prefix of the value
            mysql --socket=$SOCK -uroot $DB_NAME -e "CREATE INDEX IF NOT EXISTS idx_key_value ON deviceproperty (propertykey, value(512))"
            # transition property values hold the iOS MDM command results, audit log entries, Android auto-enrolment settings
            # and central exports and imports their encrypted data: the types of commons/transition/TransitionProperty's value,
            # commons/auditlog/AuditLog's logData, commons/autoenrollment/android/AndroidAutoEnrollmentSettings' payload and
            # commons/centralexport/AbstractCentralImportExport's exportData, device property values iOS unlock tokens, installed
            # certificates their certificate and deleted devices the device's description, also where an earlier deployment made
            # the columns shorter
            mysql --socket=$SOCK -uroot $DB_NAME -e "ALTER TABLE transition_property MODIFY value LONGTEXT; ALTER TABLE auditlog MODIFY logdata LONGTEXT NOT NULL; ALTER TABLE androidautoenrollmentsettings MODIFY payload LONGTEXT NOT NULL; ALTER TABLE centralexport MODIFY exportdata LONGTEXT; ALTER TABLE centralimport MODIFY exportdata LONGTEXT; ALTER TABLE deviceproperty MODIFY value LONGTEXT; ALTER TABLE installedcertificate MODIFY x509data LONGTEXT; ALTER TABLE deleteddevice MODIFY description VARCHAR(500)"
            # the Reports screen's views read the tables that Hibernate has made by now
            mysql --socket=$SOCK -uroot $DB_NAME < "$ROOT/src/main/deploy/server/reports.sql"
            echo "smc.ear deployed: http://127.0.0.1:8080/admin"; return 0
        fi
        if [ -e "$DEPLOYMENTS/smc.ear.failed" ]; then echo "smc.ear failed to deploy: see $RUN/server.log"; cat "$DEPLOYMENTS/smc.ear.failed" | head -c 3000; echo; return 1; fi
        sleep 1
    done
    echo "smc.ear not deployed after 10 minutes: see $RUN/server.log"; return 1
}

case "${1:-start}" in
    start) start ;;
    stop) stop ;;
    status) status ;;
    *) echo "usage: $0 [start|stop|status]"; exit 2 ;;
esac
