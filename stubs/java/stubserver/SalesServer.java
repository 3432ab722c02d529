/*
 * Stand-in for the Sales Pro back end (every android_sales_pro/... path the app posts to) and for the two
 * Google web APIs the maps jobs call (geocode, distance matrix). It is not the real server: state lives in
 * memory while it runs, mail is written to an outbox folder, map answers are computed from coordinates.
 * Start: java -cp stubs/resources stubs/java/stubserver/SalesServer.java [port=8089] [outbox=target/outbox]
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;

import static java.nio.charset.StandardCharsets.UTF_8;

public class SalesServer {
    static final int MIN_VERSION = 1, TRIAL_DAYS = 30, RADIUS = 100, MAX_PHOTOS = 6;
    static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static class Company { String id, name, phone, email; LocalDate expire; }
    static class User { String id, company, name, phone, email, password, type, auto = "0", device = "", code; boolean verified; }
    static class Customer { String id, company, name, phone, email, address; double lat, lng; int radius = RADIUS; }
    static class Visit {
        String id, user, customer, address, time = "", in, inLatlng = "", inAddress = "", inTitle = "",
                out, outLatlng = "", outAddress = "", outTitle = "", duration, remarkSales = "", meetWith = "";
        double lat, lng, inDistance, outDistance;
        int radius = RADIUS, template;
        LocalDate date;
        boolean planned;
        List<String> photos = new ArrayList<>();
        List<Object> values = new ArrayList<>();
    }
    static class Reimb { String id, user, name, amount, remark, approve = "1", status = "1"; LocalDate date; List<String> photos = new ArrayList<>(); }
    static class Tpl { int id; String name; List<String[]> fields = new ArrayList<>(); }

    final int port;
    final File outbox;
    final Clock clock;
    final Random random = new Random();
    final List<Company> companies = new ArrayList<>();
    final List<User> users = new ArrayList<>();
    final List<Customer> customers = new ArrayList<>();
    final List<Visit> visits = new ArrayList<>();
    final List<Reimb> reimbs = new ArrayList<>();
    final List<Tpl> templates = new ArrayList<>();
    final Map<String, byte[]> uploads = new LinkedHashMap<>();
    HttpServer server;
    Map<String, String> p;
    String host;
    int seq, mails;

    public SalesServer(int port, File outbox) {
        this(port, outbox, Clock.systemDefaultZone());
    }

    public SalesServer(int port, File outbox, Clock clock) {
        this.port = port;
        this.outbox = outbox;
        this.clock = clock;
        String[] old = outbox.list((d, n) -> n.matches("mail-\\d+\\.txt"));
        mails = old == null ? 0 : old.length;
        try (BufferedReader r = new BufferedReader(new InputStreamReader(SalesServer.class.getResourceAsStream("/stubserver/templates.txt"), UTF_8))) {
            Tpl t = null;
            for (String l; (l = r.readLine()) != null; ) {
                l = l.trim();
                if (l.startsWith("[")) {
                    t = new Tpl();
                    t.id = Integer.parseInt(l.substring(1, l.indexOf(']')));
                    t.name = l.substring(l.indexOf(']') + 1).trim();
                    templates.add(t);
                } else if (t != null && !l.startsWith("#") && l.contains("=")) {
                    t.fields.add(new String[]{l.substring(0, l.lastIndexOf('=')).trim(), l.substring(l.lastIndexOf('=') + 1).trim()});
                }
            }
            BufferedImage logo = new BufferedImage(96, 96, BufferedImage.TYPE_INT_RGB);
            Graphics g = logo.getGraphics();
            g.setColor(new Color(0x1565C0));
            g.fillRect(0, 0, 96, 96);
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            ImageIO.write(logo, "jpg", o);
            uploads.put("logo", o.toByteArray());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void start() {
        try {
            server = HttpServer.create(new InetSocketAddress(port), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        File outbox = new File(args.length > 1 ? args[1] : "target/outbox");
        new SalesServer(port, outbox).start();
        System.out.println("Sales Pro stand-in server on http://localhost:" + port + "/ , mail in " + outbox.getAbsolutePath());
    }

    synchronized void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath(), type = "application/json; charset=utf-8";
        String h = x.getRequestHeaders().getFirst("Host");
        host = "http://" + (h == null ? "localhost:" + port : h) + "/";
        p = form(x.getRequestURI().getRawQuery());
        p.putAll(form(new String(x.getRequestBody().readAllBytes(), UTF_8)));
        Object reply = null;
        try {
            if (path.startsWith("/uploads/") && path.endsWith(".jpg")) {
                reply = uploads.get(path.substring(9, path.length() - 4));
                type = "image/jpeg";
            } else if (path.equals("/maps/api/geocode/json")) {
                // No key parameter is read, so a request without one still gets a result, where
                // Google's Geocoding API answers REQUEST_DENIED; only a single lat,lng pair is
                // accepted.
                reply = geocode(ll(p.get("latlng")));
            } else if (path.equals("/maps/api/distancematrix/json")) {
                // Google's Distance Matrix API takes several origins and destinations separated by
                // |, and place names as well; here each must be one lat,lng pair, so 1,2|3,4 fails
                // ll and is answered INVALID_REQUEST with no rows. Mode and units are not read, so
                // the answer is always metric and the same for every travel mode.
                reply = matrix(ll(p.get("origins")), ll(p.get("destinations")));
            } else if (path.startsWith("/android_sales_pro/")) {
                reply = api(path.substring(19));
            }
        } catch (Exception e) {
            reply = no(0, "The request could not be handled: " + e.getMessage());
        }
        int code = 200;
        if (reply == null) {
            code = 404;
            type = "application/json; charset=utf-8";
            reply = no(404, "Not found: " + path);
        }
        byte[] out = reply instanceof byte[] ? (byte[]) reply : json(reply).getBytes(UTF_8);
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, out.length);
        x.getResponseBody().write(out);
        x.close();
    }

    Map<String, Object> api(String path) throws IOException {
        switch (path) {
            case "register": return register();
            case "send_email": return sendEmail();
            case "register_sales": return registerSales();
            case "activation": return activation();
            case "login": return login();
            case "verification": return verification();
            case "version_app": return version(g("version_code"));
            case "voucher": return no(0, "The voucher code is not valid");
        }
        User u = users.stream().filter(x -> x.verified && x.id.equals(g("BranchID")) && x.company.equals(g("CompanyID"))).findFirst().orElse(null);
        if (u == null) return no(0, "Unknown user, please log in again");
        Company c = company(u.company);
        autoCheckOut(u);
        if (path.equals("get_transaction_today")) return today(u, c);
        if (path.equals("user")) return account(ok("", "Name", u.name, "Email", u.email, "Phone", u.phone, "Type", u.type, "VehicleNo", "", "AutoCheckOut", u.auto), c);
        if (c.expire.isBefore(today())) return no(9, "Your account has expired");
        switch (path) {
            case "updateAutoCheckOut": return autoCheckOutFlag(u);
            case "get_checkIn": return getCheckIn(u);
            case "customer": return customerList(u);
            case "new_customer": return newCustomer(u);
            case "checkIn": return checkIn(u);
            case "addCheckIn": return addCheckIn(u);
            case "checkOut": return checkOut(u);
            case "transaction_detail": return detail(u);
            case "notes": return notes(u);
            case "get_attachment": return getAttachment(u);
            case "attachment": return attachment(u);
            case "delete_attachment": return deleteAttachment(u);
            case "SelectTemplate": return selectTemplate(u);
            case "SaveTemplate": return saveTemplate(u);
            case "history": return history(u);
            case "send_file": return sendFile(u);
            case "SaveSchedule": return saveSchedule(u);
            case "SaveReimburse": return saveReimburse(u);
            case "SelectReimburse": return selectReimburse(u, c);
            case "DetailReimburse": return detailReimburse(u);
            case "UploadReimburse": return uploadReimburse(u);
            case "DeleteAttachmentReimburse": return deleteAttachmentReimburse(u);
            case "DeleteReimburse": return cancelReimburse(u);
        }
        return null;
    }

    // ---- accounts: a company registers (30-day trial) and verifies its e-mail; sales users join a company

    Map<String, Object> register() {
        String email = g("email").trim();
        if (g("nama_perusahaan").isBlank() || g("no_hp").isBlank() || !email.contains("@") || g("password").length() < 6)
            return no(0, "Please enter the company name, phone, a valid e-mail and a password of at least 6 characters");
        if (byEmail(email) != null) return no(0, "The e-mail address " + email + " is already registered");
        Company c = new Company();
        c.id = id();
        c.name = g("nama_perusahaan").trim();
        c.phone = g("no_hp").trim();
        c.email = email;
        c.expire = today().plusDays(TRIAL_DAYS);
        companies.add(c);
        newUser(c, c.name, "company").verified = false;
        return ok("The company is registered", "CompanyID", c.id, "img_logo", host + "uploads/logo.jpg", "PhoneNumber", c.phone);
    }

    Map<String, Object> sendEmail() throws IOException {
        User u = byEmail(g("email").trim());
        if (u == null || u.verified) return no(2, "There is no account waiting for verification with this e-mail");
        u.code = String.format("%06d", random.nextInt(1000000));
        mail(u.email, "Sales Pro account verification", "Your verification code for " + company(u.company).name + "\ncode: " + u.code, null, null);
        return ok("The verification code has been sent to " + u.email);
    }

    Map<String, Object> registerSales() {
        String id = g("CompanyID").trim(), email = g("email").trim();
        Company c = companies.stream().filter(x -> x.id.equals(id) || x.email.equalsIgnoreCase(id)).findFirst().orElse(null);
        if (c == null) return no(2, "The company " + id + " is not registered");
        if (g("name").isBlank() || g("phone").isBlank() || !email.contains("@") || g("password").length() < 6)
            return no(0, "Please enter the name, phone, a valid e-mail and a password of at least 6 characters");
        if (byEmail(email) != null) return no(0, "The e-mail address " + email + " is already registered");
        newUser(c, g("name").trim(), "employee").verified = true;
        return ok("Registration successful, you can log in now", "CompanyID", c.id, "CompanyName", c.name);
    }

    Map<String, Object> activation() {
        Company c = companies.stream().filter(x -> x.email.equalsIgnoreCase(g("email").trim())).findFirst().orElse(null);
        if (c == null) return no(2, "This e-mail address is not registered as a company");
        return ok("The company is linked", "CompanyID", c.id, "CompanyName", c.name);
    }

    Map<String, Object> login() {
        User u = byEmail(g("email").trim());
        if (u == null || !u.company.equals(g("CompanyID")) || !u.password.equals(g("password"))) return no(3, "Wrong e-mail or password");
        if (!u.verified) return no(4, "The account is not verified yet, please enter the code sent to your e-mail");
        u.device = g("DeviceID");
        return ok("Welcome " + u.name, "BranchID", u.id, "Name", u.name, "Email", u.email, "AutoCheckOut", u.auto,
                "ExpireAccount", company(u.company).expire.toString());
    }

    Map<String, Object> verification() {
        User u = byEmail(g("email").trim());
        if (u == null || !u.company.equals(g("CompanyID"))) return no(2, "Unknown account");
        if (u.verified) return ok("The account is already verified");
        if (u.code == null || !u.code.equals(g("code").trim())) return no(0, "The verification code is wrong");
        u.verified = true;
        return ok("The account is verified, you can log in now");
    }

    Map<String, Object> version(String code) {
        if (code != null && !code.isEmpty() && Integer.parseInt(code) < MIN_VERSION) return no(0, "A new version of Sales Pro is available, please update");
        return ok("The app is up to date");
    }

    Map<String, Object> account(Map<String, Object> r, Company c) {
        r.put("StatusAccount", "trial");
        r.put("ExpireAccount", c.expire.toString());
        r.put("Expire", c.expire.isBefore(today()));
        r.put("Selisih", ChronoUnit.DAYS.between(today(), c.expire));
        return r;
    }

    Map<String, Object> autoCheckOutFlag(User u) {
        if (!g("AutoCheckOut").matches("[01]")) return no(0, "AutoCheckOut must be 0 or 1");
        u.auto = g("AutoCheckOut");
        return ok("Auto check-out is " + (u.auto.equals("1") ? "on" : "off"));
    }

    // With auto check-out on, a visit left open on an earlier day is closed at the end of that day.
    void autoCheckOut(User u) {
        if (u.auto.equals("1")) for (Visit v : mine(u).filter(v -> v.in != null && v.out == null).collect(Collectors.toList())) {
            LocalDateTime in = LocalDateTime.parse(v.in, DT);
            if (in.toLocalDate().isBefore(today())) {
                close(v, in.toLocalDate().atTime(23, 59, 59));
                v.outAddress = "auto check-out";
            }
        }
    }

    // ---- visits: planned ones come from SaveSchedule, unplanned ones from addCheckIn

    Map<String, Object> today(User u, Company c) {
        List<Visit> day = day(u.id, today());
        Map<String, Object> r = day.isEmpty() ? no(2, "There are no visits today") : ok("", "data", rows(day));
        r.put("date", now());
        r.put("Version", json(version(p.get("VersionCode"))));
        return account(r, c);
    }

    Map<String, Object> getCheckIn(User u) {
        Visit v = open(u);
        if (v == null) return no(2, "There is no open visit");
        return ok("", "data", List.of(map("ID", v.id, "checkIn", v.in)));
    }

    Map<String, Object> customerList(User u) {
        List<Customer> ks = customers.stream().filter(k -> k.company.equals(u.company)).collect(Collectors.toList());
        if (ks.isEmpty()) return no(2, "There are no customers yet");
        double[] at = ll(p.get("Latlng"));
        ks.sort(at == null ? Comparator.comparing((Customer k) -> k.name.toLowerCase()) : Comparator.comparingDouble((Customer k) -> dist(at[0], at[1], k.lat, k.lng)));
        return ok("", "data", ks.stream().map(k -> map("VendorID", k.id, "Name", k.name, "Address", k.address, "Lat", str(k.lat), "Lng", str(k.lng),
                "Radius", String.valueOf(k.radius))).collect(Collectors.toList()));
    }

    Map<String, Object> newCustomer(User u) {
        double[] at = ll(g("Lat") + "," + g("Lng"));
        if (g("CustomerName").isBlank() || at == null) return no(0, "Please enter the customer name and pick the location");
        Customer k = new Customer();
        k.id = id();
        k.company = u.company;
        k.name = g("CustomerName").trim();
        k.phone = g("Phone");
        k.email = g("Email");
        k.address = g("Address").isBlank() ? place(at) : g("Address");
        k.lat = at[0];
        k.lng = at[1];
        customers.add(k);
        return ok("The customer is saved", "VendorID", k.id);
    }

    Map<String, Object> checkIn(User u) {
        Visit v = visit(u, g("id"));
        if (v == null) return no(0, "Unknown visit");
        if (v.in != null) return no(0, "This visit is already checked in");
        if (!v.date.equals(today())) return no(0, "This visit is planned for " + v.date);
        return in(u, v, g("latlng"), g("address")) ? ok("Checked in at " + v.customer) : busy(u);
    }

    Map<String, Object> addCheckIn(User u) {
        double[] at = ll(g("Latlng"));
        Visit v = new Visit();
        if (g("Modul").equals("CheckInCustomer")) {
            Customer k = customers.stream().filter(x -> x.company.equals(u.company) && x.id.equals(g("VendorID"))).findFirst().orElse(null);
            if (k == null) return no(0, "Unknown customer");
            to(v, k);
        } else if (g("Modul").equals("CheckInHere") && at != null) {
            v.customer = v.address = g("Address").isBlank() ? place(at) : g("Address");
            v.lat = at[0];
            v.lng = at[1];
        } else return no(0, "Unknown check-in or no location");
        v.user = u.id;
        v.date = today();
        if (open(u) != null) return busy(u);
        if (!in(u, v, g("Latlng"), g("Address"))) return no(0, "Your location is not known");
        add(v);
        return ok("Checked in at " + v.customer, "TransactionRouteID", v.id);
    }

    boolean in(User u, Visit v, String latlng, String address) {
        double[] at = ll(latlng);
        if (at == null || open(u) != null) return false;
        v.in = now();
        v.inLatlng = latlng;
        v.inAddress = address.isBlank() ? place(at) : address;
        v.inDistance = dist(at[0], at[1], v.lat, v.lng);
        v.inTitle = v.inDistance <= v.radius ? "good" : "not good";
        return true;
    }

    Map<String, Object> busy(User u) {
        Visit o = open(u);
        return no(0, o == null ? "Your location is not known" : "Please check out of " + o.customer + " first");
    }

    Map<String, Object> checkOut(User u) {
        Visit v = visit(u, g("id"));
        double[] at = ll(g("latlng"));
        if (v == null || v.in == null || v.out != null) return no(0, "This visit is not checked in");
        if (at == null) return no(0, "Your location is not known");
        close(v, LocalDateTime.now(clock));
        v.outLatlng = g("latlng");
        v.outAddress = place(at);
        v.outDistance = dist(at[0], at[1], v.lat, v.lng);
        v.outTitle = v.outDistance <= v.radius ? "good" : "not good";
        return ok("Checked out of " + v.customer + " after " + v.duration);
    }

    void close(Visit v, LocalDateTime t) {
        long s = Duration.between(LocalDateTime.parse(v.in, DT), t).getSeconds();
        v.out = t.format(DT);
        v.duration = String.format("%02d:%02d:%02d", s / 3600, s / 60 % 60, s % 60);
    }

    Map<String, Object> detail(User u) {
        Visit v = visit(u, g("ID"));
        if (v == null) return no(0, "Unknown visit");
        return ok("", "data", List.of(row(v, day(u.id, v.date).indexOf(v) + 1)));
    }

    Map<String, Object> notes(User u) {
        Visit v = visit(u, g("id"));
        if (v == null) return no(0, "Unknown visit");
        v.remarkSales = g("notes");
        v.meetWith = g("meet_with");
        return ok("The notes are saved");
    }

    Map<String, Object> getAttachment(User u) {
        Visit v = visit(u, g("ID"));
        return v == null ? no(0, "Unknown visit") : ok("", "data", urls(v.photos));
    }

    Map<String, Object> attachment(User u) {
        Visit v = visit(u, g("ID"));
        if (v == null) return no(0, "Unknown visit");
        v.photos.add(store(g("photo")));
        return ok("The photo is saved");
    }

    Map<String, Object> deleteAttachment(User u) {
        Visit v = visit(u, g("ID"));
        if (v == null) return no(0, "Unknown visit");
        int n = remove(v.photos, g("data"));
        return n == 0 ? no(0, "No photo of this visit was selected") : ok(n + " photo(s) deleted");
    }

    // ---- templates (from templates.txt) and the values saved on a visit

    Map<String, Object> selectTemplate(User u) {
        Visit v = visit(u, g("id"));
        if (v == null) return no(0, "Unknown visit");
        return ok("", "data", templates.stream().map(t -> map("ID", t.id, "RouteTemplate", v.template, "Name", t.name, "Content",
                t.fields.stream().map(f -> map("Name", f[0], "Type", f[1], "Value", t.id == v.template ? value(v.values, f[0]) : "")).collect(Collectors.toList())))
                .collect(Collectors.toList()));
    }

    Map<String, Object> saveTemplate(User u) {
        Visit v = visit(u, g("id"));
        Tpl t = templates.stream().filter(x -> String.valueOf(x.id).equals(g("TemplateID"))).findFirst().orElse(null);
        if (v == null || t == null) return no(0, v == null ? "Unknown visit" : "Please select a template");
        List<Object> sent = list(g("data")), values = new ArrayList<>();
        for (String[] f : t.fields) {
            String val = value(sent, f[0]).trim();
            if (f[1].equals("number") && !val.isEmpty() && !val.matches("-?\\d+(\\.\\d+)?")) return no(0, f[0] + " must be a number");
            values.add(map("Name", f[0], "Type", f[1], "Value", val));
        }
        v.template = t.id;
        v.values = values;
        return ok("The template is saved");
    }

    static String value(List<Object> fields, String name) {
        for (Object o : fields) if (o instanceof Map && name.equals(((Map<?, ?>) o).get("Name"))) return str(((Map<?, ?>) o).get("Value"));
        return "";
    }

    // ---- history, the mailed report and schedules

    Map<String, Object> history(User u) {
        LocalDate from = date(g("start_date")), to = date(g("end_date"));
        boolean plan = g("p1").equals("schedule");
        if (from == null || !plan && (to == null || from.isAfter(to))) return no(3, "The date range is not valid");
        List<Visit> vs = mine(u).filter(v -> !v.date.isBefore(from) && (plan ? v.planned && v.in == null : !v.date.isAfter(to)))
                .sorted(Comparator.comparing((Visit v) -> v.date).thenComparing(v -> plan ? v.time : "")).collect(Collectors.toList());
        if (vs.isEmpty()) return no(2, "There are no visits in this range");
        Map<String, Object> r = ok("", "data", vs.stream().map(this::past).collect(Collectors.toList()));
        r.put("total_route", String.valueOf(vs.size()));
        r.put("total_route_planning", String.valueOf(vs.stream().filter(v -> v.planned).count()));
        r.put("total_route_miss", String.valueOf(vs.stream().filter(v -> v.planned && v.in == null && v.date.isBefore(today())).count()));
        r.put("total_route_not_planning", String.valueOf(vs.stream().filter(v -> !v.planned).count()));
        return r;
    }

    Map<String, Object> sendFile(User u) throws IOException {
        String to = g("email").trim(), name = new File(g("FileName").isBlank() ? "report.xls" : g("FileName")).getName();
        byte[] file = Base64.getMimeDecoder().decode(g("File"));
        if (!to.contains("@") || file.length == 0) return no(0, "Please enter a valid e-mail address and attach the report");
        mail(to, "Sales Pro visit report " + g("startDate") + " - " + g("endDate"), "Visits of " + u.name + " from " + g("startDate") + " to " + g("endDate"), name, file);
        return ok("The report is sent to " + to);
    }

    Map<String, Object> saveSchedule(User u) {
        LocalDate d = date(g("Date"));
        if (d == null || d.isBefore(today())) return no(11, "The date can not be before today");
        List<Visit> planned = new ArrayList<>();
        for (Object o : list(g("Data"))) {
            Map<?, ?> m = (Map<?, ?>) o;
            Customer k = customers.stream().filter(x -> x.company.equals(u.company) && x.id.equals(str(m.get("VendorID")))).findFirst().orElse(null);
            if (k == null) return no(0, "Unknown customer " + str(m.get("VendorID")));
            Visit v = new Visit();
            to(v, k);
            v.user = u.id;
            v.date = d;
            v.planned = true;
            v.time = str(m.get("Time"));
            planned.add(v);
        }
        if (planned.isEmpty()) return no(0, "Please add a customer");
        planned.forEach(this::add);
        return ok(planned.size() + " visit(s) planned for " + d);
    }

    // ---- reimbursements: waiting ("1") until an approver decides (none in the stand-in); Status "0" = cancelled

    Map<String, Object> saveReimburse(User u) {
        List<Object> photos = list(g("Attachment").isBlank() ? "[]" : g("Attachment"));
        if (date(g("Date")) == null || g("Name").isBlank() || !g("Amount").matches("\\d+(\\.\\d+)?") || Double.parseDouble(g("Amount")) <= 0)
            return no(0, "Please enter the date, the expense type and an amount above 0");
        if (photos.size() > MAX_PHOTOS) return no(0, "At most " + MAX_PHOTOS + " photos");
        Reimb r = new Reimb();
        r.id = id();
        r.user = u.id;
        r.date = date(g("Date"));
        r.name = g("Name").trim();
        r.amount = g("Amount");
        r.remark = g("Remark");
        for (Object o : photos) r.photos.add(store(str(o)));
        reimbs.add(r);
        return ok("The reimbursement is saved", "ID", r.id);
    }

    Map<String, Object> selectReimburse(User u, Company c) {
        LocalDate from = date(g("StartDate")), to = date(g("EndDate"));
        if (from == null || to == null || from.isAfter(to)) return no(3, "The date range is not valid");
        return ok("", "data", reimbs.stream().filter(r -> r.user.equals(u.id) && !r.date.isBefore(from) && !r.date.isAfter(to))
                .sorted(Comparator.comparing((Reimb r) -> r.date)).map(r -> map("ID", r.id, "Code", code("RB", r.id), "Name", r.name, "Amount", r.amount,
                        "Remark", r.remark, "Date", r.date.toString(), "ApproveStatus", r.approve, "Status", r.status, "BranchName", c.name,
                        "Attachment", r.photos.isEmpty() ? "" : urls(r.photos).get(0))).collect(Collectors.toList()));
    }

    Map<String, Object> detailReimburse(User u) {
        Reimb r = reimb(u);
        return r == null ? no(0, "Unknown reimbursement") : ok("", "data", map("ID", r.id, "Code", code("RB", r.id), "Date", r.date.toString(), "Name", r.name,
                "Amount", r.amount, "Remark", r.remark, "ApproveStatus", r.approve, "ApproveRemark", "", "Status", r.status, "Attachment", urls(r.photos)));
    }

    Map<String, Object> uploadReimburse(User u) {
        Reimb r = reimb(u);
        List<Object> photos = list(g("Attachment"));
        if (r == null || !r.status.equals("1") || !r.approve.equals("1")) return no(0, "This reimbursement can not be changed");
        if (photos.isEmpty() || r.photos.size() + photos.size() > MAX_PHOTOS) return no(0, "Add 1 to " + MAX_PHOTOS + " photos in all");
        for (Object o : photos) r.photos.add(store(str(o)));
        return ok("The photos are saved");
    }

    Map<String, Object> deleteAttachmentReimburse(User u) {
        Reimb r = reimb(u);
        if (r == null || !r.status.equals("1") || !r.approve.equals("1")) return no(0, "This reimbursement can not be changed");
        int n = remove(r.photos, g("data"));
        return n == 0 ? no(0, "No photo of this reimbursement was selected") : ok(n + " photo(s) deleted");
    }

    Map<String, Object> cancelReimburse(User u) {
        Reimb r = reimb(u);
        if (r == null || !r.status.equals("1")) return no(0, "This reimbursement is already cancelled");
        if (!r.approve.equals("1")) return no(0, "This reimbursement is already decided");
        r.status = "0";
        return ok("The reimbursement is cancelled");
    }

    // ---- Google stand-ins: answers computed from the coordinates

    static Map<String, Object> geocode(double[] at) {
        if (at == null) return map("results", List.of(), "status", "INVALID_REQUEST");
        // Google's reverse geocoding returns street addresses with address components and place
        // IDs, often several of them; this returns one result whose formatted_address is only the
        // point written out by place, e.g. -6.2,106.8 becomes 6.20000 S, 106.80000 E.
        return map("results", List.of(map("formatted_address", place(at), "geometry", map("location", map("lat", at[0], "lng", at[1])))), "status", "OK");
    }

    static Map<String, Object> matrix(double[] a, double[] b) {
        if (a == null || b == null) return map("destination_addresses", List.of(), "origin_addresses", List.of(), "rows", List.of(), "status", "INVALID_REQUEST");
        // The distance is the great-circle distance from dist, not a road route as Google measures
        // it, and the duration assumes 0.09 s per metre (40 km/h) with no traffic; e.g. 1500 m
        // gives s = 135 and min = round(2.25) = 2, so the texts read 1.5 km and 2 mins, and min is
        // at least 1 even for 0 m.
        long m = Math.round(dist(a[0], a[1], b[0], b[1])), s = Math.round(m * 0.09), min = Math.max(1, Math.round(s / 60.0));
        String time = (min >= 60 ? min / 60 + (min < 120 ? " hour " : " hours ") : "") + min % 60 + (min % 60 == 1 ? " min" : " mins");
        return map("destination_addresses", List.of(place(b)), "origin_addresses", List.of(place(a)), "rows", List.of(map("elements", List.of(map(
                "distance", map("text", m < 1000 ? m + " m" : String.format(Locale.ROOT, "%.1f km", m / 1000.0), "value", m),
                "duration", map("text", time, "value", s), "status", "OK")))), "status", "OK");
    }

    static String place(double[] at) {
        return String.format(Locale.ROOT, "%.5f %s, %.5f %s", Math.abs(at[0]), at[0] < 0 ? "S" : "N", Math.abs(at[1]), at[1] < 0 ? "W" : "E");
    }

    static double dist(double lat1, double lng1, double lat2, double lng2) {
        double a = Math.pow(Math.sin(Math.toRadians(lat2 - lat1) / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(Math.toRadians(lng2 - lng1) / 2), 2);
        return 2 * 6371009 * Math.asin(Math.sqrt(a));
    }

    static double[] ll(String s) {
        try {
            String[] a = s.split(",");
            double lat = Double.parseDouble(a[0].trim()), lng = Double.parseDouble(a[1].trim());
            return a.length == 2 && Math.abs(lat) <= 90 && Math.abs(lng) <= 180 ? new double[]{lat, lng} : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    // ---- rows and lookups

    Map<String, Object> row(Visit v, int index) {
        return map("ID", v.id, "Code", code("TR", v.id), "index", index, "customer", v.customer, "address", v.address, "lat", str(v.lat), "lng", str(v.lng),
                "Radius", String.valueOf(v.radius), "checkIn", v.in == null ? "" : v.in, "checkOut", v.out == null ? "" : v.out, "remark", "",
                "remarkSales", v.remarkSales, "MeetWith", v.meetWith, "status", v.in == null ? 0 : 1, "checkIn_latlng", v.inLatlng,
                "checkIn_address", v.inAddress, "checkOut_latlng", v.outLatlng, "checkOut_address", v.outAddress,
                "checkInText", v.in == null ? "" : LocalDateTime.parse(v.in, DT).format(DateTimeFormatter.ofPattern("EEEE, dd MMMM yyyy HH:mm", Locale.ENGLISH)),
                "StatusTransaction", v.out != null ? "complete" : v.in != null ? "open" : "planned");
    }

    List<Object> rows(List<Visit> day) {
        List<Object> l = new ArrayList<>();
        for (Visit v : day) l.add(row(v, l.size() + 1));
        return l;
    }

    Map<String, Object> past(Visit v) {
        Tpl t = templates.stream().filter(x -> x.id == v.template).findFirst().orElse(null);
        return map("ID", v.id, "Code", code("TR", v.id), "customer", v.customer, "date", v.in != null ? v.in : v.date + " 00:00:00", "TimeVisit", v.time,
                "checkIn", v.in, "checkOut", v.out, "duration", v.duration, "Address", v.address, "CheckInAddress", v.inAddress,
                "CheckOutAddress", v.outAddress, "ImgSales", v.photos.isEmpty() ? null : urls(v.photos).get(0), "Notes", v.remarkSales,
                "RemarkSales", v.remarkSales, "MeetWith", v.meetWith, "TemplateName", t == null ? "" : t.name, "TemplateValue", v.values,
                "Attachment", urls(v.photos), "lat", str(v.lat), "lng", str(v.lng), "CheckInDistance", Math.round(v.inDistance),
                "CheckInStatus", v.inTitle, "CheckOutDistance", Math.round(v.outDistance), "CheckOutStatus", v.outTitle);
    }

    void to(Visit v, Customer k) {
        v.customer = k.name;
        v.address = k.address;
        v.lat = k.lat;
        v.lng = k.lng;
        v.radius = k.radius;
    }

    void add(Visit v) {
        v.id = id();
        visits.add(v);
    }

    User newUser(Company c, String name, String type) {
        User u = new User();
        u.id = id();
        u.company = c.id;
        u.name = name;
        u.phone = type.equals("company") ? g("no_hp").trim() : g("phone").trim();
        u.email = g("email").trim();
        u.password = g("password");
        u.type = type;
        users.add(u);
        return u;
    }

    User byEmail(String email) {
        return users.stream().filter(u -> u.email.equalsIgnoreCase(email)).findFirst().orElse(null);
    }

    Company company(String id) {
        return companies.stream().filter(c -> c.id.equals(id)).findFirst().orElse(null);
    }

    Stream<Visit> mine(User u) {
        return visits.stream().filter(v -> v.user.equals(u.id));
    }

    // A day's visits in the order of their time: a planned one's, an unplanned one's check-in.
    List<Visit> day(String user, LocalDate d) {
        return visits.stream().filter(v -> v.user.equals(user) && v.date.equals(d))
                .sorted(Comparator.comparing((Visit v) -> v.planned ? v.time : v.in.substring(11))).collect(Collectors.toList());
    }

    Visit visit(User u, String id) {
        return mine(u).filter(v -> v.id.equals(id)).findFirst().orElse(null);
    }

    Visit open(User u) {
        return mine(u).filter(v -> v.in != null && v.out == null).findFirst().orElse(null);
    }

    Reimb reimb(User u) {
        return reimbs.stream().filter(r -> r.user.equals(u.id) && r.id.equals(g("ID"))).findFirst().orElse(null);
    }

    String store(String base64) {
        byte[] b = Base64.getMimeDecoder().decode(base64);
        if (b.length == 0) throw new IllegalArgumentException("empty photo");
        String name = "img" + id();
        uploads.put(name, b);
        return name;
    }

    int remove(List<String> photos, String selected) {
        int n = 0;
        for (Object o : list(selected)) {
            String s = str(o), name = s.substring(s.lastIndexOf('/') + 1).replace(".jpg", "");
            if (photos.remove(name)) {
                uploads.remove(name);
                n++;
            }
        }
        return n;
    }

    List<String> urls(List<String> names) {
        return names.stream().map(n -> host + "uploads/" + n + ".jpg").collect(Collectors.toList());
    }

    void mail(String to, String subject, String body, String file, byte[] data) throws IOException {
        outbox.mkdirs();
        String n = String.format("mail-%04d", ++mails);
        if (file != null) {
            Files.write(new File(outbox, n + "-" + file).toPath(), data);
            body += "\nattachment: " + n + "-" + file;
        }
        Files.write(new File(outbox, n + ".txt").toPath(), ("to: " + to + "\nsubject: " + subject + "\ndate: " + now() + "\n\n" + body + "\n").getBytes(UTF_8));
    }

    String g(String key) {
        return p.getOrDefault(key, "");
    }

    String id() {
        return String.valueOf(++seq);
    }

    static String code(String prefix, String id) {
        return prefix + String.format("%05d", Integer.parseInt(id));
    }

    LocalDate today() {
        return LocalDate.now(clock);
    }

    String now() {
        return LocalDateTime.now(clock).format(DT);
    }

    static LocalDate date(String s) {
        try {
            return LocalDate.parse(s.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    static String str(Object o) {
        return o == null ? "" : o instanceof Double && (Double) o % 1 == 0 ? String.valueOf(((Double) o).longValue()) : o.toString();
    }

    static Map<String, String> form(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s != null && !s.isEmpty()) for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), UTF_8), i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
        return m;
    }

    // ---- tiny JSON: replies are maps, lists, strings, numbers, booleans and null

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Map<String, Object> ok(String message, Object... kv) {
        Map<String, Object> m = map("status", true, "res_code", 1, "message", message);
        m.putAll(map(kv));
        return m;
    }

    static Map<String, Object> no(int code, String message) {
        return map("status", false, "res_code", code, "message", message);
    }

    static String json(Object o) {
        if (o == null || o instanceof Boolean || o instanceof Number) return String.valueOf(o);
        StringBuilder b = new StringBuilder();
        if (o instanceof Map || o instanceof Collection) {
            boolean obj = o instanceof Map;
            for (Object e : obj ? ((Map<?, ?>) o).entrySet() : (Collection<?>) o)
                b.append(b.length() == 0 ? "" : ",").append(obj ? json(((Map.Entry<?, ?>) e).getKey()) + ":" + json(((Map.Entry<?, ?>) e).getValue()) : json(e));
            return obj ? "{" + b + "}" : "[" + b + "]";
        }
        for (char c : o.toString().toCharArray()) {
            if (c == '"' || c == '\\') b.append('\\').append(c);
            else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
            else b.append(c);
        }
        return "\"" + b + "\"";
    }

    @SuppressWarnings("unchecked")
    static List<Object> list(String s) {
        int[] i = {0};
        Object o = read(s, i);
        if (!(o instanceof List)) throw new IllegalArgumentException("a JSON array was expected");
        return (List<Object>) o;
    }

    static Object read(String s, int[] i) {
        while (Character.isWhitespace(s.charAt(i[0]))) i[0]++;
        char c = s.charAt(i[0]);
        if (c == '[' || c == '{') {
            List<Object> l = new ArrayList<>();
            Map<String, Object> m = new LinkedHashMap<>();
            i[0]++;
            while (true) {
                while (Character.isWhitespace(s.charAt(i[0]))) i[0]++;
                if (s.charAt(i[0]) == ']' || s.charAt(i[0]) == '}') break;
                Object v = read(s, i);
                if (c == '{') {
                    while (s.charAt(i[0]++) != ':') ;
                    m.put((String) v, read(s, i));
                } else l.add(v);
                while (Character.isWhitespace(s.charAt(i[0]))) i[0]++;
                if (s.charAt(i[0]) == ',') i[0]++;
            }
            i[0]++;
            return c == '[' ? l : m;
        }
        StringBuilder b = new StringBuilder();
        if (c == '"') {
            for (i[0]++; (c = s.charAt(i[0]++)) != '"'; b.append(c)) {
                if (c != '\\') continue;
                c = s.charAt(i[0]++);
                if (c == 'u') {
                    c = (char) Integer.parseInt(s.substring(i[0], i[0] + 4), 16);
                    i[0] += 4;
                } else if ("nrtbf".indexOf(c) >= 0) c = "\n\r\t\b\f".charAt("nrtbf".indexOf(c));
            }
            return b.toString();
        }
        while (i[0] < s.length() && ",]}: \t\r\n".indexOf(s.charAt(i[0])) < 0) b.append(s.charAt(i[0]++));
        String t = b.toString();
        return t.equals("null") ? null : t.equals("true") || t.equals("false") ? (Object) Boolean.valueOf(t) : (Object) Double.valueOf(t);
    }
}
