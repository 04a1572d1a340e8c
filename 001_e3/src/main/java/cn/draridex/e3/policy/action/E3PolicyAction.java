/*
 * Struts2 action behind the policy admin screens for applications, resources, privileges,
 * privilege groups, restrictions and user assignments; each handler passes its work to
 * IE3PolicyService. Struts parameter binding fills the beans and scalar fields, and
 * setServletRequest keeps the request and its HttpSession. Most handlers first read the current
 * application id from the session key appId, which setMAppId stores, and return null with no
 * output when it is absent. Query handlers put the service's JSON in inputStream and return
 * success. Change handlers write the reply straight to the response through sendMsg and return
 * null.
 */
package cn.draridex.e3.policy.action;

import cn.draridex.e3.policy.model.Application;
import cn.draridex.e3.policy.model.Dictionary;
import cn.draridex.e3.policy.model.PolicyDTO;
import cn.draridex.e3.policy.model.Privilege;
import cn.draridex.e3.policy.model.PrivilegeGroup;
import cn.draridex.e3.policy.model.PrivilegeRestriction;
import cn.draridex.e3.policy.model.Resource;
import cn.draridex.e3.policy.model.User;
import cn.draridex.e3.policy.model.UserPrivilege;
import cn.draridex.e3.policy.service.IE3PolicyService;

import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionSupport;
import com.opensymphony.xwork2.interceptor.ParameterNameAware;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.struts2.ServletActionContext;
import org.apache.struts2.interceptor.ServletRequestAware;

public class E3PolicyAction extends ActionSupport implements ServletRequestAware, ParameterNameAware{

	private static final long serialVersionUID = 1L;

	/**
	 * Filled by setServletRequest; handlers read raw parameters such as id, gid, prilist and
	 * userID from it rather than from bound fields.
	 */
	private HttpServletRequest request;

	/**
	 * Every handler delegates to this service and none creates it, so setService must run before
	 * any action method.
	 */
	private IE3PolicyService service;

	private User user;
	private Application app;
	private Dictionary dictionary;
	private Privilege privilege;
	private PrivilegeGroup pg;
	private PrivilegeRestriction pr;
	private Resource rs;
	private UserPrivilege userPrivilege;

	/**
	 * Search filter bean. queryUsers creates it when binding left it null, and getUserTOResOPList
	 * reads its userId.
	 */
	private PolicyDTO policyDTO;

	/**
	 * Body of the stream result for handlers that return success; castToInputStream fills it.
	 */
	private InputStream inputStream;

	private int start; // Begin index of required page, which start from 0

	private int limit; // Number of records on every page

	private String query; // Key-words

	private int query_zh; // query account

	private int query_mc; // query name

	/**
	 * upload, uploadContentType and uploadFileName follow the Struts file-upload naming, in which
	 * the interceptor fills the File and the two suffixed fields for a form field named upload.
	 */
	private File upload;

	private String uploadContentType;

	private String uploadFileName;

	private String fileCaption;

	private ServletContext context;

	private HttpSession session;
	
	/**
	 * URL of the user directory that queryUsers posts to; while it is null, queryUsers answers
	 * with an empty page.
	 */
	private String address;

	public File getUpload() {
		return upload;
	}

	public void setUpload(File upload) {
		this.upload = upload;
	}

	public String getUploadContentType() {
		return uploadContentType;
	}

	public void setUploadContentType(String uploadContentType) {
		this.uploadContentType = uploadContentType;
	}

	public String getUploadFileName() {
		return uploadFileName;
	}

	public void setUploadFileName(String uploadFileName) {
		this.uploadFileName = uploadFileName;
	}

	public String getFileCaption() {
		return fileCaption;
	}

	public void setFileCaption(String fileCaption) {
		this.fileCaption = fileCaption;
	}

	public ServletContext getContext() {
		return context;
	}

	public void setContext(ServletContext context) {
		this.context = context;
	}

	public Dictionary getDictionary() {
		return dictionary;
	}

	public void setDictionary(Dictionary dictionary) {
		this.dictionary = dictionary;
	}

	public PrivilegeGroup getPg() {
		return pg;
	}

	public void setPg(PrivilegeGroup pg) {
		this.pg = pg;
	}

	public PrivilegeRestriction getPr() {
		return pr;
	}

