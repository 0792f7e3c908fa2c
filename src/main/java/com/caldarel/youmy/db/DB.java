/*
 * Keeps all of the app's stored data in one SQLite database (tasks, goals, habits, debts, budgets,
 * expenses, notes, shopping lists and badges) and turns rows into model objects, string arrays or
 * counts for callers. One shared instance comes from get(); every method opens the readable or
 * writable database itself and closes its cursor before returning. Some methods build on others:
 * setTaskDone feeds nextOccurrence, which calls addTask; the streak, badge and stats methods all
 * rest on dayCountsMap and the count helpers. Schema creation and upgrade share idempotent
 * create/alter helpers, so both paths end with the same tables.
 */
package com.caldarel.youmy.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.caldarel.youmy.db.Models.Expense;
import com.caldarel.youmy.db.Models.Note;
import com.caldarel.youmy.db.Models.ShopItem;
import com.caldarel.youmy.db.Models.ShopList;
import com.caldarel.youmy.db.Models.Task;
import com.caldarel.youmy.logic.Badges;
import com.caldarel.youmy.logic.Challenge;
import com.caldarel.youmy.util.Ar;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * كل قاعدة البيانات في ملف واحد سهل التتبع:
 *  - tasks        : المهام والأهداف وتواريخها
 *  - expenses     : كل مصروف (بالقرش)
 *  - notes        : الملاحظات
 *  - shop_lists + shop_items : قوائم التسوق
 */
public class DB extends SQLiteOpenHelper {

    /**
     * The single helper shared by the whole process, created lazily by get().
     */
    private static DB inst;

    /**
     * Synchronized so two threads calling at once cannot build two helpers over the same database
     * file.
     */
    public static synchronized DB get(Context c) {
        // The application context is stored instead of the caller's, so the helper never holds a
        // reference to a short-lived Activity.
        if (inst == null) inst = new DB(c.getApplicationContext());
        return inst;
    }

    /**
     * Schema version 6. Raising it makes SQLiteOpenHelper call onUpgrade on existing installs the
     * next time the database is opened.
     */
    private DB(Context c) { super(c, "youmy.db", null, 6); }

    @Override public void onCreate(SQLiteDatabase d) {
        // Every timestamp column in these tables holds epoch milliseconds, and 0 means "not set"
        // (no due date, not done, no reminder). The queries below depend on that.
        d.execSQL("CREATE TABLE tasks (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "title TEXT NOT NULL," +
                "note TEXT," +
                "due_at INTEGER NOT NULL DEFAULT 0," +
                "priority INTEGER NOT NULL DEFAULT 0," +
                "is_goal INTEGER NOT NULL DEFAULT 0," +
                "done INTEGER NOT NULL DEFAULT 0," +
                "done_at INTEGER NOT NULL DEFAULT 0," +
                "created_at INTEGER NOT NULL," +
                "remind_at INTEGER NOT NULL DEFAULT 0)");

        d.execSQL("CREATE TABLE expenses (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "amount_cents INTEGER NOT NULL," +
                "category TEXT NOT NULL," +
                "note TEXT," +
                "spent_at INTEGER NOT NULL," +
                "created_at INTEGER NOT NULL)");

        d.execSQL("CREATE TABLE notes (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "title TEXT," +
                "body TEXT NOT NULL," +
                "created_at INTEGER NOT NULL," +
                "updated_at INTEGER NOT NULL)");

        d.execSQL("CREATE TABLE shop_lists (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "title TEXT NOT NULL," +
                "created_at INTEGER NOT NULL)");

        d.execSQL("CREATE TABLE shop_items (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "list_id INTEGER NOT NULL," +
                "name TEXT NOT NULL," +
                "qty TEXT," +
                "done INTEGER NOT NULL DEFAULT 0," +
                "created_at INTEGER NOT NULL)");

        // Badge ids are the primary key, so one row per badge. unlockBadge relies on this to
        // ignore repeats.
        d.execSQL("CREATE TABLE badges (" +
                "id TEXT PRIMARY KEY, " +
                "unlocked_at INTEGER NOT NULL)");

        // These helpers are the same ones onUpgrade calls. A fresh install and an upgraded one
        // therefore end with the same tables and columns.
        createHabits(d);
        // التثبيت الجديد لا يمر بـ onUpgrade، فتُنشأ بقية الجداول والأعمدة هنا
        createBudgets(d);
        createDebts(d);
        // Must run after the tasks and expenses tables exist, because it alters both of them.
        addRepeatColumns(d);
        createGoals(d);

        // The three indexes back the range and filter queries on due_at, spent_at and list_id used
        // throughout this class.
        d.execSQL("CREATE INDEX idx_tasks_due ON tasks(due_at)");
        d.execSQL("CREATE INDEX idx_expenses_spent ON expenses(spent_at)");
        d.execSQL("CREATE INDEX idx_items_list ON shop_items(list_id)");
    }

    /**
     * Ignores the old and new version numbers and reruns every step. This works only because each
     * step uses IF NOT EXISTS or checks for the column first; a new step that is not repeatable
     * would fail on later upgrades.
     */
    @Override public void onUpgrade(SQLiteDatabase d, int o, int n) {
        // كل خطوة آمنة للتكرار (IF NOT EXISTS أو فحص الأعمدة)،
        // لذلك تُنفَّذ كلها في كل ترقية.
        createHabits(d);
        createBudgets(d);
        createDebts(d);
        addRepeatColumns(d);
        createGoals(d);
    }

    // ===== الأهداف (تراكمية) =====
    private void createGoals(SQLiteDatabase d) {
        // Progress counts up toward target. bumpGoal caps it, and archived rows are left out of
        // goals().
        d.execSQL("CREATE TABLE IF NOT EXISTS goals (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "title TEXT NOT NULL," +
                "target INTEGER NOT NULL DEFAULT 1," +
                "progress INTEGER NOT NULL DEFAULT 0," +
                "created_at INTEGER NOT NULL," +
                "archived INTEGER NOT NULL DEFAULT 0)");
    }

    public long addGoal(String title, int target) {
        ContentValues cv = new ContentValues();
        cv.put("title", title);
        // Clamps the target to at least 1, so a target of 0 or a negative target is stored as 1
        // and progress/target never divides by zero.
        cv.put("target", Math.max(1, target));
        cv.put("created_at", System.currentTimeMillis());
        return getWritableDatabase().insert("goals", null, cv);
    }

    /** يمحو الهدف نهائيًا. */
    public void deleteGoal(long id) {
        getWritableDatabase().delete("goals", "id=?", new String[]{String.valueOf(id)});
    }

    /** يزيد تقدّم الهدف بواحد ويرجع القيمة الجديدة (لا يتجاوز الهدف). */
    public int bumpGoal(long id) {
        // Read-then-write: the current progress is read first, then the new value is written in a
        // separate update.
        SQLiteDatabase d = getWritableDatabase();
        int p = 0, t = 1;
        Cursor c = d.rawQuery("SELECT progress, target FROM goals WHERE id=?",
                new String[]{String.valueOf(id)});
        // If the id matches no row, p stays 0 and t stays 1. The method then returns 1 even though
        // the update changes nothing.
        if (c.moveToFirst()) { p = c.getInt(0); t = Math.max(1, c.getInt(1)); }
        c.close();
        // Caps progress at the target. With progress 4 and target 5 this gives 5; a further bump
        // keeps 5.
        int np = Math.min(t, p + 1);
        ContentValues cv = new ContentValues();
        cv.put("progress", np);
        // Writes only the new progress; target and archived are left as they are.
        d.update("goals", cv, "id=?", new String[]{String.valueOf(id)});
        return np;
    }

