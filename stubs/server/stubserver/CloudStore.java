/*
 * Serves every call from one in-memory object for a single user: unlike the real cloud service,
 * nothing outlives the process or reset(), and handle chooses the answer from the request path
 * alone, with no check of the caller's login, cookie or token.
 */
package stubserver;

import java.io.IOException;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubserver.StubServers.Req;
import stubserver.StubServers.Res;

/**
 * Stand-in for the Daum cloud servers (cloud API, image, download and upload hosts): a stateful,
 * single-user file store in memory (account and quota, folder tree, files with their bytes, stars,
 * recycle bin, shares, albums derived from the images, push tokens) answering the app's calls
 * in the formats its parsers read.
 */
public class CloudStore {
	public static final String UPLOAD_HOST = "cloud.daum.net";

	/** A folder or a file; both share one id space. A file's name includes its extension. */
	public static class Node {
		public final String id;
		public final boolean dir;
		public String parentId, name;
		public byte[] data;
		public long created, modified;
		public boolean star, deleted, cc;
		/** "T" shared by me, "F" shared with me (then owner holds the host's mail), null unshared. */
		public String shareyn, owner;
		public final List<Map<String, Object>> fellows = new ArrayList<Map<String, Object>>();

		Node(String id, boolean dir, String parentId, String name, byte[] data) {
			this.id = id;
			this.dir = dir;
			this.parentId = parentId;
			this.name = name;
			this.data = data;
			this.created = this.modified = System.currentTimeMillis();
		}
	}

	public final String userId, rootId;
	public long quota = 50L << 30;
	/** The account call's answer for an account that must first be confirmed: 402 real name, 407 ID chain, 426 corporate. */
	public int accountGate = 200;
	/** The version answer; null answers the version the app sends. */
	public String latestVersion, updateLevel = "minor";
	public final Map<String, Node> nodes = new LinkedHashMap<String, Node>();
	/** Connected SNS accounts: service name to nick name. */
	public final Map<String, String> sns = new LinkedHashMap<String, String>();
	public final List<Map<String, String>> mails = new ArrayList<Map<String, String>>(), snsPosts = new ArrayList<Map<String, String>>();
	public final Map<String, String> pushTokens = new LinkedHashMap<String, String>(), pages = new LinkedHashMap<String, String>();
	private int seq;

	public CloudStore(String userId) {
		this.userId = userId;
		Node root = new Node("root", true, null, "클라우드 홈", null);
		nodes.put(root.id, root);
		rootId = root.id;
	}

	/** Back to an empty account: only the root folder, no mails, posts, SNS accounts or tokens. */
	public synchronized void reset() {
		Node root = nodes.get(rootId);
		nodes.clear();
		nodes.put(rootId, root);
		root.fellows.clear();
		root.shareyn = null;
		quota = 50L << 30;
		accountGate = 200;
		latestVersion = null;
		updateLevel = "minor";
		sns.clear();
		mails.clear();
		snsPosts.clear();
		pushTokens.clear();
		pages.clear();
	}

	// ---- store operations (also used by tests to seed) ----

	public synchronized Node node(String id) {
		Node n = id == null ? null : nodes.get(id);
		return n == null || n.deleted ? null : n;
	}

	public synchronized List<Node> children(Node folder) {
		List<Node> list = new ArrayList<Node>();
		for (Node n : nodes.values()) {
			if (!n.deleted && folder.id.equals(n.parentId)) {
				list.add(n);
			}
		}
		return list;
	}

	private Node child(Node folder, String name, Boolean dir) {
		for (Node n : children(folder)) {
			if (n.name.equals(name) && (dir == null || n.dir == dir)) {
				return n;
			}
		}
		return null;
	}

	/** Get-or-create of the folder name under parentId (check_folder); null if the parent is gone. */
	public synchronized Node mkdir(String parentId, String name) {
		Node parent = node(parentId);
		if (parent == null || !parent.dir) {
			return null;
		}
		Node n = child(parent, name, true);
		return n != null ? n : add(new Node("n" + (++seq), true, parent.id, name, null));
	}

