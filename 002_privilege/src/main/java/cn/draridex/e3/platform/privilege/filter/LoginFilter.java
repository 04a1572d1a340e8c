/*
 * Authenticates every request that is not a static resource, a login-page request, an exception
 * page or from a user already logged in. Each filtered request is checked against a current user
 * held by the Spring-supplied WebPrivilegeEngine. Unauthenticated requests are redirected to the
 * login page, with three session keys saved: the login-page flag, the error message and the page
 * to return to. When a form is posted from the login page, the credentials are checked with a
 * table query; on success the keys are cleared, the session id is changed, and the user and
 * application are stored.
 */
package cn.draridex.e3.platform.privilege.filter;

import cn.draridex.e3.platform.privilege.engine.WebPrivilegeEngine;
import cn.draridex.e3.platform.privilege.user.User;
import cn.draridex.e3.platform.privilege.util.Application;
import cn.draridex.e3.platform.privilege.util.SourceUtil;
import cn.draridex.e3.platform.privilege.util.StringUtil;

import java.io.IOException;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;
import org.springframework.web.context.WebApplicationContext;

/**
 * 用户登录认证
 * <b>注意：要使用该过滤器，应该先配置一个监听器ContextLoaderListener，否则需要手动加载spring。</b>
 */
public class LoginFilter implements Filter {
	/**
	 * 请求的是登录页面标记
	 */
	private static final String REQUEST_LOGIN = "requestLogin";
	/**
	 * 拒绝访问异常信息
	 */
	private static final String DENY_MESSAGE = "denyMessage";
	/**
	 * 要前往的页面
	 */
	private static final String GOTO_PAGE = "gotoPage";
	/**
	 * 登录页所在路径
	 */
	private String loginPage;
	/**
	 * 登录成功页所在路径
	 */
	private String loginSuccessPage;
	/**
	 * Put into the Application object stored on successful login; init makes it empty when the
	 * parameter is absent.
	 */
	private String appId;
	/**
	 * 用户验证所在的数据表
	 */
	private String table;
	/**
	 * 密码字段
	 */
	private String passwordField;
	/**
	 * 用户ID字段
	 */
	private String userIdField;
	/**
	 * 密码字段在request请求中传递的参数名
	 */
	private String passwordParam;
	/**
	 * 用户ID字段在request请求中传递的参数名
	 */
	private String userIdParam;
	/**
	 * 例外页面，不需要验证用户的就要在此处加入
	 */
	private String[] exceptivePages;
	/**
	 * Looked up from the root Spring context in init; it stores the current user and application
	 * and runs the credential query.
	 */
	private WebPrivilegeEngine webPrivilegeEngine;
	Logger log = Logger.getLogger(LoginFilter.class);
	@Override
	public void destroy() {
      
	}
	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest httpReq = (HttpServletRequest) request;
		HttpServletResponse httpResp = (HttpServletResponse) response;
		HttpSession session = httpReq.getSession();
		String url = httpReq.getServletPath();
		//已登录的用户,直接通过
		User user = webPrivilegeEngine.getCurrentUser(httpReq);
		// Non-short-circuit | evaluates every operand, so requestForLoginPage and its session
		// cleanup run even for static resources or logged-in users.
		if (SourceUtil.isStaticResource(url) 
				| requestForLoginPage(httpReq)
				| user != null
				| requestForExceptionPage(httpReq)){//如果是静态资源跳过,如果是跳转到登录页面跳过
			log.info(" 如果是静态资源跳过,如果是跳转到登录页面跳过");
			chain.doFilter(request, response);
			return;
		}
		//没有登录的用户
		if (user == null){
			//如果是从登录页面提交的表单请求
			if (requestFromLoginPage(httpReq)) {
				//把以前的老用户信息清除
				webPrivilegeEngine.setCurrentUser(httpReq, null);
				// Read before validation so the page saved by an earlier redirect survives either
				// outcome: it is sent back to the login page on failure and exposed as a request
				// attribute on success.
				String gotoUrl = (String) session.getAttribute(GOTO_PAGE);
				user = validUser(httpReq, httpResp);//调用Privilege对象验证用户
				Application app = new Application();
				app.setAppId(appId);
				// Redirect back to the login page with an error message, keeping the original
				// target so a later successful login can still use it.
				if (user == null) {//登录失败
					gotoLoginPage(httpReq, httpResp, "用户名或密码不正确", gotoUrl);
					return;
				} else {//登录成功
					// The request attribute stays visible to whatever handles chain.doFilter
					// below, even though the session copy is removed next.
					request.setAttribute(GOTO_PAGE, gotoUrl);//保存访问信息[应该是登录之前请求的URL]
					session.removeAttribute(DENY_MESSAGE);//清除掉该值(防止发生循环遍历)
					session.removeAttribute(GOTO_PAGE);
					session.removeAttribute(REQUEST_LOGIN);
					// Gives the session a new id while keeping its attributes, so an id issued
					// before login does not carry the logged-in state; the session reference above
					// stays usable.
					httpReq.changeSessionId();//登录成功后换新的会话ID
					webPrivilegeEngine.setCurrentUser(httpReq, user);//把User对象放入session中
					session.setAttribute("userid", user.getUserId());
					webPrivilegeEngine.setCurrentApp(httpReq, app);
					// The success page is redirected to exactly as configured, without the context
					// path that gotoLoginPage adds to loginPage.
					if (loginSuccessPage != null && loginSuccessPage.length() > 0) {//如果指定的有成功页面，把请求调整到成功页面，而不是请求到原先的地址去
						httpResp.sendRedirect(loginSuccessPage);
					} else {
						// With no success page configured, the login form request itself continues
						// down the chain.
						chain.doFilter(request, response);
					}
					return;
				}
			}
			
			session.removeAttribute(DENY_MESSAGE);//一定是第一次访问，因此把会话中以前的访问信息清除出去
			// The URI includes the context path but not the query string, so parameters of the
			// original request are not kept for the return.
			String gotoPage =  httpReq.getRequestURI();
			//跳转到登陆页面
			gotoLoginPage(httpReq, httpResp, null, gotoPage);
			log.info("没有登录，跳转到登录页面");
			return;
		}
		chain.doFilter(request, response);
	}
	@Override
	public void init(FilterConfig conf) throws ServletException {
		ServletContext servletContext = conf.getServletContext();
		WebApplicationContext wac = (WebApplicationContext) servletContext.getAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE);
		webPrivilegeEngine = wac.getBean(WebPrivilegeEngine.class);
		// Each missing init parameter becomes an empty string, so the other methods never see null
		// for these fields.
		appId = conf.getInitParameter("appId") == null ? "" : conf.getInitParameter("appId");
		table = conf.getInitParameter("table") == null ? "" : conf.getInitParameter("table");
		passwordParam = conf.getInitParameter("passwordParam") == null ? "" : conf.getInitParameter("passwordParam");
		userIdParam = conf.getInitParameter("userIdParam") == null ? "" : conf.getInitParameter("userIdParam");
		passwordField = conf.getInitParameter("passwordField") == null ? "" : conf.getInitParameter("passwordField");
		userIdField = conf.getInitParameter("userIdField") == null ? "" : conf.getInitParameter("userIdField");
		loginPage = conf.getInitParameter("loginPage") == null ? "" : conf.getInitParameter("loginPage");
		loginSuccessPage = conf.getInitParameter("loginSuccessPage") == null ? "" : conf.getInitParameter("loginSuccessPage");
		String strExceptivePages = conf.getInitParameter("exceptivePages");
		if (strExceptivePages != null){
			// Entries are not trimmed, so "/a, /b" yields " /b" with a leading space, and that
			// entry will not prefix-match a servlet path.
			exceptivePages = strExceptivePages.split(",");
		}
	}
	/**
	 * 跳转页面登录页面.
	 * @param httpReq
	 * @param httpResp
	 * @param errorMsg
	 * @param gotoPage
	 * @throws ServletException
	 * @throws IOException
	 */
	private void gotoLoginPage(HttpServletRequest httpReq, HttpServletResponse httpResp, String errorMsg, String gotoPage) throws ServletException, IOException {
		//跳转到登陆页面
		httpReq.getSession().setAttribute(REQUEST_LOGIN, "y");//定义一个标记,表示访问的是登陆页面
		// Setting a null value removes the attribute, so a redirect without an error clears any
		// earlier message.
		httpReq.getSession().setAttribute(DENY_MESSAGE, errorMsg);
		httpReq.getSession().setAttribute(GOTO_PAGE, gotoPage);
		// loginPage is relative to the context, e.g. context "/app" and "/login.jsp" redirects to
		// "/app/login.jsp".
		httpResp.sendRedirect(httpReq.getContextPath() + loginPage);
	}
	/**
	 * 判断是请求的是登录页面,是则返回true.
	 * @param httpReq
	 * @return
	 */
	private boolean requestForLoginPage(HttpServletRequest httpReq) {
		String url = httpReq.getServletPath();
		if (url.equalsIgnoreCase(pagePath(loginPage))) {
			String flag = (String) httpReq.getSession().getAttribute(REQUEST_LOGIN);
			
			//不是由过滤器跳转过来的登录页面请求
			if (!"y".equalsIgnoreCase(flag)) {
				// The flag is unset when the login page was opened directly rather than through
				// gotoLoginPage, so stale error and target values are dropped.
				HttpSession session = httpReq.getSession();
				session.removeAttribute(DENY_MESSAGE);
				session.removeAttribute(GOTO_PAGE);
			}
			log.info("url:"+url + "|" + loginPage);
			return true;
		} else {
			return false;
		}
	}
	/**
	 * 取页面配置中不带参数的路径部分
	 * @param page
	 * @return
	 */
	private static String pagePath(String page) {
		// Drops any query, e.g. "/login.jsp?lang=en" gives "/login.jsp"; a page with no '?' is
		// returned unchanged.
		int index = page.indexOf('?');
		return index == -1 ? page : page.substring(0, index);
	}
	/**
	 * 判断请求是来自于登录页面
	 * @param httpReq
	 * @return
	 */
	private boolean requestFromLoginPage(HttpServletRequest httpReq) {
		// Without a Referer the current servlet path is used instead, so a post to the login page
		// itself still counts as coming from it.
		String url = httpReq.getHeader("REFERER");//当前请求页面来自于url页面
		if (StringUtil.isEmpty(url)) url = httpReq.getHeader("referer");
		String fromPath = "";//来自页面的ServetPath
		if (StringUtil.isEmpty(url)) {
			fromPath = httpReq.getServletPath();
		} else {
			String subUrl = url.substring(url.indexOf("://") + "://".length());
			String contextPath = httpReq.getContextPath();
			if ("".equals(contextPath)){
				// At the root context, everything from the first '/' after the host is taken, e.g.
				// "/login.jsp?x=1".
				fromPath = subUrl.substring(subUrl.indexOf("/"));
			} else {
				// Takes the text after the context path, e.g. "/app" in "h:8080/app/login.jsp?x=1"
				// gives "/login.jsp?x=1".
				fromPath = subUrl.substring(subUrl.indexOf(contextPath) + contextPath.length());
			}
		}
		//如果不带参数LoginPage就是要访问的路径，如果带参数则从路径上取出要访问的路径
		String tempLoginPage = loginPage;
		// The query part of loginPage is dropped, then fromPath matches when it contains that path
		// anywhere, ignoring case; the query left in fromPath does not prevent a match.
		int index = loginPage.indexOf("?");
		if (index != -1){
			tempLoginPage = loginPage.substring(0, index);
		}
		//判断是否来自于登录页面
		if (fromPath.toLowerCase().indexOf(tempLoginPage.toLowerCase()) != -1){
			return true;
		}
		return false;
	}
	/**
	 * 根据request中的参数验证用户。
	 * @param httpReq
	 * @param httpResp
	 * @return
	 */
	private User validUser(HttpServletRequest httpReq, HttpServletResponse httpResp){
		// A missing user id or password parameter returns null without querying the table.
		String userId = httpReq.getParameter(userIdParam);
		String password = httpReq.getParameter(passwordParam);
		if (userId == null || password == null) {
			return null;
		}
		List result = webPrivilegeEngine.getUser(table, userIdField, passwordField, userId, password);
		// Only exactly one matching row counts as success; zero or several rows both fail. The
		// User built here carries only the submitted user id.
		if (result.size() == 1) {
			User user = new User();
			user.setUserId(userId);
			return user;
		}else{
			return null;
		}
	}
	/**
	 * 判断是不是请求例外的页面
	 * @param httpReq
	 * @return 是则返回true,否则返回false.
	 */
	private boolean requestForExceptionPage(HttpServletRequest httpReq) {
		String url = httpReq.getServletPath();
		// Without the exceptivePages init parameter, no page is exempt.
		if (exceptivePages == null) {
			return false;
		}
		for (int i=0; i< exceptivePages.length; i++) {
			// Each entry is a case-insensitive prefix, e.g. "/public" lets "/Public/help.jsp"
			// through.
			if (url.toLowerCase().startsWith(exceptivePages[i].toLowerCase())) {
				return true;
			}
		}
		return false;
	}
}
