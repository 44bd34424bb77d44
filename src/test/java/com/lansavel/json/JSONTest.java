package com.lansavel.json;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class JSONTest {

	public static class Item {
		private int id;
		private String name;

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
	}

	@Test
	public void roundTripIntoBean() {
		Item item = new Item();
		item.setId(7);
		item.setName("pen \"blue\"");
		String text = JSON.toJSONString(item);
		assertEquals("{\"id\":7,\"name\":\"pen \\\"blue\\\"\"}", text);
		Item back = JSON.parseMapObject(text).toObject(Item.class);
		assertEquals(7, back.getId());
		assertEquals("pen \"blue\"", back.getName());
	}
}
