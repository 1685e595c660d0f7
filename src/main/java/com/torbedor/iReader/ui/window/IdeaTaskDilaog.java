/*
 * Shows a centered dialog with a message, an obtain action, a close icon and a never-tip checkbox.
 * The constructor only stores the message and listener. Views are looked up and wired in onCreate,
 * so they stay null until the dialog is first shown. Both clickable views go through onClick: the
 * caller's IObtainListener runs and a "draw" click event is logged only for the obtain view, then
 * either view dismisses. The checkbox writes its state to the preference key on every toggle, and
 * dismiss logs a "close" event whenever the box is checked.
 */
package com.torbedor.iReader.ui.window;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.util.ArrayMap;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.syhzx.wyxiaoshuo.R;
import com.torbedor.iReader.DB.SPHelperTemp;
import com.torbedor.iReader.Platform.Collection.behavior.BEvent;

public class IdeaTaskDilaog extends BaseDialog implements View.OnClickListener {

    public String message;

    public TextView messageView;
    public TextView obtainView;
    public ImageView closeView;
    public CheckBox deleteSourceCheckBox;

    public IObtainListener obtainListener;

    /**
     * Each toggle is written immediately, so unchecking before closing sets the stored flag back
     * to false. The key is only written here, never read.
     */
    public CompoundButton.OnCheckedChangeListener neverTipListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
            SPHelperTemp.getInstance().setBoolean("key_idea_task_never_tip", b);
        }
    };

    public IdeaTaskDilaog(Context context, String message, IObtainListener listener) {
        super(context, R.style.Overwrite_ThemeOverlay_AppCompat_Dialog_Alert);
        // Touches outside do not close the dialog. It closes through the two views in onClick, or
        // through any other dismiss or cancel path.
        setCanceledOnTouchOutside(false);
        this.message = message;
        this.obtainListener = listener;
    }

    @Override
    public int getDialogGravity() {
        return Gravity.CENTER;
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // This runs on every dismiss path, including after an obtain click, so obtain with the box
        // checked reports both a "draw" and a "close" event. A dialog never shown has no box.
        if (deleteSourceCheckBox != null && deleteSourceCheckBox.isChecked()) {//神策日志成功回传，加上提交的字段
            ArrayMap<String, String> map = new ArrayMap<String, String>();
            map.put("page_type", "reading");
            map.put("page_name", "书籍阅读页");
            map.put("cli_res_type", "close");
            map.put("block_type", "window");
            map.put("block_name", "想法任务弹窗");
            map.put("block_id", "");
            map.put("block_pos", "");
            BEvent.clickEvent(map,true,null);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the obtain view runs the listener and logs an event; the close icon falls straight
        // through to dismiss. The listener runs before the event is logged and before the dialog
        // is dismissed.
        if (view == obtainView) {
            if (obtainListener != null) {
                obtainListener.onObtain();
            }
            //神策日志成功回传，加上提交的字段
            ArrayMap<String, String> map = new ArrayMap<String, String>();
            map.put("page_type", "reading");
            map.put("page_name", "书籍阅读页");
            map.put("cli_res_type", "draw");
            map.put("block_type", "window");
            map.put("block_name", "想法任务弹窗");
            map.put("block_id", "");
            map.put("block_pos", "");
            BEvent.clickEvent(map,true,null);
        }
        dismiss();
    }

    public interface IObtainListener {
        void onObtain();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_idea_task);
        // These lookups fill the fields that onClick and dismiss compare against. Before onCreate
        // the fields are null, which is why dismiss checks the box for null.
        deleteSourceCheckBox = (CheckBox) findViewById(R.id.delete_source_checkbox);
        messageView = (TextView) findViewById(R.id.idea_task_msg);
        obtainView = (TextView) findViewById(R.id.idea_task_obtain);
        closeView = (ImageView) findViewById(R.id.idea_task_close);
        deleteSourceCheckBox.setOnCheckedChangeListener(neverTipListener);
        messageView.setText(message);
        obtainView.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }
}
