-- Stored procedures of the Reports screen (admin console, /content/reports): ReportCreatorRepository
-- calls each by name (constants SP_*) and pairs its rows with a fixed header list (HEADERS_*), by
-- position. Each report has two forms: report_<name>_by_customer(IN cid BIGINT) for one customer, and
-- report_<name>_for_mta() over all customers with an added customer name column (at the place of
-- HEADER_CUSTOMER_NAME in the _FOR_MTA header list). Both forms select from a view report_<...>_rows,
-- which holds the report's rows over all customers with the customer id and name as extra columns
-- (customer_id, customer_name); reports over the same rows share one view and add their own condition.
-- Each form adds its customer filter, its columns in the order of its header list, and its ORDER BY. Read from the tables Hibernate makes from the
-- entities of server/commons; device properties by the keys the code writes (DevicePropertyKeys).
-- Loaded by the start script on every start (CREATE OR REPLACE); for the mysql client (DELIMITER).
DELIMITER //

-- One row per device: HEADERS_REPORT_DEVICES_*.
CREATE OR REPLACE VIEW report_devices_rows AS
    SELECT d.name AS device_name,
           d.description AS description,
           d.modelname AS model,
           o.name AS os,
           dg.name AS group_name,
           d.insertdate AS registration_date,
           d.lastseendate AS last_seen_date,
           d.managed AS managed,
           d.managementtype AS management_type,
           d.compliant AS compliant,
           d.deviceowner AS ownership,
           CASE d.managementtype
                WHEN 'FULL_MDM' THEN 'FULL'
                WHEN 'AFW_PROFILE_OWNED' THEN 'AFW_PROFILE_OWNED'
                WHEN 'AFW_DEVICE_OWNED' THEN 'AFW_DEVICE_OWNED'
                WHEN 'DALVAVIO_CONTAINER_ONLY' THEN 'DALVAVIO_CONTAINER_ONLY'
                WHEN 'SMSEC_ONLY' THEN 'SMSEC_ONLY'
                WHEN 'CHROME_SECURITY' THEN 'CHROME_SECURITY'
                WHEN 'IOS_USER_ENROLLED' THEN 'IOS_USER_ENROLLMENT'
                ELSE 'UNKNOWN' END AS enrollment_type,
           (SELECT COUNT(*) FROM installedapp ia WHERE ia.deviceid = d.deviceid) AS installed_apps,
           (SELECT COUNT(*) FROM installedprofile ip WHERE ip.deviceid = d.deviceid) AS installed_profiles,
           EXISTS (SELECT 1 FROM deviceproperty p WHERE p.deviceid = d.deviceid AND p.propertykey = 'availableOsUpdateList') AS os_update_available,
           dg.customerid AS customer_id,
           c.name AS customer_name
      FROM device d
      JOIN devicegroup dg ON dg.devicegroupid = d.devicegroupid
      JOIN customer c ON c.customerid = dg.customerid
      JOIN os o ON o.osid = d.osid
      LEFT JOIN users u ON u.userid = d.userid //

CREATE OR REPLACE PROCEDURE report_devices_by_customer(IN cid BIGINT)
BEGIN
    SELECT device_name, description, model, os, group_name, registration_date, last_seen_date, managed,
           management_type, compliant, ownership, enrollment_type, installed_apps, installed_profiles,
           os_update_available
      FROM report_devices_rows
     WHERE customer_id = cid
     ORDER BY device_name;
END //

CREATE OR REPLACE PROCEDURE report_devices_for_mta()
BEGIN
    SELECT device_name, description, model, os, group_name, registration_date, last_seen_date, managed,
           management_type, compliant, ownership, enrollment_type, installed_apps, installed_profiles,
           os_update_available, customer_name
      FROM report_devices_rows
     ORDER BY customer_name, device_name;
END //

