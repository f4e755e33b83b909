/*
 * The stub API server. It stands in for the app's real API server, which cannot be had: a small
 * working server on the JDK's com.sun.net.httpserver, bound to 127.0.0.1, its state in memory
 * (Store, loaded from seed.json) and its files (banner and product images, product videos) plain
 * placeholder files under stubserver/files/ on the class path. The app reaches it through
 * URLConstant._BASEURL = baseUrl(). Written from the app's callers: each reply holds the fields
 * they read.
 *
 * Replies: {"result":"OK"|"KO","code":"200"|..,"msg":"..","data":..}, always with HTTP 200.
 * Codes: 901 bad or ended session (MFSESSID "userid;sessid"), 451 inactive account, 405 a spot
 * already sent (same front_id), 401 wrong login, 404 unknown record, 400 refused input.
 */
package stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import stubserver.Store.Banner;
import stubserver.Store.Message;
import stubserver.Store.Named;
import stubserver.Store.Notification;
import stubserver.Store.Product;
import stubserver.Store.Reseller;
import stubserver.Store.Transaction;

public class StubApiServer {

	/** The server's state; tests read and change it directly. */
	public final Store store;
	private final HttpServer server;
	private final ExecutorService executor;

	private StubApiServer(Store store, HttpServer server, ExecutorService executor) {
		this.store = store;
		this.server = server;
		this.executor = executor;
	}

	/** Starts a server with a fresh state from seed.json; port 0 takes any free port. */
	public static StubApiServer start(int port) {
		try {
			HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
			ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
				Thread t = new Thread(r, "stub-api-server");
				t.setDaemon(true);
				return t;
			});
			StubApiServer s = new StubApiServer(Store.fromSeed(), http, executor);
			http.createContext("/", s::handle);
			http.setExecutor(executor);
			http.start();
			return s;
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** http://127.0.0.1:port/api */
	public String baseUrl() {
		return "http://127.0.0.1:" + getPort() + "/api";
	}

	/** Where the server serves a file: http://127.0.0.1:port/files/name */
	public String fileUrl(String name) {
		return "http://127.0.0.1:" + getPort() + "/files/" + name;
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) throws InterruptedException {
		StubApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println(s.baseUrl());
		Thread.currentThread().join();
	}

	// ---- HTTP ---------------------------------------------------------------------------

	/** A refusal: answered as {"result":"KO","code":code,"msg":msg}. */
	static final class Ko extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final String code;

		Ko(String code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			Received r = new Received();
			r.method = ex.getRequestMethod();
			r.path = ex.getRequestURI().getPath();
			r.query = ex.getRequestURI().getRawQuery();
			for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
				r.headers.put(h.getKey().toLowerCase(), String.join(",", h.getValue()));
			}
			r.parse(r.query, ex.getRequestHeaders().getFirst("Content-Type"), ex.getRequestBody());
			store.requests.add(r);

			if (r.path.startsWith("/files/")) {
				String name = r.path.substring("/files/".length());
				byte[] bytes = fileBytes(name);
				if (bytes == null) send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				else send(ex, 200, contentType(name), bytes);
				return;
			}

