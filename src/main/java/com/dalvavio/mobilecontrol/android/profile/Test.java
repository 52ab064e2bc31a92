/*
 * A command-line check that builds two profiles. Each is written to XML with a Simple XML
 * Persister, printed, read back and printed again after processing. testAppProtection puts plain
 * parameters and an AppList into one section. testAppControl puts only an AppList under the key
 * blockList, then reads its entries back through a cast. After reading, each test sets a Result of
 * 200 on the first section and replaces it with 404 when the expected parameter is missing, then
 * writes the profile again.
 */
package com.dalvavio.mobilecontrol.android.profile;

import com.dalvavio.mobilecontrol.android.profile.keys.AppProtectionParameterKeys;
import com.dalvavio.mobilecontrol.android.profile.keys.ApplicationParameterKeys;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.UUID;

import org.simpleframework.xml.Serializer;
import org.simpleframework.xml.core.Persister;

public class Test implements AppProtectionParameterKeys, ApplicationParameterKeys {

    public static void main(String[] args) throws Exception {

        testAppProtection();
        testAppControl();

    }

    private static void testAppProtection() throws Exception {
        System.out.println();
        System.out.println("Test profile App Protection");
        System.out.println();

        // Random uuids make the printed XML differ on every run.
        SMCProfile profile = new SMCProfile("1.0", UUID.randomUUID().toString(), "Testprofil");
        profile.getMeta().addParameter("comment", "This is app protection profile");
        profile.setIdentifier("testID");

        ProfileSection section = new ProfileSection("appProtection", "1.0", UUID.randomUUID().toString(), "App Protection Configuration");
        section.addParameter(new Parameter("ap_mode", "1"));
        ArrayList<AppDescription> appDescriptions = new ArrayList<AppDescription>();
        appDescriptions.add(new AppDescription("Security", "com.dalvavio.smsec"));
        appDescriptions.add(new AppDescription("Encryption", "com.dalvavio.smenc"));
        // The value 2 equals the number of entries set next. However, the entries themselves are
        // what get written as App elements.
        AppList appList = new AppList("appList","2");
        appList.setAppDescriptions(appDescriptions);
        // An AppList goes into the section map like any Parameter, under its key appList. Because
        // its runtime type differs from the declared Parameter type, Simple XML records the class
        // on the element so that reading recreates an AppList.
        section.addParameter(appList);
        section.addParameter(new Parameter("gracePeriod", "2"));
        section.addParameter(new Parameter("pwdComplexity", "1"));
        section.addParameter(new Parameter("pwdMinLength", "6"));

        profile.addProfileSection(section);

        Serializer serializer = new Persister();
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        // Writing runs each persist hook, which fills the inline lists from the maps. The read
        // below runs commit, which rebuilds the maps, so getParameter works on the copy read back.
        serializer.write(profile, bout);
        byte[] bytes  = bout.toByteArray();
        System.out.println(new String(bytes));
        profile =  serializer.read(SMCProfile.class, new ByteArrayInputStream(bytes));

        // get(0) picks the one section added above. The 200 result stays unless the lookup that
        // follows fails.
        profile.getProfileSections().get(0).setResult( new Result( Integer.valueOf(200), "OK") );
        Parameter param = profile.getProfileSections().get(0).getParameter("ap_mode");
        if(param == null){
            profile.getProfileSections().get(0).setResult( new Result( Integer.valueOf(404), "Not Found") );
        }

        System.out.println();
        System.out.println("processed profile:");
        serializer.write(profile, System.out);

    }

    private static void testAppControl() throws Exception {
        System.out.println();
        System.out.println();
        System.out.println("Test profile App Control");
        System.out.println();

        SMCProfile profile = new SMCProfile("1.0", UUID.randomUUID().toString(), "AppControlprofil");
        profile.getMeta().addParameter("comment", "This is a app control profile");
        profile.setIdentifier("testID");

        ProfileSection section = new ProfileSection("applicationControl", "1.0", UUID.randomUUID().toString(), "App Control Configuration");
        ArrayList<AppDescription> appDescriptions = new ArrayList<AppDescription>();
        appDescriptions.add(new AppDescription("Security", "com.dalvavio.smsec"));
        appDescriptions.add(new AppDescription("Encryption", "com.dalvavio.smenc"));
        AppList appList = new AppList("blockList","2");
        appList.setAppDescriptions(appDescriptions);
        section.addParameter(appList);

        profile.addProfileSection(section);

        Serializer serializer = new Persister();
        ByteArrayOutputStream bout = new ByteArrayOutputStream();
        serializer.write(profile, bout);
        byte[] bytes  = bout.toByteArray();
        System.out.println(new String(bytes));
        profile =  serializer.read(SMCProfile.class, new ByteArrayInputStream(bytes));

        profile.getProfileSections().get(0).setResult( new Result( Integer.valueOf(200), "OK") );

        // The cast two lines down relies on the class recorded while writing to restore the
        // AppList subclass on reading.
        Parameter param = profile.getProfileSections().get(0).getParameter("blockList");
        if(param == null){
            profile.getProfileSections().get(0).setResult( new Result( Integer.valueOf(404), "Not Found") );
        }
        ArrayList<AppDescription> apps = ((AppList) param).getAppDescriptions();
        if(apps == null){
            param.setResult( new Result( Integer.valueOf(404), "Block List  not found") );
        }

        // Two entries were added before writing. Any other count after the round trip is recorded
        // on the parameter's own Result rather than the section's.
        if(apps.size() != 2){
            param.setResult( new Result( Integer.valueOf(404), "Data corrupt") );
        }

        for (AppDescription app:apps){
            System.out.println("Block List entry: " + app.getName());
        }

        System.out.println();
        System.out.println("processed profile:");
        // This second write includes the Result set on the section and any Result set on the
        // parameter.
        serializer.write(profile, System.out);

    }
}
