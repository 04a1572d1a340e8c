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
	 * Each row gives table_alias and column; with no rows the result is just "select".
	 */
	private String parseSelect(List collection){
		String result = "select";
		Iterator it = collection.iterator();
		while(it.hasNext()){
			HashMap map = (HashMap)it.next();
			// Both keys must be present, or toString throws a NullPointerException.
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
	 * Emits alias.column pairs after "from", in the same form as the select list.
	 */
	private String parseFrom(List collection){
		String result = "from";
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
	 * Every key read here must exist in each row, or toString throws; the result stays "where"
	 * whatever the rows hold.
	 */
	private String parseWhere(List collection){
		String result = "where";
		Iterator it = collection.iterator();
		while(it.hasNext()){
			HashMap map = (HashMap)it.next();
			String type = map.get("type").toString();
			String op1_tableAlias = map.get("op1_table_alias").toString();
			String op1_column = map.get("op1_column").toString();
			String op1_value = map.get("op1_value").toString();
			String operator = map.get("operator").toString();
			String op2_tableAlias = map.get("op2_table_alias").toString();
			String op2_column = map.get("op2_column").toString();
			String op2_value = map.get("op2_value").toString();
			Object parent_where_id = map.get("parent_where_id");
			if("1".equals(type)){

			}
			else if("2".equals(type)){

			}
			else if("3".equals(type)){

			}
		}
		return result;
	}
	/**
	 * Returns the rows whose parent_where_id equals id; the column must map to an Integer and not
	 * be null.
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
	 * Empty input yields an empty string, so no bare "group by" is emitted.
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
	 * Pieces are appended with no separating spaces, and order by comes before group by.
	 */
	public String getSql(int privilegeId){
		List selectList = privilegeDAO.querySelect(privilegeId);
		List fromList = privilegeDAO.queryFrom(privilegeId);
		List wheretList = privilegeDAO.queryWhere(privilegeId);
		List orderbyList = privilegeDAO.queryOrderby(privilegeId);
		List groupbyList = privilegeDAO.queryGroupby(privilegeId);
		StringBuilder sql = new StringBuilder();
		sql.append(parseSelect(selectList));
		sql.append(parseFrom(fromList));
		sql.append(parseWhere(wheretList));
		sql.append(parseOrderby(orderbyList));
		sql.append(parseGroupby(groupbyList));
		return sql.toString();
	}
}
