package com.dalvavio.mobilecontrol.server.commons.mdmuser.role;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

// The reference rows of mdm_right that the start script loads (src/main/deploy/server/mdm_rights.sql).
class MdmRightsSqlTest {

    private static final Pattern ROW = Pattern.compile("\\((\\d+), 0, NOW\\(\\), 'setup', '([^']*)'\\)");

    // rights that @RolesAllowed, the admin console filters and the REST login check by name
    private static final List<String> CENTRAL_RIGHTS = List.of("DEVICE_SHOW", "DEVICE_BROWSE", "CUSTOMER_UPDATE",
            "USER_BROWSE", "IPHONE_PROFILE_UPDATE", "SYSTEM_SETUP_USAGE", "WEBSERVICE_ALLOWED");

    @Test
    void holdsTheCheckedRightsOnceEachUnderDistinctIds() throws Exception {
        String sql = new String(Files.readAllBytes(Paths.get("src/main/deploy/server/mdm_rights.sql")),
                StandardCharsets.UTF_8);
        Set<Long> ids = new HashSet<>();
        Set<String> names = new HashSet<>();
        Matcher m = ROW.matcher(sql);
        while (m.find()) {
            if (!ids.add(Long.valueOf(m.group(1)))) {
                fail("id used twice: " + m.group(1));
            }
            if (!names.add(m.group(2))) {
                fail("right listed twice: " + m.group(2));
            }
        }
        for (String right : CENTRAL_RIGHTS) {
            assertTrue(names.contains(right), "missing right " + right);
        }
        // the logins add these principals themselves; they are no rows
        assertFalse(names.contains("admin_ui_right"));
        assertFalse(names.contains("mta_right"));
    }
}
