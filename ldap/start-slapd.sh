#!/bin/bash
# start-slapd.sh - start a fresh, throwaway OpenLDAP slapd on 127.0.0.1 for
# this project (suffix dc=example,dc=org, rootdn cn=admin,dc=example,dc=org /
# secret, ppolicy + pw-sha2, schema src/main/resources/ldap/aokKeycloakUser.ldif).
# Every call stops the slapd of the previous call and wipes $SLAPD_DIR.
set -euo pipefail

SLAPD_DIR=${SLAPD_DIR:-${TMPDIR:-/tmp}/security-slapd}
SLAPD_PORT=${SLAPD_PORT:-10389}
URL=ldap://127.0.0.1:$SLAPD_PORT
REPO=$(cd "$(dirname "${BASH_SOURCE[0]}")/.." && pwd)
SCHEMA=/etc/ldap/schema

# stop the slapd started by the previous call
if [ -f "$SLAPD_DIR/slapd.pid" ]; then
	pid=$(cat "$SLAPD_DIR/slapd.pid")
	if [ "$(cat "/proc/$pid/comm" 2>/dev/null)" = slapd ]; then
		kill "$pid"
		for _ in $(seq 100); do
			kill -0 "$pid" 2>/dev/null || break
			sleep 0.1
		done
		if kill -0 "$pid" 2>/dev/null; then
			kill -9 "$pid"
			while kill -0 "$pid" 2>/dev/null; do sleep 0.1; done
		fi
	fi
fi

rm -rf "$SLAPD_DIR"
mkdir -p "$SLAPD_DIR/slapd.d" "$SLAPD_DIR/data"

# cn=config
{
	cat <<EOF
dn: cn=config
objectClass: olcGlobal
cn: config
olcPidFile: $SLAPD_DIR/slapd.pid
olcArgsFile: $SLAPD_DIR/slapd.args

dn: cn=module{0},cn=config
objectClass: olcModuleList
cn: module{0}
olcModulePath: /usr/lib/ldap
olcModuleLoad: back_mdb
olcModuleLoad: ppolicy
olcModuleLoad: pw-sha2

dn: cn=schema,cn=config
objectClass: olcSchemaConfig
cn: schema

EOF
	for f in "$SCHEMA/core.ldif" "$SCHEMA/cosine.ldif" "$SCHEMA/inetorgperson.ldif" \
		"$REPO/src/main/resources/ldap/aokKeycloakUser.ldif"; do
		cat "$f"
		echo
	done
	cat <<EOF
dn: olcDatabase={-1}frontend,cn=config
objectClass: olcDatabaseConfig
objectClass: olcFrontendConfig
olcDatabase: {-1}frontend

dn: olcDatabase={0}config,cn=config
objectClass: olcDatabaseConfig
olcDatabase: {0}config
olcAccess: {0}to * by dn.exact=gidNumber=0+uidNumber=0,cn=peercred,cn=external,cn=auth manage by * break

dn: olcDatabase={1}mdb,cn=config
objectClass: olcDatabaseConfig
objectClass: olcMdbConfig
olcDatabase: {1}mdb
olcSuffix: dc=example,dc=org
olcRootDN: cn=admin,dc=example,dc=org
olcRootPW: secret
olcDbDirectory: $SLAPD_DIR/data
olcDbIndex: objectClass eq
olcDbIndex: uid eq
olcDbIndex: uniqueIdentifier eq
olcAccess: {0}to attrs=userPassword by self write by anonymous auth by * none
olcAccess: {1}to * by * read

dn: olcOverlay={0}ppolicy,olcDatabase={1}mdb,cn=config
objectClass: olcOverlayConfig
objectClass: olcPPolicyConfig
olcOverlay: {0}ppolicy
olcPPolicyDefault: cn=default,ou=policies,dc=example,dc=org
olcPPolicyUseLockout: TRUE
EOF
} | slapadd -n0 -F "$SLAPD_DIR/slapd.d"

# base entries and the default password policy
slapadd -n1 -F "$SLAPD_DIR/slapd.d" <<EOF
dn: dc=example,dc=org
objectClass: dcObject
objectClass: organization
dc: example
o: example

dn: ou=users,dc=example,dc=org
objectClass: organizationalUnit
ou: users

dn: ou=policies,dc=example,dc=org
objectClass: organizationalUnit
ou: policies

dn: cn=default,ou=policies,dc=example,dc=org
objectClass: applicationProcess
objectClass: pwdPolicy
cn: default
pwdAttribute: userPassword
pwdMinAge: 0
pwdLockout: TRUE
pwdMaxFailure: 3
pwdLockoutDuration: 0
pwdCheckQuality: 0
pwdAllowUserChange: TRUE
pwdInHistory: 0
EOF

# start in the background; -d none keeps slapd in the foreground (so its
# errors land in slapd.log instead of syslog) while logging only errors
setsid slapd -d none -h "$URL/" -F "$SLAPD_DIR/slapd.d" \
	</dev/null >"$SLAPD_DIR/slapd.log" 2>&1 &
pid=$!
for _ in $(seq 50); do
	# the pid file is written only after slapd has bound its port
	if [ -s "$SLAPD_DIR/slapd.pid" ] &&
		ldapsearch -x -H "$URL" -b dc=example,dc=org -s base >/dev/null 2>&1; then
		echo "slapd ready on $URL"
		exit 0
	fi
	kill -0 "$pid" 2>/dev/null || break
	sleep 0.2
done
kill "$pid" 2>/dev/null || true
cat "$SLAPD_DIR/slapd.log" >&2
echo "slapd did not come up on $URL" >&2
exit 1