-- One row per device with its identifiers: HEADERS_REPORT_DEVICE_DETAILS_*.
CREATE OR REPLACE VIEW report_device_details_rows AS
    SELECT d.name AS device_name,
           d.description AS description,
           dg.name AS group_name,
           u.displayname AS user_name,
           d.modelname AS model,
           o.name AS os,
           d.phonenumber AS phone_number,
           COALESCE((SELECT p.value FROM deviceproperty p WHERE p.deviceid = d.deviceid AND p.propertykey = 'Reported phonenumber'), (SELECT p.value FROM deviceproperty p WHERE p.deviceid = d.deviceid AND p.propertykey = 'Reported phone number')) AS phone_number_reported,
           d.email AS email,
           (SELECT p.value FROM deviceproperty p WHERE p.deviceid = d.deviceid AND p.propertykey = 'IMEI') AS imei,
           (SELECT p.value FROM deviceproperty p WHERE p.deviceid = d.deviceid AND p.propertykey = 'MEID') AS meid,
           (SELECT p.value FROM deviceproperty p WHERE p.deviceid = d.deviceid AND p.propertykey = 'IMEI/MEID') AS imei_meid,
           (SELECT p.value FROM deviceproperty p WHERE p.deviceid = d.deviceid AND p.propertykey = 'Wi-Fi MAC address') AS wifi_mac_address,
           COALESCE((SELECT p.value FROM deviceproperty p WHERE p.deviceid = d.deviceid AND p.propertykey = 'serial number'), (SELECT p.value FROM deviceproperty p WHERE p.deviceid = d.deviceid AND p.propertykey = 'serial_number'), (SELECT p.value FROM deviceproperty p WHERE p.deviceid = d.deviceid AND p.propertykey = 'SerialNumber')) AS serial_number,
           EXISTS (SELECT 1 FROM deviceproperty p WHERE p.deviceid = d.deviceid AND p.propertykey = 'availableOsUpdateList') AS os_update_available,
           dg.customerid AS customer_id,
           c.name AS customer_name
      FROM device d
      JOIN devicegroup dg ON dg.devicegroupid = d.devicegroupid
      JOIN customer c ON c.customerid = dg.customerid
      JOIN os o ON o.osid = d.osid
      LEFT JOIN users u ON u.userid = d.userid //

CREATE OR REPLACE PROCEDURE report_device_details_by_customer(IN cid BIGINT)
BEGIN
    SELECT device_name, description, group_name, user_name, model, os, phone_number, phone_number_reported,
           email, imei, meid, imei_meid, wifi_mac_address, serial_number, os_update_available
      FROM report_device_details_rows
     WHERE customer_id = cid
     ORDER BY device_name;
END //

CREATE OR REPLACE PROCEDURE report_device_details_for_mta()
BEGIN
    SELECT device_name, description, group_name, user_name, model, os, phone_number, phone_number_reported,
           email, imei, meid, imei_meid, wifi_mac_address, serial_number, os_update_available, customer_name
      FROM report_device_details_rows
     ORDER BY customer_name, device_name;
END //

-- One row per device that has a user, ordered by user: HEADERS_REPORT_DEVICES_PER_USER_*.
CREATE OR REPLACE VIEW report_devices_per_user_rows AS
    SELECT u.displayname AS user_name,
           d.name AS device_name,
           d.description AS description,
           d.modelname AS model,
           d.lastseendate AS last_seen_date,
           d.managed AS managed,
           d.compliant AS compliant,
           d.deviceowner AS ownership,
           dg.name AS group_name,
           o.name AS os,
           d.insertdate AS registration_date,
           dg.customerid AS customer_id,
           c.name AS customer_name
      FROM device d
      JOIN devicegroup dg ON dg.devicegroupid = d.devicegroupid
      JOIN customer c ON c.customerid = dg.customerid
      JOIN os o ON o.osid = d.osid
      LEFT JOIN users u ON u.userid = d.userid
     WHERE d.userid IS NOT NULL //

CREATE OR REPLACE PROCEDURE report_devices_per_user_by_customer(IN cid BIGINT)
BEGIN
    SELECT user_name, device_name, description, model, last_seen_date, managed, compliant, ownership,
           group_name, os, registration_date
      FROM report_devices_per_user_rows
     WHERE customer_id = cid
     ORDER BY user_name, device_name;
