// Stand-in for the app's backend server (www.scorehub.example, which the app also names under other
// hosts): video categories and lists, score and song search, the version check, feedback, the APK and
// the media files, and the activation check (music/ca, music/activate), which is a licence and is
// always refused here. Runs with the JDK alone, on 127.0.0.1 only, from the project root:
//     java stubs/server/ScoreHubServer.java <port>
// and the app is pointed at it with the system property server.url=http://127.0.0.1:<port>.
// Every answer is computed from the request and stubs/server/data/catalogue.txt; the media files
// (.wav tones, videos as WAV XORed with 0x58, .png pictures, .apk zips) are made from it at start.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static java.nio.charset.StandardCharsets.UTF_8;

public class ScoreHubServer {
    static final int PAGE_SIZE = 10;
    static final List<String[]> categories = new ArrayList<>(), videos = new ArrayList<>(),
            scores = new ArrayList<>(), songs = new ArrayList<>();
    static final Map<String, byte[]> media = new HashMap<>();
    static final List<String> feedback = Collections.synchronizedList(new ArrayList<>());
    static String[] version;
    static String base;

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        base = "http://127.0.0.1:" + port + "/media/";
        for (String line : Files.readAllLines(Paths.get("stubs/server/data/catalogue.txt"), UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\\|");
            switch (f[0]) {
                case "version":
                    version = f;
                    for (int i = 3; i < f.length; i++) media.put(f[i], apk(f[2]));
                    break;
                case "category": categories.add(f); media.put("category" + categories.size() + ".png", png(f[1])); break;
                case "video": videos.add(f); media.put("video" + videos.size() + ".mp4", xor(wav(f[1], 24000))); break;
                case "score": scores.add(f); media.put("score" + scores.size() + ".png", png(f[1])); break;
                case "song": songs.add(f); media.put(f[8], png(f[8])); media.put(f[9], wav(f[9], 24000)); break;
            }
        }
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", ScoreHubServer::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
        System.out.println("ScoreHubServer: http://127.0.0.1:" + port + "/");
    }

    static void handle(HttpExchange ex) throws IOException {
        try {
            answer(ex, ex.getRequestURI().getPath().replaceAll("/+$", ""), params(ex.getRequestURI().getRawQuery()));
        } catch (RuntimeException e) {
            send(ex, 400, "text/plain", ("bad request: " + e).getBytes(UTF_8));
        }
    }

    static void answer(HttpExchange ex, String path, Map<String, String> q) throws IOException {
        List<String> data = new ArrayList<>();
        switch (path) {
            case "/video/video_classify_order_list":
                if (missing(q.get("phone_number"))) break;
                for (String[] c : categories) {
                    long n = videos.stream().filter(v -> v[2].equals(c[1])).count();
                    data.add(obj("video_list_title", c[1], "video_list_img_path", base + "category" + (categories.indexOf(c) + 1) + ".png",
                            "video_list_is_pay", c[2], "video_list_num", String.valueOf(n)));
                }
                list(ex, "1", data);
                return;
            case "/video/video_recommend_list":
                for (String[] v : videos) if (v[4].equals("1")) data.add(video(v));
                list(ex, "1", data);
                return;
            case "/video/video_detail_order_type_list":
                if (missing(q.get("video_type")) || missing(q.get("phone_number"))) break;
                for (String[] v : videos) if (v[2].equals(q.get("video_type"))) data.add(video(v));
                list(ex, "1", data);
                return;
            case "/video/video_search_info_list":
                if (q.get("video_key") == null) break;
                for (String[] v : videos) if (v[1].contains(q.get("video_key"))) data.add(video(v));
                list(ex, "1", data);
                return;
            case "/qupu/qupu_search_info_list":
                if (q.get("qupu_key") == null) break;
                for (String[] s : scores)
                    if (s[1].contains(q.get("qupu_key")))
                        data.add(obj("qupu_detail_title", s[1], "qupu_detail_singer", s[2],
                                "qupu_detail_path", base + "score" + (scores.indexOf(s) + 1) + ".png", "qupu_detail_type", s[3]));
                list(ex, "1", data);
                return;
            case "/music/item": {
                // Songs whose name, singer or original singer holds the keyword, PAGE_SIZE a page.
                String keyword = q.get("keyword"), page = q.get("page");
                if (keyword == null || page == null || !page.matches("[1-9][0-9]{0,5}")) {
                    list(ex, "-1", data);
                    return;
                }
                List<String[]> hits = new ArrayList<>();
                for (String[] s : songs) if (s[2].contains(keyword) || s[3].contains(keyword) || s[4].contains(keyword)) hits.add(s);
                int from = (Integer.parseInt(page) - 1) * PAGE_SIZE;
                for (String[] s : hits.subList(Math.min(from, hits.size()), Math.min(from + PAGE_SIZE, hits.size())))
                    data.add(obj("songId", s[1], "songName", s[2], "originSinger", s[3], "singer", s[4], "typeName", s[5],
                            "typeEname", s[6], "style", s[7], "userImge", base + s[8], "hqurl", base + s[9]));
                list(ex, data.isEmpty() ? "0" : "1", data);
                return;
            }
            case "/music/cv": {
                String name = q.get("app_version_name"), code = q.get("app_version_code");
                String status = missing(name) || code == null || !code.matches("-?[0-9]{1,9}") ? "-1"
                        : Integer.parseInt(version[1]) > Integer.parseInt(code) ? "1" : "0";
                json(ex, 200, "{\"data\":" + obj("check_status", status) + "}");
                return;
            }
            case "/music/ca":
                // Licence check: no device is ever bound here.
                if (missing(q.get("phone_number"))) break;
                json(ex, 200, "{\"data\":" + obj("bind_status", "0") + "}");
                return;
            case "/music/activate":
                // Licence: every code is refused as invalid.
                if (q.get("user_code") == null || missing(q.get("phone_number"))) break;
                json(ex, 200, "{\"data\":" + obj("bind_status", "-1") + "}");
                return;
            case "/video/collect_net_suggest": {
                Map<String, String> form = params(new String(ex.getRequestBody().readAllBytes(), UTF_8));
                String phone = form.get("phone_number"), text = form.get("net_suggest_info");
                if (!ex.getRequestMethod().equals("POST") || missing(phone) || missing(text)) break;
                feedback.add(phone + "\t" + text);
                System.out.println("feedback " + feedback.size() + " from " + phone + ": " + text);
                json(ex, 200, obj("check_status", "1"));
                return;
            }
            case "/video/download":
                file(ex, q.get("filename"));
                return;
            case "/music/download":
                file(ex, q.get("fileId"));
                return;
            default:
                if (path.startsWith("/media/")) {
                    file(ex, path.substring(7));
                    return;
                }
                send(ex, 404, "text/plain", ("no such path: " + path).getBytes(UTF_8));
                return;
        }
        send(ex, 400, "text/plain", ("missing parameter for " + path).getBytes(UTF_8));
    }

