/*
 * Emits one App XML element for each product-id constant declared in the class, skipping ids the
 * caller already has. The static method reads the class's own fields by reflection and keeps those
 * whose names carry the productIdFor prefix. It lowercases each value, checks it against the
 * caller's map and appends an element to the caller's builder. The constants are the only data and
 * no state is kept between calls, so repeated calls keep adding to whatever the builder already
 * holds.
 */
package com.dalvavio.mobilecontrol.server.commons.platformconfig.windows;

import java.lang.reflect.Field;
import java.util.Map;

import org.jboss.logging.Logger;

/**
 * Holds constants only and cannot be instantiated from outside; the reflective scan below treats
 * every field named with the productIdFor prefix as a String id.
 */
public class MicrosoftInboxProductIdGenerator {
    private static final Logger logger = Logger.getLogger(MicrosoftInboxProductIdGenerator.class);
    /**
     * Adding another String constant with the productIdFor prefix is enough to include it in the
     * generated list; a non-String value under that prefix makes the cast in the scan throw and
     * ends generation.
     */
    public static final String productIdForadvancedinfo = "b6e3e590-9fa5-40c0-86ac-ef475de98e88";
    public static final String productIdForageoutworker = "09296e27-c9f3-4ab9-aa76-ecc4497d94bb";
    public static final String productIdForalarmsandclock = "44f7d2b4-553d-4bec-a8b7-634ce897ed5f";
    public static final String productIdForappdownloads = "20bf77a0-19c7-4daa-8db5-bc3dfdfa44ac";
    public static final String productIdForassignedaccesslockapp = "b84f4722-313e-4f85-8f41-cf5417c9c5cb";
    public static final String productIdForbinglockimages = "5f28c179-2780-41df-b966-27807b8de02c";
    public static final String productIdForblockandfilter = "59553c14-5701-49a2-9909-264d034deb3d";
    public static final String productIdForcalculator = "b58171c6-c70c-4266-a2e8-8f9c994f4456";
    public static final String productIdForcamera = "f0d8fefd-31cd-43a1-a45a-d0276db069f1";
    public static final String productIdForcertInstaller = "4c4ad968-7100-49de-8cd1-402e198d869e";
    public static final String productIdForconnect = "af7d2801-56c0-4eb1-824b-dd91cdf7ece5";
    public static final String productIdForcontactSupport = "0db5fcff-4544-458a-b320-e352dfd9ca2b";
    public static final String productIdForcortana = "fd68dcf4-166f-4c55-a4ca-348020f71b94";
    public static final String productIdForemailandaccounts = "39cf127b-8c67-c149-539a-c02271d07060";
    public static final String productIdForenterpriseinstallapp = "da52fa01-ac0f-479d-957f-bfe4595941cb";
    public static final String productIdForfieldMedic = "73c58570-d5a7-46f8-b1b2-2a90024fc29c";
    public static final String productIdForfileExplorer = "c5e2524a-ea46-4f67-841f-6a9465d9d515";
    public static final String productIdForgetStarted = "b3726308-3d74-4a14-a84c-867c8c735c3c";
    public static final String productIdForglance = "106e0a97-8b19-42cf-8879-a8ed2598fcbb";
    public static final String productIdForhandsFreeActivation1 = "df6c9621-e873-4e86-bb56-93e9f21b1d6f";
    public static final String productIdForhandsFreeActivation2 = "72803bd5-4f36-41a4-a349-e83e027c4722";
    public static final String productIdForhAPupdatebackgroundworker = "73c73cdd-4dea-462c-bd83-fa983056a4ef";
    public static final String productIdFormicrosoftaccount = "3a4fae89-7b7e-44b4-867b-f7e2772b8253";
    public static final String productIdFormicrosoftEdge = "395589fb-5884-4709-b9df-f7d558663ffd";
    public static final String productIdFormicrosoftFrameworks = "00000000-0000-0000-0000-000000000000";
    public static final String productIdFormiracastView = "906beeda-b7e6-4ddc-ba8d-ad5031223ef9";
    public static final String productIdFormusicdownloads = "3da8a0c1-f7e5-47c0-a680-be8fd013f747";
    public static final String productIdFornavigationbar = "2cd23676-8f68-4d07-8dd2-e693d4b01279";
    public static final String productIdForoutlookCalendarandMail = "a558feba-85d7-4665-b5d8-a2ff9c19799b";
    public static final String productIdForpeople = "60be1fb8-3291-4b21-bd39-2221ab166481";
    public static final String productIdForphone = "5b04b775-356b-4aa0-aaf8-6491ffea5611";
    public static final String productIdForphonedialer = "f41b5d0e-ee94-4f47-9cfe-3d3934c5a2c7";
    public static final String productIdForphoneresetdialog = "2864278d-09b5-46f7-b502-1c24139ecbdd";
    public static final String productIdForphotos = "fca55e1b-b9a4-4289-882f-084ef4145005";
    public static final String productIdForprintDialog = "0d32eeb1-32f0-40da-8558-cea6fcbec4a4";
    public static final String productIdForpurchasedialog = "c60e79ca-063b-4e5d-9177-1309357b2c3f";
    public static final String productIdForringtoneAppWindowsPhone = "3e962450-486b-406b-abb5-d38b4ee7e6fe";
    public static final String productIdForsaveringtone = "d8cf8ec7-ec6d-4892-aab9-1e3a4b5fa24b";
    public static final String productIdForsettings = "2a4e62d8-8809-4787-89f8-69d0f01654fb";
    public static final String productIdForsetupwizard = "07d87655-e4f0-474b-895a-773790ad4a32";
    public static final String productIdForsharing = "b0894dfd-4671-4bb9-bc17-a8b39947ffb6";
    public static final String productIdForskype = "c3f8e570-68b3-4d6a-bdbb-c0a3f4360a51";
    public static final String productIdForsSMHost = "e232aa77-2b6d-442c-b0c3-f3bb9788af2a";
    public static final String productIdForstart = "5b04b775-356b-4aa0-aaf8-6491ffea5602";
    public static final String productIdForstorage = "5b04b775-356b-4aa0-aaf8-6491ffea564d";
    public static final String productIdForstore = "7d47d89a-7900-47c5-93f2-46eb6d94c159";
    public static final String productIdForvoicerecorder = "7311b9c5-a4e9-4c74-bc3c-55b06ba95ad0";
    public static final String productIdForwallet = "587a4577-7868-4745-a29e-f996203f1462";
    public static final String productIdForweather = "63c2a117-8604-44e7-8cef-df10be3a57c8";
    public static final String productIdForwindowsdefaultlockscreen = "cdd63e31-9307-4ccb-ab62-1ffa5721b503";
    public static final String productIdForwindows = "7604089d-d13f-4a2d-9998-33fc02b63ce3";
    public static final String productIdForworkorschoolaccount = "e5f8b2c4-75ae-45ee-9be8-212e34f77747";
    public static final String productIdForxboxidentityprovider = "ba88225b-059a-45a2-a8eb-d3580283e49d";

