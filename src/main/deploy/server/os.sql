-- The default os rows (table os, entity commons/os/Os): one per platform of OsPlatform (not unknown)
-- with version '---' (Os.DEFAULT_OS_VERSION), the row that OsDAO.getDefault reads through
-- Os.NQ_SELECT_DEFAULT_OS and that a new device gets (DeviceCreator, the enrolment wizard). Names
-- as OsDAO.createOs builds them: the prefix of Os.OS_NAME_MAPPING (the platform's display name for
-- the two IoT platforms), a space and the version. platform holds the enum name (OsPlatformConverter).
-- Ids 1..8 stay fixed; the program's own rows get the ids after them. Run after mdm_system.sql on
-- every start; the table is created here as Hibernate maps it, in case the program has not yet run
-- on this database.
CREATE TABLE IF NOT EXISTS os (
    osid BIGINT NOT NULL AUTO_INCREMENT,
    insertdate DATETIME(6) NOT NULL,
    insertedby VARCHAR(128) NOT NULL,
    tan BIGINT,
    updatedate DATETIME(6),
    updatedby VARCHAR(128),
    name VARCHAR(255) NOT NULL,
    platform VARCHAR(255) NOT NULL,
    version VARCHAR(255) NOT NULL,
    PRIMARY KEY (osid)
);
INSERT INTO os (osid, tan, insertdate, insertedby, platform, version, name) VALUES
    (1, 0, NOW(), 'setup', 'android', '---', 'Android ---'),
    (2, 0, NOW(), 'setup', 'ios', '---', 'iOS ---'),
    (3, 0, NOW(), 'setup', 'windowsphone', '---', 'Windows Mobile ---'),
    (4, 0, NOW(), 'setup', 'windowsdesktop', '---', 'Windows ---'),
    (5, 0, NOW(), 'setup', 'macos', '---', 'macOS ---'),
    (6, 0, NOW(), 'setup', 'chrome', '---', 'Chrome ---'),
    (7, 0, NOW(), 'setup', 'androidiot', '---', 'Androidiot ---'),
    (8, 0, NOW(), 'setup', 'windowsiot', '---', 'Windows IoT ---')
    ON DUPLICATE KEY UPDATE platform = VALUES(platform), version = VALUES(version), name = VALUES(name);
