-- Stored procedures of the Reports screen (admin console, /content/reports): ReportCreatorRepository
-- calls each by name (constants SP_*) and pairs its rows with a fixed header list (HEADERS_*), by
-- position. Each report has two forms: report_<name>_by_customer(IN cid BIGINT) for one customer, and
-- report_<name>_for_mta() over all customers with an added customer name column (at the place of
-- HEADER_CUSTOMER_NAME in the _FOR_MTA header list). Read from the tables Hibernate makes from the
-- entities of server/commons; device properties by the keys the code writes (DevicePropertyKeys).
-- Loaded by the start script on every start (CREATE OR REPLACE); for the mysql client (DELIMITER).
DELIMITER //

-- One row per device: HEADERS_REPORT_DEVICES_*.
CREATE OR REPLACE PROCEDURE report_devices_by_customer(IN cid BIGINT)
BEGIN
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
           EXISTS (SELECT 1 FROM deviceproperty p WHERE p.deviceid = d.deviceid AND p.propertykey = 'availableOsUpdateList') AS os_update_available
      FROM device d
      JOIN devicegroup dg ON dg.devicegroupid = d.devicegroupid
      JOIN customer c ON c.customerid = dg.customerid
      JOIN os o ON o.osid = d.osid
      LEFT JOIN users u ON u.userid = d.userid
     WHERE dg.customerid = cid
     ORDER BY d.name;
END //

CREATE OR REPLACE PROCEDURE report_devices_for_mta()
BEGIN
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
           c.name AS customer_name
      FROM device d
      JOIN devicegroup dg ON dg.devicegroupid = d.devicegroupid
      JOIN customer c ON c.customerid = dg.customerid
      JOIN os o ON o.osid = d.osid
      LEFT JOIN users u ON u.userid = d.userid
     ORDER BY c.name, d.name;
END //

-- One row per device with its identifiers: HEADERS_REPORT_DEVICE_DETAILS_*.
CREATE OR REPLACE PROCEDURE report_device_details_by_customer(IN cid BIGINT)
BEGIN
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
           EXISTS (SELECT 1 FROM deviceproperty p WHERE p.deviceid = d.deviceid AND p.propertykey = 'availableOsUpdateList') AS os_update_available
      FROM device d
      JOIN devicegroup dg ON dg.devicegroupid = d.devicegroupid
      JOIN customer c ON c.customerid = dg.customerid
      JOIN os o ON o.osid = d.osid
      LEFT JOIN users u ON u.userid = d.userid
     WHERE dg.customerid = cid
     ORDER BY d.name;
END //

CREATE OR REPLACE PROCEDURE report_device_details_for_mta()
BEGIN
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
           c.name AS customer_name
      FROM device d
      JOIN devicegroup dg ON dg.devicegroupid = d.devicegroupid
      JOIN customer c ON c.customerid = dg.customerid
      JOIN os o ON o.osid = d.osid
      LEFT JOIN users u ON u.userid = d.userid
     ORDER BY c.name, d.name;
END //

-- One row per device that has a user, ordered by user: HEADERS_REPORT_DEVICES_PER_USER_*.
CREATE OR REPLACE PROCEDURE report_devices_per_user_by_customer(IN cid BIGINT)
BEGIN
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
           d.insertdate AS registration_date
      FROM device d
      JOIN devicegroup dg ON dg.devicegroupid = d.devicegroupid
      JOIN customer c ON c.customerid = dg.customerid
      JOIN os o ON o.osid = d.osid
      LEFT JOIN users u ON u.userid = d.userid
     WHERE dg.customerid = cid
       AND d.userid IS NOT NULL
     ORDER BY u.displayname, d.name;
END //

CREATE OR REPLACE PROCEDURE report_devices_per_user_for_mta()
BEGIN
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
           c.name AS customer_name
      FROM device d
      JOIN devicegroup dg ON dg.devicegroupid = d.devicegroupid
      JOIN customer c ON c.customerid = dg.customerid
      JOIN os o ON o.osid = d.osid
      LEFT JOIN users u ON u.userid = d.userid
     WHERE d.userid IS NOT NULL
     ORDER BY c.name, u.displayname, d.name;
END //

