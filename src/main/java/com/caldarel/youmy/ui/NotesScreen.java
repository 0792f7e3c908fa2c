/*
 * Builds the notes tab: a title row with an add button, a search field, and a list rebuilt from DB
 * whenever the search text changes. The query lives on MainActivity as noteQuery. It seeds the
 * field and survives rebuilding the screen; the fill runnable reads it, queries DB, and replaces
 * the list contents. Tapping a card opens the editor sheet for that note, long-pressing opens the
 * delete dialog, and both add buttons open the editor with no note. firstLine supplies a short
 * title for notes saved without one.
 */
package com.caldarel.youmy.ui;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.caldarel.youmy.MainActivity;
import com.caldarel.youmy.db.DB;
import com.caldarel.youmy.db.Models;
import com.caldarel.youmy.util.Ar;
import com.caldarel.youmy.util.Design;
import com.caldarel.youmy.util.Theme;
import com.caldarel.youmy.util.Ui;

import java.util.List;

/** Notes: searchable list, tap to edit, long-press to delete. */
public final class NotesScreen {

    public static ScrollView build(final MainActivity host) {
        final Theme t = Design.theme(host);
        final DB db = DB.get(host);
        LinearLayout c = Design.column(host);
        Design.pad(c, 16, 16, 16, 30);

        LinearLayout top = Design.row(host);
        top.addView(Design.h1(host, "ملاحظاتي"), Design.lpW(1));
        LinearLayout addBtn = new LinearLayout(host);
        addBtn.setGravity(Gravity.CENTER);
        addBtn.setBackground(Design.shape(host, t.accent, 16));
        Design.pad(addBtn, 14, 10, 14, 10);
        addBtn.addView(Design.icon(host, "plus", 16, t.onAccent),
                new LinearLayout.LayoutParams(Design.dp(host, 16), Design.dp(host, 16)));
        addBtn.addView(Design.text(host, " ملاحظة", 12.5f, t.onAccent, true, 0));
        addBtn.setClickable(true);
        addBtn.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
            Dialogs.noteSheet(host, null);
        }});
        Design.pressScale(addBtn);
        top.addView(addBtn);
        c.addView(top);

        c.addView(Design.spacer(host, 14));
        LinearLayout search = new LinearLayout(host);
        search.setGravity(Gravity.CENTER_VERTICAL);
        search.setBackground(Design.glassShape(host, 16));
        Design.pad(search, 12, 2, 12, 2);
        search.addView(Design.icon(host, "search", 17, t.muted),
                new LinearLayout.LayoutParams(Design.dp(host, 17), Design.dp(host, 17)));
        // The field is seeded from the stored query before the watcher is attached below, so
        // filling it in does not trigger an extra refill.
        final EditText sf = Ui.field(host, "دوّر في ملاحظاتك", host.noteQuery);
        sf.setBackground(null);
        search.addView(sf, Design.lpM(host, 0, -2, 8, 0, 0, 0));
        ((LinearLayout.LayoutParams) sf.getLayoutParams()).weight = 1;
        c.addView(search);

        final LinearLayout list = Design.column(host);
        c.addView(list, Design.lpM(host, -1, -2, 0, 14, 0, 0));

        // Each run clears the list and rebuilds every card from a fresh query, so results always
        // reflect the current query and database contents.
        final Runnable fill = new Runnable() { public void run() {
            list.removeAllViews();
            List<Models.Note> notes = db.notes(host.noteQuery);
            if (notes.isEmpty()) {
                LinearLayout empty = Design.glassCard(host);
                // A blank or whitespace-only query with no notes means there are none at all, so
                // the add prompt shows. Otherwise the search simply matched nothing and no action
                // is offered.
                if (host.noteQuery.trim().isEmpty()) {
                    empty.addView(Design.emptyState(host, "note",
                            "مفيش ملاحظات", "اكتب أي حاجة عايز تفتكرها", "أضف ملاحظة",
                            new View.OnClickListener() { public void onClick(View v) {
                        Dialogs.noteSheet(host, null);
                    }}));
                } else {
                    empty.addView(Design.emptyState(host, "search", "مفيش نتائج",
                            "جرّب كلمة تانية", null, null));
                }
                list.addView(empty);
                // Returning here skips the usage hint, so it only appears under an actual list of
                // notes.
                return;
            }
            for (int i = 0; i < notes.size(); i++) {
                final Models.Note note = notes.get(i);
                LinearLayout card = Design.glassCard(host);
                Design.pad(card, 14, 12, 14, 12);
                // Untitled notes fall back to the body's first line, shortened by firstLine.
                String title = note.title.isEmpty() ? firstLine(note.body) : note.title;
                card.addView(Design.text(host, title, 14.5f, t.ink, true, 0));
                if (!note.body.isEmpty()) {
                    TextView body = Design.text(host, note.body, 12.5f, t.muted, false, 0);
                    // Long bodies are cut to three lines with a trailing ellipsis, so cards stay
                    // compact.
                    body.setMaxLines(3);
                    body.setEllipsize(TextUtils.TruncateAt.END);
                    body.setLineSpacing(Design.dp(host, 2), 1f);
                    card.addView(body, Design.lpM(host, -1, -2, 0, 6, 0, 0));
                }
                card.addView(Design.text(host, Ar.dateWithDay(note.updatedAt)
                        + "  ·  " + Ar.time(note.updatedAt), 10.5f, t.muted, false, 0),
                        Design.lpM(host, -2, -2, 0, 8, 0, 0));
                Design.ripple(card, 24, true);
                card.setOnClickListener(new View.OnClickListener() { public void onClick(View v) {
                    Dialogs.noteSheet(host, note);
                }});
                card.setOnLongClickListener(new View.OnLongClickListener() {
                    public boolean onLongClick(View v) {
                        Dialogs.deleteNote(host, note);
                        // Returning true consumes the long press, so the normal tap that opens the
                        // editor does not also fire.
                        return true;
                    }
                });
                // The index is passed so each card's entry animation can be offset by its
                // position.
                Design.staggerIn(card, i);
                list.addView(card, Design.lpM(host, -1, -2, 0, 0, 0, 10));
            }
            // Long-press is the delete affordance — say so plainly.
            list.addView(Design.text(host,
                    "دوس على الملاحظة تعدّلها، ودوس مطوّل تمسحها", 11, t.muted, false, 0),
                    Design.lpM(host, -1, -2, 0, 4, 0, 0));
        }};
        // The first fill runs once here, before the watcher exists, so the list is populated when
        // the screen opens.
        fill.run();

        sf.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c2) {}
            public void onTextChanged(CharSequence s, int a, int b, int c2) {}
            public void afterTextChanged(Editable e) {
                // The query must be stored before calling fill, because fill reads host.noteQuery,
                // not the field.
                host.noteQuery = e.toString();
                fill.run();
            }
        });
        return Ui.scroll(host, c);
    }

    /**
     * Returns the first non-blank line, capped at 40 characters. "  Milk\nEggs" gives "Milk". A
     * 50-character single line gives its first 40 characters followed by "…".
     */
    static String firstLine(String s) {
        String b = s.trim();
        int nl = b.indexOf('\n');
        // After trim the text cannot start with a newline, so nl is either -1 (one line, kept
        // whole) or greater than 0.
        if (nl > 0) b = b.substring(0, nl);
        return b.length() > 40 ? b.substring(0, 40) + "…" : b;
    }
}
