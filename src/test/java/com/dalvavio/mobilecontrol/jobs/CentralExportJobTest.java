/*
 * Runs a customer's export through the System setup wizard exactly as the browser would post it,
 * then waits for the worker's timer to finish the export. The helpers build PrimeFaces partial
 * requests from ids and process/update lists found in the returned markup: ajax for components,
 * next for wizard steps, expand for preview tree rows and upload for the multipart file field. The
 * test writes the code file that the migration rollout service reads and restores it in finally.
 * It also has central_server.py make a signed target file and then reads what that script stored
 * under CENTRAL. A wrong code and a target re-signed with another key must be refused before the
 * right ones go through.
 */
package com.dalvavio.mobilecontrol.jobs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.net.URI;
import java.net.http.HttpRequest;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

import static com.dalvavio.mobilecontrol.jobs.StartedProgram.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * The export of a customer to the maker's central server, as its admin runs the wizard of System setup > Export
 * (adminui/settings/dalvavio_setup/CentralExportSettingsBean and its steps) and the worker
 * (worker/centralexport/CentralExportStateHandlerController) carries it out, through the stand-ins of the
 * migration rollout service and the central server; each request is sent as the browser sends it.
 */
class CentralExportJobTest {

    /**
     * Every ajax request of this class posts to this page, with the view state taken from a GET of
     * it.
     */
    static final String PAGE = "/admin/content/settings/dalvavio_setup/showDalvavioSettingTabs.xhtml";
    /**
     * Component ids on the tabs start with this prefix.
     */
    static final String TABS = "dalvavioSettingsForm:dalvavioSetupTabView:";
    static final String WIZARD = TABS + "centralMigrationWizard";
    static final String WELCOME = TABS + "centralExportWelcomePanel_userConfirmedWelcome";
    /**
     * Directory where central_server.py keeps its state and the customers' received files.
     */
    static final Path CENTRAL = Path.of(".run/services/central");