-- One row per OS (name with version) with its device count.
CREATE OR REPLACE PROCEDURE report_number_of_devices_by_os_version_by_customer(IN cid BIGINT)
BEGIN
    SELECT o.name AS os_name,
           COUNT(*) AS devices
      FROM device d
      JOIN devicegroup dg ON dg.devicegroupid = d.devicegroupid
      JOIN customer c ON c.customerid = dg.customerid
      JOIN os o ON o.osid = d.osid
      LEFT JOIN users u ON u.userid = d.userid
     WHERE dg.customerid = cid
     GROUP BY o.osid, o.name
     ORDER BY o.name;
END //

CREATE OR REPLACE PROCEDURE report_number_of_devices_by_os_version_for_mta()
BEGIN
    SELECT o.name AS os_name,
           COUNT(*) AS devices
      FROM device d
      JOIN devicegroup dg ON dg.devicegroupid = d.devicegroupid
      JOIN customer c ON c.customerid = dg.customerid
      JOIN os o ON o.osid = d.osid
      LEFT JOIN users u ON u.userid = d.userid
     GROUP BY o.osid, o.name
     ORDER BY o.name;
END //

-- Devices registered (inserted) in the last 7 days.
CREATE OR REPLACE PROCEDURE report_devices_added_last_7_days_by_customer(IN cid BIGINT)
BEGIN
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
           d.insertdate AS registration_date
      FROM device d
      JOIN devicegroup dg ON dg.devicegroupid = d.devicegroupid
      JOIN customer c ON c.customerid = dg.customerid
      JOIN os o ON o.osid = d.osid
      LEFT JOIN users u ON u.userid = d.userid
     WHERE dg.customerid = cid
       AND d.insertdate >= NOW() - INTERVAL 7 DAY
     ORDER BY d.name;
END //

CREATE OR REPLACE PROCEDURE report_devices_added_last_7_days_for_mta()
BEGIN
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
           c.name AS customer_name,
           d.insertdate AS registration_date
      FROM device d
      JOIN devicegroup dg ON dg.devicegroupid = d.devicegroupid
      JOIN customer c ON c.customerid = dg.customerid
      JOIN os o ON o.osid = d.osid
      LEFT JOIN users u ON u.userid = d.userid
     WHERE d.insertdate >= NOW() - INTERVAL 7 DAY
     ORDER BY c.name, d.name;
END //

-- Devices not seen in the last 7 days (or never).
CREATE OR REPLACE PROCEDURE report_devices_not_synchronized_last_7_days_by_customer(IN cid BIGINT)
BEGIN
    SELECT d.name AS device_name,
           d.description AS description,
           d.modelname AS model,
           d.lastseendate AS last_seen_date,
           d.managed AS managed,
           d.compliant AS compliant,
           dg.name AS group_name,
           o.name AS os,
           d.insertdate AS registration_date
      FROM device d
      JOIN devicegroup dg ON dg.devicegroupid = d.devicegroupid
      JOIN customer c ON c.customerid = dg.customerid
      JOIN os o ON o.osid = d.osid
      LEFT JOIN users u ON u.userid = d.userid
     WHERE dg.customerid = cid
       AND (d.lastseendate IS NULL OR d.lastseendate < NOW() - INTERVAL 7 DAY)
     ORDER BY d.name;
END //

CREATE OR REPLACE PROCEDURE report_devices_not_synchronized_last_7_days_for_mta()
BEGIN
    SELECT d.name AS device_name,
           d.description AS description,
           d.modelname AS model,
           d.lastseendate AS last_seen_date,
           d.managed AS managed,
           d.compliant AS compliant,
           dg.name AS group_name,
           o.name AS os,
           c.name AS customer_name,
           d.insertdate AS registration_date
      FROM device d
      JOIN devicegroup dg ON dg.devicegroupid = d.devicegroupid
      JOIN customer c ON c.customerid = dg.customerid
      JOIN os o ON o.osid = d.osid
      LEFT JOIN users u ON u.userid = d.userid
     WHERE (d.lastseendate IS NULL OR d.lastseendate < NOW() - INTERVAL 7 DAY)
     ORDER BY c.name, d.name;
END //

