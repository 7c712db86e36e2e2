/*
 * OkHttp Dns that ignores the host name and returns, for every lookup, the list given to its
 * constructor.
 */
package app.task;

import java.util.List;

public final class StaticListResolver implements okhttp3.Dns {
        public final List items;

        public StaticListResolver(List items) {
            this.items = items;
        }

        @Override
        public final List lookup(String name) {
            return this.items;
        }
    }
