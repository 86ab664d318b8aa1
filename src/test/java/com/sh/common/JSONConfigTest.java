/*
 * Checks that JSONConfig.parse gives null for null, non-JSON or array text, that its getters give
 * null or -1 for missing, null-valued or wrongly typed keys, and that values put in with add
 * survive a toString and re-parse.
 */
package com.sh.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JSONConfigTest {

    @Test
    public void parseGivesNullForTextThatIsNoJsonObject() {
        assertNull(JSONConfig.parse(null));
        assertNull(JSONConfig.parse("<html>"));
        assertNull(JSONConfig.parse("[1,2]"));
        assertEquals("{}", JSONConfig.parse("{}").toString());
    }

    @Test
    public void missingKeysReadAsDefaults() {
        JSONConfig json = JSONConfig.parse("{\"uid\":10001,\"name\":null,\"data\":{\"age\":18}}");
        assertEquals("10001", json.getString("uid"));
        // An explicit JSON null must read back as null, not as the text "null".
        assertNull(json.getString("name"));
        assertNull(json.getString("missing"));
        assertEquals(-1, json.getInt("missing"));
        // The uid key holds a number, so asking for it as an object must give null rather than
        // throw.
        assertNull(json.getJSONObject("uid"));
        assertEquals(18, json.getJSONObject("data").getInt("age"));

        json.add("is_adult", 1);
        json.add("gameId", "1001");
        assertEquals(1, JSONConfig.parse(json.toString()).getInt("is_adult"));
        assertEquals("1001", JSONConfig.parse(json.toString()).getString("gameId"));
    }
}