    /** يصفّر تقدّم الهدف (يبدأ من جديد). */
    public void resetGoal(long id) {
        ContentValues cv = new ContentValues();
        cv.put("progress", 0);
        getWritableDatabase().update("goals", cv, "id=?", new String[]{String.valueOf(id)});
    }

    /** الأهداف غير المؤرشفة. كل صف: [id, title, target, progress]. */
    public List<String[]> goals() {
        List<String[]> out = new ArrayList<>();
        // Newest goals come first. Each row is returned as strings, so callers must parse id,
        // target and progress back into numbers.
        Cursor c = getReadableDatabase().rawQuery(
                "SELECT id, title, target, progress FROM goals WHERE archived=0 " +
                        "ORDER BY created_at DESC", null);
        while (c.moveToNext())
            out.add(new String[]{String.valueOf(c.getLong(0)), c.getString(1),
                    String.valueOf(c.getInt(2)), String.valueOf(c.getInt(3))});
        c.close();
        return out;
    }


    // ===== Tasks =====
    /**
     * يضيف عمود التكرار إذا لم يكن موجودًا.
     * قواعد التكرار: فارغ | "daily" يومي | "weekly" أسبوعي | "monthly" شهري.
     */
    private void addRepeatColumns(SQLiteDatabase d) {
        addColumnIfMissing(d, "tasks", "repeat_rule", "TEXT NOT NULL DEFAULT ''");
        addColumnIfMissing(d, "expenses", "repeat_rule", "TEXT NOT NULL DEFAULT ''");
    }

    /** يضيف عمودًا إن غاب — بأمان مهما تكرّر تشغيله. */
    private void addColumnIfMissing(SQLiteDatabase d, String table, String col, String def) {
        try {
            Cursor c = d.rawQuery("PRAGMA table_info(" + table + ")", null);
            boolean exists = false;
            while (c.moveToNext()) if (col.equals(c.getString(1))) exists = true;
            c.close();
            // The column name and definition are concatenated into the SQL, so they must come from
            // code, never from user input. Any exception is swallowed and the table stays
            // unchanged.
            if (!exists)
                d.execSQL("ALTER TABLE " + table + " ADD COLUMN " + col + " " + def);
        } catch (Exception ignored) {
        }
    }

    /**
     * إن كانت المهمة متكررة ومُعلَّمة منجزة، يولّد المهمة التالية تلقائيًا.
     * يُستدعى بعد تعليم المهمة منجزة. يرجع معرّف المهمة الجديدة أو 0.
     */
    public long nextOccurrence(long taskId) {
        Cursor c = getReadableDatabase().rawQuery(
                "SELECT title, note, due_at, priority, is_goal, remind_at, repeat_rule " +
                        "FROM tasks WHERE id=?", new String[]{String.valueOf(taskId)});
        if (!c.moveToFirst()) {
            c.close();
            return 0;
        }
        // A NULL rule is treated the same as an empty one: the task does not repeat and no new
        // task is made.
        String rule = c.getString(6) == null ? "" : c.getString(6);
        if (rule.isEmpty()) {
            c.close();
            return 0;
        }
        long due = c.getLong(2);
        int field, len;
        // Each rule steps the local calendar: a day, seven days or a calendar month, so a
        // daylight-saving change or a short month can't land on the wrong date (31 January gives
        // 28 February). Any other rule text returns 0.
        if ("daily".equals(rule)) { field = java.util.Calendar.DAY_OF_YEAR; len = 1; }
        else if ("weekly".equals(rule)) { field = java.util.Calendar.DAY_OF_YEAR; len = 7; }
        else if ("monthly".equals(rule)) { field = java.util.Calendar.MONTH; len = 1; }
        else {
            c.close();
            return 0;
        }
        Task t = new Task();
        t.title = c.getString(0);
        t.note = c.getString(1);
        // A task with no due date (0) repeats from the current time. For example, a daily task due
        // on 3 May at 00:00 gets a next due time of 4 May at 00:00.
        long base = due > 0 ? due : System.currentTimeMillis();
        java.util.Calendar next = Ar.cal(base);
        next.add(field, len);
        t.dueAt = next.getTimeInMillis();          // الموعد التالي
        t.priority = c.getInt(3);
        t.isGoal = c.getInt(4) == 1;
        t.remindAt = 0;                // المهمة الجديدة بلا تذكير
        t.createdAt = System.currentTimeMillis();
        c.close();
        // The new task is inserted as not done and with no reminder. The original row keeps its
        // own done state.
        long newId = addTask(t);
        // انقل قاعدة التكرار للمهمة الجديدة لتبقى متكررة
        ContentValues cv = new ContentValues();
        // addTask has just stored an empty rule because t.repeatRule was never set. This update
        // copies the rule onto the new row so the chain keeps repeating when that task is
        // completed too.
        cv.put("repeat_rule", rule);
        getWritableDatabase().update("tasks", cv, "id=?", new String[]{String.valueOf(newId)});
        return newId;
    }

    // ===== العادات اليومية =====
    private void createHabits(SQLiteDatabase d) {
        // A habit is only a title. Each day it is ticked is a separate row in habit_days.
        d.execSQL("CREATE TABLE IF NOT EXISTS habits (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "title TEXT NOT NULL," +
                "created_at INTEGER NOT NULL," +
                "archived INTEGER NOT NULL DEFAULT 0)");
        // The composite key allows at most one row per habit per day string. toggleHabitDay treats
        // that row's presence as "done that day".
        d.execSQL("CREATE TABLE IF NOT EXISTS habit_days (" +
                "habit_id INTEGER NOT NULL," +
                "day TEXT NOT NULL," +
                "PRIMARY KEY (habit_id, day))");
    }
    // ===== الديون =====
    private void createDebts(SQLiteDatabase db) {
        // Amounts are whole cents, and settled_at 0 means the debt is still open. direction is
        // free text supplied by callers.
        db.execSQL("CREATE TABLE IF NOT EXISTS debts (" +
                "id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "direction TEXT NOT NULL," + "person TEXT NOT NULL," +
                "amount_cents INTEGER NOT NULL," + "due_at INTEGER NOT NULL DEFAULT 0," +
                "note TEXT," + "created_at INTEGER NOT NULL," +
                "settled_at INTEGER NOT NULL DEFAULT 0)");
    }

    public long addDebt(String direction, String person, long cents, long dueAt, String note) {
        android.content.ContentValues cv = new android.content.ContentValues();
        cv.put("direction", direction);
        cv.put("person", person);
        cv.put("amount_cents", cents);
        cv.put("due_at", dueAt);
        cv.put("note", note);
        cv.put("created_at", System.currentTimeMillis());
        return getWritableDatabase().insert("debts", null, cv);
    }

