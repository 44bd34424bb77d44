/*
 * Exercises the DB layer against an in-memory H2 database in Oracle mode attached as the "default"
 * data source, covering plain and named-parameter SQL, batches, sequences, transactions,
 * transactional DAOs, the Select, Update and Batch templates, and key-folding maps. attach runs
 * once per class, and table drops and recreates ITEM before every test, so each test starts with
 * an empty table. committed counts rows through a separate JDBC connection, so its count changes
 * only once work is committed, which lets the transaction tests tell pending rows from committed
 * ones. five seeds ids 1 to 5, named a to e, for the template tests.
 */
package com.lansavel.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lansavel.db.annotation.Id;
import com.lansavel.db.annotation.Table;
import com.lansavel.db.template.Batch;
import com.lansavel.db.template.Select;
import com.lansavel.db.template.Update;
import com.lansavel.db.transaction.DbTransaction;
import com.lansavel.tools.LMap;
import com.lansavel.tools.Tools;
import com.lansavel.tools.UMap;
import com.lansavel.util.GeneralHelper;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.h2.jdbcx.JdbcDataSource;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class DBTest {

	@Table("ITEM")
	public static class Item {
		@Id
		private Long id;
		private String name;
		private BigDecimal price;

		public Item() {
		}

		public Item(long id, String name, String price) {
			this.id = id;
			this.name = name;
			// A null price stays null, so PRICE can be left empty.
			this.price = price == null ? null : new BigDecimal(price);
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

		public BigDecimal getPrice() {
			return price;
		}

		public void setPrice(BigDecimal price) {
			this.price = price;
		}
	}

	public interface ItemDao {
		void add(long id, boolean fail);
	}

	public static class ItemDaoImpl implements ItemDao {
		/**
		 * Inserts first and then throws when fail is set, so a DB.dao proxy shows whether the
		 * insert is undone.
		 */
		public void add(long id, boolean fail) {
			new DB().update("INSERT INTO ITEM (ID, NAME) VALUES (?, ?)", id, "dao");
			if (fail)
				throw new DBException("failed");
		}
	}

	static JdbcDataSource ds;

	@BeforeClass
	public static void attach() {
		ds = new JdbcDataSource();
		// DB_CLOSE_DELAY=-1 keeps the named in-memory database alive between connections, so
		// committed() sees the table made through DB.
		ds.setURL("jdbc:h2:mem:dbtest;MODE=Oracle;DB_CLOSE_DELAY=-1");
		DataSourceAccess.attach("default", ds);
	}

	@Before
	public void table() {
		DB db = new DB();
		db.update("DROP TABLE IF EXISTS ITEM");
		db.update("CREATE TABLE ITEM (ID BIGINT PRIMARY KEY, NAME VARCHAR(40), PRICE DECIMAL(10,2))");
	}

	/** Rows seen through a connection of its own, so only committed rows count. */
	static int committed() throws Exception {
		// Try-with-resources closes the result set and the connection after each count.
		try (Connection c = ds.getConnection(); ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM ITEM")) {
			rs.next();
			return rs.getInt(1);
		}
	}

	static String names(List<Item> items) {
		StringBuilder sb = new StringBuilder();
		for (Item item : items)
			sb.append(item.getName());
		return sb.toString();
	}

	static void five() {
		new DB().batchUpdate("INSERT INTO ITEM (ID, NAME, PRICE) VALUES (?, ?, ?)", new Object[][] { { 1, "a", 1 },
				{ 2, "b", 2 }, { 3, "c", 3 }, { 4, "d", 4 }, { 5, "e", 5 } });
	}

	@Test
	public void dbRunsSql() throws Exception {
		DB db = new DB();
		// Positional ? parameters bind in order, and update returns the affected row count.
		assertEquals(1, db.update("INSERT INTO ITEM (ID, NAME, PRICE) VALUES (?, ?, ?)", 1, "pen", new BigDecimal("2.50")));
		// {id} and {name} placeholders are filled from the key/value pairs given to DB.map.
		assertEquals(1, db.update("INSERT INTO ITEM (ID, NAME) VALUES ({id}, {name})", DB.map("id", 2, "name", "ink")));
		// With no transaction open, each update is visible from another connection at once.
		assertEquals(2, committed());

		List<Map<String, Object>> rows = db.find("SELECT * FROM ITEM ORDER BY ID");
		// Row maps are keyed by the upper-case column names that H2 reports.
		assertEquals("pen", rows.get(0).get("NAME"));
		List<Item> items = db.find(Item.class, "SELECT * FROM ITEM WHERE NAME = {name}", DB.map("name", "ink"));
		assertEquals(Long.valueOf(2), items.get(0).getId());
		// compareTo is used because DECIMAL(10,2) returns 2.50, whose scale differs from 2.5, so
		// equals would fail.
		assertEquals(0, new BigDecimal("2.5").compareTo(db.findFirst(Item.class, "SELECT * FROM ITEM WHERE ID = ?", 1).getPrice()));
		assertEquals("ink", db.findFirst("SELECT NAME FROM ITEM WHERE ID = ?", 2).get("NAME"));
		// An int column argument is 1-based, so 2 picks NAME and binding id 1 gives "pen"; the
		// next line picks the column by name instead.
		assertEquals("pen", db.findBy("SELECT ID, NAME FROM ITEM WHERE ID = ?", 2, 1));
		assertEquals("ink", db.findBy("SELECT ID, NAME FROM ITEM WHERE ID = ?", "NAME", 2));

		db.batchUpdate("INSERT INTO ITEM (ID, NAME) VALUES (?, ?)", new Object[][] { { 3, "c" }, { 4, "d" } });
		// Each Item fills {NAME} and {ID} from its lowercase properties, so the placeholder lookup
		// ignores case.
		db.batchUpdate("UPDATE ITEM SET NAME = {NAME} WHERE ID = {ID}", new Object[] { new Item(3, "cc", null), new Item(4, "dd", null) });
		assertEquals("ccdd", names(db.find(Item.class, "SELECT * FROM ITEM WHERE ID > ? ORDER BY ID", 2)));

		db.update("CREATE SEQUENCE SEQ_ITEM START WITH 10");
		// START WITH 10 makes the first two calls return 10 and 11.
		assertEquals(10, db.sequence_nextval("SEQ_ITEM"));
		assertEquals(11, db.sequence_nextval("SEQ_ITEM"));
		db.update("DROP SEQUENCE SEQ_ITEM");
		assertEquals(Arrays.asList(1, 2), DB.list(1, 2));
		assertEquals(2, DB.as("a", "b").length);
	}

	@Test
	public void transactionsCommitOrRollBackAsOne() throws Exception {
		// The trailing arguments 1 and 2 reach the lambda as args, and both inserts commit
		// together.
		DB.trans(args -> {
			new DB().update("INSERT INTO ITEM (ID, NAME) VALUES (?, ?)", args[0], "a");
			new DB().update("INSERT INTO ITEM (ID, NAME) VALUES (?, ?)", args[1], "b");
		}, 1, 2);
		assertEquals(2, committed());
		try {
			// The thrown exception rolls back row 3 and comes out as a DBException carrying the
			// original message "stop".
			DB.trans(args -> {
				new DB().update("INSERT INTO ITEM (ID, NAME) VALUES (?, ?)", 3, "c");
				throw new IllegalStateException("stop");
			});
			fail();
		} catch (DBException e) {
			assertEquals("stop", e.getMessage());
		}
		assertEquals(2, committed());

		// Each DAO call runs in its own transaction: add(4) commits, while add(5) rolls back and
		// its DBException passes through with "failed".
		ItemDao dao = DB.dao(ItemDaoImpl.class);
		dao.add(4, false);
		assertEquals(3, committed());
		try {
			dao.add(5, true);
			fail();
		} catch (DBException e) {
			assertEquals("failed", e.getMessage());
		}
		assertEquals(3, new DB().find("SELECT * FROM ITEM").size());

		// Rows inserted in an open transaction stay invisible to other connections until the
		// commit, so the count goes from 3 to 4 only afterwards.
		DB.openTransaction();
		new DB().update("INSERT INTO ITEM (ID, NAME) VALUES (?, ?)", 6, "f");
		assertEquals(3, committed());
		DB.commitTransaction();
		assertEquals(4, committed());

		DB.openTransaction();
		new DB().update("INSERT INTO ITEM (ID, NAME) VALUES (?, ?)", 7, "g");
		// After rollback and close, row 7 is never committed and the count stays 4.
		DB.rollbackTransaction();
		DB.closeTransaction();
		assertEquals(4, committed());
	}

	@Test
	public void selectTemplate() {
		five();
		Item probe = new Item();
		probe.setName("c");
		// A probe with only name set matches the single row named c, so its null id and price add
		// no condition.
		assertEquals("c", names(Select.from(Item.class).where(probe).find(Item.class)));
		assertEquals("b", names(Select.from(Item.class).where("NAME = {name}", DB.map("name", "b")).find(Item.class)));
		assertEquals("de", names(Select.from("ITEM").where("ID > ?", new Object[] { 3 }).orderby("ID").find(Item.class)));
		assertEquals("bc", names(Select.from("ITEM").where("ID > {lo} AND ID < {hi}", DB.map("lo", 1, "hi", 4)).orderby("ID").find(Item.class)));
		// An empty DB.map() supplies no parameters for a condition written as a literal.
		assertEquals("e", names(Select.from("ITEM").where("ID > 4", DB.map()).find(Item.class)));
		// Descending order limited to three gives e, d, c; on the next line, offset 2 skips a and
		// b before taking two rows.
		assertEquals("edc", names(Select.from(Item.class).orderby("ID DESC").limit(3).find(Item.class)));
		assertEquals("cd", names(Select.from(Item.class).orderby("ID").limit(2).offset(2).find(Item.class)));
	}

	@Test
	public void updateTemplate() {
		Update.from(Item.class).insert(new Item(1, "pen", "2.50")).exec();
		Update.from(Item.class).insert(new Item(2, "ink", null)).exec();
		// Updating by the @Id with a null price leaves PRICE at 2.50, as the check below shows, so
		// null properties are not written.
		Update.from(Item.class).update(new Item(1, "pencil", null)).exec();
		Item one = new DB().findFirst(Item.class, "SELECT * FROM ITEM WHERE ID = ?", 1);
		assertEquals("pencil", one.getName());
		assertEquals(0, new BigDecimal("2.5").compareTo(one.getPrice()));

		Update.from("ITEM").update("NAME = {name} WHERE ID = {id}", DB.map("name", "ink2", "id", 2)).exec();
		Update.from("ITEM").update(new String[] { "PRICE" }, DB.map("price", 9)).where("ID = ?", new Object[] { 2 }).exec();
		Item two = new DB().findFirst(Item.class, "SELECT * FROM ITEM WHERE ID = ?", 2);
		assertEquals("ink2", two.getName());
		assertEquals(0, BigDecimal.valueOf(9).compareTo(two.getPrice()));

		// Only id 2 lies between lo 1 and hi 3; the upper-case map key NAME fills the listed
		// column.
		Update.from("ITEM").update(new String[] { "NAME" }, DB.map("NAME", "ink3")).where("ID > {lo} AND ID < {hi}", DB.map("lo", 1, "hi", 3)).exec();
		Update.from(Item.class).delete().where("NAME = {name}", DB.map("name", "ink3")).exec();
		// Returns 0 because the previous line already deleted row 2 by its new name.
		assertEquals(0, Update.from("ITEM").delete().where("ID = 2", DB.map()).exec());
		assertEquals("pencil", names(new DB().find(Item.class, "SELECT * FROM ITEM")));
		// Takes the ID column's value from the bean, so row 1 is deleted.
		Update.from(Item.class).delete().where(new String[] { "ID" }, new Item(1, null, null)).exec();
		assertEquals(0, new DB().find("SELECT * FROM ITEM").size());
	}

	@Test
	public void batchTemplate() {
		Batch.from(Item.class).insert(Item.class).batch(new Object[] { new Item(1, "a", "1"), new Item(2, "b", "2"), new Item(3, "c", "3") });
		assertEquals("abc", names(new DB().find(Item.class, "SELECT * FROM ITEM ORDER BY ID")));
		// Rows are updated by id, so row 3 keeps c and the names read xyc.
		Batch.from(Item.class).update(Item.class).batch(new Object[] { new Item(1, "x", "1"), new Item(2, "y", "2") });
		assertEquals("xyc", names(new DB().find(Item.class, "SELECT * FROM ITEM ORDER BY ID")));
		// One map covers both ids 2 and 3 through the range condition, giving xzz.
		Batch.from("ITEM").update(new String[] { "NAME" }).where("ID >= {LO} AND ID <= {HI}").batch(Arrays.asList(DB.map("NAME", "z", "LO", 2, "HI", 3)));
		assertEquals("xzz", names(new DB().find(Item.class, "SELECT * FROM ITEM ORDER BY ID")));
		// Lowercase "id" keys fill {ID}, deleting rows 1 and 3 and leaving only z.
		Batch.from("ITEM").delete().where("ID = {ID}").batch(Arrays.asList(DB.map("id", 1), DB.map("id", 3)));
		assertEquals("z", names(new DB().find(Item.class, "SELECT * FROM ITEM")));
	}

	@Test
	public void unknownDataSourceFailsAndLeavesNoOpenTransaction() throws Exception {
		try {
			// An unknown data source name fails with a DBException; the insert that follows still
			// commits, showing that no transaction was left open on this thread.
			new DB("nowhere").find("SELECT 1 FROM dual");
			fail();
		} catch (DBException e) {
			assertEquals("数据源未定义", e.getMessage());
		}
		new DB().update("INSERT INTO ITEM (ID, NAME) VALUES (?, ?)", 1, "a");
		assertEquals(1, committed());
	}

	@Test
	public void nestedOpensCommitOnceAtTheOutermost() throws Exception {
		// Opens nest: the inner commit keeps the same connection open with the row uncommitted,
		// and only the outer commit commits it and closes the connection.
		DbTransaction.openTransaction();
		DbTransaction.openTransaction();
		Connection c = new DB().connection();
		c.createStatement().executeUpdate("INSERT INTO ITEM (ID, NAME) VALUES (1, 'a')");
		DbTransaction.commitTransaction();
		assertSame(c, new DB().connection());
		assertEquals(0, committed());
		DbTransaction.commitTransaction();
		assertTrue(c.isClosed());
		assertEquals(1, committed());

		DbTransaction.openTransaction();
		DbTransaction.openTransaction();
		c = new DB().connection();
		c.createStatement().executeUpdate("INSERT INTO ITEM (ID, NAME) VALUES (2, 'b')");
		// A single close at the inner level closes the connection at once, and row 2 is never
		// committed.
		DbTransaction.closeTransaction();
		assertTrue(c.isClosed());
		assertEquals(1, committed());
	}

	@Test
	public void mapsFoldKeysAndCopyProperties() {
		// UMap finds a key in any case, including through containsKey, while LMap's containsKey
		// needs the lowercase form.
		Map<String, Object> u = new UMap();
		u.put("Name", 1);
		assertEquals(1, u.get("nAME"));
		assertTrue(u.containsKey("NAME"));
		Map<String, Object> l = new LMap();
		l.put("Name", 1);
		assertEquals(1, l.get("NAME"));
		assertTrue(l.containsKey("name"));

		Item item = new Item(1, "pen", null);
		// The item's null price is left out, so only id and name are copied.
		assertEquals(2, Tools.toUMap(item).size());
		assertEquals("pen", Tools.toLMap(item).get("name"));
		// Only the listed property is copied, renamed to title and stored under the upper-case key
		// TITLE.
		Map<String, Object> copy = Tools.toUMap(item, new String[][] { { "name", "title" } });
		assertEquals(1, copy.size());
		assertEquals("pen", copy.get("TITLE"));
		assertEquals("a,b", Tools.join(Arrays.asList("a", "b"), ","));
	}

	@Test
	public void findsClassResources() {
		// The path of a resource beside the class is returned ending in its name; a missing
		// resource gives null.
		assertNotNull(GeneralHelper.getClassResourcePath(DBTest.class, "DBTest.class"));
		assertTrue(GeneralHelper.getClassResourcePath(DBTest.class, "DBTest.class").endsWith("DBTest.class"));
		assertNull(GeneralHelper.getClassResourcePath(DBTest.class, "Missing.class"));
	}
}
