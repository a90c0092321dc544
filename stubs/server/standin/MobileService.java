/*
 * Stand-in for the MobileService (SOAP 1.1 over HTTP at /cxf/MobileService) and the update
 * server: a plain replacement of the sign-in and camera-commanding service, for the tests and
 * the start command. It keeps a small in-memory state seeded from mobileservice.json, answers
 * each request <xxxReq> with <xxxRes> (Result and the fields the app reads) built from that
 * state, and changes the state where a request says so. Each request is a method of this class
 * named as the request, taking a Req and returning a Res.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;

public class MobileService implements HttpHandler {

	/** The port the app's settings (WebserviceURL.serviceURL, VersionUtil.serverUrl) point at. */
	public static final int PORT = 9000;

	private static MobileService instance;

	private HttpServer server;

	/** The service's state: accounts, cameras, ... (see mobileservice.json). */
	public JSONObject state;

	/** Every request seen, in order, as its parsed form. */
	public final List<Req> requests = Collections.synchronizedList(new ArrayList<Req>());

	/** Files uploaded to the service, by path. */
	public final Map<String, byte[]> uploads = Collections.synchronizedMap(new LinkedHashMap<String, byte[]>());

	/**
	 * Starts the stand-in on 127.0.0.1:PORT (once), with its state freshly seeded. Robolectric loads
	 * this class once per sandbox: the server that holds the port is kept in the system properties,
	 * so that a sandbox that is not serving stops it and serves from its own instance.
	 */
	public static synchronized MobileService start() throws Exception {
		Object serving = System.getProperties().get("standin.MobileService");
		if (instance == null || serving != instance.server) {
			if (serving instanceof HttpServer) {
				((HttpServer) serving).stop(0);
			}
			instance = new MobileService();
			instance.server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
			instance.server.createContext("/", instance);
			instance.server.start();
			System.getProperties().put("standin.MobileService", instance.server);
		}
		instance.reset();
		return instance;
	}

	/** Seeds the state again from the data file and forgets the requests seen. */
	public synchronized void reset() throws Exception {
		InputStream is = MobileService.class.getResourceAsStream("/mobileservice.json");
		state = new JSONObject(new String(readAll(is), "UTF-8"));
		requests.clear();
		uploads.clear();
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("MobileService stand-in on http://127.0.0.1:" + PORT + "/cxf/MobileService");
	}

	@Override
	public void handle(HttpExchange ex) {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = readAll(ex.getRequestBody());
			String answer;
			String type = "text/xml;charset=utf-8";
			if (path.endsWith(".action")) {
				answer = action(path, ex.getRequestURI().getRawQuery(), body, ex.getRequestHeaders().getFirst("Content-Type"));
				type = "text/plain;charset=utf-8";
			} else {
				answer = soap(body);
			}
			byte[] out = answer.getBytes("UTF-8");
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, out.length);
			OutputStream os = ex.getResponseBody();
			os.write(out);
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
			try {
				byte[] out = fault(String.valueOf(e)).getBytes("UTF-8");
				ex.sendResponseHeaders(500, out.length);
				ex.getResponseBody().write(out);
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	/** Answers one SOAP request by the method named as its body element less "Req". */
	private String soap(byte[] body) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body));
		Element bodyEl = Req.child(doc.getDocumentElement(), "Body");
		Element reqEl = Req.child(bodyEl, null);
		Req req = new Req(reqEl);
		requests.add(req);
		String name = req.name.endsWith("Req") ? req.name.substring(0, req.name.length() - 3) : req.name;
		Method m;
		try {
			m = getClass().getMethod(name, Req.class);
		} catch (NoSuchMethodException e) {
			return fault("no such operation: " + name);
		}
		Res res;
		try {
			synchronized (this) {
				res = (Res) m.invoke(this, req);
			}
		} catch (InvocationTargetException e) {
			throw (Exception) e.getCause();
		}
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body>" + res.toXml() + "</soap:Body></soap:Envelope>";
	}

	private static String fault(String msg) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body><soap:Fault><faultcode>soap:Server</faultcode><faultstring>" + Res.escape(msg)
				+ "</faultstring></soap:Fault></soap:Body></soap:Envelope>";
	}

	/** The update server's paths and the upload paths. */
	private String action(String path, String query, byte[] body, String contentType) throws Exception {
		JSONObject update = state.getJSONObject("update");
		if (path.endsWith("/checkUpdate.action")) {
			return "?(" + new JSONObject().put("result", update.getString("versionNumber")) + ")";
		}
		if (path.endsWith("/getLatestVersionUrl.action")) {
			return "?(" + update + ")";
		}
		if (path.endsWith("/tykdFtpServer/ftpsvr/uploadFtpFile.action")) {
			return uploadVoice(new String(body, "UTF-8"));
		}
		return "";
	}

	// ---------------------------------------------------------------- state helpers

	/** The account with that name (or mobile), or null. */
	public JSONObject account(String name) throws Exception {
		JSONArray accounts = state.getJSONArray("accounts");
		for (int i = 0; i < accounts.length(); i++) {
			JSONObject a = accounts.getJSONObject(i);
			if (a.getString("Account").equals(name) || a.optString("Mobile").equals(name)) {
				return a;
			}
		}
		return null;
	}

	/**
	 * The account a request acts for when its LoginSession is that account's current one; else
	 * null (the app takes Result 11 as a session ended elsewhere and signs in again).
	 */
	public JSONObject session(Req req) throws Exception {
		JSONObject a = account(req.get("Account"));
		if (a == null || !a.optString("LoginSession").equals(req.get("LoginSession"))) {
			return null;
		}
		return a;
	}

	/** Ends the current session of an account, as a sign-in on another phone would. */
	public void endSession(String account) throws Exception {
		account(account).remove("LoginSession");
	}

	// ---------------------------------------------------------------- requests: sign-in

	public Res userLoginHX(Req req) throws Exception {
		Res res = new Res("userLoginHXRes");
		JSONObject a = account(req.get("Account"));
		if (a == null) {
			return res.put("Result", 1);
		}
		if (!a.getString("Password").equals(req.get("Password"))) {
			return res.put("Result", 2);
		}
		a.put("LoginSession", UUID.randomUUID().toString().replace("-", ""));
		return res.put("Result", 0).put("LoginSession", a.getString("LoginSession"))
				.put("Mobile", a.getString("Mobile")).put("UserType", a.getString("UserType"))
				.put("tykdMsgPushFlag", a.getString("tykdMsgPushFlag"))
				.put("PtzAuthorityFlag", a.getString("PtzAuthorityFlag"))
				.put("VoiceBaseUrl", a.getString("VoiceBaseUrl"))
				.put("FullVoicePushBaseUrl", a.getString("FullVoicePushBaseUrl"))
				.put("FullVoicePlayBaseUrl", a.getString("FullVoicePlayBaseUrl"));
	}

	/** Sends a verification code to the account's phone (kept as "SmsKey" in its state). */
	public Res getTelPassword(Req req) throws Exception {
		Res res = new Res("getTelPasswordRes");
		JSONObject a = account(req.get("MobileTel"));
		if (a == null) {
			return res.put("Result", 1);
		}
		a.put("SmsKey", String.valueOf(100000 + (int) (Math.random() * 900000)));
		return res.put("Result", 0).put("TargetMobile", a.getString("Mobile"));
	}

	public Res resetPassword(Req req) throws Exception {
		Res res = new Res("resetPasswordRes");
		JSONObject a = account(req.get("Account"));
		if (a == null) {
			return res.put("Result", 1);
		}
		return newPassword(a, req, res);
	}

	/** Sets the new password when the SMS code is the one sent; the session ends. */
	private Res newPassword(JSONObject a, Req req, Res res) throws Exception {
		if (!a.has("SmsKey") || !a.getString("SmsKey").equals(req.get("SmsKey"))) {
			return res.put("Result", 4);
		}
		a.remove("SmsKey");
		a.put("Password", req.get("NewPassword"));
		a.remove("LoginSession");
		return res.put("Result", 0);
	}

	// ---------------------------------------------------------------- requests: history

	/** The camera's (or channel's) history files, oldest first, from `historyFiles`. */
	public Res queryHisFileListHX(Req req) throws Exception {
		Res res = new Res("queryHisFileListHXRes");
		if (session(req) == null) {
			return res.put("Result", 11);
		}
		Res list = new Res("HisFileList");
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray files = state.getJSONArray("historyFiles");
		for (int i = 0; i < files.length(); i++) {
			JSONObject f = files.getJSONObject(i);
			if (f.getString("DevId").equals(req.get("DevId")) && f.getString("ChannelNo").equals(req.get("ChannelNo"))) {
				found.add(f);
			}
		}
		Collections.sort(found, new java.util.Comparator<JSONObject>() {
			public int compare(JSONObject x, JSONObject y) {
				return x.optString("StartTime").compareTo(y.optString("StartTime"));
			}
		});
		for (JSONObject f : found) {
			list.put("HisFile", new Res("HisFile").put("FileName", f.getString("FileName"))
					.put("FileUrl", f.getString("FileUrl")).put("StartTime", f.getString("StartTime"))
					.put("HisType", f.getInt("HisType")).put("AlarmFlag", f.getString("AlarmFlag")));
		}
		return res.put("Result", 0).put("HisFileList", list);
	}

	/** The play addresses of one device history file and how many watch the camera now. */
	public Res queryHistoryVideoHX(Req req) throws Exception {
		Res res = new Res("queryHistoryVideoHXRes");
		if (session(req) == null) {
			return res.put("Result", 11);
		}
		JSONArray files = state.getJSONArray("historyFiles");
		for (int i = 0; i < files.length(); i++) {
			JSONObject f = files.getJSONObject(i);
			if (f.getString("DevId").equals(req.get("DevId")) && f.getString("FileName").equals(req.get("FileName"))) {
				String url = f.getString("FileUrl");
				return res.put("Result", 0).put("LocalPlayUrl", url).put("DirectPlayUrl", url).put("RelayPlayUrl", url)
						.put("CurrAccessNum", f.optInt("Viewers"));
			}
		}
		return res.put("Result", 1);
	}

	// ---------------------------------------------------------------- requests: side menu screens

	/** The nine notification flags (the account's tykdMsgPushFlag) and the nine SMS flags. */
	public Res queryPushFlag(Req req) throws Exception {
		Res res = new Res("queryPushFlagRes");
		JSONObject a = session(req);
		if (a == null) {
			return res.put("Result", 11);
		}
		return res.put("Result", 0).put("tykdMsgPushFlag", a.getString("tykdMsgPushFlag"))
				.put("SmsPushFlag", state.getJSONObject("smsPushFlags").optString(a.getString("Account")));
	}

	public Res setMsgPushFlag(Req req) throws Exception {
		Res res = new Res("setMsgPushFlagRes");
		JSONObject a = session(req);
		if (a == null) {
			return res.put("Result", 11);
		}
		a.put("tykdMsgPushFlag", req.get("MsgPushFlag"));
		return res.put("Result", 0);
	}

	public Res setSmsPushFlag(Req req) throws Exception {
		Res res = new Res("setSmsPushFlagRes");
		JSONObject a = session(req);
		if (a == null) {
			return res.put("Result", 11);
		}
		state.getJSONObject("smsPushFlags").put(a.getString("Account"), req.get("SmsPushFlag"));
		return res.put("Result", 0);
	}

	/** Changes the password with the old one and the code getTelPassword sent; the session ends. */
	public Res modifyPassword(Req req) throws Exception {
		Res res = new Res("modifyPasswordRes");
		if (account(req.get("Account")) == null) {
			return res.put("Result", 1);
		}
		JSONObject a = session(req);
		if (a == null) {
			return res.put("Result", 11);
		}
		if (!a.getString("Password").equals(req.get("OldPassword"))) {
			return res.put("Result", 3);
		}
		return newPassword(a, req, res);
	}

	/** One page of the help topics of a type ("helpTopics"). */
	public Res selServiceList(Req req) throws Exception {
		Res res = new Res("selServiceListRes");
		if (session(req) == null) {
			return res.put("Result", 11);
		}
		JSONArray topics = state.getJSONArray("helpTopics");
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (int i = 0; i < topics.length(); i++) {
			if (topics.getJSONObject(i).getString("Type").equals(req.get("Type"))) {
				found.add(topics.getJSONObject(i));
			}
		}
		int size = Integer.parseInt(req.get("PageSize"));
		int from = (Integer.parseInt(req.get("CurrPage")) - 1) * size;
		Res all = new Res("SelServiceAll");
		for (int i = from; i < found.size() && i < from + size; i++) {
			all.put("SelService", new Res("SelService").put("Title", found.get(i).getString("Title"))
					.put("Content", found.get(i).getString("Content")));
		}
		return res.put("Result", 0).put("TotalCount", found.size()).put("SelServiceAll", all);
	}

	/** Keeps the feedback in "suggestions". */
	public Res suggestion(Req req) throws Exception {
		Res res = new Res("suggestionRes");
		JSONObject a = session(req);
		if (a == null) {
			return res.put("Result", 11);
		}
		state.getJSONArray("suggestions").put(new JSONObject().put("Account", a.getString("Account"))
				.put("Suggestion", req.get("Suggestion")).put("Mobile", req.get("Mobile"))
				.put("SuggestionType", req.get("SuggestionType"))
				.put("ClientType", req.get("ClientType")));
		return res.put("Result", 0);
	}

	// ---------------------------------------------------------------- requests: adding a camera

	/** The camera with that DevID, or null. */
	JSONObject confCamera(String devId) throws Exception {
		JSONArray cameras = state.getJSONArray("cameras");
		for (int i = 0; i < cameras.length(); i++) {
			if (cameras.getJSONObject(i).getString("DevID").equals(devId)) {
				return cameras.getJSONObject(i);
			}
		}
		return null;
	}

	/** Binds an unbound camera to the account; 6 with BindAccount when it is bound already. */
	public Res addDev(Req req) throws Exception {
		Res res = new Res("addDevRes");
		JSONObject a = session(req);
		if (a == null) {
			return res.put("Result", 11);
		}
		JSONObject cam = confCamera(req.get("DevID"));
		if (cam == null) {
			return res.put("Result", 3);
		}
		if (!cam.getString("DevKey").equals(req.get("DevKey"))) {
			return res.put("Result", 4);
		}
		res.put("ApFlag", cam.optString("ApFlag", "Y"));
		if (!cam.optString("Account").isEmpty()) {
			return res.put("Result", 6).put("BindAccount", cam.getString("Account"));
		}
		cam.put("Account", a.getString("Account"));
		return res.put("Result", 0);
	}

	/** 0 when the camera is online, 1 when it is not, 3 when there is no such camera. */
	public Res getDeviceStatus(Req req) throws Exception {
		JSONObject cam = confCamera(req.get("DevID"));
		return new Res("getDeviceStatusRes").put("Result", cam == null ? 3 : "Y".equals(cam.optString("OnlineFlag")) ? 0 : 1);
	}

	public Res setDevName(Req req) throws Exception {
		Res res = new Res("setDevNameRes");
		JSONObject a = session(req);
		if (a == null) {
			return res.put("Result", 11);
		}
		JSONObject cam = confCamera(req.get("DevID"));
		if (cam == null || !cam.optString("Account").equals(a.getString("Account"))) {
			return res.put("Result", 3);
		}
		if (renameChannel(cam, req)) {
			return res.put("Result", 0);
		}
		cam.put("DevName", req.get("NewName"));
		return res.put("Result", 0);
	}

	// ---------------------------------------------------------------- requests: camera settings

	/** The session account's camera with that DevID, or null. */
	private JSONObject settingCamera(JSONObject account, String devId) throws Exception {
		JSONArray cameras = state.getJSONArray("cameras");
		for (int i = 0; i < cameras.length(); i++) {
			JSONObject c = cameras.getJSONObject(i);
			if (c.getString("DevID").equals(devId) && c.getString("Account").equals(account.getString("Account"))) {
				return c;
			}
		}
		return null;
	}

	/** The camera a settings request acts on; Result 11 (session) or 3 (no such camera) else. */
	private JSONObject settingCamera(Req req, Res res) throws Exception {
		JSONObject a = session(req);
		if (a == null) {
			res.put("Result", 11);
			return null;
		}
		JSONObject c = settingCamera(a, req.get("DevID"));
		if (c == null) {
			res.put("Result", 3);
		}
		return c;
	}

	/**
	 * Renames channel ChannelNo (1..n, in ChannelNames) of a recorder; false for ChannelNo 0 or -1
	 * (the camera itself).
	 */
	private boolean renameChannel(JSONObject c, Req req) throws Exception {
		int channel = Integer.parseInt(req.get("ChannelNo"));
		if (channel <= 0) {
			return false;
		}
		String[] names = c.getString("ChannelNames").split(",", -1);
		names[channel - 1] = req.get("NewName");
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < names.length; i++) {
			sb.append(i > 0 ? "," : "").append(names[i]);
		}
		c.put("ChannelNames", sb.toString());
		return true;
	}

	public Res reboot(Req req) throws Exception {
		Res res = new Res("rebootRes");
		JSONObject c = settingCamera(req, res);
		if (c == null) {
			return res;
		}
		c.put("Reboots", c.optInt("Reboots") + 1);
		return res.put("Result", 0);
	}

	public Res getImageInversionHX(Req req) throws Exception {
		Res res = new Res("getImageInversionHXRes");
		JSONObject c = settingCamera(req, res);
		if (c == null) {
			return res;
		}
		return res.put("Result", 0).put("INVERSION", c.optInt("INVERSION"));
	}

	public Res setImageInversionHX(Req req) throws Exception {
		Res res = new Res("setImageInversionHXRes");
		JSONObject c = settingCamera(req, res);
		if (c == null) {
			return res;
		}
		c.put("INVERSION", Integer.parseInt(req.get("INVERSION")));
		return res.put("Result", 0);
	}

	public Res setTopFlag(Req req) throws Exception {
		Res res = new Res("setTopFlagRes");
		JSONObject c = settingCamera(req, res);
		if (c == null) {
			return res;
		}
		c.put("TopFlag", req.get("topFlag"));
		return res.put("Result", 0);
	}

	/** Unbinds the camera from the account (it stays in the state with an empty Account). */
	public Res nullifyDev(Req req) throws Exception {
		Res res = new Res("nullifyDevRes");
		JSONObject c = settingCamera(req, res);
		if (c == null) {
			return res;
		}
		c.put("Account", "");
		return res.put("Result", 0);
	}

	/** The account's cloud space types (top-level "yunSpaceTypes") with their free licences. */
	public Res queryYunSpaceType(Req req) throws Exception {
		Res res = new Res("queryYunSpaceTypeRes");
		JSONObject c = settingCamera(req, res);
		if (c == null) {
			return res;
		}
		Res list = new Res("YunSpaceTypeList");
		JSONArray types = state.getJSONArray("yunSpaceTypes");
		for (int i = 0; i < types.length(); i++) {
			JSONObject t = types.getJSONObject(i);
			if (t.getString("Account").equals(c.getString("Account"))) {
				list.put("YunSpaceType", new Res("YunSpaceType").put("SpaceTypeID", t.getString("SpaceTypeID"))
						.put("SpaceStoreDay", t.getString("SpaceStoreDay")).put("FreeLicence", t.getInt("FreeLicence")));
			}
		}
		return res.put("Result", 0).put("YunSpaceTypeList", list);
	}

	/** Opens cloud recording on the camera with one licence of the space type StorageSpace. */
	public Res setYunSpace(Req req) throws Exception {
		Res res = new Res("setYunSpaceRes");
		JSONObject c = settingCamera(req, res);
		if (c == null) {
			return res;
		}
		JSONArray types = state.getJSONArray("yunSpaceTypes");
		for (int i = 0; i < types.length(); i++) {
			JSONObject t = types.getJSONObject(i);
			if (t.getString("Account").equals(c.getString("Account")) && t.getString("SpaceTypeID").equals(req.get("StorageSpace"))
					&& t.getInt("FreeLicence") > 0) {
				t.put("FreeLicence", t.getInt("FreeLicence") - 1);
				c.put("Eopenestoreflag", "1").put("EstorgeSpace", t.getString("SpaceTypeID"));
				return res.put("Result", 0);
			}
		}
		return res.put("Result", 4);
	}

	/** Closes cloud recording on the camera, giving its licence back. */
	public Res delYunSpace(Req req) throws Exception {
		Res res = new Res("delYunSpaceRes");
		JSONObject c = settingCamera(req, res);
		if (c == null) {
			return res;
		}
		JSONArray types = state.getJSONArray("yunSpaceTypes");
		for (int i = 0; i < types.length(); i++) {
			JSONObject t = types.getJSONObject(i);
			if (t.getString("Account").equals(c.getString("Account")) && t.getString("SpaceTypeID").equals(c.optString("EstorgeSpace"))) {
				t.put("FreeLicence", t.getInt("FreeLicence") + 1);
			}
		}
		c.put("Eopenestoreflag", "0").remove("EstorgeSpace");
		return res.put("Result", 0);
	}

	/** The camera's details: its state plus the top-level "terminalDetails" entry of its DevID (3 without one). */
	public Res queryTerminalDetailHX(Req req) throws Exception {
		Res res = new Res("queryTerminalDetailHXRes");
		JSONObject c = settingCamera(req, res);
		if (c == null) {
			return res;
		}
		JSONObject d = state.getJSONObject("terminalDetails").optJSONObject(c.getString("DevID"));
		if (d == null) {
			return res.put("Result", 3);
		}
		return res.put("Result", 0).put("Tcode", d.getString("Tcode")).put("FirmName", d.getString("FirmName"))
				.put("DeviceCode", d.getString("DeviceCode")).put("Version", c.getString("Version"))
				.put("LatestVersion", c.getString("LatestVersion")).put("InstallDate", d.getString("InstallDate"))
				.put("LastUpdateTime", c.getString("LastUpdateTime")).put("CloudsControlFlag", c.getString("CloudsControlFlag"))
				.put("EstoreFlag", c.getString("EstoreFlag"));
	}

	/**
	 * The SD card's sizes in MB (top-level "stores" by DevID); Result 100 answers a capacity query.
	 * Without an entry: sizes 0 for a camera with no card (LocalStoreFlag "0"), else 1 (sizes unknown).
	 */
	public Res queryStoreCapcaity(Req req) throws Exception {
		Res res = new Res("queryStoreCapcaityRes");
		JSONObject c = settingCamera(req, res);
		if (c == null) {
			return res;
		}
		JSONObject store = state.getJSONObject("stores").optJSONObject(c.getString("DevID"));
		if (store == null) {
			return res.put("Result", "0".equals(c.optString("LocalStoreFlag")) ? 100 : 1).put("TotalSize", "0").put("FreeSize", "0");
		}
		return res.put("Result", 100).put("TotalSize", String.valueOf(store.getInt("TotalSize")))
				.put("FreeSize", String.valueOf(store.getInt("FreeSize")));
	}

	/** Formats the SD card: all its space is free again; "Formats" counts the formats done. */
	public Res format(Req req) throws Exception {
		Res res = new Res("formatRes");
		JSONObject c = settingCamera(req, res);
		if (c == null) {
			return res;
		}
		JSONObject store = state.getJSONObject("stores").optJSONObject(c.getString("DevID"));
		if (store == null) {
			return res.put("Result", 4);
		}
		store.put("FreeSize", store.getInt("TotalSize")).put("Formats", store.optInt("Formats") + 1);
		return res.put("Result", 0);
	}

	/** Upgrades the camera's firmware to its latest version. */
	public Res upgradeDevVersion(Req req) throws Exception {
		Res res = new Res("upgradeDevVersionRes");
		JSONObject c = settingCamera(req, res);
		if (c == null) {
			return res;
		}
		c.put("Version", c.getString("LatestVersion"));
		return res.put("Result", 0);
	}

	/** The account's cameras, those whose name holds DevName when it is given, pinned first on OrderFlag 1, one page of them. */
	public Res terminalList(Req req) throws Exception {
		Res res = new Res("terminalListRes");
		JSONObject a = session(req);
		if (a == null) {
			return res.put("Result", 11);
		}
		String name = req.get("DevName") == null ? "" : req.get("DevName");
		int pageSize = Integer.parseInt(req.get("PageSize"));
		int first = Math.max(0, Integer.parseInt(req.get("CurrPage")) - 1) * pageSize;
		List<JSONObject> found = new ArrayList<JSONObject>();
		int online = 0;
		JSONArray cameras = state.getJSONArray("cameras");
		for (int i = 0; i < cameras.length(); i++) {
			JSONObject c = cameras.getJSONObject(i);
			if (c.getString("Account").equals(a.getString("Account")) && c.getString("DevName").contains(name)) {
				found.add(c);
				online += c.getString("OnlineFlag").equals("Y") ? 1 : 0;
			}
		}
		if ("1".equals(req.get("OrderFlag"))) {
			Collections.sort(found, new java.util.Comparator<JSONObject>() {
				public int compare(JSONObject x, JSONObject y) {
					return Boolean.compare(!x.optString("TopFlag").equals("1"), !y.optString("TopFlag").equals("1"));
				}
			});
		}
		Res all = new Res("TerminalAll");
		for (int i = first; i < found.size() && i < first + pageSize; i++) {
			all.putObject("Terminal", found.get(i));
		}
		return res.put("Result", 0).put("TotalCount", found.size()).put("OnlineCount", online).put("TerminalAll", all);
	}

	/** The hotspots the camera sees (top-level "wifi" by DevID). */
	public Res queryWifi(Req req) throws Exception {
		Res res = new Res("queryWifiRes");
		JSONObject c = settingCamera(req, res);
		if (c == null) {
			return res;
		}
		Res all = new Res("WifiSSIDAll");
		JSONArray list = state.getJSONObject("wifi").optJSONArray(c.getString("DevID"));
		for (int i = 0; list != null && i < list.length(); i++) {
			JSONObject w = list.getJSONObject(i);
			all.put("WifiSSID", new Res("WifiSSID").put("SSID", w.getString("SSID")).put("Security", w.getInt("Security"))
					.put("Signal", w.getInt("Signal")).put("InUse", w.getInt("InUse")));
		}
		return res.put("Result", 0).put("WifiSSIDAll", all);
	}

	/** Connects the camera to one of its hotspots: that one is in use, with the security and password given. */
	public Res setWifiHX(Req req) throws Exception {
		Res res = new Res("setWifiHXRes");
		JSONObject c = settingCamera(req, res);
		if (c == null) {
			return res;
		}
		JSONArray list = state.getJSONObject("wifi").optJSONArray(c.getString("DevID"));
		JSONObject chosen = null;
		for (int i = 0; list != null && i < list.length(); i++) {
			if (list.getJSONObject(i).getString("SSID").equals(req.get("SSID"))) {
				chosen = list.getJSONObject(i);
			}
		}
		if (chosen == null) {
			return res.put("Result", 1);
		}
		for (int i = 0; i < list.length(); i++) {
			list.getJSONObject(i).put("InUse", 0);
		}
		chosen.put("InUse", 1).put("Security", Integer.parseInt(req.get("Security"))).put("Password", req.get("Password"));
		return res.put("Result", 0);
	}

	// ---------------------------------------------------------------- requests: sharing a camera

	/** The camera's share in the status asked for (1 open), as a list of zero or one. */
	public Res queryTransferShareLogs(Req req) throws Exception {
		Res res = new Res("queryTransferShareLogsRes");
		JSONObject a = session(req);
		if (a == null) {
			return res.put("Result", 11);
		}
		JSONObject c = settingCamera(a, req.get("DevID"));
		if (c == null) {
			return res.put("Result", 1).put("TotalRecordNum", 0);
		}
		JSONObject share = c.optJSONObject("TransferShareLog");
		if (share == null || !share.getString("Status").equals(req.get("Status"))) {
			return res.put("Result", 0).put("TotalRecordNum", 0);
		}
		return res.put("Result", 0).put("TotalRecordNum", 1)
				.put("TransferShareLogList", new Res("TransferShareLogList").putObject("TransferShareLog", share));
	}

	/** Opens a share of the camera for the period given, with a new link. */
	public Res saveTransferShareLog(Req req) throws Exception {
		Res res = new Res("saveTransferShareLogRes");
		JSONObject a = session(req);
		if (a == null) {
			return res.put("Result", 11);
		}
		JSONObject c = settingCamera(a, req.get("DevID"));
		if (c == null) {
			return res.put("Result", 1);
		}
		String code = UUID.randomUUID().toString().substring(0, 8);
		JSONObject share = new JSONObject().put("StartTime", req.get("StartTime")).put("EndTime", req.get("EndTime"))
				.put("ShareUrl", "http://127.0.0.1:" + PORT + "/s/" + code)
				.put("FullshareUrl", "http://127.0.0.1:" + PORT + "/share/live?code=" + code + "&DevID=" + req.get("DevID"))
				.put("Title", req.get("Title")).put("Summary", req.get("Summary")).put("Address", req.get("Address"))
				.put("Status", "1");
		c.put("TransferShareLog", share);
		return res.put("Result", 0).put("ShareUrl", share.getString("ShareUrl")).put("FullshareUrl", share.getString("FullshareUrl"));
	}

	/** Changes the open share: Status 2 cancels it, Status 1 with new fields edits it. */
	public Res setTransferShareStatus(Req req) throws Exception {
		Res res = new Res("setTransferShareStatusRes");
		JSONObject a = session(req);
		if (a == null) {
			return res.put("Result", 11);
		}
		JSONObject c = settingCamera(a, req.get("DevID"));
		JSONObject share = c == null ? null : c.optJSONObject("TransferShareLog");
		if (share == null || !share.getString("Status").equals("1")) {
			return res.put("Result", 1);
		}
		for (String f : new String[] { "Status", "StartTime", "EndTime", "Title", "Summary", "Address" }) {
			if (req.get(f) != null) {
				share.put(f, req.get(f));
			}
		}
		return res.put("Result", 0);
	}

	// ---------------------------------------------------------------- requests: alarms

	/** The camera channel's alarm schedules (`alarmPolicies`). */
	public Res queryAlarmPolicyHX(Req req) throws Exception {
		Res res = new Res("queryAlarmPolicyHXRes");
		JSONObject a = session(req);
		if (a == null) {
			return res.put("Result", 11);
		}
		if (settingCamera(a, req.get("DevID")) == null) {
			return res.put("Result", 1);
		}
		res.put("Result", 0);
		JSONArray policies = state.getJSONArray("alarmPolicies");
		for (int i = 0; i < policies.length(); i++) {
			JSONObject p = policies.getJSONObject(i);
			if (p.getString("DevID").equals(req.get("DevID")) && p.getString("ChannelNo").equals(req.get("ChannelNo"))) {
				res.put("AlarmPolicy", new Res("AlarmPolicy").put("PolicyID", p.getString("PolicyID"))
						.put("Week", p.getString("Week")).put("StartTime", p.getString("StartTime"))
						.put("EndTime", p.getString("EndTime")));
			}
		}
		return res;
	}

	/** Adds one schedule (a weekday and a time range) to the camera channel. */
	public Res setAlarmPolicyHX(Req req) throws Exception {
		Res res = new Res("setAlarmPolicyHXRes");
		JSONObject a = session(req);
		if (a == null) {
			return res.put("Result", 11);
		}
		if (settingCamera(a, req.get("DevID")) == null) {
			return res.put("Result", 1);
		}
		JSONArray policies = state.getJSONArray("alarmPolicies");
		int id = 0;
		for (int i = 0; i < policies.length(); i++) {
			id = Math.max(id, Integer.parseInt(policies.getJSONObject(i).getString("PolicyID")));
		}
		policies.put(new JSONObject().put("DevID", req.get("DevID")).put("ChannelNo", req.get("ChannelNo"))
				.put("PolicyID", String.valueOf(id + 1)).put("Week", req.get("Week"))
				.put("StartTime", req.get("StartTime")).put("EndTime", req.get("EndTime"))
				.put("AlarmType", req.get("AlarmType")));
		return res.put("Result", 0);
	}

	public Res delAlarmPolicyHX(Req req) throws Exception {
		Res res = new Res("delAlarmPolicyHXRes");
		JSONObject a = session(req);
		if (a == null) {
			return res.put("Result", 11);
		}
		JSONArray policies = state.getJSONArray("alarmPolicies");
		for (int i = 0; i < policies.length(); i++) {
			JSONObject p = policies.getJSONObject(i);
			if (p.getString("PolicyID").equals(req.get("PolicyID")) && settingCamera(a, p.getString("DevID")) != null) {
				policies.remove(i);
				return res.put("Result", 0);
			}
		}
		return res.put("Result", 1);
	}

	/** The camera's SMS alarm flag (DevMsFlag "1" off, "0" on). */
	public Res setDeviceMsFlag(Req req) throws Exception {
		Res res = new Res("setDeviceMsFlagRes");
		JSONObject a = session(req);
		if (a == null) {
			return res.put("Result", 11);
		}
		JSONObject c = settingCamera(a, req.get("DevID"));
		if (c == null) {
			return res.put("Result", 1);
		}
		c.put("DevMsFlag", req.get("DevMsFlag"));
		return res.put("Result", 0);
	}

	/**
	 * The alarm messages of the account's cameras (or of one, Devid) between StartTime and
	 * EndTime (yyyyMMddHHmmss), newest first, one page; a message is MinutesAgo old.
	 */
	public Res alarmMessage(Req req) throws Exception {
		Res res = new Res("alarmMessageRes");
		JSONObject a = session(req);
		if (a == null) {
			return res.put("Result", 11);
		}
		java.text.SimpleDateFormat in = new java.text.SimpleDateFormat("yyyyMMddHHmmss");
		java.text.SimpleDateFormat out = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long start = in.parse(req.get("StartTime")).getTime();
		long end = in.parse(req.get("EndTime")).getTime() + 999;
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray messages = state.getJSONArray("alarmMessages");
		for (int i = 0; i < messages.length(); i++) {
			JSONObject m = messages.getJSONObject(i);
			long time = System.currentTimeMillis() - m.getLong("MinutesAgo") * 60000L;
			JSONObject c = settingCamera(a, m.getString("DevID"));
			if (c != null && time >= start && time <= end
					&& (req.get("Devid").equals("") || req.get("Devid").equals(m.getString("DevID")))) {
				found.add(new JSONObject(m.toString()).put("DevName", c.getString("DevName")).put("ReportTime", out.format(new java.util.Date(time))));
			}
		}
		Collections.sort(found, new java.util.Comparator<JSONObject>() {
			public int compare(JSONObject x, JSONObject y) {
				return Long.compare(x.optLong("MinutesAgo"), y.optLong("MinutesAgo"));
			}
		});
		int size = Integer.parseInt(req.get("PageSize"));
		int from = (Integer.parseInt(req.get("CurrPage")) - 1) * size;
		Res list = new Res("List");
		for (int i = from; i < found.size() && i < from + size; i++) {
			JSONObject m = found.get(i);
			list.put("AlarmMessage", new Res("AlarmMessage").put("AlarmId", m.getString("AlarmId"))
					.put("DevID", m.getString("DevID")).put("DevName", m.getString("DevName"))
					.put("ReportTime", m.getString("ReportTime")).put("AlarmType", m.getString("AlarmType"))
					.put("PicFileUrl", m.getString("PicFileUrl")).put("VideoFileUrl", m.getString("VideoFileUrl")));
		}
		return res.put("Result", 0).put("TotalCount", found.size()).put("List", list);
	}

	/** Deletes the account's alarm messages whose ids are in AlarmIds (comma-separated). */
	public Res delAlarmMessage(Req req) throws Exception {
		Res res = new Res("delAlarmMessageRes");
		JSONObject a = session(req);
		if (a == null) {
			return res.put("Result", 11);
		}
		List<String> ids = java.util.Arrays.asList(req.get("AlarmIds").split(","));
		JSONArray messages = state.getJSONArray("alarmMessages");
		for (int i = messages.length() - 1; i >= 0; i--) {
			JSONObject m = messages.getJSONObject(i);
			if (ids.contains(m.getString("AlarmId")) && settingCamera(a, m.getString("DevID")) != null) {
				messages.remove(i);
			}
		}
		return res.put("Result", 0);
	}

	// ---------------------------------------------------------------- requests: live view

	/** The camera's local, direct (its addresses) and relay ("live") play URLs for a stream type. */
	public Res getPlayUrlHX(Req req) throws Exception {
		Res res = new Res("getPlayUrlHXRes");
		JSONObject a = session(req);
		if (a == null) {
			return res.put("Result", 11);
		}
		JSONObject cam = settingCamera(a, req.get("DevID"));
		if (cam == null) {
			return res.put("Result", 3);
		}
		if (!"Y".equals(cam.optString("OnlineFlag"))) {
			return res.put("Result", 1);
		}
		JSONObject live = state.getJSONObject("live");
		String stream = cam.getString("DevID") + "_" + req.get("ChannelNo") + "_" + req.get("StreamType");
		return res.put("Result", 0).put("CurrAccessNum", live.getJSONObject("viewers").optInt(cam.getString("DevID")))
				.put("LocalPlayUrl", "rtsp://" + cam.getString("LocalIP") + ":" + cam.getString("LocalPort") + "/" + stream)
				.put("DirectPlayUrl", "rtsp://" + cam.getString("UpnpIP") + ":" + cam.getString("UpnpPort") + "/" + stream)
				.put("RelayPlayUrl", live.getString("RelayBaseUrl") + stream);
	}

	/** Turns the camera (PtzDirection 1-4, 0 stops); -1 when it has no pan and tilt. */
	public Res ptzControl(Req req) throws Exception {
		Res res = new Res("ptzControlRes");
		JSONObject a = session(req);
		if (a == null) {
			return res.put("Result", 11);
		}
		JSONObject cam = settingCamera(a, req.get("DevID"));
		if (cam == null) {
			return res.put("Result", 3);
		}
		if (!"1".equals(cam.optString("PtzFlag"))) {
			return res.put("Result", -1);
		}
		cam.put("PtzDirection", req.get("PtzDirection"));
		return res.put("Result", 0);
	}

	/** Zooms (FocusParam 1 in, 2 out, 0 stops) between levels 1 and 4; 1 at the limit. */
	public Res setFocusHX(Req req) throws Exception {
		Res res = new Res("setFocusHXRes");
		JSONObject a = session(req);
		if (a == null) {
			return res.put("Result", 11);
		}
		JSONObject cam = settingCamera(a, req.get("DevID"));
		if (cam == null || !"1".equals(cam.optString("Hx_focusFlag"))) {
			return res.put("Result", 3);
		}
		int focus = cam.optInt("Focus", 1);
		int step = "1".equals(req.get("FocusParam")) ? 1 : "2".equals(req.get("FocusParam")) ? -1 : 0;
		if (step != 0 && (focus + step < 1 || focus + step > 4)) {
			return res.put("Result", 1);
		}
		cam.put("Focus", focus + step);
		return res.put("Result", 0);
	}

	/** Has the camera play a clip or a talk stream (FileURL); 1 when it has no speaker. */
	public Res voiceControl(Req req) throws Exception {
		Res res = new Res("voiceControlRes");
		JSONObject a = session(req);
		if (a == null) {
			return res.put("Result", 11);
		}
		JSONObject cam = settingCamera(a, req.get("DevID"));
		if (cam == null) {
			return res.put("Result", 3);
		}
		if (!"1".equals(cam.optString("Hx_voicePlayFlag"))) {
			return res.put("Result", 1);
		}
		cam.put("VoiceFileURL", req.get("FileURL"));
		return res.put("Result", 0);
	}

	/** The voice upload (form: fileContent in Base64, fileID, account, loginSession, devID). */
	private String uploadVoice(String form) throws Exception {
		Map<String, String> f = new LinkedHashMap<String, String>();
		for (String kv : form.split("&")) {
			int i = kv.indexOf('=');
			f.put(java.net.URLDecoder.decode(kv.substring(0, i), "UTF-8"), java.net.URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
		JSONObject a = account(f.get("account"));
		if (a == null || !a.optString("LoginSession").equals(f.get("loginSession"))) {
			return new JSONObject().put("result", "11").toString();
		}
		String id = f.get("fileID");
		uploads.put("/voice/" + id, java.util.Base64.getDecoder().decode(f.get("fileContent")));
		return new JSONObject().put("result", "0").put("fileID", id).put("fileURL", a.getString("VoiceBaseUrl") + "voice/" + id).toString();
	}

	// ---------------------------------------------------------------- requests: main screen

	/** The account's cameras ("cameras" whose Account is the session's). */
	private List<JSONObject> accountCameras(JSONObject a) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		JSONArray cameras = state.getJSONArray("cameras");
		for (int i = 0; i < cameras.length(); i++) {
			if (cameras.getJSONObject(i).getString("Account").equals(a.getString("Account"))) {
				found.add(cameras.getJSONObject(i));
			}
		}
		return found;
	}

	/** MasterGroupId "": the groups of the account's cameras; a group's id: its cameras. */
	public Res queryMasterGroupTerminalList(Req req) throws Exception {
		Res res = new Res("queryMasterGroupTerminalListRes");
		JSONObject a = session(req);
		if (a == null) {
			return res.put("Result", 11);
		}
		String group = req.get("MasterGroupId") == null ? "" : req.get("MasterGroupId");
		Res all = new Res(group.equals("") ? "MasterTerminalGroupAll" : "TerminalAll");
		List<String> seen = new ArrayList<String>();
		for (JSONObject c : accountCameras(a)) {
			String id = c.getString("MasterTerminalGroupId");
			if (group.equals("") && !seen.contains(id)) {
				seen.add(id);
				all.put("MasterTerminalGroup", new Res("MasterTerminalGroup").put("MasterTerminalGroupId", id)
						.put("MasterGroupName", c.getString("MasterGroupName")));
			} else if (id.equals(group)) {
				seen.add(id);
				all.putObject("Terminal", c);
			}
		}
		res.put("Result", 0).put("TotalCount", seen.size());
		return seen.isEmpty() ? res : res.put(all.name, all);
	}

	/** One camera of the account, by Devid. */
	public Res terminal(Req req) throws Exception {
		Res res = new Res("terminalRes");
		JSONObject a = session(req);
		if (a == null) {
			return res.put("Result", 11);
		}
		for (JSONObject c : accountCameras(a)) {
			if (c.getString("DevID").equals(req.get("Devid"))) {
				return res.put("Result", 0).putObject("Terminal", c);
			}
		}
		return res.put("Result", 3);
	}

	/** Ends the account's session. */
	public Res userLogout(Req req) throws Exception {
		Res res = new Res("userLogoutRes");
		if (account(req.get("Account")) == null) {
			return res.put("Result", 1);
		}
		JSONObject a = session(req);
		if (a == null) {
			return res.put("Result", 11);
		}
		a.remove("LoginSession");
		return res.put("Result", 0);
	}

	// ---------------------------------------------------------------- helpers

	static byte[] readAll(InputStream is) throws java.io.IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = is.read(buf)) > 0) {
			bos.write(buf, 0, n);
		}
		is.close();
		return bos.toByteArray();
	}

	/** A request: its element name and its fields (namespace prefixes dropped). */
	public static class Req {
		public final String name;
		private final Element element;

		Req(Element element) {
			this.element = element;
			this.name = local(element);
		}

		/** A field's text, or null when it is absent. */
		public String get(String field) {
			Element c = child(element, field);
			return c == null ? null : c.getTextContent();
		}

		/** A nested object's fields. */
		public Req obj(String field) {
			Element c = child(element, field);
			return c == null ? null : new Req(c);
		}

		static Element child(Element e, String name) {
			NodeList children = e.getChildNodes();
			for (int i = 0; i < children.getLength(); i++) {
				Node n = children.item(i);
				if (n.getNodeType() == Node.ELEMENT_NODE && (name == null || local(n).equals(name))) {
					return (Element) n;
				}
			}
			return null;
		}

		static String local(Node n) {
			String s = n.getNodeName();
			return s.substring(s.indexOf(':') + 1);
		}
	}

	/** An answer element with its fields in order; a field may be a nested Res. */
	public static class Res {
		private final String name;
		private final List<Object[]> fields = new ArrayList<Object[]>();

		public Res(String name) {
			this.name = name;
		}

		public Res put(String field, Object value) {
			fields.add(new Object[] { field, value });
			return this;
		}

		/** Adds a nested element built from a JSON object's fields (an array: the element repeated). */
		public Res putObject(String field, JSONObject obj) throws Exception {
			Res r = new Res(field);
			java.util.Iterator<String> keys = obj.keys();
			while (keys.hasNext()) {
				String k = keys.next();
				Object v = obj.get(k);
				for (int i = 0; v instanceof JSONArray && i < ((JSONArray) v).length(); i++) {
					r.putObject(k, ((JSONArray) v).getJSONObject(i));
				}
				if (v instanceof JSONObject) {
					r.putObject(k, (JSONObject) v);
				} else if (!(v instanceof JSONArray)) {
					r.put(k, v);
				}
			}
			return put(field, r);
		}

		public int result() {
			for (Object[] f : fields) {
				if (f[0].equals("Result")) {
					return Integer.parseInt(String.valueOf(f[1]));
				}
			}
			return -1;
		}

		String toXml() {
			StringBuilder sb = new StringBuilder();
			write(sb, true);
			return sb.toString();
		}

		private void write(StringBuilder sb, boolean top) {
			sb.append(top ? "<ns1:" + name + " xmlns:ns1=\"http://ws.example/ns1MobileServices/\">" : "<" + name + ">");
			for (Object[] f : fields) {
				if (f[1] instanceof Res) {
					((Res) f[1]).write(sb, false);
				} else {
					sb.append('<').append(f[0]).append('>').append(escape(String.valueOf(f[1]))).append("</").append(f[0]).append('>');
				}
			}
			sb.append(top ? "</ns1:" + name + ">" : "</" + name + ">");
		}

		static String escape(String s) {
			return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
		}
	}
}
