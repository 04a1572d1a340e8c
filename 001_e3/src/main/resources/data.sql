-- Seed data: the e3 application, its administrator and a user without privileges, the resource
-- types and their operations, and one URL resource and privilege for each action of the console.
INSERT INTO qx_applications(name, url, dsc) VALUES('e3', '/', 'policy administration');
INSERT INTO qx_users(userId, userName, password) VALUES('admin', 'Administrator', 'admin'),
  ('guest', 'Guest', 'guest');
INSERT INTO app_user(appId, userId, isManager) VALUES(1, 'admin', 1);
INSERT INTO qx_dictionary(code, value, type, kind, by1) VALUES('002_004', 'URL', 2, 2, NULL),
  ('002_006', 'business', 2, 2, NULL), ('001_401', 'access', 1, 1, '002_004'),
  ('001_501', 'view', 1, 1, '002_006');
INSERT INTO qx_resources(name, appId, type, orderNum, isLeaf, level, pid, delFlag)
  VALUES('e3 console', 1, '1', 0, 0, 1, 0, 1);
INSERT INTO qx_resources(name, resSN, url, appId, type, orderNum, isLeaf, level, pid, delFlag)
  SELECT n, n, CONCAT('/', n, '.action'), 1, '002_004', 0, 1, 2, 1, 1 FROM (VALUES
  ('addApplication'), ('updateApplication'), ('delApplication'), ('getApplicationList'),
  ('getApplications'), ('getApplication'), ('setMAppId'), ('addResRoot'), ('addResFold'), ('addRes'),
  ('updateRes'), ('updateResFold'), ('delRes'), ('getRes'), ('getResList'), ('createResTree'),
  ('queryAllResFold'), ('queryAllResFoldWithoutRoot'), ('upLoadRes'), ('addPriRoot'), ('addPriFold'),
  ('addPri'), ('updatePri'), ('updatePriFold'), ('delPri'), ('getPri'), ('createPriTree'),
  ('addGroup'), ('updateGroup'), ('deleteGroup'), ('getGroup'), ('createGroupTree'),
  ('createOPGroupTree'), ('opGroupPri'), ('getPrisByGid'), ('addPrisToG'), ('delPriFromGroup'),
  ('createUserPriTree'), ('opUserPri'), ('createUserGroupTree'), ('opUserPriGroup'), ('addUsersToG'),
  ('createUserBusinessTree'), ('getUserTOResOPList'), ('updateUserToRes'), ('getResToUsersOPList'),
  ('getDicOPList'), ('getDicList'), ('getResOP'), ('addPR'), ('modifyPR'), ('delPR'), ('getPRs'),
  ('opGroup'), ('queryUsers')) t(n);
INSERT INTO qx_privileges(name, appId, resId, opId, isLeaf, level, pid, delFlag)
  VALUES('e3 console', 1, 0, 0, 0, 1, 0, 1);
INSERT INTO qx_privileges(name, appId, resId, opId, isLeaf, level, pid, delFlag)
  SELECT CONCAT(name, '_access'), 1, id, 3, 1, 2, 1, 1 FROM qx_resources WHERE type = '002_004' ORDER BY id;
INSERT INTO qx_userprivilege(userId, priId) SELECT 'admin', id FROM qx_privileges WHERE resId <> 0;