    static boolean missing(String value) {
        return value == null || value.trim().isEmpty();
    }

    static Map<String, String> params(String s) {
        Map<String, String> m = new HashMap<>();
        if (s != null) for (String p : s.split("&")) {
            int i = p.indexOf('=');
            if (i > 0) m.put(URLDecoder.decode(p.substring(0, i), UTF_8), URLDecoder.decode(p.substring(i + 1), UTF_8));
        }
        return m;
    }

    static String video(String[] v) {
        return obj("video_detail_title", v[1], "video_detail_singer", v[3],
                "video_detail_path", base + "video" + (videos.indexOf(v) + 1) + ".mp4", "video_detail_type", v[2]);
    }

    // JSON object of string values; non-ASCII is written as \\uXXXX, so any client charset reads it.
    static String obj(String... kv) {
        StringBuilder b = new StringBuilder("{");
        for (int i = 0; i < kv.length; i += 2) b.append(i == 0 ? "" : ",").append(str(kv[i])).append(':').append(str(kv[i + 1]));
        return b.append('}').toString();
    }

    static String str(String s) {
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray())
            b.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 || c > 0x7e ? String.format("\\u%04x", (int) c) : String.valueOf(c));
        return b.append('"').toString();
    }

    static void list(HttpExchange ex, String status, List<String> data) throws IOException {
        json(ex, 200, "{\"check_status\":" + str(status) + ",\"data\":[" + String.join(",", data) + "]}");
    }

    static void json(HttpExchange ex, int code, String body) throws IOException {
        send(ex, code, "application/json; charset=utf-8", body.getBytes(UTF_8));
    }

    static void file(HttpExchange ex, String name) throws IOException {
        byte[] body = name == null ? null : media.get(name);
        if (body == null) {
            send(ex, 404, "text/plain", ("no such file: " + name).getBytes(UTF_8));
            return;
        }
        String type = name.endsWith(".wav") ? "audio/wav" : name.endsWith(".png") ? "image/png"
                : name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
        send(ex, 200, type, body);
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    // n samples of 8 kHz 8-bit mono tone, its pitch taken from the name (3 s for media: the players
    // floor the duration to whole seconds and divide by it).
    static byte[] wav(String name, int n) {
        int hz = 220 + Math.floorMod(name.hashCode(), 8) * 55;
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(UTF_8)).putInt(36 + n).put("WAVEfmt ".getBytes(UTF_8)).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                .put("data".getBytes(UTF_8)).putInt(n);
        for (int i = 0; i < n; i++) b.put((byte) (128 + 40 * Math.sin(2 * Math.PI * hz * i / 8000)));
        return b.array();
    }

    // What VideoPlayerActivity's decryptBuffer undoes.
    static byte[] xor(byte[] b) {
        for (int i = 0; i < b.length; i++) b[i] ^= 0x58;
        return b;
    }

    // A 16x16 picture of one colour, taken from the name.
    static byte[] png(String name) throws IOException {
        int rgb = name.hashCode();
        ByteArrayOutputStream raw = new ByteArrayOutputStream(), z = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
        for (int y = 0; y < 16; y++) {
            raw.write(0);
            for (int x = 0; x < 16; x++) { raw.write(rgb >> 16); raw.write(rgb >> 8); raw.write(rgb); }
        }
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) { d.write(raw.toByteArray()); }
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(16).putInt(16).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", z.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(UTF_8));
        crc.update(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt(data.length).array());
        out.writeBytes(type.getBytes(UTF_8));
        out.writeBytes(data);
        out.writeBytes(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    // An APK-named zip that holds the version name.
    static byte[] apk(String versionName) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zip.putNextEntry(new ZipEntry("version.txt"));
            zip.write(versionName.getBytes(UTF_8));
        }
        return out.toByteArray();
    }
}
