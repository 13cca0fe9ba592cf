/*
 * A thread-safe priority queue of request messages, with an initial capacity of 16 and ordered by
 * message priority.
 */
package com.lanrato.riversdk.core.net;

import java.util.Comparator;
import java.util.concurrent.PriorityBlockingQueue;

/**
 * 请求队列
 *
 */
public class NetRequestMessageQueue extends PriorityBlockingQueue<NetRequestMessage> {

    public NetRequestMessageQueue() {
        super(16, new PriorityComparator());
    }

    // 默认优先级比较器，优先级高的排在前面
    private static class PriorityComparator implements Comparator<NetRequestMessage> {

        @Override
        public int compare(NetRequestMessage o1, NetRequestMessage o2) {
            // Higher priority comes first. Equal priorities compare as 0, so the queue does not
            // keep their arrival order.
            if (o1.getPriority() == o2.getPriority()) {
                return 0;
            } else if (o1.getPriority() > o2.getPriority()) {
                return -1;
            } else {
                return 1;
            }
        }
    }
}
