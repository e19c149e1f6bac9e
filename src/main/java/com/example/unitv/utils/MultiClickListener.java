/*
 * Click listener that switches on a kind code to run one of twelve actions with two captured
 * objects: closing dialogs, copying a device key to the clipboard, forwarding a clicked item to an
 * adapter's handler, and moving the selection in list adapters. What first and second hold depends
 * entirely on kind, and each branch casts them, so a mismatched pair throws ClassCastException at
 * click time.
 */
package com.example.unitv.utils;

import app.adapters.CategoryViewHolder;
import app.adapters.ContentAdapter;
import app.adapters.TextItemViewHolder;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;
import android.widget.Toast;


import com.example.unitv.activities.MainActivity;
import com.example.unitv.models.Episode;
import com.example.unitv.models.LiveStream;
import com.example.unitv.models.Series;
import com.example.unitv.models.VodStream;

import kotlin.jvm.functions.Function1;

import java.util.List;

import app.listeners.GuideChannelItem;
import app.listeners.GuideChannelAdapter;
import app.listeners.GuideChannelViewHolder;
import app.listeners.HomeContentAdapter;
import app.listeners.HomeMenuItem;
import app.listeners.LiveChannelAdapter;
import app.listeners.MainActivityActionHandler;
import app.listeners.SettingMenuItem;
import app.listeners.StreamCardAdapter;

import app.ui.CategoryAdapter;

public final class MultiClickListener implements View.OnClickListener {
    public final int kind;
    public final Object first;
    public final Object second;

    public MultiClickListener(int i, Object obj, Object obj2) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        Object obj = this.first;
        Object obj2 = this.second;
        switch (this.kind) {
            // Kind 0 dismisses the dialog and then reports false to the callback, as
            // BackKeyListener does for the back key.
            case 0:
                ((Dialog) obj).dismiss();
                ((Function1) obj2).invoke(Boolean.FALSE);
                return;
            case 1:
                VencimentoAlertHelper helper = (VencimentoAlertHelper) obj;
                // Kind 1: first is the helper supplying the context and second is the key text;
                // with no clipboard service the copy is skipped but the confirmation toast still
                // shows.
                Object systemService = helper.context.getSystemService("clipboard");
                ClipboardManager clipboardManager = systemService instanceof ClipboardManager ? (ClipboardManager) systemService : null;
                if (clipboardManager != null) {
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("Chave do dispositivo", (String) obj2));
                }
                Toast.makeText(helper.context, "Chave copiada.", Toast.LENGTH_SHORT).show();
                return;
            case 2:
                ((LiveChannelAdapter) obj).actionHandler.invoke((LiveStream) obj2);
                return;
            case 3:
                int position = ((GuideChannelViewHolder) obj).getBindingAdapterPosition();
                // Kind 3: position -1 means the holder is no longer bound, so the click is ignored
                // instead of indexing the list.
                if (position != -1) {
                    GuideChannelAdapter adapter = (GuideChannelAdapter) obj2;
                    adapter.selectPosition(position);
                    Object selected = ((List) adapter.items).get(position);
                    adapter.clickHandler.invoke((GuideChannelItem) selected);
                }
                return;
            case 4:
                ((MainActivityActionHandler) ((HomeContentAdapter) obj).clickHandler).invoke((HomeMenuItem) obj2);
                return;
            case 5:
                int defaultZero = MainActivity.DEFAULT_ZERO;
                ((Dialog) obj).dismiss();
                ((MainActivity) obj2).finishAffinity();
                return;
            case 6:
                ((Function1) ((StreamCardAdapter) obj).onItemFocused).invoke((VodStream) obj2);
                return;
            case 7:
                ((Function1) ((StreamCardAdapter) obj).onItemFocused).invoke((Series) obj2);
                return;
            case 8:
                ((Function1) ((HomeContentAdapter) obj).clickHandler).invoke(((SettingMenuItem) obj2).getId());
                return;
            case 9:
                int position2 = ((TextItemViewHolder) obj).getBindingAdapterPosition();
                if (position2 != -1) {
                    CategoryAdapter categoryAdapter = (CategoryAdapter) obj2;
                    // Kind 9: the old position is read before it is overwritten so that both the
                    // previously and the newly selected rows get notifyItemChanged and redraw.
                    int previous = categoryAdapter.selectedPosition;
                    categoryAdapter.selectedPosition = position2;
                    categoryAdapter.notifyItemChanged(previous);
                    categoryAdapter.notifyItemChanged(categoryAdapter.selectedPosition);
                    Object selected2 = ((List) categoryAdapter.list).get(position2);
                    ((Function1) categoryAdapter.onItemSelected).invoke(selected2);
                }
                return;
            case 10:
                final Episode episode = (Episode) obj2;
                ((Function1) obj).invoke(episode);
                return;
            default:
                // Default kind: unlike kinds 3 and 9, the position goes to ContentAdapter.selectAt
                // unchecked, so that method receives -1 when the holder is unbound.
                ContentAdapter.selectAt(((CategoryViewHolder) obj2).getBindingAdapterPosition(), (ContentAdapter) obj);
                return;
        }
    }
}
