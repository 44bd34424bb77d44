/*
 * Starts an SWS endpoint in embedded Jetty and calls it three ways: an SWSHttpClient proxy of
 * ItemService, raw posts in the SWS and JWS request forms, and JwsClient through the shared
 * JWS.instance. start registers ItemServiceImpl under the interface's @Service names and sets up
 * two JWS applications, one pointing at the server and one at a port with nothing listening. The
 * server's handler and tracert hooks and the touch method write into the shared seen map that the
 * tests inspect; JWS.instance settings a test changes are restored in its finally block.
 */
package com.lansavel.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lansavel.jws.JWS;
import com.lansavel.jws.JwsApplicationInfo;
import com.lansavel.jws.JwsClient;
import com.lansavel.jws.JwsClientHandle;
import com.lansavel.jws.JwsContext;
import com.lansavel.jws.JwsException;
import com.lansavel.jws.JwsResult;
import com.lansavel.jws.JwsTimeout;
import com.lansavel.jws.TracertMessage;
import com.lansavel.sws.HttpTimeout;
import com.lansavel.sws.SWS;
import com.lansavel.sws.SWSException;
import com.lansavel.sws.SWSExecute;
import com.lansavel.sws.SWSHttpClient;
import com.lansavel.sws.SWSResult;
import com.lansavel.sws.annotation.Param;
import com.lansavel.sws.annotation.Service;

