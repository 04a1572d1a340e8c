/*
 * Reads privilege data through the template qualified privilegeEngineJdbcTemplate and returns each
 * result as a list of column-name maps. Two queries select the resources a user may reach in an
 * application: the leaves and the folders directly above them. Other queries load a single folder,
 * check for a user-privilege link, and fetch the select, from, where, group by and order by rows
 * that QueryMachine assembles into a statement. The last method runs any SQL text with bound
 * values.
 */
package cn.draridex.e3.platform.privilege.dao;

import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository("PrivilegeDAO")
@SuppressWarnings("unchecked")
public class PrivilegeDAO {
	@Autowired @Qualifier("privilegeEngineJdbcTemplate")
	private JdbcTemplate privilegeEngineJdbcTemplate;
	Logger log = Logger.getLogger(PrivilegeDAO.class);
	/**
	 * Joins each resource with its privilege and with the dictionary row of the privilege's opid,
	 * so each row holds the resource columns plus b.value. Only privileges whose QX_USERPRIVILEGE
	 * link matches userId and type are kept, for resources of appId or app '0' with delFlag 1,
	 * sorted by ordernum.
	 */
	public List queryResource(String appId, String type, String userId){
		StringBuilder business = new StringBuilder();
		business.append(" select a.*,b.value");
		business.append(" from QX_Resources a,QX_DICTIONARY b,QX_PRIVILEGES c").append(" ");
		business.append("where  c.id in(select priId from QX_USERPRIVILEGE where UserId=?");
		business.append(" and  type =?");
		business.append(") ");
		business.append("and a.id = c.resId and b.id=c.opid and a.appId in('0',?");
		business.append(") ");
		business.append(" and a.delFlag=1 order by  a.ordernum ");
		String sql = business.toString();
		log.info(sql);
		// Values are bound in placeholder order: userId and type inside the subquery, then appId
		// in the in-list.
		return privilegeEngineJdbcTemplate.queryForList(sql, new Object[]{userId, type, appId});
	}
	/**
	 * Selects the parents (a.pid) of the resources queryResource finds; each parent appears once
	 * because it is picked with id in, even when many leaves share it.
	 */
	public List queryResourceFold(String appId, String type, String userId){
		StringBuilder business = new StringBuilder();
		business.append(" select * from QX_Resources where id in( ");
		business.append(" select a.pid ");
		business.append(" from QX_Resources a,QX_DICTIONARY b,QX_PRIVILEGES c").append(" ");
		business.append("where  c.id in(select priId from QX_USERPRIVILEGE where UserId=?");
		business.append(" and  type =?");
		business.append(") ");
		business.append("and a.id = c.resId and b.id=c.opid and a.appId in('0',?");
		business.append(") and a.delFlag=1) ");
		business.append(" order by ordernum ");
		String sql = business.toString();
		log.info(sql);
		return privilegeEngineJdbcTemplate.queryForList(sql, new Object[]{userId, type, appId});
	}
	/**
	 * Loads the resource row with this id, which is used to climb from a folder to its parent; the
	 * list is empty when no row has that id.
	 */
	public List getFold(int id){
		StringBuilder buf = new StringBuilder("select * from QX_Resources where id='");
		buf.append(id).append("'");
		return privilegeEngineJdbcTemplate.queryForList(buf.toString());
	}
	/**
	 * Non-empty only if the user holds the privilege; userId is bound, while privilegeId is
	 * written into the text as an int.
	 */
	public List queryPrivilegeWithUser(int privilegeId, String userId){
		StringBuilder buf = new StringBuilder("SELECT * FROM QX_USERPRIVILEGE  where USERID =?");
		buf.append(" and PRIID=").append(privilegeId);
		String sql = buf.toString();
		log.info(sql);
		List result = privilegeEngineJdbcTemplate.queryForList(sql, new Object[]{userId});
		return result;
	}
	/**
	 * The subquery maps privilege_id to its query_id, and the outer query keeps the select rows of
	 * that query; QueryMachine reads table_alias and column from them.
	 */
	public List querySelect(int privilegeId){
		StringBuilder buf = new StringBuilder();
		buf.append("select * from privilege_select");
		buf.append(" where query_id=");
		buf.append("(select query_id from privilege_query where privilege_id='");
		buf.append(privilegeId).append("')");
		String sql = buf.toString();
		List result = privilegeEngineJdbcTemplate.queryForList(sql);
		return result;
	}
	/**
	 * Same lookup on privilege_where; QueryMachine reads id, parent_where_id, type, operator and
	 * the op1/op2 columns from these rows.
	 */
	public List queryWhere(int privilegeId){
		StringBuilder buf = new StringBuilder();
		buf.append("select * from privilege_where");
		buf.append(" where query_id=");
		buf.append("(select query_id from privilege_query where privilege_id='");
		buf.append(privilegeId).append("')");
		String sql = buf.toString();
		List result = privilegeEngineJdbcTemplate.queryForList(sql);
		
		return result;
	}
	public List queryFrom(int privilegeId){
		StringBuilder buf = new StringBuilder();
		buf.append("select * from privilege_from");
		buf.append(" where query_id=");
		buf.append("(select query_id from privilege_query where privilege_id='");
		buf.append(privilegeId).append("')");
		String sql = buf.toString();
		List result = privilegeEngineJdbcTemplate.queryForList(sql);
		
		return result;
	}
	public List queryOrderby(int privilegeId){
		StringBuilder buf = new StringBuilder();
		buf.append("select * from privilege_orderby");
		buf.append(" where query_id=");
		buf.append("(select query_id from privilege_query where privilege_id='");
		buf.append(privilegeId).append("')");
		String sql = buf.toString();
		List result = privilegeEngineJdbcTemplate.queryForList(sql);
	
		return result;
	}
	public List queryGroupby(int privilegeId){
		StringBuilder buf = new StringBuilder();
		buf.append("select * from privilege_groupby");
		buf.append(" where query_id=");
		buf.append("(select query_id from privilege_query where privilege_id='");
		buf.append(privilegeId).append("')");
		String sql = buf.toString();
		List result = privilegeEngineJdbcTemplate.queryForList(sql);
	
		return result;
	}
	/**
	 * 查询全部权限信息（对于同一业务内的所有权限，一个应用一次查询）
	 * @param appId
	 */
	public List queryPrivilege(int appId){
		// Returns every privilege of appId and of app 0, with its resource's name as description
		// and the resource's type; appId is written into the text as an int.
		StringBuilder buf = new StringBuilder();
		buf.append("SELECT b.*,a.name as description,a.type FROM QX_RESOURCES a,QX_PRIVILEGES b ");
		buf.append("where a.id = b.resId");
		buf.append(" and b.appid  in("+appId+",0)");
		String sql = buf.toString();
		List result = privilegeEngineJdbcTemplate.queryForList(sql);
		return result;
	}
	/**
	 * Runs the given SQL text with the values bound to its parameters, in order.
	 */
	public List query(String sql, Object... values){
		// PrivilegeEngine.query passes in the SQL built by QueryMachine together with the values
		// it collected; the result is empty when no row matches.
		List result = privilegeEngineJdbcTemplate.queryForList(sql, values);
		return result;
	}
	
}
