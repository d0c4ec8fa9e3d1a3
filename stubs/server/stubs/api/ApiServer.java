/*
 * Stands in for the app's backend: every http(s)://*.example URL of the app (api/*, apigetvideo/getv,
 * the download SDK's sdk/verify and sdk/geturl, the live-room URLs, images and files it hands out).
 * A small HTTP proxy on 127.0.0.1: plain requests come with absolute URIs, https ones through CONNECT,
 * ended here with a self-signed certificate for *.example that useAsProxy() makes the JVM trust.
 * Answers are computed from the classpath resource stubs/catalog.json and from what was posted before
 * (accounts, tokens, comments, likes, searches, counts). Bodies go through the app's own AesCipher.
 */
package stubs.api;

import com.selnovan.newplayer.util.AesCipher;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class ApiServer {

    /** One request as it arrived: body is the decrypted msg JSON when there is one, else the raw body. */
    public static class Hit {
        public final String method, uri, body;

        Hit(String method, String uri, String body) {
            this.method = method;
            this.uri = uri;
            this.body = body;
        }

        public String toString() {
            return method + " " + uri + (body.isEmpty() ? "" : " " + body);
        }
    }

    private static class Reply {
        final int code;
        final String type;
        final byte[] body;

        Reply(int code, String type, byte[] body) {
            this.code = code;
            this.type = type;
            this.body = body;
        }
    }

    private static final String PASS = "changeit";
    private static KeyStore keys;
    private static File trustFile;
    private static TrustManager[] trust;
    private static final JSONObject GUEST = new JSONObject();
    private static final int[] PALETTE = {0xC0392B, 0x2980B9, 0x27AE60, 0x8E44AD, 0xD35400, 0x16A085, 0x7F8C8D, 0x2C3E50};

    public final List<Hit> requests = Collections.synchronizedList(new ArrayList<Hit>());
    /** The catalogue as loaded; tests may change it (e.g. app.versionCode) while the server runs. */
    public final JSONObject data;
    private final List<JSONObject> accounts = new ArrayList<>();
    private final List<JSONObject> comments = new ArrayList<>();
    private final Set<String> votes = new HashSet<>();
    private final Map<String, Integer> counts = new HashMap<>();
    private final ServerSocket socket;
    private final SSLContext tls;

    private ApiServer() throws Exception {
        InputStream in = ApiServer.class.getResourceAsStream("/stubs/catalog.json");
        data = new JSONObject(new String(readAll(in), "UTF-8"));
        for (JSONObject c : list(data, "comments")) {
            addComment(c.getInt("film"), c.optString("nickname", null), c.getString("content"), c.getString("time"))
                    .put("bright", c.optInt("bright")).put("dark", c.optInt("dark"));
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys(), PASS.toCharArray());
        tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), trust, null);
        socket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(new Runnable() {
            public void run() {
                while (!socket.isClosed()) {
                    try {
                        final Socket s = socket.accept();
                        new Thread(new Runnable() {
                            public void run() {
                                serve(s, null);
                            }
                        }, "api-conn").start();
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            }
        }, "api-server");
        t.setDaemon(true);
        t.start();
    }

    public static ApiServer start() throws Exception {
        return new ApiServer();
    }

    public int port() {
        return socket.getLocalPort();
    }

    public void stop() throws IOException {
        socket.close();
        for (String k : new String[]{"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"}) {
            System.clearProperty(k);
        }
    }

    /** Routes the JVM's http and https traffic through this server and makes the JVM trust its certificate. */
    public void useAsProxy() throws Exception {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(port()));
        System.setProperty("javax.net.ssl.trustStore", trustFile.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", PASS);
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, trust, null);
        SSLContext.setDefault(client);
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
    }

    /** A key pair and certificate for *.example made once per JVM with the JDK's keytool. */
    private static synchronized KeyStore keys() throws Exception {
        if (keys == null) {
            File dir = Files.createTempDirectory("apistub").toFile();
            File file = new File(dir, "keys.p12");
            Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                    "-genkeypair", "-alias", "api", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=*.example", "-ext", "SAN=dns:*.example,dns:api.sdk.example,dns:player-stats.example",
                    "-keystore", file.getPath(), "-storetype", "PKCS12", "-storepass", PASS, "-keypass", PASS)
                    .redirectErrorStream(true).start();
            readAll(p.getInputStream());
            if (p.waitFor() != 0) throw new IOException("keytool failed");
            KeyStore ks = KeyStore.getInstance("PKCS12");
            ks.load(new FileInputStream(file), PASS.toCharArray());
            KeyStore certs = KeyStore.getInstance("PKCS12");
            certs.load(null, null);
            certs.setCertificateEntry("api", ks.getCertificate("api"));
            trustFile = new File(dir, "trust.p12");
            FileOutputStream out = new FileOutputStream(trustFile);
            certs.store(out, PASS.toCharArray());
            out.close();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(certs);
            trust = tmf.getTrustManagers();
            keys = ks;
        }
        return keys;
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(Socket s, String tunnelHost) {
        try {
            InputStream in = s.getInputStream();
            OutputStream out = s.getOutputStream();
            String[] line = readLine(in).split(" ");
            Map<String, String> headers = new HashMap<>();
            for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
                int i = h.indexOf(':');
                if (i > 0) headers.put(h.substring(0, i).trim().toLowerCase(Locale.US), h.substring(i + 1).trim());
            }
            String target = line[1], host = tunnelHost;
            if ("CONNECT".equals(line[0])) {
                host = target.substring(0, target.lastIndexOf(':'));
                if (!host.endsWith(".example")) {
                    out.write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes("UTF-8"));
                    return;
                }
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("UTF-8"));
                out.flush();
                SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(s, host, s.getPort(), true);
                ssl.setUseClientMode(false);
                serve(ssl, host);
                return;
            }
            if (target.startsWith("http")) {
                int h = target.indexOf("//") + 2, p = target.indexOf('/', h);
                host = target.substring(h, p < 0 ? target.length() : p);
                target = p < 0 ? "/" : target.substring(p);
            }
            if (host == null) host = headers.get("host");
            host = host.replaceFirst(":\\d+$", "");
            byte[] body = new byte[Integer.parseInt(headers.containsKey("content-length") ? headers.get("content-length") : "0")];
            new DataInputStream(in).readFully(body);
            Reply r;
            if (!host.endsWith(".example")) {
                r = new Reply(502, "text/plain", new byte[0]);
            } else {
                int q = target.indexOf('?');
                Map<String, String> form = parseForm(q < 0 ? "" : target.substring(q + 1));
                form.putAll(parseForm(new String(body, "UTF-8")));
                String msg = form.containsKey("msg") ? AesCipher.decrypt(form.get("msg")) : null;
                requests.add(new Hit(line[0], (tunnelHost != null ? "https://" : "http://") + host + target,
                        msg != null ? msg : new String(body, "UTF-8")));
                JSONObject json = msg != null ? new JSONObject(msg) : new JSONObject(form);
                r = answer(q < 0 ? target : target.substring(0, q), json, form.containsKey("msg"), headers.get("cookie"));
            }
            out.write(("HTTP/1.1 " + r.code + (r.code == 200 ? " OK" : " Error") + "\r\nContent-Type: " + r.type
                    + "\r\nContent-Length: " + r.body.length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
            out.write(r.body);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                s.close();
            } catch (IOException e) {
                // already gone
            }
        }
    }

    // ---------------------------------------------------------------- endpoints

    private synchronized Reply answer(String path, JSONObject q, boolean encrypted, String cookie) throws Exception {
        JSONObject user = user(q);
        if (path.startsWith("/api/") && (user == null || user == GUEST && path.equals("/api/resetnickname"))) {
            return new Reply(500, "text/plain", "token expired".getBytes("UTF-8"));
        }
        String userKey = user == null || user == GUEST ? "guest" : String.valueOf(user.optInt("id"));
        if (path.equals("/api/index")) {
            JSONArray cats = new JSONArray(), cnt = new JSONArray();
            for (JSONObject c : list(data, "categories")) {
                cats.put(new JSONObject().put("category", c.getString("name")).put("url", idUrl(c.getInt("id"))));
                cnt.put(new JSONObject().put("category", c.getString("name"))
                        .put("results", items(page(filmsOf(c.getString("id")), 0, 6))));
            }
            List<JSONObject> best = list(data, "films");
            Collections.sort(best, new Comparator<JSONObject>() {
                public int compare(JSONObject a, JSONObject b) {
                    return Double.compare(b.optDouble("gold"), a.optDouble("gold"));
                }
            });
            return api(200, "ok", new JSONObject().put("categories", cats).put("flashes", items(page(best, 0, 4))).put("cnt", cnt));
        } else if (path.equals("/api/vodlist")) {
            int size = q.optInt("page_size", 10);
            return pageOf(filmsOf(q.optString("id")), size, Math.max(1, q.optInt("page_num", 1)));
        } else if (path.equals("/api/vodsearch")) {
            String word = q.optString("word").trim().toLowerCase(Locale.US);
            if (q.optInt("page_num", 1) <= 1 && !word.isEmpty()) count("word:" + q.optString("word").trim());
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject f : list(data, "films")) {
                String text = (f.getString("name") + "|" + f.getString("director") + "|" + f.getJSONArray("actors").join("|").replace("\"", "")).toLowerCase(Locale.US);
                if (!word.isEmpty() && text.contains(word)) found.add(f);
            }
            return pageOf(found, q.optInt("page_size", 10), Math.max(1, q.optInt("page_num", 1)));
        } else if (path.equals("/api/hotwords")) {
            List<String> words = new ArrayList<>();
            for (String k : counts.keySet()) if (k.startsWith("word:")) words.add(k.substring(5));
            Collections.sort(words, new Comparator<String>() {
                public int compare(String a, String b) {
                    return counts.get("word:" + b) - counts.get("word:" + a);
                }
            });
            for (JSONObject f : list(data, "films")) if (!words.contains(f.getString("name"))) words.add(f.getString("name"));
            return api(200, "ok", new JSONArray(words.subList(0, Math.min(10, words.size()))));
        } else if (path.equals("/api/voddetail")) {
            JSONObject f = find(list(data, "films"), q.optInt("id"));
            if (f == null) return api(404, "影片不存在", new JSONObject());
            int id = f.getInt("id");
            JSONArray urls = new JSONArray();
            urls.put(new JSONObject().put("link", "http://files.example/files/film" + id + ".mp4").put("size", f.get("size"))
                    .put("resolution", f.get("resolution")).put("linkname", "迅雷下载"));
            urls.put(new JSONObject().put("link", "http://pan.example/s/" + id).put("size", f.get("size"))
                    .put("resolution", f.get("resolution")).put("linkname", "百度云"));
            JSONObject result = new JSONObject().put("vod_name", f.get("name")).put("vod_director", f.get("director"))
                    .put("vod_pic_cover", img("covers", id)).put("vod_categories", new JSONArray().put(catName(f)))
                    .put("vod_area", f.get("area")).put("vod_language", f.get("language")).put("vod_year", f.get("year"))
                    .put("vod_play", String.valueOf(f.optInt("plays") + get("play:" + id) + get("play:" + f.get("name"))))
                    .put("vod_gold", f.get("gold")).put("vod_on", f.get("on")).put("vod_length", f.get("length"))
                    .put("vod_actors", f.getJSONArray("actors").length() == 0 ? JSONObject.NULL : f.get("actors"))
                    .put("vod_content", f.get("content")).put("vod_urls", urls);
            List<JSONObject> more = filmsOf(String.valueOf(f.getInt("cat")));
            more.remove(f);
            return api(200, "ok", new JSONObject().put("share", "《" + f.get("name") + "》 http://media.example/s/" + id)
                    .put("result", result).put("more", items(page(more, 0, 6)))
                    .put("comments", commentPage(id, 20, 1)));
        } else if (path.equals("/api/commentlist")) {
            return api(200, "ok", commentPage(q.optInt("id"), q.optInt("page_size", 20), Math.max(1, q.optInt("page_num", 1))));
        } else if (path.equals("/api/commentpost")) {
            String content = q.optString("content").trim();
            if (content.isEmpty()) return api(400, "评论内容不能为空", new JSONObject());
            if (find(list(data, "films"), q.optInt("id")) == null) return api(404, "影片不存在", new JSONObject());
            JSONObject c = addComment(q.optInt("id"), user == GUEST ? null : user.getString("nickname"), content,
                    new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            return api(200, "评论成功", comment(c));
        } else if (path.equals("/api/commentbright") || path.equals("/api/commentdark")) {
            boolean like = path.endsWith("bright");
            JSONObject c = find(comments, q.optInt("id", -1));
            if (c == null) return api(404, "评论不存在", new JSONObject());
            if (!votes.add(path + ":" + c.getInt("id") + ":" + userKey)) return api(400, like ? "您已经赞过了" : "您已经举报过了", comment(c));
            c.put(like ? "bright" : "dark", c.getInt(like ? "bright" : "dark") + 1);
            return api(200, like ? "点赞成功" : "举报成功", comment(c));
        } else if (path.equals("/api/signup")) {
            String name = q.optString("username").trim(), pwd = q.optString("password");
            if (name.isEmpty() || pwd.isEmpty()) return api(400, "用户名和密码不能为空", new JSONObject());
            if (account(name) != null) return api(409, "用户名已存在", new JSONObject());
            JSONObject a = new JSONObject().put("id", accounts.size() + 1).put("username", name).put("password", pwd)
                    .put("nickname", q.optString("nickname").trim().isEmpty() ? name : q.optString("nickname").trim());
            accounts.add(a);
            return api(200, "注册成功", new JSONObject().put("tokenid", a.get("id")).put("nickname", a.get("nickname")));
        } else if (path.equals("/api/login")) {
            JSONObject a = account(q.optString("username").trim());
            if (a == null) return api(404, "用户不存在", new JSONObject());
            if (!a.getString("password").equals(q.optString("password"))) return api(401, "密码错误", new JSONObject());
            a.put("token", UUID.randomUUID().toString().replace("-", ""));
            return api(200, "登录成功", new JSONObject().put("tokenid", a.get("id")).put("token", a.get("token")).put("nickname", a.get("nickname")));
        } else if (path.equals("/api/resetnickname")) {
            String nick = q.optString("nickname").trim();
            if (nick.isEmpty()) return api(400, "昵称不能为空", new JSONObject());
            user.put("nickname", nick);
            return api(200, "修改成功", new JSONObject().put("nickname", nick));
        } else if (path.equals("/api/feedback")) {
            if (q.optString("message").trim().isEmpty()) return api(400, "反馈内容不能为空", new JSONObject());
            return api(200, "反馈成功", new JSONObject().put("count", count("feedback")));
        } else if (path.equals("/api/apperror")) {
            return api(200, "ok", new JSONObject().put("count", count("error:" + q.optString("error_ver"))));
        } else if (path.equals("/api/appupdate")) {
            JSONObject app = data.getJSONObject("app");
            boolean newer = q.optInt("v", 0) < app.getInt("versionCode");
            return api(200, "ok", new JSONObject().put("update", newer ? "yes" : "no").put("version", app.get("versionName"))
                    .put("url", "http://files.example/files/" + app.getString("file")));
        } else if (path.equals("/api/push")) {
            JSONObject latest = null;
            for (JSONObject f : list(data, "films")) if (latest == null || f.getString("on").compareTo(latest.getString("on")) > 0) latest = f;
            return api(200, "ok", latest == null ? "" : new JSONObject().put("ttl", latest.get("name"))
                    .put("cnt", latest.get("content")).put("url", idUrl(latest.getInt("id"))));
        } else if (path.equals("/api/countdown") || path.equals("/api/countplay")) {
            String key = (path.endsWith("play") ? "play:" : "down:") + q.optString("id");
            return api(200, "ok", new JSONObject().put("id", q.optString("id")).put("count", count(key)));
        } else if (path.equals("/apigetvideo/getv")) {
            String[] range = (q.optString("page", "0-10") + "-10").split("-");
            int start = Integer.parseInt(range[0].trim()), n = Integer.parseInt(range[1].trim()), type = q.optInt("type");
            JSONObject out = new JSONObject();
            if (type == 12) {
                out.put("url", "http://live.example/live/list?page=" + start + "-" + n);
            } else {
                JSONObject st = find(list(data, "shortTypes"), type, "type");
                JSONArray shorts = new JSONArray(), files = new JSONArray();
                if (type == 3) {
                    for (JSONObject r : page(list(data, "rooms"), start, n)) {
                        int id = r.getInt("id");
                        shorts.put(shortItem(img("rooms", id), "http://live.example/files/live" + id + ".mp4", r.getString("ptime"),
                                r.getString("bulletin"), r.getString("classification"), r.getString("name"), img("avatars", id),
                                r.getInt("persons") + get("room:" + id), 0, r.getString("host")));
                        files.put(new JSONObject().put("videosource", r.get("host")).put("cover", img("rooms", id))
                                .put("title", r.get("name")).put("ptime", r.get("ptime"))
                                .put("m3u8_url", "http://live.example/live/room?id=" + id));
                    }
                    out.put("fileinfo", files);
                } else {
                    List<JSONObject> of = new ArrayList<>();
                    for (JSONObject s : list(data, "shorts")) if (s.getInt("type") == type) of.add(s);
                    for (JSONObject s : page(of, start, n)) {
                        shorts.put(shortItem(img("shorts", s.getInt("id")), "http://video.example/files/short" + s.getInt("id") + ".mp4",
                                s.getString("ptime"), s.getString("desc"), s.getString("topic"), s.getString("title"),
                                img("topics", type), s.getInt("plays"), s.getInt("length") * 1000, st == null ? "" : st.getString("name")));
                    }
                }
                if (st != null) out.put(st.getString("key"), shorts);
            }
            byte[] text = out.toString().getBytes("UTF-8");
            return encrypted ? new Reply(200, "text/plain", AesCipher.encrypt(out.toString()).getBytes("UTF-8"))
                    : new Reply(200, "application/json", text);
        } else if (path.equals("/live/list")) {
            String[] range = (q.optString("page", "0-50") + "-50").split("-");
            JSONArray items = new JSONArray();
            for (JSONObject r : page(list(data, "rooms"), Integer.parseInt(range[0].trim()), Integer.parseInt(range[1].trim()))) {
                int id = r.getInt("id");
                items.put(new JSONObject().put("name", r.get("name")).put("s_photo", img("rooms", id)).put("photo", img("rooms", id))
                        .put("city", r.get("city")).put("province", r.get("province"))
                        .put("streamurl", "http://live.example/files/live" + id + ".mp4").put("nickName", r.get("host"))
                        .put("avatar", img("avatars", id)).put("personnum", String.valueOf(r.getInt("persons") + get("room:" + id))));
            }
            return json(new JSONObject().put("errno", "0").put("data", new JSONObject().put("items", items)));
        } else if (path.equals("/live/room")) {
            JSONObject r = find(list(data, "rooms"), q.optInt("id", -1));
            if (r == null) return json(new JSONObject().put("errno", "404").put("errmsg", "房间不存在"));
            int id = r.getInt("id"), persons = r.getInt("persons") + count("room:" + id);
            return json(new JSONObject().put("errno", "0").put("data", new JSONObject()
                    .put("hostinfo", new JSONObject().put("name", r.get("host")).put("avatar", img("avatars", id)))
                    .put("roominfo", new JSONObject().put("name", r.get("name")).put("classification", r.get("classification"))
                            .put("id", String.valueOf(id)).put("bulletin", r.get("bulletin")).put("person_num", String.valueOf(persons))
                            .put("pictures", new JSONObject().put("img", img("rooms", id))))
                    .put("videoinfo", new JSONObject().put("address", "http://live.example/files/live" + id + ".mp4"))));
        } else if (path.equals("/sdk/verify") || path.equals("/sdk/geturl")) {
            Map<String, String> c = new HashMap<>();
            for (String part : (cookie == null ? "" : cookie).split(";")) {
                int i = part.indexOf('=');
                if (i > 0) c.put(part.substring(0, i).trim(), part.substring(i + 1).trim());
            }
            JSONObject sdk = data.getJSONObject("sdk");
            boolean ok = false;
            for (JSONObject a : list(sdk, "apps")) {
                ok |= a.getString("appId").equals(c.get("appId")) && a.getString("partnerId").equals(c.get("channelId"));
            }
            ok &= sdk.getString("productId").equals(c.get("productId"));
            JSONObject out = new JSONObject().put("ret", ok ? 1 : 0);
            if (path.endsWith("geturl")) out.put("url", ok ? "http://files.example/files/" + sdk.getString("downloader") : "");
            return json(out);
        } else if (path.matches(".*\\.(png|jpg|jpeg|gif|webp)")) {
            return new Reply(200, "image/png", png(path.contains("avatars") ? 64 : 160, path.contains("avatars") ? 64 : 100,
                    PALETTE[(path.hashCode() & 0x7fffffff) % PALETTE.length]));
        } else if (path.startsWith("/files/")) {
            byte[] bytes = new byte[32 * 1024];
            for (int i = 0; i < bytes.length; i++) bytes[i] = (byte) (path.hashCode() + i);
            return new Reply(200, path.endsWith(".apk") ? "application/vnd.android.package-archive" : "video/mp4", bytes);
        } else if (path.startsWith("/s/")) {
            JSONObject f = find(list(data, "films"), Integer.parseInt("0" + path.substring(3).replaceAll("\\D", "")));
            if (f != null) {
                return new Reply(200, "text/html; charset=utf-8", ("<html><body><h3>" + f.getString("name") + "</h3><p>"
                        + f.getString("content") + "</p><a href=\"http://files.example/files/film" + f.getInt("id") + ".mp4\">下载</a></body></html>").getBytes("UTF-8"));
            }
        }
        return new Reply(404, "text/plain", "not found".getBytes("UTF-8"));
    }

    // ---------------------------------------------------------------- helpers

    private JSONObject user(JSONObject q) {
        String token = q.optString("token");
        if (token.isEmpty()) return GUEST;
        for (JSONObject a : accounts) if (a.optInt("id") == q.optInt("tokenid", -1) && token.equals(a.optString("token"))) return a;
        return null;
    }

    private JSONObject account(String name) {
        for (JSONObject a : accounts) if (a.optString("username").equals(name)) return a;
        return null;
    }

    private int count(String key) {
        counts.put(key, get(key) + 1);
        return counts.get(key);
    }

    private int get(String key) {
        return counts.containsKey(key) ? counts.get(key) : 0;
    }

    private List<JSONObject> filmsOf(String cat) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject f : list(data, "films")) if (String.valueOf(f.getInt("cat")).equals(cat) || catName(f).equals(cat)) out.add(f);
        return out;
    }

    private String catName(JSONObject f) throws JSONException {
        JSONObject c = find(list(data, "categories"), f.getInt("cat"));
        return c == null ? "" : c.getString("name");
    }

    private Reply pageOf(List<JSONObject> films, int size, int num) throws Exception {
        return api(200, "ok", new JSONObject().put("results", items(page(films, (num - 1) * size, size)))
                .put("total", films.size()).put("page_num", num));
    }

    private JSONObject addComment(int film, String nickname, String content, String time) throws JSONException {
        JSONObject c = new JSONObject().put("id", comments.size() + 1).put("film", film).put("nickname", nickname)
                .put("content", content).put("time", time).put("bright", 0).put("dark", 0);
        comments.add(c);
        return c;
    }

    private JSONObject commentPage(int film, int size, int num) throws JSONException {
        List<JSONObject> of = new ArrayList<>();
        for (JSONObject c : comments) if (c.getInt("film") == film) of.add(0, c);
        JSONArray results = new JSONArray();
        for (JSONObject c : page(of, (num - 1) * size, size)) results.put(comment(c));
        return new JSONObject().put("results", results).put("total", of.size());
    }

    private static JSONObject comment(JSONObject c) throws JSONException {
        return new JSONObject().put("comment_id", String.valueOf(c.getInt("id")))
                .put("comment_bright", String.valueOf(c.getInt("bright"))).put("comment_dark", String.valueOf(c.getInt("dark")))
                .put("comment_addtime", c.get("time")).put("comment_content", c.get("content"))
                .put("commentUser", c.isNull("nickname") ? JSONObject.NULL : new JSONObject().put("nickname", c.get("nickname")));
    }

    private static JSONArray items(List<JSONObject> films) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject f : films) {
            out.put(new JSONObject().put("img", img("covers", f.getInt("id"))).put("ttl", f.get("name"))
                    .put("des", f.get("content")).put("url", idUrl(f.getInt("id"))));
        }
        return out;
    }

    private static JSONObject shortItem(String cover, String url, String ptime, String desc, String topic, String title,
                                        String topicImg, int plays, int length, String tname) throws JSONException {
        return new JSONObject().put("cover", cover).put("mp4Hd_url", url).put("m3u8_url", JSONObject.NULL).put("ptime", ptime)
                .put("topicDesc", desc).put("topicName", topic).put("title", title).put("topicImg", topicImg)
                .put("playCount", plays).put("length", length).put("videoTopic", new JSONObject().put("tname", tname));
    }

    private static JSONObject idUrl(int id) throws JSONException {
        return new JSONObject().put("val", new JSONObject().put("id", id));
    }

    private static String img(String kind, int id) {
        return "http://img.example/" + kind + "/" + id + ".png";
    }

    private static <T> List<T> page(List<T> all, int start, int size) {
        return new ArrayList<>(all.subList(Math.min(Math.max(0, start), all.size()), Math.min(Math.max(0, start) + Math.max(0, size), all.size())));
    }

    private static JSONObject find(List<JSONObject> all, int id) throws JSONException {
        return find(all, id, "id");
    }

    private static JSONObject find(List<JSONObject> all, int id, String key) throws JSONException {
        for (JSONObject o : all) if (o.getInt(key) == id) return o;
        return null;
    }

    private static List<JSONObject> list(JSONObject o, String key) throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        JSONArray a = o.getJSONArray(key);
        for (int i = 0; i < a.length(); i++) out.add(a.getJSONObject(i));
        return out;
    }

    private static Reply api(int c, String m, Object d) throws Exception {
        String text = new JSONObject().put("c", c).put("m", m).put("d", d).toString();
        return new Reply(200, "text/plain", AesCipher.encrypt(text).getBytes("UTF-8"));
    }

    private static Reply json(JSONObject o) throws Exception {
        return new Reply(200, "application/json", o.toString().getBytes("UTF-8"));
    }

    private static Map<String, String> parseForm(String text) throws IOException {
        Map<String, String> out = new HashMap<>();
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) out.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
        return out;
    }

    /** Reads one header line byte by byte, so nothing after the headers (a TLS hello, a body) is consumed. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) if (b != '\r') line.write(b);
        return line.toString("UTF-8");
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n = in.read(buf); n > 0; n = in.read(buf)) out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    /** A solid-colour RGB PNG. */
    private static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < h; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8);
                raw.write(rgb);
            }
        }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        DeflaterOutputStream d = new DeflaterOutputStream(z);
        d.write(raw.toByteArray());
        d.close();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 137, 80, 78, 71, 13, 10, 26, 10});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] body) throws IOException {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes("US-ASCII"));
        crc.update(body);
        out.write(ByteBuffer.allocate(4).putInt(body.length).array());
        out.write(type.getBytes("US-ASCII"));
        out.write(body);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
