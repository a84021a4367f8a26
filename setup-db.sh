#!/bin/sh
# Installs MariaDB when it is missing, starts it, and gives it the database cosmos,
# its user cosmos (password cosmos, from 127.0.0.1) and the schema. Safe to run twice.
set -e
cd "$(dirname "$0")"
if [ ! -x /usr/sbin/mariadbd ]; then
  apt-get update
  DEBIAN_FRONTEND=noninteractive apt-get install -y mariadb-server
fi
mariadb-admin ping >/dev/null 2>&1 || service mariadb start
mariadb -e "CREATE DATABASE IF NOT EXISTS cosmos;
  CREATE USER IF NOT EXISTS 'cosmos'@'127.0.0.1' IDENTIFIED BY 'cosmos';
  GRANT ALL ON cosmos.* TO 'cosmos'@'127.0.0.1';"
mariadb cosmos < src/main/resources/cosmos.sql