    /**
     * Private, yet still reachable from the static method in this class, which builds one instance
     * to pass to Field.get.
     */
    private MicrosoftInboxProductIdGenerator() {
    }

    /**
     * iterates over all product ids for microsoft apps and appends an App
     * xml element for each one that is not contained in mapGuids
     * 
     * @param appListBuilder
     *            the builder the xml elements are appended to.
     * @param mapGuids
     *            lower case guids that are skipped
     */
    public static void generateAppListXmlForMicrosoftInboxApps(
            StringBuilder appListBuilder, Map<String, Boolean> mapGuids) {
        try {
            // Field.get ignores its instance argument for static fields, so this object only
            // satisfies the call signature.
            MicrosoftInboxProductIdGenerator generator = new MicrosoftInboxProductIdGenerator();

            // getDeclaredFields also returns the logger and makes no promise about order, so the
            // element order in the output need not match declaration order.
            Field[] allFields = MicrosoftInboxProductIdGenerator.class
                    .getDeclaredFields();
            for (Field field : allFields) {
                // The name prefix filters out the logger. The lookup uses the lowercased value, so
                // a map key in upper or mixed case never matches, and that id is still emitted.
                if (field.getName().startsWith("productIdFor")
                        && !mapGuids.containsKey(((String) field
                                .get(generator)).toLowerCase())) {
                    // For example, with an empty map the calculator constant yields <App
                    // ProductId="{b58171c6-c70c-4266-a2e8-8f9c994f4456}"/>, with braces added
                    // around the lowercase id.
                    appListBuilder.append("<App ProductId=\"{");
                    appListBuilder.append(((String) field.get(generator))
                            .toLowerCase());
                    appListBuilder.append("}\"/>");
                }
            }
        } catch (Exception e) {
            // Any failure, such as a null map, is only logged. Elements appended before the
            // failure stay in the builder, and the caller gets no signal that the list is
            // incomplete.
            logger.error(
                    "could not generate xml for microsoft product ids ", e);
        }
    }
}
