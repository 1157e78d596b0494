/*
 * Collects device details: a locale tag for the system's first locale and a MAC address.
 * getLocaleTag normalizes Chinese by script or region into "zh_CN" or "zh_TW" and sends all other
 * languages through mapLocaleCode's table of special codes. getMacAddress tries three sources in
 * order and returns the first value that passes isValidMacAddress, or "" if none does: the wlan0
 * hardware address, the interface that owns the address getLocalIpAddress picks, and WifiManager
 * connection info. getLocalIpAddress scans interfaces that are up and not loopback, and
 * getValidInetAddress picks the first usable IPv4 address from each.
 */
package app.device;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.LocaleList;
import android.text.TextUtils;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Locale;

import bundle.BundleFactory;
import logging.ErrorLog;

/**
 * 获取设备信息
 */
public abstract class DeviceInfo {
    /**
     * 将部分国家和语言进行特殊处理
     */
    public static String mapLocaleCode(final String lang, final String country) {
        // Language checks come first, and the region checks apply only when no earlier language
        // matches. For example, ("ko","KZ") gives "kr" while ("en","KZ") gives "ru". Country
        // comparisons for pt, es and pa ignore case, so ("pt","br") gives "pt_br", but the zh
        // checks are case-sensitive.
        final String locale;
        if ("pt".equals(lang)) {
            if ("BR".equalsIgnoreCase(country)) {
                locale = "pt_br";
            } else {
                locale = lang;
            }
        } else if ("in".equals(lang)) {
            locale = "id";
        } else if ("ar".equals(lang)) {
            locale = "arb";
        } else if ("ko".equals(lang)) {
            locale = "kr";
        } else if ("ja".equals(lang)) {
            locale = "jp";
        } else if ("vi".equals(lang)) {
            locale = "vn";
        } else if ("zh".equals(lang)) {
            if ("CN".equals(country)) {
                locale = "zh_CN";
            } else if ("TW".equals(country)) {
                // 繁体中文区域
                locale = "zh_TW";
            } else {
                locale = lang;
            }
        } else if ("es".equals(lang)) {
            if ("US".equalsIgnoreCase(country)) {
                locale = "es_la";
            } else {
                locale = lang;
            }
        } else {
            // Any language from one of these eight regions maps to "ru", as does "ru" itself in
            // any case, before the pa and iw checks are reached.
            if ("AM".equals(country) || "AZ".equals(country) || "BY".equals(country)
                    || "GE".equals(country) || "KG".equals(country)
                    || "KZ".equals(country) || "TJ".equals(country)
                    || "TM".equals(country) || "ru".equalsIgnoreCase(lang)) {
                locale = "ru";
            } else if ("pa".equals(lang)) {
                if ("PK".equalsIgnoreCase(country)) {
                    locale = "pa_PK";
                } else if ("IN".equalsIgnoreCase(country)) {
                    locale = "pa_IN";
                } else {
                    locale = lang;
                }
            } else if ("iw".equals(lang)) {
                // 希伯来语
                locale = "he";
            } else {
                // Languages without a special rule pass through unchanged, for example "fr" gives
                // "fr". A null language yields null.
                locale = lang;
            }
        }
        return locale;
    }

    /**
     * Compared against an upper-cased country, so lowercase region codes still match.
     */
    public final static HashSet<String> simplifiedRegions = new HashSet<>(Arrays.asList(new String[]{"CN", "SG"}));

    public final static HashSet<String> traditionalRegions = new HashSet<>(Arrays.asList(new String[]{"TW", "HK", "MO"}));

