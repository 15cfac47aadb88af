/*
 * Keeps a disk cache of byte arrays and Serializable objects with one file per key and an optional
 * expiry time. The static get methods return one instance per cache directory and process id. Each
 * instance creates its directory and a DiskCache that tracks total bytes, file count and last-use
 * times, and evicts least-recently-used files when a write would go over the limits. Every write
 * ends in put(String, byte[]), which replaces the key's file and then admits it. Reads go through
 * getBytes2, which refreshes the use time, checks expiry and drops expired entries. CacheCodec
 * prepends and parses an ASCII header that holds the store time and the lifetime in seconds.
 */
package com.gartador.doctor.util;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 描述：缓存管理模块
 */
public class DataCache {


    /**
     * The key is the absolute cache path plus "_" and the process id, for example
     * "/data/.../cache/name_1234", so each process builds its own instance for the same directory.
     */
    private static Map<String, DataCache> instances = new HashMap<String, DataCache>();
    private DiskCache diskCache;

    private static String pidSuffix() {
        return "_" + android.os.Process.myPid();
    }

    public static DataCache get(Context ctx) {
        return get(ctx, "Health2worldCache");//定义cacheName
    }

    public static DataCache get(Context ctx, String cacheName) {
        File f = new File(ctx.getCacheDir(), cacheName);
        // Defaults are 50,000,000 bytes and, in effect, no limit on the count (Integer.MAX_VALUE).
        return get(f, 50 * 1000 * 1000, Integer.MAX_VALUE);
    }

    /**
     * Only the first call for a directory sets maxSize and maxCount; later calls with other limits
     * get the existing instance back unchanged.
     */
    public static DataCache get(File cacheDir, long maxSize, int maxCount) {
        //建立缓存
        DataCache manager = instances.get(cacheDir.getAbsoluteFile() + pidSuffix());
        if (manager == null) {
            manager = new DataCache(cacheDir, maxSize, maxCount);
            instances.put(cacheDir.getAbsolutePath() + pidSuffix(), manager);
        }
        return manager;
    }

    private DataCache(File cacheDir, long maxSize, int maxCount) {
        // Throws only when the directory is missing and cannot be created; an existing directory
        // is reused, and the files already in it are counted by the scan that DiskCache starts.
        if (!cacheDir.exists() && !cacheDir.mkdirs()) {
            throw new RuntimeException("can't make dirs in " + cacheDir.getAbsolutePath());
        }
        diskCache = new DiskCache(cacheDir, maxSize, maxCount);
    }

    // 保存 byte[] 数据 到 缓存中
    public void put(String key, byte[] value) {
        File file = diskCache.fileFor(key);
        // Deleting the old file first takes its size and count out of the totals, so admit does
        // not count the same key twice.
        diskCache.removeFile(key);
        //确保输出流操作城管闭合
        FileOutputStream out = null;
        // admit is called from the finally block, so it runs whether or not the write succeeded.
        try {
            out = new FileOutputStream(file);
            out.write(value);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.flush();
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            //提交到缓存
            diskCache.admit(file);
        }

    }

    // 保存 byte[] 数据 到 缓存中，saveTime 为有效时长(秒)
    public void put(String key, byte[] value, int saveTime) {
        byte[] data = null;
        // The header is built from the current time; for example, 60 seconds adds 13 time digits
        // followed by "-60 " in front of the payload.
        data = CacheCodec.prependHeader(saveTime, value);
        put(key, data);
    }