	/** Stores a file as the upload does: a clash is renamed to name(1).ext, or overwritten. */
	public synchronized Node put(String parentId, String fullName, byte[] data, boolean autoRename) {
		Node parent = node(parentId);
		if (parent == null || !parent.dir) {
			return null;
		}
		String name = fullName;
		for (int i = 1; child(parent, name, null) != null && autoRename; i++) {
			name = base(fullName) + "(" + i + ")" + (ext(fullName).isEmpty() ? "" : "." + ext(fullName));
		}
		Node old = child(parent, name, false);
		if (old != null) {
			old.data = data;
			old.modified = System.currentTimeMillis();
			return old;
		}
		return add(new Node("n" + (++seq), false, parent.id, name, data));
	}

	private Node add(Node n) {
		nodes.put(n.id, n);
		node(n.parentId).modified = n.created;
		return n;
	}

	public synchronized long used() {
		long used = 0;
		for (Node n : nodes.values()) {
			used += n.dir ? 0 : n.data.length;
		}
		return used;
	}

	public synchronized long recycleBin() {
		long bin = 0;
		for (Node n : nodes.values()) {
			bin += n.dir || !n.deleted ? 0 : n.data.length;
		}
		return bin;
	}

	private List<Node> subtree(Node n, List<Node> into) {
		into.add(n);
		if (n.dir) {
			for (Node c : children(n)) {
				subtree(c, into);
			}
		}
		return into;
	}

	private boolean isUnder(Node n, Node folder) {
		for (Node p = n; p != null; p = nodes.get(p.parentId)) {
			if (p == folder) {
				return true;
			}
		}
		return false;
	}

	/** The share state of the nearest shared folder at or above n. */
	private Node shareRoot(Node n) {
		for (Node p = n; p != null; p = nodes.get(p.parentId)) {
			if (p.shareyn != null) {
				return p;
			}
		}
		return null;
	}

	// ---- JSON of a node ----

	static String base(String name) {
		int i = name.lastIndexOf('.');
		return i > 0 ? name.substring(0, i) : name;
	}

	static String ext(String name) {
		int i = name.lastIndexOf('.');
		return i > 0 ? name.substring(i + 1) : "";
	}

	static String icon(String name) {
		String e = "." + ext(name).toLowerCase(Locale.US) + ".";
		if (".jpg.jpeg.png.gif.bmp.tif.psd.ai.".contains(e)) return "I";
		if (".txt.doc.docx.hwp.pdf.ppt.pptx.xls.xlsx.html.htm.c.cpp.css.java.js.log.csv.xml.".contains(e)) return "D";
		if (".avi.mp4.mov.mpg.flv.asf.wmv.mkv.3gp.".contains(e)) return "V";
		if (".mp3.m4a.wav.ogg.wma.mid.".contains(e)) return "M";
		if (".zip.7z.alz.rar.tar.gz.tgz.bz2.egg.jar.".contains(e)) return "Z";
		return "X";
	}

	private String path(Node n) {
		return n.parentId == null ? n.name : path(nodes.get(n.parentId)) + "/" + n.name;
	}

	private long size(Node n) {
		long size = 0;
		for (Node c : subtree(n, new ArrayList<Node>())) {
			size += c.dir ? 0 : c.data.length;
		}
		return size;
	}

	private Map<String, Object> meta(Node n, String dateFormat) {
		SimpleDateFormat f = new SimpleDateFormat(dateFormat);
		Node share = shareRoot(n);
		boolean hasDir = false;
		int count = 0;
		if (n.dir) {
			for (Node c : children(n)) {
				hasDir |= c.dir;
				count++;
			}
		}
		Map<String, Object> m = StubServers.map("id", n.id, "parentId", n.parentId == null ? "" : n.parentId,
				"name", n.dir ? n.name : base(n.name), "extension", n.dir ? "" : ext(n.name), "isDir", n.dir,
				"bytes", String.valueOf(size(n)), "icon", n.dir ? "" : icon(n.name),
				"mimetype", n.dir ? "" : StubServers.mime(n.name), "hash", n.dir ? "" : md5(n.data),
				"created", f.format(new Date(n.created)), "modified", f.format(new Date(n.modified)),
				"starflag", n.star ? "Y" : "N", "path", path(n), "hasDir", hasDir, "countContents", String.valueOf(count),
				"isShared", share != null, "shareyn", share == null ? "" : share.shareyn, "shareRootYn", n.shareyn != null ? "Y" : "N",
				"shareid", share == null ? "" : share.id, "cc", n.cc, "disable", false);
		return m;
	}

