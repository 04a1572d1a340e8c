package cn.draridex.e3.policy.service;

import cn.draridex.e3.policy.model.Application;
import cn.draridex.e3.policy.model.PolicyDTO;
import cn.draridex.e3.policy.model.Privilege;
import cn.draridex.e3.policy.model.PrivilegeGroup;
import cn.draridex.e3.policy.model.PrivilegeRestriction;
import cn.draridex.e3.policy.model.Resource;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Most methods return a String built from DAO results for the caller to send on. Only the user
 * privilege and restriction lookups return Java maps.
 */
public interface IE3PolicyService {
	//获取所有用户的集合
	String queryAllUsers(HttpServletRequest request);

	int queryUsersCount(PolicyDTO policyDto);

	/**
	 * The userId argument is given alongside the paging and filter values.
	 */
	String queryAllUsersbyUserId(int pageNo,int pageSize,String userId, PolicyDTO policydto);

	String queryAllUsers(int pageNo, int pageSize, PolicyDTO policydto);
	//获取权限树的信息
	String createPriTree(String appId);

	String createResTree(String appId);
	//按应用id和登录用户id查询用户权限
	Map<String, String> queryUserPrivileges(String appId, Integer LoginuserId);

	boolean resImportByTxt(String filePath);

	String queryResNameList(String appId);

	String queryDicNameList(String type);

	String addPri(Privilege pri);

	String addPriRoot(Privilege pri);

	String addPriFold(Privilege pri);

	String createGroupTree(String appId);
	String createOPGroupTree(String appId, String gId);
	/**
	 * Methods taking a single data String receive the parameters packed into that string.
	 */
	String opGroupRight(String data);

	String queryGroup(String appId);

	String addGroup(PrivilegeGroup prigroup);

	String delGroup(String data);

	String updateGroup(PrivilegeGroup prigroup);

	String createPriTreeByAppIdUserId(String appId, String userId);

	String opUserRight(String data);

	String createOPUserGroupTree(String data);

	/**
	 * Needs appId in addition to the packed data.
	 */
	String opUserGroup(String data, String appId);

	String delPri(String data);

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
	 * Links a privilege, a resource and a restriction within one application.
	 */
	String addPR(String appId, String priId, String resId,
			PrivilegeRestriction pr2);

	String queryDicOPNameList(String type);

	/**
	 * Paged grid: curPageNO picks the page and pageSize sets the rows per page.
	 */
	String queryUserToResGrid(String appId, String priId, int curPageNO,
			int pageSize);

	String updateUserToRes(String resId, String uPId);

	String queryResToUserGrid(String data, String priId, String appId);

	String addApp(Application app);

	String updateApp(Application app);

	String delApp(String data);

	String queryAppNameList();

	String queryAppsList();

	String queryAppsById(String appId);

	String queryAppNameById(String data);

	String queryPrisByGid(String groupId, String appId);

	String addPrisToGroup(String groupId, String priId);

	String addUsersToGroup(String groupId, String userId, String appId);

	String queryPRbyRes(String resId);

	String queryOPbyRes(String resId);

	String updatePR(PrivilegeRestriction pr);

	String delPR(String data);

	/**
	 * Returns the restrictions as an array keyed by String, looked up from the given map within
	 * one application.
	 */
	Map<String, PrivilegeRestriction[]> queryUserRestriction(
			Map<String, String> map, Integer appId);

	String deletePirFromGroup(Integer priId, Integer groupId);

	String queryBusinessPrivilegeTree(Integer appId, String userId);

	String queryAllResFold(Integer appId);

	/**
	 * Same lookup as queryAllResFold but without the root folder.
	 */
	String queryAllResFoldWithoutRoot(Integer appId);

}
