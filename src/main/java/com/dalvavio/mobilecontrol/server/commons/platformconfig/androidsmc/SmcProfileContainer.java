package com.dalvavio.mobilecontrol.server.commons.platformconfig.androidsmc;

import com.dalvavio.mobilecontrol.android.profile.SMCProfile;

import java.util.ArrayList;
import java.util.List;

/**
 * Container class for a SMCProfile and it's related ProfileSectionExtended items
 *
 *
 */
public class SmcProfileContainer {

    private SMCProfile smcProfile;
    private List<ProfileSectionExtended> extendedProfileSections = new ArrayList<>();

    public SmcProfileContainer(SMCProfile smcProfile) {
        this.smcProfile = smcProfile;
    }

    public SMCProfile getSmcProfile() {
        return smcProfile;
    }

    public void setSmcProfile(SMCProfile smcProfile) {
        this.smcProfile = smcProfile;
    }

    public List<ProfileSectionExtended> getExtendedProfileSections() {
        return extendedProfileSections;
    }

    public void setExtendedProfileSections(List<ProfileSectionExtended> extendedProfileSections) {
        this.extendedProfileSections = extendedProfileSections;
    }

    /**
     * find the ProfileSectionExtended item for the given uuid. if not found, return null
     * @param uuid
     * @return
     */
    public ProfileSectionExtended getProfileSectionExtended(String uuid) {
        // Returns the first match when uuids repeat; a section with a null uuid throws a
        // NullPointerException here.
        ProfileSectionExtended ret = null;
        for (ProfileSectionExtended ps : extendedProfileSections) {
            if (ps.getUuid().equals(uuid)) {
                ret = ps;
                break;
            }
        }
        return ret;
    }

    /**
     * add the given ProfileSectionExtended at the end of the list.
     * this method does not check for duplicate uuids.
     * @param pse
     */
    public void addProfileSectionExtended(ProfileSectionExtended pse) {
        // Duplicates are possible here, and the lookup methods then see only the first of them.
        extendedProfileSections.add(pse);
    }

    /**
     * if an ProfileSectionExtended with the same uuid already exists, remove it and add the given pse at the end of the list
     * else just add at the end of the list.
     * @param pse
     */
    public void addOrReplaceProfileSectionExtended(ProfileSectionExtended pse) {
        boolean found = false;
        int index = 0;
        for (int i = 0; i < extendedProfileSections.size(); i++) {
            // Only the first entry with a matching uuid is replaced; the new one always goes to
            // the end, so the list order changes.
            if (extendedProfileSections.get(i).getUuid().equals(pse.getUuid())) {
                index = i;
                found = true;
                break;
            }
        }

        if (found) {
            extendedProfileSections.remove(index);
        }

        extendedProfileSections.add(pse);
    }

    /**
     * remove an ProfileSectionExtended with the given uuid, if found.
     * if no item was found, do nothing
     * if multiple items with the same uuid are found, remove only the first one from the list.
     * @param uuid the uuid for which the extended profile section should be removed, can be null
     */
    public void removeProfileSectionExtended(String uuid) {
        boolean found = false;
        int index = 0;
        for (int i = 0; i < extendedProfileSections.size(); i++) {
            // A null uuid argument matches nothing, but an entry whose own uuid is null throws a
            // NullPointerException.
            if (extendedProfileSections.get(i).getUuid().equals(uuid)) {
                index = i;
                found = true;
                break;
            }
        }

        if (found) {
            extendedProfileSections.remove(index);
        }
    }
}
