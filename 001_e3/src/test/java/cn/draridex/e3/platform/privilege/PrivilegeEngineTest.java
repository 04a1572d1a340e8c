/*
 * Drives WebPrivilegeEngine, PrivilegeParamFactory and the policy service from one Spring context
 * that start() builds once and stop() closes, so every test writes to the same database. The
 * helpers insert rows straight through JdbcTemplate and read each new id back with select max(id),
 * which is the row's own id only while inserts run one at a time. Each test works in its own
 * application id, 20 to 25, so one test's rows don't enter another's queries. Checks compare sets
 * of ids or names rather than positions, except where order is what is being checked.
 */
package cn.draridex.e3.platform.privilege;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.draridex.e3.platform.privilege.engine.WebPrivilegeEngine;
import cn.draridex.e3.platform.privilege.user.User;
import cn.draridex.e3.platform.privilege.util.Application;
import cn.draridex.e3.platform.privilege.util.PrivilegeParamFactory;
import cn.draridex.e3.platform.privilege.util.Resource;
import cn.draridex.e3.policy.model.PolicyDTO;
import cn.draridex.e3.policy.model.PrivilegeRestriction;
import cn.draridex.e3.policy.service.IE3PolicyService;

import java.io.File;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.tools.ToolProvider;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;

/**
 * The privilege engine and the service calls for other applications, through the web app's own
 * Spring XML on the seeded H2 database. Each test adds its own application's rows.
 */
public class PrivilegeEngineTest {
	/** The seeded operation "view" of business resources. */
	private static final int VIEW = 4;
	/**
	 * Built once for the class; rows a test adds stay in its database for the tests that run after
	 * it.
	 */
	private static ClassPathXmlApplicationContext context;
	private static WebPrivilegeEngine engine;
	/**
	 * Writes fixture rows directly, past the engine and the service, so tests can set columns such
	 * as show and delFlag that no call here takes.
	 */
	private static JdbcTemplate jt;

	@BeforeClass
	public static void start() {
		context = new ClassPathXmlApplicationContext("applicationContext.xml");
		engine = context.getBean(WebPrivilegeEngine.class);
		jt = context.getBean("jdbcTemplate", JdbcTemplate.class);
	}

	@AfterClass
	public static void stop() {
		context.close();
	}

	/**
	 * A user carrying only an id, which is all these engine calls are given to identify the user.
	 */
	private static User user(String userId) {
		User user = new User();
		user.setUserId(userId);
		return user;
	}

	/**
	 * Inserts a resource of type '002_006' with orderNum 0 and delFlag 1, its resSN the
	 * upper-cased name, and answers the new id; isLeaf and show are 1 or 0, and pid 0 puts it at
	 * the top, as the root in businessMenus shows.
	 */
	private static int resource(int appId, String name, int pid, int isLeaf, int show) {
		jt.update("insert into qx_resources(name, appId, type, orderNum, isLeaf, pid, delFlag, resSN, show)"
				+ " values(?, ?, '002_006', 0, ?, ?, 1, ?, ?)", name, appId, isLeaf, pid, name.toUpperCase(), show);
		// max(id) is the row just added only because ids grow and nothing else inserts in between.
		return jt.queryForObject("select max(id) from qx_resources", Integer.class);
	}

	/** Adds the privilege "view" of the resource and gives it to the user; answers its id. */
	private static int grant(int appId, int resId, String userId) {
		// Each call adds a separate privilege row, a top-level leaf (pid 0, isLeaf 1), so granting
		// two resources gives two ids.
		jt.update("insert into qx_privileges(name, appId, resId, opId, isLeaf, level, pid, delFlag)"
				+ " values('view', ?, ?, ?, 1, 2, 0, 1)", appId, resId, VIEW);
		int priId = jt.queryForObject("select max(id) from qx_privileges", Integer.class);
		jt.update("insert into qx_userprivilege(userId, priId) values(?, ?)", userId, priId);
		return priId;
	}

	/**
	 * Collects ids so checks ignore the order in which children and list items arrive.
	 */
	private static Set<Integer> ids(Collection<Resource> resources) {
		Set<Integer> ids = new HashSet<Integer>();
		for (Resource r : resources) {
			ids.add(r.getId());
		}
		return ids;
	}

	private static Set<Integer> set(Integer... ids) {
		return new HashSet<Integer>(Arrays.asList(ids));
	}

	/**
	 * Looks only at direct children; a missing child becomes a test failure naming both ids.
	 */
	private static Resource child(Resource parent, int id) {
		for (Resource r : parent.getChildren()) {
			if (r.getId() == id) {
				return r;
			}
		}
		throw new AssertionError(id + " is no child of " + parent.getId());
	}

