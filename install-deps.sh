#!/bin/sh
# Installs the Debian packages the build needs (aapt and the framework resources it links
# against; unzip to unpack the AARs quickly). Idempotent; run as root.
set -e
missing=""
for pkg in aapt android-framework-res unzip; do
    dpkg -s "$pkg" >/dev/null 2>&1 || missing="$missing $pkg"
done
if [ -n "$missing" ]; then
    apt-get update -q
    # shellcheck disable=SC2086
    DEBIAN_FRONTEND=noninteractive apt-get install -y -q --no-install-recommends $missing
fi
