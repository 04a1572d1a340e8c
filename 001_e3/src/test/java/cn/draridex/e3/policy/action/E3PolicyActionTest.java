/*
 * Starts the real web app in embedded Jetty on a free port and talks to it over HTTP, one session
 * per test carried in a cookie kept by hand. send() does the raw exchange and records status and
 * Location, post() adds form encoding and requires status 200, and id() pulls ids out of JSON
 * replies so later calls can refer to rows just created. Most tests call newApp() first, since the
 * actions work on the session's managed application. JdbcTemplate is used only to seed or count
 * rows directly, and all tests share one server and database, so each test uses its own names.
 */
package cn.draridex.e3.policy.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * The policy admin's actions, through the web app as web.xml starts it: the login and URL filters,
 * Struts, the Spring root context and the seeded H2 database.
 */
public class E3PolicyActionTest {
	/**
	 * One Jetty server for the whole class; every test runs against the same deployed app and
	 * database.
	 */
	private static Server server;
	private static String base;
	private static JdbcTemplate jt;
	/**
	 * The session cookie as name=value; null means the next request starts without a session.
	 */
	private String cookie;
	/**
	 * Status and Location header of the last reply from send(), for checks on redirects.
	 */
	private int status;
	private String location;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the system pick a free port; base is built from the port actually bound,
		// read back after start().
		server = new Server(new InetSocketAddress("localhost", 0));
		WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
		// The test's classpath is searched first, so the JdbcTemplate bean fetched below is of the
		// same class the test was compiled against.
		webapp.setParentLoaderPriority(true);
		server.setHandler(webapp);
		server.start();
		base = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
		// The root Spring context that web.xml starts gives the test direct database access
		// alongside the actions.
		jt = WebApplicationContextUtils.getRequiredWebApplicationContext(webapp.getServletContext())
				.getBean("jdbcTemplate", JdbcTemplate.class);
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	/**
	 * Clearing the cookie first makes each test start in a fresh session, logged in as admin.
	 */
	@Before
	public void loginAsAdmin() throws Exception {
		cookie = null;
		login("admin", "admin");
	}

	/**
	 * Posts credentials to an action with the login page as Referer, which loginAndUrlAccess shows
	 * is how a login gets through; values are not URL-encoded, so they must be plain. On success
	 * the reply is the application list.
	 */
	private String login(String userId, String password) throws Exception {
		String form = "userId=" + userId + "&password=" + password;
		return send("/getApplicationList.action", base + "/login.jsp", form.getBytes(StandardCharsets.UTF_8),
				"application/x-www-form-urlencoded");
	}

