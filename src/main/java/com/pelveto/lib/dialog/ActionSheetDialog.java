/*
 * A list dialog made through Builder: a title, items, and a 取消 button that only closes it. build
 * wraps an AlertDialog whose item list closes the dialog on a tap and passes the index, with a
 * SheetItem holding that item's name, to the listener.
 */
package com.pelveto.lib.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 底部选项: the title, the items and 取消; a tap on an item closes it.
 */
public class ActionSheetDialog {
    private final AlertDialog mDialog;

    /**
     * Private, so instances come only from Builder.build.
     */
    private ActionSheetDialog(AlertDialog dialog) {
        mDialog = dialog;
    }

    public void show() {
        mDialog.show();
    }

    public interface OnSheetItemsClickListener {
        void onClick(int which, SheetItem item);
    }

    public static class SheetItem {
        public final String name;

        SheetItem(String name) {
            this.name = name;
        }
    }

    public static class Builder {
        private final Context mContext;
        private String mTitle;
        /**
         * Empty by default, so a build without items gives a dialog with only the title and 取消.
         */
        private String[] mItems = {};
        private OnSheetItemsClickListener mListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public Builder addSheetItems(String[] items) {
            mItems = items;
            return this;
        }

        public Builder setOnSheetItemsClickListener(OnSheetItemsClickListener listener) {
            mListener = listener;
            return this;
        }

        public ActionSheetDialog build() {
            return new ActionSheetDialog(new AlertDialog.Builder(mContext)
                    .setTitle(mTitle)
                    .setItems(mItems, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Reads the builder's mItems and mListener at tap time, so the
                            // listener must be set; if the builder is given new items after build,
                            // a tap sees those items.
                            mListener.onClick(which, new SheetItem(mItems[which]));
                        }
                    })
                    .setNegativeButton("取消", null)
                    .create());
        }
    }
}
