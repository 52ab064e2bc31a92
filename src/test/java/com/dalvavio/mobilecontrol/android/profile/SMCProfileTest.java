package com.dalvavio.mobilecontrol.android.profile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;
import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

class SMCProfileTest {

    private static SMCProfile roundTrip(SMCProfile profile) throws Exception {
        Serializer serializer = new Persister();
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        serializer.write(profile, bout);
        return serializer.read(SMCProfile.class, new ByteArrayInputStream(bout.toByteArray()));
    }

    @Test
    void resultSetAfterReadingIsWrittenAgain() throws Exception {
        SMCProfile profile = new SMCProfile("1.0", "uuid-1");
        ProfileSection section = new ProfileSection("applicationControl", "1.0", "uuid-2");
        section.addParameter(new Parameter("blockList", "0"));
        profile.addProfileSection(section);

        SMCProfile read = roundTrip(profile);
        assertNull(read.getProfileSections().get(0).getResult());
        read.getProfileSections().get(0).setResult(new Result(404, "Not Found"));
        read.getProfileSections().get(0).getParameter("blockList").setResult(new Result(200, "OK"));

        SMCProfile again = roundTrip(read);
        assertEquals(Integer.valueOf(404), again.getProfileSections().get(0).getResult().getCode());
        assertEquals("Not Found", again.getProfileSections().get(0).getResult().getMessage());
        assertEquals(Integer.valueOf(200), again.getProfileSections().get(0).getParameter("blockList").getResult().getCode());
    }
}
