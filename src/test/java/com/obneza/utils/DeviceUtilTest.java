/*
 * Checks DeviceUtil's unique id: it has 15 lowercase hex characters, it is the same on repeated
 * calls, and it changes when only the Build model changes.
 */
package com.obneza.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class DeviceUtilTest {

    @Test
    public void uniqueIdIsFifteenHexCharactersAndStable() {
        String id = DeviceUtil.INSTANCE.getUniqueId();
        assertTrue(id, id.matches("[0-9a-f]{15}"));
        assertEquals(id, DeviceUtil.INSTANCE.getUniqueId());
    }

    @Test
    public void theBuildBasedIdTellsApartDevicesThatDifferOnlyInModel() {
        // ShadowBuild.setModel changes Build.MODEL for this test, so the two ids can differ only
        // through the model.
        ShadowBuild.setModel("Pixel");
        String first = DeviceUtil.INSTANCE.getUniqueId();
        ShadowBuild.setModel("Pixel 8 Pro");
        assertNotEquals(first, DeviceUtil.INSTANCE.getUniqueId());
    }
}
