/*
 * Keeps one shared cache of DNS responses keyed by host name, reached through the lazily created
 * instance from getInstance. A lookup drops an entry and reports a miss when it has expired or was
 * stored under a network type other than the one current for the given context. The inner map
 * keeps entries in access order and evicts the least recently used once it holds more than
 * sixteen, with each overridden operation serialized on one private lock.
 */
package com.tencent.dns;

import android.content.Context;
import android.util.Log;

import com.example.util.Common;

import java.util.LinkedHashMap;
import java.util.Map;

public class CacheManager {
    private final int MAX_CACHE_SIZE = 16;
    private Cache<String , ResponsePacket> data = new Cache<String , ResponsePacket>(MAX_CACHE_SIZE);
    private static CacheManager manager = null;

    /**
     * Synchronized so that concurrent first calls create just one instance.
     */
    public static synchronized CacheManager getInstance(){
        if(manager == null){
            manager = new CacheManager();
        }
        return manager;
    }

    public ResponsePacket getCacheItemByHost(String host,Context context){
        ResponsePacket rp = this.data.get(host);
        // The network type is read and logged before the null check, so it is fetched on every
        // call, hit or miss.
        int netType = Common.getNetWorkType(context);
        Log.d("dnstest","netType : " + netType);
        if(rp == null) {
            return rp;
        }else{
            Log.d("dnstest","rp is not null");
        }
        if(rp != null && rp.isExpired()){
            this.data.remove(host);
            rp = null;
        }
        // Entries resolved on a different network type are discarded
        if(rp != null && rp.getNetType()!=netType){
        	this.data.remove(host);
        	rp = null;
        }
        return rp;
    }

    /**
     * Removing before putting makes the host the newest entry in the LRU order, and the method
     * returns whatever put reports as the previous value.
     */
    public ResponsePacket addCache(String host,ResponsePacket packet){
        if(this.data.containsKey(host)){
            this.data.remove(host);
        }
        return this.data.put(host, packet);
    }

    private class Cache<K,V> extends LinkedHashMap<K,V>{
		private static final long serialVersionUID = -6940751117906094384L;
		private int capacity = 5;
        private static final float DEFAULT_LOAD_FACTOR = 0.75f;
        private Object lock = new Object();

        public Cache(int capacity){
            // The true flag orders entries by access, so get moves a key to the end and the eldest
            // entry is the least recently used.
            super(capacity, DEFAULT_LOAD_FACTOR,true);
            if(capacity > 0 ){
                this.capacity = capacity;
            }
        }

        public V get(Object key){
            synchronized (this.lock){
                return super.get(key);
            }
        }

        public V put(K key,V value){
            synchronized (this.lock){
                return super.put(key, value);
            }
        }

        public void putAll(Map<? extends K, ? extends V> map){
            synchronized (this.lock){
                super.putAll(map);
            }
        }

        public V remove(Object key){
            synchronized (this.lock){
                return super.remove(key);
            }
        }

        public void clear(){
            synchronized (this.lock){
                super.clear();
            }
        }

        public boolean containsKey(Object key){
            synchronized (this.lock){
                return super.containsKey(key);
            }
        }

        public int size(){
            synchronized (this.lock){
                return super.size();
            }
        }
        @Override
        protected boolean removeEldestEntry(Map.Entry<K,V> eldest) {
            // LinkedHashMap calls this after each insertion; with capacity 16, adding a 17th key
            // makes size 17 and evicts the eldest entry.
            if(size() > capacity ) {
                return true;
            }
            return false;
        }

        public int getCapacity(){
            return this.capacity;
        }

    }
}
