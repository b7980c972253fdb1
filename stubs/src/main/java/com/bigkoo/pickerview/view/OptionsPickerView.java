/* Stand-in for Android-PickerView's OptionsPickerView (not served by any registry): a list dialog of the options;
   with two levels a second dialog lists the sub options of the first choice. */
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

public class OptionsPickerView<T> {
    private final Context context;
    private final OnOptionsSelectListener listener;
    private List<T> options1;
    private List<List<T>> options2;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setPicker(List<T> options1) {
        setPicker(options1, null);
    }

    public void setPicker(List<T> options1, List<List<T>> options2) {
        this.options1 = options1;
        this.options2 = options2;
    }

    /**
     * The library shows a wheel picker and reports all chosen indices at once from its confirm
     * button. This stub instead shows a plain list dialog for each level and reports on a tap,
     * with options3 always 0 and the dialog's ListView as the view.
     */
    public void show() {
        show(null, options1, -1);
    }

    // first < 0: 第一级; 否则显示第 first 项的第二级
    private void show(String title, List<T> items, final int first) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setItems(texts(items), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        AlertDialog ad = (AlertDialog) d;
                        if (first >= 0) {
                            listener.onOptionsSelect(first, which, 0, ad.getListView());
                        } else if (options2 == null) {
                            listener.onOptionsSelect(which, 0, 0, ad.getListView());
                        } else {
                            show(text(options1.get(which)), options2.get(which), which);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    private static String[] texts(List<?> items) {
        String[] out = new String[items == null ? 0 : items.size()];
        for (int i = 0; i < out.length; i++) {
            out[i] = text(items.get(i));
        }
        return out;
    }

    private static String text(Object o) {
        return o instanceof IPickerViewData ? ((IPickerViewData) o).getPickerViewText() : String.valueOf(o);
    }
}
