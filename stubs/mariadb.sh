#!/bin/bash
# Makes a local MariaDB server ready for InMap (idempotent): installs and starts it if needed,
# creates the admin account the stand-ins use (inmap_admin / inmap_admin) and the server database
# inmap_server with the users' rights table. Used by CI and by the README's start.
set -e

if ! command -v mariadbd >/dev/null 2>&1 && ! command -v mysqld >/dev/null 2>&1 && [ ! -x /usr/sbin/mariadbd ]; then
	export DEBIAN_FRONTEND=noninteractive
	apt-get update -q
	apt-get install -y -q mariadb-server mariadb-client
fi

ping_server() {
	mariadb-admin --protocol=socket -u root ping >/dev/null 2>&1
}

if ! ping_server; then
	service mariadb start >/dev/null 2>&1 || true
	for i in $(seq 1 30); do
		ping_server && break
		sleep 1
	done
fi
if ! ping_server; then
	mkdir -p /run/mysqld
	chown mysql:mysql /run/mysqld 2>/dev/null || true
	(mysqld_safe >/dev/null 2>&1 &)
	for i in $(seq 1 60); do
		ping_server && break
		sleep 1
	done
fi
if ! ping_server; then
	echo "mariadb.sh: the MariaDB server does not answer" >&2
	exit 1
fi

mariadb --protocol=socket -u root <<'SQL'
CREATE USER IF NOT EXISTS 'inmap_admin'@'localhost' IDENTIFIED BY 'inmap_admin';
CREATE USER IF NOT EXISTS 'inmap_admin'@'127.0.0.1' IDENTIFIED BY 'inmap_admin';
CREATE USER IF NOT EXISTS 'inmap_admin'@'::1' IDENTIFIED BY 'inmap_admin';
GRANT ALL PRIVILEGES ON *.* TO 'inmap_admin'@'localhost' WITH GRANT OPTION;
GRANT ALL PRIVILEGES ON *.* TO 'inmap_admin'@'127.0.0.1' WITH GRANT OPTION;
GRANT ALL PRIVILEGES ON *.* TO 'inmap_admin'@'::1' WITH GRANT OPTION;
CREATE DATABASE IF NOT EXISTS inmap_server CHARACTER SET utf8mb4;
CREATE TABLE IF NOT EXISTS inmap_server.user_rights (
	user_name VARCHAR(80) NOT NULL,
	tab VARCHAR(20) NOT NULL,
	level INT NOT NULL DEFAULT 0,
	PRIMARY KEY (user_name, tab)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
FLUSH PRIVILEGES;
SQL
echo "MariaDB ready on $(mariadb --protocol=socket -u root -N -e "SELECT CONCAT(@@bind_address, ':', @@port)")"
