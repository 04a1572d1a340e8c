/*
 * Implements the policy service on top of the injected IE3PolicyDao. It reads and writes
 * applications, resources, privileges, privilege groups and restrictions, and the links between
 * users, groups and privileges. Most write methods run in a REQUIRED transaction on the
 * policytxManager manager, make one DAO insert, update or delete, and turn a zero row count into a
 * failure message string for the web client. Tree methods load flat rows with id, pid and isleaf
 * columns, rebuild them recursively into PolicyTree or PolicyTreeNoCheck nodes and serialize them
 * with json-lib's JSONArray. Grant methods take semicolon-separated strings whose first field is a
 * user or group id.
 */
package cn.draridex.e3.policy.service.impl;

import cn.draridex.e3.platform.util.JsonUtil;
import cn.draridex.e3.policy.dao.IE3PolicyDao;
import cn.draridex.e3.policy.model.Application;
import cn.draridex.e3.policy.model.PolicyDTO;
import cn.draridex.e3.policy.model.PolicyTree;
import cn.draridex.e3.policy.model.PolicyTreeNoCheck;
import cn.draridex.e3.policy.model.Privilege;
import cn.draridex.e3.policy.model.PrivilegeGroup;
import cn.draridex.e3.policy.model.PrivilegeRestriction;
import cn.draridex.e3.policy.model.Resource;
import cn.draridex.e3.policy.service.IE3PolicyService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;

import org.springframework.transaction.annotation.Propagation;
import org.springframework.transaction.annotation.Transactional;

public class E3PolicyServiceImpl implements IE3PolicyService{
	
	/**
	 * The only state the service holds. It is set through setPolicyDao, and every method except
	 * the fixed user listing dereferences it, so it must be injected before any call.
	 */
	private IE3PolicyDao policyDao;

	public IE3PolicyDao getPolicyDao() {
		return policyDao;
	}

	public void setPolicyDao(IE3PolicyDao policyDao) {
		this.policyDao = policyDao;
	}

	@Override
	public String queryAllUsers(HttpServletRequest req) {
		// Returns a fixed JSON-like literal of account/name pairs with a hard-coded totalCount.
		// The request is not read and no DAO is queried.
		return "{'totalCount':27,'result':[{'YHZH':'managertest2','YHMC':'测试管理员'},{'YHZH':'zhangsan','YHMC':'张三'},{'YHZH':'agentAdmin','YHMC':'AI管理员'},{'YHZH':'lubian','YHMC':'路边'},{'YHZH':'anonymous','YHMC':'小明'},{'YHZH':'adminuser','YHMC':'管理用户'},{'YHZH':'demo','YHMC':'演示帐号'},{'YHZH':'amldapuser','YHMC':'小李'},{'YHZH':'frank','YHMC':'frank'},{'YHZH':'dave','YHMC':'大卫'},{'YHZH':'amService-URLAccessAgent','YHMC':'URL管理员'},{'YHZH':'amAdmin','YHMC':'AM管理员'},{'YHZH':'admintest2','YHMC':'测试管理员2'},{'YHZH':'st001','YHMC':'学习帐号2'},{'YHZH':'bob','YHMC':'BOB'},{'YHZH':'admintest1','YHMC':'测试管理员3'},{'YHZH':'andy','YHMC':'安迪'},{'YHZH':'managertest3','YHMC':'管理员测试4'},{'YHZH':'admintest3','YHMC':'测试管理4'},{'YHZH':'dsameuser','YHMC':'菜单管理'},{'YHZH':'st002','YHMC':'学习帐号3'},{'YHZH':'default','YHMC':'默认帐号'},{'YHZH':'chris','YHMC':'查理'},{'YHZH':'manageruser','YHMC':'大本营'},{'YHZH':'gina','YHMC':'勤苦'},{'YHZH':'managertest1','苏珊':'张三'},{'YHZH':'ellen','YHMC':'爱伦'}]}";
	}

	@Override
	public Map<String, String> queryUserPrivileges(String userId, Integer appId) {
		// Each row is expected to carry a ressn key and a value column. The result maps ressn to
		// the value's string form.
		List<Map<String, Object>> list = this.policyDao.queryPriByUserIdAppId(userId, appId);
		Map<String,String> priMap = new HashMap<String, String>();
		String key,value;
		for(Map<String,Object> map:list){
			key = (String) map.get("ressn");
			// String.valueOf turns a null value into the text "null" rather than a null map entry.
			// A later row with the same ressn overwrites an earlier one.
			value = String.valueOf(map.get("value"));
			priMap.put(key, value);
		}
		return priMap;
	}

	@Override
	public Map<String, PrivilegeRestriction[]> queryUserRestriction(Map<String,String> privilegeMap, Integer appid) {
		Set<String> keySet = privilegeMap.keySet();
		Map<String,PrivilegeRestriction[]> restrictionMap = new HashMap<String,PrivilegeRestriction[]>();
		// Makes one DAO round trip per privilege key, so the cost grows with the size of the map.
		// An empty map gives an empty result without any query.
		for(String key : keySet){
			PrivilegeRestriction[] restrictionArr = this.policyDao.queryRestrictionByPri(key);
			restrictionMap.put(key, restrictionArr);
		}
		return restrictionMap;
	}

	@Override
	public boolean resImportByTxt(String txt) {
		boolean isSuccess = false;
		// Splits on LF or CRLF line endings. Each line becomes one Resource, in the same order.
		String[] table = txt.split("\r?\n");
		Resource[] resArr = new Resource[table.length];
		for(int i=0;i<table.length;i++){
			//数据行
			String[] grid = table[i].split(",");
			for(int j=0;j<grid.length;j++){
				// Strips every single quote from every field. For example,
				// 'Home','Main','R01','/home','_self','menu','1','2' gives name Home, dsc Main,
				// resSN R01, url /home, target _self, type menu, isLeaf 1 and level 2.
				grid[j] = grid[j].replace("'", "");
			}
			Resource res = new Resource();
			//将表格转换成资源
			res.setName(grid[0]);
			res.setDsc(grid[1]);
			res.setResSN(grid[2]);
			res.setUrl(grid[3]);
			res.setTarget(grid[4]);
			// The application id, parent id 13, delete flag and order number are fixed for every
			// imported row, whatever the text holds.
			res.setAppId(1);
			res.setDelFlag(0);
			res.setOrderNum(0);
			res.setPid(13);
			res.setType(grid[5]);
			try{
				res.setIsLeaf(Integer.parseInt(grid[6]));
				res.setLevel(Integer.parseInt(grid[7]));
			}catch(NumberFormatException nfe){
				nfe.printStackTrace();
				return isSuccess;
			}
			resArr[i] = res;
		}
		// All rows go to the DAO in one batch call, only after every line has parsed.
		policyDao.patchImportRes(resArr);
		isSuccess = true;
		return isSuccess;
	}