-- Devices in the managed state checkedOut (ManagedState) whose row changed in the last 7 days; the
-- check-out date is the device's last update (no other record keeps it).
CREATE OR REPLACE PROCEDURE report_devices_checked_out_last_7_days_by_customer(IN cid BIGINT)
BEGIN
    SELECT d.name AS device_name,
           d.description AS description,
           d.modelname AS model,
           COALESCE(d.updatedate, d.insertdate) AS check_out_date,
           dg.name AS group_name,
           o.name AS os,
           d.insertdate AS registration_date
      FROM device d
      JOIN devicegroup dg ON dg.devicegroupid = d.devicegroupid
      JOIN customer c ON c.customerid = dg.customerid
      JOIN os o ON o.osid = d.osid
      LEFT JOIN users u ON u.userid = d.userid
     WHERE dg.customerid = cid
       AND d.managed = 'checkedOut' AND COALESCE(d.updatedate, d.insertdate) >= NOW() - INTERVAL 7 DAY
     ORDER BY d.name;
END //

CREATE OR REPLACE PROCEDURE report_devices_checked_out_last_7_days_for_mta()
BEGIN
    SELECT d.name AS device_name,
           d.description AS description,
           d.modelname AS model,
           COALESCE(d.updatedate, d.insertdate) AS check_out_date,
           dg.name AS group_name,
           o.name AS os,
           c.name AS customer_name,
           d.insertdate AS registration_date
      FROM device d
      JOIN devicegroup dg ON dg.devicegroupid = d.devicegroupid
      JOIN customer c ON c.customerid = dg.customerid
      JOIN os o ON o.osid = d.osid
      LEFT JOIN users u ON u.userid = d.userid
     WHERE d.managed = 'checkedOut' AND COALESCE(d.updatedate, d.insertdate) >= NOW() - INTERVAL 7 DAY
     ORDER BY c.name, d.name;
END //

-- Successful (status 100, TransitionState.STATE_RESULT_SUCCESSFUL) wipe transitions of the last 7 days.
CREATE OR REPLACE PROCEDURE report_devices_wiped_last_7_days_by_customer(IN cid BIGINT)
BEGIN
    SELECT d.name AS device_name,
           d.description AS description,
           d.modelname AS model,
           COALESCE(t.executiondate, t.updatedate) AS wipe_date,
           dg.name AS group_name,
           o.name AS os,
           d.insertdate AS registration_date
      FROM device d
      JOIN devicegroup dg ON dg.devicegroupid = d.devicegroupid
      JOIN customer c ON c.customerid = dg.customerid
      JOIN os o ON o.osid = d.osid
      LEFT JOIN users u ON u.userid = d.userid
      JOIN transition t ON t.deviceid = d.deviceid AND t.transitiontype = 'wipe' AND t.status = 100
     WHERE dg.customerid = cid
       AND COALESCE(t.executiondate, t.updatedate) >= NOW() - INTERVAL 7 DAY
     ORDER BY COALESCE(t.executiondate, t.updatedate) DESC, d.name;
END //

CREATE OR REPLACE PROCEDURE report_devices_wiped_last_7_days_for_mta()
BEGIN
    SELECT d.name AS device_name,
           d.description AS description,
           d.modelname AS model,
           COALESCE(t.executiondate, t.updatedate) AS wipe_date,
           dg.name AS group_name,
           o.name AS os,
           c.name AS customer_name,
           d.insertdate AS registration_date
      FROM device d
      JOIN devicegroup dg ON dg.devicegroupid = d.devicegroupid
      JOIN customer c ON c.customerid = dg.customerid
      JOIN os o ON o.osid = d.osid
      LEFT JOIN users u ON u.userid = d.userid
      JOIN transition t ON t.deviceid = d.deviceid AND t.transitiontype = 'wipe' AND t.status = 100
     WHERE COALESCE(t.executiondate, t.updatedate) >= NOW() - INTERVAL 7 DAY
     ORDER BY c.name, COALESCE(t.executiondate, t.updatedate) DESC, d.name;
END //

-- One row per device with its telecom expense management (TEM) values; the period value is kept
-- in KB (StatusBean) and shown in MB; threshold reached = the 'TEM event thrown' flag.
CREATE OR REPLACE PROCEDURE report_cellular_data_usage_by_customer(IN cid BIGINT)
BEGIN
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
           CASE WHEN (SELECT p.value FROM deviceproperty p WHERE p.deviceid = d.deviceid AND p.propertykey = 'TEM event thrown') = '1' THEN 1 ELSE 0 END AS tem_threshold_reached
      FROM device d
      JOIN devicegroup dg ON dg.devicegroupid = d.devicegroupid
      JOIN customer c ON c.customerid = dg.customerid
      JOIN os o ON o.osid = d.osid
      LEFT JOIN users u ON u.userid = d.userid
     WHERE dg.customerid = cid
     ORDER BY d.name;
