/*
 * Builds localized HTML enrollment invitation emails. It picks the body and subject message keys
 * from the OS platform, the enrollment type, and two flags for token-based iOS and SMSec-only
 * enrollment. buildContent and getSubject each walk an ordered if-else chain and pass the
 * caller-supplied parameter array to MessageUtils. The footer adds a localized expiry note. The
 * two chains differ: only the body checks iOSEnrollmentByToken, so body and subject can come from
 * different cases. A combination that matches no branch returns an inline error string instead of
 * throwing.
 */
package com.dalvavio.mobilecontrol.server.commons.mail.template;

import com.dalvavio.mobilecontrol.server.commons.clientapi.backend.SupportedEnrollmentType;
import com.dalvavio.mobilecontrol.server.commons.os.OsPlatform;
import com.dalvavio.mobilecontrol.server.commons.tools.MessageUtils;

import java.text.DateFormat;
import java.util.Date;

public class EnrollmentMailContent extends EmailTemplate {

    public final static String MSG_ENROLLMENT_MAIL_CONTENT_ANDROID = "mail_enrollment_content_android";
    public final static String MSG_ENROLLMENT_MAIL_CONTENT_ANDROID_SMSEC = "mail_enrollment_content_android_smsec";
    public final static String MSG_ENROLLMENT_MAIL_CONTENT_ANDROID_AFW_PROFILE_OWNER_MGPA = "mail_enrollment_content_android_afw_profile_owner_mgpa";
    public final static String MSG_ENROLLMENT_MAIL_CONTENT_ANDROID_AFW_DEVICE_OWNER_MGPA = "mail_enrollment_content_android_afw_device_owner_mgpa";
    public final static String MSG_ENROLLMENT_MAIL_CONTENT_IOS = "mail_enrollment_content_ios";
    public final static String MSG_ENROLLMENT_MAIL_CONTENT_IOS_BY_TOKEN = "mail_enrollment_content_ios_by_token";
    public final static String MSG_ENROLLMENT_MAIL_CONTENT_IOS_SMSEC = "mail_enrollment_content_ios_smsec";
    public final static String MSG_ENROLLMENT_MAIL_CONTENT_WINPHONE = "mail_enrollment_content_winphone";
    public final static String MSG_ENROLLMENT_MAIL_CONTENT_WINDESKTOP = "mail_enrollment_content_windesktop";
    public final static String MSG_ENROLLMENT_MAIL_CONTENT_MACOS = "mail_enrollment_content_macos";
    public final static String MSG_ENROLLMENT_MAIL_CONTENT_CHROME_SECURITY = "mail_enrollment_content_chrome_security";

    public final static String MSG_ENROLLMENT_MAIL_SUBJECT_ANDROID = "mail_enrollment_subject_android";
    public final static String MSG_ENROLLMENT_MAIL_SUBJECT_ANDROID_SMSEC = "mail_enrollment_subject_android_smsec";
    public final static String MSG_ENROLLMENT_MAIL_SUBJECT_ANDROID_AFW_PROFILE_OWNER_MGPA = "mail_enrollment_subject_android_afw_profile_owner_mgpa";
    public final static String MSG_ENROLLMENT_MAIL_SUBJECT_ANDROID_AFW_DEVICE_OWNER_MGPA = "mail_enrollment_subject_android_afw_device_owner_mgpa";
    public final static String MSG_ENROLLMENT_MAIL_SUBJECT_IOS = "mail_enrollment_subject_ios";
    public final static String MSG_ENROLLMENT_MAIL_SUBJECT_IOS_SMSEC = "mail_enrollment_subject_ios_smsec";
    public final static String MSG_ENROLLMENT_MAIL_SUBJECT_WINPHONE = "mail_enrollment_subject_winphone";
    public final static String MSG_ENROLLMENT_MAIL_SUBJECT_WINDESKTOP = "mail_enrollment_subject_windesktop";
    public final static String MSG_ENROLLMENT_MAIL_SUBJECT_MACOS = "mail_enrollment_subject_macos";
    public final static String MSG_ENROLLMENT_MAIL_SUBJECT_CHROME_SECURITY = "mail_enrollment_subject_chrome_security";

    public final static String MSG_ENROLLMENT_MAIL_EXPIRY_DATE = "mail_enrollment_expiry_note";

    private MessageUtils msgUtils;
    private OsPlatform osPlatform;
    /**
     * Positional values substituted into the body message. The same array goes to every body key,
     * so its order must suit whichever key is chosen.
     */
    private String[] bodyParams;
    private String[] subjectParams;
    /**
     * Only buildContent reads this flag. The subject for an iOS token enrollment still uses the
     * plain iOS or iOS-SMSec key.
     */
    private boolean iOSEnrollmentByToken;
    /**
     * Selects the SMSec variants for Android and iOS. On Android it is tested before the AFW
     * types, so SMSec wins when both apply.
     */
    private boolean smSecOnlyEnrollment;
    /**
     * Null unless the eight-argument constructor sets it. Null never matches the AFW or Chrome
     * checks, so Android falls to its plain key and Chrome yields the error text.
     */
    private SupportedEnrollmentType enrollmentType;
    private Date expiryDate;

