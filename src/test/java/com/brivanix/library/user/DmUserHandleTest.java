package com.brivanix.library.user;

import static org.junit.Assert.assertEquals;

import com.brivanix.library.common.util.TextCodec;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A user that the host lists at login is read from its JSON with its profile and HTTP port.
 */
@RunWith(RobolectricTestRunner.class)
public class DmUserHandleTest {

    @Test
    public void listedUserWithoutPrestigeValueKeepsItsProfile() throws Exception {
        JSONObject profile = new JSONObject().put("displayName", "Bob").put("imei", "8600001")
                .put("prestige", TextCodec.encodeText("prestige:"));
        DmUserHandle bob = new DmUserHandle(new JSONObject().put("ipAddr", "192.168.43.5")
                .put("userProfile", profile.toString()).put("httpPort", 8080));
        assertEquals("8600001", bob.getUserProfile().getImei());
        assertEquals(8080, bob.getHttpPort());
    }
}