END //

CREATE OR REPLACE PROCEDURE report_cellular_data_usage_for_mta()
BEGIN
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
           c.name AS customer_name
      FROM device d
      JOIN devicegroup dg ON dg.devicegroupid = d.devicegroupid
      JOIN customer c ON c.customerid = dg.customerid
      JOIN os o ON o.osid = d.osid
      LEFT JOIN users u ON u.userid = d.userid
     ORDER BY c.name, d.name;
END //

-- One row per compliance violation of a device.
CREATE OR REPLACE PROCEDURE report_compliance_violations_by_customer(IN cid BIGINT)
BEGIN
    SELECT d.name AS device,
           dg.name AS group_name,
           cv.info AS info,
           cv.type AS type,
           cv.insertdate AS detection_date,
           u.displayname AS user_name,
           d.complianceviolationseverity AS compliance_violations_severity,
           d.easstate AS eas_state,
           d.containerstate AS smc_container_state,
           d.nacstate AS health_status
      FROM device d
      JOIN devicegroup dg ON dg.devicegroupid = d.devicegroupid
      JOIN customer c ON c.customerid = dg.customerid
      JOIN os o ON o.osid = d.osid
      LEFT JOIN users u ON u.userid = d.userid
      JOIN complianceviolation cv ON cv.deviceid = d.deviceid
     WHERE dg.customerid = cid
     ORDER BY d.name, cv.insertdate;
END //

CREATE OR REPLACE PROCEDURE report_compliance_violations_for_mta()
BEGIN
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
           c.name AS customer_name
      FROM device d
      JOIN devicegroup dg ON dg.devicegroupid = d.devicegroupid
      JOIN customer c ON c.customerid = dg.customerid
      JOIN os o ON o.osid = d.osid
      LEFT JOIN users u ON u.userid = d.userid
      JOIN complianceviolation cv ON cv.deviceid = d.deviceid
     ORDER BY c.name, d.name, cv.insertdate;
END //

-- One row per compliance violation type with its count.
CREATE OR REPLACE PROCEDURE report_number_of_compliance_violations_by_customer(IN cid BIGINT)
BEGIN
    SELECT cv.type AS type,
           COUNT(*) AS count
      FROM device d
      JOIN devicegroup dg ON dg.devicegroupid = d.devicegroupid
      JOIN customer c ON c.customerid = dg.customerid
      JOIN os o ON o.osid = d.osid
      LEFT JOIN users u ON u.userid = d.userid
      JOIN complianceviolation cv ON cv.deviceid = d.deviceid
     WHERE dg.customerid = cid
     GROUP BY cv.type
     ORDER BY cv.type;
END //

CREATE OR REPLACE PROCEDURE report_number_of_compliance_violations_for_mta()
BEGIN
    SELECT cv.type AS type,
           COUNT(*) AS count
      FROM device d
      JOIN devicegroup dg ON dg.devicegroupid = d.devicegroupid
      JOIN customer c ON c.customerid = dg.customerid
      JOIN os o ON o.osid = d.osid
      LEFT JOIN users u ON u.userid = d.userid
      JOIN complianceviolation cv ON cv.deviceid = d.deviceid
     GROUP BY cv.type
     ORDER BY cv.type;
END //

-- Apps with an uploaded file (appmdmfilerel); size in MB.
CREATE OR REPLACE PROCEDURE report_uploaded_apps_by_customer(IN cid BIGINT)
BEGIN
    SELECT mo.name AS app,
           mo.description AS description,
           mo.version AS version,
           af.filenames AS file_name,
           ROUND(af.filesize / 1048576, 2) AS file_size_in_mb,
           mo.insertdate AS upload_date
      FROM managedobject mo
      JOIN app a ON a.managedobjectid = mo.managedobjectid
      JOIN customer c ON c.customerid = mo.customerid
      JOIN (SELECT r.managedobjectid, GROUP_CONCAT(f.filename ORDER BY f.filename SEPARATOR ', ') AS filenames,
                   SUM(f.size) AS filesize
              FROM appmdmfilerel r JOIN mdmfile f ON f.mdmfileid = r.mdmfileid
             GROUP BY r.managedobjectid) af ON af.managedobjectid = mo.managedobjectid
     WHERE mo.customerid = cid
     ORDER BY mo.name;
