/*
 * Set-style operations on string arrays: union, intersection, a difference that keeps items found
 * in only one array, and the first shared item. Each method gathers items in a HashSet, HashMap or
 * LinkedList and copies them into a new array. The result has no duplicates. Its order follows
 * hash iteration or insertion, not the input order.
 */
package cn.solnorix.util.dict;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;

public class StringArrayUtils {

    /**
     * Duplicates within or across the two arrays collapse in the set, so {"a","b"} with {"b","c"}
     * gives three items in hash order.
     */
    public static String[] union(String[] arr1, String[] arr2) {
        Set<String> set = new HashSet<String>();
        for (String str : arr1) {
            set.add(str);
        }
        for (String str : arr2) {
            set.add(str);
        }
        String[] result = {};
        return set.toArray(result);
    }

    public static String[] intersect(String[] arr1, String[] arr2) {
        // Each distinct item of arr1 maps to FALSE and turns TRUE once arr2 contains it, so only
        // items found in both arrays are collected.
        Map<String, Boolean> map = new HashMap<String, Boolean>();
        LinkedList<String> list = new LinkedList<String>();
        for (String str : arr1) {
            if (!map.containsKey(str))
                map.put(str, Boolean.FALSE);
        }
        for (String str : arr2) {
            if (map.containsKey(str)) {
                map.put(str, Boolean.TRUE);
            }
        }
        for (Map.Entry<String, Boolean> e : map.entrySet()) {
            if (e.getValue().equals(Boolean.TRUE))
                list.add(e.getKey());
        }
        String[] result = {};
        return list.toArray(result);
    }

    /**
     * The first loop takes the distinct items of arr2, or of arr1 when arr1 is longer, and the
     * second loop walks the other array. Example: arr1={a,b,c} and arr2={b,d} give [b,d]; then a
     * is added, b is removed and kept in history, and c is added, so the result is [d,a,c].
     */
    public static String[] minus(String[] arr1, String[] arr2) {
        LinkedList<String> list = new LinkedList<String>();
        LinkedList<String> history = new LinkedList<String>();
        String[] longerArr = arr1;
        String[] shorterArr = arr2;
        if (arr1.length > arr2.length) {
            longerArr = arr2;
            shorterArr = arr1;
        }
        for (String str : longerArr) {
            if (!list.contains(str))
                list.add(str);
        }
        for (String str : shorterArr) {
            if (list.contains(str)) {
                history.add(str);
                list.remove(str);
            } else {
                // history keeps an item already matched and removed from coming back when the
                // second array repeats it.
                if (!history.contains(str))
                    list.add(str);
            }
        }
        String[] result = {};
        return list.toArray(result);
    }

    /**
     * Builds a set from the longer array (arr2 when the lengths are equal) and scans the other
     * array in order, returning its first item found in the set. It returns null when there is
     * none; {x,y} with {y,z,w} returns y.
     */
    public static String cross(String[] arr1, String[] arr2) {
        Set<String> tagSet = new HashSet<String>();
        if (arr1.length > arr2.length) {
            for (String tag : arr1) {
                tagSet.add(tag);
            }
            for (String tag : arr2) {
                if (tagSet.contains(tag)) {
                    return tag;
                }
            }
        } else {
            for (String tag : arr2) {
                tagSet.add(tag);
            }
            for (String tag : arr1) {
                if (tagSet.contains(tag)) {
                    return tag;
                }
            }
        }
        return null;
    }

    public static void main(String[] args) {
    }
}