import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class ServiceTest {

	/**
	 * The id is a boxed Long, so a fresh Item holds null for it.
	 */
	public static class Item {
		private Long id;
		private String name;

		public Item() {
		}

		public Item(long id, String name) {
			this.id = id;
			this.name = name;
		}

		public Long getId() {
			return id;
		}

		public void setId(Long id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
	}

	public interface ItemService {
		@Service("item.get")
		Item get(@Param("id") long id);

		@Service("item.list")
		List<Item> list(@Param("prefix") String prefix, @Param("count") int count);

		@Service("item.count")
		int count();

		@Service("item.touch")
		void touch(@Param("id") long id);

		@Service("item.fail")
		Item fail(@Param("id") long id);

		@Service("item.find")
		SWSResult find(@Param("id") long id, @Param("name") String name);
	}

	public static class ItemServiceImpl implements ItemService {
		public Item get(long id) {
			return new Item(id, "item" + id);
		}

		public List<Item> list(String prefix, int count) {
			List<Item> items = new ArrayList<Item>();
			for (int i = 1; i <= count; i++)
				items.add(new Item(i, prefix + i));
			return items;
		}

		public int count() {
			return 42;
		}

		public void touch(long id) {
			seen.put("touch", String.valueOf(id));
		}

		public Item fail(long id) {
			// Code 7 and the message travel back to each client: the proxy rethrows SWSException,
			// raw calls see them in the result, and JwsClient raises JwsException with code 7.
			throw new SWSException(7, "no item " + id);
		}

		/**
		 * Returns a ready SWSResult of named values, which JwsClient reads back by name.
		 */
		public SWSResult find(long id, String name) {
			SWSResult result = new SWSResult();
			result.setValue("item", get(id));
			result.setValue("items", list("p", 2));
			result.setValue("count", 2);
			result.setValue("name", name);
			return result;
		}
	}

	/**
	 * Concurrent map because servlet threads write it while the test thread reads; a later call
	 * overwrites the entry under the same key.
	 */
	static final Map<String, String> seen = new ConcurrentHashMap<String, String>();
	static Server server;
	static String url;

	@SuppressWarnings("serial")
	public static class SWSServlet extends HttpServlet {
		private final SWSExecute execute = new SWSExecute();

		public SWSServlet() {
			// The handler sees each call's business code and request headers, and the tracert
			// receives the raw request text.
			execute.setHandler(ctx -> seen.put("header", ctx.getBusicode() + ":" + ctx.getHeader("token")));
			execute.setTracert(msg -> seen.put("trace", msg.getBusicode() + ":" + msg.getRequestString()));
		}

		@Override
		protected void service(HttpServletRequest req, HttpServletResponse resp) {
			resp.setCharacterEncoding("UTF-8");
			execute.execute(req, resp);
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		SWS.register(ItemService.class, ItemServiceImpl.class);
		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/");
		context.addServlet(SWSServlet.class, "/sws");
		server = TestHost.start(context);
		url = TestHost.base(server) + "/sws";

		// The app application points at the running server; jwsClientReportsErrors expects a call
		// with no application name to reach it.
		JwsApplicationInfo app = new JwsApplicationInfo("app");
		app.setServerUrl(new URL(url));
		app.setClientInfo("client", "op");
		JWS.instance.setApplication(app);
		JwsApplicationInfo down = new JwsApplicationInfo("down");
		// Binding port 0 and then closing the socket leaves a port with nothing listening, so
		// calls to down fail to connect.
		try (ServerSocket closed = new ServerSocket(0)) {
			down.setServerUrl(new URL("http://127.0.0.1:" + closed.getLocalPort() + "/sws"));
		}
		JWS.instance.setApplication(down);
		JWS.instance.setHttpTimeout(new JwsTimeout(2000, 5000));
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	@Test
	public void clientCallsTheServer() throws Exception {
		// getService builds a proxy of the interface, and the handler adds a token header to each
		// outgoing call, which the server handler records.
		SWSHttpClient client = new SWSHttpClient(new URL(url), new HttpTimeout(2000, 5000));
		client.setHandler(ctx -> ctx.setHeader("token", "t1"));
		ItemService service = client.getService(ItemService.class);

		Item item = service.get(7);
		assertEquals(Long.valueOf(7), item.getId());
		assertEquals("item7", item.getName());
		assertEquals("item.get:t1", seen.get("header"));
		assertTrue(seen.get("trace"), seen.get("trace").startsWith("item.get:{"));

		List<Item> items = service.list("n", 3);
		assertEquals(3, items.size());
		assertEquals("n3", items.get(2).getName());
		assertEquals(42, service.count());
		service.touch(5);
		assertEquals("5", seen.get("touch"));
		// find is sent a null name, and its count value still reads back as 2.
		assertEquals(2, service.find(1, null).getIntValue("count"));
		try {
			service.fail(3);
			fail();
		} catch (SWSException e) {
			assertEquals(7, e.getErrorCode());
			assertEquals("no item 3", e.getMessage());
		}
	}

	@Test
	public void serverAnswersBothForms() throws Exception {
		SWSResult result = new SWSResult();
		// SWS form sends code and params; the string 9 is converted to the long id.
		result.parserSWS(body(TestHost.call(url, "{\"code\":\"item.get\",\"params\":{\"id\":\"9\"}}")));
		assertEquals(0, result.getCode());
		assertEquals("item9", result.toObject(Item.class).getName());

		result.parserSWS(body(TestHost.call(url, "{\"code\":\"nothing\",\"params\":{}}")));
		assertEquals(-1, result.getCode());
		// An unknown code or a missing params object gives code -1 with a fixed message naming
		// what was wrong.
		assertEquals("接口未定义 [code=nothing]", result.getMessage());
		result.parserSWS(body(TestHost.call(url, "{\"code\":\"item.get\"}")));
		assertEquals("参数不匹配 [params=null]", result.getMessage());

		// JWS form puts BusiCode and BusiParams under Request, next to a PubInfo object.
		result.parserJWS(body(TestHost.call(url, "{\"PubInfo\":{},\"Request\":{\"BusiCode\":\"item.list\",\"BusiParams\":{\"prefix\":\"q\",\"count\":2}}}")));
		assertEquals("q2", result.toList(Item.class).get(1).getName());
		result.parserJWS(body(TestHost.call(url, "{\"PubInfo\":{},\"Request\":{\"BusiCode\":\"item.fail\",\"BusiParams\":{\"id\":1}}}")));
		assertEquals(7, result.getCode());
		assertEquals("no item 1", result.getMessage());
		// Writing the result in either form and parsing it back keeps the error code and the
		// message.
		result.parserJWS(result.toJWSString());
		assertEquals(7, result.getCode());
		result.parserSWS(result.toSWSString());
		assertEquals("no item 1", result.getMessage());
	}

	static String body(String answer) {
		assertTrue(answer, answer.startsWith("200\n"));
		return answer.substring(answer.indexOf('{'));
	}

	@Test
	public void jwsClientCallsTheServer() throws Exception {
		List<String> texts = new ArrayList<String>();
		JWS.instance.setClientHandle(new JwsClientHandle() {
			public void onBeforeInvoke(JwsContext context) {
			}

			// Receives each call's outgoing request text and then its incoming response text, so
			// even indexes hold requests.
			public void onAfterInvoke(JwsContext context, TracertMessage message) {
				texts.add(message.getOutputString());
				texts.add(message.getInputString());
			}
		});
		try {
			JwsResult result = new JwsClient("item.find").putParam("id", 4).putParam("name", "x").call();
			assertTrue(result.isSuccess());
			assertEquals("item4", result.getBean("item", Item.class).getName());
			assertEquals("p2", result.getList("items", Item.class).get(1).getName());
			assertEquals(2, result.getIntValue("count"));
			assertEquals("x", result.getStringValue("name"));
			assertTrue(texts.get(0), texts.get(0).contains("\"BusiCode\":\"item.find\""));
			assertTrue(texts.get(1), texts.get(1).contains("\"item4\""));

			Item probe = new Item();
			probe.setId(5L);
			// putAllParam takes the probe's values as params; the null name is left out of the
			// request text.
			result = new JwsClient("item.find").putAllParam(probe).call();
			assertEquals("item5", result.getBean("item", Item.class).getName());
			assertNull(result.getStringValue("name"));
			assertFalse(texts.get(2), texts.get(2).contains("name"));

			// With no global timeout the call uses its own setTimeout values; the finally block
			// puts both shared settings back for other tests.
			JWS.instance.setHttpTimeout(null);
			result = new JwsClient("item.find").setTimeout(2000, 5000).putParam("id", 6).call();
			assertEquals("item6", result.getBean("item", Item.class).getName());
		} finally {
			JWS.instance.setClientHandle(null);
			JWS.instance.setHttpTimeout(new JwsTimeout(2000, 5000));
		}
	}

	@Test
	public void jwsClientReportsErrors() {
		// Each case holds business code, application name and expected error code: an unknown
		// application gives 98, the unreachable one 99, and a service error its own code 7.
		for (Object[] c : new Object[][] { { "item.get", "nowhere", 98 }, { "item.get", "down", 99 },
				{ "item.fail", null, 7 } }) {
			JwsClient client = new JwsClient((String) c[0], (String) c[1]).putParam("id", 1);
			try {
				client.call();
				fail();
			} catch (JwsException e) {
				assertEquals(Arrays.toString(c), c[2], e.getCode());
			}
			// call(true) returns a result with the same error code instead of throwing.
			assertEquals(c[2], client.call(true).getErrorCode());
		}
	}
}
