"""Stand-ins for the three location/weather services the app calls, written for this project:
the open-meteo style forecast (GET /v1/forecast), the open-meteo style geocoding search
(GET /v1/search) and the ipwho.is style IP location (GET / or GET /<ip>), each on its own port,
and all three on one port under /<real host>/ (FixedHosts), which is how the app reaches them when
its system property showbox.fixedHostsBaseUrl points at this machine.

All three answer from the city table in weather-data.json: the forecast takes the nearest city's
readings and computes is_day and the apparent temperature; the IP lookup matches the table's
address prefixes (any other address, such as 127.0.0.1, gets the first city).
Start: start_weather(port), start_geocoding(port), start_iplocation(port), start_fixed_hosts(port),
or stubs/run.py."""
import math
from datetime import datetime, timezone
from urllib.parse import parse_qs, urlsplit
from zoneinfo import ZoneInfo

from common import Handler, load, start as start_server, to_int

CITIES = load("weather-data.json")["cities"]


def query(handler):
    return {k: v[0] for k, v in parse_qs(urlsplit(handler.path).query).items()}


def distance_km(lat1, lon1, lat2, lon2):
    p1, p2 = math.radians(lat1), math.radians(lat2)
    a = (math.sin((p2 - p1) / 2) ** 2
         + math.cos(p1) * math.cos(p2) * math.sin(math.radians(lon2 - lon1) / 2) ** 2)
    return 12742 * math.asin(math.sqrt(a))


def apparent_temperature(temp, humidity, wind_kmh):
    """Steadman's apparent temperature from air temperature, humidity and wind."""
    vapour = humidity / 100 * 6.105 * math.exp(17.27 * temp / (237.7 + temp))
    return round(temp + 0.33 * vapour - 0.70 * wind_kmh / 3.6 - 4.0, 1)


def readings(city, longitude, now):
    solar_hour = (now.hour + now.minute / 60 + longitude / 15) % 24
    return {"temperature_2m": city["temperature"], "weather_code": city["weather_code"],
            "is_day": 1 if 6 <= solar_hour < 18 else 0, "relative_humidity_2m": city["humidity"],
            "wind_speed_10m": city["wind_kmh"], "pressure_msl": city["pressure"],
            "apparent_temperature": apparent_temperature(city["temperature"], city["humidity"], city["wind_kmh"]),
            "wind_direction_10m": city["wind_direction"]}


class Forecast(Handler):
    def route(self):
        q = query(self)
        try:
            lat, lon = float(q["latitude"]), float(q["longitude"])
        except (KeyError, ValueError):
            return self.send_json({"error": True, "reason": "latitude and longitude are required"}, 400)
        if self.path_only != "/v1/forecast" or not (-90 <= lat <= 90 and -180 <= lon <= 180):
            return self.send_json({"error": True, "reason": "Unknown path or coordinates out of range"}, 400)
        city = min(CITIES, key=lambda c: distance_km(lat, lon, c["latitude"], c["longitude"]))
        now = datetime.now(timezone.utc)
        values = readings(city, lon, now)
        wanted = [v for v in q.get("current", "").split(",") if v]
        unknown = [v for v in wanted if v not in values]
        if unknown:
            return self.send_json({"error": True, "reason": "Unknown variable: " + ", ".join(unknown)}, 400)
        current = {"time": now.strftime("%Y-%m-%dT%H:%M"), "interval": 900}
        current.update({v: values[v] for v in wanted})
        self.send_json({"latitude": city["latitude"], "longitude": city["longitude"], "timezone": "GMT",
                        "current": current})


class Geocoding(Handler):
    def route(self):
        q = query(self)
        name = q.get("name", "").strip().lower()
        if self.path_only != "/v1/search" or not name:
            return self.send_json({"error": True, "reason": "Parameter 'name' is required"}, 400)
        found = [c for c in CITIES if c["name"].lower().startswith(name)][:max(to_int(q.get("count"), 10), 1)]
        reply = {"generationtime_ms": 0.1}
        if found:
            reply["results"] = [{"id": CITIES.index(c) + 1, "name": c["name"], "latitude": c["latitude"],
                                 "longitude": c["longitude"], "country": c["country"], "timezone": c["timezone"]}
                                for c in found]
        self.send_json(reply)


class IpLocation(Handler):
    def route(self):
        ip = self.path_only.strip("/") or self.client_address[0]
        city = next((c for c in CITIES if any(ip.startswith(p) for p in c["ip_prefixes"])), CITIES[0])
        local = datetime.now(ZoneInfo(city["timezone"]))
        offset = local.strftime("%z")
        self.send_json({"ip": ip, "success": True, "type": "IPv6" if ":" in ip else "IPv4",
                        "city": city["name"], "country": city["country"],
                        "latitude": city["latitude"], "longitude": city["longitude"],
                        "timezone": {"id": city["timezone"], "abbr": local.tzname(),
                                     "utc": offset[:3] + ":" + offset[3:]}})


HOSTS = {"api.open-meteo.com": Forecast, "geocoding-api.open-meteo.com": Geocoding, "ipwho.is": IpLocation}


class FixedHosts(Handler):
    def route(self):
        host, _, rest = self.path.lstrip("/").partition("/")
        if host not in HOSTS:
            return self.send_json({"error": True, "reason": "Unknown host " + host}, 404)
        self.path = "/" + rest
        HOSTS[host].route(self)


def start_weather(port=8083):
    return start_server(Forecast, port)


def start_geocoding(port=8084):
    return start_server(Geocoding, port)


def start_iplocation(port=8085):
    return start_server(IpLocation, port)


def start_fixed_hosts(port=8086):
    return start_server(FixedHosts, port)
