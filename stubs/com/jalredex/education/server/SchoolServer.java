// Replaces the school's server for tests and runs on this machine: serves the pages (/dist/app/...)
// and any other file from a folder, and stores the multipart "files" uploads sent to HttpApi's
// upload paths under <folder>/uploads/, answering in the shape HttpResponse reads.
package com.jalredex.education.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SchoolServer {
    /** HttpApi's upload paths (audio goes through the image one). */
    public static final String UPLOAD_IMAGE = "/teach/oss/upload/image";
    public static final String UPLOAD_VIDEO = "/teach/oss/upload/video";

    private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

    private final File root;
    private final AtomicInteger nextId = new AtomicInteger(1);
    private int port;
    private HttpServer server;
    private String baseUrl;

    public SchoolServer(File root) {
        this.root = root;
    }

    /** Starts serving and returns the base URL, "http://<loopback>:<port>". */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort();
        return baseUrl;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            if ("POST".equals(ex.getRequestMethod()) && (UPLOAD_IMAGE.equals(path) || UPLOAD_VIDEO.equals(path))) {
                upload(ex);
                return;
            }
            File file = new File(root, path).getCanonicalFile();
            if (!"GET".equals(ex.getRequestMethod()) || !file.isFile()
                    || !file.getPath().startsWith(root.getCanonicalPath() + File.separator)) {
                send(ex, 404, "text/plain", ("Not found: " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            String type = URLConnection.guessContentTypeFromName(file.getName());
            send(ex, 200, type == null ? "application/octet-stream" : type, Files.readAllBytes(file.toPath()));
        } finally {
            ex.close();
        }
    }

    /** Stores the first part named "files" and answers with its id and its URL on this server. */
    private void upload(HttpExchange ex) throws IOException {
        String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        byte[] body = ex.getRequestBody().readAllBytes();
        if (contentType.startsWith("multipart/form-data") && boundary.find()) {
            byte[] delim = ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            byte[] nextDelim = ("\r\n--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delim, 0);
            while (pos >= 0 && pos + delim.length + 2 <= body.length && body[pos + delim.length] != '-') {
                int start = pos + delim.length + 2; // past the boundary line's CRLF
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int end = indexOf(body, nextDelim, start);
                if (headerEnd < 0 || end < 0 || headerEnd > end) {
                    break;
                }
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                Matcher name = NAME.matcher(headers);
                Matcher filename = FILENAME.matcher(headers);
                if (name.find() && "files".equals(name.group(1)) && filename.find()) {
                    String id = String.valueOf(nextId.getAndIncrement());
                    String fileName = new File(filename.group(1).replace('\\', '/')).getName();
                    File dir = new File(root, "uploads/" + id);
                    dir.mkdirs();
                    Files.write(new File(dir, fileName).toPath(), Arrays.copyOfRange(body, headerEnd + 4, end));
                    String url = baseUrl + "/uploads/" + id + "/"
                            + URLEncoder.encode(fileName, "UTF-8").replace("+", "%20");
                    json(ex, 200, "{\"status\":0,\"message\":\"uploaded\",\"data\":{\"file_id\":\"" + id
                            + "\",\"file_url\":\"" + url + "\"}}");
                    return;
                }
                pos = end + 2;
            }
        }
        json(ex, 400, "{\"status\":1,\"message\":\"no multipart part named files\",\"data\":null}");
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static void json(HttpExchange ex, int code, String json) throws IOException {
        send(ex, code, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Usage: SchoolServer <folder> [port] */
    public static void main(String[] args) throws IOException {
        SchoolServer s = new SchoolServer(new File(args[0]).getAbsoluteFile());
        if (args.length > 1) {
            s.port = Integer.parseInt(args[1]);
        }
        System.out.println(s.start());
    }
}
