-- The rows of mdm_system that must stand before the program starts (worker/cluster/ClusterNodeController
-- reads core.masterNode at start-up). The table is the one Hibernate maps from commons/mdmsystem/MdmSystem.
CREATE TABLE IF NOT EXISTS mdm_system (
    paramid BIGINT NOT NULL AUTO_INCREMENT,
    tan BIGINT NOT NULL,
    updatedate DATETIME(6),
    insertdate DATETIME(6),
    insertedby VARCHAR(128),
    updatedby VARCHAR(128),
    paramkey VARCHAR(100) NOT NULL,
    value LONGTEXT,
    PRIMARY KEY (paramid),
    UNIQUE KEY uk_mdm_system_paramkey (paramkey)
);
INSERT IGNORE INTO mdm_system (tan, insertdate, insertedby, paramkey, value)
    VALUES (0, NOW(), 'setup', 'core.masterNode', @node_name);