    /**
     * 获取语言标签代码
     *
     * @return 语言标签字符串
     */
    public static String getLocaleTag() {
        final Configuration config = Resources.getSystem().getConfiguration();
        // An empty LocaleList yields null here, which leaves the tag as "".
        Locale locale = config.getLocales().get(0);
        final LocaleList localeList = config.getLocales();
        if (localeList.size() > 0) {
            locale = localeList.get(0);
        }
        String locale_tag = "";
        if (locale != null) {
            final String lang = locale.getLanguage();
            final String country = locale.getCountry();
            if ("zh".equalsIgnoreCase(lang)) {
                // 根据词缀规范化区域
                final String script = locale.getScript();
                // Without a script the region decides. For example, zh-HK gives "zh_TW", zh-SG
                // gives "zh_CN", and zh-MY falls to mapLocaleCode, which returns "zh".
                if (script == null || script.isEmpty()) {
                    // 根据地区规范化区域
                    final String countryUpper = locale.getCountry().toUpperCase();
                    if (simplifiedRegions.contains(countryUpper)) {
                        // 简体
                        locale_tag = BundleFactory.concat(lang, "_CN");
                    } else if (traditionalRegions.contains(countryUpper)) {
                        // 繁体
                        locale_tag = BundleFactory.concat(lang, "_TW");
                    } else {
                        locale_tag = mapLocaleCode(lang, countryUpper);
                    }
                } else {
                    String script_lower = script.toLowerCase();
                    // An explicit script overrides the region, so zh-Hant-CN gives "zh_TW". Any
                    // other script passes the original-case country to mapLocaleCode.
                    switch (script_lower) {
                        case "hans":
                            // 简体
                            locale_tag = BundleFactory.concat(lang, "_CN");
                            break;
                        case "hant":
                            // 繁体
                            locale_tag = BundleFactory.concat(lang, "_TW");
                            break;
                        default:
                            locale_tag = mapLocaleCode(lang, locale.getCountry());
                            break;
                    }
                }
            } else {
                final String tempLocaleTag = mapLocaleCode(lang, country);
                // Guards against a null from mapLocaleCode so the method returns "" rather than
                // null.
                if (tempLocaleTag != null) {
                    locale_tag = tempLocaleTag;
                }
            }
        }
        return locale_tag;
    }

    /**
     * Returns the first qualifying address in interface enumeration order. It returns null when no
     * interface qualifies or when listing interfaces throws; errors are reported through ErrorLog.
     */
    public static InetAddress getLocalIpAddress() {
        try {
            // 获取本地IP
            Enumeration<NetworkInterface> en_netEx = NetworkInterface.getNetworkInterfaces();
            if (en_netEx == null) {
                return null;
            }
            while (en_netEx.hasMoreElements()) {
                NetworkInterface ni = en_netEx.nextElement();
                if (ni == null) {
                    continue;
                }
                try {
                    // 3.1 跳过未启用或loopback接口
                    if (!ni.isUp() || ni.isLoopback()) {
                        continue;
                    }
                } catch (final SocketException e) {
                    ErrorLog.buildPrefix("Error checking network interface properties: ").append(e.getMessage());
                    continue;
                }
                // 4. 遍历当前网络接口的所有IP地址
                InetAddress inet = getValidInetAddress(ni);
                if (inet != null) {
                    inet.getHostAddress();
                    return inet;
                }
            }
        } catch (SocketException e) {
            ErrorLog.buildPrefix("SocketException while getting network interfaces: ").append(e.getMessage());
        } catch (Exception e) {
            ErrorLog.buildPrefix("Unexpected error while getting network address: ").append(e.getMessage());
        }
        return null;
    }

    // 提取的IP地址验证方法
    public static InetAddress getValidInetAddress(NetworkInterface ni) {
        // The caller must pass a non-null interface; getLocalIpAddress filters out nulls first.
        Enumeration<InetAddress> inetEx = ni.getInetAddresses();
        if (inetEx == null) {
            return null;
        }
        while (inetEx.hasMoreElements()) {
            InetAddress inet = inetEx.nextElement();
            // 4.1 跳过回环地址
            if (inet.isLoopbackAddress()) {
                continue;
            }
            String ip = inet.getHostAddress();
            // 4.2 基于IP内容的过滤
            // 4.2.1 跳过IPv6
            if (ip.contains(":")) {
                continue;
            }
            // 4.2.2 过滤虚拟机IP
            if ("10.0.2.15".equals(ip)) {
                continue;
            }
            try {
                // 4.3 跳过Link Local Address
                if (inet.isLinkLocalAddress()) {
                    continue;
                }
                // 4.4 返回首个有效地址
                if (inet.isSiteLocalAddress()) {
                    return inet;
                } else {
                    return inet;
                }
            } catch (Exception e) {
                ErrorLog.buildPrefix("Error validating InetAddress: ").append(e.getMessage());
            }
        }
        return null;
    }

