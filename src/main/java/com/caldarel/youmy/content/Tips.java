/*
 * Holds fixed Arabic seed text for the second and third tabs of the content library: short tips
 * on managing time and on managing money, in Egyptian colloquial, one line each. ContentActivity
 * lists them, filters them by the search text and saves any of them as a note; nothing here
 * parses or copies the data. The class keeps no state beyond these constants and cannot be
 * instantiated.
 */
package com.caldarel.youmy.content;

/**
 * نصايح قصيرة بالعامية المصرية: تنظيم الوقت وتنظيم الفلوس.
 */
public final class Tips {

    /**
     * The private constructor keeps the holder from being instantiated, because every member is
     * static.
     */
    private Tips() {}

    /** Fourteen single-line time tips; any number is written inside the text. */
    public static final String[] TIME = {
            "اختار 3 مهام بس تبقى أهم حاجة في يومك",
            "ابدأ بالمهمة اللي بتأجلها أكتر، وهي لسه الدماغ صاحية",
            "أي حاجة تاخد أقل من دقيقتين اعملها على طول",
            "قسّم المهمة الكبيرة لخطوات صغيرة تقدر تبدأ فيها النهارده",
            "اشتغل 25 دقيقة تركيز وبعدها 5 دقايق راحة",
            "اقفل إشعارات الموبايل وقت الشغل المهم",
            "خطط لبكرة في 5 دقايق قبل ما تنام",
            "حط لكل مهمة ميعاد، المهمة من غير ميعاد بتتأجل",
            "جمّع المشاوير الصغيرة وخلّصها مرة واحدة",
            "سيب وقت فاضي في يومك للحاجات اللي بتطلع فجأة",
            "راجع أسبوعك يوم الجمعة وشوف إيه اللي نفع وإيه اللي لأ",
            "متفتحش الإيميل أو السوشيال ميديا أول ما تصحى",
            "لو مهمة اتأجلت 3 مرات، يا تعملها يا تمسحها",
            "اعرف إمتى طاقتك عالية وخلّي فيه أصعب شغل"
    };

    /** Fourteen single-line money tips; any number is written inside the text. */
    public static final String[] MONEY = {
            "سجّل كل مصروف حتى لو صغير، الصغير هو اللي بيتجمع",
            "أول ما القبض ينزل، حوّش جزء قبل ما تصرف",
            "حط ميزانية لكل بند واتابعها كل أسبوع",
            "استنى 24 ساعة قبل أي شرا مش ضروري",
            "راجع الاشتراكات كل شهر وامسح اللي مش بتستخدمه",
            "اعمل قايمة قبل ما تنزل السوبر ماركت والتزم بيها",
            "اعمل مبلغ للطوارئ يكفي مصاريف كام شهر",
            "قارن الأسعار قبل ما تشتري أي حاجة غالية",
            "متسلفش إلا لو عارف هترجّع إمتى ومنين",
            "ادفع الفواتير في ميعادها عشان تبعد عن الغرامات",
            "اطبخ في البيت أكتر، الأكل برا بياكل الميزانية",
            "حدد هدف تحوّش له، الهدف بيخلّي التوفير أسهل",
            "شوف أكبر 3 بنود صرف عندك وابدأ تقلل منهم",
            "افصل فلوس المصاريف عن فلوس التوفير"
    };
}
