/*
 * Click listener whose kind code picks one of five actions over three captured objects. Kind 0
 * builds a renewal request: it keeps the digits of the WhatsApp phone from the app info, then
 * either opens the renewal link with a VIEW intent when there is no phone, or opens a WhatsApp
 * send link whose prefilled text carries the MAC, device key and link. Kinds 1 to 3 update a
 * ContentAdapter's selected position and notify its listener, and the default kind clears a search
 * field, resets the category filter and closes a dialog.
 */
package com.example.unitv.utils;

import app.adapters.ContentAdapter;
import app.adapters.LiveChannelViewHolder;
import app.adapters.StreamViewHolder;
import app.adapters.VodCategoryViewHolder;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import kotlin.text.StringsKt;


import com.example.unitv.models.AppInfoModel;
import com.example.unitv.models.VodCategory;

import android.app.Dialog;

import app.ui2.KidsSelectionHandler;
import app.ui2.NetflixFragment;

import java.net.URLEncoder;
import java.util.List;

public final class WhatsAppClickListener implements View.OnClickListener {
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public WhatsAppClickListener(Object obj, Object obj2, int i, Object obj3) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View v) {
        Object obj = this.first;
        Object obj2 = this.second;
        Object obj3 = this.third;
        switch (this.kind) {
            case 0:
                // Kind 0: first is the helper providing the context, second the AppInfoModel,
                // which may be null, and third the renewal link string.
                VencimentoAlertHelper helper = (VencimentoAlertHelper) obj;
                AppInfoModel appInfoModel = (AppInfoModel) obj2;
                String phone;
                // A null model and an exception from the getter both leave the phone empty.
                if (appInfoModel != null) {
                    try {
                        phone = appInfoModel.getWhatsapp_phone();
                    } catch (Exception unused) {
                        phone = null;
                    }
                } else {
                    phone = null;
                }
                if (phone == null) {
                    phone = "";
                }
                // Only digits are kept, so "+1 (234) 567-8900" becomes "12345678900", and a phone
                // with no digits counts as having no phone.
                StringBuilder phoneOnly = new StringBuilder();
                int length = phone.length();
                for (int i = 0; i < length; i++) {
                    char chr = phone.charAt(i);
                    if (Character.isDigit(chr)) {
                        phoneOnly.append(chr);
                    }
                }
                String result = phoneOnly.toString();
                // result holds only digits, so blank here means empty.
                boolean noPhone = StringsKt.isBlank(result);
                String link = (String) obj3;
                Context context = helper.context;
                if (noPhone) {
                    // Without a WhatsApp number, open the renewal link directly
                    if (StringsKt.isBlank(link)) {
                        Toast.makeText(context, "Link de renovação não disponível.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent webIntent = new Intent("android.intent.action.VIEW", Uri.parse(link));
                    // FLAG_ACTIVITY_NEW_TASK lets the intent start even when the helper's context
                    // is not an Activity.
                    webIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        context.startActivity(webIntent);
                        return;
                    } catch (ActivityNotFoundException unused2) {
                        Toast.makeText(context, "Não foi possível abrir o link de renovação.", Toast.LENGTH_SHORT).show();
                        return;
                    } catch (Exception unused3) {
                        Toast.makeText(context, "Não foi possível abrir o link de renovação.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                String mac;
                try {
                    // The model's MAC is trimmed and a blank value counts as missing, so
                    // whitespace never reaches the message.
                    String macAddress = appInfoModel != null ? appInfoModel.getMac_address() : null;
                    if (macAddress != null) {
                        mac = StringsKt.trim((CharSequence) macAddress).toString();
                        if (mac == null || StringsKt.isBlank(mac)) {
                            mac = null;
                        }
                    } else {
                        mac = null;
                    }
                } catch (Exception unused4) {
                    mac = null;
                }
                // Falls back to ClosingHelper.getDeviceMac when the model gives no non-blank MAC; a failure there
                // aborts with a toast.
                if (mac == null) {
                    try {
                        mac = ClosingHelper.INSTANCE.getDeviceMac(context);
                    } catch (ActivityNotFoundException unused5) {
                        Toast.makeText(context, "Não foi possível abrir o WhatsApp.", Toast.LENGTH_SHORT).show();
                        return;
                    } catch (Exception unused6) {
                        Toast.makeText(context, "Não foi possível abrir o WhatsApp.", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // A missing, blank or failing device key becomes an empty string, which the
                // message then leaves out.
                String deviceKey = null;
                try {
                    String rawKey = appInfoModel != null ? appInfoModel.getDevice_key() : null;
                    if (rawKey != null) {
                        String trimmed = StringsKt.trim((CharSequence) rawKey).toString();
                        if (trimmed != null && !StringsKt.isBlank(trimmed)) {
                            deviceKey = trimmed;
                        }
                    }
                } catch (Exception unused7) {
                }
                String key = deviceKey != null ? deviceKey : "";
                try {
                    // Each optional part is appended only when non-blank; for example, MAC "AA:BB"
                    // with no key and no link gives the greeting followed by " MAC: AA:BB".
                    StringBuilder message = new StringBuilder("Olá, quero renovar meu acesso.");
                    if (!StringsKt.isBlank(mac)) {
                        message.append(" MAC: ");
                        message.append(mac);
                    }
                    if (!StringsKt.isBlank(key)) {
                        message.append(" | Chave: ");
                        message.append(key);
                    }
                    if (!StringsKt.isBlank(link)) {
                        message.append(" | Link: ");
                        message.append(link);
                    }
                    // The text is URL-encoded as UTF-8 so spaces, the separator bars and accented
                    // letters survive in the query; the phone needs no encoding because it is
                    // digits only.
                    String uri = "https://api.whatsapp.com/send?phone=" + result + "&text=" + URLEncoder.encode(message.toString(), "UTF-8");
                    Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(uri));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    return;
                } catch (ActivityNotFoundException unused8) {
                    Toast.makeText(context, "Não foi possível abrir o WhatsApp.", Toast.LENGTH_SHORT).show();
                    return;
                } catch (Exception unused9) {
                    Toast.makeText(context, "Não foi possível abrir o WhatsApp.", Toast.LENGTH_SHORT).show();
                    return;
                }
            case 1:
                // Kinds 1 and 2 differ only in the holder type: an unbound holder at -1 is
                // ignored, otherwise the position becomes selected, the listener receives that
                // item, and focus moves to the third object, a View.
                int position = ((LiveChannelViewHolder) obj).getBindingAdapterPosition();
                if (position != -1) {
                    ContentAdapter adapter = (ContentAdapter) obj2;
                    adapter.selectedPosition = position;
                    Object selected = adapter.getItems().get(position);
                    ((kotlin.jvm.functions.Function1) adapter.getListener()).invoke(selected);
                    ((View) obj3).requestFocus();
                }
                return;
            case 2:
                int position2 = ((StreamViewHolder) obj).getBindingAdapterPosition();
                if (position2 != -1) {
                    ContentAdapter adapter2 = (ContentAdapter) obj2;
                    adapter2.selectedPosition = position2;
                    Object selected2 = adapter2.getItems().get(position2);
                    ((kotlin.jvm.functions.Function1) adapter2.getListener()).invoke(selected2);
                    ((View) obj3).requestFocus();
                }
                return;
            case 3:
                ContentAdapter contentAdapter = (ContentAdapter) obj;
                // Kind 3: the previous position is kept so that both the old and the new row
                // redraw, and -1 on either side skips that notify. The listener is called only
                // when the new position is bound, and it gets the captured category, not one
                // looked up by position.
                int previous = contentAdapter.selectedPosition;
                contentAdapter.selectedPosition = ((VodCategoryViewHolder) obj2).getBindingAdapterPosition();
                if (previous != -1) {
                    contentAdapter.notifyItemChanged(previous);
                }
                int current = contentAdapter.selectedPosition;
                if (current != -1) {
                    contentAdapter.notifyItemChanged(current);
                    VodCategory category = (VodCategory) obj3;
                    ((KidsSelectionHandler) contentAdapter.getListener()).invoke(category);
                }
                return;
            default:
                ((EditText) obj).setText("");
                ((NetflixFragment) obj2).filterCategories("");
                ((Dialog) obj3).dismiss();
                return;
        }
    }
}