	@Override
	public String queryAllUsersbyUserId(int first, int pageSize, String yhbh, PolicyDTO policyDTO) {
		Integer id;
		// Finds the applications linked to user yhbh and collects every user of each one. Users
		// shared between applications appear once per application.
		List<Map<String, Object>> list = policyDao.queryAppidByUserId(yhbh);
		List<Map<String, Object>> users = new ArrayList<Map<String, Object>>();
		for(int i=0;i<list.size();i++){
			Map<String, Object> m = list.get(i);
			id=(Integer)m.get("appId");
			// Writes each appId into the caller's policyDTO, so after the call the DTO holds the
			// last application's id.
			policyDTO.setAppId(id);
			// Loads all users of the application with offset 0 and no practical limit. Paging
			// happens in memory below.
			users.addAll(policyDao.queryUserByAppId(0, Integer.MAX_VALUE, policyDTO));
		 }
		// Pages the merged list. With 25 users, first 20 and pageSize 10, end is 25 and the page
		// is items 20 to 24. With first 30, end stays 25 and Math.min(first, end) gives an empty
		// subList instead of an exception. totalCount is the merged size.
		int end = Math.min(first + pageSize, users.size());
		return JsonUtil.formatPortletToJson(users.size(),users.subList(Math.min(first, end), end));
	}

	@Override
	public String queryAllUsers(int first, int pageSize, PolicyDTO policyDTO) {
		// Here paging is done by the DAO. The total comes from a separate count query with the
		// same filter.
		List<Map<String,Object>> list = this.policyDao.queryUsers(first, pageSize, policyDTO);
		// 查询总数
		int recordCount = this.queryUsersCount(policyDTO);
		return JsonUtil.formatPortletToJson(recordCount,list);
	}

	@Override
	public int queryUsersCount(PolicyDTO policyDTO) {
		return policyDao.queryUsersCount(policyDTO);
	}
	/**
	 * Recursively collects the children of fatherTree from the flat row list. Each call scans
	 * every row, so building the tree is quadratic in the row count. Rows with isleaf 0 become
	 * checkable folders and recurse; other rows become leaves. The rootTreeList argument is not
	 * read.
	 */
	public List<PolicyTree> makeFold(List<PolicyTree> rootTreeList,
			Map<String, Object> fatherTree, List<Map<String, Object>> policy) {
		List<PolicyTree> treesList = new ArrayList<PolicyTree>();
		for(int i=0;i<policy.size();i++){
			Map<String, Object> m = policy.get(i);
			String str = ((Integer)m.get("pid")).toString();
			String isLeaf = ((Integer)m.get("isleaf")).toString();
			// Parent and child are matched by their string forms, so fatherTree's id may be any
			// type whose toString equals the Integer pid. A pid chain that loops back on itself
			// recurses without end.
			if(str.equals(fatherTree.get("id").toString())){
				if(isLeaf.equals("0")){
				 PolicyTree tree1 = new PolicyTree();
				 tree1.setText((String)m.get("name"));
				 tree1.setIds((Integer)m.get("id"));
				 tree1.setCls("folder");
				 tree1.setLeaf(false);
				 tree1.setChecked(false);
				 treesList.add(tree1);
				 tree1.setChildren(
				 makeFold(treesList, m, policy));
			    }else{
			    	treesList.add(makeLeaf(m));
			    }
			}
		}
		return treesList;
	}
	/**
	 * Builds an unchecked, checkable leaf node from a row's name and id.
	 */
	public PolicyTree makeLeaf(Map<String, Object> leaf) {
		PolicyTree menu = new PolicyTree();
		menu.setChecked(false);
		menu.setText((String) leaf.get("name"));
		menu.setIds((Integer) leaf.get("id"));
		menu.setCls("file");
		menu.setLeaf(true);
		return menu;
	}
	/**
	 * Same recursive build as makeFold, but produces PolicyTreeNoCheck nodes with no checked
	 * state. It is shared by the privilege, resource and business trees.
	 */
	public List<PolicyTreeNoCheck> makeFold2(List<PolicyTreeNoCheck> rootTreeList,
			Map<String, Object> fatherTree, List<Map<String, Object>> policy) {
		List<PolicyTreeNoCheck> treesList = new ArrayList<PolicyTreeNoCheck>();
		for(int i=0;i<policy.size();i++){
			Map<String, Object> m = policy.get(i);
			String str = ((Integer)m.get("pid")).toString();
			String isLeaf = ((Integer)m.get("isleaf")).toString();
			if(str.equals(fatherTree.get("id").toString())){
				if(isLeaf.equals("0")){
				 PolicyTreeNoCheck tree1 = new PolicyTreeNoCheck();
				 tree1.setText((String)m.get("name"));
				 tree1.setIds((Integer)m.get("id"));
				 tree1.setCls("folder");
				 tree1.setLeaf(false);
				 treesList.add(tree1);
				 tree1.setChildren(
				 makeFold2(treesList, m, policy));
			    }else{
			    	treesList.add(makeLeaf2(m));
			    }
			}
		}
		return treesList;
	}
	public PolicyTreeNoCheck makeLeaf2(Map<String, Object> leaf) {
		PolicyTreeNoCheck menu = new PolicyTreeNoCheck();
		menu.setText((String) leaf.get("name"));
		menu.setIds((Integer) leaf.get("id"));
		menu.setCls("file");
		menu.setLeaf(true);
		return menu;
	}
	/**
	 * Builds one level only. Each row whose gid equals the group's id becomes a leaf, and nothing
	 * recurses.
	 */
	public List<PolicyTreeNoCheck> makeFold3(List<PolicyTreeNoCheck> rootTreeList,
			Map<String, Object> fatherTree, List<Map<String, Object>> group) {
		List<PolicyTreeNoCheck> treesList = new ArrayList<PolicyTreeNoCheck>();
		for(int i=0;i<group.size();i++){
			Map<String, Object> m = group.get(i);
			String str = ((Integer)m.get("gid")).toString();
			if(str.equals(fatherTree.get("id").toString())){
				treesList.add(makeLeaf3(m));
			}
		}
		return treesList;
	}
	/**
	 * Group member rows are read through priname and priid rather than name and id.
	 */
	public PolicyTreeNoCheck makeLeaf3(Map<String, Object> leaf) {
		PolicyTreeNoCheck menu = new PolicyTreeNoCheck();
		menu.setText((String) leaf.get("priname"));
		menu.setIds((Integer) leaf.get("priid"));
		menu.setCls("file");
		menu.setLeaf(true);
		return menu;
	}
	@Override
	public String createPriTree(String appId) {
		// Roots are the rows with pid 0. Their subtrees are built by makeFold2 over the same list,
		// so the DAO must return the whole hierarchy in one list.
		List<Map<String, Object>> policy =  policyDao.queryPriByAppId(appId);
		List<PolicyTreeNoCheck> treeList = new ArrayList<PolicyTreeNoCheck>();
		String returnStr="";
		for(int i=0;i<policy.size();i++){
			Map<String, Object> m = policy.get(i);
			String str = ((Integer)m.get("pid")).toString();
			if(str.equals("0")){
			 PolicyTreeNoCheck tree1 = new PolicyTreeNoCheck();
			 tree1.setText((String)m.get("name"));
			 tree1.setIds((Integer)m.get("id"));
			 tree1.setCls("folder");
			 tree1.setLeaf(false);
			 treeList.add(tree1);
			 tree1.setChildren(
			 makeFold2(treeList, m, policy));
			}
		}
		JSONArray jsonArray = JSONArray.fromObject(treeList);
		 try {
			 returnStr = jsonArray.toString();
		 }catch(Exception e){
		    // If JSON serialization throws, the method returns the literal ss instead of JSON. The
		    // other tree builders below use the same fallback.
		    returnStr = "ss";
		 }
		return returnStr;
	}
	@Override
	public String createResTree(String appId) {
		// Same construction as createPriTree, applied to the application's resource rows.
		List<Map<String, Object>> policy =  policyDao.queryResListByAppId(appId);
		List<PolicyTreeNoCheck> treeList = new ArrayList<PolicyTreeNoCheck>();
		String returnStr="";
		for(int i=0;i<policy.size();i++){
			Map<String, Object> m = policy.get(i);
			String str = ((Integer)m.get("pid")).toString();
			if(str.equals("0")){
			 PolicyTreeNoCheck tree1 = new PolicyTreeNoCheck();
			 tree1.setText((String)m.get("name"));
			 tree1.setIds((Integer)m.get("id"));
			 tree1.setCls("folder");
			 tree1.setLeaf(false);
			 treeList.add(tree1);
			 tree1.setChildren(
			 makeFold2(treeList, m, policy));
			}
		}
		 JSONArray jsonArray = JSONArray.fromObject(treeList);
		 try {
			 returnStr = jsonArray.toString();
		 }catch(Exception e){
		    returnStr = "ss";
		 }
		return returnStr;
	}
	@Override
	public String queryResNameList(String appId) {
		// The count argument is fixed at 1, not the list size. The sibling queries that pass 1
		// behave the same way.
		return JsonUtil.formatPortletToJson(1,policyDao.queryResByAppId(appId));
	}