    public EnrollmentMailContent(String[] bodyParams, String[] subjectParams, OsPlatform osPlatform, MessageUtils msgUtils, Date expiryDate, boolean iOSEnrollmentByToken, boolean smSecOnlyEnrollment, SupportedEnrollmentType enrollmentType) {
        this.bodyParams = bodyParams;
        this.subjectParams = subjectParams;
        this.osPlatform = osPlatform;
        this.msgUtils = msgUtils;
        this.iOSEnrollmentByToken = iOSEnrollmentByToken;
        this.smSecOnlyEnrollment = smSecOnlyEnrollment;
        this.enrollmentType = enrollmentType;
        this.expiryDate = expiryDate;
    }

    /**
     * Leaves smSecOnlyEnrollment false and enrollmentType null. With this constructor the SMSec,
     * AFW and Chrome keys cannot be reached.
     */
    public EnrollmentMailContent(String[] bodyParams, String[] subjectParams, OsPlatform osPlatform, MessageUtils msgUtils, Date expiryDate, boolean iOSEnrollmentByToken) {
        this.bodyParams = bodyParams;
        this.subjectParams = subjectParams;
        this.osPlatform = osPlatform;
        this.msgUtils = msgUtils;
        this.iOSEnrollmentByToken = iOSEnrollmentByToken;
        this.expiryDate = expiryDate;
    }

    /**
     * Also leaves iOSEnrollmentByToken false, so iOS always gets the plain iOS body and subject.
     */
    public EnrollmentMailContent(String[] bodyParams, String[] subjectParams, OsPlatform osPlatform, MessageUtils msgUtils, Date expiryDate) {
        this.bodyParams = bodyParams;
        this.subjectParams = subjectParams;
        this.osPlatform = osPlatform;
        this.msgUtils = msgUtils;
        this.expiryDate = expiryDate;
    }

    @Override
    protected String buildHeader() {
        // Same head markup as the other templates. It opens the body element that buildFooter
        // closes.
        return "<meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">" +
                "<style>" +
                "body { font-family: Calibri, sans-serif; font-size: 14px; }" +
                ".disclaimer { color: #a0a0a0; }" +
                "</style><html><head></head><body>";
    }

    @Override
    protected String buildContent() {

        // Plain Android applies only when neither SMSec nor an AFW type is set. Order matters
        // because the later Android branches overlap. Example: android with smSec false and
        // AFW_DEVICE_OWNER fails this test and the SMSec test, then matches the device-owner key.
        if (OsPlatform.android.equals(this.osPlatform) &&
                !smSecOnlyEnrollment &&
                !SupportedEnrollmentType.AFW_DEVICE_OWNER.equals(this.enrollmentType) &&
                !SupportedEnrollmentType.AFW_PROFILE_OWNER.equals(this.enrollmentType)) {
            return this.msgUtils.getLocalizedMessage(MSG_ENROLLMENT_MAIL_CONTENT_ANDROID, this.bodyParams);
        } else if (OsPlatform.android.equals(this.osPlatform) && smSecOnlyEnrollment) {
            return this.msgUtils.getLocalizedMessage(MSG_ENROLLMENT_MAIL_CONTENT_ANDROID_SMSEC, this.bodyParams);
        } else if (OsPlatform.android.equals(this.osPlatform) && SupportedEnrollmentType.AFW_DEVICE_OWNER.equals(this.enrollmentType)) {
            return this.msgUtils.getLocalizedMessage(MSG_ENROLLMENT_MAIL_CONTENT_ANDROID_AFW_DEVICE_OWNER_MGPA, this.bodyParams);
        } else if (OsPlatform.android.equals(this.osPlatform) && SupportedEnrollmentType.AFW_PROFILE_OWNER.equals(this.enrollmentType)) {
            return this.msgUtils.getLocalizedMessage(MSG_ENROLLMENT_MAIL_CONTENT_ANDROID_AFW_PROFILE_OWNER_MGPA, this.bodyParams);
        } else if (OsPlatform.ios.equals(this.osPlatform) && !iOSEnrollmentByToken && smSecOnlyEnrollment) {
            return msgUtils.getLocalizedMessage(MSG_ENROLLMENT_MAIL_CONTENT_IOS_SMSEC, this.bodyParams);
        } else if (OsPlatform.ios.equals(this.osPlatform) && !iOSEnrollmentByToken) {
            return msgUtils.getLocalizedMessage(MSG_ENROLLMENT_MAIL_CONTENT_IOS, this.bodyParams);
        } else if (OsPlatform.windowsphone.equals(this.osPlatform)) {
            return msgUtils.getLocalizedMessage(MSG_ENROLLMENT_MAIL_CONTENT_WINPHONE, this.bodyParams);
        } else if (OsPlatform.windowsdesktop.equals(this.osPlatform)) {
            return msgUtils.getLocalizedMessage(MSG_ENROLLMENT_MAIL_CONTENT_WINDESKTOP, this.bodyParams);
        } else if (iOSEnrollmentByToken) {
            return msgUtils.getLocalizedMessage(MSG_ENROLLMENT_MAIL_CONTENT_IOS_BY_TOKEN, this.bodyParams);
        } else if (OsPlatform.macos.equals(this.osPlatform)){
            return msgUtils.getLocalizedMessage(MSG_ENROLLMENT_MAIL_CONTENT_MACOS, this.bodyParams);
        } else if (OsPlatform.chrome.equals(this.osPlatform) && SupportedEnrollmentType.CHROME_SECURITY.equals(this.enrollmentType)){
            return msgUtils.getLocalizedMessage(MSG_ENROLLMENT_MAIL_CONTENT_CHROME_SECURITY, bodyParams);
        }
        // Reached for a platform that no branch matched. A null platform with the flag off prints
        // here as "null". The text becomes the body instead of an exception being thrown.
        return "Error: encountered invalid platform \"" + this.osPlatform + "\" for enrollment";
    }


