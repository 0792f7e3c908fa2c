/*
 * Lets the user keep several named shopping lists, each holding items with an optional free-text
 * quantity, and send a list as text, copy it, or share it as an image. One field, openListId,
 * decides which screen render builds: zero means the overview of all lists, and any other value is
 * the id of the list being viewed. Every action changes the database or openListId and then calls
 * render again, so the screen is always rebuilt from what DB currently holds rather than patched
 * in place.
 */
package com.caldarel.youmy;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.ColorStateList;
import android.graphics.Paint;
import android.graphics.drawable.RippleDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldarel.youmy.db.DB;
import com.caldarel.youmy.db.Models;
import com.caldarel.youmy.share.ShareCards;
import com.caldarel.youmy.share.Sharer;
import com.caldarel.youmy.ui.Dialogs;
import com.caldarel.youmy.ui.Widgets;
import com.caldarel.youmy.util.A11y;
import com.caldarel.youmy.util.BgDrawable;
import com.caldarel.youmy.util.Design;
import com.caldarel.youmy.util.Theme;
import com.caldarel.youmy.util.Ui;

import java.io.File;
import java.util.List;

/** قوائم المشتريات: متعددة، أصناف بكمية. تُشارَك كنص أو كصورة. */
public class ShopActivity extends Activity {
    /**
     * Container under the top bar; render empties and refills it on every redraw, so it is the
     * only view that changes after onCreate.
     */
    private LinearLayout body;
    /**
     * Zero selects the overview, any other value is the id of the open list; a new activity
     * instance always starts on the overview.
     */
    private long openListId = 0;

    @Override protected void onCreate(Bundle b) {
        super.onCreate(b);
        A11y.applyTextScale(this);
        getWindow().getDecorView().setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        Theme t = Ui.th(this);
        LinearLayout root = Ui.column(this);
        root.setBackground(new BgDrawable(t));
        setContentView(root);
        root.addView(Widgets.topBar(this, "قوائم المشتريات"));
        body = Ui.column(this);
        // Width MATCH_PARENT, height 0 with weight 1, so body takes all the vertical space left
        // under the top bar.
        root.addView(body, new LinearLayout.LayoutParams(-1, 0, 1));
        render();
    }

