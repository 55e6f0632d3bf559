-- Stand-in for the host platform's tables that the module reads: the global id sequence, entity
-- designs (the business app of a target entity) and users (who is a super or admin user).
CREATE SEQUENCE IF NOT EXISTS T_GLOBAL_ID START WITH 100000;
CREATE TABLE IF NOT EXISTS t_meta_entitydesign (FNumber VARCHAR(100) PRIMARY KEY, FSubsysId INT, FBizAppId VARCHAR(36));
CREATE TABLE IF NOT EXISTS T_SEC_User (FId BIGINT PRIMARY KEY, FIsSuper CHAR(1), FIsAdmin CHAR(1));