    /**
     * A wrong code and a wrong target must be refused, and the export must then reach the central
     * server with the customer's first device group.
     */
    @Test
    void customerIsMigratedToTheCentralServerAfterAWrongCodeAndAWrongTargetFileAreRefused() throws Exception {
        // The migration rollout service accepts only codes listed in this file, so it is replaced
        // by one unique code for this run.
        Path codes = Path.of(".run/services/migrationrollout/codes");
        String code = unique("code-");
        // null records that the file did not exist, so the finally block deletes it instead of
        // writing it back.
        String codesBefore = Files.exists(codes) ? Files.readString(codes) : null;
        Files.writeString(codes, code + "\n");
        try {
            Session admin = CustomerJobTest.adminOfCustomerMadeWithNew();
            String page = admin.get(PAGE).body();
            // Ticking the welcome checkbox posts its valueChange behavior, which stores the
            // confirmation as a property of the admin user.
            String answer = ajax(admin, page, page, WELCOME, Map.of(WELCOME + "_input", "on"));
            assertEquals("true", value("SELECT p.value FROM mdm_user_property p JOIN mdm_user u ON u.userid = p.userid "
                    + "WHERE u.customerid = ? AND p.propertykey = 'central_export_confirmed_welcome'", admin.customerId));
            assertNextEnabled(answer);
            answer = next(admin, page, "STEP_PREVIEW_MIGRATION", Map.of(WELCOME + "_input", "on"));
            // Wrapped in > and < so that it matches only a whole cell text.
            String deviceGroup = ">" + value("SELECT MIN(name) FROM devicegroup WHERE customerid = ?", admin.customerId) + "<";
            assertTrue(expand(admin, page, answer, "Device groups").contains(deviceGroup), "the preview of the export");

            // A wrong code must give the "unknown" message; the right code is then sent without
            // checking the answer.
            String confirm = AdminSettingsJobTest.button(page, "Confirm migration code verification");
            answer = ajax(admin, page, page, confirm, Map.of(TABS + "migrationVerificationCode", "wrong-" + code));
            assertTrue(answer.contains("The migration verification code is unknown."), answer);
            ajax(admin, page, page, confirm, Map.of(TABS + "migrationVerificationCode", code));
            // the customer holds the MTA's apps: Next opens "Copy object"; Copy starts the preview's poll, which goes on
            // until the copies are made, and Next then goes on to the target without a reload
            answer = next(admin, page, "STEP_SELECT_TARGET", Map.of());
            // The Copy button is searched for in the answer of the last Next, since that step was
            // rendered only by it.
            answer = ajax(admin, page, answer, AdminSettingsJobTest.button(answer, "Copy"), Map.of());
            assertTrue(answer.contains("PF('previewMigrationPollerVar').start();"), answer);
            // Group 1 is the poller's id, which each poll request sends as source, process and
            // parameter.
            Matcher poll = Pattern.compile("PrimeFaces\\.cw\\(\"Poll\",\"previewMigrationPollerVar\",\\{id:\"([^\"]+)\"").matcher(answer);
            assertTrue(poll.find(), answer);
            // At most 12 polls, 5 seconds apart: about one minute for the copies to be made.
            for (int i = 0; i < 12 && !answer.contains("The source system is clean"); i++) {
                Thread.sleep(5000);
                answer = partial(admin, page, poll.group(1), poll.group(1), TABS + "centralExportPreviewMigrationPanel", Map.of(poll.group(1), poll.group(1)));
            }
            assertNextEnabled(answer);
            answer = next(admin, page, "STEP_SELECT_TARGET", Map.of());

            // The script prints the path of a target file whose token grants f_mob until the given
            // time for a central customer with the given name.
            String target = Files.readString(Path.of(stub("target", "--state", CENTRAL.toString(), "--feature",
                    "cloud.feature.f_mob=2099-12-31T00:00:00Z", admin.customerName + " central")));
            // A JWT is header.payload.signature, so jwt has three parts.
            String[] jwt = target.trim().split("\\.");
            String upload = answer;
            // Same header and payload but signed with a fresh RSA key, so only the signature check
            // can refuse it.
            answer = upload(admin, page, upload, jwt[0] + "." + jwt[1] + "." + signatureOfAnotherKey(jwt[0] + "." + jwt[1]));
            assertTrue(answer.contains("An error occurred.") && answer.contains("The target file was uploaded; the token is invalid."), answer);
            // A refused token is not stored for the customer.
            assertNull(value("SELECT value FROM customerproperty WHERE customerid = ? AND propertykey = 'centralimport.migrationjwt'", admin.customerId));
            // The refused file must be removed before the right one can be uploaded through the
            // same field.
            ajax(admin, page, upload, AdminSettingsJobTest.button(upload, "Remove target exchange file"), Map.of());
            assertNextEnabled(upload(admin, page, upload, target));
            answer = next(admin, page, "STEP_PREVIEW_IMPORT", Map.of());
            assertTrue(expand(admin, page, answer, "Device groups").contains(deviceGroup), "the preview of the import");
            // The Migrate step's Start migration only queues the export; the worker's timer
            // carries it out.
            answer = next(admin, page, "STEP_MIGRATE", Map.of());
            ajax(admin, page, answer, AdminSettingsJobTest.button(answer, "Start migration"), Map.of());

            // the worker's timer handles the export once a minute
            String state = "";
            // At most 30 reads, 10 seconds apart: about five minutes for the timer to run.
            for (int i = 0; i < 30 && !state.contains("The export to Central is finished"); i++) {
                Thread.sleep(10000);
                // The capture group is the content of the progressState div; without a match,
                // state would be the whole page.
                state = admin.get(PAGE).body().replaceAll("(?s).*<div id=\"" + TABS + "progressState\">(.*?)</div>.*", "$1");
            }
            // "{0}" would mean the message was shown without its parameter filled in.
            assertTrue(state.contains("The export to Central is finished: ") && !state.contains("{0}"), state);
            // The payload is base64url JSON; its centralCustomerId names the directory where the
            // central server stored what it received.
            String centralCustomer = new ObjectMapper().readTree(Base64.getUrlDecoder().decode(jwt[1])).get("centralCustomerId").asText();
            JsonNode sent = new ObjectMapper().readTree(CENTRAL.resolve("customers/" + centralCustomer + "/data-migration.json").toFile());
            // The exported data carries the source ids, so the customer's first group must be the
            // first entry of deviceGroups.
            assertEquals(value("SELECT MIN(devicegroupid) FROM devicegroup WHERE customerid = ?", admin.customerId),
                    sent.get("deviceGroups").get(0).get("sourceId").asLong());
            // unlock.json exists only once the migration has been finished at the central server.
            assertTrue(Files.exists(CENTRAL.resolve("customers/" + centralCustomer + "/unlock.json")), "the migration was finished at the central server");
        } finally {
            if (codesBefore == null) {
                Files.delete(codes);
            } else {
                Files.writeString(codes, codesBefore);
            }
        }
    }