END //

CREATE OR REPLACE PROCEDURE report_devices_per_user_for_mta()
BEGIN
    SELECT user_name, device_name, description, model, last_seen_date, managed, compliant, ownership,
           group_name, os, registration_date, customer_name
      FROM report_devices_per_user_rows
     ORDER BY customer_name, user_name, device_name;
END //

-- One row per OS (name with version) with its device count; the view has one row per device.
CREATE OR REPLACE VIEW report_number_of_devices_by_os_version_rows AS
    SELECT o.osid AS os_id,
           o.name AS os_name,
           dg.customerid AS customer_id,
           c.name AS customer_name
      FROM device d
      JOIN devicegroup dg ON dg.devicegroupid = d.devicegroupid
      JOIN customer c ON c.customerid = dg.customerid
      JOIN os o ON o.osid = d.osid
      LEFT JOIN users u ON u.userid = d.userid //

CREATE OR REPLACE PROCEDURE report_number_of_devices_by_os_version_by_customer(IN cid BIGINT)
BEGIN
    SELECT os_name,
           COUNT(*) AS devices
      FROM report_number_of_devices_by_os_version_rows
     WHERE customer_id = cid
     GROUP BY os_id, os_name
     ORDER BY os_name;
END //

CREATE OR REPLACE PROCEDURE report_number_of_devices_by_os_version_for_mta()
BEGIN
    SELECT os_name,
           COUNT(*) AS devices
      FROM report_number_of_devices_by_os_version_rows
     GROUP BY os_id, os_name
     ORDER BY os_name;
END //

-- Devices registered (inserted) in the last 7 days.
CREATE OR REPLACE VIEW report_devices_added_last_7_days_rows AS
    SELECT d.name AS device_name,
           d.description AS description,
           d.modelname AS model,
           d.lastseendate AS last_seen_date,
           d.managed AS managed,
           d.compliant AS compliant,
           d.deviceowner AS ownership,
           CASE d.managementtype
                WHEN 'FULL_MDM' THEN 'FULL'
                WHEN 'AFW_PROFILE_OWNED' THEN 'AFW_PROFILE_OWNED'
                WHEN 'AFW_DEVICE_OWNED' THEN 'AFW_DEVICE_OWNED'
                WHEN 'DALVAVIO_CONTAINER_ONLY' THEN 'DALVAVIO_CONTAINER_ONLY'
                WHEN 'SMSEC_ONLY' THEN 'SMSEC_ONLY'
                WHEN 'CHROME_SECURITY' THEN 'CHROME_SECURITY'
                WHEN 'IOS_USER_ENROLLED' THEN 'IOS_USER_ENROLLMENT'
                ELSE 'UNKNOWN' END AS enrollment_type,
           dg.name AS group_name,
           o.name AS os,
           d.insertdate AS registration_date,
           dg.customerid AS customer_id,
           c.name AS customer_name
      FROM device d
      JOIN devicegroup dg ON dg.devicegroupid = d.devicegroupid
      JOIN customer c ON c.customerid = dg.customerid
      JOIN os o ON o.osid = d.osid
      LEFT JOIN users u ON u.userid = d.userid
     WHERE d.insertdate >= NOW() - INTERVAL 7 DAY //

CREATE OR REPLACE PROCEDURE report_devices_added_last_7_days_by_customer(IN cid BIGINT)
BEGIN
    SELECT device_name, description, model, last_seen_date, managed, compliant, ownership, enrollment_type,
           group_name, os, registration_date
      FROM report_devices_added_last_7_days_rows
     WHERE customer_id = cid
     ORDER BY device_name;
END //

CREATE OR REPLACE PROCEDURE report_devices_added_last_7_days_for_mta()
BEGIN
    SELECT device_name, description, model, last_seen_date, managed, compliant, ownership, enrollment_type,
           group_name, os, customer_name, registration_date
      FROM report_devices_added_last_7_days_rows
     ORDER BY customer_name, device_name;
