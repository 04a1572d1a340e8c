/*
 * Answers privilege questions for a user in an application by turning PrivilegeDAO rows into
 * Resource objects. The tree methods link folders and leaves by matching id to pid and return the
 * folder whose pid is 0. The list methods return folders followed by leaves in one flat list.
 * Permission checks test whether a user-privilege row exists, and query makes that check first,
 * then has QueryMachine build the SQL and collect its values before running it through
 * PrivilegeDAO.
 */
package cn.draridex.e3.platform.privilege.engine;

import cn.draridex.e3.platform.privilege.dao.AppDAO;
import cn.draridex.e3.platform.privilege.dao.PrivilegeDAO;
import cn.draridex.e3.platform.privilege.user.User;
import cn.draridex.e3.platform.privilege.util.Resource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Service;

@Service("PrivilegeEngine")
@SuppressWarnings("unchecked")
public class PrivilegeEngine {
	@Autowired @Qualifier("PrivilegeDAO")
	private PrivilegeDAO privilegeDAO;
	@Autowired @Qualifier("QueryMachine")
	private QueryMachine queryMachine;
	@Autowired @Qualifier("AppDAO")
	private AppDAO appDAO;
	Logger log = Logger.getLogger(PrivilegeEngine.class);
	/**
	 * 取得当前用户在当前应用里具有的业务权限资源树
	 * @param appId
	 * @param user
	 */
	public Resource getBusinessPrivilegeTree(String appId, User user){
		// Stays null when no folder has pid 0; if several folders have pid 0, the last one in list
		// order is returned.
		Resource resource = null;
		List leaf = privilegeDAO.queryResource(appId, "002_006", user.getUserId());//查询该应用下的业务权限叶子节点
		List fold = privilegeDAO.queryResourceFold(appId, "002_006", user.getUserId());//查询该应用下的业务权限树枝状节点
		List<Resource> leafList = new ArrayList<Resource>();
		List<Resource> foldList = new ArrayList<Resource>();
		// Rows from queryResource are built with true and rows from queryResourceFold with false.
		for(int i=0;i<leaf.size();i++){
			Resource res = new Resource((HashMap)leaf.get(i),true);
			leafList.add(res);
		}
		for(int i=0;i<fold.size();i++){
			Resource res = new Resource((HashMap)fold.get(i),false);
			foldList.add(res);
		}
		//拼装树枝节点、叶子节点
		for(int i=0;i<foldList.size();i++){
			// Each folder gets a fresh children list here; the next loop depends on it, because it
			// appends sub-folders without creating a list.
			Resource foldRes = foldList.get(i);
			List<Resource> children = new ArrayList<Resource>();
			foldRes.setChildren(children);
			int id = foldRes.getId();
			for(int n=0;n<leafList.size();n++){
				Resource leafRes = leafList.get(n);
				int pid = leafRes.getPid();
				// Example: folder id 5 collects every leaf with pid 5; a leaf whose pid names no
				// loaded folder ends up in no children list.
				if(id == pid){
					children.add(leafRes);
				}
			}
		}
		//串联树枝节点
		for(int i=0;i<foldList.size();i++){
			// foldList holds only folders returned by queryResourceFold, so a sub-folder is linked
			// only when its parent folder is also in that list.
			Resource foldRes = foldList.get(i);
			int id = foldRes.getId();
			for(int n=0;n<foldList.size();n++){
				Resource foldRes2 = foldList.get(n);
				int pid = foldRes2.getPid();
				if(id == pid){
					foldRes.getChildren().add(foldRes2);
				}
			}
			// Example: folders 1 (pid 0) and 5 (pid 1) give 1 → 5 → leaves of 5, and folder 1 is
			// returned.
			if(foldRes.getPid() == 0){
				resource = foldRes;
			}
		}
		return resource;
	}
	/**
	 * 取得当前用户在当前应用里具有的业务权限资源队列
	 * @param appId
	 * @param user
	 */
	public List getBussinessPrivilegeTreeList(String appId, User user){
		// Runs the same two queries as the tree method without any linking: folders come first,
		// then leaves, each group in its query's ordernum order.
		List leaf = privilegeDAO.queryResource(appId, "002_006", user.getUserId());
		List fold = privilegeDAO.queryResourceFold(appId, "002_006", user.getUserId());
		List<Resource> result = new ArrayList<Resource>();
		for(int i=0;i<fold.size();i++){
			Resource res = new Resource((HashMap)fold.get(i),false);
			result.add(res);
		}
		for(int i=0;i<leaf.size();i++){
			Resource res = new Resource((HashMap)leaf.get(i),true);
			result.add(res);
		}
		return result;
	}
	/**
	 * 取得当前用户在当前应用里具有的可展现业务权限资源树
	 * @param appId
	 * @param user
	 */
	public Resource getDisplayBussinessPrivilegeTree(String appId, User user){
		Resource resource = null;
		List leaf = privilegeDAO.queryResource(appId, "002_006", user.getUserId());//查询该应用下的业务权限叶子节点
		List fold = privilegeDAO.queryResourceFold(appId, "002_006", user.getUserId());//查询该应用下的业务权限树枝状节点
		List<Resource> leafList = new ArrayList<Resource>();
		List<Resource> foldList = new ArrayList<Resource>();
		for(int i=0;i<leaf.size();i++){
			Resource res = new Resource((HashMap)leaf.get(i),true);
			leafList.add(res);
		}
		for(int i=0;i<fold.size();i++){
			Resource res = new Resource((HashMap)fold.get(i),false);
			foldList.add(res);
		}
		//拼装树枝节点、叶子节点
		for(int i=0;i<foldList.size();i++){
			Resource foldRes = foldList.get(i);
			List<Resource> children = new ArrayList<Resource>();
			foldRes.setChildren(children);
			int id = foldRes.getId();
			for(int n=0;n<leafList.size();n++){
				Resource leafRes = leafList.get(n);
				int pid = leafRes.getPid();
				// This is the only difference from getBusinessPrivilegeTree: a leaf is attached
				// only when getShow() is 1, and folders are still linked even if none of their
				// leaves is shown.
				if(id == pid && leafRes.getShow() == 1){
					children.add(leafRes);
				}
			}
		}
		//串联树枝节点
		for(int i=0;i<foldList.size();i++){
			Resource foldRes = foldList.get(i);
			int id = foldRes.getId();
			for(int n=0;n<foldList.size();n++){
				Resource foldRes2 = foldList.get(n);
				int pid = foldRes2.getPid();
				if(id == pid){
					foldRes.getChildren().add(foldRes2);
				}
			}
			if(foldRes.getPid() == 0){
				resource = foldRes;
			}
		}
		return resource;
	}
	/**
	 * 取得当前用户在当前应用里具有的可展现业务权限资源队列
	 * @param appId
	 * @param user
	 */
	public List getDisplayBussinessPrivilegeTreeList(String appId, User user){
		// Unlike the other list method, this one also adds each folder's ancestors up to pid 0,
		// fetching them one at a time with getFold.
		List leaf = privilegeDAO.queryResource(appId, "002_006", user.getUserId());
		List fold = privilegeDAO.queryResourceFold(appId, "002_006", user.getUserId());
		List<Resource> result = new ArrayList<Resource>();
		for(int i=0;i<fold.size();i++){
			Resource res = new Resource((HashMap)fold.get(i),false);
			Resource parentRes = res;
			
			boolean flag = false;
			// Climbs toward the root and stops at pid 0 or at the first ancestor already in
			// result, whose own ancestors were added when it was first reached. Example: folder 5
			// (pid 3), 3 (pid 1), 1 (pid 0) yields [3, 1, 5]. contains relies on Resource's
			// equals.
			while(parentRes.getPid() != 0 && !flag){
				List tem = privilegeDAO.getFold(parentRes.getPid());
				// tem.get(0) throws IndexOutOfBoundsException when getFold finds no row for that
				// pid.
				parentRes = new Resource((HashMap)tem.get(0),false);
				//如果parentRes不在队列中，则加入
				if(!result.contains(parentRes)){
					result.add(parentRes);
				}
				else{
					flag = true;
				}
			}
			// The folder itself may already be in the list as an ancestor of an earlier folder.
			if(!result.contains(res)){
				result.add(res);
			}
		}
		for(int i=0;i<leaf.size();i++){
			Resource res = new Resource((HashMap)leaf.get(i),true);
			// Leaves are appended after all folders, and only those whose getShow() is 1.
			if(res.getShow() == 1){
				result.add(res);
			}
		}
		return result;
	}
	/**
	 * True when at least one QX_USERPRIVILEGE row links the user's id to privilegeId.
	 */
	public boolean hasPrivilege(User user, int privilegeId) {
		boolean flag = false;
		List result = privilegeDAO.queryPrivilegeWithUser(privilegeId,user.getUserId());
		if(result.size() > 0){
			flag = true;
		}
		return flag;
	} 
	
	
	/**
	 * 获取所有访问链接权限对象的URL
	 * @param appId
	 * @param user
	 * @return	List<HashMap>
	 */
	public List getUrlResource(String appId, User user){//type=002_004
		// Returns the raw row maps from queryResource, not Resource objects.
		return privilegeDAO.queryResource(appId, "002_004", user.getUserId());
	}
	
	public List getUser(String table, String userIdField, String passwordField, String userId, String password){
		// Returns the matching user rows, or an empty list when no row matches the id and password
		// pair.
		return appDAO.queryUser(table, userIdField, passwordField, userId, password);
	}
	/**
	 * 某种权限查询
	 * @param privilegeId
	 * @param user
	 */
	public Collection query(int privilegeId, User user){
		// Returns null rather than an empty collection when the user lacks the privilege, so
		// callers can tell a refusal apart from a query with no rows.
		boolean has = hasPrivilege(user, privilegeId);
		if(has==true){	
			List values = new ArrayList();
			// values starts empty and getSql fills it with the where clause's values in
			// placeholder order; toArray then hands them to PrivilegeDAO.query.
			String sql = queryMachine.getSql(privilegeId, values);
			return privilegeDAO.query(sql, values.toArray());
		}
		return null;
	}
	public boolean permit(int privilegeId, User user){
		// Performs the same check as hasPrivilege, with the arguments in the other order.
		return hasPrivilege(user, privilegeId);
	}
}