    /** The PrimeFaces ajax request of the component source of markup, with the process and update lists that the page gives it. */
    static String ajax(Session s, String page, String markup, String source, Map<String, String> fields) throws Exception {
        // The onclick markup is HTML-escaped, so quotes appear as &quot;. Group 1 is the optional
        // behavior event, group 2 the process list (p) and group 3 the update list (u) of the
        // component whose source is s.
        Matcher m = Pattern.compile("PrimeFaces\\.ab\\(\\{s:&quot;" + Pattern.quote(source)
                + "&quot;(?:,e:&quot;(\\w+)&quot;)?.*?p:&quot;([^&]*)&quot;,u:&quot;([^&]*)&quot;").matcher(markup);
        assertTrue(m.find(), "no ajax of " + source);
        // a behavior's event (the checkbox's valueChange), else the button pressed
        Map<String, String> all = new LinkedHashMap<>(m.group(1) != null
                ? Map.of("javax.faces.behavior.event", m.group(1), "javax.faces.partial.event", "change") : Map.of(source, source));
        // The caller's fields go in last, so they override any default with the same name.
        all.putAll(fields);
        return partial(s, page, source, m.group(2), m.group(3), all);
    }

    /** The wizard's Next to the step stepToGo, with the fields of the current step. */
    static String next(Session s, String page, String stepToGo, Map<String, String> fields) throws Exception {
        // The wizard reads the direction and target step from these parameters; stepToGo must name
        // the step that Next leads to.
        Map<String, String> all = new LinkedHashMap<>(Map.of(WIZARD, WIZARD, WIZARD + "_direction", "next", WIZARD + "_stepToGo", stepToGo));
        all.putAll(fields);
        return partial(s, page, WIZARD, WIZARD, WIZARD, all);
    }

    static String partial(Session s, String page, String source, String execute, String render, Map<String, String> fields) throws Exception {
        // The form's own name must be posted for JSF to treat the request as a submit of
        // dalvavioSettingsForm.
        Map<String, String> all = new LinkedHashMap<>(Map.of("javax.faces.source", source,
                "javax.faces.partial.execute", execute, "javax.faces.partial.render", render, "dalvavioSettingsForm", "dalvavioSettingsForm"));
        all.putAll(fields);
        // The view state comes from page, so every request of a run belongs to the view of the
        // same GET.
        return s.ajax(PAGE, viewState(page), all);
    }

