/*
 * Address literal checks.
 */
package com.dc.angry.utils.common;

import java.util.regex.Pattern;

public class ValidationTool {

    private static final Pattern IPV4 =
            Pattern.compile("^(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)(\\.(25[0-5]|2[0-4]\\d|[0-1]?\\d?\\d)){3}$");
    private static final Pattern IPV6_STD =
            Pattern.compile("^(?:[0-9a-fA-F]{1,4}:){7}[0-9a-fA-F]{1,4}$");
    /**
     * Exactly one "::" with hex groups on either side or none, so "::" and "fe80::1" both match.
     */
    private static final Pattern IPV6_HEX_COMPRESSED =
            Pattern.compile("^((?:[0-9A-Fa-f]{1,4}(?::[0-9A-Fa-f]{1,4})*)?)::((?:[0-9A-Fa-f]{1,4}(?::[0-9A-Fa-f]{1,4})*)?)$");

    public static boolean isIPv4Address(String input) {
        return input != null && IPV4.matcher(input).matches();
    }

    public static boolean isIPv6Address(String input) {
        return input != null && (IPV6_STD.matcher(input).matches() || IPV6_HEX_COMPRESSED.matcher(input).matches());
    }
}
