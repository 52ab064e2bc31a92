-- The MTA customer (commons/customer/Customer.MTA_CUSTOMER_ID, id 0): the customer of the
-- installation's own administrators, whose properties a new customer is cloned from
-- (CustomerDAO) and that System setup and the health page read. Run after mdm_system.sql on every
-- start; the table is created here as Hibernate maps it, in case the program has not yet run on
-- this database. NO_AUTO_VALUE_ON_ZERO lets the id 0 stand. A new MTA customer has never logged in:
-- its properties cloud.initialize and cloud.never.logged.in make the first login of its admin set it
-- up (commons/customer/CustomerInitializer: default device group, compliance sets, recommended apps,
-- SSP settings), which CustomerDAO then clones into each customer the MTA creates.
SET SESSION sql_mode = CONCAT(@@sql_mode, ',NO_AUTO_VALUE_ON_ZERO');
CREATE TABLE IF NOT EXISTS customer (
    customerid BIGINT NOT NULL AUTO_INCREMENT,
    insertdate DATETIME(6) NOT NULL,
    insertedby VARCHAR(128) NOT NULL,
    tan BIGINT,
    updatedate DATETIME(6),
    updatedby VARCHAR(128),
    description VARCHAR(500) NOT NULL,
    disabled BIT(1) NOT NULL,
    displayname VARCHAR(100) NOT NULL,
    externalid VARCHAR(100) NOT NULL,
    name VARCHAR(100) NOT NULL,
    smclicenses BIGINT,
    validuntil DATETIME(6),
    PRIMARY KEY (customerid),
    UNIQUE KEY uk_customer_name (name)
);
CREATE TABLE IF NOT EXISTS customerproperty (
    customerid BIGINT NOT NULL,
    propertykey VARCHAR(255) NOT NULL,
    insertdate DATETIME(6) NOT NULL,
    insertedby VARCHAR(128) NOT NULL,
    tan BIGINT,
    updatedate DATETIME(6),
    updatedby VARCHAR(128),
    type VARCHAR(255),
    value MEDIUMTEXT,
    PRIMARY KEY (customerid, propertykey)
);
INSERT IGNORE INTO customer (customerid, tan, insertdate, insertedby, description, disabled, displayname, externalid, name)
    VALUES (0, 0, NOW(), 'setup', 'MTA', 0, 'MTA', 'mta', 'mta');
SET @mta_created = ROW_COUNT();
INSERT INTO customerproperty (customerid, propertykey, tan, insertdate, insertedby, type, value)
    SELECT 0, 'cloud.initialize', 0, NOW(), 'setup', 'internal', 'true' FROM DUAL WHERE @mta_created = 1
    UNION ALL SELECT 0, 'cloud.never.logged.in', 0, NOW(), 'setup', 'internal', 'true' FROM DUAL WHERE @mta_created = 1;