END //

CREATE OR REPLACE PROCEDURE report_uploaded_apps_for_mta()
BEGIN
    SELECT mo.name AS app,
           mo.description AS description,
           mo.version AS version,
           af.filenames AS file_name,
           ROUND(af.filesize / 1048576, 2) AS file_size_in_mb,
           mo.insertdate AS upload_date,
           c.name AS customer_name
      FROM managedobject mo
      JOIN app a ON a.managedobjectid = mo.managedobjectid
      JOIN customer c ON c.customerid = mo.customerid
      JOIN (SELECT r.managedobjectid, GROUP_CONCAT(f.filename ORDER BY f.filename SEPARATOR ', ') AS filenames,
                   SUM(f.size) AS filesize
              FROM appmdmfilerel r JOIN mdmfile f ON f.mdmfileid = r.mdmfileid
             GROUP BY r.managedobjectid) af ON af.managedobjectid = mo.managedobjectid
     ORDER BY c.name, mo.name;
END //

-- Managed documents with their file, DLP flags and assigned device groups.
CREATE OR REPLACE PROCEDURE report_uploaded_docs_by_customer(IN cid BIGINT)
BEGIN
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
                 JOIN devicegroup g ON g.devicegroupid = rel.devicegroupid WHERE rel.managedobjectid = mo.managedobjectid) AS device_groups
      FROM managedobject mo
      JOIN manageddocument md ON md.managedobjectid = mo.managedobjectid
      JOIN customer c ON c.customerid = mo.customerid
      LEFT JOIN mdmfile f ON f.mdmfileid = md.mdmFile_mdmfileid
     WHERE mo.customerid = cid
     ORDER BY mo.name;
END //

CREATE OR REPLACE PROCEDURE report_uploaded_docs_for_mta()
BEGIN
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
           c.name AS customer_name
      FROM managedobject mo
      JOIN manageddocument md ON md.managedobjectid = mo.managedobjectid
      JOIN customer c ON c.customerid = mo.customerid
      LEFT JOIN mdmfile f ON f.mdmfileid = md.mdmFile_mdmfileid
     ORDER BY c.name, mo.name;
END //

-- The last scan result of each device that has one.
CREATE OR REPLACE PROCEDURE report_scan_results_by_customer(IN cid BIGINT)
BEGIN
    SELECT d.name AS device,
           dg.name AS group_name,
           u.displayname AS user_name,
           sr.lowreputationcount AS low_reputation_apps,
           sr.maliciouscount AS malicious_apps,
           sr.puacount AS potentially_unwanted_apps,
           sr.suspiciouscount AS suspicious_apps,
           sr.scandate AS scan_date
      FROM device d
      JOIN devicegroup dg ON dg.devicegroupid = d.devicegroupid
      JOIN customer c ON c.customerid = dg.customerid
      JOIN os o ON o.osid = d.osid
      LEFT JOIN users u ON u.userid = d.userid
      JOIN scanresult sr ON sr.scanresultid = d.scanresultid
     WHERE dg.customerid = cid
     ORDER BY d.name;
END //

CREATE OR REPLACE PROCEDURE report_scan_results_for_mta()
BEGIN
    SELECT d.name AS device,
           dg.name AS group_name,
           u.displayname AS user_name,
           sr.lowreputationcount AS low_reputation_apps,
           sr.maliciouscount AS malicious_apps,
           sr.puacount AS potentially_unwanted_apps,
           sr.suspiciouscount AS suspicious_apps,
           sr.scandate AS scan_date,
           c.name AS customer_name
      FROM device d
      JOIN devicegroup dg ON dg.devicegroupid = d.devicegroupid
      JOIN customer c ON c.customerid = dg.customerid
      JOIN os o ON o.osid = d.osid
      LEFT JOIN users u ON u.userid = d.userid
      JOIN scanresult sr ON sr.scanresultid = d.scanresultid
     ORDER BY c.name, d.name;
END //

