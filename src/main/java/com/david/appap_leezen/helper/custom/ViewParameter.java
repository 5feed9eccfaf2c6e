package com.david.appap_leezen.helper.custom;

import android.view.View;

public class ViewParameter {
    // 取得view高
    public int getViewHeight(View view) {
        // The thread is never started, and posting it runs the default Thread.run, which does
        // nothing. The size is read at call time, and a view not laid out yet is measured for it.
        ViewThread thread = new ViewThread(view);
        view.post(thread);
        int height = thread.getHeight();
        // Interrupting an unstarted thread has no effect.
        thread.interrupt();
        return height;
    }
    // 取得view寬
    public int getViewWidth(View view) {
        ViewThread thread = new ViewThread(view);
        view.post(thread);
        int width = thread.getWidth();
        thread.interrupt();
        return width;
    }

    /**
     * 取得最新高，寬
     */
    class ViewThread extends Thread {

        private final View view;

        public ViewThread(View view) {
            this.view = view;
        }

        public int getHeight() {
            if (!view.isLaidOut()) {
                view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                return view.getMeasuredHeight();
            }
            return view.getHeight();
        }

        public int getWidth() {
            if (!view.isLaidOut()) {
                view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                return view.getMeasuredWidth();
            }
            return view.getWidth();
        }
    }
}
