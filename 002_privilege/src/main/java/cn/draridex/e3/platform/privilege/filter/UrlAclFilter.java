/*
 * Authorizes each request against the URL resources the WebPrivilegeEngine returns for the current
 * user. Static resources and the configured login and deny pages pass unchecked. A request with no
 * logged-in user is redirected to the login page, using the same session keys that LoginFilter
 * reads, so it can return there after login. A logged-in user whose servlet path matches no
 * granted URL is redirected to the deny page.
 */
package cn.draridex.e3.platform.privilege.filter;

import cn.draridex.e3.platform.privilege.engine.WebPrivilegeEngine;
import cn.draridex.e3.platform.privilege.user.User;
import cn.draridex.e3.platform.privilege.util.SourceUtil;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.springframework.web.context.WebApplicationContext;

public class UrlAclFilter implements Filter {
	/**
	 * Obtained from the root Spring context in init; it supplies both the current user and that
	 * user's URL grants.
	 */
	private WebPrivilegeEngine webPrivilegeEngine;
	/**
	 * 要前往的页面
	 */
	private static final String GOTO_PAGE = "gotoPage";
	/**
	 * 请求的是登录页面标记
	 */
	private static final String REQUEST_LOGIN = "requestLogin";
	/**
	 * 权限验证失败后显示的页面
	 */
	private String denyPage;
	/**
	 * 登录页面
	 */
	private String loginPage;
	Logger log = Logger.getLogger(UrlAclFilter.class);
	@Override
	public void destroy() {
	}
	@Override
	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
		HttpServletRequest httpReq = (HttpServletRequest) request;
		HttpServletResponse httpResp = (HttpServletResponse) response;
		//getServletPath: 截取当前应用URL后面的部分(注意必须是要访问的路径,带applicatin部分会取不到)
		String url = httpReq.getServletPath();
		// The target stored for the return trip is the context path plus the servlet path, so the
		// query string and any path info are not kept.
		String gotoPage = httpReq.getContextPath() + url;
		log.info("请求到:" + gotoPage);
		User user = webPrivilegeEngine.getCurrentUser(httpReq);
		//如果是静态资源跳过,如果请求登录页面和拒绝访问页面跳过
		if (SourceUtil.isStaticResource(url) | requestForLoginPage(httpReq) | requestForDenyPage(httpReq) ) {
			// These pages pass without a login or privilege check; otherwise, redirects to the
			// login or deny page would be filtered again.
			chain.doFilter(request, response);
			return;
		}
		if (user == null) {//跳转到登陆页面
			log.info("没有登录跳转到登录页面");
			// Setting the flag marks the next login-page request as filter-initiated, so
			// LoginFilter's requestForLoginPage keeps the stored target.
			httpReq.getSession().setAttribute(REQUEST_LOGIN, "y");//定义一个标记,表示访问的是登陆页面
			httpReq.getSession().setAttribute(GOTO_PAGE, gotoPage);
			httpResp.sendRedirect(httpReq.getContextPath() + loginPage);
			return;
		}
			//验证用户权限
		if (hasPrivilege(httpReq)) {
			log.info("有权限继续访问");
			chain.doFilter(request, response);
		} else {//权限不合法,转向拒绝访问页面
			log.info("没有权限跳转到拒绝访问页面");
			// Only the target is stored here; the login flag is left untouched.
			httpReq.getSession().setAttribute(GOTO_PAGE, gotoPage);
			httpResp.sendRedirect(httpReq.getContextPath() + denyPage);
		}
	}
	@Override
	public void init(FilterConfig conf) throws ServletException {
		ServletContext servletContext = conf.getServletContext();
		WebApplicationContext wac = (WebApplicationContext) servletContext.getAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE);
		webPrivilegeEngine = wac.getBean(WebPrivilegeEngine.class);
		// Unlike LoginFilter, neither parameter gets a default, so both stay null when not
		// configured.
		denyPage = conf.getInitParameter("denyPage");
		loginPage = conf.getInitParameter("loginPage");
	}
	/**
	 * 判断请求的路径是否成功匹配指定的路径(验证该路径的权限).统一验证一次,避免麻烦,精确到每个路径点.
	 * <b>注意：同一个url访问路径,在请求后面加上?id=xx可以访问两个不同的页面</b>
	 * @param pvlgUrl
	 * @param url
	 * @return
	 */
	private boolean match(String pvlgUrl, String url, HttpServletRequest httpReq) {
		// Anything after '?' is ignored, e.g. "/order.do?id=3" is compared as "/order.do"; the
		// comparison is exact and case-sensitive.
		String[] urlArray = url.split("\\?");
		if(urlArray.length == 1) {
			return pvlgUrl.equals(url);
		} else {
			return pvlgUrl.equals(urlArray[0]);
		}
	}
	/**
	 * 验证用户是否有权限访问ServletRequest指定的URL路径
	 * @param httpReq
	 * @return
	 */
	private boolean hasPrivilege(HttpServletRequest httpReq) {
		String url = httpReq.getServletPath();
		// Each element is a map whose "URL" entry is compared with the servlet path; the first
		// match grants access.
		Collection urlList = webPrivilegeEngine.getUrlResource(httpReq);
		for (Iterator iterator = urlList.iterator(); iterator.hasNext();) {
			HashMap eachLevel = (HashMap) iterator.next();
			String pvlgUrl = eachLevel.get("URL").toString();
			if (match(pvlgUrl, url, httpReq)) {
				return true;
			}
		}
		return false;
	}
	/**
	 * 判断请求是否是请求登录页面
	 * @param httpReq
	 * @return
	 */
	private boolean requestForLoginPage(HttpServletRequest httpReq) {
		String url = httpReq.getServletPath();
		// The configured page's query is stripped before the case-insensitive comparison with the
		// servlet path.
		if (url.equalsIgnoreCase(pagePath(loginPage))) {
			log.info("请求到登录页面跳过");
			return true;
		} else {
			return false;
		}
	}
	/**
	 * 判断请求是否是请求拒绝访问页面
	 * @param httpReq
	 * @return
	 */
	private boolean requestForDenyPage(HttpServletRequest httpReq) {
		String url = httpReq.getServletPath();
		if (url.equalsIgnoreCase(pagePath(denyPage))) {
			log.info("请求到拒绝访问页面跳过");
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
		// For example, "/deny.jsp?code=1" gives "/deny.jsp".
		int index = page.indexOf('?');
		return index == -1 ? page : page.substring(0, index);
	}
}