	@Override
	public String queryDicNameList(String type) {
	    return JsonUtil.formatPortletToJson(1,policyDao.queryDicByType(type));
	}
	@Override
	@Transactional(value="policytxManager",readOnly=false,propagation=Propagation.REQUIRED)
	public String addPri(Privilege pri) {
		int i=policyDao.addPri(pri);
		if(i==0){
			  // The insert and failure replies are JavaScript-style object literals with unquoted
			  // keys and single-quoted strings, not strict JSON.
			  return "{failure:true,msg:'添加权限失败!'}";
		  }
	    return "{success:true,msg:'添加权限成功!'}";
	}

	@Override
	@Transactional(value="policytxManager",readOnly=false,propagation=Propagation.REQUIRED)
	public String addPriRoot(Privilege pri) {
		// Differs from addPri and addPriFold only in the DAO insert it calls.
		int i=policyDao.addPriRootFold(pri);
		if(i==0){
			  return "{failure:true,msg:'添加根目录失败!'}";
		  }
	    return "{success:true,msg:'添加根目录成功!'}";
	}

	@Override
	@Transactional(value="policytxManager",readOnly=false,propagation=Propagation.REQUIRED)
	public String addPriFold(Privilege pri) {
		int i=policyDao.addPriFold(pri);
		if(i==0){
			  return "{failure:true,msg:'添加目录失败!'}";
		  }
	    return "{success:true,msg:'添加目录成功!'}";
	}
	@Override
	public String createGroupTree(String appId) {
		// groups holds group-to-privilege rows, which makeFold3 matches by gid. groupName holds
		// the group rows themselves, which become the folders.
		List<Map<String, Object>> groups =  policyDao.queryGroupByAppId(appId);
        List<Map<String, Object>> groupName =  policyDao.queryGroupNameByAppId(appId);
		List<PolicyTreeNoCheck> treeList = new ArrayList<PolicyTreeNoCheck>();
		String returnStr="";
		int tempgroup1 = 0;int tempgroup2 = 0;
		int time = 0;
		for(int i=0;i<groupName.size();i++){
			Map<String, Object> m = groupName.get(i);
			// The first row always opens a folder. After that, a row is skipped only when its id
			// equals the id of the row just before it, so only runs of adjacent duplicates
			// collapse. For example, ids 4,4,7,4 give folders 4, 7 and 4.
			if(time==0){
				tempgroup1 = (Integer) m.get("id");
				 PolicyTreeNoCheck tree1 = new PolicyTreeNoCheck();
				 tree1.setText((String)m.get("name"));
				 tree1.setIds((Integer)m.get("id"));
				 tree1.setCls("folder");
				 tree1.setLeaf(false);
				 treeList.add(tree1);
				 tree1.setChildren(makeFold3(treeList, m, groups));
				 time = 1;
			}else{
				tempgroup2 = (Integer) m.get("id");
				if(tempgroup1!=tempgroup2){
					 PolicyTreeNoCheck tree1 = new PolicyTreeNoCheck();
					 tree1.setText((String)m.get("name"));
					 tree1.setIds((Integer)m.get("id"));
					 tree1.setCls("folder");
					 tree1.setLeaf(false);
					 treeList.add(tree1);
					 tree1.setChildren(makeFold3(treeList, m, groups));
					 tempgroup1 = tempgroup2;
				}
			}
		}
		JSONArray jsonArray = JSONArray.fromObject(treeList);
		 try {
			 returnStr = jsonArray.toString();
		 }catch(Exception e){
		    returnStr = "ss";
		 }
		return returnStr;
	}
	
	/**
	 * Like makeFold, but each leaf is pre-checked when its id appears in rightList. rightList is
	 * passed down unchanged through the recursion.
	 */
	public List<PolicyTree> makeFold4(List<PolicyTree> rootTreeList,
			Map<String, Object> fatherTree, List<Map<String, Object>> policy, List<String> rightList) {
		List<PolicyTree> treesList = new ArrayList<PolicyTree>();
		for(int i=0;i<policy.size();i++){
			Map<String, Object> m = policy.get(i);
			String str = ((Integer)m.get("pid")).toString();
			String isLeaf = ((Integer)m.get("isleaf")).toString();
			if(str.equals(fatherTree.get("id").toString())){
				if(isLeaf.equals("0")){
				 PolicyTree tree1 = new PolicyTree();
				 tree1.setText((String)m.get("name"));
				 tree1.setIds((Integer)m.get("id"));
				 tree1.setCls("folder");
				 tree1.setLeaf(false);
				 tree1.setChecked(false);
				 treesList.add(tree1);
				 tree1.setChildren(
				 makeFold4(treesList, m, policy, rightList));
			    }else{
			    	treesList.add(makeLeaf4(m, rightList));
			    }
			}
		}
		return treesList;
	}

	public PolicyTree makeLeaf4(Map<String, Object> leaf, List<String> rightList) {
		PolicyTree menu = new PolicyTree();
		menu.setChecked(false);
		Integer id = (Integer) leaf.get("id");
        // The comparison is by string, so rightList must hold decimal id text such as "12", not
        // Integers.
        if(rightList.contains(id.toString())){
        	menu.setChecked(true);
        }
		menu.setText((String) leaf.get("name"));
		menu.setIds((Integer) leaf.get("id"));
		menu.setCls("file");
		menu.setLeaf(true);
		return menu;
	}
	
