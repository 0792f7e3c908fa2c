/*
 * Supplies fixed starter content as public static arrays: habit phrases, daily challenge prompts
 * and shopping list templates. Each LISTS row holds the list title at index 0, and every later
 * entry encodes an item as name and quantity split by a pipe. The quantity is free text, such as a
 * word or "2 لتر", rather than a number. Callers read the arrays directly, since nothing here
 * computes anything.
 */
package com.caldarel.youmy.content;

/**
 * Arabic starter content (Egyptian colloquial): habits, daily challenges and
 * shopping lists.
 */
public final class Starters {
    /**
     * The private constructor keeps the holder from being instantiated, because every member is
     * static.
     */
    private Starters() {}

    /**
     * Ten habit phrases. Any count is written inside the text, not kept as a separate field.
     */
    public static final String[] HABITS = {
            "امشي 20 دقيقة",
            "اقرا 10 صفحات",
            "اشرب 8 كوبايات مية",
            "اكتب مصاريف اليوم قبل النوم",
            "خد 5 دقايق هدوء من غير موبايل",
            "راجع مهام بكرة قبل النوم",
            "اتمرن 15 دقيقة",
            "اتصل بصاحبك أو أهلك",
            "نضّف حاجة صغيرة كل يوم",
            "متفتحش سوشيال ميديا أول ما تقوم"
    };

    /**
     * Twelve challenge prompts, kept apart from the four fixed tracked actions in
     * Challenge.TITLES.
     */
    public static final String[] CHALLENGES = {
            "اكتب 3 مهام بس للنهارده، ومتشغلش نفسك بأكتر",
            "سجّل كل مصروف صغير النهارده، حتى القهوة",
            "اقفل مهمة واحدة مؤجلة من أكتر من أسبوع",
            "رتّب 10 دقايق في مكان واحد بس (مكتب، شنطة، درج)",
            "اكتب ملاحظة واحدة عن حاجة اتعلمتها النهارده",
            "بص على مصاريف الشهر وحدد مصروف واحد تقدر تقلله",
            "خطط لبكرة في 5 دقايق قبل ما تنام",
            "ابعت رسالة متابعة لحاجة معلقة مع حد",
            "اعمل مهمة صغيرة كنت بتأجلها من غير ما تفكر كتير",
            "راجع التذكيرات القديمة وامسح اللي مش محتاجه",
            "اكتب هدف واحد للأسبوع الجاي بالتفصيل",
            "قسّم مهمة كبيرة لـ 3 خطوات صغيرة"
    };

    /** Starter shopping lists: { list title, item "name|qty", ... }. */
    public static final String[][] LISTS = {
            {"بقالة الأسبوع",
                    "عيش|2", "لبن|2 لتر", "بيض|طبق", "جبنة|نص كيلو",
                    "طماطم|كيلو", "أرز|كيلو", "زيت|1", "شاي|علبة", "سكر|كيلو"},
            {"تنظيف البيت",
                    "صابون سايل|1", "كلور|1", "إسفنج|3", "أكياس زبالة|1", "معطر|1"},
            {"شنطة سفر",
                    "شاحن|1", "باور بانك|1", "فرشاة سنان|1", "هدوم|3", "أدوية شخصية|1"},
            {"رمضان",
                    "تمر|كيلو", "ياميش|نص كيلو", "عصير|3", "فانوس|1", "مشمشية|1"}
    };
}
