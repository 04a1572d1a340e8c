/*
 * Declares the policy module's service operations: user and group listings, privilege and resource
 * tree building, tree edits, restriction upkeep, application upkeep and per-user privilege
 * lookups. Most methods return their result as a String. The exceptions are queryUsersCount (int),
 * resImportByTxt (boolean), and queryUserPrivileges and queryUserRestriction, which return maps.
 */
package cn.draridex.e3.policy.service;

import cn.draridex.e3.policy.model.Application;
import cn.draridex.e3.policy.model.PolicyDTO;
import cn.draridex.e3.policy.model.Privilege;
import cn.draridex.e3.policy.model.PrivilegeGroup;
import cn.draridex.e3.policy.model.PrivilegeRestriction;
import cn.draridex.e3.policy.model.Resource;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

public interface IE3PolicyService {
	//获取所有用户的集合
	String queryAllUsers(HttpServletRequest request);

	int queryUsersCount(PolicyDTO policyDto);

	/**
	 * Puts userId between the paging values and the filter.
	 */
	String queryAllUsersbyUserId(int first,int pageSize,String userId, PolicyDTO policydto);

	/**
	 * Paged overload of queryAllUsers; the request-based form above takes no paging values.
	 */
	String queryAllUsers(int first, int pageSize, PolicyDTO policydto);
	//获取权限树的信息
	String createPriTree(String appId);

	String createResTree(String appId);
	//按应用id和登录用户id查询用户权限
	Map<String, String> queryUserPrivileges(String userId, Integer appId);

	/**
	 * The whole import arrives as one text String, and the outcome comes back only as true or
	 * false.
	 */
	boolean resImportByTxt(String txt);

	String queryResNameList(String appId);

	String queryDicNameList(String type);

	/**
	 * Privilege adds come in leaf, root and fold forms, each taking a Privilege.
	 */
	String addPri(Privilege pri);

	String addPriRoot(Privilege pri);

	String addPriFold(Privilege pri);

	String createGroupTree(String appId);
	String createOPGroupTree(String appId, String gId);
	/**
	 * The grant data arrives as one String, as it does for opUserRight and opUserGroup.
	 */
	String opGroupRight(String data);

	String queryGroup(String groupId);

	String addGroup(PrivilegeGroup prigroup);

	String delGroup(String groupId);

	String updateGroup(PrivilegeGroup prigroup);

	String createPriTreeByAppIdUserId(String appId, String userId);

	String opUserRight(String data);

	String createOPUserGroupTree(String appId);

	String opUserGroup(String appId, String data);

	String delPri(String priId);

	String updatePri(Privilege pri);

	String updatePriFold(Privilege pri);

	String addRes(Resource tNode);

	String addResRoot(Resource tNode);
	String addResFold(Resource tNode);

	String queryResById(String resId);

	String delRes(String resId);

	String updateResFold(Resource tNode);

	String updateRes(Resource tNode);

	String queryPriById(String priId);

	/**
	 * Takes the application, resource and operation type as separate Strings beside the
	 * restriction, while updatePR takes only the restriction.
	 */
	String addPR(String appId, String resId, String opType,
			PrivilegeRestriction pr);

	String queryDicOPNameList(String type);

	/**
	 * Paged grid: limit sets the rows per page and start the first row.
	 */
	String queryUserToResGrid(String userId, String appId, int limit,
			int start);

	String updateUserToRes(String appId, String data);

	String queryResToUserGrid(String users, String appId, String resId);

	String addApp(Application app);

	String updateApp(Application app);

	String delApp(String appId);

	String queryAppNameList();

	String queryAppsList();

	String queryAppsById(String appId);

	String queryAppNameById(String appId);

	String queryPrisByGid(String appId, String groupId);

	/**
	 * priIds is one String here, whereas IE3PolicyDao.opGroupPri takes a List<String>.
	 */
	String addPrisToGroup(String groupId, String priIds);

	String addUsersToGroup(String appId, String groupId, String users);

	String queryPRbyRes(String resId);

	String queryOPbyRes(String resId);

	String updatePR(PrivilegeRestriction pr);

	String delPR(String id);

	/**
	 * Takes a String-to-String map, the type queryUserPrivileges returns, and returns
	 * PrivilegeRestriction arrays keyed by String.
	 */
	Map<String, PrivilegeRestriction[]> queryUserRestriction(
			Map<String, String> map, Integer appId);

	/**
	 * Ids are Integer here, while delPri and delGroup take String ids.
	 */
	String deletePirFromGroup(Integer groupId, Integer priId);

	String queryBusinessPrivilegeTree(Integer appId, String userId);

	String queryAllResFold(Integer appId);

	String queryAllResFoldWithoutRoot(Integer appId);

}