	@Override
	public String createOPGroupTree(String appId, String gId) {
		 List<Map<String, Object>> policy =  policyDao.queryPriByAppId(appId);
		 // Loads the privilege ids already in group gId, so the tree can show them as checked.
		 List<Map<String, Object>> group = policyDao.queryGroupByGId(gId);
		 List<String> leaf = new ArrayList<String>();
         String resultStr = "";
         for(Iterator<Map<String,Object>> i=group.iterator();i.hasNext();){
        	 // Takes the value from the row's toString form, which for a single-column row map is
        	 // {col=value}. Text after the first '=' up to the closing brace is kept, so {col=12}
        	 // yields 12. A row with more than one column would yield a mangled value.
        	 resultStr = i.next().toString().trim();
        	 resultStr = resultStr.substring(resultStr.indexOf("=")+1,resultStr.length()-1);
             leaf.add(resultStr);
         }
		 List<PolicyTree> treeList = new ArrayList<PolicyTree>();
		 String returnStr="";
		 for(int i=0;i<policy.size();i++){
			 Map<String, Object> m = policy.get(i);
			 String str = ((Integer)m.get("pid")).toString();
			 if(str.equals("0")){
				 PolicyTree tree1 = new PolicyTree();
				 tree1.setText((String)m.get("name"));
				 tree1.setIds((Integer)m.get("id"));
				 tree1.setCls("folder");
				 tree1.setLeaf(false);
				 treeList.add(tree1);
				 // Folders are built unchecked. Only leaves get checked state from the group's
				 // current privileges.
				 tree1.setChildren(makeFold4(treeList, m, policy, leaf));
			 }
	    }
		JSONArray jsonArray = JSONArray.fromObject(treeList);
		 try {
			 returnStr = jsonArray.toString();
		 }catch(Exception e){
		    returnStr = "ss";
		 }
		return returnStr;
	}

	@Override
	@Transactional(value="policytxManager",readOnly=false,propagation=Propagation.REQUIRED)
	public String opGroupRight(String pri_list_str) {
		// Expects gId;priId;priId... and treats the list after the group id as the group's
		// complete new privilege set. An input of just the group id has no privilege ids, so every
		// current privilege is deleted.
		String[] qxzbh_qxbhArrTemp = pri_list_str.split(";");  
		String gId = qxzbh_qxbhArrTemp[0];
		List<Map<String, Object>> pre_rights_list =  policyDao.queryGroupByGId(gId);
		List<String> leaf = new ArrayList<String>();
        String resultStr = "";
        for(Iterator<Map<String,Object>> i=pre_rights_list.iterator();i.hasNext();){
       	 resultStr = i.next().toString().trim();
       	 resultStr = resultStr.substring(resultStr.indexOf("=")+1,resultStr.length()-1);
            leaf.add(resultStr);
        }
        // Collects current privileges that are missing from the submitted list; these get removed.
        // With current 3,5 and input 7;5;8;8, privilege 3 is removed.
        List<String> def_rights_list = new ArrayList<String>();
        for(int i=0;i<leaf.size();i++){
        	 String temp = leaf.get(i);
        	 boolean flag = false;
        	 for(int j=0;j<qxzbh_qxbhArrTemp.length-1;j++){
        		 if(temp.equals(qxzbh_qxbhArrTemp[j+1]))
        		 {
        			 flag = true; break;
        		 }
        	 }
        	 if(!flag){
        		 def_rights_list.add(temp);
        	 }
        }
		// Collects submitted ids that the group lacks, each once. In the example above only 8 is
		// added, and 5 is left alone.
		List<String> qxzbh_qxbhList = new ArrayList<String>();
		for (int i=0;i<qxzbh_qxbhArrTemp.length-1;i++)  
        {  
			if(!leaf.contains(qxzbh_qxbhArrTemp[i+1]) && !qxzbh_qxbhList.contains(qxzbh_qxbhArrTemp[i+1]))
				qxzbh_qxbhList.add(qxzbh_qxbhArrTemp[i+1]);
        } 
		// The delete and the insert run in the same transaction, so an exception in either rolls
		// back both.
		policyDao.opGroupPriDel(gId, def_rights_list);
		policyDao.opGroupPri(gId, qxzbh_qxbhList);
		return "授权成功!";
	}

	@Override
	@Transactional(value="policytxManager",readOnly=false,propagation=Propagation.REQUIRED)
	public String addGroup(PrivilegeGroup pg) {
		int i=policyDao.addGroup(pg);
		if(i==0){
			  return "{failure:true,msg:'添加权限组失败!'}";
		  }
	   return "{success:true,msg:'添加权限组成功!'}";
	}

	@Override
	@Transactional(value="policytxManager",readOnly=false,propagation=Propagation.REQUIRED)
	public String delGroup(String id) {
		// Returns bare success or failure words rather than a message object. The client tells
		// them apart by the text.
		int i = policyDao.delGroup(id);
		if(i==0){
			 return "failure";
		}
		return "success";
	}

	@Override
	@Transactional(value="policytxManager",readOnly=false,propagation=Propagation.REQUIRED)
	public String updateGroup(PrivilegeGroup pg) {
		int i=policyDao.updateGroup(pg);
		if(i==0){
			  return "{failure:true,msg:'修改权限组失败!'}";
		}
	    return "{success:true,msg:'修改权限组成功!'}";
	}

	@Override
	public String queryGroup(String id) {
		return JsonUtil.formatPortletToJson(1,policyDao.queryGroupById(id));
	}

	@Override
	public String createPriTreeByAppIdUserId(String appId, String userId) {
		List<Map<String, Object>> policy =  policyDao.queryPriByAppId(appId);
		// Integer.valueOf throws NumberFormatException for a non-numeric appId before the tree is
		// built.
		List<Map<String, Object>> group = policyDao.queryPriListByUserId(userId, Integer.valueOf(appId));
		List<String> leaf = new ArrayList<String>();
        String resultStr = "";
        for(Iterator<Map<String,Object>> i=group.iterator();i.hasNext();){
       	 resultStr = i.next().toString().trim();
       	 resultStr = resultStr.substring(resultStr.indexOf("=")+1,resultStr.length()-1);
            leaf.add(resultStr);
        }
		 List<PolicyTree> treeList = new ArrayList<PolicyTree>();
		 String returnStr="";
		 for(int i=0;i<policy.size();i++){
			 Map<String, Object> m = policy.get(i);
			 String str = ((Integer)m.get("pid")).toString();
			 if(str.equals("0")){
				 PolicyTree tree1 = new PolicyTree();
				 tree1.setText((String)m.get("name"));
				 tree1.setIds((Integer)m.get("id"));
				 tree1.setCls("folder");
				 tree1.setLeaf(false);
				 treeList.add(tree1);
				 // Reuses makeFold4, so leaves the user already holds come back checked.
				 tree1.setChildren(makeFold4(treeList, m, policy, leaf));
			 }
	    }
		JSONArray jsonArray = JSONArray.fromObject(treeList);
		 try {
			 returnStr = jsonArray.toString();
		 }catch(Exception e){
			 returnStr = "ss";
		 }
		return returnStr;
	}

	@Override
	@Transactional(value="policytxManager",readOnly=false,propagation=Propagation.REQUIRED)
	public String opUserRight(String pri_list_str) {
		// Expects userId;priId;... and turns each privilege id into a "userId;priId" pair for the
		// DAO. An input with only the user id passes an empty list.
		String[] qxzbh_qxbhArrTemp = pri_list_str.split(";");  
		String userId = qxzbh_qxbhArrTemp[0];
		List<String> qxzbh_qxbhList = new ArrayList<String>();
		for (int i=0;i<qxzbh_qxbhArrTemp.length-1;i++)  
        {  
			qxzbh_qxbhList.add(qxzbh_qxbhArrTemp[0]+";"+qxzbh_qxbhArrTemp[i+1]);
        } 
		policyDao.OpUserPrivilege(userId, qxzbh_qxbhList);
		return "授权成功";
	}

