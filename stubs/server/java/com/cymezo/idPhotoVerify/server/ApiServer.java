/*
 * Stand-in for the app's backend, which can't be had: a small HTTP server on 127.0.0.1 (JDK
 * com.sun.net.httpserver, Gson) that answers every call of network/HttpService at its declared path
 * from state it keeps, and serves every image URL it hands out. The spec catalogue comes from
 * api-server-catalogue.json next to it. Test code: ApiServerRule starts it for the tests; `main`
 * runs it alone (see README, "Stand-ins"). Cuts are plain (pixels near the photo's corner colour turn
 * transparent); orders stay UNPAID unless a test calls setPaid.
 */
package com.cymezo.idPhotoVerify.server;

import com.cymezo.idPhotoVerify.BuildConfig;
import com.cymezo.idPhotoVerify.model.*;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import javax.imageio.ImageIO;

public class ApiServer {
    /** The API path prefix of BuildConfig.API_BASE_URL. */
    public static final String API = "/api/V2/";

    private interface Route {
        Object answer(Request request) throws Exception;
    }

    /** One incoming call: its path parameters, query parameters, caller and body. */
    static final class Request {
        final List<String> params;
        final Map<String, String> query;
        final String user;
        final byte[] body;

        Request(List<String> params, Map<String, String> query, String user, byte[] body) {
            this.params = params;
            this.query = query;
            this.user = user;
            this.body = body;
        }

        String at(int i) {
            return params.get(i);
        }

        <T> T json(Class<T> type) {
            return GSON.fromJson(new String(body, StandardCharsets.UTF_8), type);
        }
    }

    /** An answer that is not JSON. */
    private static final class Raw {
        final String type;
        final byte[] bytes;

        Raw(String type, byte[] bytes) {
            this.type = type;
            this.bytes = bytes;
        }
    }

    private static final Gson GSON = new Gson();
    private static final String JSON = "application/json; charset=utf-8";

    private final HttpServer http;
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final Map<String, int[]> forced = Collections.synchronizedMap(new HashMap<>());
    private final Map<String, byte[]> files = Collections.synchronizedMap(new HashMap<>());
    private final AtomicInteger counter = new AtomicInteger(1000);
    private final Catalogue catalogue;
    private final Map<String, String> users = Collections.synchronizedMap(new HashMap<>());
    /** The keys handed out with an upload URL: only these take a PUT. */
    private final Set<String> uploads = Collections.synchronizedSet(new HashSet<>());
    private final Map<String, Serial> serials = Collections.synchronizedMap(new HashMap<>());
    private final Map<String, Order> orders = Collections.synchronizedMap(new LinkedHashMap<>());
    private final List<JsonObject> emails = Collections.synchronizedList(new ArrayList<>());
    private final List<FeedbackRequestBean> feedbacks = Collections.synchronizedList(new ArrayList<>());