    private void render() {
        final Theme t = Ui.th(this);
        final DB db = DB.get(this);
        // Clearing first is what lets render be called after every change without stacking
        // duplicate content.
        body.removeAllViews();
        LinearLayout out = Ui.column(this);
        Ui.pad(out, 18, 6, 18, 26);

        if (openListId == 0) {
            // ===== كل القوائم
            LinearLayout head = Ui.row(this);
            head.addView(Ui.tv(this, "قوايمك", 16, t.ink, true), Ui.lpW(this, 1, 0));
            head.addView(Ui.primaryButton(this, "+ قائمة", new View.OnClickListener() {
                public void onClick(View v) { newListDialog(); }}));
            out.addView(head);

            // Lists arrive in whatever order DB returns them; doneCount and total used below come
            // already computed on each list.
            List<Models.ShopList> lists = db.lists();
            out.addView(Ui.space(this, 12));
            if (lists.isEmpty()) {
                LinearLayout ec = Ui.card(this);
                ec.addView(Widgets.emptyState(this, "🛒", "مفيش قوائم لسه",
                        "اعمل قائمة وابعتھا لأهلك على واتساب", "قائمة جديدة",
                        new View.OnClickListener() { public void onClick(View v) { newListDialog(); }}));
                out.addView(ec);
            } else {
                // Each card captures its own list, so tapping it sets openListId to that id and
                // redraws straight into the detail branch.
                for (final Models.ShopList l : lists) {
                    LinearLayout c = Ui.card(this);
                    // Replaces the plain card background with a ripple drawn over the same rounded
                    // shape, giving touch feedback without changing the card's look.
                    c.setBackground(new RippleDrawable(ColorStateList.valueOf(0x14000000),
                            Ui.round(this, t.card, 18), null));
                    LinearLayout r = Ui.row(this);
                    r.addView(Design.iconBadge(this, "cart", Theme.alpha(t.accent, t.dark ? 0.18f : 0.1f), t.accent, 34));
                    LinearLayout txt = Ui.column(this);
                    txt.addView(Ui.tv(this, l.title, 15, t.ink, true));
                    txt.addView(Ui.tv(this, l.doneCount + " من " + l.total + " اتشالوا", 11.5f, t.muted, false),
                            Ui.lpM(this, LinearLayout.LayoutParams.WRAP_CONTENT, -2, 0, 3, 0, 0));
                    r.addView(txt, Ui.lpM(this, 0, -2, 10, 0, 0, 0));
                    ((LinearLayout.LayoutParams) txt.getLayoutParams()).weight = 1;
                    r.addView(Design.icon(this, "chevron", 16, t.muted));
                    c.addView(r);
                    c.setClickable(true);
                    c.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) { openListId = l.id; render(); }});
                    out.addView(c, Ui.lpM(this, -1, -2, 0, 0, 0, 10));
                }
            }
        } else {
            // ===== قائمة مفتوحة
            final Models.ShopList l = db.list(openListId);
            // The id may point to a list that no longer exists; resetting to zero and recursing
            // once shows the overview instead of a broken screen.
            if (l == null) { openListId = 0; render(); return; }
            LinearLayout head = Ui.row(this);
            // Back link inside the page does the same as the system back key in onBackPressed:
            // clear openListId and redraw.
            TextView back = Ui.tv(this, "‹ كل القوايم", 13, t.accent, true);
            back.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) { openListId = 0; render(); }});
            head.addView(Ui.tv(this, l.title, 17, t.ink, true), Ui.lpW(this, 1, 0));
            head.addView(back);
            out.addView(head);

            // إضافة صنف
            final EditText item = Ui.field(this, "اسم الصنف", "");
            final EditText qty = Ui.field(this, "الكمية", "");
            out.addView(Ui.space(this, 12));
            out.addView(item);
            LinearLayout addR = Ui.row(this);
            addR.addView(qty, Ui.lpW(this, 1, 0));
            addR.addView(new View(this), new LinearLayout.LayoutParams(Ui.dp(this, 8), -2));
            addR.addView(Ui.primaryButton(this, "ضيف", new View.OnClickListener() {
                public void onClick(View v) {
                    String name = item.getText().toString().trim();
                    // Only the name is required; an empty quantity is stored as is and later
                    // simply hides the quantity line.
                    if (name.isEmpty()) { Ui.toast(ShopActivity.this, "اكتب اسم الصنف"); return; }
                    DB.get(ShopActivity.this).addItem(openListId, name, qty.getText().toString().trim());
                    item.setText(""); qty.setText("");
                    render();
                }}));
            out.addView(addR, Ui.lpM(this, -1, -2, 0, 8, 0, 0));

            // The same items list feeds the counter, the rows and the share buttons, so text, copy
            // and image all match what is on screen at the time of this render.
            List<Models.ShopItem> items = db.items(openListId);
            out.addView(Ui.space(this, 12));
            LinearLayout listC = Ui.card(this);
            listC.addView(Ui.section(this, "الأصناف (" + items.size() + ")"));
            if (items.isEmpty()) {
                listC.addView(Ui.tv(this, "لسه مفيش أصناف. اكتب صنف فوق واضغط ضيف.", 12.5f, t.muted, false),
                        Ui.lpM(this, -2, -2, 0, 8, 0, 0));
            } else {
                for (final Models.ShopItem it : items) {
                    LinearLayout r = Ui.row(this);
                    Ui.pad(r, 0, 9, 0, 9);
                    TextView tick = Ui.tick(this, it.done, 22);
                    tick.setOnClickListener(new View.OnClickListener() {
                        // Writes the inverse of the done state captured at render time; this stays
                        // correct because the redraw right after builds new rows with the fresh
                        // state.
                        public void onClick(View v) { DB.get(ShopActivity.this).setItemDone(it.id, !it.done); render(); }});
                    r.addView(tick);
                    LinearLayout mid = Ui.column(this);
                    TextView name = Ui.tv(this, it.name, 14, it.done ? t.muted : t.ink, true);
                    // Done items keep their place in the list but are dimmed and struck through
                    // rather than removed.
                    if (it.done) name.setPaintFlags(name.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                    mid.addView(name);
                    if (!it.qty.isEmpty())
                        mid.addView(Ui.tv(this, "الكمية: " + it.qty, 11.5f, t.muted, false),
                                Ui.lpM(this, -2, -2, 0, 2, 0, 0));
                    r.addView(mid, Ui.lpM(this, 0, -2, 10, 0, 0, 0));
                    ((LinearLayout.LayoutParams) mid.getLayoutParams()).weight = 1;
                    // Removes only this item by id with no confirmation, unlike deleting a whole
                    // list below.
                    TextView rm = Ui.tv(this, "✕", 15, t.muted, true);
                    rm.setGravity(Gravity.CENTER); Ui.pad(rm, 8, 4, 8, 4);
                    rm.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) { DB.get(ShopActivity.this).deleteItem(it.id); render(); }});
                    r.addView(rm);
                    listC.addView(r);
                    listC.addView(Ui.divider(this));
                }
            }
            out.addView(listC);

            // مشاركة / حذف
            out.addView(Ui.space(this, 14));
            LinearLayout acts = Ui.row(this);
            acts.addView(Ui.primaryButton(this, "ابعت القائمة", new View.OnClickListener() {
                public void onClick(View v) { Sharer.shareText(ShopActivity.this, listAsText(l, items)); }}),
                    Ui.lpW(this, 1, 0));
            acts.addView(new View(this), new LinearLayout.LayoutParams(Ui.dp(this, 8), -2));
            acts.addView(Ui.secondaryButton(this, "انسخ", new View.OnClickListener() {
                public void onClick(View v) { Sharer.copy(ShopActivity.this, listAsText(l, items)); }}),
                    Ui.lpW(this, 1, 0));
            out.addView(acts);
            out.addView(Ui.space(this, 8));
            out.addView(Ui.secondaryButton(this, "ابعت القائمة صورة", new View.OnClickListener() {
                public void onClick(View v) {
                    // A null file means the image could not be produced, so the user gets a retry
                    // message instead of an empty share.
                    File f = ShareCards.shoppingList(ShopActivity.this, l.title, items);
                    if (f == null) { Ui.toast(ShopActivity.this, "مش قادر أجهز الصورة، جرّب تاني"); }
                    else Sharer.shareImage(ShopActivity.this, f, "قائمة مشتريات من تطبيق يومي");
                }}), Ui.lpM(this, -1, -2, 0, 8, 0, 0));

            TextView note = Ui.tv(this,
                "المشاركة هنا بتبعت نص أو صورة. التعديل المشترك المباشر محتاج سيرفر، وده مش موجود في النسخة دي.",
                11.5f, t.muted, false);
            note.setGravity(Gravity.CENTER);
            out.addView(note, Ui.lpM(this, -1, -2, 0, 12, 0, 0));

            out.addView(Ui.link(this, "امسح القائمة", new View.OnClickListener() {
                public void onClick(View v) {
                    // The Runnable runs only when the user confirms; after deleting it returns to
                    // the overview, since openListId would otherwise name a list that is gone.
                    Dialogs.confirm(ShopActivity.this, "تمسح القائمة؟", "«" + l.title + "» وكل أصنافها هتتشال.", "امسح", new Runnable() {
                        public void run() { DB.get(ShopActivity.this).deleteList(l.id); openListId = 0; render(); }});
                }}), Ui.lpM(this, -1, -2, 0, 8, 0, 0));
        }

        body.addView(Ui.scroll(this, out), new LinearLayout.LayoutParams(-1, -1));
    }

    /**
     * Builds a plain-text version for messaging apps: a cart line with the title, one line per
     * item marked ✓ if done or • if not, an em dash and the quantity when one exists, then a blank
     * line and a footer. Example: title Home with done Milk qty 2 and open Bread with no qty gives
     * "🛒 Home", "✓ Milk — 2", "• Bread", a blank line, then the footer.
     */
    private String listAsText(Models.ShopList l, List<Models.ShopItem> items) {
        StringBuilder sb = new StringBuilder("🛒 ").append(l.title).append("\n");
        for (Models.ShopItem it : items) {
            sb.append(it.done ? "✓ " : "• ").append(it.name);
            if (!it.qty.isEmpty()) sb.append(" — ").append(it.qty);
            sb.append("\n");
        }
        sb.append("\nمن تطبيق يومي");
        return sb.toString();
    }

    private void newListDialog() {
        Ui.th(this);
        LinearLayout box = Ui.column(this);
        Ui.pad(box, 20, 4, 20, 26);
        box.addView(Ui.title(this, "قائمة جديدة"));
        final EditText title = Ui.field(this, "اسم القائمة (مثال: مشتريات البيت)", "");
        box.addView(title, Ui.lpM(this, -1, -2, 0, 12, 0, 0));
        // The sheet is created before the button is added so the click handler can capture dlg and
        // dismiss it; the box is still filled afterwards and everything appears on show.
        final Dialog dlg = Ui.sheet(this, box);
        box.addView(Ui.primaryButton(this, "اعمل القائمة", new View.OnClickListener() {
            public void onClick(View v) {
                String s = title.getText().toString().trim();
                if (s.isEmpty()) { Ui.toast(ShopActivity.this, "اكتب اسم القائمة"); return; }
                // addList returns the new id, so assigning it here makes render open the fresh
                // list directly instead of returning to the overview.
                openListId = DB.get(ShopActivity.this).addList(s);
                dlg.dismiss(); render();
            }}), Ui.lpM(this, -1, -2, 0, 16, 0, 0));
        dlg.show();
    }

    @Override public void onBackPressed() {
        // Inside a list, back returns to the overview; only from the overview does it leave the
        // activity.
        if (openListId != 0) { openListId = 0; render(); } else super.onBackPressed();
    }
}
