"""Rules of the backend stand-in, checked over HTTP against a server started in this process on a
free port, with a small data folder of the tests' own."""

import http.client
import json
import os
import shutil
import sys
import tempfile
import threading
import unittest

sys.path.insert(0, os.path.join(os.path.dirname(os.path.abspath(__file__)), ".."))
import server  # noqa: E402

DATA = {
    "applications/t.json": {"name": "T", "defaultStationId": "a", "stations": ["a"],
                            "localizations": [{"id": "en", "name": "English"}]},
    "stations/a/station.json": {"id": "a", "name": "A", "chatTopic": "topic-a"},
    "stations/a/channels.json": [{"id": "c", "name": "C", "premiumContent": False, "streams": [
        {"id": "free", "url": "{base}/audio/live/open", "type": "MP3", "live": True, "needsAuth": False},
        {"id": "locked", "url": "{base}/audio/live/closed", "type": "MP3", "live": True, "needsAuth": True}]}],
    "stations/a/chat.json": {"id": "topic-a", "name": "Chat A", "comments": [
        {"id": 7, "comment": "first", "date": "2026-01-01T00:00:00.000Z", "user": {"code": "x", "name": "X"}}]},
    "media.json": {"live": {
        "open": {"frequency": 440, "metaint": 500, "titleSeconds": 60, "titles": ["One - Song"]},
        "closed": {"frequency": 440, "metaint": 500, "titles": ["Two - Song"]}}, "files": {}},
}


class ServerTest(unittest.TestCase):

    @classmethod
    def setUpClass(cls):
        cls.data = tempfile.mkdtemp()
        for name, content in DATA.items():
            path = os.path.join(cls.data, name)
            os.makedirs(os.path.dirname(path), exist_ok=True)
            with open(path, "w") as f:
                json.dump(content, f)
        cls.httpd = server.make_server(0, cls.data, quiet=True)
        cls.port = cls.httpd.server_address[1]
        threading.Thread(target=cls.httpd.serve_forever, daemon=True).start()

    @classmethod
    def tearDownClass(cls):
        cls.httpd.shutdown()
        cls.httpd.server_close()
        shutil.rmtree(cls.data)

    def call(self, method, path, body=None, headers=None):
        connection = http.client.HTTPConnection("127.0.0.1", self.port, timeout=10)
        connection.request(method, path, json.dumps(body) if body is not None else None,
                           dict({"Content-Type": "application/json"}, **(headers or {})))
        response = connection.getresponse()
        data = response.read()
        connection.close()
        return response.status, json.loads(data) if data else None

    def test_registration_then_profile_update_reads_back(self):
        status, user = self.call("POST", "/auth/register/anonymous?advertisingIdentifier=gaid-1")
        self.assertEqual(200, status)
        uid = user["id"]
        self.call("POST", "/auth/profile", {"id": uid, "phoneCarrier": "310260", "referrer": "utm_source=share"})
        # The app leaves null fields out: a later update keeps what it does not resend.
        status, updated = self.call("POST", "/auth/profile", {"id": uid, "purchaseReceiptId": "order-1"})
        self.assertEqual("310260", updated["phoneCarrier"])
        status, profile = self.call("GET", "/auth/profile", headers={"Accept-User": uid})
        self.assertEqual({"id": uid, "advertisingIdentifier": "gaid-1", "phoneCarrier": "310260",
                          "referrer": "utm_source=share", "purchaseReceiptId": "order-1"}, profile)
        self.assertNotEqual(uid, self.call("POST", "/auth/register/anonymous")[1]["id"])

    def test_needs_auth_stream_answers_only_with_its_token(self):
        self.assertEqual(403, self.call("HEAD", "/audio/live/closed")[0])
        status, token = self.call("POST", "/auth/streams/free")
        self.assertEqual(403, self.call("HEAD", "/audio/live/closed?%s=%s" % (token["name"], token["value"]))[0])
        status, token = self.call("POST", "/auth/streams/locked")
        self.assertEqual("QUERY", token["type"])
        self.assertEqual(200, self.call("HEAD", "/audio/live/closed?%s=%s" % (token["name"], token["value"]))[0])
        self.assertEqual(200, self.call("HEAD", "/audio/live/open")[0])
        self.assertEqual(404, self.call("POST", "/auth/streams/nothing")[0])

    def test_icy_stream_interleaves_metadata_at_the_announced_interval(self):
        connection = http.client.HTTPConnection("127.0.0.1", self.port, timeout=10)
        connection.request("GET", "/audio/live/open", headers={"Icy-MetaData": "1"})
        response = connection.getresponse()
        metaint = int(response.getheader("icy-metaint"))
        audio = response.read(metaint)
        self.assertEqual(b"\xff\xfb", audio[:2])  # an MPEG audio frame
        for _ in range(2):
            length = response.read(1)[0] * 16
            self.assertEqual(b"StreamTitle='One - Song';", response.read(length).rstrip(b"\0"))
            self.assertEqual(metaint, len(response.read(metaint)))
        connection.close()
        # Without the request header the stream is audio only.
        connection = http.client.HTTPConnection("127.0.0.1", self.port, timeout=10)
        connection.request("GET", "/audio/live/open")
        response = connection.getresponse()
        self.assertIsNone(response.getheader("icy-metaint"))
        self.assertNotIn(b"StreamTitle", response.read(3 * 500))
        connection.close()

    def test_posted_chat_comment_comes_back_in_the_topic_list(self):
        status, posted = self.call("POST", "/chat/topics/topic-a/comments",
                                   {"id": 0, "comment": "hello", "user": {"code": "fb-1", "name": "Ann"}})
        self.assertEqual(200, status)
        self.assertEqual(8, posted["id"])
        status, comments = self.call("GET", "/chat/topics/topic-a/comments")
        self.assertEqual(["first", "hello"], [c["comment"] for c in comments])
        self.assertEqual(posted, comments[-1])
        self.assertEqual(400, self.call("POST", "/chat/topics/topic-a/comments", {"comment": " "})[0])
        self.assertEqual(404, self.call("POST", "/chat/topics/other/comments", {"comment": "x"})[0])


if __name__ == "__main__":
    unittest.main()
