/*
 * Runs the action framework inside embedded Jetty and checks it over real HTTP. start registers
 * ItemActions and mounts UrlRewriteFilter, ActionServlet at /action.do and OtherServlet on every
 * other path; the act parameter picks the action. ActionServlet records each call through its
 * tracert into traced, which the tests poll because the record is written after the response.
 * OtherServlet shows the request attributes a forward leaves and applies a redirect rule.
 */
package com.lansavel.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lansavel.action.Action;
import com.lansavel.action.ActionContext;
import com.lansavel.action.ActionExecute;
import com.lansavel.action.ActionManager;
import com.lansavel.action.ActionResult;
import com.lansavel.json.JSON;
import com.lansavel.json.MapObject;
import com.lansavel.urlrewriter.Rule;
import com.lansavel.urlrewriter.UrlRewriteFilter;
import com.lansavel.urlrewriter.UrlRewriter;

import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ActionTest {

	public static class ItemActions {
		@Action("item.query")
		public void query() {
			ActionResult result = new ActionResult();
			result.setValue("id", ActionContext.getContext().client().getParamString("id"));
			result.setValue("x", ActionContext.getContext().client().getParamString("x"));
			// The result's own JSON becomes the body, and the value helper reads its nested value
			// object.
			result.write(result.toJSONString());
		}

		@Action("item.show")
		public void show() {
			ActionResult result = new ActionResult();
			result.setValue("name", "pen");
			// forward carries the value and the error code, message and hint on to /show, where
			// OtherServlet reads them as request attributes.
			result.setError(3, "missing", "hint");
			result.forward("/show");
		}

		@Action("item.fail")
		public void fail() {
			throw new IllegalStateException("broken");
		}
	}

	/**
	 * Written by server threads while the test thread reads, hence a copy-on-write list; each
	 * entry joins action name, result code and whether the cost was non-negative with colons.
	 */
	static final List<String> traced = new CopyOnWriteArrayList<String>();
	static Server server;
	static String base;

	@SuppressWarnings("serial")
	public static class ActionServlet extends HttpServlet {
		private final ActionExecute execute = new ActionExecute();

		public ActionServlet() {
			// Action or result may be null, as for a request with no act, and is then written as
			// the text null.
			execute.setTracert((action, result, cost) -> traced.add((action == null ? null : action.value()) + ":"
					+ (result == null ? null : result.getCode()) + ":" + (cost >= 0)));
		}

		@Override
		protected void service(HttpServletRequest req, HttpServletResponse resp) {
			resp.setCharacterEncoding("UTF-8");
			execute.execute(req, resp);
		}
	}

	@SuppressWarnings("serial")
	public static class OtherServlet extends HttpServlet {
		@Override
		protected void service(HttpServletRequest req, HttpServletResponse resp) throws java.io.IOException {
			resp.setCharacterEncoding("UTF-8");
			try {
				UrlRewriter rewriter = new UrlRewriter();
				// Built for each request with one redirect rule; handle returns true once it has
				// answered, here with a 302 for paths under /old/.
				rewriter.setRules(Arrays.asList(Rule.newInstance("^/old/(.*)$", "/new/$1", Rule.REDIRECT)));
				if (rewriter.handle(req, resp))
					return;
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			resp.getWriter().write(req.getAttribute("name") + "," + req.getAttribute("errorCode") + ","
					+ req.getAttribute("errorMessage") + "," + req.getAttribute("hintMessage") + " " + req.getRequestURI());
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		ActionManager.register(ItemActions.class);
		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/");
		// Mapping the filter to REQUEST dispatches only keeps it from running again on the forward
		// to /show.
		context.addFilter(UrlRewriteFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
		context.addServlet(ActionServlet.class, "/action.do");
		context.addServlet(OtherServlet.class, "/");
		server = TestHost.start(context);
		base = TestHost.base(server);
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	/** The tracert runs after the answer is sent, so wait for it. */
	static void awaitTraced(String entry) throws InterruptedException {
		// Polls up to 100 times at 20 ms, about two seconds, then fails showing the whole trace
		// list.
		for (int i = 0; i < 100 && !traced.contains(entry); i++)
			Thread.sleep(20);
		assertTrue(traced.toString(), traced.contains(entry));
	}

	static MapObject value(String answer) {
		assertTrue(answer, answer.startsWith("200\n"));
		// Skips the status and Location lines by starting at the first brace.
		return JSON.parseMapObject(answer.substring(answer.indexOf('{'))).getMapObject("value");
	}

	@Test
	public void dispatchesAnAction() throws Exception {
		MapObject value = value(TestHost.call(base + "/action.do?act=item.query&id=7", null));
		assertEquals(7, value.getIntValue("id"));
		awaitTraced("item.query:0:true");
	}

	@Test
	public void unknownOrFailingActionAnswers500() throws Exception {
		String answer = TestHost.call(base + "/action.do?act=nothing", null);
		assertTrue(answer, answer.startsWith("500\n"));
		// An unknown act and a missing act both answer 500 with code -1 and the same fixed
		// message; the missing act is traced as null.
		assertTrue(answer, answer.contains("ActionResult-[code=-1] [message=服务未定义] [hint=]"));
		answer = TestHost.call(base + "/action.do", null);
		assertTrue(answer, answer.startsWith("500\n") && answer.contains("服务未定义"));
		awaitTraced("null:-1:true");
		answer = TestHost.call(base + "/action.do?act=item.fail", null);
		// An exception thrown by the action also gives 500 with code -1, carrying the exception's
		// message.
		assertTrue(answer, answer.startsWith("500\n") && answer.contains("[message=broken]"));
		awaitTraced("item.fail:-1:true");
	}

	@Test
	public void forwardsWithValuesAndErrors() throws Exception {
		// Status 200, no Location, then the four attributes and the URI /show, showing the forward
		// kept name, code, message and hint.
		assertEquals("200\n\npen,3,missing,hint /show", TestHost.call(base + "/action.do?act=item.show", null));
	}

	@Test
	public void rewritesUrls() throws Exception {
		// The filter is expected to route this .jsp path to item.query, taking 7 from the path as
		// id and keeping the x parameter.
		MapObject value = value(TestHost.call(base + "/wop/item-7.jsp?x=1", null));
		assertEquals("7", value.getString("id"));
		assertEquals("1", value.getString("x"));
		// A path the filter does not match reaches OtherServlet unchanged, with no attributes set.
		assertEquals("200\n\nnull,null,null,null /wop/other.jsp", TestHost.call(base + "/wop/other.jsp", null));
		// The redirect keeps the captured tail a.jsp and gives an absolute Location.
		assertTrue(TestHost.call(base + "/old/a.jsp", null).startsWith("302\n" + base + "/new/a.jsp\n"));
	}
}
