package com.sb.redis;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

import com.github.fppt.jedismock.RedisServer;

import redis.clients.jedis.Jedis;

public class RedisHandlerTest {

	@Test
	public void storesInRedisReadsItBackAndFallsBackToItsLocalMapWhenRedisIsDown() throws Exception {
		RedisServer redis = RedisServer.newRedisServer(6379);
		redis.start();
		RedisHandler handler = RedisHandler.getInstance();
		try {
			handler.setBytes("block-1", new byte[] { 1, 2, 3 });
			Jedis jedis = new Jedis("localhost", 6379);
			byte[] stored = null;
			for (int i = 0; i < 50 && stored == null; i++) {
				stored = jedis.get("block-1".getBytes());
				Thread.sleep(100);
			}
			assertArrayEquals(new byte[] { 1, 2, 3 }, stored);
			jedis.set("written-by-another-relay".getBytes(), new byte[] { 9 });
			jedis.close();
			assertArrayEquals(new byte[] { 9 }, handler.getBytes("written-by-another-relay"));
		} finally {
			redis.stop();
		}
		handler.setBytes("block-2", new byte[] { 4 });
		assertArrayEquals(new byte[] { 4 }, handler.getBytes("block-2"));
	}
}