	/**
	 * Builds root with children sub, shown and gone; sub holds inSub and hidden (show 0); gone
	 * holds deleted. The four leaves are granted to menuUser. The business tree keeps hidden but
	 * drops gone, whose only granted leaf is deleted, so root has children {shown, sub} and the
	 * list has 5 nodes; the display variants also drop hidden, leaving 4.
	 */
	@Test
	public void businessMenus() {
		int root = resource(20, "root", 0, 0, 1);
		int sub = resource(20, "sub", root, 0, 1);
		int shown = resource(20, "shown", root, 1, 1);
		int inSub = resource(20, "inSub", sub, 1, 1);
		int hidden = resource(20, "hidden", sub, 1, 0);
		// a folder whose only leaf is deleted
		int gone = resource(20, "gone", root, 0, 1);
		int deleted = resource(20, "deleted", gone, 1, 1);
		for (int leaf : new int[] { shown, inSub, hidden, deleted }) {
			grant(20, leaf, "menuUser");
		}
		// Deleted after the grant, so the privilege row stays; only the resource's delFlag marks
		// it gone.
		jt.update("update qx_resources set delFlag = 0 where id = ?", deleted);
		// the sub folder comes before the root folder
		jt.update("update qx_resources set orderNum = 1 where id = ?", root);
		// The request-based calls read the user and the application that these setters store for
		// the request; the application id is given as the string "20".
		MockHttpServletRequest req = new MockHttpServletRequest();
		engine.setCurrentUser(req, user("menuUser"));
		Application app = new Application();
		app.setAppId("20");
		engine.setCurrentApp(req, app);

		Resource tree = engine.getBusinessPrivilegeTree(req);
		assertEquals(root, tree.getId());
		assertEquals(set(shown, sub), ids(tree.getChildren()));
		assertEquals(set(inSub, hidden), ids(child(tree, sub).getChildren()));
		List<Resource> list = engine.getBussinessPrivilegeTreeList(req);
		assertEquals(5, list.size());
		assertEquals(set(root, sub, shown, inSub, hidden), ids(list));

		// This overload takes the application id and the user directly instead of the request.
		Resource display = engine.getDisplayBussinessPrivilegeTree("20", user("menuUser"));
		assertEquals(set(shown, sub), ids(display.getChildren()));
		assertEquals(set(inSub), ids(child(display, sub).getChildren()));
		list = engine.getDisplayBussinessPrivilegeTreeList(req);
		assertEquals(4, list.size());
		assertEquals(set(root, sub, shown, inSub), ids(list));

		// A user with no privileges in the application gets null, not an empty tree.
		assertNull(engine.getBusinessPrivilegeTree("20", user("nobody")));
	}

	/**
	 * The same question asked four ways: hasPrivilege and permit, each with the request's current
	 * user or with a user passed in; permit takes the privilege id first.
	 */
	@Test
	public void hasPrivilegeAndPermit() {
		int priId = grant(21, resource(21, "doc", 0, 1, 1), "holder");
		MockHttpServletRequest req = new MockHttpServletRequest();
		engine.setCurrentUser(req, user("holder"));
		assertTrue(engine.hasPrivilege(req, priId));
		assertTrue(engine.permit(priId, req));
		assertFalse(engine.hasPrivilege(user("other"), priId));
		assertFalse(engine.permit(priId, user("other")));
		assertEquals("holder", engine.getCurrentUser(req).getUserId());
	}

	@Test
	public void urlResources() {
		int url = resource(22, "page", 0, 1, 1);
		// Type '002_004' with a url, granted through a privilege with opId 3, makes the resource
		// come back from getUrlResource as a row map under the upper-case key URL.
		jt.update("update qx_resources set type = '002_004', url = '/page.action' where id = ?", url);
		jt.update("insert into qx_privileges(name, appId, resId, opId, isLeaf, level, pid, delFlag)"
				+ " values('page_access', 22, ?, 3, 1, 2, 0, 1)", url);
		// insert … select copies the newest privilege id without reading it back first.
		jt.update("insert into qx_userprivilege(userId, priId) select 'surfer', max(id) from qx_privileges");
		List<Map<String, Object>> urls = engine.getUrlResource("22", user("surfer"));
		assertEquals(1, urls.size());
		assertEquals("/page.action", urls.get(0).get("URL"));
		// Application 21 gives surfer nothing, so the list is empty rather than null.
		assertTrue(engine.getUrlResource("21", user("surfer")).isEmpty());
		// Checks an id and password against the named table and columns; the seeded admin/admin
		// matches one row and a wrong password none.
		assertEquals(1, engine.getUser("qx_users", "userId", "password", "admin", "admin").size());
		assertTrue(engine.getUser("qx_users", "userId", "password", "admin", "x").isEmpty());
	}

