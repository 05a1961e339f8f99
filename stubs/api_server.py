#!/usr/bin/env python3
"""Stand-in for the course platform's API server: answers UdemyAPIClient's calls on localhost:8733
from the users and courses in data.json, and records each lecture marked complete by printing it."""
import hashlib
import json
import os
import re
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

DATA = json.load(open(os.path.join(os.path.dirname(__file__), 'data.json')))
COURSES = {course['id']: course for course in DATA['courses']}
FRAUD = {user['id'] for user in DATA['users'] if user['fraud']}


class Handler(BaseHTTPRequestHandler):
    def answer(self, status, body):
        data = json.dumps(body).encode()
        self.send_response(status)
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        user = next((u for u in DATA['users'] if 'Bearer ' + u['token'] == self.headers['Authorization']), None)
        url = urlsplit(self.path)
        query = parse_qs(url.query)
        found = re.fullmatch(r'/(users|courses|users/me/lectures)/(\d+)(/fraud|/completed)?', url.path)
        key = (found[1] + (found[3] or '')) if found else url.path
        number = int(found[2]) if found else None
        if user is None:
            self.answer(405, 'not authorized')
        elif key == '/users/me':
            self.answer(200, {'id': user['id'], 'email': user['email']})
        elif key == '/users/me/uservoice-sso':
            self.answer(200, hashlib.sha256(f"{user['id']}:{user['email']}".encode()).hexdigest())
        elif key == '/users/me/courses':
            courses = [{'id': i} for i in user['courses']]
            size = int(query.get('page_size', [len(courses)])[0])
            self.answer(200, {'courses': courses[:size], 'pagination': {'total': len(courses)}})
        elif key == 'users/fraud' and number in FRAUD:
            self.answer(200, {'id': number})
        elif key == 'courses' and number in COURSES:
            self.answer(200, COURSES[number])
        elif key == 'users/me/lectures/completed':
            print('user', user['id'], 'lecture', number, 'completed', query['completed'][0], flush=True)
            self.answer(200, {})
        else:
            self.answer(404, 'not found')

    do_POST = do_GET


server = ThreadingHTTPServer(('localhost', 8733), Handler)
print('listening on localhost:8733', flush=True)
server.serve_forever()
