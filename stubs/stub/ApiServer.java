/*
 * Serves every path from one synchronized handler, so requests run one at a time against the
 * in-memory maps. handle splits the path and the query and sends photo paths to a generated PNG.
 * All other paths go to answer, which dispatches on the first path segment and passes account
 * requests on to account. Every reply is built by ok or refused, with code 1 or 0, and HTTP status
 * 200 even on refusal. A token in the query selects the account whose votes are recorded and
 * reported. State lasts until stop; a new instance reseeds from the file.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.Duration;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the site's VDM API, which can't be had here: a small HTTP server on 127.0.0.1
 * that keeps VDMs, comments, votes, accounts and the moderation queue in memory, seeded from
 * stubs/data.txt, and answers in the XML the app's handlers parse. It also serves the author
 * photos, as placeholder images of its own.
 */
public class ApiServer {

    private static final int COUNT_PER_PAGE = 15;
    private static final DateTimeFormatter RFC3339 =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx").withZone(ZoneOffset.UTC);
    private static final Map<String, Duration> WINDOWS = Map.of(
            "day", Duration.ofDays(1), "week", Duration.ofDays(7), "month", Duration.ofDays(30));

    static class Vdm {
        int id;
        String language;
        String author;
        String category;
        Instant date;
        int agree;
        int deserved;
        String text;
        final List<Comment> comments = new ArrayList<>();
    }

    static class Comment {
        int id;
        int inReplyTo;
        String author;
        boolean photo;
        Instant date;
        String text;
    }

    static class Account {
        String login;
        String mail;
        String passwordMd5;
        final Set<Integer> favorites = new HashSet<>();
        final Map<Integer, Set<String>> votes = new HashMap<>();
    }

    private final Map<Integer, Vdm> mVdms = new LinkedHashMap<>();
    private final List<Vdm> mModeration = new ArrayList<>();
    private final Map<String, Account> mAccounts = new HashMap<>();
    private final Map<String, String> mTokens = new HashMap<>();
    private final Random mRandom = new Random();
    private int mNextId;
    private int mNextCommentId;
    private HttpServer mServer;

    public static void main(String[] args) throws IOException {
        new ApiServer(args.length > 1 ? args[1] : "stubs/data.txt").start(Integer.parseInt(args[0]));
    }