END //

-- Devices not seen in the last 7 days (or never).
CREATE OR REPLACE VIEW report_devices_not_synchronized_last_7_days_rows AS
    SELECT d.name AS device_name,
           d.description AS description,
           d.modelname AS model,
           d.lastseendate AS last_seen_date,
           d.managed AS managed,
           d.compliant AS compliant,
           dg.name AS group_name,
           o.name AS os,
           d.insertdate AS registration_date,
           dg.customerid AS customer_id,
           c.name AS customer_name
      FROM device d
      JOIN devicegroup dg ON dg.devicegroupid = d.devicegroupid
      JOIN customer c ON c.customerid = dg.customerid
      JOIN os o ON o.osid = d.osid
      LEFT JOIN users u ON u.userid = d.userid
     WHERE (d.lastseendate IS NULL OR d.lastseendate < NOW() - INTERVAL 7 DAY) //

CREATE OR REPLACE PROCEDURE report_devices_not_synchronized_last_7_days_by_customer(IN cid BIGINT)
BEGIN
    SELECT device_name, description, model, last_seen_date, managed, compliant, group_name, os,
           registration_date
      FROM report_devices_not_synchronized_last_7_days_rows
     WHERE customer_id = cid
     ORDER BY device_name;
END //

CREATE OR REPLACE PROCEDURE report_devices_not_synchronized_last_7_days_for_mta()
BEGIN
    SELECT device_name, description, model, last_seen_date, managed, compliant, group_name, os,
           customer_name, registration_date
      FROM report_devices_not_synchronized_last_7_days_rows
     ORDER BY customer_name, device_name;
END //

-- Devices in the managed state checkedOut (ManagedState) whose row changed in the last 7 days; the
-- check-out date is the device's last update (no other record keeps it).
CREATE OR REPLACE VIEW report_devices_checked_out_last_7_days_rows AS
    SELECT d.name AS device_name,
           d.description AS description,
           d.modelname AS model,
           COALESCE(d.updatedate, d.insertdate) AS check_out_date,
           dg.name AS group_name,
           o.name AS os,
           d.insertdate AS registration_date,
           dg.customerid AS customer_id,
           c.name AS customer_name
      FROM device d
      JOIN devicegroup dg ON dg.devicegroupid = d.devicegroupid
      JOIN customer c ON c.customerid = dg.customerid
      JOIN os o ON o.osid = d.osid
      LEFT JOIN users u ON u.userid = d.userid
     WHERE d.managed = 'checkedOut' AND COALESCE(d.updatedate, d.insertdate) >= NOW() - INTERVAL 7 DAY //

CREATE OR REPLACE PROCEDURE report_devices_checked_out_last_7_days_by_customer(IN cid BIGINT)
BEGIN
    SELECT device_name, description, model, check_out_date, group_name, os, registration_date
      FROM report_devices_checked_out_last_7_days_rows
     WHERE customer_id = cid
     ORDER BY device_name;
END //

CREATE OR REPLACE PROCEDURE report_devices_checked_out_last_7_days_for_mta()
BEGIN
    SELECT device_name, description, model, check_out_date, group_name, os, customer_name, registration_date
      FROM report_devices_checked_out_last_7_days_rows
     ORDER BY customer_name, device_name;
END //

-- Successful (status 100, TransitionState.STATE_RESULT_SUCCESSFUL) wipe transitions of the last 7 days.
CREATE OR REPLACE VIEW report_devices_wiped_last_7_days_rows AS
    SELECT d.name AS device_name,
           d.description AS description,
           d.modelname AS model,
           COALESCE(t.executiondate, t.updatedate) AS wipe_date,
           dg.name AS group_name,
           o.name AS os,
           d.insertdate AS registration_date,
           dg.customerid AS customer_id,
           c.name AS customer_name
      FROM device d
      JOIN devicegroup dg ON dg.devicegroupid = d.devicegroupid
      JOIN customer c ON c.customerid = dg.customerid
      JOIN os o ON o.osid = d.osid
      LEFT JOIN users u ON u.userid = d.userid
      JOIN transition t ON t.deviceid = d.deviceid AND t.transitiontype = 'wipe' AND t.status = 100
     WHERE COALESCE(t.executiondate, t.updatedate) >= NOW() - INTERVAL 7 DAY //