    public void settleDebt(long id) {
        // Settling only stamps the current time, so debts() can sort settled rows after open ones.
        // The row is kept.
        android.content.ContentValues cv = new android.content.ContentValues();
        cv.put("settled_at", System.currentTimeMillis());
        getWritableDatabase().update("debts", cv, "id=?", new String[]{String.valueOf(id)});
    }

    public void deleteDebt(long id) {
        getWritableDatabase().delete("debts", "id=?", new String[]{String.valueOf(id)});
    }

    /**
     * الديون: المفتوح قبل المسوّى، ثم قريب الموعد. كل صف:
     * [id, direction, person, amount_cents, due_at, note, settled_at]
     */
    public List<String[]> debts() {
        List<String[]> out = new ArrayList<>();
        // (settled_at>0) is 0 for open debts and 1 for settled ones, so open debts come first.
        // Within each group, earlier due_at comes first, which puts debts with no due date (0) at
        // the top.
        Cursor c = getReadableDatabase().rawQuery(
                "SELECT id, direction, person, amount_cents, due_at, note, settled_at FROM debts " +
                        "ORDER BY (settled_at>0) ASC, due_at ASC, created_at DESC", null);
        while (c.moveToNext())
            out.add(new String[]{String.valueOf(c.getLong(0)), c.getString(1), c.getString(2),
                    String.valueOf(c.getLong(3)), String.valueOf(c.getLong(4)),
                    c.getString(5) == null ? "" : c.getString(5), String.valueOf(c.getLong(6))});
        c.close();
        return out;
    }

    // ===== الميزانيات حسب التصنيف =====
    private void createBudgets(SQLiteDatabase d) {
        // Category is the primary key, so each category has at most one budget.
        d.execSQL("CREATE TABLE IF NOT EXISTS budgets (" +
                "category TEXT PRIMARY KEY," +
                "amount_cents INTEGER NOT NULL)");
    }

