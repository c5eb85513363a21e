/*
 * Stand-in for razerdp's BasePopupWindow, which no registry here serves. It keeps the one-letter
 * names that TunerActivity calls, and an android.widget.PopupWindow does the work:
 * a() builds the content, b(layoutId) inflates a layout, c(id) finds a view in the content,
 * d(color) sets the background colour and a(anchor) shows the popup at the anchor.
 */
package razerdp.basepopup;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

public abstract class BasePopupWindow {

    private final Context context;
    private final View content;
    private final PopupWindow popupWindow;

    public BasePopupWindow(Context context) {
        this.context = context;
        content = a();
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }

    public abstract View a();

    public View b(int layoutId) {
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    public View c(int id) {
        return content.findViewById(id);
    }

    public void d(int color) {
        popupWindow.setBackgroundDrawable(new ColorDrawable(color));
    }

    public void a(View anchor) {
        popupWindow.showAsDropDown(anchor);
    }
}