			JSONObject reply;
			synchronized (store) {
				try {
					reply = envelope("OK", "200", "Success", route(r));
				} catch (Ko ko) {
					reply = envelope("KO", ko.code, ko.getMessage(), null);
				}
			}
			store.log(r.method + " " + r.path + " -> " + reply.optString("result") + " " + reply.optString("code"));
			send(ex, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static JSONObject envelope(String result, String code, String msg, Object data) throws JSONException {
		JSONObject j = new JSONObject();
		j.put("result", result);
		j.put("code", code);
		j.put("msg", msg);
		if (data != null) j.put("data", data);
		return j;
	}

	// ---- routing ------------------------------------------------------------------------

	private static final Set<String> OPEN = Set.of("login", "register", "resetpassword", "kota", "bank");
	private static final Set<String> WITH_SESSION = Set.of("profile", "editprofile", "banner", "checkupdate",
			"products", "product", "addspot", "editspot", "getalltransaction", "notif", "readnotif",
			"messagelist", "message", "addgcm");

	private Object route(Received r) throws JSONException {
		if (!r.path.startsWith("/api/")) throw new Ko("404", "Alamat tidak dikenal");
		// "/api/notif/12/no" -> [notif, 12, no]; "/api/bank/" -> [bank]
		String[] seg = r.path.substring("/api/".length()).split("/");
		String endpoint = seg[0];
		String arg = seg.length > 1 ? seg[1] : "";
		String extra = seg.length > 2 ? seg[2] : "";

		if (OPEN.contains(endpoint)) {
			switch (endpoint) {
				case "login": return login(r);
				case "register": return register(r);
				case "resetpassword": return resetPassword(r, arg);
				case "bank": return named(store.banks);
				default:
					if (arg.equals("reseller")) return named(store.kotaReseller);
					if (arg.equals("bank")) return named(store.kotaBank);
			}
		}
		if (!WITH_SESSION.contains(endpoint)) throw new Ko("404", "Alamat tidak dikenal");

		Reseller me = session(r);
		switch (endpoint) {
			case "profile": return profile(me);
			case "editprofile": return editProfile(r, me);
			case "banner": return banners();
			case "checkupdate": return checkUpdate();
			case "products": return products();
			case "product": return product(arg);
			case "addspot": return addSpot(r, me);
			case "editspot": return editSpot(r, me);
			case "getalltransaction": return transactions(me);
			case "notif": return notifications(me, arg, extra);
			case "readnotif": return readNotification(me, arg.isEmpty() ? r.field("id") : arg);
			case "messagelist": return messages(me);
			case "message": return addMessage(r, me);
			default: return addGcm(r, me);
		}
	}

	/** The reseller of MFSESSID "userid;sessid": 901 without a live session, 451 when inactive. */
	private Reseller session(Received r) {
		String value = r.headers.getOrDefault("mfsessid", "");
		int semi = value.indexOf(';');
		String uid = semi < 0 ? "" : value.substring(0, semi);
		String sessid = semi < 0 ? value : value.substring(semi + 1);
		Reseller me = uid.equals(store.sessions.get(sessid)) ? store.reseller(uid) : null;
		if (me == null) throw new Ko("901", "Sesi Anda telah berakhir. Silakan masuk kembali.");
		if (!me.active) throw new Ko("451", "Akun Anda dinon-aktifkan. Silakan hubungi Customer Service.");
		return me;
	}

	// ---- accounts -----------------------------------------------------------------------

	private Object login(Received r) throws JSONException {
		Reseller rs = store.resellerByPhone(r.field("nohp"));
		if (rs == null || !rs.password.equals(r.field("passwd"))) throw new Ko("401", "Nomor HP atau kata sandi salah");
		if (!rs.active) throw new Ko("451", "Akun Anda dinon-aktifkan. Silakan hubungi Customer Service.");
		JSONObject d = new JSONObject();
		d.put("userid", rs.uid);
		d.put("sessid", store.openSession(rs.uid));
		d.put("name", rs.nama);
		d.put("profile_image_medium", fileUrl(rs.photo));
		d.put("profile_image_small", fileUrl(rs.photo));
		return d;
	}

	/** Profile fields: the name a caller may send them under (registration's first, then the profile's). */
	private static final String[][] PROFILE_FIELDS = {
			{"nama", "name"}, {"email"}, {"kelamin", "gender"}, {"ktp_no", "no_ktp"}, {"alamat"}, {"kode_pos"},
			{"kota_id"}, {"handphone", "nohp"}, {"bank_id"}, {"bank_kota_id"}, {"bank_cabang"}, {"rekening"}};

	/**
	 * Checks the profile fields a request holds and, when all pass, writes them to the reseller.
	 * With all, name and phone number are required even when absent.
	 */
	private void applyProfile(Reseller target, Received r, boolean all) {
		Map<String, String> v = new LinkedHashMap<>();
		for (String[] names : PROFILE_FIELDS) {
			for (int i = names.length - 1; i >= 0; i--) {
				if (r.has(names[i])) {
					v.put(names[0], r.field(names[i]).trim());
					break;
				}
			}
		}
		if ((all || v.containsKey("nama")) && v.getOrDefault("nama", "").isEmpty())
			throw new Ko("400", "Nama tidak boleh kosong");
		if ((all || v.containsKey("handphone")) && v.getOrDefault("handphone", "").isEmpty())
			throw new Ko("400", "Nomor HP tidak boleh kosong");
		Reseller holder = v.containsKey("handphone") ? store.resellerByPhone(v.get("handphone")) : null;
		if (holder != null && holder != target) throw new Ko("400", "Nomor HP sudah terdaftar");
		if (!v.getOrDefault("email", "").isEmpty() && !v.get("email").contains("@"))
			throw new Ko("400", "Alamat email tidak valid");
		if (!v.getOrDefault("kota_id", "").isEmpty() && Store.nameOf(store.kotaReseller, v.get("kota_id")) == null)
			throw new Ko("400", "Kota tidak dikenal");
		if (!v.getOrDefault("bank_id", "").isEmpty() && Store.nameOf(store.banks, v.get("bank_id")) == null)
			throw new Ko("400", "Bank tidak dikenal");
		if (!v.getOrDefault("bank_kota_id", "").isEmpty() && Store.nameOf(store.kotaBank, v.get("bank_kota_id")) == null)
			throw new Ko("400", "Kota bank tidak dikenal");
		if (v.containsKey("rekening") && !v.get("rekening").matches("[0-9]{8,15}"))
			throw new Ko("400", "Nomor rekening minimal 8 digit dan maksimal 15 digit");
		try {
			for (Map.Entry<String, String> e : v.entrySet()) Reseller.class.getField(e.getKey()).set(target, e.getValue());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Keeps an uploaded photo (a non-empty file part) and returns its served name, or null. */
	private String keepFile(Received.Part part, String prefix) {
		if (part == null || part.data.length == 0) return null;
		String fn = part.filename == null ? "" : part.filename;
		int dot = fn.lastIndexOf('.');
		String name = prefix + "_" + store.token(6) + (dot >= 0 ? fn.substring(dot).toLowerCase() : ".jpg");
		store.files.put(name, part.data);
		return name;
	}

	private Object register(Received r) throws JSONException {
		Reseller n = Store.make(Reseller.class, new JSONObject());
		applyProfile(n, r, true);
		if (!r.field("setuju").equals("1")) throw new Ko("400", "Anda harus menyetujui Syarat & Ketentuan");
		n.uid = store.nextResellerId();
		n.password = store.token(8);
		n.active = true;
		n.target_transaction = 10;
		String photo = keepFile(r.file("pic_profile"), "profile_" + n.uid);
		n.photo = photo != null ? photo : "avatar.png";
		n.ktp_photo = "ktp.png";
		store.resellers.add(n);
		store.log("registered reseller " + n.uid + ", phone " + n.handphone + ", password " + n.password);
		JSONObject d = new JSONObject();
		d.put("userid", n.uid);
		d.put("thanks_words", "Terima kasih, " + n.nama + ". Pendaftaran Anda berhasil. Kata sandi Anda dikirim ke nomor "
				+ n.handphone + ".");
		return d;
	}

	private Object resetPassword(Received r, String arg) throws JSONException {
		String phone = arg.isEmpty() ? r.field("nohp").trim() : arg;
		Reseller rs = store.resellerByPhone(phone);
		if (rs == null) throw new Ko("404", "Nomor HP " + phone + " tidak terdaftar");
		rs.password = store.token(8);
		store.log("password reset for phone " + rs.handphone + " (reseller " + rs.uid + "), new password " + rs.password);
		JSONObject d = new JSONObject();
		d.put("message", "Kata sandi baru telah dikirim ke nomor " + rs.handphone + ".");
		return d;
	}

	private JSONObject profile(Reseller me) throws JSONException {
		JSONObject d = new JSONObject();
		d.put("uid", me.uid);
		d.put("nama", me.nama);
		d.put("email", me.email);
		d.put("kelamin", me.kelamin);
		d.put("ktp_no", me.ktp_no);
		d.put("alamat", me.alamat);
		d.put("kode_pos", me.kode_pos);
		d.put("kota_id", me.kota_id);
		d.put("kota_name", nameOrEmpty(store.kotaReseller, me.kota_id));
		d.put("handphone", me.handphone);
		d.put("bank_id", me.bank_id);
		d.put("bank_name", nameOrEmpty(store.banks, me.bank_id));
		d.put("bank_kota_id", me.bank_kota_id);
		d.put("bank_kota_name", nameOrEmpty(store.kotaBank, me.bank_kota_id));
		d.put("bank_cabang", me.bank_cabang);
		d.put("rekening", me.rekening);
		d.put("profile_image_small", fileUrl(me.photo));
		d.put("profile_image_medium", fileUrl(me.photo));
		d.put("ktp_image_small", fileUrl(me.ktp_photo));
		d.put("ktp_image_medium", fileUrl(me.ktp_photo));
		return d;
	}

	private static String nameOrEmpty(List<Named> list, String id) {
		String n = Store.nameOf(list, id);
		return n == null ? "" : n;
	}

	private Object editProfile(Received r, Reseller me) throws JSONException {
		applyProfile(me, r, false);
		String photo = keepFile(r.file("pic_profile"), "profile_" + me.uid);
		if (photo != null) me.photo = photo;
		store.log("profile of reseller " + me.uid + " changed");
		return profile(me);
	}

	private static JSONArray named(List<Named> list) {
		JSONArray a = new JSONArray();
		for (Named n : list) a.put(Store.toJson(n));
		return a;
	}

	// ---- banners and products -------------------------------------------------------------

	private Object banners() throws JSONException {
		JSONArray a = new JSONArray();
		for (Banner b : store.banners) {
			JSONObject j = Store.toJson(b);
			j.put("image_url", fileUrl(b.image));
			a.put(j);
		}
		return a;
	}

	private Object checkUpdate() throws JSONException {
		String banner = "";
		for (Banner b : store.banners) if (b.modified_date.compareTo(banner) > 0) banner = b.modified_date;
		JSONObject d = new JSONObject();
		d.put("product", store.productVersion);
		d.put("product_version", store.productVersion);
		d.put("banner", banner);
		return d;
	}

	private JSONObject productJson(Product p) throws JSONException {
		JSONObject j = new JSONObject();
		j.put("id", p.id);
		j.put("name", p.name);
		j.put("desc", p.desc);
		j.put("version", store.productVersion);
		j.put("price", p.price);
		j.put("image_big_url", fileUrl(p.image));
		j.put("video", fileUrl(p.video));
		byte[] video = fileBytes(p.video);
		j.put("video_size", video == null ? 0 : video.length);
		return j;
	}

	private Object products() throws JSONException {
		JSONArray a = new JSONArray();
		for (Product p : store.products) a.put(productJson(p));
		return a;
	}

	private Object product(String id) throws JSONException {
		Product p = store.product(id);
		if (p == null) throw new Ko("404", "Produk tidak ditemukan");
		return new JSONArray().put(productJson(p));
	}

	// ---- spots and transactions -------------------------------------------------------------

	private static final String[] SPOT_FIELDS = {"name", "address", "phone", "fax", "email", "company_name",
			"company_address", "company_phone", "company_fax", "npwp", "send_presentation", "billing_address"};

	private void takeSpotFields(Transaction t, Received r) {
		try {
			for (String f : SPOT_FIELDS) if (r.has(f)) Transaction.class.getField(f).set(t, r.field(f));
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		t.buy = r.field("buying").equals("1") ? "1" : "0";
		t.subscription_period = r.has("subscription_period") ? r.field("subscription_period") : "0";
		t.installation_date_start = r.has("installation_date_start") ? r.field("installation_date_start") : "0000-00-00";
		t.installation_date_end = r.has("installation_date_end") ? r.field("installation_date_end") : "0000-00-00";
		t.status = t.buy.equals("1") ? "1" : "0";
		t.estimasi_komisi = store.commission(store.product(t.product_id), t.buy, t.subscription_period);
		t.modified_date = Store.now();
	}

	private Object addSpot(Received r, Reseller me) throws JSONException {
		String frontId = r.field("front_id");
		if (!frontId.isEmpty() && store.transactionByFrontId(frontId) != null)
			throw new Ko("405", "Data lokasi ini sudah pernah dikirim");
		if (store.product(r.field("product_id")) == null) throw new Ko("404", "Produk tidak ditemukan");
		Transaction t = Store.make(Transaction.class, new JSONObject());
		t.id = Store.nextId(store.transactions);
		t.reseller_id = me.uid;
		t.product_id = r.field("product_id");
		t.front_id = frontId;
		t.lat = r.field("lat");
		t.lon = r.field("lon");
		takeSpotFields(t, r);
		t.created_date = t.modified_date;
		String image = keepFile(r.file("spot_image"), "spot_" + t.id);
		t.image = image != null ? image : "spot.png";
		store.transactions.add(t);
		store.notify(me.uid, "1", t.id, "Lokasi " + t.name + " telah terdaftar dengan status " + Store.statusDesc(t.status) + ".");
		return spotReply(t, me);
	}

	private Object editSpot(Received r, Reseller me) throws JSONException {
		Transaction t = store.transaction(r.field("spot_id"));
		if (t == null || !t.reseller_id.equals(me.uid)) throw new Ko("404", "Transaksi tidak ditemukan");
		if (!t.status.equals("0")) throw new Ko("400", "Transaksi ini sudah diproses");
		takeSpotFields(t, r);
		store.notify(me.uid, "1", t.id, "Pembelian untuk lokasi " + t.name + " telah diterima dengan status "
				+ Store.statusDesc(t.status) + ".");
		return spotReply(t, me);
	}

	private JSONObject spotReply(Transaction t, Reseller me) throws JSONException {
		int total = store.activeTransactions(me.uid);
		int left = me.target_transaction - total;
		JSONObject d = new JSONObject();
		d.put("spot_data", transactionJson(t));
		d.put("total_transaction", String.valueOf(total));
		d.put("target_transaction", String.valueOf(me.target_transaction));
		d.put("motivation_txt", left > 0
				? "Tinggal " + left + " transaksi lagi untuk mencapai target Anda. Semangat!"
				: "Selamat! Target " + me.target_transaction + " transaksi Anda telah tercapai.");
		return d;
	}

	/** An empty date goes out as "-0001-11-30", as the app expects it. */
	private static String date(String d) {
		return d.isEmpty() || d.equals("0000-00-00") ? "-0001-11-30" : d;
	}

	private JSONObject transactionJson(Transaction t) throws JSONException {
		JSONObject j = Store.toJson(t);
		j.put("installation_date_start", date(t.installation_date_start));
		j.put("installation_date_end", date(t.installation_date_end));
		j.put("status_desc", Store.statusDesc(t.status));
		j.put("image", fileUrl(t.image));
		j.put("image_medium_url", fileUrl(t.image));
		j.put("image_small_url", fileUrl(t.image));
		return j;
	}

	private Object transactions(Reseller me) throws JSONException {
		JSONArray a = new JSONArray();
		for (Transaction t : store.transactions) if (t.reseller_id.equals(me.uid)) a.put(transactionJson(t));
		return a;
	}

	// ---- notifications, messages, push ids ---------------------------------------------------

	/** "" -> all; "12" or "12/no" -> those after id 12; "12/total" -> {"total": how many after 12}. */
	private Object notifications(Reseller me, String lastId, String extra) throws JSONException {
		long after = lastId.isEmpty() ? Long.MIN_VALUE : Store.toInt(lastId);
		JSONArray a = new JSONArray();
		for (Notification n : store.notifications) {
			if (n.reseller_id.equals(me.uid) && Store.toInt(n.id) > after) a.put(Store.toJson(n));
		}
		if (extra.equals("total")) return new JSONObject().put("total", String.valueOf(a.length()));
		return a;
	}

	private Object readNotification(Reseller me, String id) {
		Notification n = store.notification(id);
		if (n == null || !n.reseller_id.equals(me.uid)) throw new Ko("404", "Notifikasi tidak ditemukan");
		n.status = "1";
		return Store.toJson(n);
	}

	private Object messages(Reseller me) {
		JSONArray a = new JSONArray();
		for (Message m : store.messages) if (m.reseller_id.equals(me.uid)) a.put(Store.toJson(m));
		return a;
	}

	private Object addMessage(Received r, Reseller me) {
		String text = r.field("message").trim();
		if (text.isEmpty()) throw new Ko("400", "Pesan tidak boleh kosong");
		return Store.toJson(store.addMessage(me.uid, "1", text));
	}

	private Object addGcm(Received r, Reseller me) throws JSONException {
		String gcm = r.field("gcm_id").trim();
		if (gcm.isEmpty()) throw new Ko("400", "gcm_id tidak boleh kosong");
		store.pushIds.put(me.uid, gcm);
		return new JSONObject().put("gcm_id", gcm);
	}

	// ---- files ----------------------------------------------------------------------------

	/** An uploaded file, else a placeholder from stubserver/files/ on the class path, else null. */
	byte[] fileBytes(String name) {
		if (name == null || name.isEmpty() || name.contains("/") || name.contains("..")) return null;
		byte[] up = store.files.get(name);
		if (up != null) return up;
		try (InputStream in = StubApiServer.class.getResourceAsStream("/stubserver/files/" + name)) {
			return in == null ? null : Received.readAll(in);
		} catch (IOException e) {
			return null;
		}
	}

	private static String contentType(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".png")) return "image/png";
		if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
		if (n.endsWith(".mp4")) return "video/mp4";
		return "application/octet-stream";
	}
}
