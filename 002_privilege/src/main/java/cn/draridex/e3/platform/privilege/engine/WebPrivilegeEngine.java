/*
 * Offers PrivilegeEngine's operations to web code by reading the current user and application from
 * the HTTP session instead of taking them as arguments. setCurrentUser and setCurrentApp store
 * them under USER_KEY and APP_KEY. The other methods read them back and call the inherited method
 * of the same purpose, so the setters must have run earlier in the same session.
 */
package cn.draridex.e3.platform.privilege.engine;

import cn.draridex.e3.platform.privilege.user.User;
import cn.draridex.e3.platform.privilege.util.Application;
import cn.draridex.e3.platform.privilege.util.Resource;

import java.util.Collection;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Service;

@Service("WebPrivilegeEngine")
@SuppressWarnings("unchecked")
public class WebPrivilegeEngine extends PrivilegeEngine {
	/**
	 * Session attribute names; both fields are public and not final, so reassigning one changes
	 * where every method reads and writes.
	 */
	public static String USER_KEY = "_$user";
	public static String APP_KEY = "_$app";
	
	/**
	 * 取得当前用户在当前应用里具有的业务权限资源树
	 * @param req
	 */
	public Resource getBusinessPrivilegeTree(HttpServletRequest req){
		// getSession() creates a session if none exists; when no application is stored, app is
		// null and getAppId throws NullPointerException.
		User user = (User)req.getSession().getAttribute(USER_KEY);
		Application app = (Application)req.getSession().getAttribute(APP_KEY);
		String appId = app.getAppId();
		return getBusinessPrivilegeTree(appId,user);
	}
	/**
	 * 取得当前用户在当前应用里具有的业务权限资源队列
	 * @param req
	 */
	public List getBussinessPrivilegeTreeList(HttpServletRequest req){
		User user = (User)req.getSession().getAttribute(USER_KEY);
		Application app = (Application)req.getSession().getAttribute(APP_KEY);
		String appId = app.getAppId();
		return getBussinessPrivilegeTreeList(appId,user);
	}
	/**
	 * 取得当前用户在当前应用里具有的可展现业务权限资源树
	 * @param req
	 */
	public Resource getDisplayBussinessPrivilegeTree(HttpServletRequest req){
		User user = (User)req.getSession().getAttribute(USER_KEY);
		Application app = (Application)req.getSession().getAttribute(APP_KEY);
		String appId = app.getAppId();
		return getDisplayBussinessPrivilegeTree(appId,user);
	}
	/**
	 * 取得当前用户在当前应用里具有的可展现业务权限资源队列
	 * @param req
	 */
	public List getDisplayBussinessPrivilegeTreeList(HttpServletRequest req){
		User user = (User)req.getSession().getAttribute(USER_KEY);
		Application app = (Application)req.getSession().getAttribute(APP_KEY);
		String appId = app.getAppId();
		return getDisplayBussinessPrivilegeTreeList(appId,user);
	}

	public boolean hasPrivilege(HttpServletRequest req, int privilegeId) {
		User user = (User)req.getSession().getAttribute(USER_KEY);
		// Only the user is read, so this works even when no application has been stored.
		return hasPrivilege(user,privilegeId);
	} 
	public List getUrlResource(HttpServletRequest req){//type=002_004
		User user = (User)req.getSession().getAttribute(USER_KEY);
		Application app = (Application)req.getSession().getAttribute(APP_KEY);
		String appId = app.getAppId();
		return getUrlResource(appId, user);
	}
	
	
	
	
	
	
	public User getCurrentUser(HttpServletRequest req){
		// Null when no user has been stored in this session.
		User user = (User)req.getSession().getAttribute(USER_KEY);
		return user;
	}
	public void setCurrentUser(HttpServletRequest req, User user){
		req.getSession().setAttribute(USER_KEY, user);
	}
	public void setCurrentApp(HttpServletRequest req, Application app){
		req.getSession().setAttribute(APP_KEY, app);
	}
	/**
	 * 某种权限查询
	 * @param privilegeId
	 * @param req
	 */
	public Collection query(int privilegeId, HttpServletRequest req){
		User user = (User)req.getSession().getAttribute(USER_KEY);
		// Returns null when the stored user lacks the privilege, as the inherited query does; when
		// no user is stored, the inherited check fails on user.getUserId().
		return query(privilegeId, user);
	}
	public boolean permit(int privilegeId, HttpServletRequest req){
		User user = (User)req.getSession().getAttribute(USER_KEY);
		return permit(privilegeId, user);
	}
}
