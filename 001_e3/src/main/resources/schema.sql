-- The e3 database (H2, MODE=MySQL): the QX_* tables of the policy admin and the privilege engine,
-- and the tables of the data-privilege queries.
CREATE TABLE qx_applications(id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(100), url VARCHAR(200),
  dsc VARCHAR(200), delFlag INT DEFAULT 1);
CREATE VIEW application AS SELECT * FROM qx_applications;
CREATE TABLE qx_users(id INT AUTO_INCREMENT PRIMARY KEY, userId VARCHAR(50) NOT NULL UNIQUE,
  userName VARCHAR(100), password VARCHAR(100));
CREATE TABLE app_user(appId INT, userId VARCHAR(50), isManager INT, delFlag INT DEFAULT 1);
CREATE TABLE qx_resources(id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(100), dsc VARCHAR(200),
  appId INT, type VARCHAR(20), orderNum INT, url VARCHAR(200), target VARCHAR(50), isLeaf INT,
  level INT, pid INT, delFlag INT, resSN VARCHAR(100), show INT DEFAULT 1);
CREATE TABLE qx_privileges(id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(200), dsc VARCHAR(200),
  appId INT, resId INT, opId INT, isLeaf INT, level INT, pid INT, delFlag INT);
-- type is the resource type of the privilege, which the engine filters the user's links by.
CREATE TABLE qx_userprivilege(userId VARCHAR(50), priId INT, type VARCHAR(20) GENERATED ALWAYS AS
  ((SELECT r.type FROM qx_privileges p JOIN qx_resources r ON r.id = p.resId WHERE p.id = priId)));
-- Resource types have by1 empty; the operations of a resource type carry that type in by1.
CREATE TABLE qx_dictionary(id INT AUTO_INCREMENT PRIMARY KEY, code VARCHAR(20), value VARCHAR(100),
  type INT, kind INT, by1 VARCHAR(20), delFlag INT DEFAULT 1);
CREATE TABLE qx_privilegegroup(id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(100), dsc VARCHAR(200),
  appid INT, delFlag INT DEFAULT 1);
CREATE TABLE qx_pri_prigroup(groupid INT, priid INT);
CREATE TABLE qx_privilegerestriction(id INT AUTO_INCREMENT PRIMARY KEY, name VARCHAR(100), pid INT,
  dsc VARCHAR(200), priid INT, type INT, inclusiveType INT, value1 VARCHAR(200), value2 VARCHAR(200),
  isleaf INT, level INT, effect INT, delFlag INT);
CREATE TABLE privilege_query(query_id INT PRIMARY KEY, privilege_id INT);
CREATE TABLE privilege_select(query_id INT, table_alias VARCHAR(50), column VARCHAR(100));
CREATE TABLE privilege_from(query_id INT, table_alias VARCHAR(50), column VARCHAR(100));
CREATE TABLE privilege_groupby(query_id INT, table_alias VARCHAR(50), column VARCHAR(100));
CREATE TABLE privilege_orderby(query_id INT, table_alias VARCHAR(50), column VARCHAR(100));
-- type 1: op1 column operator op2 column; type 2: op1 column operator op2_value;
-- type 3: its children (parent_where_id = id) joined by operator. Top-level rows have parent 0.
CREATE TABLE privilege_where(id INT PRIMARY KEY, query_id INT, type VARCHAR(2), op1_table_alias VARCHAR(50),
  op1_column VARCHAR(100), op1_value VARCHAR(200), operator VARCHAR(10), op2_table_alias VARCHAR(50),
  op2_column VARCHAR(100), op2_value VARCHAR(200), parent_where_id INT DEFAULT 0);
