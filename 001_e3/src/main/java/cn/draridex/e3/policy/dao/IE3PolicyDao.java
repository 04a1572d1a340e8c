/*
 * Declares the data access for the policy module: users, roles, resource and privilege trees,
 * privilege restrictions, privilege groups, dictionary lookups and applications. Most queries
 * return rows as lists of String-keyed maps. Writes report an int, or an int[] for the op and
 * delete methods that take a list of ids, and patchImportRes reports nothing. Id types vary by
 * method: the same kind of id appears as a String, an Integer or an int, so callers convert at
 * each call.
 */
package cn.draridex.e3.policy.dao;

import cn.draridex.e3.policy.model.Application;
import cn.draridex.e3.policy.model.PolicyDTO;
import cn.draridex.e3.policy.model.Privilege;
import cn.draridex.e3.policy.model.PrivilegeGroup;
import cn.draridex.e3.policy.model.PrivilegeRestriction;
import cn.draridex.e3.policy.model.Resource;

import java.util.List;
import java.util.Map;

public interface IE3PolicyDao {

	/**
	 * Takes no filter or paging arguments, unlike queryUsers.
	 */
	List<Map<String, Object>> queryUser();
	/**
	 * Looks up by user id alone and returns rows rather than one app id.
	 */
	List<Map<String, Object>>  queryAppidByUserId(String userId);
	
	//用户设置
	List<Map<String, Object>> queryUsers(int first,int pageSize,PolicyDTO policydto);
	/**
	 * The first and pageSize pair is shared by all paged queries here. It should page over the
	 * same filter that queryUsersCount counts, so page totals match.
	 */
	List<Map<String, Object>> queryUserByAppId(int first,int pageSize,PolicyDTO policydto);
	//查询用户数量
	int queryUsersCount(PolicyDTO policyDto);
	//角色设置
	List<Map<String, Object>> queryRoles(int first,int pageSize,PolicyDTO policydto);
	//查询角色数量
	int queryRolesCount(PolicyDTO policyDto);
	//角色指定权限
	int[] opRoleRight(String rId, List<String> rNames,List<Long> rStatus);
	//根据角色id查询已有权限
	List<String> queryPrivilegeByRole(String rId);

	//查询资源树
	List<Map<String, Object>> queryResByAppId(String appId);
	/**
	 * Takes the same appId as queryResByAppId, so only the name tells them apart;
	 * queryResListByAppId2 is the form that takes limit and start.
	 */
	List<Map<String, Object>> queryResListByAppId(String appId);
	List<Map<String, Object>> queryResById(String resId);
	/**
	 * Resources are added in three forms, root fold, fold and leaf, each taking a Resource and
	 * returning an int.
	 */
	int addResRootFold(Resource tNode);
	int addResFold(Resource tNode);
	int addRes(Resource tNode);
	int updateRes(Resource tNode);
	int updateResFold(Resource tNode);
	int deleteRes(String resId);
	
	//用户指定权限
	int[] OpUserPrivilege(String userId, List<String> priIds);

	//根据appid和userid查询权限树
	List<Map<String, Object>> queryPriByUserIdAppId(String userId,Integer appId);
	/**
	 * Has the same (userId, appId) signature as queryPriByUserIdAppId, queryPriByUserId2 and
	 * queryPriListByUserId, so only the name picks the query.
	 */
	List<Map<String, Object>> queryPriByUserId(String userId,Integer appId);
	//权限设置查询所有
	List<Map<String, Object>> queryPriByAppId(String appId);
	//权限树
	int addPriRootFold(Privilege privilege);
	/**
	 * The privilege tree has the same shape as the resource tree: root fold, fold and leaf adds,
	 * separate updates for folds and leaves, and a delete by String id.
	 */
	int addPriFold(Privilege privilege);
	int addPri(Privilege privilege);
	int updatePri(Privilege privilege);
	int updatePriFold(Privilege privilege);
	int deletePri(String priId);
	//根据id查权限树
	List<Map<String, Object>> queryPriByPriId(String priId);
	
	/**
	 * Restriction adds use the same root fold, fold and leaf split, but a single update covers all
	 * three.
	 */
	int addPriResRootFold(PrivilegeRestriction pr);
	int addPriResFold(PrivilegeRestriction pr);
	int addPriRes(PrivilegeRestriction pr);
	int updatePriRes(PrivilegeRestriction pr);
	int deletePriRes(String priResId);
	
