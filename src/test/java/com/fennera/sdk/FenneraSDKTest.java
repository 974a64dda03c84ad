package com.fennera.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.fennera.manager.SpManager;

import java.net.URL;
import java.util.Scanner;

import org.junit.Test;

public class FenneraSDKTest extends ServerTest {
    @Test
    public void startStoresTheAdIdAndTheServersAuid() throws Exception {
        FenneraSDK.init(activity);
        assertNotNull(FenneraSDK.get(activity));
        // The AUID arrives in the background, so its presence is waited for.
        await(() -> !SpManager.getString(activity, Key.AUID).isEmpty());

        // No Play services here: the ad id is the SDK's own stored UUID.
        String adid = SpManager.getString(activity, Key.ADID);
        assertFalse(adid.isEmpty());
        assertEquals(SpManager.getString(activity, "Key.UUID"), adid);
        // The server answers the same AUID again for the same ad id.
        try (Scanner in = new Scanner(new URL(Url.DOMAIN_PROTOCOL + "x/servlet/auid?adid=" + adid).openStream())) {
            assertEquals(in.nextLine(), SpManager.getString(activity, Key.AUID));
        }
    }
}