    /** The rows under the top row labelled label of markup's preview tree, as expanding that row answers. */
    static String expand(Session s, String page, String markup, String label) throws Exception {
        // Group 1 of table is the tree table's id; group 1 of row is the row key (data-rk) of the
        // row whose text is label.
        Matcher table = Pattern.compile("<div id=\"([^\"]+)\" class=\"ui-treetable ").matcher(markup);
        Matcher row = Pattern.compile("(?s)data-rk=\"([^\"]+)\"((?!</tr>).)*>" + Pattern.quote(label) + "<").matcher(markup);
        assertTrue(table.find() && row.find(), "no row " + label + ": " + markup);
        // Posting the row key as the table's _expand parameter asks for that row's children, which
        // the answer renders.
        return partial(s, page, table.group(1), table.group(1), table.group(1), Map.of(table.group(1) + "_expand", row.group(1)));
    }

    /** The target file upload of markup's file upload (advanced, auto), as a multipart ajax request. */
    static String upload(Session s, String page, String markup, String file) throws Exception {
        // Group 1 is the upload component's id and group 2 its update list, both taken from its
        // widget script.
        Matcher m = Pattern.compile("PrimeFaces\\.cw\\(\"FileUpload\",\"[^\"]+\",\\{id:\"([^\"]+)\".*?update:\"([^\"]*)\"").matcher(markup);
        assertTrue(m.find(), "no file upload");
        String boundary = unique("b");
        StringBuilder body = new StringBuilder();
        // The same parameters as a normal partial request, here sent as form-data parts along with
        // the view state.
        Map<String, String> fields = Map.of("javax.faces.partial.ajax", "true", "javax.faces.partial.execute", m.group(1), "javax.faces.source",
                m.group(1), "javax.faces.partial.render", m.group(2), "dalvavioSettingsForm", "dalvavioSettingsForm", "javax.faces.ViewState", viewState(page));
        fields.forEach((k, v) -> body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(k).append("\"\r\n\r\n").append(v).append("\r\n"));
        // The file part is named after the component and closed with the final boundary, which
        // ends in two dashes.
        body.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"").append(m.group(1))
                .append("\"; filename=\"target.jwt\"\r\nContent-Type: application/octet-stream\r\n\r\n").append(file).append("\r\n--").append(boundary).append("--\r\n");
        return s.send(HttpRequest.newBuilder(URI.create(URL + PAGE)).header("Content-Type", "multipart/form-data; boundary=" + boundary)
                .header("Faces-Request", "partial/ajax").POST(HttpRequest.BodyPublishers.ofString(body.toString()))).body();
    }

    /** Next, in the wizard's navigation that the answer updates, can be pressed. */
    static void assertNextEnabled(String answer) {
        // Only the wizard navigation update of the answer is searched, so a Next button elsewhere
        // does not count.
        Matcher m = Pattern.compile("(?s)<update id=\"" + TABS + "wizardNavigation\">.*?(<button (?:(?!</button>).)*>Next</span></button>)").matcher(answer);
        assertTrue(m.find(), "Next is not updated: " + answer);
        assertFalse(m.group(1).contains("disabled"), m.group(1));
    }

    /**
     * Signs with a key pair made just for this call, so the signature cannot verify under any key
     * the server knows.
     */
    static String signatureOfAnotherKey(String signed) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(generator.generateKeyPair().getPrivate());
        signature.update(signed.getBytes(StandardCharsets.US_ASCII));
        // JWT signatures are base64url without padding.
        return Base64.getUrlEncoder().withoutPadding().encodeToString(signature.sign());
    }

    /** Runs the central server stand-in's command; returns what it prints. */
    static String stub(String... args) throws Exception {
        // The script's arguments follow the interpreter and the script path.
        String[] command = new String[args.length + 2];
        command[0] = "/usr/bin/python3";
        command[1] = "stubs/services/central/central_server.py";
        System.arraycopy(args, 0, command, 2, args.length);
        // Error output is merged into standard output, so a failed run shows its error in the
        // assertion message.
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        // Reading to the end before waitFor keeps the process from blocking on a full output pipe.
        assertEquals(0, p.waitFor(), out);
        return out;
    }
}
