#!/bin/bash
# Starts, on 127.0.0.1, the outside services that the program calls, so that no call leaves this machine:
#   LDAP   slapd (Debian's package) on port 389, base dc=smc,dc=test, loaded from
#          src/main/deploy/services/smc-test.ldif (user uid=jdoe / "test", group cn=mdm-users)
#   SMTP   Debian's python3-aiosmtpd on port 25 (the program's mailer speaks plain SMTP on 25), storing
#          every mail in the maildir $STATE/mail/maildir (read a mail back from its new/ folder)
#   stand-ins of stubs/services (HTTPS, certificate of a local CA that this script makes and adds to
#   the JDK's trust store): apns 19441 (HTTP/2), apppush 19442, fcm 19443, baidu 19444, wns 19445,
#   mpns 19446, appledep 19461 (Apple DEP), itunes 19462 (iTunes search), vendor 19463 (usage report, model
#   mapping, Apple trust store update), teamviewer 19464, applevpp 19465 (Apple VPP), licence 19466 (licence
#   servers, always refusing), exchange 19447 (ActiveSync + EWS), scep 19448 (SCEP CA + NDES challenge page),
#   afw 19449 (AFW relay + Play EMM API + Google token), sgn 19467 (SafeGuard management server),
#   apnscsr 19468 (the maker's APNs CSR signing), migrationrollout 19469 (the maker's migration rollout service);
#   fixedhosts 443 for the host names that the code fixes itself (login.microsoftonline.com,
#   graph.microsoft.com: azure; www.google.com: recaptcha; androidenterprise.googleapis.com,
#   oauth2.googleapis.com: afw; smc-device-if-cloudstation-eu-central-1.prod.central.example: central), which this script maps to 127.0.0.2 in /etc/hosts (127.0.0.1:443 is the
#   program's own HTTPS), with a certificate for them from the local CA;
#   each records what it receives in $STATE/<name>/requests.jsonl
# The settings that point the program at them are src/main/deploy/server/services.sql.
#   scripts/services.sh start    install what is missing, start what is not running (idempotent)
#   scripts/services.sh stop     stop what this script started
#   scripts/services.sh status   show what runs
# State: ${SMC_RUN_DIR:-<project>/.run}/services. Needs root (apt-get, port 25/389, JDK trust store, /etc/hosts).
set -euo pipefail
ROOT=$(cd "$(dirname "$0")/.." && pwd)
RUN=${SMC_RUN_DIR:-$ROOT/.run}
STATE=$RUN/services
PIDS=$STATE/pids
TLS=$STATE/tls
STUBS=$ROOT/stubs/services
PY=/usr/bin/python3
export PYTHONDONTWRITEBYTECODE=1
LDAP_PORT=389
SMTP_PORT=25
LDAP_ADMIN_PASSWORD=${LDAP_ADMIN_PASSWORD:-admin}
# the stand-ins and their ports
STUB_PORTS="apns:19441 apppush:19442 fcm:19443 baidu:19444 wns:19445 mpns:19446 appledep:19461 itunes:19462
    vendor:19463 teamviewer:19464 applevpp:19465 licence:19466 exchange:19447 scep:19448 afw:19449 sgn:19467 apnscsr:19468
    migrationrollout:19469"
# the host names that the code names itself (commons/azure, commons/recaptcha, commons/centralexport/CentralExportUtils
# for region eu-central-1 and account prod), served by fixedhosts on 443 of an address of their own (WildFly's HTTPS
# is 127.0.0.1:443)
FIXED_HOSTS="login.microsoftonline.com graph.microsoft.com www.google.com androidenterprise.googleapis.com oauth2.googleapis.com
    smc-device-if-cloudstation-eu-central-1.prod.central.example"
FIXED_HOSTS_PORT=443
FIXED_HOSTS_ADDRESS=127.0.0.2
# a host name under the domain that WNS channel URIs must have (worker/wns/WNSConnectionManager)
WNS_CHANNEL_HOST=stub.notify.windows.com
# the test credentials that services.sql sets and the stand-ins know
FCM_SERVER_KEY=smc-test-fcm-server-key
BAIDU_API_KEY=smc-test-baidu-api-key
WNS_PACKAGE_SID=ms-app://s-1-15-2-1000000000-1000000000-1000000000-1000000000-1000000000-1000000000-1000000000
WNS_CLIENT_SECRET=smc-test-wns-client-secret
TEAMVIEWER_CLIENT_ID=smc-test-teamviewer-client
TEAMVIEWER_CLIENT_SECRET=smc-test-teamviewer-secret
TEAMVIEWER_SCRIPT_TOKEN=smc-test-teamviewer-script-token
RECAPTCHA_SECRET=smc-test-recaptcha-secret
VPP_TOKEN=smc-test-vpp-token
# the migration code of the central export that README's try enters
MIGRATION_CODE=smc-test-migration-code
AZURE_TENANT=11111111-2222-3333-4444-555555555555
AZURE_APPLICATION=66666666-7777-8888-9999-000000000000
CA_ALIAS=smc-services-ca

