-- The module's tables: write-back rules with their custom status and version snapshots, and
-- conversion rules.
CREATE TABLE IF NOT EXISTS T_BOTP_WriteBackRule (FId VARCHAR(36) PRIMARY KEY, FTargetEntityNumber VARCHAR(100),
  FType CHAR(1), FParentId VARCHAR(36), FMasterId VARCHAR(36), FData CLOB);
CREATE TABLE IF NOT EXISTS T_BOTP_WriteBackRule_S (FId VARCHAR(36) PRIMARY KEY, FCustStatus CHAR(1));
CREATE TABLE IF NOT EXISTS T_BOTP_WriteBackRuleVer (FVerId BIGINT PRIMARY KEY, FRuleId VARCHAR(36), FOriVersion BIGINT,
  FExtVersion BIGINT, FData CLOB);
CREATE TABLE IF NOT EXISTS T_BOTP_ConvertRule (FId VARCHAR(36) PRIMARY KEY, FData CLOB);