	@Override
	public String createOPUserGroupTree(String appId) {
		 List<Map<String, Object>> groupName =  policyDao.queryGroupNameByAppId(appId);
		 List<PolicyTree> treeList = new ArrayList<PolicyTree>();
		 String returnStr="";
		 // An application with no groups gives a null map, which makeFold6 accepts because it
		 // never reads its parent argument.
		 Map<String, Object> m = groupName.isEmpty() ? null : groupName.get(0);
		 PolicyTree tree1 = new PolicyTree();
		 // Every group hangs under one synthetic root folder with id 0.
		 tree1.setText("权限组");
		 tree1.setIds(0);
		 tree1.setCls("folder");
		 tree1.setLeaf(false);
		 treeList.add(tree1);
		 tree1.setChildren(makeFold6(treeList, m, groupName));
		 JSONArray jsonArray = JSONArray.fromObject(treeList);
		 try {
			 returnStr = jsonArray.toString();
		 }catch(Exception e){
			 returnStr = "ss";
		 }
		return returnStr;
	}

	/**
	 * Lists every row as a leaf directly under the parent, whatever fatherTree is, so the result
	 * is always a flat list.
	 */
	public List<PolicyTree> makeFold6(List<PolicyTree> rootTreeList,Map<String, Object> fatherTree, List<Map<String, Object>> policy) {
		List<PolicyTree> treesList = new ArrayList<PolicyTree>();
		for(int i=0;i<policy.size();i++){
			Map<String, Object> m = policy.get(i);
		    treesList.add(makeLeaf6(m));
	    }
		return treesList;
	}

	public PolicyTree makeLeaf6(Map<String, Object> leaf) {
		PolicyTree menu = new PolicyTree();
		menu.setChecked(false);
		menu.setText((String) leaf.get("name"));
		menu.setIds((Integer) leaf.get("id"));
		menu.setCls("file");
		menu.setLeaf(true);
		return menu;
	}

	@Override
	@Transactional(value="policytxManager",readOnly=false,propagation=Propagation.REQUIRED)
	public String opUserGroup(String appId, String group_list_str) {
		// Expects userId;groupId;... . It grants the user each privilege of the listed groups that
		// the user does not already hold.
		String[] qxzbh_qxbhArrTemp = group_list_str.split(";");  
		String userId = qxzbh_qxbhArrTemp[0];
		List<String> fina = new ArrayList<String>();
		List<Map<String, Object>> group = policyDao.queryPriListByUserId(userId, Integer.valueOf(appId));
		List<String> leaf = new ArrayList<String>();
        String resultStr = "";
        for(Iterator<Map<String,Object>> j=group.iterator();j.hasNext();){
        	resultStr = j.next().toString().trim();
        	resultStr = resultStr.substring(resultStr.indexOf("=")+1,resultStr.length()-1);
            leaf.add(resultStr);
        }
        for(int i=0;i<qxzbh_qxbhArrTemp.length-1;i++){
        	 // Loads the privilege ids of each listed group, one DAO call per group.
        	 List<Map<String, Object>> gp = policyDao.queryPriListByGroupId(qxzbh_qxbhArrTemp[i+1], Integer.valueOf(appId));
        	 List<String> gplist = new ArrayList<String>();
        	 String resultStr2 = "";
        	 for(Iterator<Map<String,Object>> j=gp.iterator();j.hasNext();){
        		   resultStr2 = j.next().toString().trim();
        		   resultStr2 = resultStr2.substring(resultStr2.indexOf("=")+1,resultStr2.length()-1);
        		   gplist.add(resultStr2);
        	 }
        	  // Both branches add a group privilege only once to fina. The second also skips
        	  // privileges the user already holds; with no current privileges the two behave
        	  // alike. For example, a user holding 2 and groups with 2,3 and 3,4 gives fina 3,4.
        	  if(leaf.size()==0){
        		   for(int l=0;l<gplist.size();l++){
        			   String temp = gplist.get(l);
        			   if(fina.size()==0){
        				   fina.add(temp);
        			   }else{
        				   if(!fina.contains(temp)){
        					   fina.add(temp);
        				   }
        			   } 
        		   }
        	   }else{
        		   for(int k=0;k<gplist.size();k++){
        			   String temp = gplist.get(k);
        			   if(!leaf.contains(temp)){
        				   if(fina.size()!=0){
        					   if(!fina.contains(temp))fina.add(temp);
        				   }else{
        					   fina.add(temp);
        				   }
        			   }
        		   }
        	   }
        }
		// Only the new privileges are passed, so existing grants are neither duplicated nor
		// removed.
		policyDao.opUserPriByGroup(userId, fina);
		return "授权成功";
	}

	@Override
	@Transactional(value="policytxManager",readOnly=false,propagation=Propagation.REQUIRED)
	public String delPri(String id) {
         int i=policyDao.deletePri(id);
		 if(i==0){
			  // A zero delete count is reported as failure. The message tells the user that a
			  // folder must be emptied before it can be deleted.
			  return "{failure:true,msg:'删除失败!若删除的是目录，就先删除它下面的权限'}";
		  }
	    return "success";
	}

	@Override
	@Transactional(value="policytxManager",readOnly=false,propagation=Propagation.REQUIRED)
	public String updatePri(Privilege pri) {
		int i=policyDao.updatePri(pri);
		if(i==0){
			  return "{failure:true,msg:'修改权限失败!'}";
		  }
	    return "{success:true,msg:'修改权限成功!'}";
	}

	@Override
	@Transactional(value="policytxManager",readOnly=false,propagation=Propagation.REQUIRED)
	public String addRes(Resource res) {
		// A resource serial number may exist only once per application.
		List<Map<String, Object>> reslist=policyDao.queryResByOption(res.getResSN(), res.getAppId());
		if(reslist.size()>0){
			return "{failure:true,msg:'该资源已经存在，请输入不同的编号！'}";
		}
		int i=policyDao.addRes(res);
		if(i==0){
			  return "{failure:true,msg:'添加资源失败!'}";
		  }
	    //获取编号
		List<Map<String, Object>> list=policyDao.queryResByOption(res.getResSN(), res.getAppId());
		res.setId((Integer) list.get(0).get("ID"));
		// For each operation defined for the resource's type, a privilege named resourceName_VALUE
		// is created unless one already exists for that resource and operation. A failed insert
		// returns a failure reply, but the enclosing transaction still commits because the method
		// returns normally.
		List<Map<String, Object>> opidlist=policyDao.queryResOPByType(res.getType());
		for(int j=0;j<opidlist.size();j++){
			List<Map<String, Object>> priidlist=policyDao.queryPriIdByResIdOpId(res.getId(), (Integer) opidlist.get(j).get("ID"));
			if(priidlist.size()==0){
				//构造权限
				Privilege pri=new Privilege();
				String name=res.getName()+"_"+opidlist.get(j).get("VALUE");
				pri.setName(name);
				pri.setAppId(res.getAppId());
				pri.setOpId((Integer) opidlist.get(j).get("ID"));
				pri.setResId(res.getId());
				// Generated privileges always go under parent 1 with delete flag 1.
				pri.setPid(1);
				pri.setDelFlag(1);
				int r=policyDao.addPri(pri);
				if(r==0){
					 return "{failure:true,msg:'添加资源失败!'}";
				  }
			}
		}
		
		if(i==0){
			  return "{failure:true,msg:'添加资源失败!'}";
		  }
		
		
	    return "{success:true,msg:'添加资源成功!'}";
	}

