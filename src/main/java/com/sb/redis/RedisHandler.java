/*
 * Stores and fetches byte values by string key through a local MaxSizeHashMap backed by a Redis
 * server. The single instance is built lazily with double-checked locking on the volatile field.
 * Its constructor sizes a Jedis pool and takes the host from the RelayClient properties. setBytes
 * puts the value in the local map at once and writes it to Redis on a background executor.
 * getBytes checks the local map first and queries Redis on the calling thread only on a miss.
 */
package com.sb.redis;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.tomp2p.client.MaxSizeHashMap;
import net.tomp2p.client.RelayClient;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;
import redis.clients.jedis.JedisPoolConfig;

public class RedisHandler {
    private static volatile RedisHandler instance;
    private JedisPool pool;
    /**
     * Runs up to 64 threads while the 1024-slot queue has room. Only a full queue adds threads, up
     * to 128, and beyond that submit throws RejectedExecutionException under the default policy.
     */
    private ExecutorService executor = new ThreadPoolExecutor(64, 128, 5000, TimeUnit.MILLISECONDS,new LinkedBlockingQueue<Runnable>(1024))   ;
    private RedisHandler() {
        JedisPoolConfig config = new JedisPoolConfig();
        config.setMaxTotal(64);
        config.setMaxIdle(32);
        config.setMinIdle(5);
        config.setTimeBetweenEvictionRunsMillis(60000);
        config.setTestWhileIdle(true);
        config.setSoftMinEvictableIdleTimeMillis(1800000);
        config.setTestOnBorrow(true);
        config.setTestOnReturn(true);


        Map<String,String> properties = RelayClient.getProperties(null);
        pool = new JedisPool(config, properties.get("redisHost"), 6379, 2000);
    }

    public static RedisHandler getInstance(){
        if( instance == null ) {
            synchronized (RedisHandler.class) {
                if (instance == null) {
                    instance = new RedisHandler();
                }
            }
        }
        return instance;
    }

    public void setBytes(final String key, final byte[] value){
        MaxSizeHashMap.getInstance().put(key, value);
        executor.submit(new Runnable() {
            @Override
            public void run() {
            try {
                Jedis jedis = pool.getResource();
                try {
                    // Key bytes use the platform default charset, and getBytes encodes its key the
                    // same way, so both calls address the same Redis key.
                    jedis.set(key.getBytes(),value);
                } finally {
                    jedis.close();
                }
            }catch ( Exception e ){
                e.printStackTrace();
            }
            }
        });
    }

    public byte[] getBytes(String key){
        byte[] bs;
        try {
             bs = (byte[]) MaxSizeHashMap.getInstance().get(key);

            // A local miss falls back to a blocking Redis read, and any exception, including
            // failure to borrow a connection, makes the method return null.
            if( bs == null ){
                Jedis jedis = pool.getResource();
                try {
                    bs = jedis.get(key.getBytes());
                } finally {
                    jedis.close();
                }
            }
        }catch ( Exception e ){
            e.printStackTrace();
            bs = null;
        }
        return bs;
    }
}
