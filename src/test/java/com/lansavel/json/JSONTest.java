/*
 * Exercises the JSON library end to end: values are written to text, read back through MapObject
 * and ListObject typed getters, and turned into beans. TEXT is shared, so the serializing test
 * pins the exact output that the parsing test then reads. JSONParser and ParserScanner are checked
 * to build equal maps from compact text and from JSONFormat-indented text, and TypeUtils casts are
 * checked both directly and through bean conversion.
 */
package com.lansavel.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lansavel.json.parser.JSONFormat;
import com.lansavel.json.parser.JSONParser;
import com.lansavel.json.parser.ParserScanner;
import com.lansavel.json.utils.TypeUtils;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class JSONTest {

	/**
	 * The transient secret is expected to stay out of serialized text; serializesEveryKindOfValue
	 * sets it, yet TEXT has no trace of it.
	 */
	public static class Item {
		private int id;
		private String name;
		private transient String secret;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public String getSecret() {
			return secret;
		}

		public void setSecret(String secret) {
			this.secret = secret;
		}
	}

	/**
	 * Has public fields only; castsTextAndMaps relies on the declared List<Item> and Map<String,
	 * Item> types to turn nested objects into Item instances.
	 */
	public static class Order {
		public List<Item> items;
		public Map<String, Item> byName;
		public Date at;
		public boolean paid;
	}

	/**
	 * Expected output for the map in serializesEveryKindOfValue, in insertion order: BigDecimal
	 * keeps its scale as 3.50, the date uses yyyy-MM-dd HH:mm:ss, the set and the array become
	 * JSON arrays, and the null entry is omitted.
	 */
	static final String TEXT = "{\"s\":\"say \\\"hi\\\"\\nbye\",\"i\":1,\"l\":2,\"d\":3.50,\"b\":true,"
			+ "\"t\":\"2026-12-18 10:00:00\",\"list\":[1,null,\"x\"],\"set\":[1,null],\"arr\":[\"a\",2],"
			+ "\"map\":{\"k\":\"v\"},\"bean\":{\"id\":7,\"name\":\"pen\"}}";

	static Item item(int id, String name) {
		Item item = new Item();
		item.setId(id);
		item.setName(name);
		return item;
	}

	static Date date(String text) throws Exception {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text);
	}

	@Test
	public void roundTripIntoBean() {
		String text = JSON.toJSONString(item(7, "pen \"blue\""));
		assertEquals("{\"id\":7,\"name\":\"pen \\\"blue\\\"\"}", text);
		Item back = JSON.parseMapObject(text).toObject(Item.class);
		assertEquals(7, back.getId());
		assertEquals("pen \"blue\"", back.getName());
	}

	@Test
	public void serializesEveryKindOfValue() throws Exception {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("s", "say \"hi\"\nbye");
		map.put("i", 1);
		map.put("l", 2L);
		map.put("d", new BigDecimal("3.50"));
		map.put("b", Boolean.TRUE);
		map.put("t", date("2026-12-18 10:00:00"));
		map.put("list", Arrays.asList(1, null, "x"));
		map.put("set", new LinkedHashSet<Object>(Arrays.asList(1, null)));
		map.put("arr", new Object[] { "a", 2 });
		map.put("map", new MapObject(mapOf("k", "v")));
		Item bean = item(7, "pen");
		bean.setSecret("hidden");
		map.put("bean", bean);
		// A null value is expected to be skipped, since TEXT has no none key.
		map.put("none", null);
		assertEquals(TEXT, JSON.toJSONString(map));
	}

	static Map<String, Object> mapOf(String k, Object v) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put(k, v);
		return map;
	}

	@Test
	public void parsesAndReadsTyped() throws Exception {
		MapObject obj = JSON.parseMapObject(TEXT);
		assertEquals(1, obj.getIntValue("i"));
		assertEquals(2L, obj.getLongValue("l"));
		assertEquals(3.5, obj.getDoubleValue("d"), 0);
		assertEquals(0, obj.getIntValue("missing"));
		assertEquals(date("2026-12-18 10:00:00"), obj.getDate("t"));
		assertEquals("say \"hi\"\nbye", obj.getString("s"));
		assertEquals("v", obj.getMapObject("map").getString("k"));
		// Parsed scalars are held as strings, so the number 1 comes back as "1" and the JSON null
		// as the text "null".
		assertEquals(Arrays.asList("1", "null", "x"), obj.getListObject("list").getList());
		assertEquals("pen", obj.getMapObject("bean").toObject(Item.class).getName());

		// The second element has no name; toList still converts it, leaving id 2 and the name
		// unset.
		List<Item> items = JSON.parseMapObject("{\"items\":[{\"id\":1,\"name\":\"a\"},{\"id\":2}]}")
				.getListObject("items").toList(Item.class);
		assertEquals(2, items.size());
		assertEquals("a", items.get(0).getName());
		assertEquals(2, items.get(1).getId());

		try {
			// A missing colon makes parseMapObject throw JSONException with the fixed text format
			// error!.
			JSON.parseMapObject("{\"a\" 1}");
			fail();
		} catch (JSONException e) {
			assertEquals("format error!", e.getMessage());
		}
	}

	@Test
	public void bothParsersReadCompactAndFormattedAlike() throws Exception {
		String compact = "{\"a\":\"x y\",\"n\":12,\"list\":[1,2,{\"k\":\"v\"}],\"m\":{\"z\":\"q\"},\"e\":{},\"f\":[]}";
		// JSONFormat adds newlines and tabs, and both parsers must ignore that whitespace and
		// yield the same map, including for the empty object and array.
		String formatted = new JSONFormat().format(compact);
		Object expected = new JSONParser().parser(compact);
		// Numbers parse to strings too, here "12", so the equality checks below compare strings
		// throughout.
		assertEquals("12", ((Map<?, ?>) expected).get("n"));
		assertEquals(expected, new JSONParser().parser(formatted));
		assertEquals(expected, new JSONParser().parserToMap(formatted));
		assertEquals(expected, new ParserScanner(compact).scan());
		assertEquals(expected, new ParserScanner(formatted).scan());
		assertEquals(Arrays.asList("1", "2"), new JSONParser().parserToList("[\n\t1,\n\t2\n]"));
		// The \r\n line break checks that ParserScanner also skips carriage returns between
		// elements.
		assertEquals(Arrays.asList("1", "2"), new ParserScanner("[\n\t1,\r\n\t2\n]").scan());
	}

	@Test
	public void formatsNestedText() {
		// Each nesting level adds one tab and each element gets its own line, while an empty {}
		// stays on one line.
		assertEquals("{\n\t\"a\":[\n\t\t1\n\t],\n\t\"e\":{},\n\t\"m\":{\n\t\t\"k\":\"v\"\n\t}\n}",
				new JSONFormat().format("{\"a\":[1],\"e\":{},\"m\":{\"k\":\"v\"}}"));
		assertEquals("{}", new JSONFormat().format("{}"));
		assertEquals("[]", new JSONFormat().format("[]"));
		JSONFormat f = new JSONFormat();
		// Commas, colons and brackets inside a string value are copied as they stand, not treated
		// as structure.
		assertEquals("{\n\t\"msg\":\"hi, there: [you]\",\n\t\"n\":[\n\t\t1\n\t]\n}",
				f.format("{\"msg\":\"hi, there: [you]\",\"n\":[1]}"));
		// Escaped quotes do not close the string, so the comma between them causes no line break.
		assertEquals("{\n\t\"q\":\"say \\\"a, b\\\"\"\n}", f.format("{\"q\":\"say \\\"a, b\\\"\"}"));
		assertEquals("[\n\t2,\n\t3\n]", f.format("[2,3]"));
		assertEquals("{\n\t\"msg\":\"it's, ok\",\n\t\"n\":[\n\t\t1\n\t]\n}",
				f.format("{\"msg\":\"it's, ok\",\"n\":[1]}"));
		// A value ending in an escaped backslash still closes at its quote, and the n array after
		// it is indented normally.
		assertEquals("{\n\t\"p\":\"C:\\\\dir\\\\\",\n\t\"n\":[\n\t\t1\n\t]\n}",
				f.format("{\"p\":\"C:\\\\dir\\\\\",\"n\":[1]}"));
	}

	@Test
	public void strictParserRejectsMissingSeparator() {
		// ParserScanner raises format error! for a missing comma between members or between
		// elements, and for bare text that is not JSON.
		for (String text : new String[] { "{\"a\":1 \"b\":2}", "[1 2]", "x" }) {
			try {
				new ParserScanner(text).scan();
				fail(text);
			} catch (Exception e) {
				assertEquals("format error!", e.getMessage());
			}
		}
	}

	@Test
	public void escapedTextRoundTripsThroughBothParsers() throws Exception {
		// Quote, backslash, carriage return, line feed and tab are each written as a backslash
		// sequence and decoded back by both parsers.
		String value = "q\" b\\ cr\r lf\n tab\t end";
		String text = JSON.toJSONString(mapOf("v", value));
		assertEquals("{\"v\":\"q\\\" b\\\\ cr\\r lf\\n tab\\t end\"}", text);
		assertEquals(value, new JSONParser().parserToMap(text).get("v"));
		assertEquals(value, ((Map<?, ?>) new ParserScanner(text).scan()).get("v"));
	}

	@Test
	public void castsTextAndMaps() throws Exception {
		assertEquals(Integer.valueOf(12), TypeUtils.castToInt(" 12"));
		assertEquals(Long.valueOf(12), TypeUtils.castToLong(new BigDecimal("12")));
		assertEquals(Short.valueOf((short) 3), TypeUtils.cast("3", short.class));
		assertEquals(Double.valueOf(2.5), TypeUtils.cast("2.5", double.class));
		assertEquals(new BigDecimal("1.10"), TypeUtils.cast("1.10", BigDecimal.class));
		// The text 1 counts as true; text such as yes is rejected with a message that names
		// boolean.
		assertEquals(Boolean.TRUE, TypeUtils.castToBoolean("1"));
		assertEquals(Boolean.FALSE, TypeUtils.castToBoolean("false"));
		assertEquals(Boolean.TRUE, TypeUtils.cast("true", boolean.class));
		try {
			TypeUtils.castToBoolean("yes");
			fail();
		} catch (JSONException e) {
			assertTrue(e.getMessage().contains("boolean"));
		}
		Date at = date("2026-01-02 03:04:05");
		assertEquals(at, TypeUtils.castToDate("2026-01-02 03:04:05"));
		// A date may also come as epoch milliseconds, either as digits in a string or as a long.
		assertEquals(at, TypeUtils.castToDate(String.valueOf(at.getTime())));
		assertEquals(at, TypeUtils.castToDate(at.getTime()));

		// Every value here is text or a nested object; toObject converts by field type: "1" to the
		// int id, "true" to boolean, the date text to Date, and each inner object to an Item.
		MapObject obj = JSON.parseMapObject("{\"items\":[{\"id\":\"1\"}],\"byName\":{\"b\":{\"name\":\"b\"}},"
				+ "\"at\":\"2026-01-02 03:04:05\",\"paid\":\"true\"}");
		Order order = obj.toObject(Order.class);
		assertEquals(1, order.items.get(0).getId());
		assertEquals("b", order.byName.get("b").getName());
		assertEquals(at, order.at);
		assertTrue(order.paid);
		try {
			// Plain text cannot become a bean, and the error message names the target class.
			TypeUtils.cast("text", Item.class);
			fail();
		} catch (JSONException e) {
			assertTrue(e.getMessage().contains(Item.class.getName()));
		}
	}
}
