/*
 * Keeps one static stack of screen-like views shared by all callers, created on first push. Firing
 * pops the top view, calls its onKeyDown, and tells the listener changeUI(false) once the stack is
 * empty.
 */
package com.garralia.txtw.activity.navigation;

import java.util.Stack;

public class EmulateController {

    public static interface AddEmulateActivityListener {
        public void changeUI(boolean isShow);
    }

    private static Stack<EmulateActivity> mList;

    public static void addEmulateActivity(EmulateActivity obj, AddEmulateActivityListener l) {
        if (mList == null) {
            mList = new Stack<EmulateActivity>();
        }
        mList.push(obj);
    }

    public static boolean fireEmulateActivity(AddEmulateActivityListener l) {
        boolean fired = false;
        if (mList == null || mList.size() == 0) {
            return fired;
        }

        EmulateActivity obj = mList.pop();
        obj.onKeyDown();
        if (mList.size() == 0) {
            // The listener must not be null whenever the last entry is popped.
            l.changeUI(false);
        }
        fired = true;

        return fired;
    }

    public static void removeFireEmulateActivity(AddEmulateActivityListener l) {
        if (mList == null || mList.size() == 0)
            return;
        boolean isFinished = fireEmulateActivity(l);
        // Keeps popping until fireEmulateActivity reports an empty stack.
        while (isFinished) {
            isFinished = fireEmulateActivity(l);
        }
        mList.clear();
    }
}
