#!/usr/bin/env python3
"""Stand-in for the app's web service, which can't be had here.

Answers the endpoints that the app posts to, computed from a plain data file: webservice.json
beside this file, or the path given as the first argument. Listens where the app's
webservice_url points and checks the app's user name and password with basic auth.
Usage: python3 stubs/webservice.py [data.json]
"""
import base64
import json
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from pathlib import Path

HOST, PORT = "127.0.0.1", 8089
USERNAME, PASSWORD = "movieapp", "movieapp-secret"  # the app's R.string.username and password
GROUPS = ["Director", "Producer", "Casting", "Writer", "Screenplay", "Story", "Music",
          "Cinematography", "Editor", "Production", "Distributor"]
MOVIE_FIELDS = ["title", "title_en", "plot", "release_year", "release_date", "running_time",
                "budget", "box_office", "genres"]
PERSON_FIELDS = ["name", "name_en", "birth_name", "occupation", "dob", "dod", "place_of_birth",
                 "wiki_id", "fb_id", "twitter_id"]
PAGE_SIZE = 12
HERE = Path(__file__).resolve().parent

data = json.loads(Path(sys.argv[1] if len(sys.argv) > 1 else HERE / "webservice.json").read_text("utf-8"))
movies = {m["id"]: m for m in data["movies"]}
people = {p["id"]: p for p in data["people"]}
credits = data.get("credits", [])
videos = data.get("videos", [])


def text(value):
    return None if value is None else str(value)


def image(name, present):
    """The address of the placeholder image when the data says the item has one, else null."""
    return f"http://{HOST}:{PORT}/images/{name}.png" if present else None


def poster(m):
    return image(f"movie-{m['id']}-poster", m.get("poster"))


def photo(p):
    return image(f"person-{p['id']}", p.get("image"))


def movie_brief(m):
    return {"id": text(m["id"]), "title": m.get("title"), "poster": poster(m),
            "release_year": text(m.get("release_year"))}


def credit(c):
    p = people[c["person"]]
    return {"id": text(p["id"]), "name": p.get("name"), "role": c.get("role"), "image": photo(p)}


def credited_movies(person_id):
    return [movies[i] for i in dict.fromkeys(c["movie"] for c in credits if c["person"] == person_id)]


def one_page(items, page):
    start = (int(page) - 1) * PAGE_SIZE
    return {"movies": [movie_brief(m) for m in items[start:start + PAGE_SIZE]],
            "Pagination": {"total_pages": str(-(-len(items) // PAGE_SIZE))}}


def movie_single(body):
    m = movies[int(body["movie_id"])]
    mine = [c for c in credits if c["movie"] == m["id"]]
    team = {c["person"] for c in mine}
    related = dict.fromkeys(c["movie"] for c in credits if c["person"] in team and c["movie"] != m["id"])
    movie = {k: text(m.get(k)) for k in MOVIE_FIELDS}
    movie.update(id=text(m["id"]), poster=poster(m), cover_image=image(f"movie-{m['id']}-cover", m.get("cover_image")))
    return {"movie": movie,
            "videos": [{"youtube_id": v["youtube_id"], "title": v.get("title"), "image": image(f"video-{v['youtube_id']}", v.get("image"))}
                       for v in videos if v["movie"] == m["id"]],
            "casting": [credit(c) for c in mine if c["group"] == "Casting"],
            "crew": [credit(c) for c in mine if c["group"] != "Casting"],
            "related_movies": [movie_brief(movies[i]) for i in related]}


def movie_crew(body):
    mine = [c for c in credits if c["movie"] == int(body["movie_id"])]
    return {"cast_and_crew": [{g: [credit(c) for c in mine if c["group"] == g] for g in GROUPS}]}


def movie_list(body):
    return one_page([m for m in movies.values() if text(m.get("release_year")) == text(body["year"])], body.get("page", 1))


def release_years(body):
    years = {text(m["release_year"]) for m in movies.values() if m.get("release_year") is not None}
    return {"years": [{"year": y} for y in sorted(years, reverse=True)]}


def today_in_history(body):
    month, day = (int(part) for part in body["month_date"].split("-"))

    def on_day(date):
        return date is not None and int(date[5:7]) == month and int(date[8:10]) == day

    return {"movies": [movie_brief(m) for m in movies.values() if on_day(m.get("release_date"))],
            "crew_birth": [{"id": text(p["id"]), "name": p.get("name"), "dob": p["dob"], "image": photo(p)}
                           for p in people.values() if on_day(p.get("dob"))],
            "crew_death": [{"id": text(p["id"]), "name": p.get("name"), "dod": p["dod"], "image": photo(p)}
                           for p in people.values() if on_day(p.get("dod"))]}


def crew_single(body):
    p = people[int(body["crew_id"])]
    details = {k: text(p.get(k)) for k in PERSON_FIELDS}
    details.update(id=text(p["id"]), image=photo(p))
    return {"crew_details": [details], "movies": [movie_brief(m) for m in credited_movies(p["id"])]}


def crew_movies(body):
    return one_page(credited_movies(int(body["crew_id"])), body.get("page", 1))


ENDPOINTS = {"/movie/single": movie_single, "/movie/crew": movie_crew, "/movie/list": movie_list,
             "/movie/release_year": release_years, "/movie/today_in_history": today_in_history,
             "/crew/single": crew_single, "/crew/movies": crew_movies}
AUTHORIZATION = "Basic " + base64.b64encode(f"{USERNAME}:{PASSWORD}".encode()).decode()


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def send(self, status, payload, content_type="application/json; charset=utf-8", headers=()):
        self.send_response(status)
        for name, value in headers:
            self.send_header(name, value)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(payload)))
        self.end_headers()
        self.wfile.write(payload)

    def do_GET(self):
        if self.path.startswith("/images/"):
            self.send(200, (HERE / "placeholder.png").read_bytes(), "image/png")
        else:
            self.send(404, b"{}")

    def read_body(self):
        if self.headers.get("Transfer-Encoding", "").lower() != "chunked":
            return self.rfile.read(int(self.headers.get("Content-Length", 0)))
        body = b""
        while True:
            size = int(self.rfile.readline().split(b";")[0], 16)
            if size == 0:
                while self.rfile.readline().strip():
                    pass
                return body
            body += self.rfile.read(size)
            self.rfile.readline()

    def do_POST(self):
        body = self.read_body()
        if self.headers.get("Authorization") != AUTHORIZATION:
            self.send(401, b"{}", headers=[("WWW-Authenticate", 'Basic realm="webservice"')])
        elif self.path not in ENDPOINTS:
            self.send(404, b"{}")
        else:
            try:
                answer = ENDPOINTS[self.path](json.loads(body or b"{}"))
            except (KeyError, ValueError) as e:
                self.send(404 if isinstance(e, KeyError) else 400, b"{}")
            else:
                self.send(200, json.dumps(answer).encode("utf-8"))


if __name__ == "__main__":
    print(f"Web service stand-in on http://{HOST}:{PORT}/", flush=True)
    ThreadingHTTPServer((HOST, PORT), Handler).serve_forever()