    public void setBudget(String category, long cents) {
        SQLiteDatabase db = getWritableDatabase();
        // A zero or negative amount removes the category's budget instead of storing it.
        if (cents <= 0) {
            db.delete("budgets", "category=?", new String[]{category});
        } else {
            ContentValues cv = new ContentValues();
            cv.put("category", category);
            cv.put("amount_cents", cents);
            // CONFLICT_REPLACE overwrites an existing row with the same category, so setting a
            // budget twice keeps only the latest amount.
            db.insertWithOnConflict("budgets", null, cv, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    /**
     * Iteration order is whatever order SQLite returns, because the query has no ORDER BY.
     */
    public java.util.LinkedHashMap<String, Long> budgets() {
        java.util.LinkedHashMap<String, Long> out = new java.util.LinkedHashMap<>();
        Cursor c = getReadableDatabase().rawQuery("SELECT category, amount_cents FROM budgets", null);
        while (c.moveToNext()) out.put(c.getString(0), c.getLong(1));
        c.close();
        return out;
    }

    /** مجموع ما صُرف في تصنيف ضمن نطاق زمني. */
    public long spentInCategory(String category, long fromMs, long toMs) {
        // COALESCE turns the NULL sum of an empty match into 0. BETWEEN includes both fromMs and
        // toMs.
        Cursor c = getReadableDatabase().rawQuery(
                "SELECT COALESCE(SUM(amount_cents),0) FROM expenses " +
                        "WHERE category=? AND spent_at BETWEEN ? AND ?",
                new String[]{category, String.valueOf(fromMs), String.valueOf(toMs)});
        long s = c.moveToFirst() ? c.getLong(0) : 0;
        c.close();
        return s;
    }

    /** عادة جديدة. */
    public long addHabit(String title) {
        ContentValues cv = new ContentValues();
        cv.put("title", title);
        cv.put("created_at", System.currentTimeMillis());
        return getWritableDatabase().insert("habits", null, cv);
    }

    public void deleteHabit(long id) {
        SQLiteDatabase d = getWritableDatabase();
        // The days are removed before the habit itself, because no foreign key cascade exists to
        // clean them up.
        d.delete("habit_days", "habit_id=?", new String[]{String.valueOf(id)});
        d.delete("habits", "id=?", new String[]{String.valueOf(id)});
    }

    /** يبدّل حالة التمام لليوم المعطى؛ يُرجع الحالة الجديدة. */
    public boolean toggleHabitDay(long habitId, String day) {
        SQLiteDatabase d = getWritableDatabase();
        // The day string must match exactly what was stored earlier. No date parsing happens here.
        Cursor c = d.rawQuery("SELECT 1 FROM habit_days WHERE habit_id=? AND day=?",
                new String[]{String.valueOf(habitId), day});
        // Exists means the day is currently ticked, so the toggle removes the row and reports
        // false.
        boolean exists = c.moveToFirst();
        c.close();
        if (exists) {
            d.delete("habit_days", "habit_id=? AND day=?",
                    new String[]{String.valueOf(habitId), day});
            return false;
        } else {
            ContentValues cv = new ContentValues();
            cv.put("habit_id", habitId);
            cv.put("day", day);
            // Inserts the missing pair and reports true. The primary key blocks a second row for
            // the same day.
            d.insert("habit_days", null, cv);
            return true;
        }
    }

    /** كل العادات [id, title]. */
    public List<String[]> habits() {
        List<String[]> out = new ArrayList<>();
        // Oldest habit first, so the list keeps the order habits were added. Archived habits are
        // skipped.
        Cursor c = getReadableDatabase().rawQuery(
                "SELECT id, title FROM habits WHERE archived=0 ORDER BY created_at ASC", null);
        while (c.moveToNext())
            out.add(new String[]{String.valueOf(c.getLong(0)), c.getString(1)});
        c.close();
        return out;
    }

    /** أيام تمام عادة معيّنة. */
    public java.util.Set<String> habitDays(long habitId) {
        java.util.Set<String> out = new java.util.HashSet<>();
        Cursor c = getReadableDatabase().rawQuery(
                "SELECT day FROM habit_days WHERE habit_id=?", new String[]{String.valueOf(habitId)});
        while (c.moveToNext()) out.add(c.getString(0));
        c.close();
        return out;
    }

    /**
     * Every column is taken from the caller's Task, including done, done_at and created_at.
     * Callers must set createdAt themselves.
     */
    public long addTask(Task t) {
        ContentValues v = new ContentValues();
        v.put("title", t.title);
        v.put("note", t.note);
        v.put("due_at", t.dueAt);
        v.put("priority", t.priority);
        v.put("is_goal", t.isGoal ? 1 : 0);
        v.put("done", t.done ? 1 : 0);
        v.put("done_at", t.doneAt);
        v.put("created_at", t.createdAt);
        v.put("remind_at", t.remindAt);
        // A null repeat rule is stored as an empty string to satisfy the NOT NULL column.
        v.put("repeat_rule", t.repeatRule == null ? "" : t.repeatRule);
        return getWritableDatabase().insert("tasks", null, v);
    }

    /**
     * Leaves done, done_at and created_at untouched. Completion changes go through setTaskDone
     * instead.
     */
    public void updateTask(Task t) {
        ContentValues v = new ContentValues();
        v.put("title", t.title); v.put("note", t.note); v.put("due_at", t.dueAt);
        v.put("priority", t.priority); v.put("is_goal", t.isGoal ? 1 : 0);
        v.put("remind_at", t.remindAt); v.put("repeat_rule", t.repeatRule == null ? "" : t.repeatRule);
        getWritableDatabase().update("tasks", v, "id=?", new String[]{String.valueOf(t.id)});
    }

    public void deleteTask(long id) {
        getWritableDatabase().delete("tasks", "id=?", new String[]{String.valueOf(id)});
    }

    /**
     * Order matters: the task is marked done first, then nextOccurrence reads it to create the
     * next copy. A task already in the asked state is left alone, so marking a done task done
     * again makes no second copy; reopening a repeating task removes the open copy its
     * completion made, the first row after it with its title and rule, created since it was done.
     */
    public void setTaskDone(long id, boolean done) {
        Task was = task(id);
        if (was == null || was.done == done) return;
        if (!done && !was.repeatRule.isEmpty()) {
            getWritableDatabase().execSQL("DELETE FROM tasks WHERE done=0 AND id=(SELECT MIN(id) FROM tasks " +
                    "WHERE id>? AND title=? AND repeat_rule=? AND created_at>=?)",
                    new Object[]{id, was.title, was.repeatRule, was.doneAt});
        }
        ContentValues v = new ContentValues();
        v.put("done", done ? 1 : 0);
        // Marking a task not done clears done_at back to 0. A reminder cleared earlier is not
        // brought back.
        v.put("done_at", done ? System.currentTimeMillis() : 0);
        // إن أُنجزت المهمة ألغِ تذكيرها
        if (done) v.put("remind_at", 0);
        getWritableDatabase().update("tasks", v, "id=?", new String[]{String.valueOf(id)});
        // لو متكررة وأُنجزت، جهّز المرة القادمة تلقائيًا
        if (done) nextOccurrence(id);
    }

    /** مهمة بعينها بكل تفاصيلها (أو null). */
    public Task task(long id) {
        // A null column list returns every column, which readTask looks up by name.
        Cursor c = getReadableDatabase().query("tasks", null, "id=?",
                new String[]{String.valueOf(id)}, null, null, null);
        Task t = c.moveToFirst() ? readTask(c) : null;
        c.close();
        return t;
    }

    /**
     * المهام:
     *  - filter = "today"   → مهام اليوم
     *  - filter = "overdue" → متأخرة
     *  - filter = "all"     → كل غير المنجزة مرتبة
     *  - filter = "done"    → المنجزة
     */
    public List<Task> tasks(String filter, long nowMs) {
        // s and e bound today's window. Only the "today" and "overdue" filters use them.
        long s = Ar.startOfDay(nowMs);
        long e = Ar.endOfDay(nowMs);
        String where;
        String[] args = null;
        // "today" also includes open tasks with no due date (due_at=0). "overdue" needs a real due
        // date before s. Any unknown filter behaves like "all".
        if ("today".equals(filter)) {
            where = "done=0 AND (due_at=0 OR due_at BETWEEN ? AND ?)";
            args = new String[]{String.valueOf(s), String.valueOf(e)};
        } else if ("overdue".equals(filter)) {
            where = "done=0 AND due_at>0 AND due_at<?";
            args = new String[]{String.valueOf(s)};
        } else if ("done".equals(filter)) {
            where = "done=1";
        } else {
            where = "done=0";
        }
        // المنجزة تُرتب بأحدث إنجاز؛ غير المنجزة تُرتب بمواعيدها
        String order = "done".equals(filter)
                ? "done_at DESC"
                : "done ASC, (due_at=0), due_at ASC, priority DESC, id DESC";
        // In the default order, (due_at=0) is 0 for dated tasks and 1 for undated ones, so undated
        // tasks sort after all dated ones. Ties go to higher priority, then the newer id.
        Cursor c = getReadableDatabase().query("tasks", null,
                where, args, null, null, order);
        List<Task> out = new ArrayList<>();
        while (c.moveToNext()) out.add(readTask(c));
        c.close();
        return out;
    }

    /**
     * مهام غير منجزة وموعدها داخل نطاق زمني محدد.
     */
    public List<Task> openTasksDueOn(long fromMs, long toMs) {
        // Tasks with no due date only match if fromMs is 0, because their due_at is 0.
        Cursor c = getReadableDatabase().query("tasks", null,
                "done=0 AND due_at BETWEEN ? AND ?",
                new String[]{String.valueOf(fromMs), String.valueOf(toMs)},
                null, null, "due_at ASC, priority DESC, id DESC");
        List<Task> out = new ArrayList<>();
        while (c.moveToNext()) out.add(readTask(c));
        c.close();
        return out;
    }

    /**
     * قائمة الرئيسية: المهام غير المنجزة المتأخرة ومهام اليوم وبلا موعد،
     * بدون أي مهمة موعدها بعد اليوم؛ ذات الموعد أولًا بحسب موعدها،
     * ثم التي بلا موعد.
     */
    public List<Task> openTasksForHome(long nowMs, int limit) {
        // The cut-off is the end of today from Ar.endOfDay. Anything due later is excluded, while
        // overdue and undated open tasks are kept.
        long end = Ar.endOfDay(nowMs);
        // The limit is passed as the SQL LIMIT, so at most limit rows come back after ordering:
        // dated tasks by due time first, then undated ones.
        Cursor c = getReadableDatabase().query("tasks", null,
                "done=0 AND (due_at=0 OR due_at<=?)",
                new String[]{String.valueOf(end)},
                null, null,
                "(due_at=0), due_at ASC, priority DESC, id DESC",
                String.valueOf(limit));
        List<Task> out = new ArrayList<>();
        while (c.moveToNext()) out.add(readTask(c));
        c.close();
        return out;
    }

    /**
     * These counters read the tasks table directly with scalar, which returns 0 if there is no
     * result row.
     */
    public int countOpenTasks() { return scalar("SELECT COUNT(*) FROM tasks WHERE done=0"); }
    public int countTasksDoneTotal() { return scalar("SELECT COUNT(*) FROM tasks WHERE done=1"); }
    public int countGoalsDone() { return scalar("SELECT COUNT(*) FROM tasks WHERE done=1 AND is_goal=1"); }
    /**
     * Both bounds are inclusive, because BETWEEN is.
     */
    public int countTasksDoneBetween(long s, long e) {
        return scalarArgs("SELECT COUNT(*) FROM tasks WHERE done=1 AND done_at BETWEEN ? AND ?",
                new String[]{String.valueOf(s), String.valueOf(e)});
    }

    /** المهام غير المنجزة التي فيها تذكير مستقبلي. */
    public List<Task> tasksWithReminders() {
        // Only reminders later than the current time are returned, earliest first. Completed tasks
        // are skipped even if they still have a reminder set.
        Cursor c = getReadableDatabase().query("tasks", null,
                "done=0 AND remind_at>?",
                new String[]{String.valueOf(System.currentTimeMillis())},
                null, null, "remind_at ASC");
        List<Task> out = new ArrayList<>();
        while (c.moveToNext()) out.add(readTask(c));
        c.close();
        return out;
    }

    /**
     * Same query as tasksWithReminders, but the SQL LIMIT keeps only the first limit rows.
     */
    public List<Task> nextReminders(int limit) {
        Cursor c = getReadableDatabase().query("tasks", null,
                "done=0 AND remind_at>?",
                new String[]{String.valueOf(System.currentTimeMillis())},
                null, null, "remind_at ASC", String.valueOf(limit));
        List<Task> out = new ArrayList<>();
        while (c.moveToNext()) out.add(readTask(c));
        c.close();
        return out;
    }

    /**
     * Looks columns up by name, so it needs a cursor that selected those columns. Callers here
     * pass all columns. NULL title and note become empty strings.
     */
    private Task readTask(Cursor c) {
        Task t = new Task();
        t.id = c.getLong(c.getColumnIndexOrThrow("id"));
        t.title = safe(c.getString(c.getColumnIndexOrThrow("title")));
        t.note = safe(c.getString(c.getColumnIndexOrThrow("note")));
        t.dueAt = c.getLong(c.getColumnIndexOrThrow("due_at"));
        t.priority = c.getInt(c.getColumnIndexOrThrow("priority"));
        t.isGoal = c.getInt(c.getColumnIndexOrThrow("is_goal")) == 1;
        t.done = c.getInt(c.getColumnIndexOrThrow("done")) == 1;
        t.doneAt = c.getLong(c.getColumnIndexOrThrow("done_at"));
        t.createdAt = c.getLong(c.getColumnIndexOrThrow("created_at"));
        t.remindAt = c.getLong(c.getColumnIndexOrThrow("remind_at"));
        t.repeatRule = safe(c.getString(c.getColumnIndexOrThrow("repeat_rule")));
        return t;
    }

    // ===== Expenses =====
    public long addExpense(Expense e) {
        // Amounts are stored as whole cents, not as fractions.
        ContentValues v = new ContentValues();
        v.put("amount_cents", e.amountCents);
        v.put("category", e.category);
        v.put("note", e.note);
        v.put("spent_at", e.spentAt);
        v.put("created_at", e.createdAt);
        return getWritableDatabase().insert("expenses", null, v);
    }

    /** يحدّث مصروفًا موجودًا بحسب معرّفه. */
    public void updateExpense(Expense e) {
        // created_at is left untouched; only the user-editable fields change.
        ContentValues v = new ContentValues();
        v.put("amount_cents", e.amountCents);
        v.put("category", e.category);
        v.put("note", e.note);
        v.put("spent_at", e.spentAt);
        getWritableDatabase().update("expenses", v, "id=?", new String[]{String.valueOf(e.id)});
    }

    /** يحذف مصروفًا بحسب معرّفه. */
    public void deleteExpense(long id) {
        getWritableDatabase().delete("expenses", "id=?", new String[]{String.valueOf(id)});
    }

    public List<Expense> expensesBetween(long fromMs, long toMs) {
        // Newest spending first. Expenses with the same spent_at are ordered by the later insert
        // first.
        Cursor c = getReadableDatabase().query("expenses", null,
                "spent_at BETWEEN ? AND ?",
                new String[]{String.valueOf(fromMs), String.valueOf(toMs)},
                null, null, "spent_at DESC, id DESC");
        List<Expense> out = new ArrayList<>();
        while (c.moveToNext()) {
            Expense e = new Expense();
            e.id = c.getLong(c.getColumnIndexOrThrow("id"));
            e.amountCents = c.getLong(c.getColumnIndexOrThrow("amount_cents"));
            e.category = safe(c.getString(c.getColumnIndexOrThrow("category")));
            e.note = safe(c.getString(c.getColumnIndexOrThrow("note")));
            e.spentAt = c.getLong(c.getColumnIndexOrThrow("spent_at"));
            e.createdAt = c.getLong(c.getColumnIndexOrThrow("created_at"));
            out.add(e);
        }
        c.close();
        return out;
    }

    public long totalBetween(long fromMs, long toMs) {
        // COALESCE returns 0 instead of NULL when no expense falls in the range.
        return scalarLong("SELECT COALESCE(SUM(amount_cents),0) FROM expenses WHERE spent_at BETWEEN ? AND ?",
                new String[]{String.valueOf(fromMs), String.valueOf(toMs)});
    }

    public LinkedHashMap<String, Long> categoryTotals(long fromMs, long toMs) {
        LinkedHashMap<String, Long> out = new LinkedHashMap<>();
        // Sorted by total, largest first. statsBetween and weekStats rely on this to take the
        // first entry as the top category.
        Cursor c = getReadableDatabase().rawQuery(
                "SELECT category, SUM(amount_cents) AS s FROM expenses WHERE spent_at BETWEEN ? AND ? " +
                        "GROUP BY category ORDER BY s DESC",
                new String[]{String.valueOf(fromMs), String.valueOf(toMs)});
        while (c.moveToNext()) out.put(safe(c.getString(0)), c.getLong(1));
        c.close();
        return out;
    }

    public int countExpensesBetween(long fromMs, long toMs) {
        return scalarArgs("SELECT COUNT(*) FROM expenses WHERE spent_at BETWEEN ? AND ?",
                new String[]{String.valueOf(fromMs), String.valueOf(toMs)});
    }

    /**
     * Counts calendar days, in the device's local time, that have at least one expense, no matter
     * how many expenses fall on each day.
     */
    public int distinctExpenseDays() {
        // spent_at is divided by 1000 because SQLite's unixepoch modifier expects seconds while
        // the column holds milliseconds.
        Cursor c = getReadableDatabase().rawQuery(
                "SELECT COUNT(DISTINCT date(spent_at/1000,'unixepoch','localtime')) FROM expenses", null);
        int v = c.moveToFirst() ? c.getInt(0) : 0;
        c.close();
        return v;
    }

    // ===== Notes =====
    public long addNote(Note n) {
        // The caller's created and updated times are stored as given.
        ContentValues v = new ContentValues();
        v.put("title", n.title);
        v.put("body", n.body);
        v.put("created_at", n.createdAt);
        v.put("updated_at", n.updatedAt);
        return getWritableDatabase().insert("notes", null, v);
    }

    /** يحدّث عنوان وجسم ملاحظة موجودة بحسب معرّفها. */
    public void updateNote(Note n) {
        ContentValues v = new ContentValues();
        v.put("title", n.title);
        v.put("body", n.body);
        // Always stamps the current time and ignores n.updatedAt, so an edited note moves to the
        // top of notes().
        v.put("updated_at", System.currentTimeMillis());
        getWritableDatabase().update("notes", v, "id=?", new String[]{String.valueOf(n.id)});
    }

    /** يحذف ملاحظة بحسب معرّفها. */
    public void deleteNote(long id) {
        getWritableDatabase().delete("notes", "id=?", new String[]{String.valueOf(id)});
    }

    /** ملاحظة بعينها بكل تفاصيلها (أو null). */
    public Note note(long id) {
        Cursor c = getReadableDatabase().query("notes", null, "id=?",
                new String[]{String.valueOf(id)}, null, null, null);
        Note n = c.moveToFirst() ? readNote(c) : null;
        c.close();
        return n;
    }

    public List<Note> notes(String search) {
        List<Note> out = new ArrayList<>();

        Cursor c;
        // A null, empty or whitespace-only search returns every note, most recently updated first.
        if (search == null || search.trim().isEmpty()) {
            c = getReadableDatabase().query("notes", null, null, null, null, null, "updated_at DESC");
        } else {
            // The trimmed text is wrapped in % so it matches anywhere in the title or body. A % or
            // _ typed by the user also acts as a LIKE wildcard.
            String q = "%" + search.trim() + "%";
            c = getReadableDatabase().query("notes", null,
                    "(title LIKE ? OR body LIKE ?)", new String[]{q, q},
                    null, null, "updated_at DESC");
        }
        while (c.moveToNext()) out.add(readNote(c));
        c.close();
        return out;
    }

    public int countNotes() { return scalar("SELECT COUNT(*) FROM notes"); }
    public int countNotesBetween(long s, long e) {
        return scalarArgs("SELECT COUNT(*) FROM notes WHERE created_at BETWEEN ? AND ?",
                new String[]{String.valueOf(s), String.valueOf(e)});
    }

    /**
     * Reads columns by name. A NULL title becomes an empty string.
     */
    private Note readNote(Cursor c) {
        Note n = new Note();
        n.id = c.getLong(c.getColumnIndexOrThrow("id"));
        n.title = safe(c.getString(c.getColumnIndexOrThrow("title")));
        n.body = safe(c.getString(c.getColumnIndexOrThrow("body")));
        n.createdAt = c.getLong(c.getColumnIndexOrThrow("created_at"));
        n.updatedAt = c.getLong(c.getColumnIndexOrThrow("updated_at"));
        return n;
    }

    // ===== Shopping =====
    public long addList(String title) {
        // The creation time is taken here, not from the caller.
        ContentValues v = new ContentValues();
        v.put("title", title);
        v.put("created_at", System.currentTimeMillis());
        return getWritableDatabase().insert("shop_lists", null, v);
    }

    /** يغيّر اسم قائمة تسوق بحسب معرّفها. */
    public void renameList(long id, String title) {
        ContentValues v = new ContentValues();
        v.put("title", title);
        getWritableDatabase().update("shop_lists", v, "id=?", new String[]{String.valueOf(id)});
    }

    /** يحذف قائمة تسوق وكل بنودها. */
    public void deleteList(long id) {
        SQLiteDatabase d = getWritableDatabase();
        // Items are deleted before their list, because no cascade removes them automatically.
        d.delete("shop_items", "list_id=?", new String[]{String.valueOf(id)});
        d.delete("shop_lists", "id=?", new String[]{String.valueOf(id)});
    }

    public List<ShopList> lists() {
        List<ShopList> out = new ArrayList<>();
        // Two correlated subqueries count each list's items in total and those ticked done. A list
        // with no items gets 0 for both.
        Cursor c = getReadableDatabase().rawQuery(
                "SELECT l.id, l.title, l.created_at, " +
                        "(SELECT COUNT(*) FROM shop_items i WHERE i.list_id=l.id) AS total, " +
                        "(SELECT COUNT(*) FROM shop_items i WHERE i.list_id=l.id AND i.done=1) AS done " +
                        "FROM shop_lists l ORDER BY l.created_at DESC", null);
        while (c.moveToNext()) {
            ShopList l = new ShopList();
            l.id = c.getLong(0);
            l.title = safe(c.getString(1));
            l.createdAt = c.getLong(2);
            l.total = c.getInt(3);
            l.doneCount = c.getInt(4);
            out.add(l);
        }
        c.close();
        return out;
    }

    public ShopList list(long id) {
        Cursor c = getReadableDatabase().rawQuery(
                "SELECT l.id, l.title, l.created_at, " +
                        "(SELECT COUNT(*) FROM shop_items i WHERE i.list_id=l.id) AS total, " +
                        "(SELECT COUNT(*) FROM shop_items i WHERE i.list_id=l.id AND i.done=1) AS done " +
                        "FROM shop_lists l WHERE l.id=?", new String[]{String.valueOf(id)});
        // Stays null when no list has that id, and the method returns null.
        ShopList l = null;
        if (c.moveToFirst()) {
            l = new ShopList();
            l.id = c.getLong(0);
            l.title = safe(c.getString(1));
            l.createdAt = c.getLong(2);
            l.total = c.getInt(3);
            l.doneCount = c.getInt(4);
        }
        c.close();
        return l;
    }

    /**
     * qty is free text and may be null. items() turns a null into an empty string when reading.
     */
    public long addItem(long listId, String name, String qty) {
        ContentValues v = new ContentValues();
        v.put("list_id", listId);
        v.put("name", name);
        v.put("qty", qty);
        v.put("created_at", System.currentTimeMillis());
        return getWritableDatabase().insert("shop_items", null, v);
    }

    public void setItemDone(long id, boolean done) {
        ContentValues v = new ContentValues();
        v.put("done", done ? 1 : 0);
        getWritableDatabase().update("shop_items", v, "id=?", new String[]{String.valueOf(id)});
    }

    public void deleteItem(long id) {
        getWritableDatabase().delete("shop_items", "id=?", new String[]{String.valueOf(id)});
    }

    public List<ShopItem> items(long listId) {
        List<ShopItem> out = new ArrayList<>();
        // Unticked items come first, each group in insertion order.
        Cursor c = getReadableDatabase().query("shop_items", null,
                "list_id=?", new String[]{String.valueOf(listId)},
                null, null, "done ASC, id ASC");
        while (c.moveToNext()) {
            ShopItem it = new ShopItem();
            it.id = c.getLong(c.getColumnIndexOrThrow("id"));
            it.listId = c.getLong(c.getColumnIndexOrThrow("list_id"));
            it.name = safe(c.getString(c.getColumnIndexOrThrow("name")));
            it.qty = safe(c.getString(c.getColumnIndexOrThrow("qty")));
            it.done = c.getInt(c.getColumnIndexOrThrow("done")) == 1;
            it.createdAt = c.getLong(c.getColumnIndexOrThrow("created_at"));
            out.add(it);
        }
        c.close();
        return out;
    }

    // ===== يوم معيّن =====

    /** نشاط يوم واحد يبدأ من اللحظة المعطاة. */
    public Models.DayCounts dayCounts(long ms) {
        // ms is used as given for the start of the day. The caller must pass the day's starting
        // instant.
        // The end is 1 ms before the next day's start, so the inclusive BETWEEN covers exactly
        // that day, a 23- or 25-hour daylight-saving day included.
        long e = Ar.endOfDay(ms);
        Models.DayCounts d = new Models.DayCounts();
        d.tasksAdded = scalarArgs("SELECT COUNT(*) FROM tasks WHERE created_at BETWEEN ? AND ?",
                new String[]{String.valueOf(ms), String.valueOf(e)});
        d.tasksDone = scalarArgs("SELECT COUNT(*) FROM tasks WHERE done=1 AND done_at BETWEEN ? AND ?",
                new String[]{String.valueOf(ms), String.valueOf(e)});
        d.expenses = scalarArgs("SELECT COUNT(*) FROM expenses WHERE spent_at BETWEEN ? AND ?",
                new String[]{String.valueOf(ms), String.valueOf(e)});
        d.notes = scalarArgs("SELECT COUNT(*) FROM notes WHERE created_at BETWEEN ? AND ?",
                new String[]{String.valueOf(ms), String.valueOf(e)});
        return d;
    }

    /**
     * نشاط الأيام منذ daysBack يومًا دفعة واحدة: خريطة (مفتاح يوم yyyy-MM-dd → أعداد).
     */
    public Map<String, Models.DayCounts> dayCountsMap(long nowMs, int daysBack) {
        // Goes back daysBack whole 86,400,000 ms days from the value Ar.startOfDay returns. With
        // daysBack 7 that is 604,800,000 ms earlier. The int times long multiplication is done in
        // long, so it cannot overflow.
        long since = Ar.startOfDay(nowMs) - daysBack * 86_400_000L;
        // Each branch of the UNION ALL tags one row per event with a 1 in its own counter column,
        // and SUM per local day then adds them up. Days with no activity do not appear in the map.
        Cursor c = getReadableDatabase().rawQuery(
                "SELECT day, SUM(ta), SUM(td), SUM(ex), SUM(no) FROM ( " +
                        "SELECT date(created_at/1000,'unixepoch','localtime') AS day, 1 AS ta, 0 AS td, 0 AS ex, 0 AS no " +
                        "FROM tasks WHERE created_at>=? " +
                        "UNION ALL SELECT date(done_at/1000,'unixepoch','localtime'), 0, 1, 0, 0 " +
                        "FROM tasks WHERE done=1 AND done_at>=? " +
                        "UNION ALL SELECT date(spent_at/1000,'unixepoch','localtime'), 0, 0, 1, 0 " +
                        "FROM expenses WHERE spent_at>=? " +
                        "UNION ALL SELECT date(created_at/1000,'unixepoch','localtime'), 0, 0, 0, 1 " +
                        "FROM notes WHERE created_at>=?" +
                        ") GROUP BY day",
                new String[]{String.valueOf(since), String.valueOf(since),
                        String.valueOf(since), String.valueOf(since)});
        // Keys are SQLite date() strings in local time (yyyy-MM-dd). Insertion follows the order
        // of the grouped result.
        Map<String, Models.DayCounts> out = new LinkedHashMap<>();
        while (c.moveToNext()) {
            Models.DayCounts d = new Models.DayCounts();
            d.tasksAdded = c.getInt(1);
            d.tasksDone = c.getInt(2);
            d.expenses = c.getInt(3);
            d.notes = c.getInt(4);
            out.put(c.getString(0), d);
        }
        c.close();
        return out;
    }

    /** نفس dayCountsMap لكن لأي نطاق زمني. */
    public Map<String, Models.DayCounts> dayCountsRange(long fromMs, long toMs) {
        String f = String.valueOf(fromMs), t = String.valueOf(toMs);
        // Both bounds are inclusive for all four sources, and the eight arguments follow the order
        // of the placeholders: from and to for each branch.
        Cursor c = getReadableDatabase().rawQuery(
                "SELECT day, SUM(ta), SUM(td), SUM(ex), SUM(no) FROM ( " +
                        "SELECT date(created_at/1000,'unixepoch','localtime') AS day, 1 AS ta, 0 AS td, 0 AS ex, 0 AS no " +
                        "FROM tasks WHERE created_at BETWEEN ? AND ? " +
                        "UNION ALL SELECT date(done_at/1000,'unixepoch','localtime'), 0, 1, 0, 0 " +
                        "FROM tasks WHERE done=1 AND done_at BETWEEN ? AND ? " +
                        "UNION ALL SELECT date(spent_at/1000,'unixepoch','localtime'), 0, 0, 1, 0 " +
                        "FROM expenses WHERE spent_at BETWEEN ? AND ? " +
                        "UNION ALL SELECT date(created_at/1000,'unixepoch','localtime'), 0, 0, 0, 1 " +
                        "FROM notes WHERE created_at BETWEEN ? AND ?" +
                        ") GROUP BY day",
                new String[]{f, t, f, t, f, t, f, t});
        Map<String, Models.DayCounts> out = new LinkedHashMap<>();
        while (c.moveToNext()) {
            Models.DayCounts d = new Models.DayCounts();
            d.tasksAdded = c.getInt(1);
            d.tasksDone = c.getInt(2);
            d.expenses = c.getInt(3);
            d.notes = c.getInt(4);
            out.put(c.getString(0), d);
        }
        c.close();
        return out;
    }

    public List<Task> tasksDueOn(long dayStart, long dayEnd) {
        // Includes finished tasks, listed after open ones. Unlike openTasksDueOn, tasks are not
        // ordered by due time.
        Cursor c = getReadableDatabase().query("tasks", null,
                "due_at BETWEEN ? AND ?",
                new String[]{String.valueOf(dayStart), String.valueOf(dayEnd)},
                null, null, "done ASC, priority DESC, id DESC");
        List<Task> out = new ArrayList<>();
        while (c.moveToNext()) out.add(readTask(c));
        c.close();
        return out;
    }

    // ===== السلاسل =====

    public int currentChallengeStreak(long nowMs) {
        // Only days inside a 120-day window are examined, so a streak can never be seen as longer
        // than that window.
        Map<String, Models.DayCounts> m = dayCountsMap(nowMs, 120);
        java.util.Set<String> done = new java.util.HashSet<>();
        for (Map.Entry<String, Models.DayCounts> e : m.entrySet()) {
            Models.DayCounts d = e.getValue();
            if (Challenge.complete(d.tasksAdded, d.tasksDone, d.expenses, d.notes))
                done.add(e.getKey());
        }
        // done holds SQLite date() keys, so the lookup only lines up if Ar.dayKey(nowMs) returns a
        // string in the same format.
        return com.caldarel.youmy.logic.Streak.current(done, Ar.dayKey(nowMs));
    }

    public int bestChallengeStreak(long nowMs) {
        // Looks back 365 days. A best streak that ended before that window is not counted.
        Map<String, Models.DayCounts> m = dayCountsMap(nowMs, 365);
        java.util.Set<String> done = new java.util.HashSet<>();
        for (Map.Entry<String, Models.DayCounts> e : m.entrySet()) {
            Models.DayCounts d = e.getValue();
            if (Challenge.complete(d.tasksAdded, d.tasksDone, d.expenses, d.notes))
                done.add(e.getKey());
        }
        return com.caldarel.youmy.logic.Streak.best(done);
    }

    // ===== الأوسمة =====

    public Badges.Stats badgeStats(long nowMs) {
        // Each field is a separate query. bestChallengeStreak is the costliest, because it scans a
        // year of activity.
        Badges.Stats s = new Badges.Stats();
        s.tasksDone = countTasksDoneTotal();
        s.goalsDone = countGoalsDone();
        s.expenseDays = distinctExpenseDays();
        s.bestStreak = bestChallengeStreak(nowMs);
        return s;
    }

    public boolean isBadgeUnlocked(String id) {
        Cursor c = getReadableDatabase().query("badges", new String[]{"id"},
                "id=?", new String[]{id}, null, null, null);
        boolean exists = c.moveToFirst();
        c.close();
        return exists;
    }

    /**
     * CONFLICT_IGNORE keeps the first unlock time and makes repeat calls do nothing.
     */
    public void unlockBadge(String id) {
        ContentValues v = new ContentValues();
        v.put("id", id);
        v.put("unlocked_at", System.currentTimeMillis());
        getWritableDatabase().insertWithOnConflict("badges", null, v,
                SQLiteDatabase.CONFLICT_IGNORE);
    }

    public int countUnlockedBadges() {
        return scalar("SELECT COUNT(*) FROM badges");
    }

    /** يفحص كل الأوسمة، يسجّل الجديد، ويرجع الأوسمة التي نلتها للتوّ. */
    public List<Badges.Def> checkBadges(long nowMs) {
        // Only badges unlocked during this call are returned. Badges already stored are skipped,
        // so the list is empty on repeat calls.
        List<Badges.Def> newlyUnlocked = new ArrayList<>();
        Badges.Stats s = badgeStats(nowMs);
        for (Badges.Def b : Badges.ALL) {
            // The stored-row check comes second, so the database is only queried for badges whose
            // condition is met.
            if (Badges.unlocked(b, s) && !isBadgeUnlocked(b.id)) {
                unlockBadge(b.id);
                newlyUnlocked.add(b);
            }
        }
        return newlyUnlocked;
    }

    // ===== إحصائيات نطاق زمني =====

    public Models.WeekStats statsBetween(long fromMs, long toMs) {
        // Every count uses the same inclusive fromMs..toMs window.
        Models.WeekStats w = new Models.WeekStats();
        w.tasksDone = countTasksDoneBetween(fromMs, toMs);
        w.tasksAdded = scalarArgs("SELECT COUNT(*) FROM tasks WHERE created_at BETWEEN ? AND ?",
                new String[]{String.valueOf(fromMs), String.valueOf(toMs)});
        w.notesCount = countNotesBetween(fromMs, toMs);
        w.expenseCount = countExpensesBetween(fromMs, toMs);
        w.expenseCents = totalBetween(fromMs, toMs);
        LinkedHashMap<String, Long> cats = categoryTotals(fromMs, toMs);
        if (!cats.isEmpty()) {
            // The first entry is the largest category because categoryTotals sorts totals in
            // descending order. With no expenses the top-category fields keep their defaults.
            Map.Entry<String, Long> top = cats.entrySet().iterator().next();
            w.topCategory = top.getKey();
            w.topCategoryCents = top.getValue();
        }
        for (Models.DayCounts d : dayCountsRange(fromMs, toMs).values()) {
            if (Challenge.complete(d.tasksAdded, d.tasksDone, d.expenses, d.notes)) w.challengeDays++;
        }
        // The streak is measured as of the end of the range, not the current time.
        w.streak = currentChallengeStreak(toMs);
        return w;
    }

    // ===== إحصائيات الأسبوع =====

    public Models.WeekStats weekStats(long nowMs) {
        // Starts at the start of the sixth calendar day before today and ends at nowMs, so today
        // plus the six days before it are covered.
        long s = Ar.startOfDay(Ar.addDays(nowMs, -6));
        long e = nowMs;

        Models.WeekStats w = new Models.WeekStats();
        w.tasksDone = countTasksDoneBetween(s, e);
        w.tasksAdded = scalarArgs("SELECT COUNT(*) FROM tasks WHERE created_at BETWEEN ? AND ?",
                new String[]{String.valueOf(s), String.valueOf(e)});
        w.notesCount = countNotesBetween(s, e);
        w.expenseCount = countExpensesBetween(s, e);
        w.expenseCents = totalBetween(s, e);

        LinkedHashMap<String, Long> cats = categoryTotals(s, e);
        if (!cats.isEmpty()) {
            Map.Entry<String, Long> top = cats.entrySet().iterator().next();
            w.topCategory = top.getKey();
            w.topCategoryCents = top.getValue();
        }

        int challengeDays = 0;
        // Counts the days of the same seven-day window for which Challenge.complete returns
        // true. Days with no activity are absent from the map and never counted.
        for (Models.DayCounts d : dayCountsRange(s, e).values()) {
            if (Challenge.complete(d.tasksAdded, d.tasksDone, d.expenses, d.notes)) challengeDays++;
        }
        w.challengeDays = challengeDays;
        w.streak = currentChallengeStreak(nowMs);
        return w;
    }

    // ===== Reset =====
    public void wipeEverything() {
        // Clears rows in every table of personal data. Each delete is a separate statement.
        SQLiteDatabase d = getWritableDatabase();
        d.delete("tasks", null, null);
        d.delete("expenses", null, null);
        d.delete("notes", null, null);
        d.delete("shop_items", null, null);
        d.delete("shop_lists", null, null);
        d.delete("badges", null, null);
        d.delete("goals", null, null);
        d.delete("habit_days", null, null);
        d.delete("habits", null, null);
        d.delete("debts", null, null);
        d.delete("budgets", null, null);
    }

    // ===== Helpers =====
    private int scalar(String s) {
        // Returns 0 when the query yields no row. The value is read as an int.
        Cursor c = getReadableDatabase().rawQuery(s, null);
        int v = c.moveToFirst() ? c.getInt(0) : 0;
        c.close(); return v;
    }
    private int scalarArgs(String s, String[] a) {
        Cursor c = getReadableDatabase().rawQuery(s, a);
        int v = c.moveToFirst() ? c.getInt(0) : 0;
        c.close(); return v;
    }
    /**
     * Same as scalarArgs but reads a long, for cent sums that can exceed the int range.
     */
    private long scalarLong(String s, String[] a) {
        Cursor c = getReadableDatabase().rawQuery(s, a);
        long v = c.moveToFirst() ? c.getLong(0) : 0L;
        c.close(); return v;
    }
    /**
     * Turns NULL column values into empty strings so model fields are never null.
     */
    private static String safe(String s) { return s == null ? "" : s; }

    // ===== الفئات والإيموجيات =====
    public static final String[] CATEGORIES = {
            "أكل وشرب", "مواصلات", "فواتير", "تسوق",
            "صحة", "ترفيه", "تعليم", "تاني"};
    /**
     * CATEGORIES, CATEGORY_EMOJI and CATEGORY_ICON are parallel arrays of eight entries: index i
     * in each refers to the same category. Adding or reordering an entry in one means changing all
     * three.
     */
    public static final String[] CATEGORY_EMOJI = {
            "🍔", "🚌", "🧾", "🛍️", "💊", "🎬", "📚", "📦"};
    /** اسم أيقونة لكل فئة (بنفس ترتيب CATEGORIES). */
    public static final String[] CATEGORY_ICON = {
            "food", "car", "receipt", "cart", "heart", "spark", "note", "wallet"};


}
