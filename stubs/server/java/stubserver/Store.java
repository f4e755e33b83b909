/*
 * Part of the stub API server, which stands in for the app's real API server (that server cannot
 * be had). This class is the server's whole state, in memory, loaded from /seed.json on the class
 * path (stubs/server/data/seed.json). Tests read it directly: resellers, sessions, transactions,
 * notifications, messages, push ids, every request received (with its fields and file parts),
 * the files uploaded, and the server log (where generated passwords are written).
 */
package stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Store {

	public static class Named {
		public String id;
		public String name;
	}

	public static class Reseller {
		public String uid, nama, email, kelamin, ktp_no, alamat, kode_pos, kota_id, handphone;
		public String bank_id, bank_kota_id, bank_cabang, rekening;
		public String password;
		/** File names served under /files/. */
		public String photo, ktp_photo;
		public boolean active;
		public int target_transaction;
	}

	public static class Banner {
		public String id, title, image, goto_url, goto_page, modified_date;
	}

	public static class Product {
		public String id, name, desc, price, image, video;
	}

	/** A spot sent by a reseller. Empty dates are held as "0000-00-00". */
	public static class Transaction {
		public String id, reseller_id, product_id, front_id, estimasi_komisi;
		public String name, address, phone, fax, email;
		public String company_name, company_address, company_phone, company_fax, npwp;
		public String send_presentation, buy, billing_address, subscription_period;
		public String installation_date_start, installation_date_end;
		public String status, cancel_reason, image, created_date, modified_date, lat, lon;
	}

	/** status "0" unread, "1" read; type 0 general, 1 sales history, 2 product, 3 customer service, 4 store link. */
	public static class Notification {
		public String id, reseller_id, status, message, created_date, type, spot_id;
	}

	/** from "1": written by the reseller; "0": by customer service. */
	public static class Message {
		public String id, reseller_id, from, message, created_date;
	}

	public final List<Named> kotaReseller = new CopyOnWriteArrayList<>();
	public final List<Named> kotaBank = new CopyOnWriteArrayList<>();
	public final List<Named> banks = new CopyOnWriteArrayList<>();
	public final List<Reseller> resellers = new CopyOnWriteArrayList<>();
	public final List<Banner> banners = new CopyOnWriteArrayList<>();
	public final List<Product> products = new CopyOnWriteArrayList<>();
	public final List<Transaction> transactions = new CopyOnWriteArrayList<>();
	public final List<Notification> notifications = new CopyOnWriteArrayList<>();
	public final List<Message> messages = new CopyOnWriteArrayList<>();
	/** sessid -> userid */
	public final Map<String, String> sessions = new ConcurrentHashMap<>();
	/** userid -> the last push id sent to /addgcm */
	public final Map<String, String> pushIds = new ConcurrentHashMap<>();
	/** Files uploaded to the server, by the name they are served under (/files/name). */
	public final Map<String, byte[]> files = new ConcurrentHashMap<>();
	/** Every request, in order of arrival. */
	public final List<Received> requests = new CopyOnWriteArrayList<>();
	/** The server log (also printed to standard output). */
	public final List<String> log = new CopyOnWriteArrayList<>();

	/** The catalogue version: every product carries it, /checkupdate reports it. */
	public volatile String productVersion;
	public volatile int commissionPercent;

	private final SecureRandom random = new SecureRandom();

	/** Loads /seed.json from the class path. */
	public static Store fromSeed() {
		try (InputStream in = Store.class.getResourceAsStream("/seed.json")) {
			if (in == null) throw new IllegalStateException("seed.json is not on the class path");
			JSONObject seed = new JSONObject(new String(Received.readAll(in), StandardCharsets.UTF_8));
			Store s = new Store();
			s.productVersion = seed.getString("product_version");
			s.commissionPercent = seed.getInt("commission_percent");
			load(seed, "kota_reseller", Named.class, s.kotaReseller);
			load(seed, "kota_bank", Named.class, s.kotaBank);
			load(seed, "banks", Named.class, s.banks);
			load(seed, "resellers", Reseller.class, s.resellers);
			load(seed, "banners", Banner.class, s.banners);
			load(seed, "products", Product.class, s.products);
			load(seed, "transactions", Transaction.class, s.transactions);
			load(seed, "notifications", Notification.class, s.notifications);
			load(seed, "messages", Message.class, s.messages);
			return s;
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("cannot read seed.json", e);
		}
	}

	private static <T> void load(JSONObject seed, String key, Class<T> type, List<T> into) throws JSONException {
		JSONArray arr = seed.getJSONArray(key);
		for (int i = 0; i < arr.length(); i++) into.add(make(type, arr.getJSONObject(i)));
	}

	/** A record whose public fields take the JSON values of the same names (missing text: ""). */
	static <T> T make(Class<T> type, JSONObject json) {
		try {
			T o = type.getDeclaredConstructor().newInstance();
			for (Field f : type.getFields()) {
				if (Modifier.isStatic(f.getModifiers())) continue;
				if (f.getType() == String.class) f.set(o, json.optString(f.getName(), ""));
				else if (f.getType() == int.class) f.setInt(o, json.optInt(f.getName(), 0));
				else if (f.getType() == boolean.class) f.setBoolean(o, json.optBoolean(f.getName(), false));
			}
			return o;
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Every public text field of a record, under its own name. */
	static JSONObject toJson(Object o) {
		JSONObject j = new JSONObject();
		try {
			for (Field f : o.getClass().getFields()) {
				if (!Modifier.isStatic(f.getModifiers()) && f.getType() == String.class) j.put(f.getName(), f.get(o));
			}
		} catch (ReflectiveOperationException | JSONException e) {
			throw new IllegalStateException(e);
		}
		return j;
	}

	// ---- look-ups -------------------------------------------------------------------------

	public Reseller reseller(String uid) {
		for (Reseller r : resellers) if (r.uid.equals(uid)) return r;
		return null;
	}

	public Reseller resellerByPhone(String phone) {
		for (Reseller r : resellers) if (r.handphone.equals(phone)) return r;
		return null;
	}

	public Product product(String id) {
		for (Product p : products) if (p.id.equals(id)) return p;
		return null;
	}

	public Transaction transaction(String id) {
		for (Transaction t : transactions) if (t.id.equals(id)) return t;
		return null;
	}

	public Transaction transactionByFrontId(String frontId) {
		for (Transaction t : transactions) if (t.front_id.equals(frontId)) return t;
		return null;
	}

	public Notification notification(String id) {
		for (Notification n : notifications) if (n.id.equals(id)) return n;
		return null;
	}

	static String nameOf(List<Named> list, String id) {
		for (Named n : list) if (n.id.equals(id)) return n.name;
		return null;
	}

	// ---- work that tests may also start ---------------------------------------------------

	/** Opens a session for the reseller, as a login does, and returns its sessid. */
	public synchronized String openSession(String uid) {
		String sessid = token(24);
		sessions.put(sessid, uid);
		return sessid;
	}

	/** Ends every session of the reseller: its next request answers 901. */
	public synchronized void endSessions(String uid) {
		sessions.values().removeIf(uid::equals);
	}

	/** Adds an unread notification for the reseller and returns it. */
	public synchronized Notification notify(String uid, String type, String spotId, String message) {
		Notification n = new Notification();
		n.id = nextId(notifications);
		n.reseller_id = uid;
		n.status = "0";
		n.type = type;
		n.spot_id = spotId;
		n.message = message;
		n.created_date = now();
		notifications.add(n);
		return n;
	}

	synchronized Message addMessage(String uid, String from, String text) {
		Message m = new Message();
		m.id = nextId(messages);
		m.reseller_id = uid;
		m.from = from;
		m.message = text;
		m.created_date = now();
		messages.add(m);
		return m;
	}

	/** Writes a line to the server log. */
	public void log(String line) {
		log.add(line);
		System.out.println("[stubserver] " + line);
	}

	// ---- rules ----------------------------------------------------------------------------

	public static String statusDesc(String status) {
		switch (status) {
			case "0": return "Belum Membeli";
			case "1": return "Membeli";
			case "2": return "Proses Survei";
			case "3": return "Proses Pemasangan";
			case "4": return "Terpasang";
			case "5": return "Dibatalkan";
			default: return "Tidak Diketahui";
		}
	}

	/** Price x years x commission percent when the venue buys (at least one year); nothing otherwise. */
	public String commission(Product p, String buy, String period) {
		if (!"1".equals(buy)) return "0";
		long years = Math.max(1, toInt(period));
		return String.valueOf(toInt(p.price) * years * commissionPercent / 100);
	}

	/** Transactions of the reseller that are not cancelled. */
	public int activeTransactions(String uid) {
		int n = 0;
		for (Transaction t : transactions) if (t.reseller_id.equals(uid) && !"5".equals(t.status)) n++;
		return n;
	}

	static long toInt(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	static String nextId(List<?> records) {
		long max = 0;
		for (Object o : records) {
			try {
				max = Math.max(max, toInt((String) o.getClass().getField("id").get(o)));
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
		return String.valueOf(max + 1);
	}

	String nextResellerId() {
		long max = 0;
		for (Reseller r : resellers) max = Math.max(max, toInt(r.uid));
		return String.valueOf(max + 1);
	}

	String token(int len) {
		String chars = "abcdefghijkmnpqrstuvwxyz23456789";
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < len; i++) b.append(chars.charAt(random.nextInt(chars.length())));
		return b.toString();
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}
}
