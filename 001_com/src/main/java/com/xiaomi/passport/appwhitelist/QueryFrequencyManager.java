/*
 * Enforces a daily cap on queries per package name. checkFrequency locks on that package, takes
 * the count from a shared in-memory map or loads it from stored preferences, and starts a fresh
 * count if the stored one is from an earlier day. It then tests the count against the cap and
 * stores an incremented copy both in memory and in storage. Counts are immutable QueryFrequency
 * values, saved as Gson JSON under a key built from the package name.
 */
package com.xiaomi.passport.appwhitelist;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

class QueryFrequencyManager {
    /**
     * 限制全天最大请求次数为1000次
     */
    private final static Integer MAX_QUERIES_PER_DAY = 1000;

    /**
     * Holds one lock object per package name and is shared by all instances. putIfAbsent keeps a
     * single object per name, so concurrent callers for the same package take turns.
     */
    private static ConcurrentHashMap<String, Object> queryFrequencyLocks = new ConcurrentHashMap<String, Object>();
    private static Map<String, QueryFrequency> queryFrequencyMap =  Collections.synchronizedMap(new HashMap<String, QueryFrequencyManager.QueryFrequency>());
    private final SPUtil spUtil = new SPUtil();



    /**
     * Returns true only when the call is within the daily cap; null or empty names are always
     * refused. The count is incremented even on refusal: a stored 999 allows the call and saves
     * 1000, then 1000 < 1000 refuses and saves 1001.
     */
    boolean checkFrequency(String packageName) {
        boolean ret = false;
        if (!TextUtils.isEmpty(packageName)) {

            //对接入方包名进行加锁 保证线程安全
            queryFrequencyLocks.putIfAbsent(packageName, new Object());
            synchronized (queryFrequencyLocks.get(packageName)) {
                //读取本地包名对应的当前时间的query 请求的频率
                QueryFrequency queryFrequency = queryFrequencyMap.get(packageName);


                //内存读取限制条件 当前包名已经没有当天的 query请求的频率限制条件，先从本地加载 包名的限制参数
                if (queryFrequency == null) {
                    queryFrequency = spUtil.load(packageName);
                    queryFrequencyMap.put(packageName, queryFrequency);
                }


                //本地读取是否有的包名的限制条件，并对限制条件进行更新，保证是每天都有
                if (queryFrequency == null || !queryFrequency.isForToday()) {//本地文件读取失败或者不是今天
                    queryFrequency = new QueryFrequency();
                    queryFrequencyMap.put(packageName, new QueryFrequency());
                }

                //进行频率限制判断
                try {
                    ret = queryFrequency.frequency < MAX_QUERIES_PER_DAY;//如果当前请求次数小于
                } finally {

                    // Runs in finally, so the incremented copy is written to both the map and
                    // storage whatever the comparison yields.
                    QueryFrequency updatedFrequency = queryFrequency.copyIncremented();//自增限制
                    queryFrequencyMap.put(packageName, updatedFrequency);
                    spUtil.save(packageName, updatedFrequency);
                }

            }
        }

        return ret;
    }


    static class QueryFrequency {
        private static final long MS_PER_DAY = TimeUnit.DAYS.toMillis(1);

        /**
         * 当天已查询次数
         */
        @SerializedName("frequency")
        final int frequency;
        /**
         * 记录时间戳（毫秒）
         */
        @SerializedName("ms")
        final long ms;

        QueryFrequency() {
            this(0, System.currentTimeMillis());
        }

        QueryFrequency copyIncremented() {
            return new QueryFrequency(frequency + 1, ms);
        }

        private QueryFrequency(int frequency, long ms) {
            this.frequency = frequency;
            this.ms = ms;
        }

        /**
         * Compares whole days since the epoch, so the day turns at UTC midnight; for example,
         * 86399999 and 86400000 ms fall on days 0 and 1.
         */
        boolean isForToday() { //是不是从今天的0点开始算起一天
            return ms / MS_PER_DAY == System.currentTimeMillis() / MS_PER_DAY;
        }

        @Override
        public String toString() {
            return new Gson().toJson(this);
        }

        public static QueryFrequency fromString(String s) {
            return new Gson().fromJson(s, QueryFrequency.class);
        }
    }

    private static class SPUtil extends SPUtilBase {


        private SPUtil() {
        }


        private void save(String packageName, QueryFrequency queryFrequency) {
            saveString(getKey(packageName), queryFrequency.toString());
        }


        private QueryFrequency load(String packageName) {
            return QueryFrequency.fromString(getString(getKey(packageName)));
        }


        private String getKey(String packageName) {
            return String.format("query_frequency_%s", packageName);
        }
    }
}
