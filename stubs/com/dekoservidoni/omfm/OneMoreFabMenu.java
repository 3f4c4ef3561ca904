// Stand-in for OneMoreFabMenu (not served): a button that opens the options of the menu resource
// named by the layout's content_options attribute; clicking an option hands its id to OptionsClick.
package com.dekoservidoni.omfm;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupMenu;

/**
 * Lists the content_options menu items as plain Buttons that pass their ids to the listener, under
 * a main Button with fixed text that shows or hides them, unlike the library, which draws floating
 * action buttons.
 */
public class OneMoreFabMenu extends LinearLayout {
    public interface OptionsClick {
        void onOptionClick(Integer optionId);
    }

    private OptionsClick optionsClick;
    private final LinearLayout options;

    public OneMoreFabMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        options = new LinearLayout(context);
        options.setOrientation(VERTICAL);
        options.setVisibility(GONE);
        addView(options);

        int attr = context.getResources().getIdentifier("content_options", "attr", context.getPackageName());
        TypedArray values = context.obtainStyledAttributes(attrs, new int[] {attr});
        int menuRes = values.getResourceId(0, 0);
        values.recycle();
        Menu menu = new PopupMenu(context, this).getMenu();
        if (menuRes != 0) {
            new MenuInflater(context).inflate(menuRes, menu);
        }
        for (int i = 0; i < menu.size(); i++) {
            final int id = menu.getItem(i).getItemId();
            Button option = new Button(context);
            option.setId(id);
            option.setText(menu.getItem(i).getTitle());
            option.setOnClickListener(v -> {
                options.setVisibility(GONE);
                if (optionsClick != null) {
                    optionsClick.onOptionClick(id);
                }
            });
            options.addView(option);
        }

        Button main = new Button(context);
        main.setText("Compartir");
        main.setOnClickListener(v -> options.setVisibility(options.getVisibility() == VISIBLE ? GONE : VISIBLE));
        addView(main);
    }

    public OptionsClick getOptionsClick() {
        return optionsClick;
    }

    public void setOptionsClick(OptionsClick optionsClick) {
        this.optionsClick = optionsClick;
    }
}
