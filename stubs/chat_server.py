#!/usr/bin/env python3
"""
Stand-in for the online chat services the assistant talks to, for local runs and tests.

It is not a language model: every reply is worked out from the request it got. It repeats the
user's question, says what the system prompt (the app's data summary) reports about open tasks,
and names the model it was asked for. Two wire formats are served on 127.0.0.1:

  POST .../chat/completions or .../openai   OpenAI-style chat completions (PollinationsEngine:
                                            Pollinations, Groq, custom). Authorization is optional.
  POST .../models/<model>:generateContent?key=K   Gemini REST (GeminiEngine). No key -> 403.

Usage: python3 stubs/chat_server.py PORT   (PORT 0 picks a free port; the port is printed)
Standard library only.
"""
import json
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, unquote, urlsplit


def answer(question, summary, model):
    """The reply text: the question echoed, the open-task part of the summary, the model name."""
    tasks, lines = None, (summary or "").splitlines()
    for i, line in enumerate(lines):
        if "مهام مفتوحة" in line:
            titles = []
            for nxt in lines[i + 1:]:
                if not nxt.strip().startswith("•"):
                    break
                titles.append(nxt.strip().lstrip("•").strip())
            tasks = line.split(":", 1)[-1].strip() + (" (" + "، ".join(titles) + ")" if titles else "")
    if tasks is None:
        about = "الملخص مفيهوش مهام مفتوحة." if summary else "مفيش ملخص اتبعت معايا."
    else:
        about = "الملخص بيقول إن المهام المفتوحة: " + tasks + "."
    return "سألتني: «" + (question or "").strip() + "». " + about + " [" + model + "]"


class Handler(BaseHTTPRequestHandler):
    def send_json(self, code, obj):
        data = json.dumps(obj, ensure_ascii=False).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        self.send_json(405, {"error": {"message": "Method not allowed, use POST", "code": 405}})

    def do_POST(self):
        url = urlsplit(self.path)
        try:
            body = json.loads(self.rfile.read(int(self.headers.get("Content-Length") or 0)) or b"{}")
        except ValueError:
            return self.send_json(400, {"error": {"message": "Invalid JSON payload", "code": 400}})
        if url.path.endswith(":generateContent") and "/models/" in url.path:
            return self.gemini(unquote(url.path.rsplit("/models/", 1)[1][:-len(":generateContent")]),
                               parse_qs(url.query).get("key", [""])[0], body)
        if url.path.endswith("/chat/completions") or url.path.rstrip("/").endswith("/openai"):
            return self.chat(body)
        self.send_json(404, {"error": {"message": "Not found: " + url.path, "code": 404}})

    def chat(self, body):
        msgs = body.get("messages")
        if not isinstance(msgs, list) or not msgs:
            return self.send_json(400, {"error": {"message": "'messages' must be a non-empty array"}})
        model = body.get("model") or "default"
        system = "\n".join(m.get("content", "") for m in msgs if m.get("role") == "system")
        users = [m.get("content", "") for m in msgs if m.get("role") == "user"]
        text = answer(users[-1] if users else "", system, model)
        self.send_json(200, {"id": "chatcmpl-stub", "object": "chat.completion", "model": model,
                             "choices": [{"index": 0, "finish_reason": "stop",
                                          "message": {"role": "assistant", "content": text}}]})

    def gemini(self, model, key, body):
        if not key.strip():
            return self.send_json(403, {"error": {"code": 403, "status": "PERMISSION_DENIED",
                                                  "message": "Method doesn't allow unregistered callers."}})
        contents = body.get("contents")
        if not isinstance(contents, list) or not contents:
            return self.send_json(400, {"error": {"code": 400, "status": "INVALID_ARGUMENT",
                                                  "message": "* contents: must not be empty"}})
        texts = lambda c: "".join(p.get("text", "") for p in (c or {}).get("parts", []))
        users = [c for c in contents if c.get("role", "user") == "user"]
        text = answer(texts(users[-1]) if users else "", texts(body.get("systemInstruction")), model)
        self.send_json(200, {"candidates": [{"index": 0, "finishReason": "STOP",
                                             "content": {"role": "model", "parts": [{"text": text}]}}],
                             "modelVersion": model})


if __name__ == "__main__":
    if len(sys.argv) != 2 or not sys.argv[1].isdigit():
        sys.exit("usage: python3 stubs/chat_server.py PORT")
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1])), Handler)
    print("chat stand-in listening on 127.0.0.1:%d" % server.server_address[1], flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass
