/*
 * Checks that JSON.get turns an object of numbered rows into one string array per row, holding the
 * field values in the order given, with escaped quotes and backslashes decoded and colons and
 * braces inside text kept.
 */
package cf.jerechat.java.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class JSONTest {
	@Test
	public void readsEachRowsFieldsWithEscapesColonsAndBracesInText() {
		String[][] rows = JSON.get("{\"1\":{\"user\":\"erin\",\"time\":\"5\",\"msg\":\"say \\\"hi\\\": {ok} C:\\\\dir\",\"info\":\"Java\",\"action\":\"true\",\"flag\":\"false\"},"
				+ "\"2\":{\"user\":\"bo-MCBK\",\"time\":\"6\",\"msg\":\"\",\"info\":\"CraftBukkit\",\"action\":\"false\",\"flag\":\"true\"}}");
		assertEquals(2, rows.length);
		assertArrayEquals(new String[] { "erin", "5", "say \"hi\": {ok} C:\\dir", "Java", "true", "false" }, rows[0]);
		assertArrayEquals(new String[] { "bo-MCBK", "6", "", "CraftBukkit", "false", "true" }, rows[1]);
	}
}
