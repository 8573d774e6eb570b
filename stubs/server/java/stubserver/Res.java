package stubserver;

import java.nio.charset.StandardCharsets;

/** Stand-in server: one answer, always sent with its length. */
final class Res {
	final int status;
	final String type;
	final byte[] body;

	Res(int status, String type, byte[] body) {
		this.status = status;
		this.type = type;
		this.body = body;
	}

	static Res json(Object o) {
		return text(Json.write(o), "application/json; charset=utf-8");
	}

	static Res text(String s) {
		return text(s, "text/plain; charset=utf-8");
	}

	static Res html(String title, String text) {
		return text("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h1>"
				+ title + "</h1><p>" + text + "</p></body></html>", "text/html; charset=utf-8");
	}

	static Res text(String s, String type) {
		return new Res(200, type, s.getBytes(StandardCharsets.UTF_8));
	}

	static Res bytes(String type, byte[] b) {
		return new Res(200, type, b);
	}

	static Res status(int code, String msg) {
		return new Res(code, "text/plain; charset=utf-8", msg.getBytes(StandardCharsets.UTF_8));
	}
}