CREATE OR REPLACE PROCEDURE report_devices_wiped_last_7_days_by_customer(IN cid BIGINT)
BEGIN
    SELECT device_name, description, model, wipe_date, group_name, os, registration_date
      FROM report_devices_wiped_last_7_days_rows
     WHERE customer_id = cid
     ORDER BY wipe_date DESC, device_name;
END //

CREATE OR REPLACE PROCEDURE report_devices_wiped_last_7_days_for_mta()
BEGIN
    SELECT device_name, description, model, wipe_date, group_name, os, customer_name, registration_date
      FROM report_devices_wiped_last_7_days_rows
     ORDER BY customer_name, wipe_date DESC, device_name;
END //

-- One row per device with its telecom expense management (TEM) values; the period value is kept
-- in KB (StatusBean) and shown in MB; threshold reached = the 'TEM event thrown' flag.
CREATE OR REPLACE VIEW report_cellular_data_usage_rows AS
    SELECT d.name AS device_name,
           dg.name AS group_name,
           u.displayname AS user_name,
           d.modelname AS model,
           o.name AS os,
           d.phonenumber AS phone_number,
           COALESCE((SELECT p.value FROM deviceproperty p WHERE p.deviceid = d.deviceid AND p.propertykey = 'Reported phonenumber'), (SELECT p.value FROM deviceproperty p WHERE p.deviceid = d.deviceid AND p.propertykey = 'Reported phone number')) AS phone_number_reported,
           d.email AS email,
           (SELECT p.value FROM deviceproperty p WHERE p.deviceid = d.deviceid AND p.propertykey = 'IMEI') AS imei,
           (SELECT p.value FROM deviceproperty p WHERE p.deviceid = d.deviceid AND p.propertykey = 'MEID') AS meid,
           (SELECT p.value FROM deviceproperty p WHERE p.deviceid = d.deviceid AND p.propertykey = 'IMEI/MEID') AS imei_meid,
           (SELECT p.value FROM deviceproperty p WHERE p.deviceid = d.deviceid AND p.propertykey = 'TEM plan size MB') AS tem_plan_size_in_mb,
           (SELECT p.value FROM deviceproperty p WHERE p.deviceid = d.deviceid AND p.propertykey = 'TEM plan threshold MB') AS tem_plan_threshold_in_mb,
           ROUND(CAST((SELECT p.value FROM deviceproperty p WHERE p.deviceid = d.deviceid AND p.propertykey = 'TEM period value KB') AS DECIMAL(20,2)) / 1024, 2) AS tem_period_value_in_mb,
           CASE WHEN (SELECT p.value FROM deviceproperty p WHERE p.deviceid = d.deviceid AND p.propertykey = 'TEM event thrown') = '1' THEN 1 ELSE 0 END AS tem_threshold_reached,
           dg.customerid AS customer_id,
           c.name AS customer_name
      FROM device d
      JOIN devicegroup dg ON dg.devicegroupid = d.devicegroupid
      JOIN customer c ON c.customerid = dg.customerid
      JOIN os o ON o.osid = d.osid
      LEFT JOIN users u ON u.userid = d.userid //

CREATE OR REPLACE PROCEDURE report_cellular_data_usage_by_customer(IN cid BIGINT)
BEGIN
    SELECT device_name, group_name, user_name, model, os, phone_number, phone_number_reported, email, imei,
           meid, imei_meid, tem_plan_size_in_mb, tem_plan_threshold_in_mb, tem_period_value_in_mb,
           tem_threshold_reached
      FROM report_cellular_data_usage_rows
     WHERE customer_id = cid
     ORDER BY device_name;
END //

