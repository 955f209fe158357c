#!/usr/bin/env bash
# Starts the app under Robolectric (its host here) from WelcomeActivity, with the chat server
# stand-in on this machine; prints each screen. Optional: a sample account's name and password.
#   ./start.sh              -> splash, then LoginActivity (no saved account)
#   ./start.sh zhangsan zs123456
cd "$(dirname "$0")"
args=()
[ $# -ge 2 ] && args=(-Dlianxin.user="$1" -Dlianxin.pwd="$2")
mvn -q -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false "${args[@]}" 2>&1 \
    | grep -vE '^\[Robolectric\] WARN|^WARNING'
