/*
 * Runs a single ping by launching the system ping or ping6 command and records its outcome in both
 * a PingResult and the caller's PingLog. ping builds the command line from the options, waits for
 * the process to finish and reads its output only when it exits with 0. getPingStats then parses
 * the round-trip average from that output. Every path ends by setting nativePingIsSuccess and
 * nativePingEndTime on the log, either through gavePingLog or inline.
 */
package com.dc.angry.abstraction.gateway.ping;

import com.dc.angry.abstraction.gateway.newlog.NewDistributeLog;
import com.dc.angry.abstraction.gateway.util.TimeUtilKt;
import com.dc.angry.abstraction.impl.log.AKLogger;
import com.dc.angry.utils.common.ValidationTool;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;

public class PingNative {

    private PingNative() {
    }


    /**
     * Copies the reachability result into the log and stamps the native end time. Every exit path
     * of ping reaches this or the matching lines in getPingStats.
     */
    private static void gavePingLog(NewDistributeLog.PingLog log, PingResult pingResult) {
        log.nativePingIsSuccess = pingResult.isReachable;
        log.nativePingEndTime = System.currentTimeMillis();
    }

    /**
     * stats is the full standard output of the ping command. The result is reachable only when the
     * text matches " 0% packet loss" and the round-trip summary line can be found. In every other
     * case error gets a category and isReachable is left unchanged.
     */
    public static PingResult getPingStats(PingResult pingResult, String stats, NewDistributeLog.PingLog log) {
        String error = "unknown error in getPingStats";
        if (stats.contains(" 0% packet loss")) {
            int firstChar = stats.indexOf("/mdev = ");
            int lastChar = stats.indexOf(" ms\n", firstChar);
            pingResult.fullStack = stats;
            if (firstChar != -1 && lastChar != -1) {
                // Adds 8, the length of "/mdev = ", to skip past the marker to the numbers.
                int firstActualChar = firstChar + 8;
                stats = stats.substring(firstActualChar, lastChar);
                String[] results = stats.split("/");
                pingResult.isReachable = true;
                pingResult.result = stats;
                // The summary holds min/avg/max/mdev, so index 1 is the average. For example,
                // "10.1/12.3/14.5/1.2" gives a timeTaken of 12.3 ms.
                pingResult.timeTaken = Float.parseFloat(results[1]);
                gavePingLog(log, pingResult);
                return pingResult;
            }
            // The loss text matched but the summary line could not be located, so the raw output
            // goes into the error.
            error = "Error: " + stats;
        } else {
            if (stats.contains("100% packet loss")) {
                error = "100% packet loss";
            } else if (stats.contains("% packet loss")) {
                error = "partial packet loss";
            } else if (stats.contains("unknown host")) {
                error = "unknown host";
            }
        }
        // Failure paths update the log directly, doing the same as gavePingLog.
        log.nativePingEndTime = System.currentTimeMillis();
        log.nativePingIsSuccess = pingResult.isReachable;
        pingResult.error = error;
        return pingResult;
    }

    public static PingResult ping(InetAddress inetAddress, PingOptions pingOptions, NewDistributeLog.PingLog log) {
        log.nativePingStartTime = TimeUtilKt.timeInMillisTo8601();
        PingResult pingResult = new PingResult(inetAddress);

        StringBuilder echo = new StringBuilder();
        Runtime runtime = Runtime.getRuntime();
        // The command's -W takes whole seconds, so the timeout is truncated and held at a minimum
        // of 1. For example, 2500 ms becomes 2, and 500 ms becomes 0 and is raised to 1.
        log.nativePingTimeout = Math.max(pingOptions.getTimeoutMillis() / 1000, 1);

        log.nativePingTTL = Math.max(pingOptions.getTimeToLive(), 1);

        String tempCmd;
        String host = inetAddress.getHostAddress();
        // An IPv6 literal needs ping6. If there is no address string, the host name is passed to
        // ping instead.
        if (host != null) {
            if (ValidationTool.isIPv6Address(host)) {
                tempCmd = "ping6";
            } else {
                ValidationTool.isIPv4Address(host);
                tempCmd = "ping";
            }
        } else {
            tempCmd = "ping";
            host = inetAddress.getHostName();
        }

        long startTime = System.nanoTime();
        Process process = null;

        try {
            AKLogger.info("start native ping, command: " + tempCmd + ", host: " + inetAddress.getHostAddress());
            // Sends one packet (-c 1) with the computed timeout and TTL.
            String cmd = tempCmd + " -c 1 -W " + log.nativePingTimeout + " -t " + log.nativePingTTL + " " + host;
            process = runtime.exec(cmd);
            // Waits for the process to end before reading any output, so the exit code decides
            // whether the output is read at all.
            process.waitFor();
            int exit = process.exitValue();
            if (exit == 0) {
                InputStreamReader reader = new InputStreamReader(process.getInputStream());
                BufferedReader buffer = new BufferedReader(reader);
                String line;
                while ((line = buffer.readLine()) != null) {
                    echo.append(line).append("\n");
                }
                process.destroy();
                return getPingStats(pingResult, echo.toString(), log);
            } else if (exit == 1) {
                process.destroy();
                log.nativePingErrMsg = "failed, exit = 1";
            } else {
                process.destroy();
                log.nativePingErrMsg = "failed, exit = " + exit;
            }
        } catch (Exception e) {
            // Elapsed time in milliseconds from nanoTime. Exceptions from starting or waiting on
            // the process end up here with their message stored in the log.
            if (process != null) {
                process.destroy();
            }
            pingResult.timeTaken = (float) (System.nanoTime() - startTime) / 1000000;
            log.nativePingErrMsg = e.getMessage();
            gavePingLog(log, pingResult);
            return pingResult;
        }

        // Reached only after a non-zero exit. The duration covers the whole process run.
        pingResult.timeTaken = (float) (System.nanoTime() - startTime) / 1000000;
        gavePingLog(log, pingResult);
        return pingResult;
    }
}