    /**
     * Rejects null or empty input, the "02:00:00:00:00:00" value this class uses as its failure
     * default, and any exact match in excludes; null entries in excludes are ignored. Matching is
     * case-sensitive, so an exclude of "AA:BB:CC:DD:EE:FF" does not reject "aa:bb:cc:dd:ee:ff".
     */
    public static boolean isValidMacAddress(final String mac, final String... excludes) {
        if (TextUtils.isEmpty(mac)) {
            return false;
        }
        if ("02:00:00:00:00:00".equals(mac)) {
            return false;
        }
        if (excludes.length == 0) {
            return true;
        }
        for (final String ex : excludes) {
            if (ex != null && ex.equals(mac)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 获取真实的Mac地址
     *
     * @param excludes 额外排除
     * @return Mac地址
     */
    public static String getMacAddress(final Context context, final String... excludes) {
        // Starting from the failure default means each stage fails validation unless it actually
        // replaces the value.
        String realMac = "02:00:00:00:00:00";
        try {
            // A null enumeration would throw here, and the catch below then keeps the default.
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while (interfaces.hasMoreElements()) {
                NetworkInterface ni = interfaces.nextElement();
                if (ni == null) {
                    continue;
                }

                // 查找wlan0接口
                if (ni.getName().equalsIgnoreCase("wlan0")) {
                    byte[] mac = ni.getHardwareAddress();
                    if (mac != null && mac.length > 0) {
                        StringBuilder buf = new StringBuilder();
                        for (byte b : mac) {
                            // Each byte is written as two lowercase hex digits with a colon, and
                            // negative bytes print correctly. For example, {0x1a, (byte) 0xbf}
                            // builds "1a:bf:", and trimming the last character gives "1a:bf".
                            buf.append(String.format("%02x:", b));
                        }
                        realMac = buf.substring(0, buf.length() - 1);
                        break; // 找到有效MAC后退出循环
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // 保持默认值
        }

        // A valid wlan0 address is returned at once; an excluded or missing one moves on to the
        // IP-based lookup.
        if (isValidMacAddress(realMac, excludes)) {
            return realMac;
        }
        try {
            // Second source: the hardware address of whichever interface holds the chosen local
            // IP, using the same formatting as above.
            InetAddress ip = getLocalIpAddress();
            if (ip != null) {
                // 使用IP地址获取网络接口
                NetworkInterface ni = NetworkInterface.getByInetAddress(ip);
                if (ni != null) {
                    byte[] mac = ni.getHardwareAddress();
                    if (mac != null && mac.length > 0) {
                        StringBuilder buf = new StringBuilder();
                        for (byte b : mac) {
                            buf.append(String.format("%02x:", b));
                        }
                        realMac = buf.substring(0, buf.length() - 1);
                    } else {
                        realMac = "02:00:00:00:00:00"; // 获取失败时的默认值
                    }
                } else {
                    realMac = "02:00:00:00:00:00"; // 无法获取接口时的默认值
                }
            } else {
                realMac = "02:00:00:00:00:00"; // 无法获取IP时的默认值
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // 发生异常时保持默认值
            realMac = "02:00:00:00:00:00";
        }

        if (isValidMacAddress(realMac, excludes)) {
            return realMac;
        }
        try {
            // Third source. A null context throws inside this try, so realMac keeps the invalid
            // value from the earlier stages and the method returns "".
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (wm != null) {
                WifiInfo info = wm.getConnectionInfo();
                if (info != null) {
                    // The value from WifiInfo must still pass the same validation and exclude
                    // checks before it is returned.
                    realMac = info.getMacAddress();
                    if (TextUtils.isEmpty(realMac)) {
                        realMac = "02:00:00:00:00:00";
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // 发生异常时保持默认值
        }
        if (isValidMacAddress(realMac, excludes)) {
            return realMac;
        }
        // Callers get "" rather than the default address when every source fails.
        return "";
    }
}
