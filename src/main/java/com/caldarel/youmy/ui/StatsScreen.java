/*
 * Builds the statistics tab for a window of host.statsDays days (7 or 30) that ends today. Counts
 * and totals come from the database over [since, now]. dayCountsMap supplies per-day numbers for
 * the bar chart and for the count of fully completed challenge days. The period's expenses by
 * category feed a donut chart with a five-row legend. Two buttons render weekly or month-to-date
 * summary images through ShareCards and pass the resulting file to Sharer.shareImage. Changing the
 * range only sets host.statsDays and calls host.refresh(), which rebuilds this screen.
 */
package com.caldarel.youmy.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.caldarel.youmy.MainActivity;
import com.caldarel.youmy.db.DB;
import com.caldarel.youmy.db.Models;
import com.caldarel.youmy.logic.Challenge;
import com.caldarel.youmy.share.ShareCards;
import com.caldarel.youmy.share.Sharer;
import com.caldarel.youmy.util.Ar;
import com.caldarel.youmy.util.Charts;
import com.caldarel.youmy.util.Design;
import com.caldarel.youmy.util.Theme;
import com.caldarel.youmy.util.Ui;

import java.io.File;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

/** تاب الإحصائيات: مخططات + ملخص مشاركة. */
public final class StatsScreen {