CREATE OR REPLACE PROCEDURE report_cellular_data_usage_for_mta()
BEGIN
    SELECT device_name, group_name, user_name, model, os, phone_number, phone_number_reported, email, imei,
           meid, imei_meid, tem_plan_size_in_mb, tem_plan_threshold_in_mb, tem_period_value_in_mb,
           tem_threshold_reached, customer_name
      FROM report_cellular_data_usage_rows
     ORDER BY customer_name, device_name;
END //

-- One row per compliance violation of a device; the by_customer form names the NAC state column health_status.
CREATE OR REPLACE VIEW report_compliance_violations_rows AS
    SELECT d.name AS device,
           dg.name AS group_name,
           cv.info AS info,
           cv.type AS type,
           cv.insertdate AS detection_date,
           u.displayname AS user_name,
           d.complianceviolationseverity AS compliance_violations_severity,
           d.easstate AS eas_state,
           d.containerstate AS smc_container_state,
           d.nacstate AS nac_state,
           dg.customerid AS customer_id,
           c.name AS customer_name
      FROM device d
      JOIN devicegroup dg ON dg.devicegroupid = d.devicegroupid
      JOIN customer c ON c.customerid = dg.customerid
      JOIN os o ON o.osid = d.osid
      LEFT JOIN users u ON u.userid = d.userid
      JOIN complianceviolation cv ON cv.deviceid = d.deviceid //

CREATE OR REPLACE PROCEDURE report_compliance_violations_by_customer(IN cid BIGINT)
BEGIN
    SELECT device, group_name, info, type, detection_date, user_name, compliance_violations_severity,
           eas_state, smc_container_state, nac_state AS health_status
      FROM report_compliance_violations_rows
     WHERE customer_id = cid
     ORDER BY device, detection_date;
END //

CREATE OR REPLACE PROCEDURE report_compliance_violations_for_mta()
BEGIN
    SELECT device, group_name, info, type, detection_date, user_name, compliance_violations_severity,
           eas_state, smc_container_state, nac_state, customer_name
      FROM report_compliance_violations_rows
     ORDER BY customer_name, device, detection_date;
END //

-- One row per compliance violation type with its count, from the violations' rows.
CREATE OR REPLACE PROCEDURE report_number_of_compliance_violations_by_customer(IN cid BIGINT)
BEGIN
    SELECT type,
           COUNT(*) AS count
      FROM report_compliance_violations_rows
     WHERE customer_id = cid
     GROUP BY type
     ORDER BY type;
END //

CREATE OR REPLACE PROCEDURE report_number_of_compliance_violations_for_mta()
BEGIN
    SELECT type,
           COUNT(*) AS count
      FROM report_compliance_violations_rows
     GROUP BY type
     ORDER BY type;
END //

-- Apps with an uploaded file (appmdmfilerel); size in MB.
CREATE OR REPLACE VIEW report_uploaded_apps_rows AS
    SELECT mo.name AS app,
           mo.description AS description,
           mo.version AS version,
           af.filenames AS file_name,
           ROUND(af.filesize / 1048576, 2) AS file_size_in_mb,
           mo.insertdate AS upload_date,
           mo.customerid AS customer_id,
           c.name AS customer_name
      FROM managedobject mo
      JOIN app a ON a.managedobjectid = mo.managedobjectid
      JOIN customer c ON c.customerid = mo.customerid
      JOIN (SELECT r.managedobjectid, GROUP_CONCAT(f.filename ORDER BY f.filename SEPARATOR ', ') AS filenames,
                   SUM(f.size) AS filesize
              FROM appmdmfilerel r JOIN mdmfile f ON f.mdmfileid = r.mdmfileid
             GROUP BY r.managedobjectid) af ON af.managedobjectid = mo.managedobjectid //

CREATE OR REPLACE PROCEDURE report_uploaded_apps_by_customer(IN cid BIGINT)
BEGIN
    SELECT app, description, version, file_name, file_size_in_mb, upload_date
      FROM report_uploaded_apps_rows
     WHERE customer_id = cid
     ORDER BY app;
END //