running() { # name
    local pid
    pid=$(cat "$PIDS/$1.pid" 2>/dev/null) || return 1
    [ -n "$pid" ] && kill -0 "$pid" 2>/dev/null
}

port_taken() { # port [address]
    (exec 3<>/dev/tcp/"${2:-127.0.0.1}"/"$1") 2>/dev/null
}

refuse_taken() { # port name [address]
    if port_taken "$1" "${3:-}"; then echo "${3:-127.0.0.1}:$1 is taken by a program that this script did not start; $2 not started" >&2; exit 1; fi
}

install_packages() {
    local missing=()
    command -v slapd >/dev/null || [ -x /usr/sbin/slapd ] || missing+=(slapd)
    command -v ldapadd >/dev/null || missing+=(ldap-utils)
    command -v openssl >/dev/null || missing+=(openssl)
    command -v keytool >/dev/null || missing+=(default-jdk-headless)
    [ -x $PY ] && $PY -c 'import aiosmtpd' 2>/dev/null || missing+=(python3-aiosmtpd)
    [ -x $PY ] && $PY -c 'import h2' 2>/dev/null || missing+=(python3-h2)
    [ -x $PY ] && $PY -c 'import OpenSSL' 2>/dev/null || missing+=(python3-openssl)
    [ -x $PY ] && $PY -c 'import cryptography' 2>/dev/null || missing+=(python3-cryptography)
    [ -x $PY ] && $PY -c 'import asn1crypto' 2>/dev/null || missing+=(python3-asn1crypto)
    if [ ${#missing[@]} -gt 0 ]; then
        apt-get update -qq
        DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${missing[@]}" >/dev/null
    fi
}

make_certificates() {
    mkdir -p "$TLS"
    if [ ! -s "$TLS/ca.pem" ]; then
        openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=SMC local services test CA" \
            -keyout "$TLS/ca.key" -out "$TLS/ca.pem" >/dev/null 2>&1
        rm -f "$TLS/server.pem"
    fi
    if [ ! -s "$TLS/server.pem" ]; then
        openssl req -newkey rsa:2048 -nodes -subj "/CN=localhost" -keyout "$TLS/server.key" -out "$TLS/server.csr" >/dev/null 2>&1
        printf 'subjectAltName=IP:127.0.0.1,DNS:localhost,DNS:%s\nextendedKeyUsage=serverAuth\n' "$WNS_CHANNEL_HOST" >"$TLS/server.ext"
        openssl x509 -req -in "$TLS/server.csr" -CA "$TLS/ca.pem" -CAkey "$TLS/ca.key" -CAcreateserial -days 3650 \
            -extfile "$TLS/server.ext" -out "$TLS/server.crt" >/dev/null 2>&1
        cat "$TLS/server.crt" "$TLS/ca.pem" >"$TLS/server.pem"
    fi
    # the certificate of fixedhosts, for the host names that the code fixes (made again when one is missing)
    local name want_san=""
    for name in $FIXED_HOSTS; do want_san="$want_san${want_san:+,}DNS:$name"; done
    if [ ! -s "$TLS/fixedhosts.pem" ] || [ "$(cat "$TLS/fixedhosts.san" 2>/dev/null)" != "$want_san" ]; then
        openssl req -newkey rsa:2048 -nodes -subj "/CN=${FIXED_HOSTS%% *}" -keyout "$TLS/fixedhosts.key" \
            -out "$TLS/fixedhosts.csr" >/dev/null 2>&1
        printf 'subjectAltName=%s\nextendedKeyUsage=serverAuth\n' "$want_san" >"$TLS/fixedhosts.ext"
        openssl x509 -req -in "$TLS/fixedhosts.csr" -CA "$TLS/ca.pem" -CAkey "$TLS/ca.key" -CAcreateserial -days 3650 \
            -extfile "$TLS/fixedhosts.ext" -out "$TLS/fixedhosts.crt" >/dev/null 2>&1
        cat "$TLS/fixedhosts.crt" "$TLS/ca.pem" >"$TLS/fixedhosts.pem"
        echo "$want_san" >"$TLS/fixedhosts.san"
    fi
    chmod 600 "$TLS"/*.key
    # the JDK's trust store (commons/tools/KeyStoreUtils.getJRECaCertsKeystore and the JVM default)
    local java_home cacerts want have
    java_home=$(dirname "$(dirname "$(readlink -f "$(command -v java)")")")
    cacerts=$(readlink -f "$java_home/lib/security/cacerts")
    want=$(openssl x509 -in "$TLS/ca.pem" -noout -fingerprint -sha256 | cut -d= -f2)
    have=$(keytool -list -keystore "$cacerts" -storepass changeit -alias $CA_ALIAS 2>/dev/null | grep -o 'SHA-256): .*' | cut -d' ' -f2 || true)
    if [ "$want" != "$have" ]; then
        keytool -delete -keystore "$cacerts" -storepass changeit -alias $CA_ALIAS >/dev/null 2>&1 || true
        keytool -importcert -noprompt -keystore "$cacerts" -storepass changeit -alias $CA_ALIAS -file "$TLS/ca.pem" >/dev/null 2>&1
    fi
}

map_hosts() {
    local host hosts
    for host in $WNS_CHANNEL_HOST:127.0.0.1 $(printf "%s:$FIXED_HOSTS_ADDRESS " $FIXED_HOSTS); do
        # a line "<other address> <name>" of an earlier start goes; /etc/hosts is rewritten in place (it may be a bind mount)
        hosts=$(awk -v host="${host%%:*}" -v address="${host##*:}" '!(NF == 2 && $2 == host && $1 != address)' /etc/hosts)
        printf '%s\n' "$hosts" >/etc/hosts
        awk -v host="${host%%:*}" -v address="${host##*:}" '$1 == address { for (i = 2; i <= NF; i++) if ($i == host) found = 1 }
            END { exit !found }' /etc/hosts || echo "${host##*:} ${host%%:*}" >>/etc/hosts
    done
}

start_ldap() {
    local dir=$STATE/ldap
    running slapd && return
    refuse_taken $LDAP_PORT slapd
    mkdir -p "$dir/data"
    sed -e "s|@RUN@|$dir|g" -e "s|@ROOTPW@|$(slappasswd -s "$LDAP_ADMIN_PASSWORD")|" \
        "$ROOT/src/main/deploy/services/slapd.conf" >"$dir/slapd.conf"
    /usr/sbin/slapd -f "$dir/slapd.conf" -h "ldap://127.0.0.1:$LDAP_PORT/" -s 0
    for _ in $(seq 50); do [ -s "$dir/slapd.pid" ] && break; sleep 0.2; done
    cp "$dir/slapd.pid" "$PIDS/slapd.pid"
    for _ in $(seq 50); do ldapsearch -x -H ldap://127.0.0.1:$LDAP_PORT -b "" -s base >/dev/null 2>&1 && break; sleep 0.2; done
    if ! ldapsearch -x -H ldap://127.0.0.1:$LDAP_PORT -b dc=smc,dc=test -s base >/dev/null 2>&1; then
        ldapadd -x -H ldap://127.0.0.1:$LDAP_PORT -D cn=admin,dc=smc,dc=test -w "$LDAP_ADMIN_PASSWORD" \
            -f "$ROOT/src/main/deploy/services/smc-test.ldif" >"$dir/load.log"
    fi
}

start_smtp() {
    running smtp && return
    refuse_taken $SMTP_PORT smtp
    mkdir -p "$STATE/mail"
    nohup setsid $PY -m aiosmtpd -n -l 127.0.0.1:$SMTP_PORT -c aiosmtpd.handlers.Mailbox "$STATE/mail/maildir" \
        >"$STATE/mail/smtp.log" 2>&1 </dev/null &
    echo $! >"$PIDS/smtp.pid"
}

start_stub() { # name port [certificate name] [address]
    local name=$1 port=$2 cert=${3:-server} address=${4:-127.0.0.1}
    running "$name" && return
    refuse_taken "$port" "$name" "$address"
    mkdir -p "$STATE/$name"
    nohup setsid $PY "$STUBS/$name/${name}_server.py" --host "$address" --port "$port" --state "$STATE/$name" \
        --cert "$TLS/$cert.pem" --key "$TLS/$cert.key" >"$STATE/$name/server.log" 2>&1 </dev/null &
    echo $! >"$PIDS/$name.pid"
}

register_test_credentials() {
    # the registries of the real services, as the stand-ins read them (see each one's head comment)
    mkdir -p "$STATE/exchange" "$STATE/scep"
    grep -qxF "jdoe test" "$STATE/exchange/users" 2>/dev/null || echo "jdoe test" >>"$STATE/exchange/users"
    grep -qxF 'SMC\ndes-reader Secret-1' "$STATE/scep/accounts" 2>/dev/null || printf '%s\n' 'SMC\ndes-reader Secret-1' >>"$STATE/scep/accounts"
    grep -qxF "$FCM_SERVER_KEY" "$STATE/fcm/server_keys" 2>/dev/null || echo "$FCM_SERVER_KEY" >>"$STATE/fcm/server_keys"
    grep -qxF "$BAIDU_API_KEY" "$STATE/baidu/api_keys" 2>/dev/null || echo "$BAIDU_API_KEY" >>"$STATE/baidu/api_keys"
    grep -qxF "$WNS_PACKAGE_SID $WNS_CLIENT_SECRET" "$STATE/wns/clients" 2>/dev/null \
        || echo "$WNS_PACKAGE_SID $WNS_CLIENT_SECRET" >>"$STATE/wns/clients"
    grep -qxF "$TEAMVIEWER_CLIENT_ID $TEAMVIEWER_CLIENT_SECRET" "$STATE/teamviewer/clients" 2>/dev/null \
        || echo "$TEAMVIEWER_CLIENT_ID $TEAMVIEWER_CLIENT_SECRET" >>"$STATE/teamviewer/clients"
    grep -qxF "$TEAMVIEWER_SCRIPT_TOKEN" "$STATE/teamviewer/script_tokens" 2>/dev/null \
        || echo "$TEAMVIEWER_SCRIPT_TOKEN" >>"$STATE/teamviewer/script_tokens"
    grep -qxF "$RECAPTCHA_SECRET" "$STATE/recaptcha/secrets" 2>/dev/null || echo "$RECAPTCHA_SECRET" >>"$STATE/recaptcha/secrets"
    grep -qxF "$VPP_TOKEN" "$STATE/applevpp/stokens" 2>/dev/null || echo "$VPP_TOKEN" >>"$STATE/applevpp/stokens"
    grep -qxF "$AZURE_TENANT $AZURE_APPLICATION" "$STATE/azure/apps" 2>/dev/null \
        || echo "$AZURE_TENANT $AZURE_APPLICATION" >>"$STATE/azure/apps"
    # at a fresh start only: a codes file that was emptied stays so (no code required)
    [ -e "$STATE/migrationrollout/codes" ] || echo "$MIGRATION_CODE" >"$STATE/migrationrollout/codes"
    # the Apple trust store that the update service publishes: the local CA, as a PKCS#12 trust store
    [ -s "$STATE/vendor/apple_truststore.p12" ] || keytool -importcert -noprompt -storetype PKCS12 \
        -keystore "$STATE/vendor/apple_truststore.p12" -storepass changeit -alias $CA_ALIAS -file "$TLS/ca.pem" >/dev/null 2>&1
}

wait_port() { # port [address]
    for _ in $(seq 50); do port_taken "$1" "${2:-}" && return 0; sleep 0.2; done
    echo "nothing listens on ${2:-127.0.0.1}:$1: see $STATE" >&2
    return 1
}

start() {
    [ "$(id -u)" = 0 ] || { echo "services.sh needs root" >&2; exit 1; }
    install_packages
    mkdir -p "$PIDS"
    make_certificates
    map_hosts
    start_ldap
    start_smtp
    local entry
    for entry in $STUB_PORTS; do
        mkdir -p "$STATE/${entry%%:*}"
    done
    mkdir -p "$STATE/fixedhosts" "$STATE/azure" "$STATE/recaptcha" "$STATE/central"
    register_test_credentials
    for entry in $STUB_PORTS; do
        start_stub "${entry%%:*}" "${entry##*:}"
    done
    start_stub fixedhosts $FIXED_HOSTS_PORT fixedhosts $FIXED_HOSTS_ADDRESS
    wait_port $LDAP_PORT
    wait_port $SMTP_PORT
    for entry in $STUB_PORTS; do wait_port "${entry##*:}"; done
    wait_port $FIXED_HOSTS_PORT $FIXED_HOSTS_ADDRESS
    echo "services running: ldap://127.0.0.1:$LDAP_PORT smtp://127.0.0.1:$SMTP_PORT" $STUB_PORTS \
        "fixedhosts:$FIXED_HOSTS_ADDRESS:$FIXED_HOSTS_PORT ($(echo $FIXED_HOSTS)) (state: $STATE)"
}

stop() {
    local file name pid
    for file in "$PIDS"/*.pid; do
        [ -e "$file" ] || continue
        name=$(basename "$file" .pid)
        pid=$(cat "$file")
        if [ -n "$pid" ] && kill -0 "$pid" 2>/dev/null; then
            kill "$pid"
            for _ in $(seq 50); do kill -0 "$pid" 2>/dev/null || break; sleep 0.1; done
            echo "$name stopped"
        fi
        rm -f "$file"
    done
}

status() {
    local name
    for name in slapd smtp $(for entry in $STUB_PORTS; do echo "${entry%%:*}"; done) fixedhosts; do
        if running "$name"; then echo "$name running (pid $(cat "$PIDS/$name.pid"))"; else echo "$name stopped"; fi
    done
}

case "${1:-start}" in
    start) start ;;
    stop) stop ;;
    status) status ;;
    *) echo "usage: $0 [start|stop|status]"; exit 2 ;;
esac
