/*
 * Serves every path from one HttpHandler on the loopback address; port 0 picks a free port, and
 * getPort reports the port in use. Requests under /sync/ are decoded by Reader, dispatched by page
 * name in answer and encoded by Writer while the server's lock is held, so the in-memory maps
 * change one request at a time. A path it doesn't know is answered with 404, and a body cut short
 * with 500. One counter, sequence, stamps every change to a note, template or calendar page, and
 * the list pages return what is newer than the client's stamp or named by it. Attachment and
 * template file bytes are kept in blobs under random hex keys, which download.jsp serves; a key
 * made by gexport.jsp makes the same page show the note as HTML. Nothing is kept once the process
 * ends.
 */
package com.selrara.syncstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A stand-in for the maker's sync server, which can't be had: written from the requests the app's
 * own sync client sends (sync/, transfer/, dialog/AccountLoginDialog, dialog/UrlDialog) and the
 * answers it parses. One account, kept in memory: notes with text, draft, attachments and times,
 * the user.jsp sections (settings, shortcuts, symbols, gestures, categories, date groups),
 * templates and calendar pages. Sign-in is not rebuilt: login.jsp accepts the one account and
 * password given at start, refuses others with 999 and answers the account as unpaid (level 0, no
 * premium or trial flag). Quotas are the plain numbers given at start.
 * A reply is byte 0, the status as a big-endian short, then the payload; a request starts with
 * byte 0, S1 account, S1 token (S1 = u8 length + UTF-8, S2 = I2 length, S4 = I4 length).
 * Start: java com.selrara.syncstub.SyncStubServer PORT ACCOUNT PASSWORD [NOTE_KB SPACE_KB FILES TEMPLATES SYNC_MS]
 */
public final class SyncStubServer implements HttpHandler {
	private static final class Note {
		long timestamp, syncTime, serverTime, textTime, attachTime, created;
		boolean deleted, archived, rtl, bold, encrypted, complete;
		int mode;
		String id, title, folder, pageKey, text, draft, exportKey;
		byte[] style, metadata;
		final LinkedHashMap<String, String> files = new LinkedHashMap<String, String>();
	}

	private static final class Item {
		long timestamp, version, revision;
		boolean deleted;
		int flags;
		String name;
		byte[] header, content;
		final LinkedHashMap<String, String> files = new LinkedHashMap<String, String>();
		final HashMap<String, String> hashes = new HashMap<String, String>();
	}

	/** One user.jsp section: the stamp of its last upload and its bytes as they are answered. */
	private static final class Section {
		long stamp;
		byte[] data;
	}

	private final HttpServer http;
	private final String account, password;
	private final int noteQuota, spaceQuota, fileQuota, templateQuota, syncInterval;
	private final SecureRandom random = new SecureRandom();
	private final HashSet<String> tokens = new HashSet<String>();
	private final LinkedHashMap<String, Note> notes = new LinkedHashMap<String, Note>();
	private final LinkedHashMap<String, Item> templates = new LinkedHashMap<String, Item>();
	private final LinkedHashMap<String, Item> pages = new LinkedHashMap<String, Item>();
	private final HashMap<String, byte[]> blobs = new HashMap<String, byte[]>();
	private final HashMap<String, Note> exports = new HashMap<String, Note>();
	private final Section[] sections = new Section[9];
	private long sequence;