    //获取 byte 类型的 数据
    public byte[] getBytes2(String key) {
        byte[] data = null;
        //确保RandomAccessFile能操作完毕后自动关闭
        RandomAccessFile RAFile = null;
        boolean removeFile = false;
        try {
            // touchFile records the use time before the existence check, so every read counts as a
            // use for eviction.
            File file = diskCache.touchFile(key);
            if (!file.exists()) {
                return null;
            }
            RAFile = new RandomAccessFile(file, "r");
            // The whole file, header included, is read into one buffer sized by the file length.
            byte[] buffer = new byte[(int) RAFile.length()];
            RAFile.read(buffer);
            // Data stored without a header is never treated as expired.
            if (CacheCodec.isExpired(buffer)) {
                // The flag defers removal to the finally block, after the file handle is closed.
                removeFile = true;
                return null;
            }
            // Returns the payload after the header, or the whole buffer when there is no header.
            data = CacheCodec.stripHeader(buffer);
            return data;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (RAFile != null) {
                try {
                    RAFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            //如果已过期，移除文件和关系
            if (removeFile) {
                remove(key);
            }
        }
    }
   // 保存 Serializable 数据 到 缓存中
    public void put(String key, Serializable value) {
        // -1 is the value the three-argument put checks to skip the header, so these entries never
        // expire.
        long seconds = -1;
        put(key, value, (int) seconds);
    }

    // 保存 Serializable 数据 到 缓存中，saveTime 为 -1 时不设有效时长
    public void put(String key, Serializable value, int saveTime) {
        ByteArrayOutputStream baos = null;
        ObjectOutputStream oos = null;
        try {
            baos = new ByteArrayOutputStream();
            oos = new ObjectOutputStream(baos);
            oos.writeObject(value);
            byte[] data = baos.toByteArray();
            // Any other value, including 0, adds an expiry header through the byte[] overload.
            if (saveTime != -1) {
                put(key, data, saveTime);
            } else {
                put(key, data);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                oos.close();
            } catch (IOException e) {
            }
        }
    }
    //获取一个 Serializable 对象，从 缓存
    public Object getObject(String key) {
        // Returns null when the key is missing, expired or cannot be deserialized; the caller must
        // cast the result.
        byte[] data = getBytes2(key);
        //得到二进制的对象数据
        if (data != null) {
            ByteArrayInputStream bais = null;
            ObjectInputStream ois = null;
            try {
                bais = new ByteArrayInputStream(data);
                ois = new ObjectInputStream(bais);
                return ois.readObject();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (bais != null) {
                    try {
                        bais.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (ois != null) {
                    try {
                        ois.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }

            }
        }
        return null;
    }

    //从缓存中移除key
    public boolean remove(String key) {
        // Returns false when nothing was deleted, for example for an absent key; the totals change
        // only when a delete succeeds.
        return diskCache.removeFile(key);
    }

    //清空缓存
    public void clear() {
        diskCache.clearAll();
    }

    //缓存控制器
    public class DiskCache {
        // 存储的字节数，当前缓存的所有数据的大小
        private final AtomicLong totalSize;
        // 存储的个数， 缓存的所有数据的数量综合
        private final AtomicInteger fileCount;
        // 设置的最大字节数
        private final long maxSize;
        // 设置的最大个数
        private final int maxCount;
        // 缓存的目录
        protected File cacheDirectory;
        // key为缓存的文件，value 为 最后使用时间
        private final Map<File, Long> timestamps = Collections.synchronizedMap(new HashMap<File, Long>());


        /**
         * The counters start at zero and are filled by a background scan, so an admit that runs
         * right after construction may see lower totals than are on disk.
         */
        private DiskCache(File cacheDir, long maxSize, int maxCount) {
            this.cacheDirectory = cacheDir;
            this.maxSize = maxSize;
            this.maxCount = maxCount;
            totalSize = new AtomicLong();
            fileCount = new AtomicInteger();
            //异步采集 缓存文件数据
            scanExisting();
        }
        //扫描已经存在的文件
        private void scanExisting() {
            // Scans on a new thread so construction does not wait on disk I/O; each file's
            // lastModified time becomes its initial use time for eviction.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //获取缓存目录文件
                    File[] files = cacheDirectory.listFiles();
                    if (files != null) {
                        int totalsize = 0;
                        int fileCount = 0;
                        //计算 缓存数据大小
                        for (File file : files) {
                            long s = sizeOf(file);
                            totalsize += s;
                            fileCount += 1;
                            //记录文件的修改时间
                            timestamps.put(file, file.lastModified());
                        }
                        totalSize.set(totalsize);
                        DiskCache.this.fileCount.set(fileCount);
                    }
                }
            }).start();
        }
        //为文件腾出空间存放put进来的文件
        private void admit(File file) {
            // 当文件数量 达到 最大 数量的时候 ，移出 最久未使用的文件
            int realFileCount = fileCount.get();
            // Count limit: evicts the oldest file until one more fits; with maxCount 3 and 3
            // files, one eviction takes the count to 2, and the new file makes it 3 again.
            while (realFileCount + 1 > maxCount) {
                long realTotalSize = evictOldest();
                totalSize.addAndGet(-realTotalSize);
                realFileCount = fileCount.addAndGet(-1);
            }
            //文件数量加1
            fileCount.addAndGet(1);
            // Size limit example: with maxSize 100, a total of 90 and a new file of 30, the oldest
            // files are evicted until total + 30 <= 100 or no tracked file is left.
            long fileSize = sizeOf(file);//文件大小
            long totalSize = this.totalSize.get();//缓存中文件的总大小
            //当前缓存的所有数据的大小 + 当前要存入的文件 大小 > 设置的最大字节数的时候，移出 最久未使用的文件
            while (totalSize + fileSize > maxSize && !timestamps.isEmpty()) {
                // The new file is not in timestamps yet, since removeFile dropped it and it is
                // only added below, so it cannot be chosen for eviction here.
                long realTotalSize = evictOldest();
                //当前缓存的所有数据的大小 扣除 移出的文件大小
                totalSize = this.totalSize.addAndGet(-realTotalSize);
            }
            //当前缓存的所有数据的大小 加 当前要存入的文件 大小
            this.totalSize.addAndGet(fileSize);
            //获取当前系统时间
            Long updateTime = System.currentTimeMillis();
            //标记文件更新时间
            file.setLastModified(updateTime);
            //记录缓存文件
            timestamps.put(file, updateTime);
        }

        //获取文件
        private File touchFile(String key) {
            //根据缓存关键字获取文件
            File f = fileFor(key);
            //获取当前系统时间
            Long updateTime = System.currentTimeMillis();
            //标记文件更新时间
            f.setLastModified(updateTime);
            //记录缓存文件
            timestamps.put(f, updateTime);
            return f;
        }

        //根据key获取缓存文件
        private File fileFor(String key) {
            // The file name is the decimal hashCode of the key; for example, key "a" becomes file
            // "97", and keys with equal hash codes share one file.
            String fileName = key.hashCode() + "";
            return new File(cacheDirectory, fileName);
        }

        //删除缓存文件
        private boolean removeFile(String key) {
            File file = fileFor(key);
            // The size is read before the delete, because length returns 0 once the file is gone.
            long fileSize = sizeOf(file);
            timestamps.remove(file);
            if (file.delete()) {
                totalSize.addAndGet(-fileSize);
                fileCount.addAndGet(-1);
                return true;
            }
            return false;
        }

        //清空缓存
        private void clearAll() {
            // Clears the use-time map and the byte total, then deletes every file listed in the
            // directory without checking each result.
            timestamps.clear();
            totalSize.set(0);
            File[] files = cacheDirectory.listFiles();
            if (files != null) {
                //遍历删除缓存文件
                for (File f : files) {
                    f.delete();
                }
            }
        }

        /**
         * Finds the entry with the smallest use time by a linear scan and returns the bytes freed;
         * it returns 0 when nothing is tracked or the delete fails, so callers then subtract
         * nothing.
         */
        private long evictOldest() {
            File latest = null;//记录被删除的文件
            Long oldestDate = null;//记录被删除文件对应的时间戳
            if (timestamps.isEmpty()) {
                return 0;
            }
            //获取缓存文件对应的时间戳
            Set<Map.Entry<File, Long>> entries = timestamps.entrySet();
            // Iterating a view of a Collections.synchronizedMap requires holding the map's lock;
            // otherwise a concurrent put from the scan thread or another caller can break the
            // iteration.
            synchronized (timestamps) {
                for (Map.Entry<File, Long> entry : entries) {
                    if (latest == null) {
                        latest = entry.getKey();
                        oldestDate = entry.getValue();
                    } else {
                        Long lastValueDate = entry.getValue();
                        //判断出 时间戳 最小的 缓存文件
                        if (lastValueDate < oldestDate) {
                            oldestDate = lastValueDate;
                            latest = entry.getKey();
                        }
                    }
                }
            }
            //获取该文件大小
            long fileSize = sizeOf(latest);
            //删除该文件，并且从 缓存记录中去除
            timestamps.remove(latest);
            // The entry is already out of timestamps, so a file that cannot be deleted is no
            // longer tracked and reports 0 bytes freed.
            if (!latest.delete()) {
                return 0;
            }
            return fileSize;
        }
        //获取文件大小
        private long sizeOf(File f) {
            return f.length();
        }

    }

    //获取缓存的 编码 解码器
    private static class CacheCodec {

        /**
         * 判断缓存是否已经过期
         *
         * @param data 数据
         * @return 是否过期
         */
        private static boolean isExpired(byte[] data) {
            // Example: the header "0000000012345-60 " parses to a time of 12345 ms and 60 s; the
            // entry expires once the clock passes 12345 + 60 * 1000.
            String[] arr = parseHeader(data);//解析缓存数据头
            if (arr != null && arr.length == 2) {
                String timeStr = arr[0];
                // Strips the zero padding that buildHeader adds before the string is parsed as a
                // number.
                while (timeStr.length() > 0 && timeStr.startsWith("0")) {
                    timeStr = timeStr.substring(1, timeStr.length());//去掉存入的头文件字母0
                }
                //记录存入的 时间
                long time = Long.valueOf(timeStr);
                //记录过期时间
                long expired = Long.valueOf(arr[1]);
                //判断是否过期
                if (System.currentTimeMillis() > time + expired * 1000) {
                    return true;
                }
            }
            return false;
        }
        // 设置头文件， time, seconds 有效时间
        private static byte[] prependHeader(int seconds, byte[] data) {
            // The layout is the header bytes followed by the payload bytes in one new array.
            String header = buildHeader(seconds);
            //拼接存入的String 头文件
            byte[] hb = header.getBytes();
            //设置新的byte数组长度
            byte[] nb = new byte[hb.length + data.length];
            //重新赋值
            System.arraycopy(hb, 0, nb, 0, hb.length);
            System.arraycopy(data, 0, nb, hb.length, data.length);
            return nb;
        }

        //去除头文件的 缓存数据
        private static byte[] stripHeader(byte[] data) {
            if (hasHeader(data)) {
                // The payload starts after the first space, which ends the header.
                byte[] nb = copyRange(data, indexOf(data, ' ') + 1, data.length);//去除头文件
                return nb;
            }
            return data;
        }


        //判断数据是否包含头文件
        private static boolean hasHeader(byte[] buff) {
            //数据不能太短，而且要包含 “-” 和 “ ”
            if (buff != null && buff.length > 15 && buff[13] == '-' && indexOf(buff, ' ') > 14) {
                return true;
            }
            return false;
        }
        //解析缓存数据，分离头文件和数据
        private static String[] parseHeader(byte[] buff) {
            // hasHeader requires more than 15 bytes, a '-' at index 13 right after the 13 time
            // digits, and the first space after index 14, which leaves room for at least one
            // lifetime digit.
            if (hasHeader(buff)) {
                //ASCII加入的头文件
                byte[] hb = copyRange(buff, 0, 13);//数据存入对应的时间-时长格式例如：1508923313653-200
                //有效时长
                byte[] db = copyRange(buff, 14, indexOf(buff, ' '));
                // arr[0] holds the 13 time characters at indices 0 to 12; arr[1] holds the
                // lifetime from index 14 up to the first space.
                String[] arr = new String[2];
                arr[0] = new String(hb);
                arr[1] = new String(db);
                return arr;//arr{第一个数据为存入时间"1508923313653"，第二个数据为时长"200"}
            }
            return null;
        }
        //查找字符在数组中第一次出现的索引，未找到返回-1
        private static int indexOf(byte[] buff, char ch) {
            // Compares each byte with the char, so only single-byte ASCII characters such as ' '
            // and '-' can match.
            for (int i = 0; i < buff.length; i++) {
                if (buff[i] == ch) {
                    return i;
                }
            }
            return -1;
        }
        //复制指定范围的数据
        private static byte[] copyRange(byte[] source, int from, int to) {
            // Throws when to is before from; if to passes the end of source, only the available
            // bytes are copied and the rest stay zero.
            int rangeSize = to - from;
            if (rangeSize < 0) {
                throw new IllegalArgumentException(from + " > " + to);
            }
            byte[] range = new byte[rangeSize];
            System.arraycopy(source, from, range, 0, Math.min(source.length - from, rangeSize));
            return range;
        }
        //生成头文件，time-seconds(时间-时长)
        private static String buildHeader(int seconds) {
            // Pads to 13 digits (12345 becomes "0000000012345"), so the '-' lands at index 13 for
            // any time below 10^13 ms.
            long time = System.currentTimeMillis();//系统当前时间
            String timeStr = "" + time;
            while (timeStr.length() < 13) {
                timeStr = "0" + timeStr;//不足13位时补0
            }
            // 头文件， time, seconds
            return timeStr + "-" + seconds + " ";
        }



    }


}
