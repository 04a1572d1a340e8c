/*
 * Builds a SQL select statement for a privilege from rows kept in five tables, one per clause,
 * which it reads through PrivilegeDAO. Each clause has its own parse method that turns the rows
 * into text. getSql calls them in the fixed order select, from, where, group by, order by and
 * joins the results with spaces. The where rows form a tree through parent_where_id that is walked
 * recursively, and the values they compare against are collected into a list supplied by the
 * caller so they can be bound as parameters.
 */
package cn.draridex.e3.platform.privilege.engine;

import cn.draridex.e3.platform.privilege.dao.PrivilegeDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service("QueryMachine")
@SuppressWarnings("unchecked")
public class QueryMachine {
	@Autowired @Qualifier("PrivilegeDAO")
	private PrivilegeDAO privilegeDAO;
	
	/**
	 * Example: rows (t, id) and (u, name) give "select t.id, u.name", and no rows leave just
	 * "select"; alias and column values are copied into the text as stored.
	 */
	private String parseSelect(List collection){
		String result = "select";
		Iterator it = collection.iterator();
		while(it.hasNext()){
			HashMap map = (HashMap)it.next();
			String tableAlias = map.get("table_alias").toString();
			String column = map.get("column").toString();
			result += " " + tableAlias + "." + column;
			if(it.hasNext()){
				result += ",";
			}
		}
		return result;
	}
	/**
	 * Emits "table alias" pairs after "from": each row's column holds a table name.
	 */
	private String parseFrom(List collection){
		String result = "from";
		Iterator it = collection.iterator();
		while(it.hasNext()){
			HashMap map = (HashMap)it.next();
			String column = map.get("column").toString();
			String tableAlias = map.get("table_alias").toString();
			result += " " + column + " " + tableAlias;
			if(it.hasNext()){
				result += ",";
			}
		}
		return result;
	}
	/**
	 * Joins the top-level rows (parent_where_id 0) by "and"; with no rows there is no where clause.
	 * The values that the clause compares with are added to values, in the order of its parameters.
	 */
	private String parseWhere(List collection, List values){
		// Example: top rows a (type 2, t.x = 5) and b (type 3, operator or, children c and d) give
		// "where t.x = ? and (c or d)", with 5 added to values before any value from c or d.
		List top = getChildren(0, collection);
		if(top.size() == 0){
			return "";
		}
		return "where " + joinWhere(top, "and", collection, values);
	}
	/**
	 * Type 1 compares two columns (a join), type 2 compares a column with op2_value, type 3 encloses
	 * its children, joined by its operator, in brackets.
	 */
	private String joinWhere(List rows, String joinOperator, List collection, List values){
		// Rows are handled in list order and a type 3 row recurses before the next row is read, so
		// values are appended in the same order as the ? marks appear in the text.
		String result = "";
		Iterator it = rows.iterator();
		while(it.hasNext()){
			HashMap map = (HashMap)it.next();
			String type = map.get("type").toString();
			String operator = map.get("operator").toString();
			String op1 = map.get("op1_table_alias") + "." + map.get("op1_column");
			if("1".equals(type)){
				result += op1 + " " + operator + " " + map.get("op2_table_alias") + "." + map.get("op2_column");
			}
			else if("2".equals(type)){
				result += op1 + " " + operator + " ?";
				values.add(map.get("op2_value"));
			}
			else if("3".equals(type)){
				// The id column must come back as an Integer, or the cast throws
				// ClassCastException.
				int id = ((Integer)map.get("id")).intValue();
				result += "(" + joinWhere(getChildren(id, collection), operator, collection, values) + ")";
			}
			if(it.hasNext()){
				result += " " + joinOperator + " ";
			}
		}
		return result;
	}
	/**
	 * Scans the whole collection on every call, so each level of the where tree costs a full pass;
	 * parent_where_id must be an Integer, or the cast throws ClassCastException.
	 */
	private List getChildren(int id, List collection){
		List result = new ArrayList();
		for(int i=0;i<collection.size();i++){
			HashMap map = (HashMap)collection.get(i);
			int parent_where_id = ((Integer)map.get("parent_where_id")).intValue();
			if(id==parent_where_id){
				result.add(map);
			}
		}
		return result;
	}
	/**
	 * Unlike parseSelect and parseFrom, returns an empty string when there are no rows, so the
	 * clause is left out.
	 */
	private String parseGroupby(List collection){
		String result = "";
		if(collection.size()>0){
			result = "group by";
		}
		Iterator it = collection.iterator();
		while(it.hasNext()){
			HashMap map = (HashMap)it.next();
			String column = map.get("column").toString();
			String tableAlias = map.get("table_alias").toString();
			result += " " + tableAlias + "." + column;
			if(it.hasNext()){
				result += ",";
			}
		}
		return result;
	}
	private String parseOrderby(List collection){
		String result = "";
		if(collection.size()>0){
			result = "order by";
		}
		Iterator it = collection.iterator();
		while(it.hasNext()){
			HashMap map = (HashMap)it.next();
			String column = map.get("column").toString();
			String tableAlias = map.get("table_alias").toString();
			result += " " + tableAlias + "." + column;
			if(it.hasNext()){
				result += ",";
			}
		}
		return result;
	}
	
	
	/**
	 * Builds "select ... from ... [where ...] [group by ...] [order by ...]" for the privilege; the
	 * values of the where clause's parameters are added to values.
	 */
	public String getSql(int privilegeId, List values){
		// Each call makes five DAO reads, one per clause table, and caches nothing.
		List selectList = privilegeDAO.querySelect(privilegeId);
		List fromList = privilegeDAO.queryFrom(privilegeId);
		List whereList = privilegeDAO.queryWhere(privilegeId);
		List orderbyList = privilegeDAO.queryOrderby(privilegeId);
		List groupbyList = privilegeDAO.queryGroupby(privilegeId);
		StringBuilder sql = new StringBuilder();
		sql.append(parseSelect(selectList));
		sql.append(" ").append(parseFrom(fromList));
		// Group by is placed before order by, as SQL requires, even though the two lists are read
		// in the other order above.
		sql.append(" ").append(parseWhere(whereList, values));
		sql.append(" ").append(parseGroupby(groupbyList));
		sql.append(" ").append(parseOrderby(orderbyList));
		// trim removes the trailing spaces left when group by or order by is empty; an empty where
		// clause still leaves a double space in the middle.
		return sql.toString().trim();
	}
}
