/*
 * Exercises DeviceInfo's locale mapping, both directly from language and country codes and from
 * the configuration Robolectric applies through resource qualifiers, and its filtering of the
 * local IP and MAC address.
 */
package app.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    @Test
    public void localeTagsAreMapped() {
        assertEquals("pt_br", DeviceInfo.mapLocaleCode("pt", "BR"));
        assertEquals("pt", DeviceInfo.mapLocaleCode("pt", "PT"));
        // The country can override the language: en in KZ maps to ru, while zh in KZ stays zh.
        assertEquals("ru", DeviceInfo.mapLocaleCode("en", "KZ"));
        assertEquals("ru", DeviceInfo.mapLocaleCode("RU", "RU"));
        assertEquals("zh", DeviceInfo.mapLocaleCode("zh", "KZ"));
        // The code iw is reported as he; case does not matter in either argument, as RU and us
        // show.
        assertEquals("he", DeviceInfo.mapLocaleCode("iw", "IL"));
        assertEquals("es_la", DeviceInfo.mapLocaleCode("es", "us"));

        // The Hant script wins over the CN region, giving zh_TW, while a Singapore region with no
        // script gives zh_CN.
        RuntimeEnvironment.setQualifiers("b+zh+Hant+CN");
        assertEquals("zh_TW", DeviceInfo.getLocaleTag());
        RuntimeEnvironment.setQualifiers("zh-rSG");
        assertEquals("zh_CN", DeviceInfo.getLocaleTag());
        RuntimeEnvironment.setQualifiers("pt-rBR");
        assertEquals("pt_br", DeviceInfo.getLocaleTag());
    }

    @Test
    public void localAddressAndMacSkipWhatIsNotValid() {
        InetAddress ip = DeviceInfo.getLocalIpAddress();
        // There may be no usable interface under Robolectric, so the address checks run only when
        // one is found.
        if (ip != null) {
            assertFalse(ip.isLoopbackAddress() || ip.isLinkLocalAddress());
            assertFalse(ip.getHostAddress().contains(":") || "10.0.2.15".equals(ip.getHostAddress()));
        }
        String mac = DeviceInfo.getMacAddress(RuntimeEnvironment.getApplication());
        assertNotEquals("02:00:00:00:00:00", mac);
        if (!mac.isEmpty()) {
            // Passing the found address as the second argument yields a different result.
            assertNotEquals(mac, DeviceInfo.getMacAddress(RuntimeEnvironment.getApplication(), mac));
        }
        assertFalse(DeviceInfo.isValidMacAddress("02:00:00:00:00:00"));
        assertTrue(DeviceInfo.isValidMacAddress("0a:1b:2c:3d:4e:5f", (String) null));
    }
}