	@Override
	@Transactional(value="policytxManager",readOnly=false,propagation=Propagation.REQUIRED)
	public String addResRoot(Resource res) {
		int i=policyDao.addResRootFold(res);
		if(i==0){
			  return "{failure:true,msg:'添加资源根目录失败!'}";
		  }
	    return "{success:true,msg:'添加资源根目录成功!'}";
	}

	@Override
	@Transactional(value="policytxManager",readOnly=false,propagation=Propagation.REQUIRED)
	public String addResFold(Resource res) {
		int i=policyDao.addResFold(res);
		if(i==0){
			  return "{failure:true,msg:'添加资源目录失败!'}";
		  }
	    return "{success:true,msg:'添加资源目录成功!'}";
	}

	@Override
	public String queryResById(String resId) {
		return JsonUtil.formatPortletToJson(1,policyDao.queryResById(resId));
	}

	@Override
	@Transactional(value="policytxManager",readOnly=false,propagation=Propagation.REQUIRED)
	public String delRes(String id) {
		int i=policyDao.deleteRes(id);
		if(i==0){
			  return "{failure:true,msg:'删除失败!若删除的是目录，就先删除它下面的资源'}";
		  }
	    return "success";
	}

	@Override
	@Transactional(value="policytxManager",readOnly=false,propagation=Propagation.REQUIRED)
	public String updateResFold(Resource res) {
		int i=policyDao.updateResFold(res);
		if(i==0){
			  return "{failure:true,msg:'修改资源目录失败!'}";
		  }
	    return "{success:true,msg:'修改资源目录成功!'}";
	}

	@Override
	@Transactional(value="policytxManager",readOnly=false,propagation=Propagation.REQUIRED)
	public String updateRes(Resource res) {
		// Any other row with the same serial number and a different ID blocks the update. equals
		// compares the map's ID object with an Integer, so it needs the DAO to return ID as
		// Integer.
		List<Map<String, Object>> reslist=policyDao.queryResByOption(res.getResSN(), res.getAppId());
		boolean flag=false;
		for(int i=0;i<reslist.size();i++){
			if(!reslist.get(i).get("ID").equals(res.getId())){
				flag=true;
			}
		}
		if(flag){
			return "{failure:true,msg:'该资源已经存在，请输入不同的编号！'}";
		}
		// Renames the resource's privileges by swapping the text before the first underscore for
		// the new resource name. For example, Old_read becomes New_read. A privilege name with no
		// underscore makes substring(-1) throw.
		List<Map<String, Object>> prilist = policyDao.queryPriByRes(res.getId().toString());
		for(int j=0;j<prilist.size();j++){
			String name = (String) prilist.get(j).get("NAME");
			int index=name.indexOf("_");
			name=name.substring(index);
			name=res.getName()+name;
			int r=policyDao.updatePirName((Integer) prilist.get(j).get("ID"), name);
			if(r==0){
			  return "{failure:true,msg:'修改资源失败!'}";
		  }
		}
		
		// The resource row is updated only after every privilege rename has succeeded.
		int i=policyDao.updateRes(res);
		if(i==0){
			  return "{failure:true,msg:'修改资源失败!'}";
		  }
	    return "{success:true,msg:'修改资源成功!'}";
	}

	@Override
	public String queryPriById(String id) {
		return JsonUtil.formatPortletToJson(1,policyDao.queryPriByPriId(id));
	}

	@Override
	public String updatePriFold(Privilege pri) {
		// Same zero-count failure convention as the other updates.
		int i=policyDao.updatePriFold(pri);
		if(i==0){
			  return "{failure:true,msg:'修改权限目录失败!'}";
		  }
	    return "{success:true,msg:'修改权限目录成功!'}";
	}

	@Override
	@Transactional(value="policytxManager",readOnly=false,propagation=Propagation.REQUIRED)
	public String addPR(String appId, String resId, String opType, PrivilegeRestriction pr) {
		//查找权限是否存在
		List<Map<String, Object>> priidlist=policyDao.queryPriIdByResIdOpId(Integer.valueOf(resId), Integer.valueOf(opType));
		if(priidlist.size()==0){
			//获取资源名和操作名
			String resName=(String) policyDao.queryResById(resId).get(0).get("NAME");
			String opName=(String) policyDao.queryOPNAMEByOPId(opType).get(0).get("VALUE");
			Privilege pri=new Privilege();
			String name=resName+"_"+ opName + "_操作的权限";
			pri.setName(name);
			pri.setAppId(Integer.valueOf(appId));
			pri.setOpId(Integer.valueOf(opType));
			pri.setResId(Integer.valueOf(resId));
			pri.setPid(1);
			pri.setDelFlag(1);
			policyDao.addPri(pri);
			// Re-queries after the insert to get the new privilege's generated ID.
			priidlist=policyDao.queryPriIdByResIdOpId(Integer.valueOf(resId), Integer.valueOf(opType));
		}
		Integer priid=(Integer) priidlist.get(0).get("ID");
		pr.setPriId(priid);
		int i=policyDao.addPriRes(pr);
		if(i==0){
			 return "{failure:true,msg:'添加权限约束失败!'}";
		}
	    return "{success:true,msg:'添加权限约束成功!'}";
	}

	@Override
	public String queryDicOPNameList(String type) {
		return JsonUtil.formatPortletToJson(1,policyDao.queryDicOPByType(type));
	}

	@Override
	public String queryUserToResGrid(String userid, String appId, int limit,int start) {
		//查询出该用户用有的权限，
		//遍历所有的资源，
		//筛选出用户已拥有的权限
		//合并
		//返回
		List<Map<String, Object>> userPri=policyDao.queryPriByUserId2(userid, Integer.valueOf(appId));
		// Resource rows are paged by the DAO, while totalCount comes from a separate count.
		List<Map<String, Object>> allRes=policyDao.queryResListByAppId2(appId, limit, start);
		//查询该应用的资源总数
		int resCount=policyDao.queryRessCount(appId);
		StringBuffer sb=new StringBuffer();
		sb.append("{totalCount:"+resCount+",result:[");
		for(int i=0;i<allRes.size();i++){
			Map<String, Object> m = allRes.get(i);
			Integer id= (Integer)m.get("ID");
			String type=(String) m.get("TYPE");
			// Only leaf resources become grid rows. Folders are skipped, so a page can hold fewer
			// rows than limit.
			if((Integer)m.get("ISLEAF")!=0){
				// Adds a separator only when an earlier record has closed with '}'. This keeps
				// skipped folders from leaving stray commas.
				if(sb.charAt(sb.length()-1)=='}'){
					sb.append(",");
				}
				sb.append("{id:'"+m.get("ID")+"',");
				// Backslashes are escaped before quotes, so the backslash added in front of each
				// quote is not doubled.
				sb.append("dsc:'"+String.valueOf(m.get("DSC")).replace("\\", "\\\\").replace("'", "\\'")+"',");
				sb.append("op:'");
				boolean flag=false;
				List<Map<String, Object>> typelist=policyDao.queryResOPByType(type);
				// For every operation of the resource's type, appends its code and whether the
				// user holds it. For example, codes a and b with only a held give
				// op:'a,true,b,false'.
				for(int k=0;k<typelist.size();k++){
					Map<String, Object> l = typelist.get(k);
					Integer opid= (Integer)l.get("ID");
					for(int j=0;j<userPri.size();j++){
						Map<String, Object> n = userPri.get(j);
						Integer resid= (Integer)n.get("RESID");
						Integer uopid= (Integer)n.get("OPID");
						// A match stops the scan with flag true. Each miss resets it to false, so
						// only a match on the last comparison sets the result.
						if(id.equals(resid)&&opid.equals(uopid)){
							flag=true;
							break;
						}else{
							flag=false;
						}
					}
					sb.append(l.get("CODE")+","+flag);
					if(k!=typelist.size()-1){
						sb.append(",");
					}
					flag=false;
				}
				sb.append("'}");
			}
		}
		sb.append("]}");
		return sb.toString();
	}

