package app.task;

import java.util.List;

/**
 * Returns the same list for every name; the argument is ignored.
 */
public final class StaticListResolver implements r4.m_2 {
        public final List items;

        public StaticListResolver(List items) {
            this.items = items;
        }

        @Override
        public final List a(String name) {
            return this.items;
        }
    }
