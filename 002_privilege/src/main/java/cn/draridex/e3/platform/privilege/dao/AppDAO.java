/*
 * Looks up rows of an application's user table through the JDBC template qualified
 * appJdbcTemplate. The caller's table and column names are written into the SQL text, while the id
 * and password values are bound as parameters.
 */
package cn.draridex.e3.platform.privilege.dao;

import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Repository;

@Repository("AppDAO")
@SuppressWarnings("unchecked")
public class AppDAO{
	@Autowired @Qualifier("appJdbcTemplate")
	private JdbcTemplate appJdbcTemplate;
	Logger log = Logger.getLogger(AppDAO.class);
	public List queryUser(String table, String userIdField, String passwordField, String userId, String password){
		StringBuilder buf = new StringBuilder("select * from " + table + " where ");
		buf.append(userIdField).append("=?");
		buf.append(" and ");
		buf.append(passwordField).append("=?");
		String sql = buf.toString();
		log.info(sql);
		// Returns one map per matching row, keyed by column name, or an empty list when nothing
		// matches.
		List result = appJdbcTemplate.queryForList(sql, new Object[]{userId, password});
		return result;
	}
}