	/**
	 * The query of the privilege: the resources of application 23 that have a privilege, joined,
	 * whose name is "b" or whose display flag is 0.
	 */
	@Test
	public void query() {
		// a and b have show 1, c has show 0; only a's privilege goes to analyst, and b and c get
		// privileges held by other. Rows 2301 and 2302 join resources to privileges and keep
		// application 23, while 2304 and 2305 hang under the 'or' row 2303 through
		// parent_where_id. a fails both branches, b matches the name, c matches show '0', and
		// ordering by name gives b, c.
		int a = resource(23, "a", 0, 1, 1);
		int b = resource(23, "b", 0, 1, 1);
		int c = resource(23, "c", 0, 1, 0);
		grant(23, b, "other");
		grant(23, c, "other");
		int priId = grant(23, a, "analyst");
		// Query 230 is attached to priId, so analyst, who holds it, gets rows while other gets
		// null.
		jt.update("insert into privilege_query values(230, ?)", priId);
		jt.update("insert into privilege_select values(230, 'r', 'name')");
		jt.update("insert into privilege_from values(230, 'r', 'qx_resources'), (230, 'p', 'qx_privileges')");
		jt.update("insert into privilege_groupby values(230, 'r', 'name')");
		jt.update("insert into privilege_orderby values(230, 'r', 'name')");
		jt.update("insert into privilege_where(id, query_id, type, op1_table_alias, op1_column, operator,"
				+ " op2_table_alias, op2_column, op2_value, parent_where_id) values"
				+ "(2301, 230, '1', 'r', 'id', '=', 'p', 'resId', null, 0),"
				+ "(2302, 230, '2', 'r', 'appId', '=', null, null, '23', 0),"
				+ "(2303, 230, '3', null, null, 'or', null, null, null, 0),"
				+ "(2304, 230, '2', 'r', 'name', '=', null, null, 'b', 2303),"
				+ "(2305, 230, '2', 'r', 'show', '=', null, null, '0', 2303)");

		MockHttpServletRequest req = new MockHttpServletRequest();
		engine.setCurrentUser(req, user("analyst"));
		List<String> names = new ArrayList<String>();
		for (Object row : engine.query(priId, req)) {
			names.add((String) ((Map<?, ?>) row).get("name"));
		}
		assertEquals(Arrays.asList("b", "c"), names);
		assertNull(engine.query(priId, user("other")));
	}

	/**
	 * createFile writes PrivilegeParam.java in package gen into the working directory; the test
	 * compiles it into a temporary directory and loads it to find one public String field per
	 * privilege of application 24, named PRI_, the resource type and the id. For an example id 57
	 * the field is PRI_002_006_57 holding "57".
	 */
	@Test
	public void privilegeParamFile() throws Exception {
		int first = grant(24, resource(24, "x", 0, 1, 1), "u");
		int second = grant(24, resource(24, "y", 0, 1, 1), "u");
		context.getBean(PrivilegeParamFactory.class).createFile("gen", 24);
		File src = new File("PrivilegeParam.java");
		File out = Files.createTempDirectory("gen").toFile();
		try {
			// Exit code 0 means the generated source compiled without errors.
			assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", out.getPath(), src.getPath()));
			URLClassLoader loader = new URLClassLoader(new java.net.URL[] { out.toURI().toURL() });
			Class<?> params = loader.loadClass("gen.PrivilegeParam");
			// Exactly 2 fields also shows that privileges of other applications are left out.
			assertEquals(2, params.getFields().length);
			assertEquals(String.valueOf(first), params.getField("PRI_002_006_" + first).get(null));
			assertEquals(String.valueOf(second), params.getField("PRI_002_006_" + second).get(null));
			loader.close();
		} finally {
			// The generated source is removed even when an assertion fails, so a later run does
			// not find it.
			src.delete();
		}
	}

	/**
	 * The count of 2 holds while no test in this context adds users to the directory; granting
	 * privileges to clerk adds none.
	 */
	@Test
	public void serviceCallsForOtherApplications() {
		int priId = grant(25, resource(25, "ledger", 0, 1, 1), "clerk");
		IE3PolicyService service = context.getBean("policyService", IE3PolicyService.class);
		// with no filter, every user of the directory
		assertEquals(2, service.queryUsersCount(new PolicyDTO()));
		// queryAllUsers answers JSON text with totalCount and rows keyed USERID; the regex checks
		// both without fixing row order.
		assertTrue(service.queryAllUsers(0, 10, new PolicyDTO()).matches(".*\\{\"totalCount\":2,.*\"USERID\":\"guest\".*"));
		// Keyed by resSN, here LEDGER from resource()'s upper-cased name.
		assertEquals(Collections.singletonMap("LEDGER", "view"), service.queryUserPrivileges("clerk", 25));

		// A restriction with value1 '0' and value2 '100' on the ledger's privilege.
		jt.update("insert into qx_privilegerestriction(name, priid, inclusiveType, value1, value2, effect, delFlag)"
				+ " values('limit', ?, 1, '0', '100', 1, 1)", priId);
		Map<String, PrivilegeRestriction[]> restrictions =
				service.queryUserRestriction(Collections.singletonMap(String.valueOf(priId), "view"), 25);
		PrivilegeRestriction[] forPri = restrictions.get(String.valueOf(priId));
		assertEquals(1, forPri.length);
		assertEquals("limit", forPri[0].getName());
		assertEquals("100", forPri[0].getValue2());
	}
}