CREATE OR REPLACE PROCEDURE report_uploaded_apps_for_mta()
BEGIN
    SELECT app, description, version, file_name, file_size_in_mb, upload_date, customer_name
      FROM report_uploaded_apps_rows
     ORDER BY customer_name, app;
END //

-- Managed documents with their file, DLP flags and assigned device groups.
CREATE OR REPLACE VIEW report_uploaded_docs_rows AS
    SELECT mo.name AS document,
           mo.description AS description,
           mo.version AS version,
           f.filename AS file_name,
           ROUND(f.size / 1048576, 2) AS file_size_in_mb,
           md.category AS document_category,
           md.dlpcopycontent AS dlp_copy_content,
           md.dlpshare AS dlp_share,
           md.dlptakeoffline AS dlp_take_offline,
           mo.insertdate AS upload_date,
           (SELECT GROUP_CONCAT(g.name ORDER BY g.name SEPARATOR ', ') FROM manageddocdevicegrouprel rel
                 JOIN devicegroup g ON g.devicegroupid = rel.devicegroupid WHERE rel.managedobjectid = mo.managedobjectid) AS device_groups,
           mo.customerid AS customer_id,
           c.name AS customer_name
      FROM managedobject mo
      JOIN manageddocument md ON md.managedobjectid = mo.managedobjectid
      JOIN customer c ON c.customerid = mo.customerid
      LEFT JOIN mdmfile f ON f.mdmfileid = md.mdmFile_mdmfileid //

CREATE OR REPLACE PROCEDURE report_uploaded_docs_by_customer(IN cid BIGINT)
BEGIN
    SELECT document, description, version, file_name, file_size_in_mb, document_category, dlp_copy_content,
           dlp_share, dlp_take_offline, upload_date, device_groups
      FROM report_uploaded_docs_rows
     WHERE customer_id = cid
     ORDER BY document;
END //

CREATE OR REPLACE PROCEDURE report_uploaded_docs_for_mta()
BEGIN
    SELECT document, description, version, file_name, file_size_in_mb, document_category, dlp_copy_content,
           dlp_share, dlp_take_offline, upload_date, device_groups, customer_name
      FROM report_uploaded_docs_rows
     ORDER BY customer_name, document;
END //

-- The last scan result of each device that has one.
CREATE OR REPLACE VIEW report_scan_results_rows AS
    SELECT d.name AS device,
           dg.name AS group_name,
           u.displayname AS user_name,
           sr.lowreputationcount AS low_reputation_apps,
           sr.maliciouscount AS malicious_apps,
           sr.puacount AS potentially_unwanted_apps,
           sr.suspiciouscount AS suspicious_apps,
           sr.scandate AS scan_date,
           dg.customerid AS customer_id,
           c.name AS customer_name
      FROM device d
      JOIN devicegroup dg ON dg.devicegroupid = d.devicegroupid
      JOIN customer c ON c.customerid = dg.customerid
      JOIN os o ON o.osid = d.osid
      LEFT JOIN users u ON u.userid = d.userid
      JOIN scanresult sr ON sr.scanresultid = d.scanresultid //

CREATE OR REPLACE PROCEDURE report_scan_results_by_customer(IN cid BIGINT)
BEGIN
    SELECT device, group_name, user_name, low_reputation_apps, malicious_apps, potentially_unwanted_apps,
           suspicious_apps, scan_date
      FROM report_scan_results_rows
     WHERE customer_id = cid
     ORDER BY device;
END //

CREATE OR REPLACE PROCEDURE report_scan_results_for_mta()
BEGIN
    SELECT device, group_name, user_name, low_reputation_apps, malicious_apps, potentially_unwanted_apps,
           suspicious_apps, scan_date, customer_name
      FROM report_scan_results_rows
     ORDER BY customer_name, device;
END //

