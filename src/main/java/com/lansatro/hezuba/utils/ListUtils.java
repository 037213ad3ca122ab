/*
 * Splits a list into consecutive chunks of partitionSize. For example, 5 items with size 2 give
 * [a,b], [c,d], [e].
 */
package com.lansatro.hezuba.utils;

import java.util.ArrayList;
import java.util.List;

public class ListUtils {

    public static List partition(List list, int partitionSize) {
        if (list == null || list.size() == 0) {
            // Null or empty input is returned as is, not wrapped.
            return list;
        }
        if (partitionSize <= 0) {
            throw new IllegalArgumentException("Wrong quantity.");
        }
        List wrapList = new ArrayList();
        int count = 0;
        while (count < list.size()) {
            // Each chunk is copied, so later changes to list do not reach it.
            wrapList.add(new ArrayList<>(list.subList(count, (count + partitionSize) > list.size() ? list.size() : count + partitionSize)));
            count += partitionSize;
        }
        return wrapList;
    }
}
