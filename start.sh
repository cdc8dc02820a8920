#!/usr/bin/env bash
# Starts the app: the backend stand-in, then the app under Robolectric from its launcher, printing each screen it
# settles on. Given a seeded user and password, it logs in through the login screen and prints the home screen.
# Usage: ./start.sh [user password]      e.g. ./start.sh 13900000001 parent123
cd "$(dirname "$0")"
exec mvn -q -B test -Dtest=AppStart -Dstart.command=true ${1:+-Duser=$1} ${2:+-Dpassword=$2} \
  -Dsurefire.failIfNoSpecifiedTests=false
