/*
 * Shows a transparent, textless button that, when tapped, opens a popup menu anchored to itself
 * listing the strings most recently passed to setOptions. The chosen entry is sent to JavaScript
 * as an onSelect event carrying its index and text. The options list is shared between the setter
 * and the click handler, so each menu reflects the latest options, and with no options a tap does
 * nothing.
 */
package com.dalredor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.ArrayList;
import java.util.List;

public class PickerNativeView extends Button {

    private String title = "";
    /**
     * Replaced as a whole by setOptions, and read both when building the menu and when mapping a
     * tapped item back to its index.
     */
    private List<String> options = new ArrayList<>();
    private ThemedReactContext reactContext;

    public PickerNativeView(ThemedReactContext context) {
        super(context);
        this.reactContext = context;
      
        // Every tap goes through showMenu, which returns early on an empty list before any menu is
        // built.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu();
            }
        });

        // 设置按钮背景为透明，文字颜色为透明，这样用户看不到按钮，只能点击
        setBackgroundColor(android.graphics.Color.TRANSPARENT);
        setTextColor(android.graphics.Color.TRANSPARENT);
        setText("");
        setElevation(0);
        setStateListAnimator(null);
    }

    public void setOptions(ReadableArray optionsArray) {
        // Clearing first makes each call replace the previous list rather than append to it.
        options.clear();
        for (int i = 0; i < optionsArray.size(); i++) {
            options.add(optionsArray.getString(i));
        }
    }

    private void showMenu() {
        if (options.isEmpty()) {
            return;
        }

        showPopupMenu();
    }

    private void showPopupMenu() {
        // Anchoring the popup to this view places it at the invisible button's position.
        PopupMenu popup = new PopupMenu(getContext(), this);
        
        // 添加选项
        for (int i = 0; i < options.size(); i++) {
            popup.getMenu().add(options.get(i));
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Menu items carry only their text, so the index is recovered by searching
                // options; with repeated texts such as A, B, A, tapping the third item reports
                // index 0, because indexOf returns the first match.
                int position = options.indexOf(item.getTitle().toString());
                if (position >= 0) {
                    WritableMap event = Arguments.createMap();
                    event.putInt("index", position);
                    event.putString("title", item.getTitle().toString());
                    
                    // Sent on this view's React tag, so only this instance's onSelect prop
                    // receives the index and title.
                    reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                        getId(),
                        "onSelect",
                        event
                    );
                }
                // Returning true marks the click as handled.
                return true;
            }
        });

        popup.show();
    }

    private void showAlertDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle(title);
        
        String[] optionsArray = options.toArray(new String[0]);
        builder.setItems(optionsArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String selectedOption = optionsArray[which];
                
                WritableMap event = Arguments.createMap();
                event.putInt("index", which);
                event.putString("title", selectedOption);
                
                reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                    getId(),
                    "onSelect",
                    event
                );
            }
        });
        
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        
        builder.show();
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