	List<Map<String, Object>> queryDicByType(String type);
	/**
	 * Returns one map rather than a list of rows.
	 */
	Map<String, Object> queryDBPK();

	/**
	 * Takes the whole batch as an array and returns no count.
	 */
	void patchImportRes(Resource[] resources);
	List<Map<String, Object>> queryGroupByAppId(String appId);
	List<Map<String, Object>> queryGroupNameByAppId(String appId);
	List<Map<String, Object>> queryGroupByGId(String groupId);

	/**
	 * Privilege ids go in as Strings, although updatePirName and UserPrivilege hold a privilege id
	 * as an Integer.
	 */
	int[] opGroupPri(String gId, List<String> priIds);
	int addGroup(PrivilegeGroup prigroup);
	int[] deldefPrid(List<String> priIds);
	List<Map<String, Object>> queryGroupById(String groupId);
	int updateGroup(PrivilegeGroup prigroup);
	int delGroup(String groupId);
	List<Map<String, Object>> queryPriListByUserId(String userId, Integer appId);
	List<Map<String, Object>> queryPriListByGroupId(String groupId, Integer appId);
	int[] opUserPriByGroup(String userId,List<String> priIds);
	List<Map<String, Object>> queryDicOPByType(String type);
	List<Map<String, Object>> queryPriByUserId2(String userId, Integer appId);
	List<Map<String, Object>> queryResOPByType(String type);
	/**
	 * limit and start are placed after appId here, unlike in the other paged queries.
	 */
	List<Map<String, Object>> queryResListByAppId2(String appId, int limit,
			int start);
	/**
	 * Counts the live leaf resources of the application, as queryResListByAppId2 lists them.
	 */
	int queryRessCount(String appId);
	List<Map<String, Object>> queryOPIdByType(String type);
	/**
	 * Takes primitive int ids, so null cannot be passed, unlike the Integer appId parameters
	 * elsewhere.
	 */
	List<Map<String, Object>> queryPriIdByResIdOpId(int resId, int opId);
	int[] delUserPrivileges(List<String> priIds);
	//多应用维护
	int addApp(Application app);
	/**
	 * Application writes take the Application model, while deleteApp and queryAppById take the id
	 * as a String.
	 */
	int updateApp(Application app);
	int deleteApp(String id);
	List<Map<String, Object>> queryAppById(String appId);
	//拿所有app
	List<Map<String, Object>> queryApps();
	/**
	 * Has no arguments, like queryApps, so only the name tells the two apart.
	 */
	List<Map<String, Object>> queryAppsList();
	List<Map<String, Object>> queryPrisByGId(String groupId);
	int[] opGroupPriDel(String gId, List<String> priIds);
	//查询权限设置树的资源
	List<Map<String, Object>> queryPRByResId(String resId);
	List<Map<String, Object>> queryPriByRes(String resId);
	//拿所有资源可以进行的操作
	List<Map<String, Object>> queryOPIdByResId(String resId);
	List<Map<String, Object>> queryOPNAMEByOPId(String opId);
	/**
	 * Returns typed PrivilegeRestriction objects instead of maps, in the same array form that
	 * IE3PolicyService.queryUserRestriction puts in its result map.
	 */
	PrivilegeRestriction[] queryRestrictionByPri(String priId);
	//根据资源id和操作值查priId
	String queryPriIdByResIdOpValue(String resId, String opValue);

	/**
	 * Returns true or false for the pair of ids, passed in the order (userId, priId).
	 */
	boolean checkUserPri(String userId, String priId);
	//根据id/pinyin匹配资源
	List<Map<String, Object>> queryResByOption(String value ,Integer appId);
	//修改权限名称
	int updatePirName(Integer priId, String name);
	//查询不在组里的权限
	List<Map<String, Object>> queryPriNotInclude(Integer appId, Integer groupId);
	//把某个权限从组里删除
	int deletePirFromGroup(Integer groupId,Integer priId);
	/**
	 * Takes appId before userId, the reverse of the (userId, appId) order in the privilege queries
	 * above.
	 */
	List<Map<String, Object>> queryResByUserId(Integer appId, String userId);
	List<Map<String, Object>> queryAllResFolds(Integer appId);
}
