// Stand-in for the Facebook SDK's share Sharer: its Result is what a completed share hands back.
package com.facebook.share;

public interface Sharer {
    final class Result {
        public Result() {
        }
    }
}
