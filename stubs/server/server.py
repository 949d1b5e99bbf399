#!/usr/bin/env python3
"""Stand-in for the player app's backend, with the plain HTTP content the app fetches.

Python 3 standard library only. Start:  python3 stubs/server/server.py --port 8080
Everything it answers comes from the JSON, RSS and HTML files of the data folder (default: data/
beside this file); the string {base} in those files is replaced by this server's own address
(http://127.0.0.1:PORT) when served. What the app sends (users, profiles, stream tokens, chat
comments, topic subscriptions, notification switches, push tokens, statistics, reports, beacons)
is kept in memory, and in the --state file when one is given, so it survives a restart.
"""

import argparse
import email.parser
import email.policy
import hashlib
import json
import os
import re
import secrets
import struct
import sys
import threading
import time
import uuid
import xml.etree.ElementTree as ET
import zlib
from datetime import datetime, timezone
from email.utils import parsedate_to_datetime
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))


class HttpError(Exception):
    def __init__(self, status, message):
        Exception.__init__(self, message)
        self.status = status
        self.message = message


def iso(ts):
    """Seconds since the epoch as the ISO-8601 text the app's Jackson reads."""
    return datetime.fromtimestamp(ts, timezone.utc).strftime("%Y-%m-%dT%H:%M:%S.") + "%03dZ" % int((ts % 1) * 1000)


def parse_date(value):
    """ISO-8601 text, epoch milliseconds or an RFC 822 date (RSS) -> seconds since the epoch."""
    if value is None:
        return 0.0
    if isinstance(value, (int, float)):
        return value / 1000.0
    try:
        return datetime.fromisoformat(value.replace("Z", "+00:00")).timestamp()
    except ValueError:
        return parsedate_to_datetime(value).timestamp()


# ---------------------------------------------------------------------------------------------
# Kept state


class State:
    """Everything the app sends, per user where it belongs to a user (the Accept-User header)."""

    KEYS = ("users", "tokens", "comments", "topics", "notifications", "pushTokens", "statistics",
            "reports", "beacons", "payfone")

    def __init__(self, path=None):
        self.lock = threading.RLock()
        self.path = path
        self.data = {"users": {}, "tokens": {}, "comments": {}, "topics": {}, "notifications": {},
                     "pushTokens": {}, "statistics": [], "reports": [], "beacons": [], "payfone": {}}
        self.files = {}
        if path and os.path.exists(path):
            with open(path, encoding="utf-8") as f:
                self.data.update(json.load(f))

    def __getitem__(self, key):
        return self.data[key]

    def save(self):
        if not self.path:
            return
        tmp = self.path + ".tmp"
        with open(tmp, "w", encoding="utf-8") as f:
            json.dump(self.data, f, indent=1, sort_keys=True)
        os.replace(tmp, self.path)

    def report_dir(self):
        return os.path.join(os.path.dirname(os.path.abspath(self.path)), "reports") if self.path else None


# ---------------------------------------------------------------------------------------------
# Generated media


# MPEG-1 Layer III, mono, 48 kHz, 64 kbit/s: 1152 samples and 192 bytes a frame, no bit reservoir.
MP3_SAMPLE_RATE = 48000
MP3_FRAME_BYTES = 192
MP3_FRAMES_PER_SECOND = MP3_SAMPLE_RATE / 1152.0
MP3_HEADER = bytes([0xFF, 0xFB, 0x54, 0xC0])
# The sign of the one spectral value, granule after granule: a steady sine at the line's centre
# frequency advances a quarter turn from one granule to the next.
MP3_SIGNS = (0, 1, 1, 0)


def mp3_line(frequency):
    """The spectral line (0..575) nearest to frequency, kept clear of the lines next to a subband
    edge, which the decoder's alias reduction mixes with the neighbouring subband."""
    line = max(0, min(575, int(round(frequency / (MP3_SAMPLE_RATE / 2.0 / 576) - 0.5))))
    while line % 18 in (0, 1, 2, 15, 16, 17):
        line += 1
    return line


