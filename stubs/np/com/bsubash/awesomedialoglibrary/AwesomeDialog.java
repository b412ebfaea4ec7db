/*
 * Stand-in for the awesome dialog library (not served): a small dialog with a title, a message,
 * a progress state and up to two buttons. Only the members the app calls are here, under the
 * names the app calls them.
 */
package np.com.bsubash.awesomedialoglibrary;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class AwesomeDialog extends Dialog {
    /** A button's action. */
    public interface ButtonAction {
        void onClick(AwesomeDialog dialog);
    }

    public static final int TYPE_PROGRESS = 0;
    public static final int TYPE_ERROR = 1;
    public static final int TYPE_SUCCESS = 2;

    private final TextView titleView;
    private final TextView messageView;
    private final ProgressBar progress;
    private final Button positive;
    private final Button negative;

    public AwesomeDialog(Context context) {
        super(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(40, 40, 40, 40);
        titleView = new TextView(context);
        titleView.setTextSize(18);
        messageView = new TextView(context);
        progress = new ProgressBar(context);
        progress.setVisibility(View.GONE);
        LinearLayout buttons = new LinearLayout(context);
        positive = new Button(context);
        positive.setText("确定");
        positive.setVisibility(View.GONE);
        negative = new Button(context);
        negative.setText("取消");
        negative.setVisibility(View.GONE);
        buttons.addView(negative);
        buttons.addView(positive);
        root.addView(titleView);
        root.addView(progress);
        root.addView(messageView);
        root.addView(buttons);
        setContentView(root);
    }

    /** Sets the title. */
    public AwesomeDialog setTitleText(CharSequence title) {
        titleView.setText(title);
        return this;
    }

    /** Sets the message. */
    public AwesomeDialog setMessage(CharSequence message) {
        messageView.setText(message);
        return this;
    }

    /** Sets the type: TYPE_PROGRESS, TYPE_ERROR or TYPE_SUCCESS. Progress hides the buttons. */
    public AwesomeDialog setType(int type) {
        progress.setVisibility(type == TYPE_PROGRESS ? View.VISIBLE : View.GONE);
        titleView.setTextColor(type == TYPE_ERROR ? 0xFFC62828 : type == TYPE_SUCCESS ? 0xFF2E7D32 : 0xFF212121);
        setCancelable(type != TYPE_PROGRESS);
        if (type != TYPE_PROGRESS && positive.getVisibility() != View.VISIBLE) {
            setPositiveButton(null);
        }
        return this;
    }

    /** Shows the positive button; its action, or dismiss when null. */
    public AwesomeDialog setPositiveButton(final ButtonAction action) {
        return show(positive, action);
    }

    /** Shows the negative button; its action, or dismiss when null. */
    public AwesomeDialog setNegativeButton(final ButtonAction action) {
        return show(negative, action);
    }

    private AwesomeDialog show(Button button, final ButtonAction action) {
        button.setVisibility(View.VISIBLE);
        button.setOnClickListener(v -> {
            if (action != null) action.onClick(this);
            else dismiss();
        });
        return this;
    }
}
