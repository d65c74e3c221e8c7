#!/bin/bash
# Installs MariaDB from Debian's packages when it is missing, starts it and loads the schema.
set -e
cd "$(dirname "$0")"
if ! command -v mariadbd >/dev/null; then
	apt-get update
	DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
mariadb-admin ping >/dev/null 2>&1 || service mariadb start
mariadb < src/main/resources/schema.sql