def mp3_frame(line, granule, gain=202):
    """One frame of a tone: each of its two granules holds a single quantised value (1) at line,
    coded with Huffman table 1, global gain 202 (about a quarter of full scale)."""
    side = "0" * 18                        # main_data_begin 0, private bits, scfsi
    main = ""
    for number in (granule, granule + 1):
        # Table 1 codes: (0,0) = 1, (1,0) = 01, (0,1) = 001; a non-zero value is followed by its sign.
        code = "1" * (line // 2) + ("01" if line % 2 == 0 else "001") + str(MP3_SIGNS[number % 4])
        side += format(len(code), "012b") + format(line // 2 + 1, "09b") + format(gain, "08b")
        side += "0000" + "0"               # scalefac_compress 0 (no scale factors), long blocks
        side += "00001" * 3 + "0111" + "111" + "000"   # tables 1, region counts, no preflag
        main += code
    bits = side + main
    bits += "0" * (-len(bits) % 8)
    body = int(bits, 2).to_bytes(len(bits) // 8, "big")
    return MP3_HEADER + body + bytes(MP3_FRAME_BYTES - 4 - len(body))


def mp3_file(spec):
    """A whole on-demand file: spec's seconds of a tone near spec's frequency."""
    line = mp3_line(spec["frequency"])
    return b"".join(mp3_frame(line, 2 * i) for i in range(int(round(spec["seconds"] * MP3_FRAMES_PER_SECOND))))


def png(width, height, rgb):
    """A placeholder image: a solid colour with a lighter centre square."""
    light = tuple(min(255, c + (255 - c) // 2) for c in rgb)
    x0, x1, y0, y1 = width // 4, width - width // 4, height // 4, height - height // 4
    rows = []
    for y in range(height):
        row = bytearray(b"\x00")
        inside_y = y0 <= y < y1
        for x in range(width):
            row += bytes(light if inside_y and x0 <= x < x1 else rgb)
        rows.append(bytes(row))

    def chunk(kind, data):
        return struct.pack(">I", len(data)) + kind + data + struct.pack(">I", zlib.crc32(kind + data) & 0xFFFFFFFF)

    return (b"\x89PNG\r\n\x1a\n" + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0)) +
            chunk(b"IDAT", zlib.compress(b"".join(rows), 9)) + chunk(b"IEND", b""))


def colour_of(name, colours):
    value = colours.get(name)
    if value:
        value = value.lstrip("#")
        return tuple(int(value[i:i + 2], 16) for i in (0, 2, 4))
    digest = hashlib.md5(name.encode("utf-8")).digest()
    return tuple(64 + b % 128 for b in digest[:3])


# ---------------------------------------------------------------------------------------------
# Feeds

NS = {"content": "http://purl.org/rss/1.0/modules/content/", "media": "http://search.yahoo.com/mrss/"}
YOUTUBE = re.compile(r"(?:youtube\.com/watch\?v=|youtu\.be/)([A-Za-z0-9_-]{6,})")
TAGS = re.compile(r"<[^>]+>")


def read_feed(text):
    """The items of an RSS 2.0 document as dicts, newest first."""
    items = []
    for item in ET.fromstring(text).iter("item"):
        def field(name):
            node = item.find(name, NS)
            return node.text.strip() if node is not None and node.text else None
        image = None
        for tag in ("enclosure", "media:content", "media:thumbnail"):
            node = item.find(tag, NS)
            if node is not None and node.get("url"):
                image = node.get("url")
                break
        link = field("link")
        items.append({
            "guid": field("guid") or link or field("title"),
            "title": field("title"),
            "link": link,
            "description": field("description"),
            "content": field("content:encoded"),
            "date": parse_date(field("pubDate")) if field("pubDate") else 0.0,
            "categories": [c.text.strip() for c in item.findall("category") if c.text],
            "image": image,
        })
    items.sort(key=lambda i: i["date"], reverse=True)
    return items


def category_id(name):
    return zlib.crc32(name.encode("utf-8")) & 0x7FFFFFFF


# ---------------------------------------------------------------------------------------------
# The backend


class Backend:
    def __init__(self, data_dir, state):
        self.data_dir = data_dir
        self.state = state
        self.base = None
        self.routes = []
        r = self.route
        r("GET|HEAD", r"/swagger/?", self.swagger)
        r("POST", r"/auth/register/anonymous", self.register_anonymous)
        r("POST", r"/auth/register", self.register)
        r("GET", r"/auth/profile", self.get_profile)
        r("POST", r"/auth/profile", self.update_profile)
        r("GET", r"/auth/payfone/authenticate", self.payfone)
        r("POST", r"/auth/streams/(?P<id>[^/]+)", self.stream_token)
        r("GET", r"/applications/(?P<name>[^/]+)", self.application)
        r("GET", r"/applications/(?P<name>[^/]+)/strings/(?P<locale>[^/]+)", self.strings)
        r("GET", r"/applications/(?P<name>[^/]+)/restrictions", self.restrictions)
        r("GET", r"/stations/(?P<id>[^/]+)", self.station)
        r("GET", r"/stations/(?P<id>[^/]+)/layout", self.layout)
        r("GET", r"/stations/(?P<id>[^/]+)/channels", self.channels)
        r("GET", r"/stations/(?P<id>[^/]+)/ads", self.ads)
        r("GET", r"/stations/(?P<id>[^/]+)/social", self.social)
        r("GET", r"/stations/(?P<id>[^/]+)/news", self.station_news)
        r("GET", r"/stations/(?P<id>[^/]+)/schedule", self.schedule)
        r("GET", r"/stations/(?P<id>[^/]+)/galleries", self.galleries)
        r("GET", r"/stations/(?P<id>[^/]+)/galleries/(?P<gallery>[^/]+)/photos", self.photos)
        r("GET", r"/stations/(?P<id>[^/]+)/chat", self.chat_topic)
        r("GET", r"/stations/(?P<id>[^/]+)/smartnews", self.smart_news)
        r("POST", r"/stations/(?P<id>[^/]+)/reports", self.post_report)
        r("GET", r"/stations/(?P<id>[^/]+)/reports", self.list_reports)
        r("GET", r"/chat/topics/(?P<topic>[^/]+)/comments", self.get_comments)
        r("POST", r"/chat/topics/(?P<topic>[^/]+)/comments", self.post_comment)
        r("GET", r"/news/sources/(?P<id>[^/]+)", self.news_source)
        r("GET", r"/news/sources/(?P<id>[^/]+)/categories", self.news_source_categories)
        r("GET", r"/news/sources/(?P<id>[^/]+)/posts", self.news_source_posts)
        r("GET", r"/news/categories/(?P<id>[^/]+)", self.news_category)
        r("GET", r"/news/categories/(?P<id>[^/]+)/posts", self.news_category_posts)
        r("GET", r"/news/posts/(?P<id>[^/]+)", self.news_post)
        r("POST", r"/news/posts/(?P<id>[^/]+)/layout", self.news_post_layout)
        r("GET", r"/utils/artwork", self.artwork)
        r("GET", r"/social/facebook/(?P<page>[^/]+)/posts", self.facebook)
        r("GET", r"/social/twitter/(?P<user>[^/]+)/posts", self.twitter)
        r("GET", r"/social/rss/posts", self.rss_posts)
        r("GET", r"/notifications/stations", self.notification_status)
        r("POST", r"/notifications/stations/(?P<id>[^/]+)", self.set_notification_status)
        r("POST", r"/notifications/token", self.push_token)
        r("GET", r"/topics", self.get_topics)
        r("POST", r"/topics/(?P<topic>[^/]+)", self.subscribe)
        r("DELETE", r"/topics/(?P<topic>[^/]+)", self.unsubscribe)
        r("POST", r"/statistics", self.post_statistics)
        r("GET", r"/statistics", self.get_statistics)
        r("GET", r"/weather/weather", self.weather)
        r("GET", r"/beacon", self.beacon)
        r("GET|HEAD", r"/audio/live/(?P<name>[^/]+)", self.live)
        r("GET|HEAD", r"/audio/files/(?P<name>[^/]+)\.mp3", self.audio_file)
        r("GET", r"/playlists/(?P<name>[^/]+)\.pls", self.playlist)
        r("GET|HEAD", r"/images/(?P<name>[^/]+)\.png", self.image)
        r("GET", r"/feeds/(?P<name>[^/]+)\.xml", self.feed)
        r("GET", r"/pages/(?P<name>[^/]+)(?:/|/index\.html)?", self.page)

    def route(self, methods, pattern, handler):
        self.routes.append((methods.split("|"), re.compile(pattern + "$"), handler))

    # -- data ----------------------------------------------------------------------------------

    def path(self, *parts):
        return os.path.join(self.data_dir, *parts)

    def load(self, *parts, default=HttpError):
        """A JSON file of the data folder with {base} replaced by this server's address."""
        file = self.path(*parts)
        if not os.path.isfile(file):
            if default is HttpError:
                raise HttpError(404, "not found: " + "/".join(parts))
            return default
        with open(file, encoding="utf-8") as f:
            return json.loads(f.read().replace("{base}", self.base))

    def text(self, *parts):
        file = self.path(*parts)
        if not os.path.isfile(file):
            raise HttpError(404, "not found: " + "/".join(parts))
        with open(file, encoding="utf-8") as f:
            return f.read().replace("{base}", self.base)

    def station_ids(self, app=None):
        if app:
            return list(self.load("applications", app + ".json").get("stations", []))
        folder = self.path("stations")
        return sorted(d for d in os.listdir(folder) if os.path.isdir(os.path.join(folder, d)))

    def station_data(self, station_id):
        if not re.match(r"^[\w.-]+$", station_id):
            raise HttpError(404, "no station " + station_id)
        return self.load("stations", station_id, "station.json")

    def all_streams(self):
        for station_id in self.station_ids():
            for channel in self.load("stations", station_id, "channels.json", default=[]):
                for stream in channel.get("streams", []):
                    yield station_id, channel, stream

    @staticmethod
    def carrier_allows(item, carrier):
        """An item with a "carriers" list is only for subscribers of those carriers."""
        carriers = item.get("carriers")
        return carriers is None or (carrier is not None and carrier in carriers)

    # -- helpers -------------------------------------------------------------------------------

    @staticmethod
    def q(req, name, default=None):
        values = req.query.get(name)
        return values[0] if values else default

    @staticmethod
    def uid(req):
        return req.headers.get("Accept-User") or ""

    @staticmethod
    def json_body(req):
        try:
            return json.loads(req.body.decode("utf-8")) if req.body else {}
        except ValueError:
            raise HttpError(400, "body is not JSON")

    @staticmethod
    def flag(req, name):
        value = Backend.q(req, name)
        if value not in ("true", "false"):
            raise HttpError(400, name + " must be true or false")
        return value == "true"

    # -- boot ----------------------------------------------------------------------------------

    def swagger(self, req):
        return [{"methods": m, "path": p.pattern.rstrip("$")} for m, p, h in self.routes]

    def register_anonymous(self, req):
        uid = "u" + uuid.uuid4().hex[:12]
        profile = {"id": uid}
        if self.q(req, "advertisingIdentifier"):
            profile["advertisingIdentifier"] = self.q(req, "advertisingIdentifier")
        with self.state.lock:
            self.state["users"][uid] = profile
            self.state.save()
        return profile

    def register(self, req):
        uid = self.uid(req)
        if not uid:
            raise HttpError(400, "no Accept-User")
        with self.state.lock:
            self.state["users"].setdefault(uid, {"id": uid})
            self.state.save()
        return None

    def get_profile(self, req):
        profile = self.state["users"].get(self.uid(req))
        if profile is None:
            raise HttpError(404, "unknown user")
        return profile

    def update_profile(self, req):
        body = self.json_body(req)
        uid = body.get("id") or self.uid(req)
        if not uid:
            raise HttpError(400, "no user id")
        with self.state.lock:
            profile = self.state["users"].setdefault(uid, {"id": uid})
            # The app leaves null fields out, so a field it does not send keeps its stored value.
            profile.update({k: v for k, v in body.items() if v is not None})
            profile["id"] = uid
            self.state.save()
            return dict(profile)

    def payfone(self, req):
        with self.state.lock:
            self.state["payfone"][self.uid(req)] = iso(time.time())
            self.state.save()
        return None

    def stream_token(self, req, id):
        for station_id, channel, stream in self.all_streams():
            if stream.get("id") == id:
                value = secrets.token_hex(8)
                with self.state.lock:
                    self.state["tokens"][value] = {"streamId": id, "uid": self.uid(req), "issued": iso(time.time())}
                    self.state.save()
                return {"type": "QUERY", "name": "token", "value": value}
        raise HttpError(404, "no stream " + id)

    def application(self, req, name):
        if not re.match(r"^[\w.-]+$", name):
            raise HttpError(404, "no application " + name)
        app = self.load("applications", name + ".json")
        carrier = self.q(req, "carrier")
        stations = [self.station_data(sid) for sid in app.get("stations", [])]
        app["stations"] = [s for s in stations if self.carrier_allows(s, carrier)]
        return app

    def strings(self, req, name, locale):
        app = self.load("applications", name + ".json")
        candidates = [locale, locale.lower(), re.split(r"[_-]", locale)[0].lower()]
        candidates += [l["id"] for l in app.get("localizations", [])]
        for candidate in candidates:
            if re.match(r"^[\w-]+$", candidate) and os.path.isfile(self.path("applications", name, "strings", candidate + ".json")):
                return self.load("applications", name, "strings", candidate + ".json")
        raise HttpError(404, "no strings for " + locale)

    def restrictions(self, req, name):
        self.load("applications", name + ".json")
        return self.load("applications", name, "restrictions.json", default=[])

    # -- station -------------------------------------------------------------------------------

    def station(self, req, id):
        station = self.station_data(id)
        if not self.carrier_allows(station, self.q(req, "carrier")):
            raise HttpError(404, "station not offered on this carrier")
        return station

    def layout(self, req, id):
        self.station_data(id)
        if self.q(req, "isDev") == "true" and os.path.isfile(self.path("stations", id, "layout-dev.json")):
            return self.load("stations", id, "layout-dev.json")
        return self.load("stations", id, "layout.json")

    def channels(self, req, id):
        self.station_data(id)
        carrier, quality = self.q(req, "carrier"), self.q(req, "quality")
        result = []
        for channel in self.load("stations", id, "channels.json"):
            if not self.carrier_allows(channel, carrier):
                continue
            # A stream made for one quality is only listed for that quality.
            channel["streams"] = [s for s in channel.get("streams", [])
                                  if not quality or not s.get("quality") or s["quality"].lower() == quality.lower()]
            if channel["streams"]:
                result.append(channel)
        result.sort(key=lambda c: c.get("priority", 0))
        return result

    def ads(self, req, id):
        self.station_data(id)
        return self.load("stations", id, "ads.json")

    def social(self, req, id):
        self.station_data(id)
        return self.load("stations", id, "social.json", default=[])

    def station_news(self, req, id):
        self.station_data(id)
        networks = req.query.get("networks")
        news = self.load("stations", id, "news.json", default=[])
        return [n for n in news if not networks or n.get("network") in networks]

    def schedule(self, req, id):
        self.station_data(id)
        return self.load("stations", id, "schedule.json")

    def galleries(self, req, id):
        self.station_data(id)
        galleries = self.load("stations", id, "galleries.json", default=[])
        for gallery in galleries:
            gallery.pop("photos", None)
        return sorted(galleries, key=lambda g: parse_date(g.get("date")), reverse=True)

    def photos(self, req, id, gallery):
        self.station_data(id)
        for g in self.load("stations", id, "galleries.json", default=[]):
            if g.get("id") == gallery:
                return g.get("photos", [])
        raise HttpError(404, "no gallery " + gallery)

    def chat_topic(self, req, id):
        self.station_data(id)
        chat = self.load("stations", id, "chat.json")
        return {"id": chat["id"], "name": chat.get("name")}

    def topic_comments(self, topic):
        """The comments of a topic: those of the data first, then the posted ones (kept state)."""
        for station_id in self.station_ids():
            chat = self.load("stations", station_id, "chat.json", default=None)
            if chat and chat.get("id") == topic:
                with self.state.lock:
                    posted = list(self.state["comments"].get(topic, []))
                return sorted(chat.get("comments", []) + posted, key=lambda c: parse_date(c.get("date")))
        raise HttpError(404, "no chat topic " + topic)

    def get_comments(self, req, topic):
        return self.topic_comments(topic)

    def post_comment(self, req, topic):
        body = self.json_body(req)
        text = (body.get("comment") or "").strip()
        if not text:
            raise HttpError(400, "empty comment")
        with self.state.lock:
            existing = self.topic_comments(topic)
            user = body.get("user") or {}
            if not user.get("code"):
                user = dict(user, code=self.uid(req))
            comment = {"id": max([c.get("id", 0) for c in existing] + [0]) + 1, "comment": text,
                       "date": iso(time.time()), "user": user}
            self.state["comments"].setdefault(topic, []).append(comment)
            self.state.save()
        return comment

    def smart_news(self, req, id):
        self.station_data(id)
        articles = []
        for feed in self.load("stations", id, "smartnews.json", default={"feeds": []})["feeds"]:
            for item in read_feed(self.local_feed(feed["url"])):
                articles.append({
                    "id": hashlib.md5(item["guid"].encode("utf-8")).hexdigest()[:16],
                    "title": item["title"],
                    "description": item["description"],
                    "image": item["image"],
                    "link": item["link"],
                    "htmlContent": "<html><body><h2>%s</h2>%s</body></html>" % (
                        item["title"] or "", item["content"] or item["description"] or ""),
                    "date": iso(item["date"]),
                    "categories": [{"id": category_id(c), "name": c} for c in item["categories"]],
                    "sourceType": feed.get("sourceType", "rss"),
                })
        articles.sort(key=lambda a: a["date"], reverse=True)
        return articles

    def post_report(self, req, id):
        self.station_data(id)
        content_type = req.headers.get("Content-Type", "")
        if not content_type.startswith("multipart/form-data"):
            raise HttpError(400, "multipart/form-data expected")
        message = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
            b"Content-Type: " + content_type.encode("latin-1") + b"\r\n\r\n" + req.body)
        report = {"stationId": id, "uid": self.uid(req), "received": iso(time.time())}
        for part in message.iter_parts():
            name = part.get_param("name", header="content-disposition")
            payload = part.get_payload(decode=True) or b""
            if part.get_filename():
                digest = hashlib.sha1(payload).hexdigest()
                report["file"] = {"name": part.get_filename(), "contentType": part.get_content_type(),
                                  "size": len(payload), "sha1": digest}
                self.state.files[digest] = payload
                folder = self.state.report_dir()
                if folder:
                    os.makedirs(folder, exist_ok=True)
                    with open(os.path.join(folder, digest), "wb") as f:
                        f.write(payload)
            elif name:
                report[name] = payload.decode("utf-8", "replace")
        if not report.get("message") and "file" not in report:
            raise HttpError(400, "a report needs a message or a file")
        with self.state.lock:
            self.state["reports"].append(report)
            self.state.save()
        return 201, None

    def list_reports(self, req, id):
        with self.state.lock:
            return [r for r in self.state["reports"] if r["stationId"] == id]

    # -- news ----------------------------------------------------------------------------------

    def posts_page(self, req, posts):
        posts = sorted(posts, key=lambda p: parse_date(p.get("publishDate")), reverse=True)
        offset = int(self.q(req, "offset", 0))
        limit = self.q(req, "limit")
        return posts[offset:offset + int(limit)] if limit else posts[offset:]

    def news_source(self, req, id):
        for source in self.load("news", "sources.json"):
            if source["id"] == id:
                return source
        raise HttpError(404, "no news source " + id)

    def news_source_categories(self, req, id):
        self.news_source(req, id)
        categories = [c for c in self.load("news", "categories.json") if c.get("sourceId") == id]
        limit = self.q(req, "limit")
        return categories[:int(limit)] if limit else categories

    def news_source_posts(self, req, id):
        self.news_source(req, id)
        return self.posts_page(req, [p for p in self.load("news", "posts.json") if p.get("sourceId") == id])

    def news_category(self, req, id):
        for category in self.load("news", "categories.json"):
            if category["id"] == id:
                return category
        raise HttpError(404, "no news category " + id)

    def news_category_posts(self, req, id):
        self.news_category(req, id)
        return self.posts_page(req, [p for p in self.load("news", "posts.json") if id in p.get("categoryIds", [])])

    def news_post(self, req, id):
        for post in self.load("news", "posts.json"):
            if post["id"] == id:
                return post
        raise HttpError(404, "no news post " + id)

    def news_post_layout(self, req, id):
        """The post as a layout: title, image, its paragraphs, and the ad units after the paragraphs
        the placement names (adPositions[i] = paragraph number after which adUnits[i] goes)."""
        post = self.news_post(req, id)
        placement = self.json_body(req)
        ads = {}
        for unit, position in zip(placement.get("adUnits") or [], placement.get("adPositions") or []):
            ads.setdefault(int(position), []).append(unit)
        children = [{"typename": "text", "params": {"text": post.get("title", ""), "text_size": 22, "bold": True}}]
        if post.get("image"):
            children.append({"typename": "image", "params": {"url": post["image"]}})
        for number, paragraph in enumerate(post.get("paragraphs", []), 1):
            children.append({"typename": "web_view", "params": {"content": "<p>%s</p>" % paragraph}})
            for unit in ads.get(number, []):
                children.append({"typename": "ads_preview", "params": {"ad_unit": unit}})
        return {"typename": "linear", "params": {"orientation": "vertical", "children": children}}

    # -- social, artwork, weather --------------------------------------------------------------

    def artwork(self, req):
        title = (self.q(req, "title") or "").strip().lower()
        known = {k.lower(): v for k, v in self.load("artwork.json", default={}).items()}
        # An exact title first, then the artist (the part before " - ").
        image = known.get(title) or known.get(title.split(" - ")[0])
        return {"imageUrl": image}

    def social_posts(self, kind, name):
        if not re.match(r"^[\w.@-]+$", name):
            raise HttpError(404, "no feed " + name)
        posts = self.load("social", kind, name + ".json")
        return sorted(posts, key=lambda p: parse_date(p.get("createdTime")), reverse=True)

    def facebook(self, req, page):
        return self.social_posts("facebook", page)

    def twitter(self, req, user):
        return self.social_posts("twitter", user)

    def local_feed(self, url):
        """The RSS text of a feed this server serves (the stand-in fetches nothing from outside)."""
        parts = urlsplit(url or "")
        match = re.match(r"^/feeds/([\w.-]+)\.xml$", parts.path)
        if parts.hostname not in ("127.0.0.1", "localhost") or not match:
            raise HttpError(404, "feed not served here: " + str(url))
        return self.text("feeds", match.group(1) + ".xml")

    def rss_posts(self, req):
        posts = []
        for item in read_feed(self.local_feed(self.q(req, "url"))):
            youtube = YOUTUBE.search(item["link"] or "")
            posts.append({"id": item["guid"], "type": "link", "name": item["title"],
                          "description": TAGS.sub("", item["description"] or ""), "link": item["link"],
                          "imageURL": item["image"], "createdTime": iso(item["date"]),
                          "youTubeId": youtube.group(1) if youtube else None})
        return posts

    def weather(self, req):
        if not self.q(req, "appid"):
            raise HttpError(401, "appid missing")
        city = self.load("weather.json").get(self.q(req, "id") or "")
        if city is None:
            raise HttpError(404, "city not found")
        celsius = city["tempC"]
        units = self.q(req, "units", "standard")
        temp = celsius * 9 / 5 + 32 if units == "imperial" else celsius if units == "metric" else celsius + 273.15
        return {"id": int(self.q(req, "id")), "name": city["name"], "main": {"temp": round(temp, 2)},
                "weather": [{"description": city.get("description", "")}]}

    # -- notifications, topics, statistics -----------------------------------------------------

    def notification_status(self, req):
        app = req.headers.get("Accept-App")
        with self.state.lock:
            switches = self.state["notifications"].get(self.uid(req), {})
            # Notifications of a station are on until the user turns them off.
            return [{"stationId": sid, "enabled": switches.get(sid, True)} for sid in self.station_ids(app)]

    def set_notification_status(self, req, id):
        self.station_data(id)
        enabled = self.flag(req, "enabled")
        with self.state.lock:
            self.state["notifications"].setdefault(self.uid(req), {})[id] = enabled
            self.state.save()
        return None

    def push_token(self, req):
        token = self.q(req, "token")
        if not token:
            raise HttpError(400, "token missing")
        with self.state.lock:
            self.state["pushTokens"][self.uid(req)] = token
            self.state.save()
        return None

    def get_topics(self, req):
        with self.state.lock:
            return list(self.state["topics"].get(self.uid(req), []))

    def subscribe(self, req, topic):
        with self.state.lock:
            topics = self.state["topics"].setdefault(self.uid(req), [])
            if topic not in topics:
                topics.append(topic)
            self.state.save()
        return None

    def unsubscribe(self, req, topic):
        with self.state.lock:
            topics = self.state["topics"].get(self.uid(req), [])
            if topic in topics:
                topics.remove(topic)
            self.state.save()
        return None

    def post_statistics(self, req):
        body = self.json_body(req)
        if not isinstance(body.get("events"), list):
            raise HttpError(400, "events missing")
        with self.state.lock:
            self.state["statistics"].append({"uid": self.uid(req), "received": iso(time.time()), "statistic": body})
            self.state.save()
        return None

    def get_statistics(self, req):
        """The uploaded batches of the calling user (all users with ?all=true)."""
        with self.state.lock:
            return [s for s in self.state["statistics"] if self.q(req, "all") == "true" or s["uid"] == self.uid(req)]

    def beacon(self, req):
        with self.state.lock:
            self.state["beacons"].append({k: v[0] for k, v in req.query.items()})
            self.state.save()
        return 204, None

    # -- media and pages -----------------------------------------------------------------------

    def check_stream_access(self, req):
        """A stream of the data marked needsAuth answers only with a token issued for it."""
        url = self.base + req.path
        for station_id, channel, stream in self.all_streams():
            if stream.get("needsAuth") and urlsplit(stream.get("url", "")).path == req.path:
                value = self.q(req, "token")
                with self.state.lock:
                    issued = self.state["tokens"].get(value or "")
                if not issued or issued["streamId"] != stream["id"]:
                    raise HttpError(403, "stream token missing or not for this stream: " + url)
                return

    def live(self, req, name):
        spec = self.load("media.json")["live"].get(name)
        if spec is None:
            raise HttpError(404, "no live stream " + name)
        self.check_stream_access(req)
        return LiveStream(spec)

    def audio_file(self, req, name):
        spec = self.load("media.json")["files"].get(name)
        if spec is None:
            raise HttpError(404, "no audio file " + name)
        self.check_stream_access(req)
        return 200, {"Content-Type": "audio/mpeg"}, mp3_file(spec)

    def playlist(self, req, name):
        entries = self.load("media.json").get("playlists", {}).get(name)
        if entries is None:
            raise HttpError(404, "no playlist " + name)
        lines = ["[playlist]"]
        for number, entry in enumerate(entries, 1):
            lines += ["File%d=%s" % (number, entry["url"]), "Title%d=%s" % (number, entry.get("title", "")),
                      "Length%d=-1" % number]
        lines += ["NumberOfEntries=%d" % len(entries), "Version=2", ""]
        return 200, {"Content-Type": "audio/x-scpls"}, "\n".join(lines).encode("utf-8")

    def image(self, req, name):
        width = max(1, min(1024, int(self.q(req, "w", 128))))
        height = max(1, min(1024, int(self.q(req, "h", width))))
        colours = self.load("images.json", default={})
        return 200, {"Content-Type": "image/png", "Cache-Control": "max-age=86400"}, png(width, height, colour_of(name, colours))

    def feed(self, req, name):
        if not re.match(r"^[\w.-]+$", name):
            raise HttpError(404, "no feed")
        return 200, {"Content-Type": "application/rss+xml; charset=utf-8"}, self.text("feeds", name + ".xml").encode("utf-8")

    def page(self, req, name):
        if not re.match(r"^[\w-]+$", name):
            raise HttpError(404, "no page")
        html = self.text("pages", name + ".html").replace("{appId}", self.q(req, "appId", ""))
        return 200, {"Content-Type": "text/html; charset=utf-8"}, html.encode("utf-8")


class LiveStream:
    """A live tone as endless MP3 frames, paced to real time. With "Icy-MetaData: 1" the response
    announces icy-metaint and, after every icy-metaint audio bytes, carries a metadata block whose
    StreamTitle follows the spec's titles, changing every titleSeconds."""

    def __init__(self, spec):
        self.spec = spec

    def title_at(self, now):
        titles = self.spec["titles"]
        return titles[int(now // self.spec.get("titleSeconds", 20)) % len(titles)]

    def serve(self, handler):
        metaint = self.spec.get("metaint", 8000)
        icy = handler.headers.get("Icy-MetaData") == "1"
        handler.send_response(200)
        handler.send_header("Content-Type", "audio/mpeg")
        handler.send_header("Cache-Control", "no-cache")
        handler.send_header("icy-name", self.spec.get("name", "live"))
        handler.send_header("icy-br", "64")
        if icy:
            handler.send_header("icy-metaint", str(metaint))
        handler.end_headers()
        if handler.command == "HEAD":
            return
        out = handler.wfile
        line = mp3_line(self.spec["frequency"])
        start = time.time()
        frames = 0
        until_meta = metaint
        try:
            while True:
                # Up to two seconds ahead of the clock, so players fill their buffer at once.
                ahead = frames / MP3_FRAMES_PER_SECOND - (time.time() - start)
                if ahead > 2.0:
                    time.sleep(ahead - 2.0)
                audio = b"".join(mp3_frame(line, 2 * (frames + i)) for i in range(4))
                frames += 4
                while audio:
                    if not icy:
                        out.write(audio)
                        break
                    piece, audio = audio[:until_meta], audio[until_meta:]
                    out.write(piece)
                    until_meta -= len(piece)
                    if until_meta == 0:
                        text = ("StreamTitle='%s';" % self.title_at(time.time()).replace("'", "\u2019")).encode("utf-8")
                        blocks = (len(text) + 15) // 16
                        out.write(bytes([blocks]) + text.ljust(blocks * 16, b"\0"))
                        until_meta = metaint
                out.flush()
        except (BrokenPipeError, ConnectionResetError, ConnectionAbortedError):
            pass


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    server_version = "BackendStandIn/1.0"

    def log_message(self, fmt, *args):
        if not self.server.quiet:
            sys.stderr.write("%s %s\n" % (self.log_date_time_string(), fmt % args))

    def handle_any(self):
        backend = self.server.backend
        parts = urlsplit(self.path)
        self.query = parse_qs(parts.query)
        length = int(self.headers.get("Content-Length") or 0)
        self.body = self.rfile.read(length) if length else b""
        path = re.sub(r"/{2,}", "/", parts.path)
        try:
            for methods, pattern, handler in backend.routes:
                match = pattern.match(path)
                if match and (self.command in methods or (self.command == "HEAD" and "GET" in methods)):
                    request = Request(self, path)
                    result = handler(request, **match.groupdict())
                    break
            else:
                allowed = any(p.match(path) for m, p, h in backend.routes)
                raise HttpError(405 if allowed else 404, ("method not allowed: " if allowed else "no route: ") + path)
        except HttpError as e:
            return self.reply(e.status, {"Content-Type": "application/json"}, json.dumps({"error": e.message}).encode("utf-8"))
        except (ValueError, KeyError) as e:
            return self.reply(400, {"Content-Type": "application/json"}, json.dumps({"error": "bad request: %s" % e}).encode("utf-8"))
        if isinstance(result, LiveStream):
            self.close_connection = True
            return result.serve(self)
        if isinstance(result, tuple) and len(result) == 3:
            return self.reply(*result)
        status = 200
        if isinstance(result, tuple):
            status, result = result
        if result is None:
            return self.reply(204 if status == 200 else status, {}, b"")
        return self.reply(status, {"Content-Type": "application/json; charset=utf-8"}, json.dumps(result).encode("utf-8"))

    def reply(self, status, headers, body):
        total = len(body)
        start, end = 0, total - 1
        range_header = self.headers.get("Range")
        if status == 200 and range_header and headers.get("Content-Type", "").startswith("audio/"):
            match = re.match(r"bytes=(\d*)-(\d*)$", range_header.strip())
            if match and (match.group(1) or match.group(2)):
                if match.group(1):
                    start = int(match.group(1))
                    end = min(int(match.group(2)), total - 1) if match.group(2) else total - 1
                else:
                    start = max(0, total - int(match.group(2)))
                if start >= total:
                    return self.reply(416, {"Content-Range": "bytes */%d" % total}, b"")
                status = 206
                headers = dict(headers, **{"Content-Range": "bytes %d-%d/%d" % (start, end, total)})
                body = body[start:end + 1]
        self.send_response(status)
        for key, value in headers.items():
            self.send_header(key, value)
        if headers.get("Content-Type", "").startswith("audio/"):
            self.send_header("Accept-Ranges", "bytes")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(body)

    do_GET = do_POST = do_DELETE = do_HEAD = do_PUT = handle_any


class Request:
    def __init__(self, handler, path):
        self.headers = handler.headers
        self.query = handler.query
        self.body = handler.body
        self.path = path


def make_server(port=8080, data_dir=None, state_file=None, host="127.0.0.1", quiet=False):
    """A ready server (not yet serving); port 0 picks a free port."""
    server = ThreadingHTTPServer((host, port), Handler)
    server.daemon_threads = True
    server.quiet = quiet
    server.backend = Backend(os.path.abspath(data_dir or os.path.join(HERE, "data")), State(state_file))
    server.backend.base = "http://%s:%d" % (host, server.server_address[1])
    return server


def main():
    parser = argparse.ArgumentParser(description="Stand-in for the player app's backend")
    parser.add_argument("--port", type=int, default=8080, help="port to listen on (default 8080)")
    parser.add_argument("--host", default="127.0.0.1", help="address to listen on (default 127.0.0.1)")
    parser.add_argument("--data", default=os.path.join(HERE, "data"), help="data folder (default: data/ beside this file)")
    parser.add_argument("--state", default=None, help="JSON file keeping what the app sent across restarts")
    parser.add_argument("--quiet", action="store_true", help="do not log requests")
    args = parser.parse_args()
    server = make_server(args.port, args.data, args.state, args.host, args.quiet)
    sys.stderr.write("backend stand-in on %s (data %s)\n" % (server.backend.base, server.backend.data_dir))
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
