"""Starts every stand-in server of stubs/ on 127.0.0.1, written for this project:

    python3 stubs/run.py

Prints one line "<name> <base URL>" per server (plus the update files' size and SHA-256 and the
certificate path), then "ready", and runs until killed. Ports are fixed by default and each can be
overridden by its environment variable (0 picks a free port):

    portal     STUB_PORTAL_PORT     8081   Stalker-style portal (portal.py)
    billing    STUB_BILLING_PORT    8082   billing/licence server (billing.py)
    weather    STUB_WEATHER_PORT    8083   open-meteo style forecast (weather.py)
    geocoding  STUB_GEOCODING_PORT  8084   open-meteo style geocoding (weather.py)
    iplocation STUB_IPLOCATION_PORT 8085   ipwho.is style IP location (weather.py)
    fixedhosts STUB_FIXEDHOSTS_PORT 8086   the three above under /<real host>/ (weather.py), the
                                           value for the app's -Dshowbox.fixedHostsBaseUrl
    updates    STUB_UPDATES_PORT    8443   update files over https (updates.py; STUB_UPDATES_DIR)

From Python: sys.path.insert(0, "<repo>/stubs"); import run; servers = run.start_all({"portal": 0})
returns name -> server (each with .url; call .shutdown() to stop)."""
import os
import sys
import time

import billing
import portal
import updates
import weather

SERVERS = (("portal", 8081, portal.start), ("billing", 8082, billing.start),
           ("weather", 8083, weather.start_weather), ("geocoding", 8084, weather.start_geocoding),
           ("iplocation", 8085, weather.start_iplocation), ("fixedhosts", 8086, weather.start_fixed_hosts),
           ("updates", 8443, updates.start))


def start_all(ports=None):
    """Starts all servers; ports maps a name to a port and overrides the env and the defaults."""
    ports = ports or {}
    started = {}
    for name, default, start in SERVERS:
        port = ports.get(name, int(os.environ.get("STUB_%s_PORT" % name.upper(), default)))
        started[name] = start(port)
    return started


def main():
    servers = start_all()
    for name, server in servers.items():
        print(name, server.url, flush=True)
    print("updates certificate", servers["updates"].cert)
    updates_url = servers["updates"].url
    for name, info in servers["updates"].files.items():
        print("updates file %s/updates/%s size=%d sha256=%s" % (updates_url, name, info["size"], info["sha256"]))
    print("ready", flush=True)
    try:
        while True:
            time.sleep(3600)
    except KeyboardInterrupt:
        sys.exit(0)


if __name__ == "__main__":
    main()