	public void setPr(PrivilegeRestriction pr) {
		this.pr = pr;
	}

	public Resource getRs() {
		return rs;
	}

	public void setRs(Resource rs) {
		this.rs = rs;
	}

	public UserPrivilege getUserPrivilege() {
		return userPrivilege;
	}

	public void setUserPrivilege(UserPrivilege userPrivilege) {
		this.userPrivilege = userPrivilege;
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public void setRequest(HttpServletRequest request) {
		this.request = request;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public Application getApp() {
		return app;
	}

	public void setApp(Application app) {
		this.app = app;
	}

	public Privilege getPrivilege() {
		return privilege;
	}

	public void setPrivilege(Privilege privilege) {
		this.privilege = privilege;
	}

	public PolicyDTO getPolicyDTO() {
		return policyDTO;
	}

	public void setPolicyDTO(PolicyDTO policyDTO) {
		this.policyDTO = policyDTO;
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public void setInputStream(InputStream inputStream) {
		this.inputStream = inputStream;
	}

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	public int getQuery_zh() {
		return query_zh;
	}

	public void setQuery_zh(int query_zh) {
		this.query_zh = query_zh;
	}

	public int getQuery_mc() {
		return query_mc;
	}

	public void setQuery_mc(int query_mc) {
		this.query_mc = query_mc;
	}

	public IE3PolicyService getService() {
		return service;
	}

	public void setService(IE3PolicyService service) {
		this.service = service;
	}

	/**
	 * getSession() with no argument creates a session if none exists, so session is never null
	 * after this call, and setMAppId can write to it.
	 */
	public void setServletRequest(HttpServletRequest servletRequest) {
		this.request = servletRequest;
		this.session = servletRequest.getSession();
	}
	
	/**
	 * The user directory's address is the action's setting in struts.xml: no request parameter sets it.
	 */
	public boolean acceptableParameterName(String parameterName) {
		return !"address".equals(parameterName);
	}

	/**
	 * Session key that createResTree and createGroupTree fall back on when appId is missing; the
	 * other appId checks have no fallback.
	 */
	public static String APP_KEY = "defaultAppId";
	/**********************************************************
	 * Common
	 ***********************************************************/

	public InputStream castToInputStream(String json) {
		// Encodes as UTF-8, the same charset sendMsg declares, so non-ASCII text keeps its bytes
		// in either reply path.
		return new ByteArrayInputStream(json.getBytes(Charset.forName("UTF-8")));
	}

	public void sendMsg(String msg) throws IOException {
		// Content type and encoding are set before getWriter is called, because the servlet writer
		// fixes its charset at that moment; setting them later would leave the writer on the
		// default encoding.
		ServletActionContext.getResponse().setContentType("text/html;charset=UTF-8");
		ServletActionContext.getResponse().setCharacterEncoding("UTF-8");
		HttpServletResponse response = ServletActionContext.getResponse();
		response.getWriter().write(msg);
	}

	/**********************************************************
	 * Group Operation
	 ***********************************************************/

	public String opGroup() throws Exception {
		// Scoped by the session's userid rather than appId; without it the method still returns
		// success but sets no inputStream in this call.
		String yhbh = (String) ActionContext.getContext().getSession().get("userid");

		if (yhbh == null) {
			return "success";
		}
		// Passes start before limit; getUserTOResOPList hands its service limit before start.
		String listStream = service.queryAllUsersbyUserId(start, limit,yhbh, policyDTO);
		inputStream = castToInputStream(listStream);
		return "success";
	}

	public String queryUsers() {
		System.out.println("queryUsers----------");
		// Binding leaves policyDTO null when no policyDTO parameter arrives, so a blank one is
		// made before the keyword is copied in.
		if (policyDTO == null) {
			policyDTO = new PolicyDTO();
		}
		// A keyword filters by account when query_zh is 0 and by name when query_mc is 0. Both
		// ints default to 0, so unless a request sets them nonzero the same keyword fills both.
		if (query != null) {
			if (query_zh == 0)
				policyDTO.setUserId(query);
			if (query_mc == 0)
				policyDTO.setUserName(query);
		}
		String json = "[]";
		// With no directory URL the reply is an empty page with totalCount 0 and result [],
		// written with single quotes.
		if(address==null){
			 System.out.println("url22="+address);
			 json = "{'totalCount':0,'result':[]}";
		}else {			 
			// Posts a request with no body to address; the content-charset parameter makes
			// HttpClient treat text as UTF-8.
			HttpClient httpClient = new HttpClient();			 
			httpClient.getParams().setParameter("http.protocol.content-charset", "UTF-8");
			System.out.println("url="+address);
			PostMethod postMethod = new PostMethod(address);
			// 30000 ms, that is 30 s, to establish the connection.
			httpClient.setConnectionTimeout(30000);
			// If sending the request here or reading the body below throws, the connection is
			// released and the reply is the literal [] from json, not the empty page object used
			// when address is null.
			try {
				httpClient.executeMethod(postMethod);
			} catch (IOException e) {
				postMethod.releaseConnection();
				inputStream = castToInputStream(json);
				return "success";
			}
			System.out.println("返回状态"+postMethod.getStatusLine());
			String response="";
			try {
				response=new String(postMethod.getResponseBodyAsString().getBytes("UTF-8"), "UTF-8");
			} catch (IOException e) {
				postMethod.releaseConnection();
				inputStream = castToInputStream(json);
				return "success";
			}
			System.out.println("获取的用户列表为:"+response);
			// Released only after the body has been read into response, since reading needs the
			// open connection.
			postMethod.releaseConnection();
			// The directory's reply becomes this action's JSON unchanged.
			json = response;
		}
		inputStream = castToInputStream(json);
		return "success";
	}

	public String createResTree() {
		// Tries appId, then defaultAppId; when both are missing it returns null and Struts renders
		// no result.
		String appId = (String) ActionContext.getContext().getSession().get("appId");
		if (appId == null) {
			String tempId = (String) ActionContext.getContext().getSession().get(APP_KEY);
			if (tempId == null) {
				return null;
			} else {
				appId = tempId;
			}
		}
		String jsonTree = service.createResTree(appId);
		inputStream = castToInputStream(jsonTree);
		return "success";
	}

	public String createPriTree() {
		// No defaultAppId fallback here, unlike createResTree: a session without appId gets no
		// response.
		String appId = (String) ActionContext.getContext().getSession().get("appId");
		if (appId == null) {
			return null;
		}
		String jsonTree = service.createPriTree(appId);
		inputStream = castToInputStream(jsonTree);
		return "success";
	}

	public String createGroupTree() {
		String appId = (String) ActionContext.getContext().getSession().get("appId");
		if (appId == null) {
			String tempId = (String) ActionContext.getContext().getSession().get(APP_KEY);
			if (tempId == null) {
				return null;
			} else {
				appId = tempId;
			}
		}
		String jsonTree = service.createGroupTree(appId);
		inputStream = castToInputStream(jsonTree);
		return "success";
	}

	public String createOPGroupTree() {
		String appId = (String) ActionContext.getContext().getSession().get("appId");
		if (appId == null) {
			return null;
		}
		// gid is read from the raw request and passed on as it stands.
		String gId = request.getParameter("gid");
		String jsonTree = service.createOPGroupTree(appId, gId);
		inputStream = castToInputStream(jsonTree);
		return "success";
	}

	public String getResList() {
		String appId = (String) ActionContext.getContext().getSession().get("appId");
		if (appId == null) {
			return null;
		}
		String result = service.queryResNameList(appId);
		inputStream = castToInputStream(result);
		return "success";
	}

	public String getDicList() {
		String appId = (String) ActionContext.getContext().getSession().get("appId");
		if (appId == null) {
			return null;
		}
		String result = service.queryDicNameList(appId);
		inputStream = castToInputStream(result);
		return "success";
	}

	public String addPri() throws Exception {
		String appId = (String) ActionContext.getContext().getSession().get("appId");
		if (appId == null) {
			return null;
		}
		// The session's appId overwrites any appId the client bound into privilege, so the new
		// node is stored under the current application. Integer.valueOf throws
		// NumberFormatException if the stored id is not numeric.
		privilege.setAppId(Integer.valueOf(appId));
		sendMsg(service.addPri(privilege));
		return null;
	}

	public String delPri() throws Exception {
		// Deletes by the id parameter alone, without the appId lookup the add handlers make.
		sendMsg(service.delPri(request.getParameter("id")));
		return null;
	}

	public String addPriRoot() throws Exception {
		String appId = (String) ActionContext.getContext().getSession().get("appId");
		if (appId == null) {
			return null;
		}
		// Same appId stamping as addPri; only the service call differs.
		privilege.setAppId(Integer.valueOf(appId));
		sendMsg(service.addPriRoot(privilege));
		return null;
	}

	public String addPriFold() throws Exception {
		String appId = (String) ActionContext.getContext().getSession().get("appId");
		if (appId == null) {
			return null;
		}
		// Same appId stamping as addPri, for the service's folder insert.
		privilege.setAppId(Integer.valueOf(appId));
		sendMsg(service.addPriFold(privilege));
		return null;
	}

	public String opGroupPri() throws Exception {
		// prilist goes to the service as raw text; the service parses it and its reply is streamed
		// back.
		String prilist = request.getParameter("prilist");
		inputStream = castToInputStream(service.opGroupRight(prilist));
		return "success";
	}

	public String addGroup() throws Exception {
		String appId = (String) ActionContext.getContext().getSession().get("appId");
		if (appId == null) {
			return null;
		}
		// The group is stamped with the current application before saving, as addPri does with
		// privileges.
		pg.setAppId(Integer.valueOf(appId));
		sendMsg(service.addGroup(pg));
		return null;
	}

	public String deleteGroup() throws Exception {
		sendMsg(service.delGroup(request.getParameter("id")));
		return null;
	}

	public String updateGroup() throws Exception {
		// Updates take the bound pg as it stands, without appId stamping.
		sendMsg(service.updateGroup(pg));
		return null;
	}

	public String getGroup() {
		String gid = request.getParameter("id");
		String json = service.queryGroup(gid);
		inputStream = castToInputStream(json);
		return "success";
	}

	public String createUserPriTree() {
		String appId = (String) ActionContext.getContext().getSession().get("appId");
		if (appId == null) {
			return null;
		}
		// Reads userID with that exact capitalisation.
		String uid = request.getParameter("userID");
		String jsonTree = service.createPriTreeByAppIdUserId(appId, uid);
		inputStream = castToInputStream(jsonTree);
		return "success";
	}

	public String opUserPri() throws Exception {
		String prilist = request.getParameter("prilist");
		inputStream = castToInputStream(service.opUserRight(prilist));
		return "success";
	}

	public String createUserGroupTree() {
		String appId = (String) ActionContext.getContext().getSession().get("appId");
		if (appId == null) {
			return null;
		}
		String jsonTree = service.createOPUserGroupTree(appId);
		inputStream = castToInputStream(jsonTree);
		return "success";
	}

	public String opUserPriGroup() throws Exception {
		String appId = (String) ActionContext.getContext().getSession().get("appId");
		if (appId == null) {
			return null;
		}
		String grouplist = request.getParameter("grouplist");
		// Sends both the current application and the grouplist text, whereas opUserPri sends only
		// prilist.
		inputStream = castToInputStream(service.opUserGroup(appId, grouplist));
		return "success";
	}

	/**********************************************************
	 * Resource Operation
	 ***********************************************************/
	public String addRes() throws Exception {
		String appId = (String) ActionContext.getContext().getSession().get("appId");
		if (appId == null) {
			return null;
		}
		// The resource is stamped with the session's appId before the insert, overriding any bound
		// value.
		rs.setAppId(Integer.valueOf(appId));
		sendMsg(service.addRes(rs));
		return null;
	}

	public String delRes() throws Exception {
		sendMsg(service.delRes(request.getParameter("id")));
		return null;
	}

	public String addResRoot() throws Exception {
		String appId = (String) ActionContext.getContext().getSession().get("appId");
		if (appId == null) {
			return null;
		}
		rs.setAppId(Integer.valueOf(appId));
		sendMsg(service.addResRoot(rs));
		return null;
	}

	public String addResFold() throws Exception {
		String appId = (String) ActionContext.getContext().getSession().get("appId");
		if (appId == null) {
			return null;
		}
		rs.setAppId(Integer.valueOf(appId));
		sendMsg(service.addResFold(rs));
		return null;
	}

	/**
	 * Updates use the bound rs as it stands, with no appId check.
	 */
	public String updateRes() throws Exception {
		sendMsg(service.updateRes(rs));
		return null;
	}
	
	public String updateResFold() throws Exception {
		sendMsg(service.updateResFold(rs));
		return null;
	}

	public String getRes() {
		String id = request.getParameter("id");
		String json = service.queryResById(id);
		inputStream = castToInputStream(json);
		return "success";
	}

	public String getPri() {
		String id = request.getParameter("id");
		String json = service.queryPriById(id);
		inputStream = castToInputStream(json);
		return "success";
	}

	public String updatePri() throws Exception {
		sendMsg(service.updatePri(privilege));
		return null;
	}
	
	public String updatePriFold() throws Exception {
		sendMsg(service.updatePriFold(privilege));
		return null;
	}

	public String addPR() throws Exception {
		String appId = (String) ActionContext.getContext().getSession().get("appId");
		if (appId == null) {
			return null;
		}
		// resId and optype come from the request while pr holds the bound restriction fields, and
		// appId ties the restriction to the current application.
		String resid = request.getParameter("resId");
		String optype = request.getParameter("optype");
		sendMsg(service.addPR(appId, resid, optype, pr));
		return null;
	}

	public String upLoadRes() throws Exception {
		// Reads the uploaded file as UTF-8 text in 4096-char chunks into one string;
		// try-with-resources closes the reader on every path.
		try (InputStreamReader fis = new InputStreamReader(new FileInputStream(upload), "UTF-8")) {
			StringBuffer out = new StringBuffer();
			char b[] = new char[4096]; // 缓冲区大小
			int n;
			while ((n = fis.read(b)) != -1) {
				out.append(b, 0, n);
			}
			// Replies msg '0' when the service rejects the text. success is true in every reply,
			// so only msg tells the outcome.
			if (!service.resImportByTxt(out.toString())) {
				sendMsg("{success:true,msg:'0'}");
				return null;
			}
		} catch (Exception e) {
			this.addActionError(e.getMessage());
			sendMsg("{success:true,msg:'0'}");
			return null;

		}
		// Reached only when the import returned true.
		sendMsg("{success:true,msg:'1'}");
		return null;
	}

	public String getDicOPList() {
		String kind = request.getParameter("kind");
		String json = service.queryDicOPNameList(kind);
		inputStream = castToInputStream(json);
		return "success";
	}

	public String getUserTOResOPList() {
		String appId = (String) ActionContext.getContext().getSession().get("appId");
		if (appId == null) {
			return null;
		}
		// The user comes from policyDTO, and the service gets limit before start, the reverse of
		// the order in opGroup.
		String result = service.queryUserToResGrid(policyDTO.getUserId(), appId, limit, start);
		System.out.println(policyDTO.getUserId() + "appid=" + appId);
		System.out.println(result);
		inputStream = castToInputStream(result);
		return "success";
	}

	public String updateUserToRes() throws Exception {
		String appId = (String) ActionContext.getContext().getSession().get("appId");
		if (appId == null) {
			return null;
		}
		// str carries the changes as text for the service to parse, and the service's reply JSON
		// is streamed back.
		String str = request.getParameter("str");
		String result = service.updateUserToRes(appId, str);
		inputStream = castToInputStream(result);
		return "success";
	}

	public String getResToUsersOPList() throws Exception {
		String appId = (String) ActionContext.getContext().getSession().get("appId");
		if (appId == null) {
			return null;
		}
		String str = request.getParameter("str");
		String users = request.getParameter("users");
		// users and str go to the service together with the current appId to build the
		// resource-to-user grid.
		String json = service.queryResToUserGrid(users, appId, str);
		inputStream = castToInputStream(json);
		return "success";
	}

	/**********************************************************
	 * Application Operation
	 ***********************************************************/

	public String addApplication() throws Exception {
		// Applications are not scoped by the session appId; the bound app is passed as it stands.
		sendMsg(service.addApp(app));
		return null;
	}

	public String delApplication() throws Exception {
		sendMsg(service.delApp(request.getParameter("id")));
		return null;
	}

	public String updateApplication() throws Exception {
		sendMsg(service.updateApp(app));
		return null;
	}

	public String getApplicationList() {
		String json = service.queryAppNameList();
		inputStream = castToInputStream(json);
		return "success";
	}

	public String getApplication() {
		String id = request.getParameter("id");
		String json = service.queryAppsById(id);
		inputStream = castToInputStream(json);
		return "success";
	}

	public String getApplications() {
		String json = service.queryAppsList();
		inputStream = castToInputStream(json);
		return "success";
	}

	public String setMAppId() {
		String id = request.getParameter("id");
		// Stores the chosen id in the HttpSession. ActionContext's session map, which the other
		// handlers read, sees the same attributes, so this call must come before any handler that
		// needs appId.
		session.setAttribute("appId", id);
		// Replies with what queryAppNameById returns for that id.
		String json = service.queryAppNameById(id);
		inputStream = castToInputStream(json);
		return "success";
	}

	/**********************************************************
	 * Group Operation
	 ***********************************************************/
	public String getPrisByGid() {
		String appId = (String) ActionContext.getContext().getSession().get("appId");
		if (appId == null) {
			return null;
		}
		String gId = request.getParameter("gid");
		String json = service.queryPrisByGid(appId, gId);
		inputStream = castToInputStream(json);
		return "success";
	}

	public String addPrisToG() {
		// No appId check; both the group id and the privilege list come only from the request.
		String gId = request.getParameter("gid");
		String prisStr = request.getParameter("pris");
		String json = service.addPrisToGroup(gId, prisStr);
		inputStream = castToInputStream(json);
		return "success";
	}

	public String addUsersToG() {
		String appId = (String) ActionContext.getContext().getSession().get("appId");
		if (appId == null) {
			return null;
		}
		String gId = request.getParameter("gid");
		String usersStr = request.getParameter("users");
		// Unlike addPrisToG, this one needs appId, and it sends appId with the group id and user
		// list text.
		String json = service.addUsersToGroup(appId, gId, usersStr);
		inputStream = castToInputStream(json);
		return "success";
	}

	public String getPRs() {
		// resId goes straight to the service without an appId check.
		String jsonTree = service.queryPRbyRes(request.getParameter("resId"));
		inputStream = castToInputStream(jsonTree);
		return "success";
	}

	public String getResOP() {
		String jsonTree = service.queryOPbyRes(request.getParameter("resId"));
		inputStream = castToInputStream(jsonTree);
		return "success";
	}

	/**********************************************************
	 * Privilege Restriction Operation
	 ***********************************************************/
	public String modifyPR() throws Exception {
		// Restriction updates use the bound pr, and delPR uses the id parameter; neither checks
		// appId.
		sendMsg(service.updatePR(pr));
		return null;
	}

	public String delPR() throws Exception {
		String id = request.getParameter("id");
		sendMsg(service.delPR(id));
		return null;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
	
	/**********************************************************
	 * privilege group manage 
	 ***********************************************************/
	
	public String delPriFromGroup() throws Exception {
		// Both ids are parsed first, so a missing or non-numeric pid or gid throws
		// NumberFormatException before the service runs. The service call takes gid first.
		Integer pid = Integer.valueOf(request.getParameter("pid"));
		Integer gid = Integer.valueOf(request.getParameter("gid"));
		sendMsg(service.deletePirFromGroup(gid, pid));
		return null;
	}
	
	/**********************************************************
	 * 业务权限tree
	 ***********************************************************/
	public String createUserBusinessTree() {
		String appId = (String) ActionContext.getContext().getSession().get("appId");
		if (appId == null) {
			return null;
		}
		String uid = request.getParameter("userID");
		// appId is parsed to Integer here, while most other tree calls pass it as a string.
		String jsonTree = service.queryBusinessPrivilegeTree(Integer.valueOf(appId), uid);
		inputStream = castToInputStream(jsonTree);
		return "success";
	}

	/**********************************************************
	 * 全部文件夹tree
	 ***********************************************************/
	public String queryAllResFold() {
		String appId = (String) ActionContext.getContext().getSession().get("appId");
		if (appId == null) {
			return null;
		}
		// Same appId check as the other tree handlers, with the id parsed to Integer before the
		// call.
		String jsonTree = service.queryAllResFold(Integer.valueOf(appId));
		inputStream = castToInputStream(jsonTree);
		return "success";
	}
	
	public String queryAllResFoldWithoutRoot() {
		String appId = (String) ActionContext.getContext().getSession().get("appId");
		if (appId == null) {
			return null;
		}
		// Same session check and Integer parsing as queryAllResFold; only the service method
		// differs.
		String jsonTree = service.queryAllResFoldWithoutRoot(Integer.valueOf(appId));
		inputStream = castToInputStream(jsonTree);
		return "success";
	}

}