	@Override
	@Transactional(value="policytxManager",readOnly=false,propagation=Propagation.REQUIRED)
	public String updateUserToRes(String appId, String strlist) {
		// Expects entries userId:resId:resName:opType,true|false,... joined by ';'. Every entry is
		// assumed to share one user id, and only the last entry's user id is kept.
		String[] strArr1 = strlist.split(";");
		String userId="";
		List<String> prilist=new ArrayList<String>();
		List<String> delprilist=new ArrayList<String>();
		for(int i=0;i<strArr1.length;i++){
			String[] strArr2 = strArr1[i].split(":");
			userId=strArr2[0];
			Integer resId=Integer.valueOf(strArr2[1]);
			String resName=strArr2[2];
			String opStr=strArr2[3];
			String[] opStrArr = opStr.split(",");
			// Steps two at a time, so even indexes hold the operation type and the following index
			// holds true or false. An odd-length list throws on opStrArr[j+1].
			for(int j=0;j<opStrArr.length;j++,j++){
              String type=opStrArr[j];
              //查询相应的權限是否存在
              List<Map<String, Object>> opidlist=policyDao.queryOPIdByType(type);
              if(opidlist.size()==0){
            	  // An unknown operation type returns an error text. Privileges created earlier in
            	  // this call stay committed because the method returns normally.
            	  return "授权出错";
              }
              List<Map<String, Object>> priidlist=policyDao.queryPriIdByResIdOpId(resId, (Integer) opidlist.get(0).get("ID"));
              if(priidlist.size()==0){
    				Privilege pri=new Privilege();
    				String name=resName+"_"+opidlist.get(0).get("VALUE")+"_操作的权限";
    				pri.setName(name);
    				pri.setAppId(Integer.valueOf(appId));
    				pri.setOpId((Integer) opidlist.get(0).get("ID"));
    				pri.setResId(resId);
    				pri.setPid(1);
    				pri.setDelFlag(1);
    				policyDao.addPri(pri);
    				priidlist=policyDao.queryPriIdByResIdOpId(resId, (Integer) opidlist.get(0).get("ID"));
		      }
              Integer priid=(Integer) priidlist.get(0).get("ID");
              String priStrList=userId+";"+priid;
              if(opStrArr[j+1].equals("true")){
            	  prilist.add(priStrList);
              }
              // Every submitted pair is deleted, and only pairs marked true are re-added. This
              // overwrites the user's grants for the listed operations.
              delprilist.add(priStrList);
			}
		}
		//删除用户该资源的所有权限
		int[] ri=policyDao.delUserPrivileges(delprilist);
		// Re-adding runs only when the batch delete returned a non-empty result array.
		if(ri.length!=0){
			//再添加
			policyDao.OpUserPrivilege(userId, prilist);
		}
        return "授权成功";
	}

	@Override
	public String queryResToUserGrid(String users, String appId,String resId) {
		//查询该资源名称和类型
		List<Map<String, Object>> res=policyDao.queryResById(resId);
		// Reads TYPE from the first row; an unknown resId makes get(0) throw
		// IndexOutOfBoundsException.
		String type=(String) res.get(0).get("TYPE");
		//查询出该类型的操作
		List<Map<String, Object>> opidlist=policyDao.queryResOPByType(type);
		//以";"解析用户
		String[] userArr = users.split(";");
		// One grid row per ';'-separated user. totalCount is the number of users, not a database
		// count.
		int tempres=Integer.valueOf(resId);
		int resCount=userArr.length;
		StringBuffer sb=new StringBuffer();
		sb.append("{totalCount:"+resCount+",result:[");
		
		for(int i=0;i<userArr.length;i++){
			sb.append("{userId:'"+userArr[i]+"',");
			sb.append("op:'");
			//查询出该用户拥有的权限
			List<Map<String, Object>> userPri = policyDao.queryPriByUserId2(userArr[i], Integer.valueOf(appId));
			boolean flag = false;
			for(int k=0;k<opidlist.size();k++){
				Map<String, Object> l = opidlist.get(k);
				int opid= (Integer)l.get("ID");
				for(int j=0;j<userPri.size();j++){
					Map<String, Object> n = userPri.get(j);
					int resid2= (Integer)n.get("RESID");
					int uopid= (Integer)n.get("OPID");
					// Marks the operation true when the user holds it on this resource, using the
					// same scan-and-reset logic as queryUserToResGrid.
					if(resid2==tempres&&opid==uopid){
						flag=true;
						break;
					}else{
						flag=false;
					}
				}
				sb.append(l.get("CODE")+","+flag);
				if(k!=opidlist.size()-1){
					sb.append(",");
				}
				flag=false;
			}
			sb.append("'}");
			
			if(i!=userArr.length-1){
				sb.append(",");
			}
		}
		sb.append("]}");
		return sb.toString();
	}

	@Override
	@Transactional(value="policytxManager",readOnly=false,propagation=Propagation.REQUIRED)
	public String addApp(Application app) {
		int i=policyDao.addApp(app);
		if(i==0){
			  return "{failure:true,msg:'添加应用失败!'}";
		}
		return "{success:true,msg:'添加应用成功!'}";
	}

	@Override
	@Transactional(value="policytxManager",readOnly=false,propagation=Propagation.REQUIRED)
	public String updateApp(Application app) {
		int i=policyDao.updateApp(app);
		if(i==0){
			  return "{failure:true,msg:'修改应用失败!'}";
		}
		return "{success:true,msg:'修改应用成功!'}";
	}

	@Override
	@Transactional(value="policytxManager",readOnly=false,propagation=Propagation.REQUIRED)
	public String delApp(String appId) {
		int i=policyDao.deleteApp(appId);
		if(i==0){
			  // Deletes that remove nothing get the failure reply; otherwise the bare word success
			  // is returned.
			  return "{failure:true,msg:'修改应用失败!'}";
		}
		return "success";
	}

	@Override
	public String queryAppNameList() {
		List<Map<String,Object>> list=policyDao.queryAppsList();
		// Unlike the single-query lookups above, totalCount here is the real list size.
		return JsonUtil.formatPortletToJson(list.size(), list);
	}

