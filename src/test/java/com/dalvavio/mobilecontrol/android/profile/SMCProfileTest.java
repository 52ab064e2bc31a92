package com.dalvavio.mobilecontrol.android.profile;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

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
    void writeAndReadKeepsProfileSectionsParametersAndAppLists() throws Exception {
        // same profile as android/profile/Test.java builds
        SMCProfile profile = new SMCProfile("1.0", "uuid-1", "Testprofil");
        profile.getMeta().addParameter("comment", "This is app protection profile");
        profile.setIdentifier("testID");
        profile.setIsContainerProfile(true);

        ProfileSection section = new ProfileSection("appProtection", "1.0", "uuid-2", "App Protection Configuration");
        section.addParameter(new Parameter("ap_mode", "1"));
        section.addParameter(new Parameter("value", "AAEC", false, "b64"));
        ArrayList<AppDescription> appDescriptions = new ArrayList<AppDescription>();
        appDescriptions.add(new AppDescription("Security", "com.dalvavio.smsec"));
        appDescriptions.add(new AppDescription("Encryption", "com.dalvavio.smenc"));
        AppList appList = new AppList("appList", "2");
        appList.setAppDescriptions(appDescriptions);
        section.addParameter(appList);
        profile.addProfileSection(section);

        SMCProfile read = roundTrip(profile);

        assertEquals("1.0", read.getFormatVersion());
        assertEquals("uuid-1", read.getUuid());
        assertEquals("Testprofil", read.getName());
        assertEquals("testID", read.getIdentifier());
        assertTrue(read.getIsContainerProfile());
        assertEquals("This is app protection profile", read.getMeta().getParameter("comment").getValue());
        assertEquals(1, read.getProfileSections().size());
        ProfileSection readSection = read.getProfileSections().get(0);
        assertEquals("appProtection", readSection.getType());
        assertEquals("1", readSection.getParameterValue("ap_mode"));
        assertEquals("b64", readSection.getParameter("value").getEncoding());
        AppList readList = assertInstanceOf(AppList.class, readSection.getParameter("appList"));
        assertEquals(2, readList.getAppDescriptions().size());
        assertEquals("com.dalvavio.smenc", readList.getAppDescriptions().get(1).getIdentifier());
        assertEquals("Encryption", readList.getAppDescriptions().get(1).getName());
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
