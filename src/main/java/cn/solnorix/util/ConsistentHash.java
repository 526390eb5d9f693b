/*
 * Assigns string keys to nodes by consistent hashing. Each constructor sets the algorithm and the
 * replica count before calling add for each node, so both fields must be set before any add runs.
 * add places several hash points per node in a sorted map. getPrimary hashes a key and takes the
 * first point at or after it, wrapping to the lowest point.
 */
package cn.solnorix.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

public class ConsistentHash<T> {

    private HashAlgorithm hashFunction = HashAlgorithm.KETAMA_HASH;

    /**
     * Points per node. The Ketama branch gets four points from each MD5 digest, so 160 needs 40
     * digests.
     */
    private int numberOfReplicas = 160;

    /**
     * Maps ring position to node. It must stay a TreeMap because getNodeForKey casts it to use
     * ceilingKey.
     */
    private final SortedMap<Long, T> circle = new TreeMap<Long, T>();

    public ConsistentHash(Collection<T> nodes) {
        for (T node : nodes) {
            add(node);
        }
    }

    public ConsistentHash(HashAlgorithm hashFunction, Collection<T> nodes) {
        this.hashFunction = hashFunction;
        for (T node : nodes) {
            add(node);
        }
    }

    public ConsistentHash(HashAlgorithm hashFunction, int numberOfReplicas, Collection<T> nodes) {
        this.hashFunction = hashFunction;
        this.numberOfReplicas = numberOfReplicas;
        for (T node : nodes) {
            add(node);
        }
    }

    public void add(T node) {
        if (hashFunction == HashAlgorithm.KETAMA_HASH) {
            // Each 16-byte digest yields four 32-bit positions, read little-endian from bytes h*4
            // to h*4+3. Integer division drops any remainder, so 162 replicas still give 160
            // points. The int widens with its sign, so positions can be negative, and a position
            // already taken is overwritten by the later node.
            for (int i = 0; i < numberOfReplicas / 4; i++) {
                byte[] digest = HashAlgorithm.computeMd5(node.toString() + i);
                for (int h = 0; h < 4; h++) {
                    int k = ((digest[3 + h * 4] & 0xFF) << 24)
                            | ((digest[2 + h * 4] & 0xFF) << 16)
                            | ((digest[1 + h * 4] & 0xFF) << 8)
                            | (digest[h * 4] & 0xFF);
                    circle.put((long)k, node);
                }

            }

        } else {
            for (int i = 0; i < numberOfReplicas; i++) {
                circle.put(hashFunction.hash(node.toString() + i), node);
            }

        }

    }

    public void remove(T node) {
        // Deletes every ring entry whose value equals the node, through the map's live values
        // view.
        circle.values().removeAll(Collections.singleton(node));
    }

    public T getPrimary(String k) {
        return getNodeForKey(hashFunction.hash(k));
    }

    T getNodeForKey(long hash) {
        if (circle.isEmpty()) {
            return null;
        }
        // Without an exact hit, the next higher position is used, and a hash past the highest
        // position wraps to the lowest. With points -5, 10 and 40, hash 12 maps to 40 and hash 50
        // maps to -5.
        if (!circle.containsKey(hash)) {
            Object ceilValue = ((TreeMap<Long, T>)circle).ceilingKey(Long.valueOf(hash));

            if(ceilValue != null){
	            try {
	                hash = Long.valueOf(ceilValue.toString());
	            } catch (NumberFormatException e) {
	            	e.printStackTrace();
	                hash = 0L;
	            }
            }
            
            if(ceilValue == null || hash == 0L){
                hash = circle.firstKey();
            }
            
        }
        return circle.get(hash);
    }  

    public static void main(String[] args) {
        Collection<String> nodes = new ArrayList<String>();
        nodes.add("192.168.0.1:8080");
        nodes.add("192.168.0.2:8080");
        nodes.add("192.168.0.3:8080");
        nodes.add("192.168.0.4:8080");
        nodes.add("192.168.0.5:8080");
        nodes.add("192.168.0.6:8080");
        nodes.add("192.168.0.7:8080");
        nodes.add("192.168.0.8:8080");
        nodes.add("192.168.0.9:8080");
        nodes.add("192.168.0.10:8080");
        nodes.add("192.168.0.11:8080");

        Map hitMap = new HashMap();
        // With 4096 replicas, each of the 11 nodes gets 1024 digests and so 4096 points. Ten
        // million keys are then counted per node, getPrimary runs twice per key, and only the
        // elapsed time is printed.
        ConsistentHash consistentHash = new ConsistentHash(
                HashAlgorithm.KETAMA_HASH, 4096, nodes);
        long start = System.currentTimeMillis();
        int n = 10000000;
        for (int i = 0; i < n; i++) {
            Integer hit = (Integer) hitMap.get(consistentHash
                    .getPrimary("key_" + i));
            if (hit == null) {
                hit = 0;
            }
            hit = hit + 1;
            hitMap.put(consistentHash.getPrimary("key_" + i), hit);
        }
        System.out.println(System.currentTimeMillis() - start + " ms");
       
    }
}
