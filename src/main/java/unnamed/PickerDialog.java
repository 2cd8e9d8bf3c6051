/*
 * Bottom-anchored, full-width dialog that lets the user pick one string from a string-array
 * resource. The constructor loads the array, and init builds the dialog, looks up its views, wires
 * the cancel and confirm listeners and feeds the items into the PickerView. The PickerView's
 * select callback stores the current text in selected, and confirm passes that value to the
 * ResultListener before dismissing; cancel only dismisses.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.growingio.android.sdk.agent.VdsAgent;
import com.solnono.android.R;
import com.solnono.android.widget.PickerView;

import java.util.ArrayList;
import java.util.Collections;

public class PickerDialog {
    private Dialog dialog;
    private Context context;
    private ArrayList<String> items;
    private PickerView picker;
    private TextView cancelView, confirmView;
    private ResultListener listener;
    /**
     * Stays null until the PickerView reports a selection, so onResult can receive null.
     */
    private String selected;

    public PickerDialog(Context context,ResultListener listener,int res){
        String [] arr = context.getResources().getStringArray(res);
        ArrayList<String> items = new ArrayList<>();
        Collections.addAll(items,arr);
        init(context, listener,items);
    }

    /**
     * The order is required: bindViews looks up views in the dialog that createDialog built, and
     * the select listener and setupPicker need the picker that bindViews assigns.
     */
    private void init(Context context, ResultListener listener, ArrayList<String> items) {
        this.context = context;
        this.listener = listener;
        this.items = items;
        this.createDialog();
        this.bindViews();
        this.bindSelectListener();
        this.setupPicker();
    }

    private void bindSelectListener() {
        picker.setOnSelectListener(new PickerView.SelectListener() {
            @Override
            public void onSelect(String text) {
                selected = text;
            }
        });
    }

    private void createDialog() {
        if (dialog == null) {
            dialog = new Dialog(context, R.style.DR_AlertDialog);
            // Not cancelable, so a back press or an outside touch does not close it; only the
            // cancel and confirm views dismiss it.
            dialog.setCancelable(false);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.picker);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.c8)));
            // set width max
            Window window = dialog.getWindow();
            WindowManager.LayoutParams lp = window.getAttributes();
            window.setGravity(Gravity.BOTTOM);
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // Width is the display width in pixels, so the sheet spans the screen.
            lp.width = dm.widthPixels;
            window.setAttributes(lp);
        }
    }

    private void bindViews() {
        picker = (PickerView) dialog.findViewById(R.id.picker);
        cancelView = (TextView) dialog.findViewById(R.id.tvCancel);
        confirmView = (TextView) dialog.findViewById(R.id.tvFinish);
        cancelView.setOnClickListener(CancelClickListener.create(this));
        confirmView.setOnClickListener(ConfirmClickListener.create(this));
        setupPicker();
    }

    /**
     * Dismisses after notifying, even when no listener was supplied.
     */
    final void onConfirm(View button){
        if (listener!=null){
            listener.onResult(selected);
        }
        dialog.dismiss();
    }

    final void onCancel(View button){
        dialog.dismiss();
    }

    private void setupPicker() {
        picker.setData(items);
        picker.setIsLoop(false);
        // Scrolling is disabled when there are zero or one items.
        picker.setCanScroll(items.size() > 1);
    }

    public void show() {
        if (dialog instanceof Dialog){
            VdsAgent.showDialog(dialog);
        }else{
            dialog.show();
        }
    }

    public interface ResultListener {
        void onResult(String item);
    }
}
