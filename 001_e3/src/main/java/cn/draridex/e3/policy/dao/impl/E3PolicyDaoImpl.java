/*
 * Reads and writes permission tables (applications, users, resources, privileges, privilege
 * groups, restrictions and a dictionary) through one Spring JdbcTemplate handed in by setJt. Read
 * methods return rows as column-name maps, except queryRestrictionByPri, which maps rows into
 * PrivilegeRestriction beans. Several insert methods first take max(id)+1 from a count helper and
 * store it on the passed bean. Resource and privilege deletes stop when live children exist;
 * otherwise they remove group and user link rows before the main row. Batch methods take lists of
 * string ids, some packed as "userId;priId", and turn each entry into one statement execution.
 */
package cn.draridex.e3.policy.dao.impl;

import cn.draridex.e3.platform.util.StringUtil;
import cn.draridex.e3.policy.dao.IE3PolicyDao;
import cn.draridex.e3.policy.model.Application;
import cn.draridex.e3.policy.model.PolicyDTO;
import cn.draridex.e3.policy.model.Privilege;
import cn.draridex.e3.policy.model.PrivilegeGroup;
import cn.draridex.e3.policy.model.PrivilegeRestriction;
import cn.draridex.e3.policy.model.Resource;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.springframework.jdbc.core.BatchPreparedStatementSetter;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Each public method runs its SQL on its own through getJt(); no method holds state between calls
 * besides the injected template.
 */
public class E3PolicyDaoImpl implements IE3PolicyDao {
	/**
	 * Set by setJt; every query goes through getJt(), so this must be set before any DAO method is
	 * called.
	 */
	private JdbcTemplate jt;

	public JdbcTemplate getJt() {
		return jt;
	}