    public static void main(String[] args) throws IOException {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("api.base.url=" + server.baseUrl());
    }

    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port);
    }

    private ApiServer(int port) throws IOException {
        try (InputStream in = ApiServer.class.getResourceAsStream("/api-server-catalogue.json")) {
            catalogue = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Catalogue.class);
        }
        routes();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** The value for the api.base.url setting. */
    public String baseUrl() {
        return host() + API;
    }

    private String host() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    // ---- test-only calls ----

    /** Makes every later call of `path` (as HttpService declares it) answer with this JSON code. */
    public void answerCode(String path, int code) {
        forced.put(path, new int[]{200, code});
    }

    /** Makes every later call of `path` answer with this HTTP status. */
    public void answerHttp(String path, int status) {
        forced.put(path, new int[]{status, status});
    }

    /** Marks an order paid: the payment a test stands for. Nothing else sets it. */
    public void setPaid(String orderId) {
        orders.get(orderId).paid = true;
    }

    /** The e-mail requests sent so far (order_id added). */
    public List<JsonObject> emails() {
        return new ArrayList<>(emails);
    }

    /** The feedback received so far. */
    public List<FeedbackRequestBean> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    /** Drops the forced answers. */
    public void reset() {
        forced.clear();
    }

    // ---- plumbing ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String[] path = exchange.getRequestURI().getPath().split("/");
            String verb = exchange.getRequestMethod();
            for (Map.Entry<String, Route> route : routes.entrySet()) {
                String[] parts = route.getKey().split(" ", 2);
                String template = parts[1];
                String[] want = (template.startsWith("/") ? template : API + template).split("/");
                List<String> params = new ArrayList<>();
                boolean match = parts[0].equals(verb) && want.length == path.length;
                for (int i = 0; match && i < want.length; i++) {
                    if (want[i].startsWith("{")) {
                        params.add(URLDecoder.decode(path[i], StandardCharsets.UTF_8));
                    } else {
                        match = want[i].equals(path[i]);
                    }
                }
                if (!match) {
                    continue;
                }
                int[] force = forced.get(template);
                if (force != null) {
                    send(exchange, force[0], JSON, GSON.toJson(fail(new BaseCode(), force[1], "forced answer " + force[1])).getBytes(StandardCharsets.UTF_8));
                    return;
                }
                String user = caller(exchange.getRequestHeaders().getFirst("Authorization"));
                Object answer = route.getValue().answer(new Request(params, parseQuery(exchange.getRequestURI().getRawQuery()), user,
                        readAll(exchange.getRequestBody())));
                if (answer == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else if (answer instanceof Raw) {
                    send(exchange, 200, ((Raw) answer).type, ((Raw) answer).bytes);
                } else {
                    send(exchange, 200, JSON, GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
                }
                return;
            }
            send(exchange, 404, "text/plain", ("no route " + verb + " " + exchange.getRequestURI()).getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The user_id of "Authorization: Bearer <user_id>:<user_key>" (either order) if the pair is known, else "". */
    private String caller(String auth) {
        String[] pair = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).split(":", 2) : new String[0];
        if (pair.length == 2 && pair[1].equals(users.get(pair[0]))) {
            return pair[0];
        }
        return pair.length == 2 && pair[0].equals(users.get(pair[1])) ? pair[1] : "";
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parseQuery(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
        }
        return query;
    }

    private String next(String prefix) {
        return prefix + counter.incrementAndGet();
    }

    private static <T extends BaseCode> T ok(T bean) {
        bean.setCode(200);
        return bean;
    }

    private static <T extends BaseCode> T fail(T bean, int code, String error) {
        bean.setCode(code);
        bean.setError(error);
        return bean;
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    private static Raw html(String title, String body) {
        return new Raw("text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    // ---- the catalogue (api-server-catalogue.json) ----

    static final class Catalogue {
        List<Group> groups;
        List<Colour> colors;
        List<Integer> hot_spec_ids;
        List<Integer> custom_text_spec_ids;
        Map<String, Integer> prices;
        List<Named> clothes;
        List<Named> body_models;
        List<BodySpecsBean.ResultBean> body_specs;
        List<String> body_backgrounds;
        Map<String, List<String>> adverts;
        String phone_number;
        Map<String, List<ProblemBean>> problems;
    }

    static final class Group {
        String group_name;
        List<Spec> specs_info;
    }

    static final class Spec {
        int spec_id;
        String spec_name;
        List<Integer> mm_size;
        List<Integer> px_size;
        List<Integer> file_size;
        String photo_format;
        int ppi;
        boolean is_print;
        List<String> colors;
        List<String> face_params;
    }

    static final class Colour {
        String color_name;
        String start_color;
        String enc_color;
    }

    static final class Named {
        String group_name;
        String name;
        List<String> keys;
    }

    private Spec spec(int id) {
        for (Group group : catalogue.groups) {
            for (Spec spec : group.specs_info) {
                if (spec.spec_id == id) {
                    return spec;
                }
            }
        }
        return null;
    }

    private Group groupOf(Spec spec) {
        for (Group group : catalogue.groups) {
            if (group.specs_info.contains(spec)) {
                return group;
            }
        }
        return null;
    }

    private List<Colour> colours(Spec spec) {
        List<Colour> colours = new ArrayList<>();
        for (Colour colour : catalogue.colors) {
            if (spec == null ? colours.isEmpty() : spec.colors.contains(colour.color_name)) {
                colours.add(colour);
            }
        }
        return colours;
    }

    private static int rgb(String hex) {
        return Integer.parseInt(hex.substring(1), 16);
    }

    private static List<String> strings(List<Integer> numbers) {
        List<String> strings = new ArrayList<>();
        for (Integer number : numbers) {
            strings.add(String.valueOf(number));
        }
        return strings;
    }

    private String iconUrl(Spec spec) {
        return placeholder("icon_" + spec.spec_id, spec.px_size.get(0) / 5, spec.px_size.get(1) / 5);
    }

    private SpecsInfo specs(String keyWord) {
        SpecsInfo bean = ok(new SpecsInfo());
        List<SpecsInfo.ResultBean> result = new ArrayList<>();
        for (Group group : catalogue.groups) {
            List<SpecsInfo.ResultBean.SpecsInfoBean> specs = new ArrayList<>();
            for (Spec spec : group.specs_info) {
                if (!spec.spec_name.contains(keyWord)) {
                    continue;
                }
                SpecsInfo.ResultBean.SpecsInfoBean item = new SpecsInfo.ResultBean.SpecsInfoBean();
                item.setSpec_id(spec.spec_id);
                item.setSpec_name(spec.spec_name);
                item.setIcon_url(iconUrl(spec));
                item.setMm_size(spec.mm_size);
                item.setPx_size(spec.px_size);
                item.setFile_size(spec.file_size);
                item.setPhoto_format(spec.photo_format);
                item.setPpi(spec.ppi);
                item.set_print(spec.is_print);
                List<SpecsInfo.ResultBean.SpecsInfoBean.BackgroundColorBean> colours = new ArrayList<>();
                for (Colour colour : colours(spec)) {
                    SpecsInfo.ResultBean.SpecsInfoBean.BackgroundColorBean bg = new SpecsInfo.ResultBean.SpecsInfoBean.BackgroundColorBean();
                    bg.setColor_name(colour.color_name);
                    bg.setStart_color(rgb(colour.start_color));
                    bg.setEnc_color(rgb(colour.enc_color));
                    colours.add(bg);
                }
                item.setBackground_color(colours);
                specs.add(item);
            }
            if (!specs.isEmpty()) {
                SpecsInfo.ResultBean item = new SpecsInfo.ResultBean();
                item.setGroup_name(group.group_name);
                item.setGroup_pic_url(placeholder("group_" + catalogue.groups.indexOf(group), 96, 96));
                item.setSpecs_info(specs);
                result.add(item);
            }
        }
        bean.setResult(result);
        return bean;
    }

    private SpecInfo.PhotoParamsBean specParams(Spec spec) {
        SpecInfo.PhotoParamsBean params = new SpecInfo.PhotoParamsBean();
        params.setSpec_id(spec.spec_id);
        params.setSpec_name(spec.spec_name);
        params.setIcon_url(iconUrl(spec));
        params.setPx_size(strings(spec.px_size));
        params.setMm_size(strings(spec.mm_size));
        params.setFile_size(new ArrayList<>(strings(spec.file_size)));
        params.setPpi(spec.ppi);
        params.setFormat(spec.photo_format);
        params.set_print(spec.is_print);
        params.setCan_custom_text(catalogue.custom_text_spec_ids.contains(spec.spec_id));
        params.setBackground_color(new ArrayList<>(backgrounds(spec, null)));
        return params;
    }

    // ---- photos, serial numbers and orders ----

    /** A made photo: its clean and watermarked images (one per background) and print sheets. */
    static final class Serial {
        final String number;
        final Spec spec;
        /** For a body photo: its body spec (spec is null then). */
        BodySpecsBean.ResultBean body;
        final List<String> clean = new ArrayList<>();
        final List<String> smudged = new ArrayList<>();
        final List<String> cleanSheets = new ArrayList<>();
        final List<String> smudgedSheets = new ArrayList<>();
        final List<SpecColorBean> backgrounds = new ArrayList<>();
        /** For a body photo: the URLs of the body backgrounds. */
        final List<InfoOrderEle.UrlBean> backgroundImages = new ArrayList<>();
        /** The extra sizes: spec name, clean key, watermarked key. */
        final List<String[]> extras = new ArrayList<>();

        Serial(String number, Spec spec) {
            this.number = number;
            this.spec = spec;
        }
    }

    static final class Order {
        String order_id;
        String owner;
        Serial serial;
        boolean paid;
        boolean fair;
        int back_number;
        int fee;
        long created;
    }

    private UpOriginalBean uploadUrl(String prefix) {
        UpOriginalBean bean = ok(new UpOriginalBean());
        bean.setKey(next(prefix));
        bean.setUrl(host() + "/upload/" + bean.getKey());
        uploads.add(bean.getKey());
        return bean;
    }

    /** Keeps an image under a new key and returns the key; it is served at /files/key. */
    private String store(String prefix, BufferedImage image) {
        String key = next(prefix);
        files.put(key, encode(image));
        return key;
    }

    private String url(String key) {
        return host() + "/files/" + key;
    }

    /** A plain one-colour picture for catalogue items (icons, clothes, models, banners). */
    private String placeholder(String name, int w, int h) {
        if (!files.containsKey(name)) {
            BufferedImage image = new BufferedImage(Math.max(1, w), Math.max(1, h), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = image.createGraphics();
            g.setColor(new Color(0x808080 | name.hashCode() * 0x9E3779B1 >>> 8 & 0x7f7f7f)); // spread, so that bg_0 and bg_1 look apart
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            g.dispose();
            files.put(name, encode(image));
        }
        return url(name);
    }

    /** The spec's backgrounds; for a custom size (no spec) the ones the app sent, else white. */
    private List<SpecColorBean> backgrounds(Spec spec, CustomParams custom) {
        if (spec == null && custom != null && custom.getBackground_color() != null && !custom.getBackground_color().isEmpty()) {
            return custom.getBackground_color();
        }
        List<SpecColorBean> backgrounds = new ArrayList<>();
        for (Colour colour : colours(spec)) {
            backgrounds.add(new SpecColorBean(colour.color_name, rgb(colour.start_color), rgb(colour.enc_color)));
        }
        return backgrounds;
    }

    private static Color paint(SpecColorBean colour) {
        return new Color(colour.getStart_color() == null ? 0xffffff : colour.getStart_color());
    }

    /**
     * A new serial number for a cut: the photo on each background, clean (kept for the paid order)
     * and watermarked (answered), with their print sheets, and the extra sizes on their background.
     */
    private SmudgResponseBean serial(SmudgeRequestBean request) throws IOException {
        if (!files.containsKey(request.getImg_key())) {
            return fail(new SmudgResponseBean(), 404, "no photo " + request.getImg_key());
        }
        BufferedImage cut = read(files.get(request.getImg_key()));
        Serial serial = new Serial(next("SN"), spec(request.getSpec_id()));
        serial.backgrounds.addAll(backgrounds(serial.spec, request.getCustom_params()));
        for (SpecColorBean background : serial.backgrounds) {
            addPhoto(serial, compose(cut, paint(background), cut.getWidth(), cut.getHeight()));
        }
        for (ExtraKeyBean extra : request.getExtra_keys() == null ? Collections.<ExtraKeyBean>emptyList() : request.getExtra_keys()) {
            Spec spec = spec(extra.getSpec_id());
            if (spec == null || !files.containsKey(extra.getImg_key())) {
                return fail(new SmudgResponseBean(), 404, "no extra photo " + extra.getImg_key());
            }
            List<SpecColorBean> colours = backgrounds(spec, null);
            BufferedImage photo = read(files.get(extra.getImg_key()));
            photo = compose(photo, paint(colours.get(Math.min(Math.max(0, extra.getBack_number()), colours.size() - 1))), photo.getWidth(), photo.getHeight());
            serial.extras.add(new String[]{spec.spec_name, store("photo", photo), store("smudged", smudge(photo))});
        }
        serials.put(serial.number, serial);
        SmudgResponseBean bean = ok(new SmudgResponseBean());
        bean.setResult(new SmudgResponseBean.ResultBean());
        bean.getResult().setSerial_number(serial.number);
        bean.getResult().setUrl(urls(serial.smudged));
        bean.getResult().setUrl_print(urls(serial.smudgedSheets));
        return bean;
    }

    /** Keeps the serial's photo on one more background: clean and watermarked, with their print sheets. */
    private void addPhoto(Serial serial, BufferedImage photo) {
        serial.clean.add(store("photo", photo));
        serial.smudged.add(store("smudged", smudge(photo)));
        serial.cleanSheets.add(store("sheet", sheet(photo)));
        serial.smudgedSheets.add(store("sheet", smudge(sheet(photo))));
    }

    private ArrayList<String> urls(List<String> keys) {
        ArrayList<String> urls = new ArrayList<>();
        for (String key : keys) {
            urls.add(url(key));
        }
        return urls;
    }

    private Order order(Request r, Serial serial, boolean fair, int backNumber, boolean clothes) {
        Order order = new Order();
        order.order_id = next("E" + new SimpleDateFormat("yyyyMMdd").format(new Date()));
        order.owner = r.user;
        order.serial = serial;
        order.fair = fair;
        // -1: every background; the price as the app shows it, with the extra fee per extra size
        boolean all = backNumber == -1;
        order.back_number = all ? -1 : Math.min(Math.max(0, backNumber), serial.clean.size() - 1);
        order.fee = catalogue.prices.get(clothes ? all ? "clothes_multiple_price" : "clothes_price" : all ? "multiple_price" : "base_price")
                + catalogue.prices.get("extra_fee") * serial.extras.size();
        order.created = System.currentTimeMillis();
        orders.put(order.order_id, order);
        return order;
    }

    /** An order as the app shows it: the clean photo once paid, the watermarked one before. */
    private InfoOrderEle info(Order order) throws IOException {
        Serial serial = order.serial;
        InfoOrderEle info = new InfoOrderEle();
        info.setOrder_id(order.order_id);
        info.setOrder_state(order.paid);
        info.setSerial_number(serial.number);
        info.setExtraction_code(order.paid ? order.order_id.substring(order.order_id.length() - 4) : null);
        if (serial.spec != null) {
            info.setSpec_id(serial.spec.spec_id);
            info.setSpec_name(serial.spec.spec_name);
            info.setPx_size(new ArrayList<>(serial.spec.px_size));
            info.setMm_size(serial.spec.mm_size);
            info.set_print(serial.spec.is_print);
        } else if (serial.body != null) {
            info.setSpec_id(serial.body.getSpec_id());
            info.setSpec_name(serial.body.getName());
            info.setPx_size(new ArrayList<>(serial.body.getPx_size()));
            info.setMm_size(serial.body.getMm_size());
        } else {
            // a crop, a change of background or a custom size: the photo's own pixel size
            BufferedImage photo = read(files.get(serial.clean.get(0)));
            info.setSpec_id(-2);
            info.setSpec_name("自定义尺寸");
            info.setPx_size(new ArrayList<>(java.util.Arrays.asList(photo.getWidth(), photo.getHeight())));
        }
        info.set_fair(order.fair);
        info.setBack_number(order.back_number);
        info.setCreate_time(order.created / 1000);
        info.setFee(order.fee);
        info.setUrl(chosen(order, order.paid ? serial.clean : serial.smudged));
        ArrayList<InfoOrderEle.ExtraBean> extras = new ArrayList<>();
        for (String[] extra : serial.extras) {
            InfoOrderEle.ExtraBean item = new InfoOrderEle.ExtraBean();
            item.setName(extra[0]);
            item.setUrls(urls(Collections.singletonList(extra[order.paid ? 1 : 2])));
            extras.add(item);
        }
        info.setUrl_extra(extras.isEmpty() ? null : extras);
        info.setSpec_add_params(new InfoOrderEle.SpecAddParamsBean());
        info.getSpec_add_params().setBackground_color(serial.backgrounds);
        info.getSpec_add_params().setBackground_img(serial.backgroundImages);
        if (!serial.cleanSheets.isEmpty()) {
            info.setUrl_print(chosen(order, order.paid ? serial.cleanSheets : serial.smudgedSheets));
        }
        return info;
    }

    /** The URLs of the order's photos among [keys]: one per background for all (-1), else the chosen one. */
    private ArrayList<String> chosen(Order order, List<String> keys) {
        return urls(order.back_number == -1 ? keys : Collections.singletonList(keys.get(order.back_number)));
    }

    /** The body spec of the request's spec_id; the first one without it. */
    private BodySpecsBean.ResultBean bodySpec(JsonObject request) {
        BodySpecsBean.ResultBean spec = catalogue.body_specs.get(0);
        for (BodySpecsBean.ResultBean item : catalogue.body_specs) {
            if (request.has("spec_id") && item.getSpec_id() == request.get("spec_id").getAsInt()) {
                spec = item;
            }
        }
        return spec;
    }

    /** The body photo: the cut over the chosen model, in the body spec's size, or (refer) the cut alone. */
    private BodyPicBean bodyPic(JsonObject request, boolean refer) throws IOException {
        String key = request.get("key").getAsString();
        if (!files.containsKey(key)) {
            return fail(new BodyPicBean(), 404, "no photo " + key);
        }
        BufferedImage cut = cut(read(files.get(key)));
        BufferedImage picture = cut;
        if (!refer) {
            BodySpecsBean.ResultBean spec = bodySpec(request);
            picture = new BufferedImage(spec.getPx_size().get(0), spec.getPx_size().get(1), BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = picture.createGraphics();
            String model = request.has("model_key") && !request.get("model_key").isJsonNull() ? "model_" + request.get("model_key").getAsString() : "";
            if (!model.isEmpty()) {
                placeholder(model, 150, 300);
                g.drawImage(read(files.get(model)), picture.getWidth() / 4, picture.getHeight() / 4, picture.getWidth() / 2, picture.getHeight() * 3 / 4, null);
            }
            g.drawImage(cut, picture.getWidth() / 3, 0, picture.getWidth() / 3, picture.getWidth() / 3 * cut.getHeight() / cut.getWidth(), null);
            g.dispose();
        }
        BodyPicBean bean = ok(new BodyPicBean());
        bean.setResult(new BodyPicBean.ResultBean());
        bean.getResult().setKey(store(refer ? "avatar" : "body", picture));
        bean.getResult().setPose_pic(url(bean.getResult().getKey()));
        return bean;
    }

    // ---- images ----

    private static BufferedImage read(byte[] bytes) throws IOException {
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(bytes));
        if (image == null) {
            throw new IOException("not an image");
        }
        return image;
    }

    /** PNG where the image has transparency, JPEG otherwise. */
    private static byte[] encode(BufferedImage image) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, image.getColorModel().hasAlpha() ? "png" : "jpg", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    /** The plain cut: pixels near the top-left corner's colour become transparent. */
    static BufferedImage cut(BufferedImage source) {
        BufferedImage out = new BufferedImage(source.getWidth(), source.getHeight(), BufferedImage.TYPE_INT_ARGB);
        int corner = source.getRGB(0, 0);
        for (int y = 0; y < source.getHeight(); y++) {
            for (int x = 0; x < source.getWidth(); x++) {
                int rgb = source.getRGB(x, y);
                int distance = Math.abs((rgb >> 16 & 0xff) - (corner >> 16 & 0xff))
                        + Math.abs((rgb >> 8 & 0xff) - (corner >> 8 & 0xff))
                        + Math.abs((rgb & 0xff) - (corner & 0xff));
                out.setRGB(x, y, distance < 60 ? 0 : rgb | 0xff000000);
            }
        }
        return out;
    }

    /** The photo scaled to w x h, on a solid background (or transparent if background is null). */
    static BufferedImage compose(BufferedImage photo, Color background, int w, int h) {
        BufferedImage out = new BufferedImage(w, h, background == null ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        if (background != null) {
            g.setColor(background);
            g.fillRect(0, 0, w, h);
        }
        g.drawImage(photo, 0, 0, w, h, null);
        g.dispose();
        return out;
    }

    /** The on-device beauty's input (Base64 JSON): the box of the cut's opaque pixels as the face. */
    static String faceData(BufferedImage cut) {
        int[] box = {cut.getWidth(), cut.getHeight(), -1, -1};
        for (int y = 0; y < cut.getHeight(); y++) {
            for (int x = 0; x < cut.getWidth(); x++) {
                if (cut.getRGB(x, y) >>> 24 != 0) {
                    box[0] = Math.min(box[0], x);
                    box[1] = Math.min(box[1], y);
                    box[2] = Math.max(box[2], x);
                    box[3] = Math.max(box[3], y);
                }
            }
        }
        return java.util.Base64.getEncoder().encodeToString(GSON.toJson(Collections.singletonMap("face", box)).getBytes(StandardCharsets.UTF_8));
    }

    /** The middle of the photo in the proportions of w x h, scaled to w x h. */
    static BufferedImage crop(BufferedImage photo, int w, int h) {
        int sw = Math.min(photo.getWidth(), photo.getHeight() * w / h);
        int sh = Math.min(photo.getHeight(), photo.getWidth() * h / w);
        int sx = (photo.getWidth() - sw) / 2;
        int sy = (photo.getHeight() - sh) / 2;
        BufferedImage out = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.drawImage(photo, 0, 0, w, h, sx, sy, sx + sw, sy + sh, Color.WHITE, null);
        g.dispose();
        return out;
    }

    /** The "smudged" sample: diagonal grey stripes over the photo. */
    static BufferedImage smudge(BufferedImage source) {
        BufferedImage out = compose(source, Color.WHITE, source.getWidth(), source.getHeight());
        Graphics2D g = out.createGraphics();
        g.setColor(new Color(128, 128, 128, 110));
        g.setStroke(new BasicStroke(Math.max(2, source.getWidth() / 40f)));
        for (int x = 0; x < source.getWidth() + source.getHeight(); x += Math.max(8, source.getWidth() / 6)) {
            g.drawLine(x, 0, x - source.getHeight(), source.getHeight());
        }
        g.dispose();
        return out;
    }

    /** How many photos of this size a 6-inch print (1800 x 1200 px at 300 dpi) holds. */
    static int perSheet(BufferedImage photo) {
        return Math.max(1, (1800 / photo.getWidth()) * (1200 / photo.getHeight()));
    }

    /** The photo laid out on a 6-inch print, as many times as it fits. */
    static BufferedImage sheet(BufferedImage photo) {
        BufferedImage out = new BufferedImage(1800, 1200, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, 1800, 1200);
        for (int i = 0; i < perSheet(photo); i++) {
            int columns = Math.max(1, 1800 / photo.getWidth());
            g.drawImage(photo, i % columns * photo.getWidth(), i / columns * photo.getHeight(), null);
        }
        g.dispose();
        return out;
    }

    // ---- the calls ----

    private void routes() {
        routes.put("GET /files/{key}", r -> {
            byte[] bytes = files.get(r.at(0));
            return bytes == null ? null : new Raw(bytes.length > 1 && bytes[1] == 'P' ? "image/png" : "image/jpeg", bytes);
        });
        routes.put("PUT /upload/{key}", r -> {
            if (!uploads.contains(r.at(0))) {
                return null;
            }
            files.put(r.at(0), r.body);
            return new Raw("text/plain", new byte[0]);
        });
        routes.put("POST user_id", r -> {
            UserIDBean bean = ok(new UserIDBean());
            bean.setUser_id(next("u"));
            bean.setUser_key(UUID.randomUUID().toString().replace("-", ""));
            users.put(bean.getUser_id(), bean.getUser_key());
            return bean;
        });
        routes.put("GET specs", r -> specs(""));
        routes.put("GET specs/search", r -> specs(r.query.getOrDefault("key_word", "")));
        routes.put("GET specs/{spec_id}", r -> {
            Spec spec = spec(Integer.parseInt(r.at(0)));
            if (spec == null) {
                return fail(new SearchSpecIdBean(), 404, "no spec " + r.at(0));
            }
            SearchSpecIdBean bean = ok(new SearchSpecIdBean());
            SpecInfo info = new SpecInfo();
            info.setPhoto_params(specParams(spec));
            info.setFace_params(spec.face_params);
            List<SpecInfo.ExtraSpecInfoBean> extras = new ArrayList<>();
            for (Spec other : groupOf(spec).specs_info) {
                if (other != spec) {
                    SpecInfo.ExtraSpecInfoBean extra = new SpecInfo.ExtraSpecInfoBean();
                    extra.setExtra_id(other.spec_id);
                    extra.setExtra_name(other.spec_name);
                    extras.add(extra);
                }
            }
            info.setExtra_spec_info(extras);
            bean.setResult(info);
            return bean;
        });
        routes.put("GET hot_specs", r -> {
            HotSpecsBean bean = ok(new HotSpecsBean());
            List<HotSpecsBean.ResultBean> result = new ArrayList<>();
            for (int id : catalogue.hot_spec_ids) {
                Spec spec = spec(id);
                HotSpecsBean.PhotoParamsBean params = new HotSpecsBean.PhotoParamsBean();
                params.setSpec_id(id);
                params.setSpec_name(spec.spec_name);
                params.setIcon_url(iconUrl(spec));
                params.setMm_size(strings(spec.mm_size));
                params.setPx_size(new ArrayList<Object>(strings(spec.px_size)));
                HotSpecsBean.ResultBean item = new HotSpecsBean.ResultBean();
                item.setPhoto_params(params);
                result.add(item);
            }
            bean.setResult(result);
            return bean;
        });
        routes.put("GET background_colors", r -> {
            ColorBean bean = ok(new ColorBean());
            List<SpecColorBean> colors = new ArrayList<>();
            for (Colour colour : catalogue.colors) {
                colors.add(new SpecColorBean(colour.color_name, rgb(colour.start_color), rgb(colour.enc_color)));
            }
            bean.setColors(colors);
            return bean;
        });
        routes.put("GET clothes", r -> {
            ClothesBean bean = ok(new ClothesBean());
            List<ClothesBean.DataBean> data = new ArrayList<>();
            for (Named group : catalogue.clothes) {
                ClothesBean.DataBean item = new ClothesBean.DataBean();
                item.setGroup_name(group.group_name);
                List<ClothesBean.DataBean.ValueBean> values = new ArrayList<>();
                for (String key : group.keys) {
                    ClothesBean.DataBean.ValueBean value = new ClothesBean.DataBean.ValueBean();
                    value.setClothes_key(key);
                    value.setUrl(placeholder("clothes_" + key, 120, 160));
                    values.add(value);
                }
                item.setValue(values);
                data.add(item);
            }
            bean.setData(data);
            return bean;
        });
        routes.put("GET app_switch", r -> {
            AppSwitchBean bean = ok(new AppSwitchBean());
            bean.setResult(GSON.fromJson(GSON.toJson(catalogue.prices), AppSwitchBean.ResultBean.class));
            return bean;
        });
        routes.put("GET photography", r -> ok(new PhotographyBean()));
        routes.put("GET pages/shooting_steps", r -> html("拍摄指南", "<ol><li>站在纯色墙前，光线均匀。</li><li>正对镜头，露出双耳和眉毛。</li>"
                + "<li>表情自然，不戴帽子和深色眼镜。</li><li>手机与脸同高，距离约一米。</li></ol>"));
        routes.put("GET adver", r -> {
            AdverBean bean = ok(new AdverBean());
            List<AdverBean.ResultBean> result = new ArrayList<>();
            List<String> names = catalogue.adverts.getOrDefault(r.query.get("position"), Collections.emptyList());
            for (int i = 0; i < names.size(); i++) {
                AdverBean.ResultBean item = new AdverBean.ResultBean();
                item.setImage_url(placeholder("adver_" + r.query.get("position") + i, 360, 120));
                item.setLink_url(baseUrl() + "pages/shooting_steps");
                result.add(item);
            }
            bean.setResult(result);
            return bean;
        });
        routes.put("GET upload_url", r -> uploadUrl("img"));
        routes.put("GET upload_url/mask", r -> uploadUrl("mask"));
        routes.put("POST cut", r -> {
            CutRequestBean request = r.json(CutRequestBean.class);
            byte[] photo = files.get(request.getKey());
            if (photo == null) {
                return fail(new CutResponseBean(), 404, "no photo " + request.getKey());
            }
            BufferedImage cut = cut(read(photo));
            Spec spec = spec(request.getSpec_id());
            List<Integer> size = request.getCustom_params() != null && request.getCustom_params().getCustom_size() != null
                    ? request.getCustom_params().getCustom_size() : spec != null ? spec.px_size : null;
            if (size != null) {
                cut = compose(cut, null, size.get(0), size.get(1));
            }
            CutResponseBean bean = ok(new CutResponseBean());
            List<CutImageBean> result = new ArrayList<>();
            List<String> clothes = request.getList_clothes_id();
            // with clothes: result[0] with them (a plain cut can't dress anyone), result[1] without
            for (int i = clothes != null && clothes.stream().anyMatch(c -> !"-1".equals(c)) ? 2 : 1; i > 0; i--) {
                CutImageBean image = new CutImageBean();
                image.setKey(store("cut", cut));
                image.setImage_url(url(image.getKey()));
                result.add(image);
            }
            bean.setResult(result);
            bean.setBeauty_intermediate_result(faceData(cut));
            return bean;
        });
        routes.put("POST smudge", r -> {
            return serial(r.json(SmudgeRequestBean.class));
        });
        routes.put("POST change_bg", r -> {
            ChangeRequestBean request = r.json(ChangeRequestBean.class);
            if (!files.containsKey(request.getKey())) {
                return fail(new ChangeBgResponseBean(), 404, "no photo " + request.getKey());
            }
            ChangeBgResponseBean bean = ok(new ChangeBgResponseBean());
            bean.setKey(store("cut", cut(read(files.get(request.getKey())))));
            return bean;
        });
        routes.put("POST change_bg/smudge", r -> {
            SmudgeRequestBean request = new SmudgeRequestBean();
            request.setImg_key(r.json(SmudgeBgRequestBean.class).getMask_key());
            return serial(request);
        });
        routes.put("POST print_platform", r -> {
            PlatformRequestBean request = r.json(PlatformRequestBean.class);
            Serial serial = serials.get(request.getSerial_number());
            if (serial == null) {
                return fail(new PlatformBean(), 404, "no serial number " + request.getSerial_number());
            }
            PlatformBean bean = ok(new PlatformBean());
            bean.setImage_key(serial.clean.get(Math.min(Math.max(0, request.getBack_number()), serial.clean.size() - 1)));
            bean.setImage_url(url(bean.getImage_key()));
            bean.setSpec_name(serial.spec == null ? "自定义尺寸" : serial.spec.spec_name);
            bean.setUnit_per_printing(perSheet(read(files.get(bean.getImage_key()))));
            return bean;
        });
        routes.put("GET ipd/", r -> html("排版冲印", "<p>规格：" + escape(r.query.get("spec_name")) + "，每版 "
                + escape(r.query.get("sheets_number")) + " 张</p><img src=\"" + escape(r.query.get("image_url"))
                + "\" alt=\"照片\"><p>支付方式：" + escape(r.query.get("payment")) + "</p>"
                // the app's bridge "payment": the print request, paying for it, and the way back
                + "<form onsubmit=\"payment.requestImage(n.value, p.value); return false\">姓名 <input id=\"n\">"
                + " 电话 <input id=\"p\"><button>提交冲印</button></form><p id=\"s\"></p>"
                + "<button onclick=\"payment.askAliRequest('print_image=' + (window.imageKey || ''))\">支付宝支付</button>"
                + "<button onclick=\"payment.moreOrder()\">再来一单</button>"
                + "<button onclick=\"payment.resetAppRoute()\">返回首页</button>"
                + "<script>window.__onAppMessage = function (m) { if (m.type == 'uploadImage') window.imageKey = m.value;"
                + " document.getElementById('s').textContent = m.type + ': ' + m.value; };</script>"));
        routes.put("POST crop", r -> {
            CropGenerateOrders request = r.json(CropGenerateOrders.class);
            byte[] photo = files.get(request.getKey());
            if (photo == null) {
                return fail(new CropBean(), 404, "no photo " + request.getKey());
            }
            BufferedImage cropped = crop(read(photo), request.getCrop_size().get(0), request.getCrop_size().get(1));
            Serial serial = new Serial(next("SN"), null);
            serial.clean.add(store("crop", cropped));
            serial.smudged.add(store("smudged", smudge(cropped)));
            serials.put(serial.number, serial);
            CropBean bean = ok(new CropBean());
            bean.setResult(new CropBean.ResultBean());
            bean.getResult().setOrder_id(order(r, serial, false, 0, false).order_id);
            return bean;
        });
        routes.put("POST orders", r -> {
            JsonObject request = r.json(JsonObject.class);
            Serial serial = serials.get(request.get("serial_number").getAsString());
            if (serial == null) {
                return fail(new ConfirmElectronicOrderBean(), 404, "no serial number " + request.get("serial_number"));
            }
            Order order = order(r, serial, request.has("is_fair") && request.get("is_fair").getAsBoolean(),
                    request.has("back_number") ? request.get("back_number").getAsInt() : 0,
                    request.has("change_clothes") && request.get("change_clothes").getAsBoolean());
            ConfirmElectronicOrderBean bean = ok(new ConfirmElectronicOrderBean());
            bean.setOrder_id(order.order_id);
            bean.setPay_fee(order.fee);
            return bean;
        });
        routes.put("GET orders/{order_id}", r -> {
            Order order = orders.get(r.at(0));
            if (order == null) {
                return fail(new OrderInfoEleBean(), 404, "no order " + r.at(0));
            }
            OrderInfoEleBean bean = ok(new OrderInfoEleBean());
            bean.setResult(info(order));
            return bean;
        });
        routes.put("GET orders/{order_id}/state", r -> {
            Order order = orders.get(r.at(0));
            if (order == null) {
                return fail(new OrderStateEleBean(), 404, "no order " + r.at(0));
            }
            OrderStateEleBean bean = ok(new OrderStateEleBean());
            bean.setPay_state(order.paid);
            return bean;
        });
        routes.put("POST orders/{order_id}/alipay", r -> {
            Order order = orders.get(r.at(0));
            if (order == null) {
                return fail(new AliPayBean(), 404, "no order " + r.at(0));
            }
            AliPayBean bean = ok(new AliPayBean());
            // Alipay's app SDK expects a signed order string (app_id, biz_content, sign and the
            // rest); this one carries only the trade number, amount and subject, unsigned, so a
            // fee of 1990 gives total_amount=19.9.
            bean.setResult("out_trade_no=" + order.order_id + "&total_amount=" + order.fee / 100.0 + "&subject=" + order.serial.number);
            return bean;
        });
        routes.put("POST orders/{order_id}/wechat_pay", r -> {
            Order order = orders.get(r.at(0));
            if (order == null) {
                return fail(new WechatPayBean(), 404, "no order " + r.at(0));
            }
            WechatPayBean bean = ok(new WechatPayBean());
            WechatPayBean.Result result = new WechatPayBean.Result();
            result.setNoncestr(UUID.randomUUID().toString().replace("-", ""));
            result.setPartnerid("stand-in");
            result.setPrepayid("wx" + order.order_id);
            result.setTimestamp(String.valueOf(System.currentTimeMillis() / 1000));
            // The sign is the hex hashCode of prepayid, noncestr and timestamp, not WeChat Pay's
            // keyed MD5 or HMAC-SHA256 signature over the sorted parameters, and partnerid is no
            // merchant id, so WeChat would refuse this request.
            result.setSign(Integer.toHexString((result.getPrepayid() + result.getNoncestr() + result.getTimestamp()).hashCode()));
            bean.setResult(result);
            return bean;
        });
        routes.put("GET orders", r -> {
            String state = r.query.getOrDefault("state", "all");
            List<InfoOrderEle> list = new ArrayList<>();
            synchronized (orders) {
                for (Order order : orders.values()) {
                    if (order.owner.equals(r.user) && (state.equals("all") || order.paid == state.equals("paid"))) {
                        list.add(0, info(order));
                    }
                }
            }
            OrderListInfoEleBean bean = ok(new OrderListInfoEleBean());
            bean.setOrder_list_final_ordered(list);
            return bean;
        });
        routes.put("DELETE orders/{order_id}", r -> orders.remove(r.at(0)) != null ? ok(new BaseCode()) : fail(new BaseCode(), 404, "no order " + r.at(0)));
        routes.put("POST orders/{order_id}/email", r -> {
            Order order = orders.get(r.at(0));
            if (order == null || !order.paid) {
                return fail(new BaseCode(), order == null ? 404 : 403, order == null ? "no order " + r.at(0) : "订单未支付");
            }
            JsonObject email = r.json(JsonObject.class);
            if (!email.has("user_email") || !email.get("user_email").getAsString().matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                return fail(new BaseCode(), 400, "邮箱地址无效");
            }
            email.addProperty("order_id", order.order_id);
            emails.add(email);
            return ok(new BaseCode());
        });
        routes.put("GET body/models", r -> {
            BodyModelsBean bean = ok(new BodyModelsBean());
            List<BodyModelsBean.ResultBean> result = new ArrayList<>();
            for (Named group : catalogue.body_models) {
                BodyModelsBean.ResultBean item = new BodyModelsBean.ResultBean();
                item.setName(group.name);
                List<BodyModelsBean.ResultBean.ValueBean> values = new ArrayList<>();
                for (String key : group.keys) {
                    BodyModelsBean.ResultBean.ValueBean value = new BodyModelsBean.ResultBean.ValueBean();
                    value.setModel_key(key);
                    value.setModel_url(placeholder("model_" + key, 150, 300));
                    values.add(value);
                }
                item.setValue(values);
                result.add(item);
            }
            bean.setResult(result);
            return bean;
        });
        routes.put("GET body/specs", r -> {
            BodySpecsBean bean = ok(new BodySpecsBean());
            bean.setResult(catalogue.body_specs);
            return bean;
        });
        routes.put("GET body/backgrounds", r -> {
            BodyBackgroundBean bean = ok(new BodyBackgroundBean());
            List<BodyBackgroundBean.ResultBean> result = new ArrayList<>();
            for (String name : catalogue.body_backgrounds) {
                BodyBackgroundBean.ResultBean item = new BodyBackgroundBean.ResultBean();
                item.setName(name);
                item.setUrl(placeholder("bg_" + result.size(), 300, 600));
                result.add(item);
            }
            bean.setResult(result);
            return bean;
        });
        routes.put("POST body/pic", r -> bodyPic(r.json(JsonObject.class), false));
        routes.put("POST body/refer", r -> bodyPic(r.json(JsonObject.class), true));
        routes.put("POST body/serial_number", r -> {
            JsonObject request = r.json(JsonObject.class);
            String key = request.get("key").getAsString();
            if (!files.containsKey(key)) {
                return fail(new BodySNBean(), 404, "no photo " + key);
            }
            BufferedImage body = read(files.get(key));
            Serial serial = new Serial(next("SN"), null);
            serial.body = bodySpec(request);
            // the body picture on each body background
            for (int i = 0; i < catalogue.body_backgrounds.size(); i++) {
                InfoOrderEle.UrlBean image = new InfoOrderEle.UrlBean();
                image.setUrl(placeholder("bg_" + i, 300, 600));
                serial.backgroundImages.add(image);
                BufferedImage photo = compose(read(files.get("bg_" + i)), Color.WHITE, body.getWidth(), body.getHeight());
                Graphics2D g = photo.createGraphics();
                g.drawImage(body, 0, 0, null);
                g.dispose();
                addPhoto(serial, photo);
            }
            serials.put(serial.number, serial);
            BodySNBean bean = ok(new BodySNBean());
            bean.setResult(new BodySNBean.ResultBean());
            bean.getResult().setSerial_number(serial.number);
            return bean;
        });
        routes.put("POST feedback", r -> {
            feedbacks.add(r.json(FeedbackRequestBean.class));
            return ok(new BaseCode());
        });
        routes.put("GET version", r -> {
            // the setting api.latest.version ("1.2.0"; code 120, as BuildConfig's 1.1.0 is 110)
            VersionBean bean = ok(new VersionBean());
            bean.setVersion_name(System.getProperty("api.latest.version", BuildConfig.VERSION_NAME));
            bean.setVersion_code(Integer.parseInt(bean.getVersion_name().replace(".", "")));
            return bean;
        });
        routes.put("GET problems", r -> {
            ProblemResponseBean bean = ok(new ProblemResponseBean());
            bean.setResult(catalogue.problems.getOrDefault(r.query.get("type"), Collections.emptyList()));
            return bean;
        });
        routes.put("GET phone_number", r -> {
            PhoneNumberBean bean = ok(new PhoneNumberBean());
            bean.setPhone_number(catalogue.phone_number);
            return bean;
        });
    }
}