	@Override
	public String queryAppsList() {
		List<Map<String,Object>> list=policyDao.queryApps();
		return JsonUtil.formatPortletToJson(list.size(), list);
	}

	@Override
	public String queryAppsById(String appId) {
		List<Map<String,Object>> list=policyDao.queryAppById(appId);
		return JsonUtil.formatPortletToJson(list.size(), list);
	}

	@Override
	public String queryAppNameById(String appId) {
		List<Map<String,Object>> list=policyDao.queryAppById(appId);
		// Returns the NAME of the first matching row. An unknown appId makes get(0) throw
		// IndexOutOfBoundsException.
		String listStr=(String) list.get(0).get("NAME");
		return listStr;
	}

	@Override
	public String queryPrisByGid(String appId, String gid) {
		// Lists the application's privileges that group gid does not hold yet, as candidates to
		// add.
		List<Map<String,Object>> policy =  policyDao.queryPriNotInclude(Integer.valueOf(appId), Integer.valueOf(gid));
		return JsonUtil.formatPortletToJson(policy.size(), policy);
	}

	@Override
	@Transactional(value="policytxManager",readOnly=false,propagation=Propagation.REQUIRED)
	public String addPrisToGroup(String gId, String pris) {
		List<String> leaf = new ArrayList<String>();
		String[] prisArr = pris.split(";");
		for(int i=0;i<prisArr.length;i++){
			leaf.add(prisArr[i]);
		}
		// Deleting the submitted ids before inserting them makes the add idempotent: ids already
		// in the group are not duplicated and other members are kept.
		policyDao.opGroupPriDel(gId, leaf);
		policyDao.opGroupPri(gId, leaf);
		return "添加权限到组成功";
	}

	@Override
	@Transactional(value="policytxManager",readOnly=false,propagation=Propagation.REQUIRED)
	public String addUsersToGroup(String appId, String gId, String users) {
		//用户列表
		String[] usersArr= users.split(";");
		//查询组权限Id
		List<Map<String, Object>> gp = policyDao.queryPriListByGroupId(gId, Integer.valueOf(appId));
		List<String> gplist =  new ArrayList<String>();
    	 String resultStr2 = "";
    	 for(Iterator<Map<String,Object>> j=gp.iterator();j.hasNext();){
    		   resultStr2 = j.next().toString().trim();
    		   resultStr2 = resultStr2.substring(resultStr2.indexOf("=")+1,resultStr2.length()-1);
    		   gplist.add(resultStr2);
    	 }
		for(int i=0;i<usersArr.length;i++){
			 List<Map<String, Object>> group = policyDao.queryPriListByUserId(usersArr[i], Integer.valueOf(appId));
			 List<String> fina= new ArrayList<String>();
			 List<String> leaf = new ArrayList<String>();
	         String resultStr = "";
	         for(Iterator<Map<String,Object>> j=group.iterator();j.hasNext();){
	        	 resultStr = j.next().toString().trim();
	        	 resultStr = resultStr.substring(resultStr.indexOf("=")+1,resultStr.length()-1);
	             leaf.add(resultStr);
	         }
	         // Per user, grants the group privileges the user lacks, each once, as in opUserGroup.
	         if(leaf.size()==0){
	        	   for(int l=0;l<gplist.size();l++){
	   			   String temp = gplist.get(l);
	   			   if(fina.size()==0){
	   				   fina.add(temp);
	   			   }else{
	   				   if(!fina.contains(temp)){
	   					   fina.add(temp);
	   				   }
	   			   }
	   		   }
	         }else{
	        	   for(int k=0;k<gplist.size();k++){
	      			   String temp = gplist.get(k);
	      			   if(!leaf.contains(temp)){
	      				   if(fina.size()!=0){
	      					   if(!fina.contains(temp))fina.add(temp);
	      				   }else{
	      					   fina.add(temp);
	      				   }
	      			   }
	      		   }
	         }
	         // One DAO insert call per user, all inside the same transaction.
	         policyDao.opUserPriByGroup(usersArr[i], fina);
		}
		return "授权成功";
	}

	@Override
	public String queryPRbyRes(String resId) {
		return JsonUtil.formatPortletToJson(1,policyDao.queryPRByResId(resId));
	}

	@Override
	public String queryOPbyRes(String resId) {
		return JsonUtil.formatPortletToJson(1,policyDao.queryOPIdByResId(resId));
	}

	@Override
	@Transactional(value="policytxManager",readOnly=false,propagation=Propagation.REQUIRED)
	public String updatePR(PrivilegeRestriction pr) {
		int i=policyDao.updatePriRes(pr);
		if(i==0){
			  return "{failure:true,msg:'修改约束失败!'}";
		}
		return "{success:true,msg:'修改约束成功!'}";
	}

	@Override
	@Transactional(value="policytxManager",readOnly=false,propagation=Propagation.REQUIRED)
	public String delPR(String id) {
		int i=policyDao.deletePriRes(id);
		if(i==0){
			  return "{failure:true,msg:'删除约束失败!'}";
		}
		return "success";
	}

	@Override
	@Transactional(value="policytxManager",readOnly=false,propagation=Propagation.REQUIRED)
	public String deletePirFromGroup(Integer gid, Integer pid) {
		// Removes one privilege from one group. A zero count means the pair was not linked.
		int i = policyDao.deletePirFromGroup(gid, pid);
		if(i==0){
			 return "failure";
		}
		return "success";
	}

	@Override
	public String queryBusinessPrivilegeTree(Integer appid, String userId) {
		// Builds the tree only from resources that the DAO returns for this user and application.
		List<Map<String, Object>> policy = policyDao.queryResByUserId(appid, userId);
		// Writes the row count to standard output on each call.
		System.out.println("listSize="+policy.size());
		List<PolicyTreeNoCheck> treeList = new ArrayList<PolicyTreeNoCheck>();
		String returnStr="";
		for(int i=0;i<policy.size();i++){
			Map<String, Object> m = policy.get(i);
			String str = ((Integer)m.get("pid")).toString();
			if(str.equals("0")){
			 PolicyTreeNoCheck tree1 = new PolicyTreeNoCheck();
			 tree1.setText((String)m.get("name"));
			 tree1.setIds((Integer)m.get("id"));
			 tree1.setCls("folder");
			 tree1.setLeaf(false);
			 treeList.add(tree1);
			 tree1.setChildren(
			 makeFold2(treeList, m, policy));
			}
		}
		JSONArray jsonArray = JSONArray.fromObject(treeList);
		 try {
			 returnStr = jsonArray.toString();
		 }catch(Exception e){
		    returnStr = "ss";
		 }
		return returnStr;
	}

	@Override
	public String queryAllResFold(Integer appid) {
		List<Map<String, Object>> list = this.policyDao.queryAllResFolds(appid);
		Map<String,Object> map = new HashMap<String,Object>();
		map.put("id", 0);
		map.put("name", "根目录");
		// Appends a synthetic root entry with id 0 to the list the DAO returned, so that list must
		// be mutable. The root is listed last.
		list.add(map);
		return JsonUtil.formatPortletToJson(1, list);
	}

	@Override
	public String queryAllResFoldWithoutRoot(Integer appid) {
		// Same folder list without the synthetic root entry.
		return JsonUtil.formatPortletToJson(1, this.policyDao.queryAllResFolds(appid));
	}
}