	public void setJt(JdbcTemplate jt) {
		this.jt = jt;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Map<String, Object>> queryUser() {
		// Returns every column of every application row, with no delFlag filter, unlike queryApps.
		String sql = "select * from qx_applications";
		return getJt().queryForList(sql);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Map<String, Object>> queryUserByAppId(int first, int pageSize,
			PolicyDTO policyDTO) {
		// The first placeholder is always the application id, so params starts with it and
		// optional filters are appended after it in the same order.
		StringBuffer querysql = new StringBuffer(
				"select a.name,au.userId from application a,app_user au"
						+ " where a.id=au.appId and au.appId=? ");
		List<Object> params = new ArrayList<Object>();
		params.add(policyDTO.getAppId());
		// The user filter is added only for a non-empty userId and matches it anywhere in the id,
		// e.g. "ab" becomes the pattern "%ab%".
		if (!StringUtil.empty(policyDTO.getUserId())) {
			querysql.append(" and");
			querysql.append(" au.userId like ?");
			params.add("%" + policyDTO.getUserId() + "%");
		}
		String sql = querysql.toString();
		// Paging is appended as literal integers: first=20, pageSize=10 gives "LIMIT 10 OffSet
		// 20", i.e. rows 21 to 30 of the result.
		sql = sql + " LIMIT " + pageSize + " OffSet " + first;
		List<Map<String, Object>> list = getJt().queryForList(sql,
				params.toArray());
		return list;
	}

	@SuppressWarnings("unchecked")
	@Override
	public int queryUsersCount(PolicyDTO policyDTO) {
		// Builds the same OR filter as queryUsers so the count matches the pages that method
		// returns.
		StringBuffer querysql = new StringBuffer(
				"SELECT count(id)FROM qx_users where");
		List<Object> params = new ArrayList<Object>();
		// Each filter ends with " or" so conditions can be chained; the trailing "or" is cut off
		// afterwards.
		if (!StringUtil.empty(policyDTO.getUserId())) {
			querysql.append(" userId like ?");
			querysql.append(" or");
			params.add("%" + policyDTO.getUserId() + "%");
		}
		if (!StringUtil.empty(policyDTO.getUserName())) {
			querysql.append(" userName like ?");
			querysql.append(" or");
			params.add("%" + policyDTO.getUserName() + "%");
		}
		// Dropping the last two characters removes the final "or": with only a user id of "ab" the
		// SQL ends "where userId like ? " with one parameter "%ab%".
		String sql = querysql.substring(0, querysql.length() - 2);
		int num = getJt().queryForInt(sql, params.toArray());
		return num;
	}

	@Override
	public List<Map<String, Object>> queryRoles(int first, int pageSize,
			PolicyDTO policyDTO) {
		return null;
	}

	@Override
	public int queryRolesCount(PolicyDTO policyDTO) {
		return 0;
	}

	@Override
	public int[] opRoleRight(String qxbh, List<String> qxbh_list,
			List<Long> primaryKeys) {
		return null;
	}

	@Override
	public List<String> queryPrivilegeByRole(String qxzbh) {
		return null;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Map<String, Object>> queryAppidByUserId(String yhbh) {
		// Only rows where the user is a manager and the link is live are returned, ordered by
		// application id.
		String sql = "select t.appId from app_user t where t.isManager='1' "
				+ "and t.delFlag='1' and t.userId=? order by t.appId";
		return getJt().queryForList(sql, new Object[] { yhbh });
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Map<String, Object>> queryUsers(int first, int pageSize,
			PolicyDTO policyDTO) {
		// A row matches when its userId or its userName contains the given text; empty criteria
		// add no condition.
		StringBuffer querysql = new StringBuffer(
				"SELECT userId,userName FROM qx_users where");
		List<Object> params = new ArrayList<Object>();
		if (!StringUtil.empty(policyDTO.getUserId())) {
			querysql.append(" userId like ?");
			querysql.append(" or");
			params.add("%" + policyDTO.getUserId() + "%");
		}
		if (!StringUtil.empty(policyDTO.getUserName())) {
			querysql.append(" userName like ?");
			querysql.append(" or");
			params.add("%" + policyDTO.getUserName() + "%");
		}
		// As in queryUsersCount, the two-character cut removes the dangling "or" left by the last
		// appended condition.
		String sql = querysql.substring(0, querysql.length() - 2);
		// Paging uses the same literal LIMIT/OffSet suffix as queryUserByAppId.
		sql = sql + " LIMIT " + pageSize + " OffSet " + first;
		List<Map<String, Object>> list = getJt().queryForList(sql, params.toArray());
		return list;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Map<String, Object>> queryResByAppId(String appId) {
		// Returns only live leaf resources of the application; folders (isleaf 0) are left out.
		String sql = "SELECT * FROM qx_resources d where d.delFlag='1' and d.appId=? and d.isleaf='1'";
		// appId is parsed with Integer.valueOf, so a non-numeric string throws
		// NumberFormatException before any SQL runs.
		return getJt().queryForList(sql, new Object[] { Integer.valueOf(appId) });
	}

	@Override
	public int addResRootFold(Resource res) {
		String sql = "INSERT INTO qx_resources(name,dsc,appId,type,orderNum,isLeaf,level,pid,delFlag) VALUES(?,?,?,?,?,?,?,?,?)";
		// res gets max(id)+1 from countRes before the insert; the INSERT column list itself
		// carries no id.
		int id = countRes();
		res.setId(id);
		// A root folder is stored with type 1, isLeaf 0, level 1, pid 0 and delFlag 1, whatever
		// those fields hold on res.
		int i = getJt().update(
				sql,
				new Object[] { res.getName(), res.getDsc(), res.getAppId(),
						1, res.getOrderNum(), 0, 1, 0, 1 });
		return i;
	}

	@Override
	public int addResFold(Resource res) {
		String sql = "INSERT INTO qx_resources(name,dsc,appId,type,orderNum,isLeaf,level,pid,delFlag) VALUES(?,?,?,?,?,?,?,?,?)";
		// Same next-id step as addResRootFold.
		int id = countRes();
		res.setId(id);
		// Differs from a root folder only in taking pid from res; level is still 1.
		int i = getJt().update(
				sql,
				new Object[] { res.getName(), res.getDsc(), res.getAppId(),
						1, res.getOrderNum(), 0, 1,
						res.getPid(), 1 });
		return i;
	}

	@Override
	public int addRes(Resource res) {
		// Leaf resources also store url, target and resSN, which folder inserts omit.
		String sql = "INSERT INTO qx_resources(name,dsc,appId,type,orderNum,url,target,isLeaf,level,pid,delFlag,ressn) VALUES(?,?,?,?,?,?,?,?,?,?,?,?)";
		int id = countRes();
		res.setId(id);
		// isLeaf is forced to 1 and level to 2; type and delFlag come from res.
		int i = getJt().update(
				sql,
				new Object[] { res.getName(), res.getDsc(), res.getAppId(),
						res.getType(), res.getOrderNum(), res.getUrl(),
						res.getTarget(), 1, 2, res.getPid(), res.getDelFlag(),
						res.getResSN() });
		return i;
	}

	@Override
	public int updateRes(Resource res) {
		// Rewrites every editable column of a leaf, including pid, so it can also move the
		// resource to another folder.
		String sql = "Update qx_resources set pid=?,type=?,name=?,dsc=?,url=?,target=?,resSN=?,delFlag=?,orderNum=? where id = ?";
		int i = getJt().update(
				sql,
				new Object[] { res.getPid(), res.getType(), res.getName(),
						res.getDsc(), res.getUrl(), res.getTarget(),
						res.getResSN(), res.getDelFlag(), res.getOrderNum(), res.getId() });
		return i;
	}

	@Override
	public int updateResFold(Resource res) {
		// A folder update changes only its parent, position and texts; type, flags and level stay
		// as inserted.
		String sql = "Update qx_resources set pid=?,orderNum=?,name=?,dsc=? where id = ?";
		int i = getJt().update(
				sql,
				new Object[] { res.getPid(), res.getOrderNum(), res.getName(),
						res.getDsc(), res.getId() });
		return i;
	}

	@SuppressWarnings("unchecked")
	@Override
	public int deleteRes(String resId) {
		// Counts live children whose pid is this resource; any such child blocks the delete.
		String sql = "select count(id) from qx_resources p where p.delFlag='1' and p.pid=?";
		int i = getJt().queryForInt(sql, new Object[] { Integer.valueOf(resId) });
		// Returns 0 without touching any row when live children exist; callers can read 0 as
		// refused.
		if (i != 0)
			return 0;
		// Every privilege of this resource has its group and user links removed, then all of them
		// are deleted.
		List<Map<String,Object>> list = getJt().queryForList("select id from qx_privileges where resId=?", new Object[] {Integer.valueOf(resId) });
		// With no privileges on the resource the link cleanup is skipped and only the resource row
		// is deleted.
		if (list.size()!=0) {
			for (Map<String,Object> row : list) {
				String priId = row.get("id").toString();
				getJt().update("delete from QX_PRI_PRIGROUP  where priId = ?",
						new Object[] { Integer.valueOf(priId)});
				getJt().update("delete from QX_UserPrivilege where priId = ?",
						new Object[] { Integer.valueOf(priId) });
			}
			getJt().update("delete from qx_privileges where resId = ?",
					new Object[] { Integer.valueOf(resId)});
		}
		// Runs last, after dependent privilege rows are gone, so no privilege still points at the
		// removed resource.
		getJt().update("delete from qx_resources where id = ?",
				new Object[] { Integer.valueOf(resId) });
		// Returns 1 once the deletes are issued, not the number of rows removed.
		return 1;

	}

	@Override
	public int[] OpUserPrivilege(String userId, final List<String> qxbh_list) {
		// The userId argument is not bound; the user comes from each list entry instead.
		String sql = "INSERT INTO QX_UserPrivilege(userId, priId) VALUES(?,?)";
		BatchPreparedStatementSetter setter = new BatchPreparedStatementSetter() {
			public void setValues(PreparedStatement ps, int i) throws SQLException {
				String strTemp = qxbh_list.get(i);
				// Each entry has the form "userId;priId": "u01;17" inserts user "u01" with
				// privilege 17; an entry without ';' throws ArrayIndexOutOfBoundsException.
				String[] strArr = strTemp.split(";");
				ps.setString(1, strArr[0]);
				ps.setInt(2, Integer.valueOf(strArr[1]));
			}

			public int getBatchSize() {
				return qxbh_list.size();
			}
		};
		// Returns one update count per list entry, in list order.
		return getJt().batchUpdate(sql, setter);
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Map<String, Object>> queryPriByUserId(String userId, Integer appId) {
		// Joins the user's grant links to live privileges of one application and returns their
		// tree fields (id, name, pid, isleaf).
		String sql = "select p.id,p.name,p.pid,p.isleaf from qx_userprivilege u,qx_privileges p where u.priId=p.id and u.userId=? and appid=? and p.delFlag='1'";
		return getJt().queryForList(sql, new Object[] { userId, appId });
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Map<String, Object>> queryPriByAppId(String appId) {
		String sql = "select p.id,p.name,p.pid,p.isleaf from qx_privileges p where p.appid=? and p.delFlag='1'";
		return getJt().queryForList(sql, new Object[] { Integer.valueOf(appId) });
	}

	@Override
	public int addPriRootFold(Privilege pri) {
		// Next id comes from countPri and is stored on pri before the insert.
		String sql = "INSERT INTO qx_privileges(name,dsc,appId,resId,opId,isLeaf,level,pid,delFlag) VALUES(?,?,?,?,?,?,?,?,?)";
		int id = countPri();
		pri.setId(id);
		// A root privilege folder has no resource or operation (both 0), isLeaf 0, level 1 and pid
		// 0.
		int i = getJt().update(
				sql,
				new Object[] { pri.getName(), pri.getDsc(), pri.getAppId(), 0,
						0, 0, 1, 0, 1 });
		return i;
	}

	@Override
	public int addPriFold(Privilege pri) {
		String sql = "INSERT INTO qx_privileges(name,dsc,appId,resId,opId,isLeaf,level,pid,delFlag) VALUES(?,?,?,?,?,?,?,?,?)";
		int id = countPri();
		pri.setId(id);
		// A sub-folder is stored at level 2 under pri.getPid(), still with resId and opId 0.
		int i = getJt().update(
				sql,
				new Object[] { pri.getName(), pri.getDsc(), pri.getAppId(), 0,
						0, 0, 2, pri.getPid(), 1 });
		return i;
	}

	@Override
	public int addPri(Privilege pri) {
		String sql = "INSERT INTO qx_privileges(name,dsc,appId,resId,opId,isLeaf,level,pid,delFlag) VALUES(?,?,?,?,?,?,?,?,?)";
		int id = countPri();
		pri.setId(id);
		// A leaf privilege binds a resource and an operation, with isLeaf 1 and level 2.
		int i = getJt().update(
				sql,
				new Object[] { pri.getName(), pri.getDsc(), pri.getAppId(),
						pri.getResId(), pri.getOpId(), 1, 2, pri.getPid(), 1 });
		return i;
	}

	@Override
	public int updatePriFold(Privilege pri) {
		// Folders carry no resource or operation, so only name and description are updated.
		String sql = "Update qx_privileges set name=?,dsc=? where id = ?";
		int i = getJt().update(sql, new Object[] { pri.getName(), pri.getDsc(), pri.getId() });
		return i;
	}

	@Override
	public int updatePri(Privilege pri) {
		// The parent is not changed here; a leaf stays under the folder it was inserted into.
		String sql = "Update qx_privileges set name=?,dsc=?,resId=?,opId=? where id = ?";
		int i = getJt().update(sql, new Object[] { pri.getName(), pri.getDsc(), pri.getResId(), pri.getOpId(), pri.getId() });
		return i;
	}

	@SuppressWarnings("unchecked")
	@Override
	public int deletePri(String priId) {
		// Same guard as deleteRes: live child privileges make the method return 0 and delete
		// nothing.
		String sql = "select count(id) from qx_privileges p where p.delFlag='1' and p.pid=?";
		int i = getJt().queryForInt(sql, new Object[] { Integer.valueOf(priId) });
		if (i != 0)
			return 0;
		// Group links and user grants are removed before the privilege row so neither table keeps
		// its id.
		getJt().update("delete from QX_PRI_PRIGROUP  where priId = ?", new Object[] { Integer.valueOf(priId)});
		getJt().update("delete from QX_UserPrivilege where priId = ?", new Object[] { Integer.valueOf(priId) });
		getJt().update("delete from qx_privileges where id = ?", new Object[] { Integer.valueOf(priId) });
		return 1;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Map<String, Object>> queryPriByPriId(String priId) {
		String sql = "select id,name,dsc,resId,opId from qx_privileges p where p.delFlag='1' and p.id=?";
		return getJt().queryForList(sql, new Object[] { Integer.valueOf(priId) });
	}

	@Override
	public int addPriResRootFold(PrivilegeRestriction pr) {
		return 0;
	}

	@Override
	public int addPriResFold(PrivilegeRestriction pr) {
		return 0;
	}

	@Override
	public int addPriRes(PrivilegeRestriction pr) {
		// Restrictions are inserted with pid 0, type 1, isleaf 0, level 0 and delFlag 1; the
		// caller supplies name, text, privilege, inclusive type, both values and effect.
		String sql = "INSERT INTO QX_PRIVILEGERESTRICTION(name,pid,dsc,priid,type,inclusiveType,value1,value2,isleaf,level,effect,delFlag) VALUES(?,?,?,?,?,?,?,?,?,?,?,?)";
		int id = countPR();
		pr.setId(id);
		// pr receives max(id)+1 from countPR before the row is written.
		int i = getJt().update(
				sql,
				new Object[] { pr.getName(), 0, pr.getDsc(), pr.getPriId(),
						1, pr.getInclusiveType(), pr.getValue1(),
						pr.getValue2(), 0, 0, pr.getEffect(), 1 });
		return i;
	}

	@Override
	public int updatePriRes(PrivilegeRestriction pr) {
		// The owning privilege and inclusive type are not updatable here.
		String sql = "Update QX_PrivilegeRestriction set name=?,dsc=?,effect=?,value1=?,value2=? where id = ?";
		int i = getJt().update(
				sql,
				new Object[] { pr.getName(), pr.getDsc(), pr.getEffect(),
						pr.getValue1(), pr.getValue2(), pr.getId() });
		return i;
	}

	@Override
	public int deletePriRes(String priResId) {
		// Returns the number of rows removed: 1 for an existing id, 0 otherwise.
		int i = getJt().update("delete from QX_PrivilegeRestriction where id = ?",
				new Object[] { Integer.valueOf(priResId) });
		return i;
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Map<String, Object>> queryDicByType(String type) {
		String sql = "select * from QX_Dictionary d where d.delFlag='1' and d.type=?";
		return getJt().queryForList(sql, new Object[] { Integer.valueOf(type) });
	}

	@Override
	public Map<String, Object> queryDBPK() {
		// Reads one value from the PORTAL_ID sequence and returns it in a one-entry map under
		// NEXTVAL.
		return getJt().queryForMap("select PORTAL_ID.nextval NEXTVAL");
	}

	/**
	 * Spring's queryForInt turns a NULL max on an empty table into 0, so the first id is 1; with a
	 * max of 41 the result is 42.
	 */
	public int countPri() {
		String sql = "SELECT max(id) FROM qx_privileges";
		int i = getJt().queryForInt(sql);
		return i + 1;
	}

	public int countRes() {
		String sql = "SELECT max(id) FROM QX_RESOURCES ";
		int i = getJt().queryForInt(sql);
		return i + 1;
	}

	public int countPR() {
		String sql = "SELECT max(id) FROM QX_PRIVILEGERESTRICTION";
		int i = getJt().queryForInt(sql);
		return i + 1;
	}

	/**
	 * Same max(id)+1 rule as countPri, applied to QX_APPLICATIONS for addApp.
	 */
	public int countApp() {
		String sql = "SELECT max(id) FROM QX_APPLICATIONS";
		int i = getJt().queryForInt(sql);
		return i + 1;
	}

	@Override
	public List<Map<String, Object>> queryGroupByAppId(String appId) {// 查询所有权限组下的权限
		// Returns one row per live privilege in a live group of the application, aliasing ids and
		// names so privilege and group columns do not collide.
		String sql = "select  p.id as priid,p.name as priname,g.id as gid,g.name as gname from qx_privileges p,qx_pri_prigroup pg,qx_privilegegroup g where p.id=pg.priid and pg.groupid=g.id and p.delflag='1' and g.delflag='1' and p.appId=?";
		return getJt().queryForList(sql, new Object[] { appId });
	}

	// 查询单个权限下所有权限组下的权限
	@Override
	public List<Map<String, Object>> queryGroupByGId(String gId) {
		String sql = "select pg.priId from qx_pri_prigroup pg where pg.groupid=?";
		return getJt().queryForList(sql, new Object[] { gId });
	}

	@Override
	public int[] opGroupPri(final String gid, final List<String> pri_list) {
		// Adds one group link per privilege id; existing links are not checked first.
		String sql = "INSERT INTO qx_pri_prigroup(groupid, priid) VALUES(?,?)";
		BatchPreparedStatementSetter setter = new BatchPreparedStatementSetter() {
			public void setValues(PreparedStatement ps, int i) throws SQLException {
				String strTemp = pri_list.get(i);
				// gid is parsed again for every row; a non-numeric gid or entry throws
				// NumberFormatException while the batch is being filled.
				ps.setInt(1, Integer.valueOf(gid));
				ps.setInt(2, Integer.valueOf(strTemp));
			}

			public int getBatchSize() {
				return pri_list.size();
			}
		};
		return getJt().batchUpdate(sql, setter);
	}

	public int countGroup() {
		String sql = "SELECT max(id)" + "FROM qx_privilegegroup";
		int i = getJt().queryForInt(sql);
		return i + 1;
	}

	@Override
	public int addGroup(PrivilegeGroup group) {
		// Groups are created live (delFlag 1); the computed id is set on group before the insert.
		String sql = "INSERT INTO qx_privilegegroup(name,dsc,appid,delFlag) VALUES(?,?,?,?)";
		int id = countGroup();
		group.setId(id);
		int i = getJt().update(sql, new Object[] { group.getName(), group.getDsc(), group.getAppId(), 1 });
		return i;
	}

	// 根据系统Id查询组
	@Override
	public List<Map<String, Object>> queryGroupNameByAppId(String appId) {
		String sql = "select g.id,g.name from qx_privilegegroup g where g.appid=?";
		return getJt().queryForList(sql, new Object[] { Integer.valueOf(appId) });
	}

	@Override
	public int[] deldefPrid(final List<String> def_list) {
		// Removes the grant of each listed privilege from all users, not from one user.
		String sql_del = "delete from QX_USERPRIVILEGE  where priid = ?";
		BatchPreparedStatementSetter setter2 = new BatchPreparedStatementSetter() {
			public void setValues(PreparedStatement ps, int i) throws SQLException {
				String strTemp = def_list.get(i);
				ps.setInt(1, Integer.valueOf(strTemp));
			}

			public int getBatchSize() {
				return def_list.size();
			}
		};
		return getJt().batchUpdate(sql_del, setter2);
	}

	@Override
	public int updateGroup(PrivilegeGroup group) {
		String sql = "Update qx_privilegegroup set name=?,dsc=? where id = ?";
		int i = getJt().update(sql, new Object[] { group.getName(), group.getDsc(), group.getId() });
		return i;
	}

	@Override
	public int delGroup(String gid) {
		// Links go first so no qx_pri_prigroup row is left pointing at a removed group.
		getJt().update("delete from qx_pri_prigroup where groupid = ?",
				new Object[] { Integer.valueOf(gid) });
		getJt().update("delete from qx_privilegegroup where id = ?",
				new Object[] { Integer.valueOf(gid) });
		// Always returns 1 once both deletes run, even if the group did not exist.
		return 1;
	}

	@Override
	public List<Map<String, Object>> queryGroupById(String groupId) {
		String sql = "select pg.id,pg.name,pg.dsc from qx_privilegegroup pg where pg.id=?";
		return getJt().queryForList(sql, new Object[] { Integer.valueOf(groupId) });
	}

	@Override
	public List<Map<String, Object>> queryPriListByUserId(String userId, Integer appId) {
		String sql = "select p.id from qx_userprivilege u,qx_privileges p where u.priId=p.id and u.userId=? and appid=? and p.delFlag='1'";
		return getJt().queryForList(sql, new Object[] { userId, appId });
	}

	@Override
	public List<Map<String, Object>> queryPriListByGroupId(String gId, Integer appId) {
		// Returns privilege ids only when the group is live and belongs to the given application.
		String sql = "select pp.priid from QX_PRI_PRIGROUP pp,QX_PRIVILEGEGROUP g"
				+ " where pp.groupid=g.id and g.id=? and g.delFlag='1' and g.appid=?";
		return getJt().queryForList(sql, new Object[] { Integer.valueOf(gId), appId });
	}
	
	@Override
	public int[] opUserPriByGroup(final String userId, final List<String> prilist){
		// Grants every privilege in prilist to the one userId, unlike OpUserPrivilege, which reads
		// the user from each entry.
		String sql = "INSERT INTO QX_UserPrivilege(userId, priId) VALUES(?,?)";
		BatchPreparedStatementSetter setter = new BatchPreparedStatementSetter() {
			public void setValues(PreparedStatement ps, int i) throws SQLException {
				String strTemp = prilist.get(i);
				ps.setString(1, userId);
				ps.setInt(2, Integer.valueOf(strTemp));
			}

			public int getBatchSize() {
				return prilist.size();
			}
		};
		return getJt().batchUpdate(sql, setter);
	}

	@Override
	public List<Map<String, Object>> queryResById(String resId) {
		String sql = "select id,name,dsc,appId,url,target,isLeaf,pid,resSN,type,delFlag,orderNum from QX_RESOURCES  p where p.Id=?";
		return getJt().queryForList(sql, new Object[] { Integer.valueOf(resId) });
	}

	@SuppressWarnings("unchecked")
	@Override
	public List<Map<String, Object>> queryResListByAppId(String appId) {
		// Includes rows with appId 0 as well as the application's own, with no delFlag filter,
		// sorted by orderNum.
		String sql = "SELECT * FROM qx_resources d where d.appId=? or d.appId='0' order by orderNum";
		return getJt().queryForList(sql, new Object[] { Integer.valueOf(appId) });
	}

	@Override
	public List<Map<String, Object>> queryDicOPByType(String type) {// 查询资源类型对应的操作
		// Aliases code and value as id and text, so each row is a ready id/text pair.
		String sql = "select code as id,value as text from QX_Dictionary d where d.delFlag='1' and d.kind=?";
		return getJt().queryForList(sql,new Object[] { Integer.valueOf(type) });
	}

	@Override
	public List<Map<String, Object>> queryPriByUserId2(String userId, Integer appId) {
		// Same join as queryPriByUserId, restricted to leaf privileges and returning their
		// resource and operation ids.
		String sql = "select p.id,p.resid,p.opid from qx_userprivilege u,qx_privileges p where u.priId=p.id"
				+" and u.userId=? and appid=? and p.isLeaf='1' and p.delFlag='1'";
		return getJt().queryForList(sql, new Object[] { userId, appId });
	}

	@Override
	public List<Map<String, Object>> queryResOPByType(String by1) {// by1是判断该操作的修饰字
		// Returns the live dictionary entries whose by1 equals the argument.
		String sql = "SELECT id,code,value FROM QX_DICTIONARY where by1=? and delflag='1'";
		return getJt().queryForList(sql, new Object[] { by1 });
	}

	@Override
	public List<Map<String, Object>> queryResListByAppId2(String appId, int limit, int start) {
		// Returns all live leaf resources of the application in one list; limit and start are not
		// applied to the SQL.
		String sql = "SELECT * FROM qx_resources d where d.delFlag='1' and d.appId=? and d.isleaf='1'";
		return getJt().queryForList(sql, new Object[] { Integer.valueOf(appId) });
	}

	@Override
	public int queryRessCount(String appId) {
		// Counts the same rows that queryResListByAppId2 returns.
		String sql = "SELECT count(id)FROM qx_resources d where d.delFlag='1' and d.appId=? and d.isleaf='1'";
		int num = getJt().queryForInt(sql, new Object[] { Integer.valueOf(appId) });
		return num;
	}

	@Override
	public List<Map<String, Object>> queryOPIdByType(String type) {
		// Matches on the dictionary code column without a delFlag filter.
		String sql = "SELECT id,value FROM QX_DICTIONARY where code=?";
		return getJt().queryForList(sql, new Object[] { type });
	}

	@Override
	public List<Map<String, Object>> queryPriIdByResIdOpId(int resId, int opId) {
		// Returns every privilege bound to this resource/operation pair, whether or not it is
		// live.
		String sql = "SELECT id FROM QX_PRIVILEGES where resid=? and opid=?";
		return getJt().queryForList(sql, new Object[] { resId, opId });
	}

	@Override
	public int[] delUserPrivileges(final List<String> qxbh_list) {
		// Each entry is "userId;priId", the same format OpUserPrivilege inserts, so one list can
		// add and remove the same grants.
		String sql = "delete from QX_UserPrivilege where userId=? and priid=?";
		BatchPreparedStatementSetter setter = new BatchPreparedStatementSetter() {
			public void setValues(PreparedStatement ps, int i) throws SQLException {
				String strTemp = qxbh_list.get(i);
				String[] strArr = strTemp.split(";");
				ps.setString(1, strArr[0]);
				ps.setInt(2, Integer.valueOf(strArr[1]));
			}

			public int getBatchSize() {
				return qxbh_list.size();
			}
		};
		return getJt().batchUpdate(sql, setter);
	}

	@Override
	public int addApp(Application app) {
		String sql = "INSERT INTO qx_applications(name,url,dsc,delFlag) VALUES(?,?,?,?)";
		System.out.println("="+app.getUrl());
		// The id set on app is max(id)+1 from countApp, read before the row is inserted.
		int id = countApp();
		app.setId(id);
		int i = getJt().update(sql,
				new Object[] { app.getName(), app.getUrl(), app.getDsc(), 1 });
		return i;
	}

	@Override
	public int updateApp(Application app) {
		String sql = "Update qx_applications set name=?,url=?,dsc=? where id = ?";
		int i = getJt().update(sql,
				new Object[] { app.getName(), app.getUrl(), app.getDsc(), app.getId() });
		return i;
	}

	@Override
	public int deleteApp(String appId) {
		// Removes only the application row and returns the rows affected.
		int i = getJt().update("delete from QX_APPLICATIONS where id = ?",
				new Object[] { Integer.valueOf(appId) });
		return i;
	}

	@Override
	public List<Map<String, Object>> queryAppById(String appId) {
		// Empty list when the id does not exist or the application is not live.
		String sql = "select * from qx_applications a where a.id=? and a.delFlag='1'";
		return getJt().queryForList(sql, new Object[] { Integer.valueOf(appId) });
	}

	@Override
	public List<Map<String, Object>> queryApps() {
		String sql = "select * from qx_applications a where a.delFlag='1'";
		return getJt().queryForList(sql);
	}

	@Override
	public List<Map<String, Object>> queryAppsList() {
		// Lighter form of queryApps with only id, name and url.
		String sql = "select a.id,a.name,a.url from qx_applications a where a.delFlag='1'";
		return getJt().queryForList(sql);
	}

	@Override
	public List<Map<String, Object>> queryPrisByGId(String gId) {
		// Lists the live privileges linked to one group by id and name.
		String sql = "select  p.id,p.name from qx_privileges p,qx_pri_prigroup pg where p.id=pg.priid and pg.groupid=? and p.delflag='1'";
		return getJt().queryForList(sql, new Object[] { Integer.valueOf(gId) });
	}

	@Override
	public int[] opGroupPriDel(final String gid, final List<String> pri_list) {
		// Deletes one link per listed privilege, the reverse of opGroupPri for the same gid and
		// list.
		String sql = "delete from qx_pri_prigroup where groupid = ? and priid = ?";
		BatchPreparedStatementSetter setter = new BatchPreparedStatementSetter() {
			public void setValues(PreparedStatement ps, int i) throws SQLException {
				String strTemp = pri_list.get(i);
				ps.setInt(1, Integer.valueOf(gid));
				ps.setInt(2, Integer.valueOf(strTemp));
			}

			public int getBatchSize() {
				return pri_list.size();
			}
		};
		return getJt().batchUpdate(sql, setter);
	}

	@Override
	public List<Map<String, Object>> queryPRByResId(String resId) {
		// For every restriction of a privilege on this resource, adds the dictionary code of that
		// privilege's operation.
		String sql = "select d.code,pr.id, pr.name, pr.dsc, pr.priid, pr.INCLUSIVETYPE, pr.value1, pr.value2, pr.effect from qx_dictionary d,QX_PRIVILEGES ps,QX_PRIVILEGERESTRICTION pr where pr.priid"
				+ " in (select p.id from QX_PRIVILEGES p where p.resId=?) and pr.priid=ps.id and d.id=ps.opid";
		return getJt().queryForList(sql, new Object[] { Integer.valueOf(resId) });
	}

	@Override
	public List<Map<String, Object>> queryPriByRes(String resId) {
		String sql = "select * from QX_PRIVILEGES where resId=?";
		return getJt().queryForList(sql, new Object[] { Integer.valueOf(resId) });
	}

	@Override
	public List<Map<String, Object>> queryOPIdByResId(String resId) {
		// Operations for a resource are the dictionary entries whose by1 equals the resource's
		// type.
		String sql = "SELECT d.id,d.value FROM QX_RESOURCES r,qx_dictionary d where r.id=? and r.type=d.by1";
		return getJt().queryForList(sql, new Object[] { Integer.valueOf(resId) });
	}

	@Override
	public List<Map<String, Object>> queryOPNAMEByOPId(String opId) {
		String sql = "SELECT d.value FROM QX_DICTIONARY d where d.id=?";
		return getJt().queryForList(sql, new Object[] { Integer.valueOf(opId) });
	}

	@Override
	public List<Map<String, Object>> queryPriByUserIdAppId(String userId,
			Integer appId) {
		// Returns resSN/operation value pairs for every live privilege the user holds in the
		// application; note appId is bound before userId here.
		String sql = "select r.ressn, d.value from qx_userprivilege u join qx_privileges p on u.priId=p.id join qx_resources r on p.resid = r.id join qx_dictionary d on p.opid = d.id where p.appid = ? and u.userid = ? and p.delflag = '1';";
		return getJt().queryForList(sql, new Object[] { appId, userId });
	}

	@Override
	public PrivilegeRestriction[] queryRestrictionByPri(String priId) {
		String sql = "select * from QX_PRIVILEGERESTRICTION where priid=?";
		// BeanPropertyRowMapper fills PrivilegeRestriction properties from matching column names.
		List<PrivilegeRestriction> list = getJt().query(sql, new Object[] { Integer.valueOf(priId) },
				new BeanPropertyRowMapper<PrivilegeRestriction>(PrivilegeRestriction.class));
		return list.toArray(new PrivilegeRestriction[list.size()]);
	}

	@Override
	public void patchImportRes(final Resource[] resArr) {
		// The id column is left out; each Resource supplies all twelve bound values, including its
		// own pid, level and flags.
		String sql = "Insert into QX_RESOURCES (NAME,  DSC, RESSN, URL, TARGET, TYPE, ISLEAF, LEVEL, APPID,DELFLAG,ORDERNUM,PID) values (?,?,?,?,?,?,?,?,?,?,?,?);";

		BatchPreparedStatementSetter pss = new BatchPreparedStatementSetter() {
			public int getBatchSize() {
				return resArr.length;
			}

			public void setValues(PreparedStatement ps, int i) throws SQLException {
				// Any exception while setting one row is printed and fails the batch.
				try {
					ps.setString(1, resArr[i].getName());
					ps.setString(2, resArr[i].getDsc());
					ps.setString(3, resArr[i].getResSN());
					ps.setString(4, resArr[i].getUrl());
					ps.setString(5, resArr[i].getTarget());
					ps.setString(6, resArr[i].getType());
					ps.setInt(7, resArr[i].getIsLeaf());
					ps.setInt(8, resArr[i].getLevel());
					ps.setInt(9, resArr[i].getAppId());
					ps.setInt(10, resArr[i].getDelFlag());
					ps.setInt(11, resArr[i].getOrderNum());
					ps.setInt(12, resArr[i].getPid());
				} catch (Exception e) {
					e.printStackTrace();
					throw new SQLException(e);
				}
			}
		};
		// The per-row update counts returned by the batch are discarded.
		getJt().batchUpdate(sql, pss);
	}

	@Override
	public String queryPriIdByResIdOpValue(String resourceID, String operation) {
		// Resolves a resource serial number and an operation value to a privilege id.
		String sql = "SELECT p.id FROM QX_PRIVILEGES p where resid in (select id from QX_RESOURCES where ressn = ?) and p.opId in (select id from QX_DICTIONARY where value = ?)";
		// Spring's queryForInt requires exactly one row, so zero or several matching privileges
		// end in an exception rather than a result.
		return String.valueOf(getJt().queryForInt(sql, new Object[] { resourceID, operation }));
	}

	@Override
	public boolean checkUserPri(String userid, String privilegeID) {
		String sql = "SELECT count(*) FROM QX_USERPRIVILEGE where userid = ? and priid = ?";
		// Returns true only when the count is exactly 1; a count of 0 or of 2 both give false.
		if(getJt().queryForInt(sql, new Object[] { userid, privilegeID })==1)
			return true;
		return false;
	}

	@Override
	public List<Map<String, Object>> queryResByOption(String resSN, Integer appId) {
		// Filters by serial number and application with no delFlag check.
		String sql = "SELECT * FROM QX_RESOURCES r where r.resSN=? and r.appid=?";
		return getJt().queryForList(sql, new Object[] { resSN, appId });
	}

	@Override
	public int updatePirName(Integer priid, String name) {
		String sql = "Update qx_privileges set name=? where id = ?";
		int i = getJt().update(sql,
				new Object[] {name,priid});
		return i;
	}

	@Override
	public List<Map<String, Object>> queryPriNotInclude(Integer appId, Integer gid) {
		// Returns the application's live privileges that are not yet in group gid, e.g. for
		// offering privileges to add to it.
		String sql = "select p.id,p.name,p.pid,p.isleaf from qx_privileges p where p.appid=? and p.delFlag='1'"
        	+" and p.id not in(select priid as id from QX_PRI_PRIGROUP where groupid=?)";
        return getJt().queryForList(sql, new Object[]{appId,gid});
	}

	@Override
	public int deletePirFromGroup(Integer gid, Integer pid) {
		// Parameters are bound as pid then gid to match the priId, groupId order of the SQL.
		return getJt().update("delete from QX_PRI_PRIGROUP  where priId = ? and groupId=?",new Object[]{pid,gid});
	}
	
	@Override
	public List<Map<String, Object>> queryResByUserId(Integer appid, String userId) {
		// The live folders of the application are returned along with the user's permitted resources.
		String sql="select * from QX_Resources where id in(SELECT resId FROM QX_PRIVILEGES where appid=? and id in(select priId from QX_USERPRIVILEGE"
		+ " where UserId=?) and  type =? and delFlag=1 and opid in(select id from QX_DICTIONARY where code=?)) or (isleaf=0 and appid=? and delFlag=1) order by orderNum";
		// The five values fill appid, UserId, type, the dictionary code and the folders' appid, in that order.
		return getJt().queryForList(sql, new Object[]{appid,userId,"002_006","001_501",appid});
	}
	
	@Override
	public List<Map<String, Object>> queryAllResFolds(Integer appid) {
		// Returns id and name of every folder of the application, live or not.
		String sql="select r.id,r.name from QX_RESOURCES r where r.isLeaf=0 and r.appid=?";
		return getJt().queryForList(sql, new Object[]{appid});
	}
}