	/** Sends the body in this test's session and answers the reply's text. */
	private String send(String path, String referer, byte[] body, String contentType) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL(base + path).openConnection();
		// Redirects are not followed, so status and location show the 302 itself.
		con.setInstanceFollowRedirects(false);
		if (referer != null) {
			con.setRequestProperty("Referer", referer);
		}
		if (cookie != null) {
			con.setRequestProperty("Cookie", cookie);
		}
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", contentType);
		// A body is always written, even an empty one, which makes every request a POST.
		try (OutputStream out = con.getOutputStream()) {
			out.write(body);
		}
		status = con.getResponseCode();
		location = con.getHeaderField("Location");
		// One Set-Cookie value is read and cut to its name=value part; a reply without one leaves
		// the session cookie as it was.
		String setCookie = con.getHeaderField("Set-Cookie");
		if (setCookie != null) {
			cookie = setCookie.split(";")[0];
		}
		ByteArrayOutputStream text = new ByteArrayOutputStream();
		// Replies of 400 and up are read from the error stream, which may be null;
		// try-with-resources skips close on a null resource and the loop reads nothing, giving an
		// empty string.
		try (InputStream in = status < 400 ? con.getInputStream() : con.getErrorStream()) {
			byte[] buf = new byte[4096];
			for (int n; in != null && (n = in.read(buf)) != -1;) {
				text.write(buf, 0, n);
			}
		}
		return new String(text.toByteArray(), StandardCharsets.UTF_8);
	}

	/** Posts the fields, given as name, value, name, value ... */
	private String post(String path, Object... fields) throws Exception {
		StringBuilder form = new StringBuilder();
		// Fields come in name, value pairs, and an odd count throws
		// ArrayIndexOutOfBoundsException. Names are written raw; values are URL-encoded as UTF-8,
		// so ';' and ':' in list values reach the action intact.
		for (int i = 0; i < fields.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(fields[i]).append('=')
					.append(URLEncoder.encode(String.valueOf(fields[i + 1]), "UTF-8"));
		}
		String reply = send(path, null, form.toString().getBytes(StandardCharsets.UTF_8),
				"application/x-www-form-urlencoded");
		// Any status but 200, a redirect included, fails with the path and reply in the message.
		assertEquals(path + ": " + reply, 200, status);
		return reply;
	}

	/** The id of the tree node or list row with this name. */
	private static int id(String json, String name) {
		// Matches a tree node such as "ids":12,"leaf":true,"text":"read", giving group 1 = 12, or
		// a list row such as "ID":7,"NAME":"crm" or "ID":7,"VALUE":"view", giving group 2 = 7. It
		// depends on those keys being adjacent and in that order; the name is quoted so regex
		// characters in it match literally, and find() takes the first match when a name repeats.
		Matcher m = Pattern.compile("\"(?:ids\":(\\d+),\"leaf\":\\w+,\"text|ID\":(\\d+),\"(?:NAME|VALUE))\":\""
				+ Pattern.quote(name) + "\"").matcher(json);
		assertTrue(name + " in " + json, m.find());
		return Integer.parseInt(m.group(1) != null ? m.group(1) : m.group(2));
	}

	/** Adds an application and makes it the managed one; answers its id. */
	private int newApp(String name) throws Exception {
		// The list is read again to find the new row's id; setMAppId answers the app's name and
		// makes it the application later actions in this session work on.
		post("/addApplication.action", "app.name", name, "app.url", "/" + name, "app.dsc", name);
		int appId = id(post("/getApplicationList.action"), name);
		assertEquals(name, post("/setMAppId.action", "id", appId));
		return appId;
	}

	/** Adds a root resource folder and a business resource under it; answers the resource's id. */
	private int newBusinessResource(String name) throws Exception {
		post("/addResRoot.action", "rs.name", name + "Root", "rs.orderNum", 1);
		int root = id(post("/createResTree.action"), name + "Root");
		// Adding this resource also gives it a '<name>_view' privilege, as resources() checks;
		// userPrivileges depends on that privilege.
		post("/addRes.action", "rs.name", name, "rs.dsc", name, "rs.pid", root, "rs.type", "002_006", "rs.delFlag", 1,
				"rs.resSN", name.toUpperCase(), "rs.url", "/" + name, "rs.orderNum", 1);
		return id(post("/getResList.action"), name);
	}

	/** Adds a privilege root and a privilege under it for each name; answers their ids. */
	private int[] newPrivileges(String root, String... names) throws Exception {
		post("/addPriRoot.action", "privilege.name", root);
		int rootId = id(post("/createPriTree.action"), root);
		int[] ids = new int[names.length];
		for (int i = 0; i < names.length; i++) {
			// resId and opId are 0; the tree is read again after each add to get that name's id.
			post("/addPri.action", "privilege.name", names[i], "privilege.pid", rootId, "privilege.resId", 0,
					"privilege.opId", 0);
			ids[i] = id(post("/createPriTree.action"), names[i]);
		}
		return ids;
	}

	private static boolean checked(String tree, int id) {
		// Relies on the tree's key order, checked, children, cls, ids, for a leaf with cls 'file'
		// and no children; the comma after the id keeps id 1 from matching 12.
		return tree.contains("\"checked\":true,\"children\":[],\"cls\":\"file\",\"ids\":" + id + ",");
	}

	@Test
	public void loginAndUrlAccess() throws Exception {
		// No cookie and no Referer: the login filter sends the request to the login page.
		cookie = null;
		send("/getApplicationList.action", null, new byte[0], "text/plain");
		assertEquals(302, status);
		assertTrue(location.endsWith("/login.jsp"));
		// a link followed from the login page carries no credentials
		send("/getApplicationList.action", base + "/login.jsp", new byte[0], "text/plain");
		assertEquals(302, status);
		assertTrue(location, location.endsWith("/login.jsp"));
		// A wrong password gives an empty body and a redirect back to the login page.
		assertEquals("", login("admin", "wrong"));
		assertTrue(location, location.endsWith("/login.jsp"));
		String before = cookie;
		assertTrue(login("admin", "admin").contains("\"NAME\":\"e3\""));
		assertFalse("the login gives the session a new id", before.equals(cookie));
		// the admin holds URL resources for the console's actions only
		send("/unknown.action", null, new byte[0], "text/plain");
		assertTrue(location, location.endsWith("/deny.html"));
		// The guest's login ends at deny.html, not login.jsp, so the URL check rather than the
		// login check stops it.
		cookie = null;
		login("guest", "guest");
		assertEquals(302, status);
		assertTrue(location, location.endsWith("/deny.html"));
	}

	@Test
	public void applications() throws Exception {
		// A fresh session has no managed application yet, so the privilege tree comes back empty.
		assertEquals("", post("/createPriTree.action"));
		int appId = newApp("crm");
		post("/updateApplication.action", "app.id", appId, "app.name", "crm2", "app.url", "/crm2", "app.dsc", "CRM 2");
		assertTrue(post("/getApplication.action", "id", appId).contains("\"DSC\":\"CRM 2\""));
		assertTrue(post("/getApplications.action").contains("\"NAME\":\"crm2\""));
		// Deletion answers the plain text success.
		assertEquals("success", post("/delApplication.action", "id", appId));
		assertFalse(post("/getApplicationList.action").contains("crm2"));
	}

	@Test
	public void resources() throws Exception {
		int appId = newApp("shop");
		post("/addResRoot.action", "rs.name", "shopRoot", "rs.orderNum", 1);
		int root = id(post("/createResTree.action"), "shopRoot");
		post("/addResFold.action", "rs.name", "menu", "rs.pid", root, "rs.orderNum", 1);
		int menu = id(post("/createResTree.action"), "menu");
		Object[] orders = { "rs.name", "orders", "rs.pid", menu, "rs.type", "002_006", "rs.delFlag", 1,
				"rs.resSN", "ORD", "rs.url", "/orders", "rs.orderNum", 1 };
		// Adding the same fields a second time is refused with failure:true.
		assertTrue(post("/addRes.action", orders).contains("success:true"));
		assertTrue(post("/addRes.action", orders).contains("failure:true"));
		// Keys come out alphabetically, children before text, so a child's text precedes its
		// parent's: orders, then menu, then shopRoot.
		assertTrue(post("/createResTree.action").matches(".*\"text\":\"orders\".*\"text\":\"menu\".*\"text\":\"shopRoot\".*"));
		int res = id(post("/getResList.action"), "orders");
		// The new business resource got an 'orders_view' privilege, listed here with gid 0.
		assertTrue(post("/getPrisByGid.action", "gid", 0).contains("\"NAME\":\"orders_view\""));

		// Renaming the resource renames its view privilege too, to sales_view.
		post("/updateRes.action", "rs.id", res, "rs.name", "sales", "rs.pid", menu, "rs.type", "002_006",
				"rs.delFlag", 1, "rs.resSN", "ORD", "rs.url", "/sales", "rs.orderNum", 1, "rs.appId", appId);
		assertTrue(post("/getRes.action", "id", res).contains("\"URL\":\"/sales\""));
		assertTrue(post("/getPrisByGid.action", "gid", 0).contains("\"NAME\":\"sales_view\""));
		post("/updateResFold.action", "rs.id", menu, "rs.name", "menu2", "rs.pid", root, "rs.orderNum", 2);
		assertTrue(post("/queryAllResFold.action").contains("\"NAME\":\"menu2\""));
		// queryAllResFold adds a 根目录 entry that the WithoutRoot variant leaves out.
		assertTrue(post("/queryAllResFold.action").contains("根目录"));
		assertFalse(post("/queryAllResFoldWithoutRoot.action").contains("根目录"));

		// the resource has two privileges, both held by a user and a group
		post("/addPri.action", "privilege.name", "sales_edit", "privilege.pid", 0, "privilege.resId", res, "privilege.opId", 0);
		String pris = post("/getPrisByGid.action", "gid", 0);
		String both = id(pris, "sales_view") + ";" + id(pris, "sales_edit");
		post("/opUserPri.action", "prilist", "sam;" + both);
		post("/addGroup.action", "pg.name", "sellers");
		post("/opGroupPri.action", "prilist", id(post("/createGroupTree.action"), "sellers") + ";" + both);
		// menu still holds sales, so deleting it fails; deleting sales itself succeeds and, as the
		// two counts show, also takes away its privileges' user and group links.
		assertTrue(post("/delRes.action", "id", menu).contains("failure:true"));
		assertEquals("success", post("/delRes.action", "id", res));
		assertEquals(0, (int) jt.queryForObject("select count(*) from qx_userprivilege where userId = 'sam'", Integer.class));
		assertEquals(0, (int) jt.queryForObject("select count(*) from qx_pri_prigroup where priId not in"
				+ " (select id from qx_privileges)", Integer.class));
		assertFalse(post("/createResTree.action").contains("sales"));
		assertFalse(post("/getPrisByGid.action", "gid", 0).contains("sales_view"));
	}

	@Test
	public void upLoadRes() throws Exception {
		newApp("imp");
		post("/addResRoot.action", "rs.name", "impRoot");
		// Imported rows are expected to take the ids right after this root's, in file order: the
		// first line gets last + 1.
		int last = id(post("/createResTree.action"), "impRoot");
		// lines end in CR LF; the last name's first character spans the end of the first 4096 bytes
		StringBuilder file = new StringBuilder("imported,from a file,IMP1,/imported,main,002_004,1,2\r\n");
		int lines = 1;
		for (; file.length() < 4000; lines++) {
			file.append("f,f,F,/f,main,002_004,1,2\r\n");
		}
		StringBuilder name = new StringBuilder();
		// 71 x's bring the text to 4094 ASCII bytes; each of the two following characters is 3
		// bytes in UTF-8, so the first fills bytes 4094 to 4096.
		while (file.length() + name.length() < 4094) {
			name.append('x');
		}
		name.append("跨界");
		file.append(name).append(",d,X,/x,main,002_004,1,2\r\n");
		assertEquals("{success:true,msg:'1'}", upload(file.toString()));
		assertTrue(post("/getRes.action", "id", last + 1).contains("\"NAME\":\"imported\",\"DSC\":\"from a file\""));
		// That line comes after 148 imported lines, so its id is last + lines + 1 = last + 149.
		assertTrue(post("/getRes.action", "id", last + lines + 1).contains("\"NAME\":\"" + name + "\""));
		// a line whose leaf field is no number fails the import, and no line of it is imported
		assertEquals("{success:true,msg:'0'}", upload("good,g,G,/g,main,002_004,1,2\nbad,b,B,/b,main,002_004,leaf,2\n"));
		assertEquals(0, (int) jt.queryForObject("select count(*) from qx_resources where name = 'good'", Integer.class));
	}

	private String upload(String file) throws Exception {
		// A hand-built multipart body: one file part named upload, boundary XyZ, and the closing
		// --XyZ-- line.
		String body = "--XyZ\r\nContent-Disposition: form-data; name=\"upload\"; filename=\"res.txt\"\r\n"
				+ "Content-Type: text/plain\r\n\r\n" + file + "\r\n--XyZ--\r\n";
		return send("/upLoadRes.action", null, body.getBytes(StandardCharsets.UTF_8), "multipart/form-data; boundary=XyZ");
	}

	@Test
	public void privileges() throws Exception {
		newApp("pri");
		post("/addPriRoot.action", "privilege.name", "priRoot");
		int root = id(post("/createPriTree.action"), "priRoot");
		post("/addPriFold.action", "privilege.name", "priFold", "privilege.pid", root);
		int fold = id(post("/createPriTree.action"), "priFold");
		post("/addPri.action", "privilege.name", "read", "privilege.pid", fold, "privilege.resId", 0, "privilege.opId", 0);
		// Three levels deep, so the innermost name read comes first.
		assertTrue(post("/createPriTree.action").matches(".*\"text\":\"read\".*\"text\":\"priFold\".*\"text\":\"priRoot\".*"));
		int read = id(post("/createPriTree.action"), "read");

		// updatePri sets resId and opId, which the add left at 0; getPri then shows 5 and 3.
		post("/updatePri.action", "privilege.id", read, "privilege.name", "write", "privilege.resId", 5, "privilege.opId", 3);
		assertTrue(post("/getPri.action", "id", read).matches(".*\"NAME\":\"write\".*\"RESID\":5,\"OPID\":3.*"));
		post("/updatePriFold.action", "privilege.id", fold, "privilege.name", "priFold2");
		assertTrue(post("/createPriTree.action").contains("\"text\":\"priFold2\""));

		// priFold still holds the renamed privilege, so deleting the folder fails until its child
		// is gone.
		assertTrue(post("/delPri.action", "id", fold).contains("failure:true"));
		assertEquals("success", post("/delPri.action", "id", read));
		assertFalse(post("/createPriTree.action").contains("write"));
	}

	@Test
	public void groups() throws Exception {
		newApp("grp");
		int[] p = newPrivileges("grpRoot", "p1", "p2");
		post("/addGroup.action", "pg.name", "g");
		int g = id(post("/createGroupTree.action"), "g");
		post("/updateGroup.action", "pg.id", g, "pg.name", "g2", "pg.dsc", "group 2");
		assertTrue(post("/getGroup.action", "id", g).contains("\"NAME\":\"g2\",\"DSC\":\"group 2\""));

		// prilist is the group id followed by privilege ids, all separated by ';'.
		post("/opGroupPri.action", "prilist", g + ";" + p[0] + ";" + p[1]);
		String tree = post("/createGroupTree.action");
		assertTrue(tree.contains("\"text\":\"p1\"") && tree.contains("\"text\":\"p2\""));
		// the group then holds exactly the privileges checked, each once
		post("/opGroupPri.action", "prilist", g + ";" + p[1] + ";" + p[1]);
		tree = post("/createGroupTree.action");
		assertFalse(tree.contains("\"text\":\"p1\""));
		// Equal first and last index means p2 appears once.
		assertEquals(tree.indexOf("\"text\":\"p2\""), tree.lastIndexOf("\"text\":\"p2\""));
		// createOPGroupTree marks the group's privileges as checked; getPrisByGid lists the ones
		// the group lacks.
		tree = post("/createOPGroupTree.action", "gid", g);
		assertTrue(checked(tree, p[1]));
		assertFalse(checked(tree, p[0]));
		String outside = post("/getPrisByGid.action", "gid", g);
		assertTrue(outside.contains("\"NAME\":\"p1\"") && !outside.contains("\"NAME\":\"p2\""));

		post("/addPrisToG.action", "gid", g, "pris", p[0]);
		assertTrue(post("/createGroupTree.action").contains("\"text\":\"p1\""));
		// After this and deleteGroup the application has no groups, and its group tree is an empty
		// array.
		assertEquals("success", post("/delPriFromGroup.action", "gid", g, "pid", p[0]));
		assertFalse(post("/createGroupTree.action").contains("\"text\":\"p1\""));
		assertEquals("success", post("/deleteGroup.action", "id", g));
		assertEquals("[]", post("/createGroupTree.action"));
	}

	@Test
	public void userPrivileges() throws Exception {
		newApp("usr");
		// an application without groups has an empty group tree
		assertTrue(post("/createUserGroupTree.action").contains("\"children\":[]"));
		int[] p = newPrivileges("usrRoot", "u1", "u2");
		post("/addGroup.action", "pg.name", "ug");
		int g = id(post("/createGroupTree.action"), "ug");
		post("/opGroupPri.action", "prilist", g + ";" + p[1]);

		// For users, prilist starts with the user id instead of a group id.
		post("/opUserPri.action", "prilist", "ann;" + p[0]);
		String tree = post("/createUserPriTree.action", "userID", "ann");
		assertTrue(checked(tree, p[0]));
		assertFalse(checked(tree, p[1]));
		assertTrue(post("/createUserGroupTree.action").contains("\"text\":\"ug\""));
		// Putting ben in the group makes the group's privilege p[1] show as checked in his tree.
		post("/opUserPriGroup.action", "grouplist", "ben;" + g);
		assertTrue(checked(post("/createUserPriTree.action", "userID", "ben"), p[1]));
		// User ids are separated by ';'; dan gets p[1] the same way.
		post("/addUsersToG.action", "gid", g, "users", "cat;dan;ben");
		assertTrue(checked(post("/createUserPriTree.action", "userID", "dan"), p[1]));
		// ben held the group's privilege already, and holds it once
		assertEquals(1, (int) jt.queryForObject("select count(*) from qx_userprivilege where userId = 'ben'", Integer.class));

		newBusinessResource("report");
		// The resource's report_view privilege is found by name; only after granting it does
		// report show in ann's business tree.
		int view = id(post("/getPrisByGid.action", "gid", 0), "report_view");
		assertFalse(post("/createUserBusinessTree.action", "userID", "ann").contains("\"text\":\"report\""));
		post("/opUserPri.action", "prilist", "ann;" + view);
		assertTrue(post("/createUserBusinessTree.action", "userID", "ann").contains("\"text\":\"report\""));
		// the folders of the e3 application are not in this one's tree
		assertFalse(post("/createUserBusinessTree.action", "userID", "ann").contains("e3 console"));
	}

	@Test
	public void userAndResourceOperationGrids() throws Exception {
		int appId = newApp("grid");
		int doc = newBusinessResource("doc");
		// The apostrophe checks escaping: this grid's reply quotes values with single quotes, so
		// dsc comes back as eve\'s doc.
		post("/updateRes.action", "rs.id", doc, "rs.name", "doc", "rs.dsc", "eve's doc", "rs.pid", 0, "rs.type", "002_006",
				"rs.delFlag", 1, "rs.resSN", "DOC", "rs.url", "/doc", "rs.orderNum", 1, "rs.appId", appId);
		// op pairs the operation code 001_501 with whether eve holds it: false before the update,
		// true after.
		assertEquals("{totalCount:1,result:[{id:'" + doc + "',dsc:'eve\\'s doc',op:'001_501,false'}]}",
				post("/getUserTOResOPList.action", "policyDTO.userId", "eve"));
		// str is user, resource id and name, then operation and flag; the reply is a fixed success
		// text.
		assertEquals("授权成功", post("/updateUserToRes.action", "str", "eve:" + doc + ":doc:001_501,true"));
		assertTrue(post("/getUserTOResOPList.action", "policyDTO.userId", "eve").contains("op:'001_501,true'"));
		// Each listed user gets an op pair; fay, never granted, shows false.
		assertTrue(post("/getResToUsersOPList.action", "str", doc, "users", "eve;fay")
				.contains("{userId:'eve',op:'001_501,true'},{userId:'fay',op:'001_501,false'}"));
		// The operation dictionary lists 001_501 with the text view, the code used in the grids
		// above.
		assertTrue(post("/getDicOPList.action", "kind", 1).contains("{\"ID\":\"001_501\",\"TEXT\":\"view\"}"));
		assertTrue(post("/getResOP.action", "resId", doc).contains("\"VALUE\":\"view\""));
		post("/setMAppId.action", "id", 1);
		assertTrue(post("/getDicList.action").contains("\"CODE\":\"001_401\""));
	}

	@Test
	public void privilegeRestrictions() throws Exception {
		newApp("prs");
		int acct = newBusinessResource("acct");
		// getResOP lists the resource's operations as ID and VALUE rows, so id() finds view's id
		// through its VALUE branch.
		int view = id(post("/getResOP.action", "resId", acct), "view");
		// The restriction is added by resource and operation, not by privilege id.
		post("/addPR.action", "resId", acct, "optype", view, "pr.name", "r1", "pr.inclusiveType", 1,
				"pr.value1", "a", "pr.value2", "b", "pr.effect", 1);
		String prs = post("/getPRs.action", "resId", acct);
		assertTrue(prs.contains("\"NAME\":\"r1\""));
		int r = id(prs, "r1");
		// modifyPR changes name, bounds and effect in place; the id stays r.
		post("/modifyPR.action", "pr.id", r, "pr.name", "r2", "pr.value1", "c", "pr.value2", "d", "pr.effect", 0);
		assertTrue(post("/getPRs.action", "resId", acct).matches(".*\"NAME\":\"r2\".*\"VALUE1\":\"c\",\"VALUE2\":\"d\",\"EFFECT\":0.*"));
		assertEquals("success", post("/delPR.action", "id", r));
		assertFalse(post("/getPRs.action", "resId", acct).contains("r2"));
	}

	@Test
	public void users() throws Exception {
		// An empty userId lists each user with an application's name; a filter that matches no one
		// drops admin.
		assertTrue(post("/opGroup.action", "policyDTO.userId", "", "limit", 20).contains("{\"NAME\":\"e3\",\"USERID\":\"admin\"}"));
		assertFalse(post("/opGroup.action", "policyDTO.userId", "nobody", "limit", 20).contains("admin"));
		// the users of every application that admin manages, a page at a time
		int hr = newApp("hr");
		// admin now manages hr as well, and the list's total rises to 3.
		jt.update("insert into app_user(appId, userId, isManager) values(?, 'admin', 1), (?, 'zoe', 0)", hr, hr);
		// limit 2 returns two flat rows while totalCount still counts all 3; start 2 skips them
		// and leaves only hr's zoe.
		assertTrue(post("/opGroup.action", "policyDTO.userId", "", "limit", 2).matches("\\{\"totalCount\":3,\"result\":\\[\\{[^{]*\\},\\{[^{]*\\}\\]\\}"));
		assertEquals("{\"totalCount\":3,\"result\":[{\"NAME\":\"hr\",\"USERID\":\"zoe\"}]}",
				post("/opGroup.action", "policyDTO.userId", "", "limit", 20, "start", 2));

		File users = File.createTempFile("users", ".txt");
		Files.write(users.toPath(), "zhangsan,张三\nbob,Bob\n".getBytes(StandardCharsets.UTF_8));
		String java = System.getProperty("java.home") + "/bin/java";
		// Runs the stub directory as a single-file Java program, with port 8090 and the users file
		// as arguments.
		Process stub = new ProcessBuilder(java, "../stubs/UserDirectory.java", "8090", users.getPath()).inheritIO().start();
		try {
			// Tries up to 100 times, 200 ms apart, about 20 seconds, for the port to accept a
			// connection; if it never does, the loop just ends and the post below fails.
			for (int i = 0; i < 100; i++) {
				try (Socket s = new Socket("localhost", 8090)) {
					break;
				} catch (java.io.IOException notYet) {
					Thread.sleep(200);
				}
			}
			// Single-quoted JSON with the YHZH and YHMC keys, one row per line of the users file,
			// in file order.
			String directory = "{'totalCount':2,'result':[{'YHZH':'zhangsan','YHMC':'张三'},{'YHZH':'bob','YHMC':'Bob'}]}";
			assertEquals(directory, post("/queryUsers.action"));
			// the directory is the action's setting, not the request's
			assertEquals(directory, post("/queryUsers.action", "address", "http://localhost:1/users"));
		} finally {
			// Stops the stub and removes its file even when an assertion fails, so port 8090 is
			// free for the next run.
			stub.destroy();
			users.delete();
		}
	}
}