    public static ScrollView build(final MainActivity host) {
        Theme theme = Design.theme(host);
        DB db = DB.get(host);
        long ts = System.currentTimeMillis();
        // days must be at least 1. The series and labels arrays are sized by it, and since is
        // derived from it.
        int days = host.statsDays;

        LinearLayout content = Design.column(host);
        Design.pad(content, 16, 16, 16, 30);

        LinearLayout header = Design.row(host);
        header.addView(Design.h1(host, "الإحصائيات"), Design.lpW(1));
        // محدّد الفترة 7 / 30
        LinearLayout range = Design.row(host);
        TextView c7 = Design.chip(host, "7 أيام", days==7);
        TextView c30 = Design.chip(host, "30 يوم", days==30);
        // The chips hold no selection state. The highlighted chip comes from comparing days on the
        // next build after refresh.
        c7.setOnClickListener(new View.OnClickListener(){ public void onClick(View v){ host.statsDays=7; host.refresh(); }});
        c30.setOnClickListener(new View.OnClickListener(){ public void onClick(View v){ host.statsDays=30; host.refresh(); }});
        range.addView(c7, Design.lpM(host, -2,-2, 0,0, 6, 0));
        range.addView(c30);
        header.addView(range);
        content.addView(header);

        long todayStart = Ar.startOfDay(ts);
        // The window covers days calendar days including today. For days=7, since is today's
        // midnight minus 6×86,400,000 ms, so the range runs from six days ago at 00:00 to now.
        long since = todayStart - (days-1)*24L*3600_000L;

        // ملخص الفترة الأرقام الكبيرة
        content.addView(Design.spacer(host, 16));
        LinearLayout sum = Design.glassCard(host);
        int taskDone = db.countTasksDoneBetween(since, ts);
        sum.addView(Design.text(host, "المهام اللي خلصتها", 12.5f, theme.muted, false, 0));
        sum.addView(Design.text(host, String.valueOf(taskDone), 26, theme.ink, true, -0.02f), Design.lpM(host, -2,-2, 0,4,0,0));

        // بلوكات شريط داخل البطاقة
        Map<String, Models.DayCounts> bucket = db.dayCountsMap(ts, days);
        float[] series = new float[days];
        String[] labels = new String[days];
        // With 30 days only every fifth bar is labelled (i = 0, 5, 10 … 25) to avoid crowding,
        // while 7 days labels every bar.
        int step = days<=7 ? 1 : 5;
        for(int i=0;i<days;i++){
            // Index i maps to the day (days-1-i) days before today, so the rightmost bar (i =
            // days-1) is today. For days=7, i=0 is six days ago.
            long ds = Ar.startOfDay(ts) - (days-1-i)*24L*3600_000L;
            Models.DayCounts dc = bucket.get(Ar.dayKey(ds));
            // Days with no entry in bucket are drawn as a zero-height bar instead of being
            // skipped, so bars keep their position.
            series[i] = dc==null?0:dc.tasksDone;
            labels[i] = (i % step==0) ? String.valueOf(Ar.cal(ds).get(Calendar.DAY_OF_MONTH)) : "";
        }
        Charts.Bars bars = new Charts.Bars(host);
        bars.setColors(theme.accent, Theme.alpha(theme.ink, theme.dark?0.10f:0.06f), theme.muted);
        bars.setLayoutParams(new LinearLayout.LayoutParams(-1, Design.dp(host,130)));
        sum.addView(bars, Design.lpM(host, -1, Design.dp(host,130), 0, 14, 0, 0));
        bars.setData(series, labels, true);
        content.addView(sum);

        content.addView(Design.spacer(host, 14));
        // توزيع المصاريف دونات + ليجند
        LinearLayout catCard = Design.glassCard(host);
        catCard.addView(Design.text(host, "المصاريف بالبند", 12.5f, theme.muted, false, 0));
        // spent is used both for the donut centre text and as the percentage denominator. The
        // shares therefore assume category totals add up to the same period total.
        LinkedHashMap<String, Long> catMap = db.categoryTotals(since, ts);
        long spent = db.totalBetween(since, ts);
        if(catMap.isEmpty()){
            catCard.addView(Design.emptyState(host, "wallet", "مفيش مصاريف في الفترة دي", "سجّل مصروف من الرئيسية وهتلاقي التحليل هنا", null, null));
        } else {
            LinearLayout row = Design.row(host);
            Charts.Donut donut = new Charts.Donut(host);
            donut.setColors(theme.ink, theme.muted);
            float[] vals = new float[catMap.size()];
            int[] cols = new int[catMap.size()];
            int ci=0;
            for(long v : catMap.values()) vals[ci++] = v;
            // Colours cycle through the eight PIE entries, so a ninth category reuses the first
            // colour. The legend uses the same index, which keeps its swatches matched to the
            // donut slices.
            for(int i=0;i<cols.length;i++) cols[i] = PIE[i % PIE.length];
            donut.setLayoutParams(new LinearLayout.LayoutParams(Design.dp(host,130), Design.dp(host,130)));
            row.addView(donut, new LinearLayout.LayoutParams(Design.dp(host,130), Design.dp(host,130)));
            donut.setData(vals, cols, Ar.money(spent).replace(" ج.م",""), "إجمالي الفترة", true);
            // ليجند
            LinearLayout legend = Design.column(host);
            int li=0;
            for(Map.Entry<String, Long> e : catMap.entrySet()){
                // The donut still draws every category, but the legend stops at five rows.
                // Categories after the fifth appear only as slices.
                if(li>=5) break; // أول ٥ بنود بس
                LinearLayout r = Design.row(host);
                Design.pad(r, 0,4,0,4);
                View sw = new View(host);
                sw.setBackground(Design.shape(host, PIE[li%PIE.length], 4));
                r.addView(sw, new LinearLayout.LayoutParams(Design.dp(host,8), Design.dp(host,8)));
                r.addView(Design.text(host, " "+e.getKey(), 11.5f, theme.ink, false, 0), Design.lpW(1));
                // Percentages are rounded to the nearest whole number. For example, 250 out of
                // 1000 gives 25%. The spent>0 check avoids dividing by zero, and rounding means
                // the shown rows need not add to 100.
                long pct = spent>0? Math.round(e.getValue()*100.0/spent) : 0;
                r.addView(Design.text(host, pct+"%", 11.5f, theme.muted, true, 0));
                legend.addView(r);
                li++;
            }
            row.addView(legend, Design.lpM(host, 0,-2, 14,0,0,0));
            ((LinearLayout.LayoutParams)legend.getLayoutParams()).weight=1;
            catCard.addView(row, Design.lpM(host, -1,-2, 0,14,0,0));
        }
        content.addView(catCard);

        // ملاحظات وأيام التحدي الكاملة
        content.addView(Design.spacer(host, 14));
        int notes = db.countNotesBetween(since, ts);
        int activeDays = 0;
        // Only days present in bucket can count. A day passes when Challenge.complete accepts its
        // added, done, expense and note counts.
        for(Models.DayCounts dc : bucket.values()) if(Challenge.complete(dc.tasksAdded, dc.tasksDone, dc.expenses, dc.notes)) activeDays++;
        LinearLayout notesRow = Design.row(host);
        notesRow.addView(Widgets2.statTile(host, "note", String.valueOf(notes), "ملاحظات"), withGap(host, 0));
        notesRow.addView(Widgets2.statTile(host, "flame", String.valueOf(activeDays), "أيام تحدي كاملة"), withGap(host, 8));
        content.addView(notesRow);
        content.addView(Design.spacer(host, 8));
        LinearLayout moneyRow = Design.row(host);
        moneyRow.addView(Widgets2.statTile(host, "wallet", Ar.money(spent), "إجمالي المصاريف"), withGap(host, 0));
        moneyRow.addView(Widgets2.statTile(host, "target", String.valueOf(db.countUnlockedBadges()), "شارات"), withGap(host, 8));
        content.addView(moneyRow);

        // ملخص الأسبوع كصورة ومشاركة (أزرار بعرض كامل)
        content.addView(Design.spacer(host, 16));
        content.addView(Design.primaryButton(host, "شارك ملخص الأسبوع صورة", new View.OnClickListener(){ public void onClick(View v){
            // The weekly card always covers the last seven days up to now, whatever range is
            // selected on screen. ws is computed the same way as since with days fixed at 7.
            Models.WeekStats w = DB.get(host).weekStats(System.currentTimeMillis());
            long ws = Ar.startOfDay(System.currentTimeMillis()) - 6*24L*3600_000L;
            String wlabel = "من " + Ar.dateWithDay(ws) + " لـ " + Ar.dateWithDay(System.currentTimeMillis());
            File f = ShareCards.weekly(host, w, wlabel);
            // ShareCards.weekly returning null means no image file was produced. The user gets a
            // retry toast and nothing is shared.
            if(f==null){ Ui.toast(host, "مش قادر أجهز الصورة، جرّب تاني"); return; }
            Sharer.shareImage(host, f, "ملخص أسبوعي من تطبيق يومي");
        }}), Design.lpM(host, -1,-2, 0,0,0,0));
        content.addView(Design.spacer(host, 10));
        content.addView(Design.ghostButton(host, "شارك تقرير الشهر صورة", new View.OnClickListener(){ public void onClick(View v){
            // من أول الشهر الحالي لحد دلوقتي
            Calendar mc = Calendar.getInstance();
            // Clearing the day, hour, minute, second and millisecond fields gives local midnight
            // on the 1st. On the 17th, for example, the report covers the 1st at 00:00 until now.
            mc.set(Calendar.DAY_OF_MONTH, 1); mc.set(Calendar.HOUR_OF_DAY,0); mc.set(Calendar.MINUTE,0); mc.set(Calendar.SECOND,0); mc.set(Calendar.MILLISECOND,0);
            long ms = mc.getTimeInMillis(), me = System.currentTimeMillis();
            Models.WeekStats m = DB.get(host).statsBetween(ms, me);
            String mlabel = "من " + Ar.dateShort(ms) + " لـ " + Ar.dateShort(me);
            File f = ShareCards.monthly(host, m, mlabel);
            if(f==null){ Ui.toast(host, "مش قادر أجهز الصورة، جرّب تاني"); return; }
            Sharer.shareImage(host, f, "تقرير الشهر من تطبيق يومي");
        }}), Design.lpM(host, -1,-2, 0,0,0,0));
        content.addView(Design.text(host, "كل الأرقام دي محسوبة من بياناتك على الجهاز. مفيش أي رقم تقديري.", 11, theme.muted, false, 0), Design.lpM(host,-1,-2,0,12,0,0));

        return Ui.scroll(host, content);
    }

    /**
     * Each tile gets width 0 with weight 1, so the two tiles in a row share its width equally. The
     * gapDp value is applied as the right margin in dp: 0 for the first tile and 8 for the second.
     */
    private static LinearLayout.LayoutParams withGap(Context ctx, float gapDp) {
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, -2, 1f);
        lp.setMargins(0,0, Design.dp(ctx, gapDp), 0); return lp;
    }

    // ألوان الدونات
    private static final int[] PIE = {0xFF0E7C66, 0xFF1D4ED8, 0xFFB45309, 0xFFBE185D, 0xFF6D28D9, 0xFF0891B2, 0xFF16A34A, 0xFF64748B};
}