-- One row per finding (scandetail) of each device's last scan result.
CREATE OR REPLACE VIEW report_scan_result_details_rows AS
    SELECT d.name AS device,
           dg.name AS group_name,
           u.displayname AS user_name,
           sd.threatname AS threat_name,
           sd.threattype AS threat_type,
           sd.name AS name,
           sd.identifier AS app_identifier,
           sd.threatlink AS threat_link,
           dg.customerid AS customer_id,
           c.name AS customer_name
      FROM device d
      JOIN devicegroup dg ON dg.devicegroupid = d.devicegroupid
      JOIN customer c ON c.customerid = dg.customerid
      JOIN os o ON o.osid = d.osid
      LEFT JOIN users u ON u.userid = d.userid
      JOIN scanresult sr ON sr.scanresultid = d.scanresultid
      JOIN scandetail sd ON sd.scanresultid = sr.scanresultid //

CREATE OR REPLACE PROCEDURE report_scan_result_details_by_customer(IN cid BIGINT)
BEGIN
    SELECT device, group_name, user_name, threat_name, threat_type, name, app_identifier, threat_link
      FROM report_scan_result_details_rows
     WHERE customer_id = cid
     ORDER BY device, threat_name;
END //

CREATE OR REPLACE PROCEDURE report_scan_result_details_for_mta()
BEGIN
    SELECT device, group_name, user_name, threat_name, threat_type, name, app_identifier, threat_link,
           customer_name
      FROM report_scan_result_details_rows
     ORDER BY customer_name, device, threat_name;
END //

-- Certificates installed on devices; the expired and the expiring certificates' reports add their
-- validity condition.
CREATE OR REPLACE VIEW report_device_certificates_rows AS
    SELECT d.name AS device_name,
           d.description AS description,
           d.modelname AS model,
           dg.name AS group_name,
           o.name AS os,
           ic.certificatetype AS certificate_type,
           ic.commonname AS common_name,
           ic.subjectdn AS subject_dn,
           ic.issuerdn AS issuer_dn,
           ic.validfrom AS valid_from,
           ic.validto AS valid_to,
           dg.customerid AS customer_id,
           c.name AS customer_name
      FROM device d
      JOIN devicegroup dg ON dg.devicegroupid = d.devicegroupid
      JOIN customer c ON c.customerid = dg.customerid
      JOIN os o ON o.osid = d.osid
      LEFT JOIN users u ON u.userid = d.userid
      JOIN installedcertificate ic ON ic.deviceid = d.deviceid //

CREATE OR REPLACE PROCEDURE report_expired_device_certificates_by_customer(IN cid BIGINT)
BEGIN
    SELECT device_name, description, model, group_name, os, certificate_type, common_name, subject_dn,
           issuer_dn, valid_from, valid_to
      FROM report_device_certificates_rows
     WHERE customer_id = cid AND valid_to < NOW()
     ORDER BY device_name, valid_to;
END //

CREATE OR REPLACE PROCEDURE report_expired_device_certificates_for_mta()
BEGIN
    SELECT device_name, description, model, group_name, os, certificate_type, common_name, subject_dn,
           issuer_dn, valid_from, valid_to, customer_name
      FROM report_device_certificates_rows
     WHERE valid_to < NOW()
     ORDER BY customer_name, device_name, valid_to;
END //

CREATE OR REPLACE PROCEDURE report_expiring_device_certificates_by_customer(IN cid BIGINT)
BEGIN
    SELECT device_name, description, model, group_name, os, certificate_type, common_name, subject_dn,
           issuer_dn, valid_from, valid_to
      FROM report_device_certificates_rows
     WHERE customer_id = cid AND valid_to >= NOW() AND valid_to < NOW() + INTERVAL 30 DAY
     ORDER BY valid_to, device_name;
END //

CREATE OR REPLACE PROCEDURE report_expiring_device_certificates_for_mta()
BEGIN
    SELECT device_name, description, model, group_name, os, certificate_type, common_name, subject_dn,
           issuer_dn, valid_from, valid_to, customer_name
      FROM report_device_certificates_rows
     WHERE valid_to >= NOW() AND valid_to < NOW() + INTERVAL 30 DAY
     ORDER BY customer_name, valid_to, device_name;
END //

DELIMITER ;
