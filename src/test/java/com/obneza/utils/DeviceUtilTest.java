package com.obneza.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilTest {

    @Test
    public void uniqueIdIsFifteenHexCharactersAndStable() {
        String id = DeviceUtil.INSTANCE.getUniqueId();
        assertTrue(id, id.matches("[0-9a-f]{15}"));
        assertEquals(id, DeviceUtil.INSTANCE.getUniqueId());
    }
}
