package com.rvalerio.fgchecker;

import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;

import java.util.List;

/**
 * Replacement for the fgchecker library (not served): the package last used in the past 20
 * seconds, from the platform's usage stats; null when there is none.
 */
public class AppChecker {
    public String getForegroundApp(Context context) {
        UsageStatsManager manager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        List<UsageStats> stats = manager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, now - 1000 * 20, now);
        UsageStats last = null;
        if (stats != null) {
            for (UsageStats usageStats : stats) {
                if (last == null || usageStats.getLastTimeUsed() > last.getLastTimeUsed()) {
                    last = usageStats;
                }
            }
        }
        return last == null ? null : last.getPackageName();
    }
}
