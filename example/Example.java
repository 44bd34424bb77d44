/*
 * Runs the toolkit in a servlet container: H2 in Oracle mode stands in for Oracle as the "default"
 * data source, Jetty hosts the action dispatcher, the SWS server and the URL-rewriting filter, and
 * the SWS and JWS clients call the service once each.
 *
 *   mvn -B -q package -DskipTests dependency:copy-dependencies
 *   java -cp "target/classes:target/dependency/*" example/Example.java [port]
 */
import com.lansavel.action.Action;
import com.lansavel.action.ActionContext;
import com.lansavel.action.ActionExecute;
import com.lansavel.action.ActionManager;
import com.lansavel.action.ActionResult;
import com.lansavel.db.DB;
import com.lansavel.db.DataSourceAccess;
import com.lansavel.db.annotation.Id;
import com.lansavel.db.annotation.Table;
import com.lansavel.db.template.Select;
import com.lansavel.jws.JWS;
import com.lansavel.jws.JwsApplicationInfo;
import com.lansavel.jws.JwsClient;
import com.lansavel.jws.JwsTimeout;
import com.lansavel.sws.HttpTimeout;
import com.lansavel.sws.SWS;
import com.lansavel.sws.SWSExecute;
import com.lansavel.sws.SWSHttpClient;
import com.lansavel.sws.annotation.Param;
import com.lansavel.sws.annotation.Service;
import com.lansavel.urlrewriter.UrlRewriteFilter;

import java.net.URL;
import java.util.EnumSet;
import java.util.List;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.h2.jdbcx.JdbcDataSource;

/**
 * Holds the bean, the lookup that the action and the service share, and main, which attaches the
 * data source, registers handlers, starts Jetty and then calls the service through both clients.
 */
public class Example {

	@Table("ITEM")
	public static class Item {
		@Id
		private Long id;
		private String name;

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

	/**
	 * Binds id to the single ? placeholder and returns the first matching row, or null when no row
	 * has that id; the action and the service both answer through this one query.
	 */
	static Item find(long id) {
		List<Item> items = Select.from(Item.class).where("ID = ?", new Object[] { id }).find(Item.class);
		return items.isEmpty() ? null : items.get(0);
	}

	public static class ItemActions {
		/**
		 * The name given here is what the act parameter selects in the printed URL; the id
		 * parameter is read as a long, and an unknown id puts a null item into the result.
		 */
		@Action("item.query")
		public void query() {
			ActionResult result = new ActionResult();
			result.setValue("item", find(ActionContext.getContext().client().getParamLong("id")));
			result.write(result.toJSONString());
		}
	}

	public interface ItemService {
		@Service("item.get")
		Item get(@Param("id") long id);
	}

	public static class ItemServiceImpl implements ItemService {
		public Item get(long id) {
			return find(id);
		}
	}

	public static void main(String[] args) throws Exception {
		// The first argument, when given, must be an integer or parseInt throws; with none the
		// port is 8080.
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;

		JdbcDataSource ds = new JdbcDataSource();
		// MODE=Oracle lets the NUMBER and VARCHAR2 types below be accepted, and DB_CLOSE_DELAY=-1
		// keeps the in-memory database alive after its last connection closes, so the table
		// outlives the setup connections.
		ds.setURL("jdbc:h2:mem:example;MODE=Oracle;DB_CLOSE_DELAY=-1");
		// The data source must be attached under "default" before the no-argument DB below is
		// used.
		DataSourceAccess.attach("default", ds);
		DB db = new DB();
		db.update("CREATE TABLE ITEM (ID NUMBER(10) PRIMARY KEY, NAME VARCHAR2(40))");
		// Seeds ids 1 and 2, which the two client calls at the end read back as "pen" and "ink".
		db.batchUpdate("INSERT INTO ITEM (ID, NAME) VALUES (?, ?)", new Object[][] { { 1, "pen" }, { 2, "ink" } });

		// Both registrations come before the server starts, so the first request already finds its
		// handler.
		ActionManager.register(ItemActions.class);
		SWS.register(ItemService.class, ItemServiceImpl.class);

		ServletContextHandler context = new ServletContextHandler();
		context.setContextPath("/");
		// The filter is mapped for REQUEST dispatch only, so a forward that it issues does not
		// pass through the filter again.
		context.addFilter(UrlRewriteFilter.class, "/*", EnumSet.of(DispatcherType.REQUEST));
		context.addServlet(new ServletHolder(new HttpServlet() {
			@Override
			protected void service(HttpServletRequest req, HttpServletResponse resp) {
				// The encoding is set before dispatch so that the JSON written afterwards goes out
				// as UTF-8.
				resp.setCharacterEncoding("UTF-8");
				new ActionExecute().execute(req, resp);
			}
		}), "/action.do");
		context.addServlet(new ServletHolder(new HttpServlet() {
			@Override
			protected void service(HttpServletRequest req, HttpServletResponse resp) {
				resp.setCharacterEncoding("UTF-8");
				new SWSExecute().execute(req, resp);
			}
		}), "/sws");
		Server server = new Server();
		ServerConnector connector = new ServerConnector(server);
		connector.setHost("127.0.0.1");
		connector.setPort(port);
		server.addConnector(connector);
		server.setHandler(context);
		server.start();

		// getLocalPort is read after start, so it reports the port that was actually bound.
		String base = "http://127.0.0.1:" + connector.getLocalPort();
		System.out.println("action:    " + base + "/action.do?act=item.query&id=1");
		System.out.println("rewritten: " + base + "/wop/item-1.jsp");
		System.out.println("service:   " + base + "/sws");

		SWSHttpClient client = new SWSHttpClient(new URL(base + "/sws"), new HttpTimeout(5000, 5000));
		// Proxies ItemService over HTTP with 5000 ms timeouts; item 1 prints as "pen".
		System.out.println("SWS client: item.get(1) = " + client.getService(ItemService.class).get(1).getName());

		JwsApplicationInfo app = new JwsApplicationInfo("example");
		app.setServerUrl(new URL(base + "/sws"));
		// JWS.instance is global, so the application and timeout must be set before any JwsClient
		// call.
		JWS.instance.setApplication(app);
		JWS.instance.setHttpTimeout(new JwsTimeout(5000, 5000));
		// Calls the service by name with id 2 and reads "name" from the reply, which prints "ink".
		System.out.println("JWS client: item.get(2) = " + new JwsClient("item.get").putParam("id", 2).call().getStringValue("name"));

		// join blocks main so the server keeps serving after the demo calls finish.
		server.join();
	}
}
