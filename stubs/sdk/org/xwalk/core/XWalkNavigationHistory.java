/* Stand-in for the Crosswalk web view: the pages a view has loaded. */
package org.xwalk.core;

import java.util.ArrayList;
import java.util.List;

public class XWalkNavigationHistory {
    public enum Direction {
        BACKWARD, FORWARD
    }

    private final XWalkView view;
    final List<String> urls = new ArrayList<>();
    int current = -1;

    XWalkNavigationHistory(XWalkView view) {
        this.view = view;
    }

    public boolean canGoBack() {
        return current > 0;
    }

    public void navigate(Direction direction, int steps) {
        int index = direction == Direction.BACKWARD ? current - steps : current + steps;
        if (index >= 0 && index < urls.size()) {
            current = index;
            view.show(urls.get(index));
        }
    }
}