-- One row per finding (scandetail) of each device's last scan result.
CREATE OR REPLACE PROCEDURE report_scan_result_details_by_customer(IN cid BIGINT)
BEGIN
    SELECT d.name AS device,
           dg.name AS group_name,
           u.displayname AS user_name,
           sd.threatname AS threat_name,
           sd.threattype AS threat_type,
           sd.name AS name,
           sd.identifier AS app_identifier,
           sd.threatlink AS threat_link
      FROM device d
      JOIN devicegroup dg ON dg.devicegroupid = d.devicegroupid
      JOIN customer c ON c.customerid = dg.customerid
      JOIN os o ON o.osid = d.osid
      LEFT JOIN users u ON u.userid = d.userid
      JOIN scanresult sr ON sr.scanresultid = d.scanresultid
      JOIN scandetail sd ON sd.scanresultid = sr.scanresultid
     WHERE dg.customerid = cid
     ORDER BY d.name, sd.threatname;
END //

CREATE OR REPLACE PROCEDURE report_scan_result_details_for_mta()
BEGIN
    SELECT d.name AS device,
           dg.name AS group_name,
           u.displayname AS user_name,
           sd.threatname AS threat_name,
           sd.threattype AS threat_type,
           sd.name AS name,
           sd.identifier AS app_identifier,
           sd.threatlink AS threat_link,
           c.name AS customer_name
      FROM device d
      JOIN devicegroup dg ON dg.devicegroupid = d.devicegroupid
      JOIN customer c ON c.customerid = dg.customerid
      JOIN os o ON o.osid = d.osid
      LEFT JOIN users u ON u.userid = d.userid
      JOIN scanresult sr ON sr.scanresultid = d.scanresultid
      JOIN scandetail sd ON sd.scanresultid = sr.scanresultid
     ORDER BY c.name, d.name, sd.threatname;
END //

-- Certificates installed on devices whose validity has ended.
CREATE OR REPLACE PROCEDURE report_expired_device_certificates_by_customer(IN cid BIGINT)
BEGIN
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
           ic.validto AS valid_to
      FROM device d
      JOIN devicegroup dg ON dg.devicegroupid = d.devicegroupid
      JOIN customer c ON c.customerid = dg.customerid
      JOIN os o ON o.osid = d.osid
      LEFT JOIN users u ON u.userid = d.userid
      JOIN installedcertificate ic ON ic.deviceid = d.deviceid
     WHERE dg.customerid = cid
       AND ic.validto < NOW()
     ORDER BY d.name, ic.validto;
END //

CREATE OR REPLACE PROCEDURE report_expired_device_certificates_for_mta()
BEGIN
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
           c.name AS customer_name
      FROM device d
      JOIN devicegroup dg ON dg.devicegroupid = d.devicegroupid
      JOIN customer c ON c.customerid = dg.customerid
      JOIN os o ON o.osid = d.osid
      LEFT JOIN users u ON u.userid = d.userid
      JOIN installedcertificate ic ON ic.deviceid = d.deviceid
     WHERE ic.validto < NOW()
     ORDER BY c.name, d.name, ic.validto;
END //

-- Certificates installed on devices that expire within the next 30 days.
CREATE OR REPLACE PROCEDURE report_expiring_device_certificates_by_customer(IN cid BIGINT)
BEGIN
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
           ic.validto AS valid_to
      FROM device d
      JOIN devicegroup dg ON dg.devicegroupid = d.devicegroupid
      JOIN customer c ON c.customerid = dg.customerid
      JOIN os o ON o.osid = d.osid
      LEFT JOIN users u ON u.userid = d.userid
      JOIN installedcertificate ic ON ic.deviceid = d.deviceid
     WHERE dg.customerid = cid
       AND ic.validto >= NOW() AND ic.validto < NOW() + INTERVAL 30 DAY
     ORDER BY ic.validto, d.name;
END //

CREATE OR REPLACE PROCEDURE report_expiring_device_certificates_for_mta()
BEGIN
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
           c.name AS customer_name
      FROM device d
      JOIN devicegroup dg ON dg.devicegroupid = d.devicegroupid
      JOIN customer c ON c.customerid = dg.customerid
      JOIN os o ON o.osid = d.osid
      LEFT JOIN users u ON u.userid = d.userid
      JOIN installedcertificate ic ON ic.deviceid = d.deviceid
     WHERE ic.validto >= NOW() AND ic.validto < NOW() + INTERVAL 30 DAY
     ORDER BY c.name, ic.validto, d.name;
END //

DELIMITER ;