    /**
     * Seeds the VDMs and comments from a tab-separated file: a line "vdm" with id, language,
     * author, category, hours ago, agree, deserved and text; a line "comment" with the VDM's id,
     * the comment's id, author, photo (yes or no), the id it replies to (0 for none) and text.
     */
    public ApiServer(String dataFile) throws IOException {
        Instant now = Instant.now();
        for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            if (f[0].equals("vdm")) {
                Vdm vdm = new Vdm();
                vdm.id = Integer.parseInt(f[1]);
                vdm.language = f[2];
                vdm.author = f[3];
                vdm.category = f[4];
                vdm.date = now.minus(Duration.ofHours(Long.parseLong(f[5])));
                vdm.agree = Integer.parseInt(f[6]);
                vdm.deserved = Integer.parseInt(f[7]);
                vdm.text = f[8];
                mVdms.put(vdm.id, vdm);
                mNextId = Math.max(mNextId, vdm.id);
            } else if (f[0].equals("comment")) {
                Vdm vdm = mVdms.get(Integer.parseInt(f[1]));
                Comment comment = new Comment();
                comment.id = Integer.parseInt(f[2]);
                comment.author = f[3];
                comment.photo = f[4].equals("yes");
                comment.inReplyTo = Integer.parseInt(f[5]);
                comment.text = f[6];
                comment.date = vdm.date.plus(Duration.ofMinutes(vdm.comments.size() + 1));
                vdm.comments.add(comment);
                mNextCommentId = Math.max(mNextCommentId, comment.id);
            }
        }
    }

    public void start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", this::handle);
        mServer.start();
    }

    public void stop() {
        mServer.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        Map<String, String> query = new HashMap<>();
        String rawQuery = exchange.getRequestURI().getRawQuery();
        for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                query.put(pair.substring(0, i), URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        byte[] body;
        String type = "text/xml; charset=utf-8";
        if (path[0].equals("photo")) {
            body = photo(path[1]);
            type = "image/png";
        } else {
            String host = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
            body = answer(path, query, host).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String answer(String[] path, Map<String, String> query, String host) {
        String language = query.getOrDefault("language", "en");
        Account account = mAccounts.get(mTokens.get(query.get("token")));
        StringBuilder xml = new StringBuilder();
        switch (path[0]) {
            case "view":
                if (path[1].equals("random") || path[1].matches("\\d+")) {
                    List<Vdm> all = select(v -> v.language.equals(language));
                    Vdm vdm = path[1].equals("random")
                            ? (all.isEmpty() ? null : all.get(mRandom.nextInt(all.size())))
                            : mVdms.get(Integer.parseInt(path[1]));
                    if (vdm == null) {
                        return refused("unknown VDM");
                    }
                    items(xml, List.of(vdm), account);
                    xml.append("<comments>");
                    for (Comment c : vdm.comments) {
                        xml.append("<comment id=\"").append(c.id).append("\" pub_id=\"").append(vdm.comments.indexOf(c) + 1)
                                .append("\" staff=\"0\"").append(c.inReplyTo > 0 ? " in_reply_to=\"" + c.inReplyTo + "\"" : "")
                                .append("><author photo=\"").append(c.photo ? host + "photo/" + URLEncoder.encode(c.author, StandardCharsets.UTF_8) + ".png" : "")
                                .append("\" url=\"\">").append(escape(c.author)).append("</author><date>")
                                .append(RFC3339.format(c.date)).append("</date><text>").append(escape(c.text))
                                .append("</text></comment>");
                    }
                    xml.append("</comments>");
                } else {
                    items(xml, page(path[1], language, Integer.parseInt(path[2])), account);
                }
                return ok(xml);
            case "vote": {
                Vdm vdm = mVdms.get(Integer.parseInt(path[1]));
                if (vdm == null) {
                    return refused("unknown VDM");
                }
                if (path[2].equals("agree")) {
                    vdm.agree++;
                } else {
                    vdm.deserved++;
                }
                if (account != null) {
                    account.votes.computeIfAbsent(vdm.id, k -> new HashSet<>()).add(path[2]);
                }
                return ok(xml);
            }
            case "account":
                return account(path, query, account);
            case "submit": {
                Vdm vdm = new Vdm();
                vdm.id = ++mNextId;
                vdm.language = language;
                vdm.author = query.getOrDefault("author", "");
                vdm.category = query.getOrDefault("cat", "");
                vdm.text = query.getOrDefault("text", "");
                vdm.date = Instant.now();
                if (vdm.text.isEmpty()) {
                    return refused("empty text");
                }
                mModeration.add(vdm);
                return ok(xml);
            }
            case "mod":
                if (path[1].equals("last")) {
                    xml.append("<items>");
                    for (Vdm vdm : mModeration) {
                        if (vdm.language.equals(language)) {
                            xml.append("<item id=\"").append(vdm.id).append("\"><category>").append(escape(vdm.category))
                                    .append("</category><date>").append(RFC3339.format(vdm.date)).append("</date><text>")
                                    .append(escape(vdm.text)).append("</text></item>");
                            break;
                        }
                    }
                    return ok(xml.append("</items>"));
                }
                for (Vdm vdm : mModeration) {
                    if (vdm.id == Integer.parseInt(path[2])) {
                        mModeration.remove(vdm);
                        if (path[1].equals("yes")) {
                            vdm.date = Instant.now();
                            mVdms.put(vdm.id, vdm);
                        }
                        return ok(xml);
                    }
                }
                return refused("unknown VDM");
            case "comment": {
                Vdm vdm = mVdms.get(Integer.parseInt(query.getOrDefault("id", "0")));
                String text = query.getOrDefault("text", "");
                if (vdm == null || text.isEmpty()) {
                    return refused("unknown VDM or empty text");
                }
                Comment comment = new Comment();
                comment.id = ++mNextCommentId;
                comment.author = account != null ? account.login : "anonymous";
                comment.date = Instant.now();
                comment.text = text;
                vdm.comments.add(comment);
                return ok(xml);
            }
            default:
                return refused("unknown request");
        }
    }

    private String account(String[] path, Map<String, String> query, Account account) {
        switch (path[1]) {
            case "signup": {
                String login = query.getOrDefault("login", "");
                if (login.isEmpty() || mAccounts.containsKey(login)) {
                    return refused("login taken");
                }
                Account created = new Account();
                created.login = login;
                created.mail = query.getOrDefault("mail", "");
                created.passwordMd5 = md5(query.getOrDefault("pass", ""));
                mAccounts.put(login, created);
                return ok(new StringBuilder("<token>").append(newToken(login)).append("</token>"));
            }
            case "login": {
                Account found = mAccounts.get(path[2]);
                if (found == null || !found.passwordMd5.equals(path[3])) {
                    return refused("wrong login or password");
                }
                return ok(new StringBuilder("<login>").append(escape(path[2])).append("</login><token>")
                        .append(newToken(path[2])).append("</token>"));
            }
            case "logout":
                return mTokens.remove(path[2]) != null ? ok(new StringBuilder()) : refused("unknown token");
            case "favorites": {
                Vdm vdm = mVdms.get(Integer.parseInt(path[3]));
                if (account == null || vdm == null) {
                    return refused("unknown token or VDM");
                }
                if (path[2].equals("add")) {
                    account.favorites.add(vdm.id);
                } else {
                    account.favorites.remove(vdm.id);
                }
                return ok(new StringBuilder());
            }
            default:
                return refused("unknown request");
        }
    }

    /**
     * Pages are zero-based slices of 15. Page 1 of a 17-VDM list gives its last two, and any page
     * past the end gives an empty list. Top and flop methods keep only VDMs newer than the window
     * named after the underscore, highest agree or deserved first. Other methods filter by
     * category, or not at all for last, newest first.
     */
    private List<Vdm> page(String method, String language, int page) {
        List<Vdm> list;
        if (method.startsWith("top_") || method.startsWith("flop_")) {
            Instant since = Instant.now().minus(WINDOWS.get(method.substring(method.indexOf('_') + 1)));
            list = select(v -> v.language.equals(language) && v.date.isAfter(since));
            list.sort(Comparator.comparingInt((Vdm v) -> method.startsWith("top_") ? v.agree : v.deserved).reversed());
        } else {
            list = select(v -> v.language.equals(language) && (method.equals("last") || v.category.equals(method)));
            list.sort(Comparator.comparing((Vdm v) -> v.date).reversed());
        }
        int from = Math.min(list.size(), page * COUNT_PER_PAGE);
        return list.subList(from, Math.min(list.size(), from + COUNT_PER_PAGE));
    }

    private List<Vdm> select(Predicate<Vdm> predicate) {
        return mVdms.values().stream().filter(predicate).collect(Collectors.toList());
    }

    private void items(StringBuilder xml, List<Vdm> vdms, Account account) {
        xml.append("<items>");
        for (Vdm v : vdms) {
            xml.append("<item id=\"").append(v.id).append("\"><author>").append(escape(v.author))
                    .append("</author><category>").append(escape(v.category)).append("</category><date>")
                    .append(RFC3339.format(v.date)).append("</date><agree>").append(v.agree).append("</agree><deserved>")
                    .append(v.deserved).append("</deserved><comments>").append(v.comments.size())
                    .append("</comments><text>").append(escape(v.text)).append("</text><comments_flag>0</comments_flag>");
            if (account != null) {
                Set<String> votes = account.votes.getOrDefault(v.id, Set.of());
                xml.append("<vote><agree>").append(votes.contains("agree") ? 1 : 0).append("</agree><deserved>")
                        .append(votes.contains("deserved") ? 1 : 0).append("</deserved></vote>");
            }
            xml.append("</item>");
        }
        xml.append("</items>");
    }

    private String newToken(String login) {
        String token = UUID.randomUUID().toString().replace("-", "");
        mTokens.put(token, login);
        return token;
    }

    private static String ok(StringBuilder content) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><code>1</code>" + content + "</root>";
    }

    private static String refused(String error) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root><code>0</code><errors><error>" + escape(error)
                + "</error></errors></root>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5")
                    .digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A placeholder photo: a square in a colour taken from the author's name.
     */
    private static byte[] photo(String name) throws IOException {
        BufferedImage image = new BufferedImage(22, 22, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
        for (int x = 0; x < 22; x++) {
            for (int y = 0; y < 22; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