	private static String md5(byte[] data) {
		try {
			StringBuilder b = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(data)) {
				b.append(String.format("%02x", x & 255));
			}
			return b.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private List<Object> metas(List<Node> list, String dateFormat) {
		List<Object> out = new ArrayList<Object>();
		for (Node n : list) {
			out.add(meta(n, dateFormat));
		}
		return out;
	}

	private static <T> List<T> page(List<T> list, Req r) {
		int len = Math.max(1, r.num("length", 100)), from = (Math.max(1, r.num("to", 1)) - 1) * len;
		return list.subList(Math.min(from, list.size()), Math.min(from + len, list.size()));
	}

	/** Sorts by list=name|kind|size|modified, des reverses, folders always first. */
	private void sort(List<Node> list, String key, boolean des) {
		Comparator<Node> byName = new Comparator<Node>() {
			public int compare(Node a, Node b) {
				return a.name.compareToIgnoreCase(b.name);
			}
		};
		Comparator<Node> c = byName;
		if ("kind".equals(key)) {
			c = new Comparator<Node>() {
				public int compare(Node a, Node b) {
					return ext(a.name).compareToIgnoreCase(ext(b.name));
				}
			};
		} else if ("size".equals(key)) {
			c = new Comparator<Node>() {
				public int compare(Node a, Node b) {
					return Long.compare(size(a), size(b));
				}
			};
		} else if (!"name".equals(key)) {
			c = new Comparator<Node>() {
				public int compare(Node a, Node b) {
					return Long.compare(a.modified, b.modified);
				}
			};
		}
		final Comparator<Node> first = c;
		final Comparator<Node> order = new Comparator<Node>() {
			public int compare(Node a, Node b) {
				int r = first.compare(a, b);
				return r != 0 ? r : byName.compare(a, b);
			}
		};
		Collections.sort(list, des ? Collections.reverseOrder(order) : order);
		Collections.sort(list, new Comparator<Node>() {
			public int compare(Node a, Node b) {
				return Boolean.compare(b.dir, a.dir);
			}
		});
	}

	private static final String DATE = "yyyyMMddHHmmss";

	// ---- the calls ----

	public synchronized Res handle(Req r) throws IOException {
		String p = r.path;
		String[] s = p.split("/");
		if (p.startsWith("/disk/api/0/metadata/")) return listing(r, s[s.length - 1]);
		if (p.startsWith("/file/d/") && s.length == 5) return download(r, s[4]);
		if (p.startsWith("/file/i/") && s.length == 6) return thumbnail(s[4], s[5]);
		if (p.startsWith("/disk/viewer/doc/") && pages.containsKey(s[4])) return new Res(200, "text/html; charset=UTF-8", pages.get(s[4]));
		switch (p) {
		case "/disk/api/0/account/get": return account();
		case "/disk/api/1/search/": return search(r);
		case "/disk/api/0/image/": return images(r);
		case "/disk/api/1/album/list": case "/disk/api/0/album/image": return album(r, false);
		case "/disk/api/0/album/list/cnt": return album(r, true);
		case "/disk/api/0/folder/size": return folderSize(r);
		case "/disk/file/meta.json": return detail(r.p("fileid"), false);
		case "/disk/folder/metainfo.json": return detail(r.p("folderid"), true);
		case "/disk/api/android/version": return StubServers.json(StubServers.map("update", StubServers.map(
				"lastestVersion", latestVersion != null ? latestVersion : r.p("appVer"), "level", updateLevel)));
		case "/disk/api/0/fileops/check_folder": return checkFolder(r);
		case "/disk/api/0/fileops/delete": return delete(r);
		case "/disk/api/0/fileops/move": return move(r);
		case "/disk/api/0/file/rename": return rename(r.p("fileid"), r.p("filename") + (r.p("extension").isEmpty() ? "" : "." + r.p("extension")), false);
		case "/disk/api/0/folder/rename": return rename(r.p("folderid"), r.p("foldername"), true);
		case "/disk/api/0/fileops/flag": return star(r);
		case "/disk/api/0/recycleBin/empty": return empty();
		case "/disk/api/0/folder/checkcc": return checkcc(r);
		case "/disk/api/0/fellow": return fellow(r);
		case "/disk/api/0/invite": return invite(r);
		case "/disk/api/0/shareauth": return shareAuth(r);
		case "/disk/api/0/drop": return unshare(r, "T");
		case "/disk/api/0/withdraw": return unshare(r, "F");
		case "/disk/api/0/sever": return sever(r);
		case "/disk/api/0/device/token": pushTokens.put(r.p("token"), r.p("kind")); return code(200);
		case "/file/c": return code(200).header("X-UPLOADPATH", UPLOAD_HOST);
		case "/file/u.json": return upload(r);
		case "/file/ziplist.json": return zipList(r);
		case "/file/exif.json": return exif(r);
		case "/file/video.json": return mediaInfo(r, "mediaInfo");
		case "/file/id3.json": return mediaInfo(r, "musicInfo");
		case "/disk/viewer/officeconv.json": return convert(r);
		case "/file/api/0/startmailtransmit.json": return mail(r);
		case "/file/api/0/retransmit.json": return publicLink(r);
		case "/file/api/0/WriteToShare.json": return snsPost(r);
		case "/file/api/0/GetSnsUserInfo.json": return snsInfo();
		default: return new Res(404, "text/plain", "no such call");
		}
	}

	static Res code(int code) {
		return StubServers.json(StubServers.map("code", code));
	}

	private static Res status(int status) {
		return new Res(status, "application/json; charset=UTF-8", "{\"code\":" + status + "}");
	}

	private Node file(String id) {
		Node n = node(id);
		return n == null || n.dir ? null : n;
	}

	private Node folder(String id) {
		Node n = node(id);
		return n == null || !n.dir ? null : n;
	}

	private Res account() {
		if (accountGate != 200) return status(accountGate);
		return StubServers.json(StubServers.map("rootId", rootId, "userId", userId, "userName", userId, "diskId", "disk-" + userId,
				"quota_info", StubServers.map("used", String.valueOf(used()), "recycleBin", String.valueOf(recycleBin()), "quota", String.valueOf(quota))));
	}

	private Res listing(Req r, String id) {
		Node f = folder(id);
		if (f == null) return status(404);
		List<Node> list = children(f);
		if ("dir".equals(r.p("type"))) {
			for (int i = list.size() - 1; i >= 0; i--) {
				if (!list.get(i).dir) list.remove(i);
			}
		}
		sort(list, r.p("list"), "des".equals(r.p("sort")));
		Map<String, Object> m = meta(f, DATE);
		m.put("contents", metas(page(list, r), DATE));
		m.put("countContents", String.valueOf(list.size()));
		return StubServers.json(m);
	}

	private Res search(Req r) {
		String q = r.p("name").toLowerCase(Locale.ROOT);
		List<Node> hits = new ArrayList<Node>();
		for (Node n : nodes.values()) {
			if (!n.deleted && n.parentId != null && n.name.toLowerCase(Locale.ROOT).contains(q)) hits.add(n);
		}
		sort(hits, r.p("list"), "des".equals(r.p("sort")));
		return StubServers.json(StubServers.map("data", StubServers.map("list", metas(page(hits, r), "yy.MM.dd HH:mm"), "totalCnt", hits.size())));
	}

	/** Live images in the subtree of folder (all of them for null), newest first. */
	private List<Node> imagesUnder(Node folder) {
		List<Node> list = new ArrayList<Node>();
		for (Node n : nodes.values()) {
			if (!n.deleted && !n.dir && "I".equals(icon(n.name)) && (folder == null || isUnder(n, folder))) list.add(n);
		}
		sort(list, "modified", true);
		return list;
	}

	private Res images(Req r) {
		List<Node> list = imagesUnder(null);
		return StubServers.json(StubServers.map("list", metas(page(list, r), DATE), "totalCnt", list.size()));
	}

	/** Albums: the sub-folders holding images (cover: the newest one) and the images in the folder. */
	private Res album(Req r, boolean countOnly) {
		Node f = folder(r.p("folderid"));
		if (f == null) return status(404);
		List<Node> kids = children(f);
		sort(kids, "name", false);
		List<Object> items = new ArrayList<Object>();
		SimpleDateFormat df = new SimpleDateFormat(DATE);
		for (Node n : kids) {
			List<Node> cover = n.dir ? imagesUnder(n) : null;
			if (n.dir ? !cover.isEmpty() : "I".equals(icon(n.name))) {
				Node share = shareRoot(n);
				items.add(StubServers.map("type", n.dir ? "D" : "F", "name", n.name, "id", n.id, "shareyn", share == null ? "" : share.shareyn,
						"pfolderid", n.parentId, "created", df.format(new Date(n.created)), "modified", df.format(new Date(n.modified)),
						"starflag", n.star ? "Y" : "N", "bytes", String.valueOf(size(n)),
						"imagefile", n.dir ? cover.get(0).id : "", "imagefolder", n.dir ? cover.get(0).parentId : ""));
			}
		}
		return countOnly ? new Res(200, "text/plain", String.valueOf(items.size())) : StubServers.json(page(items, r));
	}

	private Res folderSize(Req r) {
		Node f = folder(r.p("folderid"));
		if (f == null) return status(404);
		int folders = 0, files = 0;
		for (Node n : subtree(f, new ArrayList<Node>())) {
			if (n != f && n.dir) folders++;
			if (!n.dir) files++;
		}
		return StubServers.json(StubServers.map("totsize", String.valueOf(size(f)), "foldercnt", String.valueOf(folders), "filecnt", String.valueOf(files)));
	}

	private Res detail(String id, boolean dir) {
		Node n = dir ? folder(id) : file(id);
		if (n == null) return code(404);
		return StubServers.json(StubServers.map("code", 200, "data", StubServers.map("metaInfo", meta(n, DATE))));
	}

	private Res checkFolder(Req r) {
		Node parent = folder(r.p("folderid"));
		String name = r.p("foldername").trim();
		if (parent == null) return status(404);
		if (name.isEmpty() || name.contains("/")) return status(400);
		Node old = child(parent, name, true);
		if (old != null) {
			return StubServers.json(StubServers.map("code", 508, "result", "DuplicatedName", "folder", meta(old, DATE)));
		}
		return StubServers.json(StubServers.map("code", 200, "folder", meta(mkdir(parent.id, name), DATE)));
	}

	private List<Node> targets(Req r) {
		List<Node> list = new ArrayList<Node>();
		for (String id : r.all("fileid")) list.add(file(id));
		for (String id : r.all("folderid")) list.add(folder(id));
		return list;
	}

	private Res delete(Req r) {
		List<Node> list = targets(r);
		if (list.isEmpty() || list.contains(null)) return status(404);
		for (Node n : list) {
			if (n.parentId == null) return status(400);
		}
		for (Node n : list) {
			for (Node d : subtree(n, new ArrayList<Node>())) d.deleted = true;
			nodes.get(n.parentId).modified = System.currentTimeMillis();
		}
		return code(200);
	}

	private Res move(Req r) {
		Node target = folder(r.p("target"));
		List<Node> list = targets(r);
		if (target == null || list.isEmpty() || list.contains(null)) return status(404);
		for (Node n : list) {
			if (n.parentId == null || isUnder(target, n)) return status(400);
			if (!n.parentId.equals(target.id) && child(target, n.name, null) != null) return status(508);
		}
		long now = System.currentTimeMillis();
		for (Node n : list) {
			nodes.get(n.parentId).modified = now;
			n.parentId = target.id;
		}
		target.modified = now;
		return code(200);
	}

	private Res rename(String id, String name, boolean dir) {
		Node n = dir ? folder(id) : file(id);
		if (n == null || n.parentId == null) return code(404);
		if (name.trim().isEmpty() || name.contains("/")) return code(400);
		Node clash = child(nodes.get(n.parentId), name, null);
		// A clash: the folder call answers code 409 in the body, the file call the status 508 (the
		// app reads a file rename's clash only from the status).
		if (clash != null && clash != n) return dir ? code(409) : status(508);
		n.name = name;
		n.modified = System.currentTimeMillis();
		return code(200);
	}

	private Res star(Req r) {
		List<Node> list = targets(r);
		if (list.size() != 1 || list.contains(null)) return status(404);
		list.get(0).star = "Y".equals(r.p("staryn"));
		return code(200);
	}

	private Res empty() {
		for (Node n : new ArrayList<Node>(nodes.values())) {
			if (n.deleted) nodes.remove(n.id);
		}
		return code(200);
	}

	private Res checkcc(Req r) {
		Node f = folder(r.p("folderid"));
		if (f == null) return status(404);
		for (Node n : subtree(f, new ArrayList<Node>())) {
			if (n.cc) return status(403);
		}
		return code(200);
	}

	// ---- shares ----

	private String myMail() {
		return userId.contains("@") ? userId : userId + "@hanmail.net";
	}

	private Res fellow(Req r) {
		Node f = folder(r.p("folderid"));
		if (f == null) return code(404);
		String host = f.owner != null ? f.owner : myMail();
		List<Object> list = new ArrayList<Object>();
		// an unshared folder (the invite screen asks before the first invitation) has no members yet
		if (f.shareyn != null) {
			list.add(StubServers.map("inviteeMail", host, "fromDaumId", "", "name", f.name, "id", f.id, "status", "", "authority", "Y", "shareid", f.id));
			list.addAll(f.fellows);
		}
		return StubServers.json(StubServers.map("code", 200, "data", StubServers.map("authority", "F".equals(f.shareyn) ? "N" : "Y",
				"host", host, "skv", "", "fellow", list)));
	}

	private Res invite(Req r) {
		Node f = folder(r.p("folderid"));
		if (f == null || f.parentId == null) return code(404);
		Node above = shareRoot(nodes.get(f.parentId));
		if (above != null || (f.shareyn != null && !"T".equals(f.shareyn))) return code(607);
		for (Node n : subtree(f, new ArrayList<Node>())) {
			if (n != f && n.shareyn != null) return code(412);
		}
		List<String> mails = r.all("tolist");
		if (mails.isEmpty()) return code(400);
		for (String mail : mails) {
			if (mail.equalsIgnoreCase(myMail()) || mail.equalsIgnoreCase(userId)) return code(614);
		}
		String date = new SimpleDateFormat(DATE).format(new Date());
		for (String mail : mails) {
			boolean known = false;
			for (Map<String, Object> m : f.fellows) known |= mail.equals(m.get("inviteeMail"));
			if (!known) {
				f.fellows.add(StubServers.map("inviteNo", "i" + (++seq), "inviteeMail", mail, "status", "I", "authority", "N",
						"fromDaumId", userId, "fromDaumName", userId, "fromDiskId", "disk-" + userId, "hostMail", myMail(),
						"name", f.name, "id", f.id, "shareid", f.id, "shareyn", "T", "invitedDate", date));
			}
		}
		f.shareyn = "T";
		return code(200);
	}

	private Res shareAuth(Req r) {
		Node f = folder(r.p("folderid"));
		if (f == null) return code(404);
		return StubServers.json(StubServers.map("code", 200, "data", StubServers.map("authority", "T".equals(f.shareyn) ? "Y" : "N")));
	}

	/** drop (the owner unshares, "T") or withdraw (the invitee leaves a folder shared with them, "F"). */
	private Res unshare(Req r, String kind) {
		Node f = folder(r.p("folderid"));
		if (f == null) return code(404);
		if (!kind.equals(f.shareyn)) return code(400);
		if ("F".equals(kind)) {
			for (Node n : subtree(f, new ArrayList<Node>())) nodes.remove(n.id);
		}
		f.shareyn = null;
		f.fellows.clear();
		return code(200);
	}

	private Res sever(Req r) {
		int removed = 0;
		for (Node n : nodes.values()) {
			for (int i = n.fellows.size() - 1; i >= 0; i--) {
				if (r.all("inviteno").contains(n.fellows.get(i).get("inviteNo"))) {
					n.fellows.remove(i);
					removed++;
				}
			}
		}
		return code(removed > 0 ? 200 : 404);
	}

	// ---- files: upload, download, thumbnails, info from the stored bytes ----

	private Res upload(Req r) throws IOException {
		if (folder(r.header("X-FOLDERID")) == null) return code(404);
		if (used() + r.body.length > quota) return code(421);
		Node n = put(r.header("X-FOLDERID"), URLDecoder.decode(r.header("X-FILENAME"), "UTF-8"), r.body,
				!"OVERWRITE".equals(r.header("X-UPLOADMODE")));
		return StubServers.json(StubServers.map("code", 200, "fileid", n.id));
	}

	private Res download(Req r, String id) {
		Node n = file(id);
		if (n == null) return status(404);
		String seek = r.header("X-FILE-SEEK-POS");
		int from = seek == null ? 0 : Math.min(n.data.length, Math.max(0, Integer.parseInt(seek)));
		byte[] bytes = new byte[n.data.length - from];
		System.arraycopy(n.data, from, bytes, 0, bytes.length);
		return new Res(200, StubServers.mime(n.name), bytes).header("X-CODE", "200");
	}

	private Res thumbnail(String id, String type) {
		Node n = file(id);
		if (n == null) return status(404);
		int box = "M2".equals(type) ? 960 : 400;
		byte[] thumb = MediaInfo.thumbnail("M".equals(icon(n.name)) ? MediaInfo.cover(n.data) : n.data, box * 3 / 4, box);
		return thumb == null ? new Res(200, "image/jpeg", new byte[] {0x78}) : new Res(200, "image/jpeg", thumb);
	}

	private Res exif(Req r) {
		Node n = file(r.p("FILEID"));
		if (n == null) return status(404);
		return StubServers.json(StubServers.map("exif", MediaInfo.exif(n.data)));
	}

	private Res mediaInfo(Req r, String key) {
		Node n = file(r.p("FILEID"));
		if (n == null) return code(404);
		return StubServers.json(StubServers.map("code", 200, key, "mediaInfo".equals(key) ? MediaInfo.video(n.data) : MediaInfo.music(n.data)));
	}

	private Res zipList(Req r) {
		Node n = file(r.p("FILEID"));
		if (n == null) return code(404);
		if (!"zip".equalsIgnoreCase(ext(n.name))) return code(572);
		List<String> names = MediaInfo.zipEntries(n.data);
		if (names == null) return code(571);
		if (names.size() > 1000) return code(570);
		List<Object> list = new ArrayList<Object>();
		for (String name : names) list.add(StubServers.map("filename", name));
		return StubServers.json(StubServers.map("code", 200, "filelist", list));
	}

	private Res convert(Req r) {
		Node n = file(r.p("fileid"));
		if (n == null) return code(404);
		String page = MediaInfo.encrypted(n.data) ? null : MediaInfo.toHtml(n.name, n.data);
		if (page == null) {
			return StubServers.json(StubServers.map("code", 200, "data", StubServers.map("rcode", MediaInfo.encrypted(n.data) ? "408" : "407")));
		}
		pages.put(n.id + ".html", page);
		return StubServers.json(StubServers.map("code", 200, "data", StubServers.map("rcode", "SUCCESS",
				"url", "https://cloud.daum.net/disk/viewer/doc/" + n.id + ".html")));
	}

	/** The "parentId|id," list of FOLDER_FILE_IDS as live files; null if one is gone. */
	private List<Node> attached(Req r) {
		List<Node> list = new ArrayList<Node>();
		for (String pair : r.p("FOLDER_FILE_IDS").split(",")) {
			if (pair.isEmpty()) continue;
			Node n = file(pair.substring(pair.indexOf('|') + 1));
			if (n == null) return null;
			list.add(n);
		}
		return list;
	}

	private Res mail(Req r) {
		List<Node> files = attached(r);
		if (files == null) return code(404);
		if (r.p("PARAM_MAIL_TOADDR").trim().isEmpty()) return code(400);
		StringBuilder names = new StringBuilder();
		for (Node n : files) names.append(n.name).append(',');
		mails.add(StubServers.strings("to", r.p("PARAM_MAIL_TOADDR"), "subject", r.p("PARAM_MAIL_SUBJECT"),
				"content", r.p("PARAM_MAIL_CONTENT"), "no", r.p("PARAM_MAIL_NO"), "files", names.toString()));
		return code(200);
	}

	private Res publicLink(Req r) {
		List<Node> files = attached(r);
		if (files == null || files.isEmpty()) return code(404);
		Node n = files.get(0);
		return StubServers.json(StubServers.map("code", 200, "info", Collections.singletonList(StubServers.map("data",
				StubServers.map("imageurl", "https://download.cloud.daum.net/file/d/" + n.parentId + "/" + n.id)))));
	}

	private Res snsPost(Req r) {
		if (file(r.p("fileid")) == null) return code(404);
		snsPosts.add(StubServers.strings("service_name", r.p("service_name"), "daum_id", r.p("daum_id"),
				"daum_user_id", r.p("daum_user_id"), "message", r.p("message"), "fileid", r.p("fileid")));
		return code(200);
	}

	private Res snsInfo() {
		List<Object> list = new ArrayList<Object>();
		for (Map.Entry<String, String> e : sns.entrySet()) {
			list.add(StubServers.map("status", 200, "access_token", StubServers.map("service_name", e.getKey(), "user_nick_name", e.getValue())));
		}
		return StubServers.json(StubServers.map("code", 200, "snsResponse", StubServers.toJson(list)));
	}
}
