/*
 * Runs a shell command, as root when asked.
 */
package com.dc.angry.utils.common;

public class ShellUtils {

    public static com.blankj.utilcode.util.ShellUtils.CommandResult execCmd(String command, boolean isRooted) {
        return com.blankj.utilcode.util.ShellUtils.execCmd(command, isRooted);
    }
}
