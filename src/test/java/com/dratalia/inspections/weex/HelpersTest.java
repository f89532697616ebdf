/*
 * Checks two small helpers: the voltage text of NearCarInfo and the recursive JSON-to-map
 * conversion.
 */
package com.dratalia.inspections.weex;

import static org.junit.Assert.assertEquals;

import com.dratalia.inspections.weex.Component.NearCarInfo;
import com.dratalia.inspections.weex.Utils.WXJsonMapConvert;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void voltageIsAPercentWithOneDecimal() {
        NearCarInfo car = new NearCarInfo();
        car.voltage = 85;
        // The stored value is shown unscaled as a percent with one decimal, so 85 becomes 85.0%.
        assertEquals("85.0%", car.getVoltage());
    }

    @Test
    public void nestedJsonBecomesMapsAndLists() throws Exception {
        JSONObject json = new JSONObject("{\"a\":1,\"b\":{\"c\":[1,{\"d\":\"x\"},[true]]}}");
        // Objects become maps and arrays become lists at any depth, including arrays inside
        // arrays. Numbers stay Integer, so they equal the literals.
        assertEquals(Map.of("a", 1, "b", Map.of("c", List.of(1, Map.of("d", "x"), List.of(true)))),
                WXJsonMapConvert.JsonObject2HashMap(json));
    }
}
