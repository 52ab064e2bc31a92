package com.dalvavio.mobilecontrol.jobs;

import com.dalvavio.mobilecontrol.server.commons.tools.UserPasswordUtils;

import java.io.IOException;
import java.net.CookieManager;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The program that scripts/start.sh started, as the job tests reach it: its HTTP address, its
 * database (rows that a test writes as an enrolment, an activation or the MTA's "New" leaves them)
 * and a browser-like session with cookies and the JSF form posts of the consoles. A job test fails,
 * never skips, when the program is not there.
 */
public final class StartedProgram {

    /**
     * Both addresses can be moved with -Dsmc.url and -Dsmc.db.
     */
    public static final String URL = System.getProperty("smc.url", "http://127.0.0.1:8080");
    public static final String DB_URL = System.getProperty("smc.db", "jdbc:mariadb://127.0.0.1:3306/smc");

    private StartedProgram() {
    }

    public static Connection db() throws SQLException {
        // A new connection on every call; the caller closes it.
        return DriverManager.getConnection(DB_URL, "smc", "smc");
    }

    /** Runs an INSERT or UPDATE with parameters; returns the generated key of an INSERT, else the count. */
    public static long update(String sql, Object... params) throws SQLException {
        // An INSERT into a table with a generated key returns that key; an UPDATE, or an INSERT
        // into a table without one, returns the row count instead, e.g. 1, which a caller could
        // take for an id. An INSERT ... SELECT of several rows returns only the first key.
        try (Connection c = db(); PreparedStatement s = c.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS)) {
            for (int i = 0; i < params.length; i++) {
                // JDBC parameters are 1-based.
                s.setObject(i + 1, params[i]);
            }
            int count = s.executeUpdate();
            try (ResultSet keys = s.getGeneratedKeys()) {
                return keys.next() ? keys.getLong(1) : count;
            }
        }
    }

    public static List<Map<String, Object>> query(String sql, Object... params) throws SQLException {
        try (Connection c = db(); PreparedStatement s = c.prepareStatement(sql)) {
            for (int i = 0; i < params.length; i++) {
                s.setObject(i + 1, params[i]);
            }
            List<Map<String, Object>> rows = new ArrayList<>();
            try (ResultSet r = s.executeQuery()) {
                while (r.next()) {
                    Map<String, Object> row = new LinkedHashMap<>();
                    // Labels are lower-cased, so callers read a column by its lower-case name
                    // whatever case the database reports; LinkedHashMap keeps the select order,
                    // which value() relies on.
                    for (int i = 1; i <= r.getMetaData().getColumnCount(); i++) {
                        row.put(r.getMetaData().getColumnLabel(i).toLowerCase(), r.getObject(i));
                    }
                    rows.add(row);
                }
            }
            return rows;
        }
    }

    /** The first column of the first row, or null. */
    public static Object value(String sql, Object... params) throws SQLException {
        List<Map<String, Object>> rows = query(sql, params);
        // A SQL NULL in the first column also comes back as null, so null does not tell it apart
        // from an empty result.
        return rows.isEmpty() ? null : rows.get(0).values().iterator().next();
    }

    /** A unique name for the rows of one test. */
    public static String unique(String prefix) {
        // 8 hex digits of a random UUID, e.g. "eas" gives an 11-character name; a repeat is
        // unlikely, not ruled out.
        return prefix + UUID.randomUUID().toString().substring(0, 8);
    }

    /**
     * A customer row with the MTA customer's properties, set up by its first admin login; the MTA's "New"
     * (CustomerJobTest) also writes the platforms and features of its screen, which this leaves out, so the
     * profile editors of the platforms send its admin home. Returns the customer id.
     */
    public static long newCustomer(String name) throws SQLException {
        // The name serves as description, display name, external id and name alike.
        long id = update("INSERT INTO customer (tan, insertdate, insertedby, description, disabled, displayname, externalid, name) "
                + "VALUES (0, NOW(), 'test', ?, 0, ?, ?, ?)", name, name, name, name);
        // Copies every property of customer 0, the MTA customer, onto the new one.
        update("INSERT INTO customerproperty (customerid, propertykey, insertdate, insertedby, tan, type, value) "
                + "SELECT ?, propertykey, NOW(), 'test', 0, type, value FROM customerproperty WHERE customerid = 0", id);
        // the MTA's own first login removes these two from the MTA customer; a new customer has them
        update("INSERT IGNORE INTO customerproperty (customerid, propertykey, insertdate, insertedby, tan, type, value) VALUES "
                + "(?, 'cloud.initialize', NOW(), 'test', 0, 'internal', 'true'), (?, 'cloud.never.logged.in', NOW(), 'test', 0, 'internal', 'true')", id, id);
        return id;
    }

    /** An admin of the customer with a role that grants the named rights (all rights when none is named). */
    public static long newAdmin(long customerId, String login, String password, String... rights) throws SQLException {
        long role = update("INSERT INTO mdm_role (insertdate, insertedby, tan, customerid, name) VALUES (NOW(), 'test', 0, ?, ?)",
                customerId, unique("role"));
        // With no right named, the role gets every right in mdm_right.
        if (rights.length == 0) {
            update("INSERT INTO mdm_role_right (roleid, rightid) SELECT ?, rightid FROM mdm_right", role);
        }
        for (String right : rights) {
            // A right name not in mdm_right inserts no row and raises no error, so a misspelt
            // right just leaves the role without it.
            update("INSERT INTO mdm_role_right (roleid, rightid) SELECT ?, rightid FROM mdm_right WHERE name = ?", role, right);
        }
        // The password is stored as its PBKDF2 hash, the form that the console login accepts.
        return update("INSERT INTO mdm_user (insertdate, insertedby, tan, email, failedloginattempts, firstname, lastname, loginname, "
                + "password, customerid, roleid) VALUES (NOW(), 'test', 0, ?, 0, 'Test', 'Admin', ?, ?, ?, ?)",
                login + "@smc.test", login, UserPasswordUtils.hashPasswordPBKDF2(password), customerId, role);
    }

    /** A server-side property of the device, as the program stores it. */
    public static void deviceProperty(long deviceId, String key, String value) throws SQLException {
        // Typed 'server', unlike the 'device' properties of newDevice.
        update("INSERT INTO deviceproperty (deviceid, propertykey, insertdate, insertedby, tan, type, value) "
                + "VALUES (?, ?, NOW(), 'test', 0, 'server', ?)", deviceId, key, value);
    }

    /**
     * The customer's key (MdmSystemConfiguration.generateCustomerSpecificKey): SHA-256 over the init
     * timestamp, the reversed licence id (both empty without an activation) and the customer id.
     */
    public static byte[] customerKey(long customerId) throws Exception {
        java.security.MessageDigest sha = java.security.MessageDigest.getInstance("SHA-256");
        // Both settings are read from the main database, not from the setup test's copy.
        Object init = value("SELECT value FROM mdm_system WHERE paramkey = 'config.core.InitTimestamp'");
        Object licence = value("SELECT value FROM mdm_system WHERE paramkey = 'config.core.LicenseId'");
        sha.update((init == null ? "" : init.toString()).getBytes(StandardCharsets.UTF_8));
        // The licence id goes in reversed, e.g. "abc" as "cba".
        sha.update(new StringBuilder(licence == null ? "" : licence.toString()).reverse().toString().getBytes(StandardCharsets.UTF_8));
        // The customer id as 8 big-endian bytes, e.g. 5 as 00 00 00 00 00 00 00 05, finishes the
        // digest.
        return sha.digest(java.nio.ByteBuffer.allocate(8).putLong(customerId).array());
    }

    /** A file as the program stores an upload (MdmFileUtilities): its row and one segment encrypted with the customer's key. */
    public static long newFile(long customerId, String fileName, byte[] data) throws Exception {
        long id = update("INSERT INTO mdmfile (insertdate, insertedby, tan, checksum, filename, mimetype, rdbmspersistence, size) "
                + "VALUES (NOW(), 'test', 0, ?, ?, 'application/octet-stream', 1, ?)", unique("sum"), fileName, data.length);
        // The whole file is one segment, index 0, encrypted with the key of the given customer.
        update("INSERT INTO filesegment (mdmfileid, segmentindex, segment, segmentsize) VALUES (?, 0, ?, ?)", id,
                com.dalvavio.mobilecontrol.server.commons.tools.aes.AES.encrypt(data, customerKey(customerId)), data.length);
        return id;
    }

    /** A managed object row of the customer (managedobject and its customer relation); discriminator 0 is an app, 5 a document. */
    public static long newManagedObject(long customerId, int discriminator, String type, String name) throws SQLException {
        long id = update("INSERT INTO managedobject (discriminator, insertdate, insertedby, tan, checksum, description, managedobjecttype, name, "
                + "revision, version, customerid) VALUES (?, NOW(), 'test', 0, ?, '', ?, ?, 1, '1.0', ?)", discriminator, unique("sum"), type, name, customerId);
        update("INSERT INTO managedobjectcustomerrel (customerid, managedobjectid) VALUES (?, ?)", customerId, id);
        return id;
    }

    /**
     * An internal portal user of the customer, whose user management becomes "internal" (a user as the
     * admin console's New leaves it, with the password set). Returns the user id.
     */
    public static long newPortalUser(long customerId, String login, String password) throws SQLException {
        // Upsert: the customer's user management becomes internal whether or not the property
        // existed.
        update("INSERT INTO customerproperty (customerid, propertykey, insertdate, insertedby, tan, value) "
                + "VALUES (?, 'general.usermanagement.mode', NOW(), 'test', 0, 'internal') ON DUPLICATE KEY UPDATE value = 'internal'", customerId);
        long id = update("INSERT INTO users (discriminator, insertdate, insertedby, tan, displayname, email, firstname, lastname, customerid) "
                + "VALUES (1, NOW(), 'test', 0, ?, ?, 'Test', 'User', ?)", login, login + "@smc.test", customerId);
        // The login row shares the id of its users row.
        update("INSERT INTO internaluser (failedloginattempts, loginname, password, userid) VALUES (0, ?, ?, ?)",
                login, UserPasswordUtils.hashPasswordPBKDF2(password), id);
        return id;
    }

    /** A customer with one admin (all rights), logged in to the admin console. */
    public static Session adminOfNewCustomer() throws Exception {
        String name = unique("cust");
        long customerId = newCustomer(name);
        newAdmin(customerId, "admin", "Secret-12345");
        Session session = new Session();
        session.customerId = customerId;
        session.customerName = name;
        // This first admin login also sets up the customer (its device group and compliance set),
        // which newDevice and the tests rely on.
        String page = session.adminLogin(name, "admin", "Secret-12345");
        // A page that still holds the login form means the login was refused.
        if (page.contains("loginForm")) {
            throw new AssertionError("admin login of the new customer failed: " + page);
        }
        return session;
    }

    /**
     * A managed device of the customer, in its first device group (which the customer's first admin login makes),
     * on the platform's default os row, with the given device properties (key, value, key, value, ...).
     */
    public static long newDevice(long customerId, String platform, String name, String... properties) throws SQLException {
        // The aggregate always yields one row: MIN picks the customer's first device group, and
        // with none (no admin login yet) devicegroupid is NULL.
        long deviceId = update("INSERT INTO device (insertdate, insertedby, tan, complianceviolationseverity, compliant, containeractive, "
                + "containerstate, deviceowner, easstate, managed, managementtype, nacstate, name, devicegroupid, osid) "
                + "SELECT NOW(), 'test', 0, 'COMPLIANT', 1, 0, 'DENIED_BY_COMPLIANCE', 'corporate', 'DENIED_BY_COMPLIANCE', 'managed', 'FULL_MDM', "
                + "'ALLOWED_BY_COMPLIANCE', ?, MIN(devicegroupid), (SELECT MIN(osid) FROM os WHERE platform = ?) "
                + "FROM devicegroup WHERE customerid = ?", name, platform, customerId);
        // Key-value pairs; an odd trailing key is ignored.
        for (int i = 0; i + 1 < properties.length; i += 2) {
            update("INSERT INTO deviceproperty (deviceid, propertykey, insertdate, insertedby, tan, type, value) "
                    + "VALUES (?, ?, NOW(), 'test', 0, 'device', ?)", deviceId, properties[i], properties[i + 1]);
        }
        return deviceId;
    }

    /** A browser's session: cookies, GET, form posts, and the JSF forms of the admin console and the portal. */
    public static final class Session {
        /**
         * Each session has its own cookie store, so two sessions act as two browsers. NORMAL
         * follows every redirect except one from https to http.
         */
        public final HttpClient client = HttpClient.newBuilder().cookieHandler(new CookieManager())
                .followRedirects(HttpClient.Redirect.NORMAL).build();
        public long customerId;
        public String customerName;
        /** The address of the last page read, which a JSF form posts back to. */
        public String lastUrl;

        public HttpResponse<String> send(HttpRequest.Builder request) throws IOException, InterruptedException {
            HttpResponse<String> response = client.send(request.build(), HttpResponse.BodyHandlers.ofString());
            // The address after any redirects, which relative form actions resolve against.
            lastUrl = response.uri().toString();
            return response;
        }

        public HttpResponse<String> get(String path) throws IOException, InterruptedException {
            // A full URL is used as is; a path is appended to URL.
            return send(HttpRequest.newBuilder(URI.create(path.startsWith("http") ? path : URL + path)));
        }

        public HttpResponse<String> post(String path, String contentType, String body) throws IOException, InterruptedException {
            return send(HttpRequest.newBuilder(URI.create(path.startsWith("http") ? path : URL + path))
                    .header("Content-Type", contentType).POST(HttpRequest.BodyPublishers.ofString(body)));
        }

        public HttpResponse<String> postForm(String path, Map<String, String> fields) throws IOException, InterruptedException {
            return post(path, "application/x-www-form-urlencoded", form(fields));
        }

        /**
         * A JSF partial (ajax) request to path, as PrimeFaces sends it: the fields (source, execute, render, ...) and the
         * view state of the page or partial response that it comes from; returns the partial response.
         */
        public String ajax(String path, String viewState, Map<String, String> fields) throws IOException, InterruptedException {
            Map<String, String> all = new LinkedHashMap<>();
            // The view state goes in last, replacing any that fields carry.
            all.put("javax.faces.partial.ajax", "true");
            all.putAll(fields);
            all.put("javax.faces.ViewState", viewState);
            return send(HttpRequest.newBuilder(URI.create(path.startsWith("http") ? path : URL + path))
                    .header("Content-Type", "application/x-www-form-urlencoded").header("Faces-Request", "partial/ajax")
                    .POST(HttpRequest.BodyPublishers.ofString(form(all)))).body();
        }

        /**
         * Submits the JSF form formId of the page that was read last (page), as its button (a full
         * post, as the button with ajax="false" sends it); field names are the ids below the form, e.g. "customer".
         */
        public HttpResponse<String> submit(String page, String formId, String button, Map<String, String> fields)
                throws IOException, InterruptedException {
            Map<String, String> all = new LinkedHashMap<>();
            // The form's own id as a field tells JSF which form was posted.
            all.put(formId, formId);
            // Bare ids get the form prefix, e.g. "customer" becomes "loginForm:customer"; ids that
            // already have it stay as they are.
            fields.forEach((k, v) -> all.put(k.startsWith(formId + ":") ? k : formId + ":" + k, v));
            // The pressed button is sent with an empty value.
            all.put(formId + ":" + button, "");
            all.put("javax.faces.ViewState", viewState(page));
            return postForm(action(page, formId), all);
        }

        /** Logs in to the admin console (/admin) and returns the page it lands on. */
        public String adminLogin(String customer, String user, String password) throws IOException, InterruptedException {
            String page = get("/admin/").body();
            Map<String, String> fields = new LinkedHashMap<>();
            fields.put("customer", customer);
            fields.put("user", user);
            fields.put("password", password);
            return submit(page, "loginForm", "loginButton", fields).body();
        }

        /**
         * Logs in to the portal (/): the customer on the login page, then user and password; returns the
         * page it lands on.
         */
        public String portalLogin(String customer, String user, String password) throws IOException, InterruptedException {
            // Two pages: the customer name first, then the password form, which needs the name
            // again.
            String page = portalSubmit(get("/login.xhtml").body(), "loginForm", "enterCustomerNameBtn", Map.of("customerName", customer)).body();
            return portalSubmit(page, "enterPasswordForm", "loginBtn", Map.of("customerName", customer, "userName", user, "password", password)).body();
        }

        /** Submits a portal form, whose field names are the ids themselves (prependId="false"), as its button. */
        public HttpResponse<String> portalSubmit(String page, String formId, String button, Map<String, String> fields)
                throws IOException, InterruptedException {
            Map<String, String> all = new LinkedHashMap<>(fields);
            all.put(formId, formId);
            // The button's value is its own id.
            all.put(button, button);
            all.put("javax.faces.ViewState", viewState(page));
            return postForm(action(page, formId), all);
        }

        /**
         * Clicks the button or link with this label in the form formId of the page read last (page), as a browser posts
         * the form (a full post): the form's fields with their values, checked boxes and chosen options, changed by fields
         * (names as on the page, e.g. "form:name"), the button and the parameters that it adds. Returns the next page.
         */
        public String click(String page, String formId, String label, Map<String, String> fields) throws IOException, InterruptedException {
            // action() runs first, so a page without the form fails with its AssertionError before
            // the substring below.
            String url = action(page, formId);
            // The form tag has to have id as its first attribute.
            String form = page.substring(page.indexOf("<form id=\"" + formId + "\""));
            form = form.substring(0, form.indexOf("</form>"));
            Map<String, String> all = new LinkedHashMap<>();
            Matcher input = Pattern.compile("<input\\b([^>]*)>|<(textarea|select)\\b([^>]*)>(.*?)</\\2>", Pattern.DOTALL).matcher(form);
            while (input.find()) {
                Map<String, String> a = attributes(input.group(1) != null ? input.group(1) : input.group(3));
                String type = input.group(1) != null ? a.getOrDefault("type", "text") : input.group(2);
                // As a browser posts: named, enabled fields only, no buttons or files, and
                // checkboxes and radios only when checked. Hidden fields, the view state among
                // them, are kept.
                if (a.containsKey("name") && !a.containsKey("disabled") && !type.matches("submit|button|file|image|reset")
                        && (!type.matches("checkbox|radio") || a.containsKey("checked"))) {
                    // The first option with selected in its tag; with none the select sends an
                    // empty value.
                    Matcher option = Pattern.compile("<option\\b([^>]*selected[^>]*)>").matcher(type.equals("select") ? input.group(4) : "");
                    // A checkbox or radio without a value sends "on".
                    all.put(a.get("name"), type.equals("select") ? (option.find() ? attributes(option.group(1)).get("value") : "")
                            : type.equals("textarea") ? unescape(input.group(4)) : a.getOrDefault("value", type.matches("checkbox|radio") ? "on" : ""));
                }
            }
            // The given fields override what the page holds.
            all.putAll(fields);
            // id must be the first attribute; the first element whose text, tags stripped and
            // trimmed, equals the label is the one clicked.
            Matcher button = Pattern.compile("<(button|a) id=\"([^\"]+)\"([^>]*)>((?:(?!</\\1>).)*)</\\1>", Pattern.DOTALL).matcher(form);
            while (button.find()) {
                if (button.group(4).replaceAll("<[^>]*>", "").trim().equals(label)) {
                    all.put(button.group(2), button.group(2));
                    // Pairs of the form 'name':'value' in the onclick are added, as the script
                    // would add them before posting.
                    Matcher param = Pattern.compile("'([^']+)':'([^']*)'").matcher(attributes(button.group(3)).getOrDefault("onclick", ""));
                    while (param.find()) {
                        all.put(param.group(1), param.group(2));
                    }
                    return postForm(url, all).body();
                }
            }
            throw new AssertionError("no " + label + " in " + formId + " on " + lastUrl);
        }

        private static Map<String, String> attributes(String tag) {
            Map<String, String> a = new LinkedHashMap<>();
            // An attribute without a value, such as checked or disabled, maps to "".
            Matcher m = Pattern.compile("([\\w:-]+)(?:=\"([^\"]*)\")?").matcher(tag);
            while (m.find()) {
                a.put(m.group(1), m.group(2) == null ? "" : unescape(m.group(2)));
            }
            return a;
        }

        private static String unescape(String html) {
            // &amp; is replaced last, so "&amp;lt;" becomes "&lt;" and not "<".
            return html.replace("&quot;", "\"").replace("&#39;", "'").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
        }

        private String action(String page, String formId) {
            Matcher m = Pattern.compile("<form id=\"" + Pattern.quote(formId) + "\"[^>]*action=\"([^\"]+)\"").matcher(page);
            if (!m.find()) {
                throw new AssertionError("no form " + formId + " on " + lastUrl);
            }
            // A relative action resolves against the address of the page read last.
            return URI.create(lastUrl).resolve(m.group(1).replace("&amp;", "&")).toString();
        }
    }

    public static String viewState(String page) {
        // The first view state on the page; name has to come before value in the tag.
        Matcher m = Pattern.compile("name=\"javax.faces.ViewState\"[^>]*value=\"([^\"]+)\"").matcher(page);
        if (!m.find()) {
            throw new AssertionError("no JSF view state on the page");
        }
        return m.group(1);
    }

    public static String form(Map<String, String> fields) {
        StringBuilder body = new StringBuilder();
        // Fields go in map order, UTF-8 URL-encoded, e.g. "a b" = "x&y" as a+b=x%26y.
        fields.forEach((k, v) -> body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(k, StandardCharsets.UTF_8))
                .append('=').append(URLEncoder.encode(v, StandardCharsets.UTF_8)));
        return body.toString();
    }
}