    @Override
    protected String buildFooter() {
        StringBuilder footer = new StringBuilder();

        // Short date with long time, in the MessageUtils locale. The formatted expiry date is the
        // only parameter of the expiry note.
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.LONG, msgUtils.getLocale());
        footer.append(this.msgUtils.getLocalizedMessage(MSG_ENROLLMENT_MAIL_EXPIRY_DATE, new String[]{df.format(expiryDate)}));
        // The closing tags come after the note so the note sits inside the body.
        footer.append("</body></html>");

        return footer.toString();
    }

    @Override
    protected String getSubject() {

        // The Android branches mirror buildContent in the same order but use the subject parameter
        // array.
        if (OsPlatform.android.equals(this.osPlatform) &&
                !smSecOnlyEnrollment &&
                !SupportedEnrollmentType.AFW_DEVICE_OWNER.equals(this.enrollmentType) &&
                !SupportedEnrollmentType.AFW_PROFILE_OWNER.equals(this.enrollmentType)) {
            return this.msgUtils.getLocalizedMessage(MSG_ENROLLMENT_MAIL_SUBJECT_ANDROID, this.subjectParams);
        } else if (OsPlatform.android.equals(this.osPlatform) && smSecOnlyEnrollment) {
            return this.msgUtils.getLocalizedMessage(MSG_ENROLLMENT_MAIL_SUBJECT_ANDROID_SMSEC, this.subjectParams);
        } else if (OsPlatform.android.equals(this.osPlatform) && SupportedEnrollmentType.AFW_DEVICE_OWNER.equals(this.enrollmentType)) {
            return this.msgUtils.getLocalizedMessage(MSG_ENROLLMENT_MAIL_SUBJECT_ANDROID_AFW_DEVICE_OWNER_MGPA, this.subjectParams);
        } else if (OsPlatform.android.equals(this.osPlatform) && SupportedEnrollmentType.AFW_PROFILE_OWNER.equals(this.enrollmentType)) {
            return this.msgUtils.getLocalizedMessage(MSG_ENROLLMENT_MAIL_SUBJECT_ANDROID_AFW_PROFILE_OWNER_MGPA, this.subjectParams);
        } else if (OsPlatform.ios.equals(this.osPlatform) && smSecOnlyEnrollment) {
            return msgUtils.getLocalizedMessage(MSG_ENROLLMENT_MAIL_SUBJECT_IOS_SMSEC, this.subjectParams);
        } else if (OsPlatform.ios.equals(this.osPlatform)) {
            return msgUtils.getLocalizedMessage(MSG_ENROLLMENT_MAIL_SUBJECT_IOS, this.subjectParams);
        } else if (OsPlatform.windowsphone.equals(this.osPlatform)) {
            return msgUtils.getLocalizedMessage(MSG_ENROLLMENT_MAIL_SUBJECT_WINPHONE, this.subjectParams);
        } else if (OsPlatform.windowsdesktop.equals(this.osPlatform)) {
            return msgUtils.getLocalizedMessage(MSG_ENROLLMENT_MAIL_SUBJECT_WINDESKTOP, this.subjectParams);
        } else if (OsPlatform.macos.equals(this.osPlatform)){
            return msgUtils.getLocalizedMessage(MSG_ENROLLMENT_MAIL_SUBJECT_MACOS, this.subjectParams);
        } else if (OsPlatform.chrome.equals(this.osPlatform) && SupportedEnrollmentType.CHROME_SECURITY.equals(this.enrollmentType)) {
            return msgUtils.getLocalizedMessage(MSG_ENROLLMENT_MAIL_SUBJECT_CHROME_SECURITY, subjectParams);
        }
        // Same error text that buildContent returns.
        return "Error: encountered invalid platform \"" + this.osPlatform + "\" for enrollment";
    }

}