	public SyncStubServer(int port, String account, String password, int noteQuota, int spaceQuota, int fileQuota, int templateQuota, int syncInterval) throws IOException {
		this.account = account;
		this.password = password;
		this.noteQuota = noteQuota;
		this.spaceQuota = spaceQuota;
		this.fileQuota = fileQuota;
		this.templateQuota = templateQuota;
		this.syncInterval = syncInterval;
		for (int i = 0; i < sections.length; i++)
			sections[i] = new Section();
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this);
		http.start();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	public static void main(String[] args) throws IOException {
		if (args.length < 3) {
			System.err.println("usage: SyncStubServer PORT ACCOUNT PASSWORD [NOTE_KB SPACE_KB FILES TEMPLATES SYNC_MS]");
			System.exit(2);
		}
		int[] q = {51200, 51200, 1000, 100, 0};
		for (int i = 3; i < args.length && i < 8; i++)
			q[i - 3] = Integer.parseInt(args[i]);
		SyncStubServer server = new SyncStubServer(Integer.parseInt(args[0]), args[1], args[2], q[0], q[1], q[2], q[3], q[4]);
		System.out.println("sync stand-in on 127.0.0.1:" + server.getPort());
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			String path = exchange.getRequestURI().getPath();
			String host = "http://" + exchange.getRequestHeaders().getFirst("Host");
			byte[] body = readAll(exchange.getRequestBody());
			if (path.equals("/fc/download.jsp")) {
				download(exchange, exchange.getRequestURI().getQuery());
				return;
			}
			if (path.equals("/sync/tplfile.jsp")) {
				String type = exchange.getRequestHeaders().getFirst("Content-Type");
				send(exchange, 200, "application/octet-stream", multipart(body, type));
				return;
			}
			byte[] reply = null;
			if (path.startsWith("/sync/"))
				synchronized (this) {
					reply = answer(path.substring(6), new Reader(body), host);
				}
			if (reply == null)
				send(exchange, 404, "text/plain", new byte[0]);
			else
				send(exchange, 200, "application/octet-stream", reply);
		}
		catch (RuntimeException e) {
			send(exchange, 500, "text/plain", new byte[0]);
		}
	}

	private byte[] answer(String page, Reader in, String host) {
		in.u8();
		if (page.equals("login.jsp")) {
			String user = in.s1(), pw = in.s1();
			if (!account.equals(user) || !password.equals(pw))
				return new Writer(999).bytes();
			String token = newKey();
			tokens.add(token);
			Writer out = new Writer(0);
			out.s1(account).u8(0).i4(noteQuota).i4(spaceQuota).i4(syncInterval).i4(fileQuota).i4(templateQuota).u8(0).s1(token);
			return out.bytes();
		}
		String user = in.s1(), token = in.s1();
		if (!account.equals(user) || !tokens.contains(token))
			return new Writer(999).bytes();
		Writer out = new Writer(0);
		if (page.equals("user.jsp"))
			user(in, out, token);
		else if (page.equals("lp.jsp"))
			listNotes(in, out);
		else if (page.equals("up.jsp"))
			uploadNote(in);
		else if (page.equals("dp.jsp"))
			return downloadNote(in);
		else if (page.equals("ua.jsp"))
			return uploadAttachment(in);
		else if (page.equals("ra.jsp") || page.equals("sat.jsp"))
			attachmentList(in, out, page.equals("sat.jsp"));
		else if (page.equals("rp.jsp")) {
			Note note = notes.get(in.s1());
			if (note != null)
				deleteNote(note);
		}
		else if (page.equals("ltpl.jsp") || page.equals("lcal.jsp"))
			listItems(page.equals("ltpl.jsp") ? templates : pages, in, out);
		else if (page.equals("rtpl.jsp") || page.equals("rcal.jsp")) {
			Item item = (page.equals("rtpl.jsp") ? templates : pages).get(in.s1());
			if (item != null) {
				item.deleted = true;
				item.content = null;
				dropFiles(item.files);
				item.timestamp = ++sequence;
			}
		}
		else if (page.equals("utpl.jsp"))
			return uploadTemplate(in, host);
		else if (page.equals("dtpl.jsp"))
			return downloadTemplate(in);
		else if (page.equals("ucal.jsp")) {
			String name = in.s1();
			Item item = pages.get(name);
			if (item == null)
				pages.put(name, item = new Item());
			in.i8();
			in.i8();
			item.content = in.bytes(in.i4());
			item.deleted = false;
			item.version = item.timestamp = ++sequence;
			out.i8(item.version);
		}
		else if (page.equals("dcal.jsp")) {
			Item item = pages.get(in.s1());
			if (item == null || item.deleted)
				return new Writer(5).bytes();
			out.i8(item.version).i4(item.content.length).raw(item.content);
		}
		else if (page.equals("gexport.jsp")) {
			Note note = notes.get(in.s1());
			if (note == null || note.deleted)
				return new Writer(5).bytes();
			if (note.exportKey == null) {
				note.exportKey = newKey();
				exports.put(note.exportKey, note);
			}
			int used = usedKb();
			out = new Writer(used > spaceQuota ? 998 : 0);
			out.s1(host + "/fc/download.jsp?bkp=" + note.exportKey + "&name=1").i4(spaceQuota).i4(used);
		}
		else if (page.equals("grpage.jsp"))
			out.i4(spaceQuota).i4(usedKb());
		else
			return null;
		return out.bytes();
	}

	// user.jsp sections, in the order of the request's and the reply's flag bits
	private static final int SETTINGS = 0, SHORTCUTS = 1, SYMBOLS = 2, GESTURES = 3, PRIMARY = 4, ITEMS = 5, SECONDARY = 7, TAGS_A = 6, TAGS_B = 8;

	private void user(Reader in, Writer out, String token) {
		int changed = in.u8(), changed2 = in.u8();
		long[] stamps = new long[9];
		boolean[] sent = new boolean[9];
		for (int i = 0; i < 8; i++)
			sent[i] = i != 6 && (changed & (1 << i)) != 0;
		sent[TAGS_A] = (changed2 & 1) != 0;
		sent[TAGS_B] = (changed2 & 2) != 0;
		stamps[SETTINGS] = in.i8();
		if (sent[SETTINGS]) {
			int start = in.pos;
			in.s1();
			in.bytes(20);
			store(SETTINGS, stamps[SETTINGS], in.slice(start));
		}
		int[] order = {SHORTCUTS, SYMBOLS};
		for (int i : order) {
			stamps[i] = in.i8();
			if (sent[i])
				store(i, stamps[i], new Writer(-1).s4(in.s2()).bytes());
		}
		int[] blocks = {PRIMARY, SECONDARY};
		for (int i : blocks) {
			stamps[i] = in.i8();
			if (sent[i])
				store(i, stamps[i], in.bytes(in.i4()));
		}
		stamps[GESTURES] = in.i8();
		if (sent[GESTURES]) {
			int start = in.pos;
			in.bytes(in.i4());
			store(GESTURES, stamps[GESTURES], in.slice(start));
		}
		in.i8(); // state stamp
		int[] lists = {ITEMS, TAGS_A, TAGS_B};
		for (int i : lists) {
			stamps[i] = in.i8();
			if (sent[i]) {
				in.i8();
				store(i, stamps[i], in.bytes(in.i4()));
			}
		}
		int flags = 0, flags2 = 0;
		boolean[] answer = new boolean[9];
		for (int i = 0; i < 9; i++)
			answer[i] = !sent[i] && sections[i].data != null && sections[i].stamp != stamps[i];
		for (int i = 0; i < 8; i++)
			if (i != 6 && answer[i])
				flags |= 1 << i;
		flags2 = (answer[TAGS_A] ? 1 : 0) | (answer[TAGS_B] ? 2 : 0);
		out.u8(1).i4((int) sequence).i4(0).i4(0).i4(0).i4(0).s1(token).u8(flags).u8(flags2);
		int[] replyOrder = {SETTINGS, SHORTCUTS, SYMBOLS, PRIMARY, SECONDARY, GESTURES, ITEMS, TAGS_A, TAGS_B};
		for (int i : replyOrder)
			if (answer[i])
				out.i8(sections[i].stamp).raw(sections[i].data);
	}

	private void store(int section, long stamp, byte[] data) {
		sections[section].stamp = stamp;
		sections[section].data = data;
	}

	private void listNotes(Reader in, Writer out) {
		int flags = in.u8();
		long since = (flags & 1) != 0 ? in.i8() : 0L;
		HashSet<String> named = new HashSet<String>();
		if ((flags & 4) != 0)
			for (int n = in.u16(); n > 0; n--)
				named.add(in.s1());
		for (int n = in.u16(); n > 0; n--)
			named.add(in.s1());
		List<Note> list = new ArrayList<Note>();
		for (Map.Entry<String, Note> entry : notes.entrySet())
			if (entry.getValue().timestamp > since || named.contains(entry.getKey()))
				list.add(entry.getValue());
		out.i2(list.size());
		for (Note note : list) {
			out.s1(note.id).i8(note.timestamp).u8((note.deleted ? 1 : 0) | (note.complete ? 4 : 0));
			if (!note.deleted) {
				fileList(out, note.files);
				out.i8(note.serverTime).i8(note.syncTime).i8(note.textTime).i8(note.attachTime);
			}
		}
	}

	private void uploadNote(Reader in) {
		String id = in.s1();
		Note note = notes.get(id);
		if (note == null) {
			notes.put(id, note = new Note());
			note.id = id;
		}
		in.i8(); // the server version the client replaces
		note.syncTime = in.i8();
		note.title = in.s2();
		note.folder = in.s2();
		note.created = in.i8();
		note.mode = in.i4();
		int start = in.pos;
		in.s1();
		in.bytes(6 + 2 + 4 + 1 + 4 + 2);
		in.s2();
		in.bytes(3);
		in.s2();
		note.style = in.slice(start);
		start = in.pos;
		for (int n = in.u16(); n > 0; n--)
			in.s2();
		note.metadata = in.slice(start);
		for (int n = in.u16(); n > 0; n--)
			blobs.remove(note.files.remove(in.s1()));
		int flags = in.u8();
		note.complete = (flags & 1) != 0;
		note.archived = (flags & 4) != 0;
		note.rtl = (flags & 8) != 0;
		note.bold = (flags & 0x10) != 0;
		note.encrypted = (flags & 0x80) != 0;
		note.pageKey = note.encrypted ? in.s2() : null;
		if ((flags & 0x20) != 0) {
			in.u8();
			note.textTime = in.i8();
			note.text = in.s4();
		}
		if ((flags & 0x40) != 0) {
			in.u8();
			note.attachTime = in.i8();
			note.draft = in.s4();
		}
		note.deleted = false;
		note.timestamp = ++sequence;
	}

	private byte[] downloadNote(Reader in) {
		Note note = notes.get(in.s1());
		if (note == null || note.deleted)
			return new Writer(5).bytes();
		in.i8();
		long textTime = in.i8(), attachTime = in.i8();
		boolean text = textTime == -1 || textTime != note.textTime, draft = attachTime == -1 || attachTime != note.attachTime;
		Writer out = new Writer(0);
		out.s2(note.title).s2(note.folder).i8(note.created).i4(note.mode).raw(note.style);
		out.u8(1 | (note.archived ? 2 : 0) | (note.rtl ? 4 : 0) | (note.bold ? 8 : 0) | (text ? 0x10 : 0) | (draft ? 0x20 : 0) | (note.encrypted ? 0x40 : 0));
		if (note.encrypted)
			out.s2(note.pageKey).raw(note.metadata);
		out.u8(note.complete ? 1 : 0);
		fileList(out, note.files);
		out.i8(note.syncTime).i8(note.serverTime).i8(note.textTime).i8(note.attachTime);
		if (text)
			out.s4(note.text);
		if (draft)
			out.s4(note.draft);
		return out.bytes();
	}

	private byte[] uploadAttachment(Reader in) {
		Note note = notes.get(in.s1());
		in.i8();
		in.i8();
		String name = in.s1();
		byte[] data = in.bytes(in.i4());
		if (note == null || note.deleted)
			return new Writer(5).bytes();
		if (usedKb() + data.length / 1024 > spaceQuota || (!note.files.containsKey(name) && blobs.size() >= fileQuota))
			return new Writer(998).bytes();
		String key = newKey();
		blobs.put(key, data);
		blobs.remove(note.files.put(name, key));
		note.serverTime = note.timestamp = ++sequence;
		Writer out = new Writer(0);
		out.u8(0).i4(usedKb()).i4(blobs.size()).i8(note.serverTime);
		return out.bytes();
	}

	/** ra.jsp drops the named attachments; sat.jsp keeps only the named ones and marks the note complete. */
	private void attachmentList(Reader in, Writer out, boolean keepList) {
		Note note = notes.get(in.s1());
		long syncTime = in.i8();
		if (!keepList)
			in.i8();
		HashSet<String> names = new HashSet<String>();
		for (int n = in.u16(); n > 0; n--)
			names.add(in.s1());
		if (note != null && !note.deleted && note.syncTime == syncTime) {
			boolean dropped = false;
			for (Iterator<Map.Entry<String, String>> i = note.files.entrySet().iterator(); i.hasNext();) {
				Map.Entry<String, String> entry = i.next();
				if (names.contains(entry.getKey()) != keepList) {
					dropped = true;
					blobs.remove(entry.getValue());
					i.remove();
				}
			}
			boolean complete = keepList ? note.files.keySet().containsAll(names) : note.complete;
			if (dropped || complete != note.complete) {
				note.complete = complete;
				note.timestamp = ++sequence;
				if (!keepList)
					note.serverTime = note.timestamp;
			}
		}
		if (!keepList)
			out.i8(note == null ? 0L : note.serverTime);
	}

	private void deleteNote(Note note) {
		note.deleted = true;
		note.text = note.draft = null;
		dropFiles(note.files);
		note.timestamp = ++sequence;
	}

	private void dropFiles(Map<String, String> files) {
		for (String key : files.values())
			blobs.remove(key);
		files.clear();
	}

	private void listItems(LinkedHashMap<String, Item> items, Reader in, Writer out) {
		long since = in.i8();
		HashSet<String> named = new HashSet<String>();
		for (int n = in.u16(); n > 0; n--)
			named.add(in.s1());
		for (int n = in.i4(); n > 0; n--)
			named.add(in.s1());
		List<String> list = new ArrayList<String>();
		for (Map.Entry<String, Item> entry : items.entrySet())
			if (entry.getValue().timestamp > since || named.contains(entry.getKey()))
				list.add(entry.getKey());
		out.i2(list.size());
		for (String name : list) {
			Item item = items.get(name);
			out.s1(name).i8(item.timestamp).u8(item.deleted ? 1 : 0);
			if (!item.deleted)
				out.i8(item.version);
		}
	}

	private byte[] uploadTemplate(Reader in, String host) {
		String name = in.s1();
		Item item = templates.get(name);
		if ((item == null || item.deleted) && liveTemplates() >= templateQuota)
			return new Writer(998).bytes();
		if (item == null)
			templates.put(name, item = new Item());
		in.i8();
		item.version = in.i8();
		item.revision = in.i8();
		item.flags = in.u8();
		item.name = in.s2();
		int start = in.pos;
		in.bytes(6 + 1 + 4 + 1 + 4 + 2);
		in.s2();
		in.bytes(2);
		in.s2();
		item.header = in.slice(start);
		item.deleted = false;
		item.timestamp = ++sequence;
		Writer out = new Writer(0);
		if ((item.flags & 1) == 0) {
			item.content = null;
			dropFiles(item.files);
			out.s1(null).u8(0).i4((int) sequence).i4((int) item.revision);
			return out.bytes();
		}
		in.s1(); // the id of the note in the template
		start = in.pos;
		in.bytes(8);
		in.s2();
		in.bytes(8 + 6 + 2 + 4 + 1 + 4 + 2);
		in.s2();
		in.bytes(3);
		in.s2();
		in.u8();
		in.s4();
		in.s4();
		item.content = in.slice(start);
		HashMap<String, String> wanted = new HashMap<String, String>();
		for (int n = in.u16(); n > 0; n--) {
			String file = in.s1();
			wanted.put(file, in.s1());
			in.i4();
		}
		List<String> kept = new ArrayList<String>();
		for (Iterator<Map.Entry<String, String>> i = item.files.entrySet().iterator(); i.hasNext();) {
			Map.Entry<String, String> entry = i.next();
			String hash = wanted.get(entry.getKey());
			if (hash != null && hash.equals(item.hashes.get(entry.getKey())))
				kept.add(entry.getKey());
			else {
				blobs.remove(entry.getValue());
				item.hashes.remove(entry.getKey());
				i.remove();
			}
		}
		if (wanted.isEmpty()) {
			out.s1(null).u8(0).i4((int) sequence).i4((int) item.revision);
			return out.bytes();
		}
		out.s1(host + "/sync/tplfile.jsp").i2(kept.size());
		for (String file : kept)
			out.s1(file);
		return out.bytes();
	}

	private byte[] downloadTemplate(Reader in) {
		Item item = templates.get(in.s1());
		if (item == null || item.deleted)
			return new Writer(5).bytes();
		Writer out = new Writer(0);
		out.i8(item.version).s2(item.name).u8(item.flags).raw(item.header);
		if ((item.flags & 1) != 0) {
			out.raw(item.content);
			fileList(out, item.files);
		}
		return out.bytes();
	}

	private int liveTemplates() {
		int count = 0;
		for (Item item : templates.values())
			if (!item.deleted)
				count++;
		return count;
	}

	/** The template attachment upload: fields u, tok, pid, tid, then one part "name|hash" a file. */
	private byte[] multipart(byte[] body, String type) {
		int at = type == null ? -1 : type.indexOf("boundary=");
		if (at < 0)
			return new Writer(4).bytes();
		byte[] boundary = ("--" + type.substring(at + 9).trim()).getBytes(StandardCharsets.UTF_8);
		HashMap<String, String> fields = new HashMap<String, String>();
		LinkedHashMap<String, byte[]> parts = new LinkedHashMap<String, byte[]>();
		int pos = indexOf(body, boundary, 0);
		while (pos >= 0) {
			int headerStart = pos + boundary.length + 2;
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.UTF_8), headerStart);
			int next = headerEnd < 0 ? -1 : indexOf(body, boundary, headerEnd);
			if (next < 0)
				break;
			String header = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
			int nameAt = header.indexOf("name=\"");
			String name = header.substring(nameAt + 6, header.indexOf('"', nameAt + 6));
			byte[] value = new byte[Math.max(0, next - 2 - (headerEnd + 4))];
			System.arraycopy(body, headerEnd + 4, value, 0, value.length);
			if (header.contains("filename="))
				parts.put(name, value);
			else
				fields.put(name, new String(value, StandardCharsets.UTF_8));
			pos = next;
		}
		synchronized (this) {
			if (!account.equals(fields.get("u")) || !tokens.contains(fields.get("tok")))
				return new Writer(999).bytes();
			Item item = templates.get(fields.get("tid"));
			if (item == null || item.deleted)
				return new Writer(5).bytes();
			for (Map.Entry<String, byte[]> part : parts.entrySet()) {
				int bar = part.getKey().lastIndexOf('|');
				String file = bar < 0 ? part.getKey() : part.getKey().substring(0, bar);
				if (usedKb() + part.getValue().length / 1024 > spaceQuota)
					return new Writer(998).bytes();
				String key = newKey();
				blobs.put(key, part.getValue());
				blobs.remove(item.files.put(file, key));
				item.hashes.put(file, bar < 0 ? null : part.getKey().substring(bar + 1));
			}
			item.timestamp = ++sequence;
			Writer out = new Writer(0);
			out.u8(0).i4((int) sequence).i4((int) item.revision);
			return out.bytes();
		}
	}

	/** GET /fc/download.jsp?bkp=KEY&name=1: an attachment's bytes, or the web page of a shared note. */
	private void download(HttpExchange exchange, String query) throws IOException {
		String key = null;
		if (query != null)
			for (String pair : query.split("&"))
				if (pair.startsWith("bkp="))
					key = pair.substring(4);
		byte[] data;
		Note note;
		synchronized (this) {
			data = blobs.get(key);
			note = exports.get(key);
			if (note != null && !note.deleted) {
				String page = "<html><head><meta charset=\"utf-8\"><title>" + escape(note.title) + "</title></head><body><h1>"
						+ escape(note.title) + "</h1><pre>" + escape(note.text) + "</pre></body></html>";
				send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
				return;
			}
		}
		if (data == null)
			send(exchange, 404, "text/plain", new byte[0]);
		else
			send(exchange, 200, "application/octet-stream", data);
	}

	private static String escape(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private void fileList(Writer out, LinkedHashMap<String, String> files) {
		out.i2(files.size());
		for (Map.Entry<String, String> entry : files.entrySet())
			out.s1(entry.getValue()).s1(entry.getKey());
	}

	private int usedKb() {
		long bytes = 0;
		for (byte[] blob : blobs.values())
			bytes += blob.length;
		return (int) ((bytes + 1023) / 1024);
	}

	private String newKey() {
		byte[] bytes = new byte[12];
		random.nextBytes(bytes);
		StringBuilder text = new StringBuilder();
		for (byte b : bytes)
			text.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
		return text.toString();
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++)
				if (data[i + j] != pattern[j])
					continue outer;
			return i;
		}
		return -1;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1;)
			out.write(buffer, 0, n);
		return out.toByteArray();
	}

	private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	/** Reads a request body; a cut body throws and is answered with 500. */
	private static final class Reader {
		final byte[] data;
		int pos;

		Reader(byte[] data) {
			this.data = data;
		}

		byte[] bytes(int n) {
			if (n < 0 || pos + n > data.length)
				throw new IllegalArgumentException("request cut");
			byte[] out = new byte[n];
			System.arraycopy(data, pos, out, 0, n);
			pos += n;
			return out;
		}

		byte[] slice(int start) {
			byte[] out = new byte[pos - start];
			System.arraycopy(data, start, out, 0, out.length);
			return out;
		}

		int u8() {
			return bytes(1)[0] & 0xff;
		}

		int u16() {
			return (u8() << 8) | u8();
		}

		int i4() {
			return (u16() << 16) | u16();
		}

		long i8() {
			return ((long) i4() << 32) | (i4() & 0xffffffffL);
		}

		private String text(int length) {
			return length == 0 ? null : new String(bytes(length), StandardCharsets.UTF_8);
		}

		String s1() {
			return text(u8());
		}

		String s2() {
			return text(u16());
		}

		String s4() {
			return text(i4());
		}
	}

	/** Builds a reply: byte 0 and the status first (a negative status leaves both out). */
	private static final class Writer {
		private final ByteArrayOutputStream out = new ByteArrayOutputStream();

		Writer(int status) {
			if (status >= 0)
				u8(0).i2(status);
		}

		Writer u8(int value) {
			out.write(value);
			return this;
		}

		Writer i2(int value) {
			return u8(value >> 8).u8(value);
		}

		Writer i4(int value) {
			return i2(value >> 16).i2(value);
		}

		Writer i8(long value) {
			return i4((int) (value >> 32)).i4((int) value);
		}

		Writer raw(byte[] data) {
			out.write(data, 0, data.length);
			return this;
		}

		private Writer text(String value, int size) {
			byte[] data = value == null ? new byte[0] : value.getBytes(StandardCharsets.UTF_8);
			if (size == 1)
				u8(data.length);
			else if (size == 2)
				i2(data.length);
			else
				i4(data.length);
			return raw(data);
		}

		Writer s1(String value) {
			return text(value, 1);
		}

		Writer s2(String value) {
			return text(value, 2);
		}

		Writer s4(String value) {
			return text(value, 4);
		}

		byte[] bytes() {
			return out.toByteArray();
		}
	}
}
