// Stands in for the app's server (not part of the app). It is the app's HTTP proxy: plain calls
// arrive with absolute URLs, https calls as CONNECT host:443 and then TLS on the same socket.
// Every host is this one server; it routes by path alone.
package stub;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.BufferedInputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class AppServer {

    /** 服务端的全部状态，测试可直接读取 */
    public static Store store;
    private static ServerSocket serverSocket;
    private static SSLContext ssl;

    /** 一次请求：路径、参数（查询串 + 表单 / multipart 文本）、上传的文件 */
    static class Request {
        String path;
        Map<String, String> params = new LinkedHashMap<>();
        Map<String, Upload> files = new LinkedHashMap<>();

        String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }
    }

    static class Upload {
        String filename;
        byte[] data;
    }

    static class Response {
        final int status;
        final String type;
        final byte[] body;

        Response(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** 启动（可重复调用）：端口取 System.getProperty("server.port", "18089") */
    public static synchronized void start() {
        if (serverSocket != null) return;
        try {
            store = Store.load(System.getProperty("server.dir", "stubs/server"));
            int port = Integer.parseInt(System.getProperty("server.port", "18089"));
            serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        } catch (Exception e) {
            throw new IllegalStateException("server stand-in failed to start", e);
        }
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (true) {
                    try {
                        final Socket s = serverSocket.accept();
                        Thread c = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(s);
                            }
                        }, "app-server-conn");
                        c.setDaemon(true);
                        c.start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "app-server");
        t.setDaemon(true);
        t.start();
    }

    /** 该手机号最后收到的短信验证码 */
    public static String lastCode(String phone) {
        synchronized (store) {
            return store.codes.get(phone);
        }
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("app server stand-in on 127.0.0.1:" + serverSocket.getLocalPort());
        Thread.sleep(Long.MAX_VALUE);
    }

    private static synchronized SSLContext ssl() throws Exception {
        if (ssl == null) {
            char[] pw = System.getProperty("javax.net.ssl.trustStorePassword", "changeit").toCharArray();
            KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
            try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
                ks.load(in, pw);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, pw);
            ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
        }
        return ssl;
    }

    private static void serve(Socket s) {
        try {
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                String line = readLine(in);
                if (line == null) break;
                if (line.isEmpty()) continue;
                String[] rl = line.split(" ");
                Map<String, String> h = readHeaders(in);
                if (rl[0].equals("CONNECT")) {
                    out.write("HTTP/1.1 200 Connection Established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                    // 客户端收到 200 后才开始握手，缓冲区里没有握手数据
                    SSLSocket t = (SSLSocket) ssl().getSocketFactory().createSocket(s, "localhost", s.getPort(), true);
                    t.setUseClientMode(false);
                    t.startHandshake();
                    s = t;
                    in = new BufferedInputStream(t.getInputStream());
                    out = t.getOutputStream();
                    continue;
                }
                byte[] body = readBody(in, h);
                Response r = handle(rl.length > 1 ? rl[1] : "/", h, body);
                String head = "HTTP/1.1 " + r.status + (r.status == 200 ? " OK" : " Not Found") + "\r\n"
                        + "Content-Type: " + r.type + "\r\nContent-Length: " + r.body.length + "\r\n\r\n";
                out.write(head.getBytes(StandardCharsets.ISO_8859_1));
                out.write(r.body);
                out.flush();
                if ("close".equalsIgnoreCase(h.get("connection"))) break;
            }
        } catch (Exception e) {
            // 连接断开或握手失败：丢弃这个连接
        } finally {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    private static Response handle(String target, Map<String, String> h, byte[] body) {
        Request q = new Request();
        if (target.startsWith("http://") || target.startsWith("https://")) {
            int i = target.indexOf('/', target.indexOf("//") + 2);
            target = i < 0 ? "/" : target.substring(i);
        }
        int qm = target.indexOf('?');
        q.path = qm < 0 ? target : target.substring(0, qm);
        if (qm >= 0) parseForm(target.substring(qm + 1), q.params);
        String ct = h.get("content-type");
        if (ct != null && ct.toLowerCase(Locale.ROOT).startsWith("multipart/")) {
            parseMultipart(body, ct.substring(ct.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim(), q);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8), q.params);
        }
        try {
            synchronized (store) {
                if (q.path.startsWith("/app/")) return Api.handle(q);
                return Pages.handle(q);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return Api.json(Api.fail("服务器错误：" + e));
        }
    }

    static Response notFound(String what) {
        return new Response(404, "application/json; charset=utf-8",
                ("{\"error\":\"not found: " + what.replace("\"", "") + "\"}").getBytes(StandardCharsets.UTF_8));
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') break;
            if (c != '\r') b.write(c);
        }
        if (c == -1 && b.size() == 0) return null;
        return new String(b.toByteArray(), StandardCharsets.ISO_8859_1);
    }

    private static Map<String, String> readHeaders(InputStream in) throws IOException {
        Map<String, String> h = new LinkedHashMap<>();
        String l;
        while ((l = readLine(in)) != null && !l.isEmpty()) {
            int i = l.indexOf(':');
            if (i > 0) h.put(l.substring(0, i).trim().toLowerCase(Locale.ROOT), l.substring(i + 1).trim());
        }
        return h;
    }

    private static byte[] readBody(InputStream in, Map<String, String> h) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(h.get("transfer-encoding"))) {
            while (true) {
                String size = readLine(in);
                int n = Integer.parseInt(size.split(";")[0].trim(), 16);
                if (n == 0) {
                    readHeaders(in); // 结尾的空行（及 trailer）
                    break;
                }
                copy(in, b, n);
                readLine(in);
            }
        } else if (h.containsKey("content-length")) {
            copy(in, b, Integer.parseInt(h.get("content-length")));
        }
        return b.toByteArray();
    }

    private static void copy(InputStream in, ByteArrayOutputStream b, int n) throws IOException {
        byte[] buf = new byte[8192];
        while (n > 0) {
            int r = in.read(buf, 0, Math.min(n, buf.length));
            if (r < 0) throw new IOException("short body");
            b.write(buf, 0, r);
            n -= r;
        }
    }

    static void parseForm(String s, Map<String, String> into) {
        for (String kv : s.split("&")) {
            if (kv.isEmpty()) continue;
            int i = kv.indexOf('=');
            try {
                into.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8"),
                        i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
            } catch (Exception ignored) {
            }
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Request q) {
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, sep, 0);
        while (pos >= 0) {
            int start = pos + sep.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // \r\n
            int next = indexOf(body, sep, start);
            if (next < 0) break;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) break;
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataEnd = next - 2; // 去掉分隔符前的 \r\n
            byte[] data = new byte[Math.max(0, dataEnd - headEnd - 4)];
            System.arraycopy(body, headEnd + 4, data, 0, data.length);
            String name = attr(head, "name"), filename = attr(head, "filename");
            if (name != null) {
                if (filename != null) {
                    Upload u = new Upload();
                    u.filename = filename;
                    u.data = data;
                    q.files.put(name, u);
                } else {
                    q.params.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"?([^\";\r\n]*)").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] a, byte[] b, int from) {
        outer:
        for (int i = from; i <= a.length - b.length; i++) {
            for (int j = 0; j < b.length; j++) if (a[i + j] != b[j]) continue outer;
            return i;
        }
        return -1;
    }
}
