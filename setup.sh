#!/usr/bin/env bash
# Prepares this machine for QuariRex, from the repository root: installs and starts MariaDB
# (the cloud database) with the cloud schema, creates the local Derby database db/OptionRT,
# and starts the two stand-ins in stubs/. Each step is skipped where it is done already.
set -euo pipefail
cd "$(dirname "$0")"

LOGIN_PORT=${LOGIN_PORT:-18081}
OPTION_CHAIN_PORT=${OPTION_CHAIN_PORT:-18082}
setting() { python3 -c "import json,sys; print(json.load(open('stubs/login/settings.json'))[sys.argv[1]])" "$1"; }

# Cloud database: MariaDB, with the account and schema that the sign-in stand-in hands out.
if ! command -v mariadbd >/dev/null && ! command -v mysqld >/dev/null; then
    apt-get update
    DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
if ! mysqladmin ping --silent 2>/dev/null; then
    service mariadb start || service mysql start
fi
DB_USER=$(setting userName); DB_PASSWORD=$(setting password); DB_SCHEMA=$(setting schemaName)
mysql -uroot <<SQL
CREATE DATABASE IF NOT EXISTS \`$DB_SCHEMA\`;
CREATE USER IF NOT EXISTS '$DB_USER'@'localhost' IDENTIFIED BY '$DB_PASSWORD';
CREATE USER IF NOT EXISTS '$DB_USER'@'127.0.0.1' IDENTIFIED BY '$DB_PASSWORD';
GRANT ALL ON \`$DB_SCHEMA\`.* TO '$DB_USER'@'localhost';
GRANT ALL ON \`$DB_SCHEMA\`.* TO '$DB_USER'@'127.0.0.1';
SQL
mysql -uroot "$DB_SCHEMA" < src/main/resources/cloud/schema.sql

# Local database: db/OptionRT from the shipped script, through Derby's ij.
if [ ! -d db/OptionRT ]; then
    mvn -B -q dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
    java -cp "$(cat target/classpath.txt)" \
        -Dij.database='jdbc:derby:db/OptionRT;create=true' -Dij.user=engineuser -Dij.password=engineuser \
        org.apache.derby.tools.ij src/main/resources/db/OptionRT.sql > target/derby-setup.log
fi

# Stand-ins, in the background; a port already answering is taken as the stand-in running.
start_stub() {
    if ! (exec 3<>"/dev/tcp/127.0.0.1/$2") 2>/dev/null; then
        mkdir -p target
        nohup python3 "$1" --port "$2" > "target/$(basename "$1" .py).log" 2>&1 &
        for _ in $(seq 50); do (exec 3<>"/dev/tcp/127.0.0.1/$2") 2>/dev/null && break; sleep 0.1; done
    fi
}
start_stub stubs/login/login_stub.py "$LOGIN_PORT"
start_stub stubs/optionchain/optionchain_stub.py "$OPTION_CHAIN_PORT"
echo "setup: MariaDB, db/OptionRT, sign-in stand-in on $LOGIN_PORT, option-chain stand-in on $OPTION_CHAIN_PORT"
